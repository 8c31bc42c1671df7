/*
 * Changes the admin password of one device, chosen by the position extra from MainActivity.list.
 * onClick checks the three fields on the device, then setThread sends command 712 with the old and
 * new passwords through NetCore. The reply arrives at handler, which the device is given in
 * onCreate and again in onResume. On reply data 0, the new password is saved to the DeviceInfo and
 * the database, the device gets command 2, and the screen closes.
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

public class ManagerPasswordActivity extends Activity implements View.OnClickListener {

	EditText old_password_edt;
	EditText new_password_edt;
	EditText password_again_edt;
	Button manager_password_btn;
	String old_password;
	String new_password;
	String password_again;

	private int position ;
	private DeviceInfo device;
	
	String deviceId;
	String devicePass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_password_activity_layout);
		init();
		// position defaults to 0 when the extra is missing, so the first device in the list is
		// edited.
		this.position = this.getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(this.position);
		// Read once; the old-password check in onClick compares against this copy.
		devicePass = device.getDevicePass();
		device.setHandlerActivity(handler);
		
	}

	private void init() {
		old_password_edt = (EditText) findViewById(R.id.old_password_edt);
		new_password_edt = (EditText) findViewById(R.id.new_password_edt);
		password_again_edt = (EditText) findViewById(R.id.password_again_edt);
		manager_password_btn = (Button) findViewById(R.id.manager_password_btn);
		manager_password_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		old_password = new String("" + old_password_edt.getText());
		new_password = new String("" + new_password_edt.getText());
		password_again = new String("" + password_again_edt.getText());
		// Checks run in order: no field empty, old matches the stored password, new equals the
		// repeat, and new matches Utils.PWDSYNTAX with at least Utils.PWDMINLENGTH characters. The
		// request is sent only when all of them pass.
		if (old_password.equals("") || new_password.equals("") || password_again.equals("")) {
			Toast.makeText(ManagerPasswordActivity.this, R.string.device_info_input_toast,
					Toast.LENGTH_SHORT).show();
		} else {
			if(!old_password.equals(devicePass)){
				Toast.makeText(ManagerPasswordActivity.this, R.string.password_fail_toast,
						Toast.LENGTH_SHORT).show();
			}else if (!new_password.equals(password_again)) {
				Toast.makeText(ManagerPasswordActivity.this, R.string.new_password_fail_toast,
						Toast.LENGTH_SHORT).show();
			} else if (!new_password.matches(Utils.PWDSYNTAX)||!(new_password.length() >= Utils.PWDMINLENGTH)) {
				Toast.makeText(ManagerPasswordActivity.this, R.string.new_password_invalid,
						Toast.LENGTH_SHORT).show();
			} else {
				new setThread(ManagerPasswordActivity.this).start();
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Utils.log(1, "Tag", "into GuestPasswordActivity.Handler");

			String result = (String) msg.obj;
			switch (msg.what) {
			case 712:
				// Only the first field of the parsed reply is read. A value of 0 is success, 1
				// means the new password equals the guest password, and anything else is a
				// failure.
				String data = (String) Commond.GET_CMD_RESULT(result,
						result.length()).get(0);
				if (data.equals("0")) {
					Toast.makeText(ManagerPasswordActivity.this,R.string.success_modify_toast,
							Toast.LENGTH_SHORT).show();
					// Updates the in-memory DeviceInfo and the database row (the name is
					// unchanged), then sends command 2.
					device.setDevicePass(new_password);
					Utils.dbhelper.DeviceUpdate(device.getDeviceId(), new_password, device.getDeviceName());
					device.setCmd(2);
					Toast.makeText(ManagerPasswordActivity.this,R.string.success_restart,
							Toast.LENGTH_SHORT).show();
					finish();
				}else if(data.equals("1")){
					Toast.makeText(ManagerPasswordActivity.this,R.string.guestpwd_adminpwd_same,
							Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(ManagerPasswordActivity.this,R.string.failure_modify_toast,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// A message with what 3 closes the screen.
			case 3:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class setThread extends Thread {

		private ManagerPasswordActivity managerPasswordActivity;
		
		public setThread(
				ManagerPasswordActivity managerPasswordActivity) {
			this.managerPasswordActivity = managerPasswordActivity;
		}

		@Override
		public void run() {
			Utils.log(1, "Tag", "into ManagerPasswordActivity.setThread.run");
			// The body is built twice with the same arguments: once as the payload and once for
			// its length.
			int ret = NetCore.NMSendCmd(
					device.getIndex(),
					712,
					Commond.SET_USRINFO_CMD_BODY(0, old_password, new_password),
					Commond.SET_USRINFO_CMD_BODY(0, old_password, new_password)
							.length());
			// A negative return only sends command 2 and logs. Nothing is posted to handler, so
			// the screen stays open.
			if (ret < 0) {
				device.setCmd(2);
				Utils.log(1, "Tag", "admin set psw fail");
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(handler);
		// The handler is reattached first so replies reach this instance. The screen stays open
		// only while device status is 3 or 4; any other status closes it at once.
		if(device.getStatus() == 3||device.getStatus() == 4){
			Utils.startHeartThread();
		}else{
			finish();
		}

	}
}
