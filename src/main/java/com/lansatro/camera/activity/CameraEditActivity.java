/*
 * Edits the name and password of the device chosen by "position" in MainActivity.list. A
 * re-pairing button leading to SelectTypeActivity works only when the device status is zero or
 * below. Saving requires a non-empty password and a database entry for the device. It then sends a
 * nickname command for battery devices, updates both the database and the in-memory entry, and
 * sets command 2 on the device when the password changed.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.ImageType;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.DevTypeUtil;
import com.lansatro.camera.utils.Utils;
import com.lansatro.file.TextUtil;

public class CameraEditActivity extends Activity implements View.OnClickListener{

	
	EditText camera_name;
	EditText camera_pwd;
	EditText deviceId_text;
	Button camera_edt_btn;
	
	String deviceId;
	String deviceName;
	String devicePass;
	String deviceIdType;
	int position;
	Button btn_intoairkiss;
	private DeviceInfo device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_edit_activity_layout);
		camera_name = (EditText) findViewById(R.id.camera_edt);
		camera_pwd = (EditText) findViewById(R.id.camera_pwd);
		deviceId_text = (EditText) findViewById(R.id.deviceId_text);
		camera_edt_btn = (Button) findViewById(R.id.camera_edt_btn);
		btn_intoairkiss = (Button) findViewById(R.id.btn_intoairkiss);

		
		Intent in = getIntent();
		position = in.getIntExtra("position", -1);
		device  = MainActivity.list.get(position);
		deviceId = MainActivity.list.get(position).getDeviceId();
		deviceName = MainActivity.list.get(position).getDeviceName();
		devicePass = MainActivity.list.get(position).getDevicePass();
		deviceIdType = MainActivity.list.get(position).getDeviceIdType();
		
		camera_name.setText(deviceName);
		camera_pwd.setText(devicePass);
		deviceId_text.setText(deviceId);
		camera_edt_btn.setOnClickListener(this);
		// Status at or below zero gives a blue, clickable re-pair button with a listener;
		// otherwise it is gray, not clickable and has no listener.
		if(device.getStatus()<=0){
			btn_intoairkiss.setClickable(true);
			btn_intoairkiss.setBackgroundResource(R.drawable.btn_alpha_blue_xml);
			btn_intoairkiss.setTextColor(getResources().getColor(R.color.app_title));
			btn_intoairkiss.setOnClickListener(this);
		}
		else {
			btn_intoairkiss.setClickable(false);
			btn_intoairkiss.setBackgroundResource(R.drawable.btn_alpha_gray_xml);
			btn_intoairkiss.setTextColor(getResources().getColor(R.color.app_text_gray));							
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btn_intoairkiss:
				Intent t = new Intent(this, SelectTypeActivity.class);
				t.putExtra("From", "CameraEditActivity");
				// The -1 fields leave only the device id and current password to pass on; this
				// editor then closes.
				ImageType type = new ImageType(-1, -1, -1, -1)
				.setDeviceId(deviceId)
				.setDevicePwd(devicePass);
				t.putExtra("ImageType",type);
				
				startActivity(t);
				finish();
				
			break;
			case R.id.camera_edt_btn:
			// Only the password is checked for emptiness; the name may be blank, and focus moves
			// to the name field.
			if( camera_pwd.getText().length() ==0)
			{
				Toast.makeText(this, this.getResources().getString(R.string.device_info_input_toast), Toast.LENGTH_SHORT).show();
				camera_name.requestFocus();
			} else {
				
				//如果不存在
				if(!Utils.dbhelper.DeviceIsFind(deviceId)){
					// If the device has left the database, nothing is saved and the screen closes.
					Toast.makeText(this, R.string.device_nofind_toast, Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				
				if(DevTypeUtil.isBatteryDevtype(deviceIdType)){//如果是电池机，改变昵称后，是网络操作
					String nickName = "";
					// Appending converts the field text to a String; a blank name sends no
					// nickname command.
					nickName += camera_name.getText();
					if(!TextUtil.isEmpty(nickName))
						CmdUtil.CMD_SET_NICKNAME(device.getIndex(), nickName);
				}
				// The database update happens for every device type; battery devices additionally
				// got the network command above.
				Utils.dbhelper.DeviceUpdate(deviceId, camera_pwd.getText()+"", camera_name.getText()+"");
				
				MainActivity.list.get(position).setDeviceName(camera_name.getText()+"");
				
				Toast.makeText(this, this.getResources().getString(R.string.success_modify_toast), Toast.LENGTH_SHORT).show();
				// Compares with the password loaded on create; only a changed password stores the
				// new one in memory and sets command 2.
				if(!(camera_pwd.getText()+"").equals(devicePass+"")){
					MainActivity.list.get(position).setDevicePass(camera_pwd.getText()+"");
					device.setCmd(2);
				}
				finish();
			}
			
			break;

		default:
			break;
		}

	}
}
