/*
 * Sets a guest password on the device at the intent's "position" in MainActivity.list. onClick
 * checks both entries, then a worker thread sends command 712 with the new password. The device
 * passes replies to this screen's handler, where 712 reports success and 3 reports a lost
 * connection; both close the screen. onResume closes the screen unless the device status is 3 or
 * 4.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

public class GuestPasswordActivity extends Activity implements View.OnClickListener {
	EditText enter_password_edt;
	EditText ensure_password_edt;
	Button guest_password_btn;
	String deviceId;
	String devicePass;
	private int position;
	private DeviceInfo device;
	String enter_password;
	String ensure_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_password_activity_layout);
		init();
		// Falls back to index 0 when the intent has no position.
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		
		// Registers this screen's handler with the device so device messages reach it; onResume
		// registers it again.
		device.setHandlerActivity(handler);
	}

	private void init() {
		enter_password_edt = (EditText) findViewById(R.id.enter_password_edt);
		ensure_password_edt = (EditText) findViewById(R.id.ensure_password_edt);
		guest_password_btn = (Button) findViewById(R.id.guest_password_btn);

		guest_password_btn.setOnClickListener(this);
	}

	/**
	 * Sends the command off the UI thread, using the enter_password field that onClick set before
	 * starting it.
	 */
	class setThread extends Thread {
		private GuestPasswordActivity guestPasswordActivity;

		public setThread(GuestPasswordActivity guestPasswordActivity) {
			this.guestPasswordActivity = guestPasswordActivity;
		}

		@Override
		public void run() {
			int index = device.getIndex();
			String cmdBody = Commond.SET_USRINFO_CMD_BODY(1, null, enter_password);
			// A negative result disconnects the device and logs the failure. Nothing is posted to
			// the handler from here, so the screen closes only when a 712 or 3 message arrives.
			if (NetCore.NMSendCmd(index, 712, cmdBody, cmdBody.length()) < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1,"Tag","send set usrinfo cmd fail");
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		enter_password = "" + enter_password_edt.getText();
		ensure_password = "" + ensure_password_edt.getText();
		
		// Checks run in order: both fields filled, both equal, syntax and minimum length, then
		// different from the admin password. The first failing check shows its toast and stops.
		if (enter_password.equals("") || ensure_password.equals("")) {
			Toast.makeText(this, R.string.device_info_input_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!enter_password.equals(ensure_password)) {
			Toast.makeText(this, R.string.new_password_fail_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		// The password must match Utils.PWDSYNTAX and be at least Utils.PWDMINLENGTH characters
		// long.
		if (!enter_password.matches(Utils.PWDSYNTAX) || enter_password.length() < Utils.PWDMINLENGTH) {
			Toast.makeText(this, R.string.new_password_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		//与管理员密码不能一致
		if (enter_password.equals(device.getDevicePass())) {
			Toast.makeText(this, R.string.guestpwd_adminpwd_same, Toast.LENGTH_SHORT).show();
			return;
		}
		
		new setThread(this).start();
		
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Utils.log(1,"Tag","into GuestPasswordActivity.Handler");
			switch (msg.what) {
			case 712:
				Toast.makeText(GuestPasswordActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
				GuestPasswordActivity.this.finish();
				break;
			case 3:
				Toast.makeText(GuestPasswordActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				GuestPasswordActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(handler);
		// Only a device in status 3 or 4 keeps this screen open and starts the heartbeat thread;
		// any other status finishes it.
		if(device.getStatus()!=3&&device.getStatus()!=4){
			finish();
		}else {
			Utils.startHeartThread();
		}
	}
}
