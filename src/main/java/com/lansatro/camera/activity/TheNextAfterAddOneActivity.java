/*
 * First screen after adding a device: it carries DeviceId and DevicePwd from its intent to
 * TheNextAfterAddTwoActivity on "next", or returns to MainActivity on "skip".
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lansatro.camera.R;

public class TheNextAfterAddOneActivity extends Activity implements View.OnClickListener {


	Button nextstep_btn,skip_btn;
	String DeviceId;
	String DevicePwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_next_after_add_one);
		nextstep_btn = (Button) this.findViewById(R.id.nextstep_btn);
		skip_btn = (Button) this.findViewById(R.id.skip_btn);
		nextstep_btn.setOnClickListener(this);
		skip_btn.setOnClickListener(this);
		DeviceId = this.getIntent().getStringExtra("DeviceId");
		DevicePwd = this.getIntent().getStringExtra("DevicePwd");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nextstep_btn:
				Intent intent = new Intent(TheNextAfterAddOneActivity.this, TheNextAfterAddTwoActivity.class);
				intent.putExtra("DeviceId", DeviceId);
				intent.putExtra("DevicePwd", DevicePwd);
				startActivity(intent);
				// Both buttons finish this screen, so Back from the next step does not land here
				// again.
				finish();
			break;
		case R.id.skip_btn:
			Intent intent1 = new Intent(TheNextAfterAddOneActivity.this, MainActivity.class);
			startActivity(intent1);
			finish();
			break;
		}
	}
}
