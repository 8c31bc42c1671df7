/*
 * Second step: it prefills the Wi-Fi name with the phone's current network and lets the user edit
 * the name and enter a password. On "next" it passes both, with DeviceId and DevicePwd, to
 * TheNextAfterAddActivity, which sends them to the device.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lansatro.camera.R;

public class TheNextAfterAddTwoActivity extends Activity implements View.OnClickListener{
	
	WifiManager wifiMgr;
	Button nextstep_btn;
	EditText wifiName_text, wifiPwd_text;
	
	String DeviceId;
	String DevicePwd;
	String ssid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_next_after_add_two);
		DeviceId = this.getIntent().getStringExtra("DeviceId");
		DevicePwd = this.getIntent().getStringExtra("DevicePwd");
		wifiName_text = (EditText) this.findViewById(R.id.wifiName_text);
		wifiPwd_text = (EditText) this.findViewById(R.id.wifiPwd_text);
		nextstep_btn = (Button) this.findViewById(R.id.nextstep_btn);
		nextstep_btn.setOnClickListener(this);
		
		wifiMgr = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// getSSID returns the name in double quotes when it decodes as UTF-8 and "<unknown ssid>"
		// when no network is known. For example, "\"Home\"" becomes Home. The length check keeps a
		// lone quote character from reaching substring(1, 0), which would throw.
		ssid = wifiMgr.getConnectionInfo().getSSID();
		// strip the surrounding quotes, if present; an unknown network leaves the name empty
		if ("<unknown ssid>".equals(ssid)) {
			ssid = "";
		} else if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length()-1);
		}
		wifiName_text.setText(ssid);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nextstep_btn:
				Intent intent = new Intent(TheNextAfterAddTwoActivity.this, TheNextAfterAddActivity.class);
				intent.putExtra("DeviceId", DeviceId);
				intent.putExtra("DevicePwd", DevicePwd);
				// The fields are sent as typed; an empty password field arrives as "", which the
				// next screen's setThread treats as an open network (way 1).
				intent.putExtra("WifiName", wifiName_text.getText().toString());
				intent.putExtra("WifiPwd", wifiPwd_text.getText().toString());
				startActivity(intent);
				finish();
			break;
		}
	}
	
}
