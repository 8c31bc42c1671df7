/*
 * Collects the router name and password for a camera and routes to the matching setup screen.
 * onCreate reads the device from the intent extra "ImageType", fills the name field with the
 * phone's current SSID and shows the password in plain text at first. onClick validates both
 * fields, then picks a path by the device's major type, sub type and hardware version. Major type
 * -1, and the combination 1/1/1, launch ConfigCamStepOneActivity with a ConfigInfro and return.
 * Every other combination opens QRcodeSetActivity with the device and the credentials as extras.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.ImageType;
import com.lansatro.camera.db.MyWifiManager;
import com.lansatro.camera.logcat.ConfigInfro;

public class AirkissSetActivity extends Activity implements View.OnClickListener{
	EditText wifiName_text;//路由器名称编辑框
	EditText wifiPwd_text;//路由器密码编辑框
	Button nextstep_btn;//下一步
	CheckBox pwdeye;
	String DeviceId,DevicePwd,ssid;//ssid路由器名称
	WifiManager wifiMgr;
	ImageType device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airkiss_set);
		
		//-------1.获取组件
		wifiName_text = (EditText)findViewById(R.id.wifiName_text);
		wifiPwd_text = (EditText)findViewById(R.id.wifiPwd_text);
		nextstep_btn = (Button)findViewById(R.id.nextstep_btn);
		pwdeye = (CheckBox)findViewById(R.id.pwdeye);
		
		// Checked shows the password in plain text; unchecked masks it.
		pwdeye.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					wifiPwd_text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else {
					wifiPwd_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		// The listener is attached first, so this call applies plain text when the screen opens.
		pwdeye.setChecked(true);
		
		nextstep_btn.setOnClickListener(this);
		
		//-------2.获取附带的设备信息
		device = (ImageType)getIntent().getSerializableExtra("ImageType");
		// The "ImageType" extra must be present, since its id and password are read straight from
		// it.
		DeviceId= device.getDeviceId();
		DevicePwd = device.getDevicePwd();
		
		//-------3.初始化wifi管理器
		new MyWifiManager(this);
		wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		ssid = wifiInfo.getSSID();
		// "<unknown ssid>" means no SSID is available; any other value is treated as quoted, and
		// its first and last characters are dropped, so "\"Home\"" becomes Home.
		if(!ssid.equals("<unknown ssid>")){
			//去掉SSID两端的引号
			ssid = ssid.substring(1, ssid.length()-1);
			wifiName_text.setText(ssid);
		}

	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.nextstep_btn){
			// The encoding is used only for the length limit, and the extras carry the raw text.
			// Each non-ASCII byte becomes three characters, so a name of 30 Chinese characters (90
			// UTF-8 bytes) encodes to 270 and fails the limit of 80.
			String s1 = Uri.encode(wifiName_text.getText().toString());
			String s2 = Uri.encode(wifiPwd_text.getText().toString());
			// Accepts a non-empty name, a password that is empty or at least 8 characters long,
			// and encoded lengths of at most 80: "abc" fails, while "" passes.
			if(wifiName_text.length()>0 && ((wifiPwd_text.getText().length()==0) || wifiPwd_text.getText().length()>=8 )
					&& s1.length()<=80 &&s2.length()<=80){
				Intent intent = new Intent();
				int Type_Major = device.getType_Major();	//设备主类型
				if(Type_Major ==-1){
					ConfigInfro configInfro = new ConfigInfro();
					configInfro.isSupportAP = false;//是否支持给手机配wifi
					configInfro.isSupportSound = false;//是否支持声波配网
					configInfro.isSupportQR = true;//是否支持扫描二维码配wifi
					configInfro.srcId = -1;
					configInfro.Type_Major = -1;
					configInfro.Type_Sub = -1;
					configInfro.Version_Hardware = -1;
					configInfro.DeviceId = DeviceId;
					configInfro.DevicePwd = DevicePwd;
					configInfro.dv_type = "G7A1";
					// Index of the last entry in MainActivity.list; with an empty list this is -1.
					configInfro.position = MainActivity.list.size()-1;//记录网络搜索到的设备为list的第几个元素
					
					ConfigCamStepOneActivity.launch(this, configInfro);
					return;
					
				}else if(Type_Major ==1){
					switch (device.getType_Sub()) {
					case 1:
						switch (device.getVersion_Hardware()) {
						case 1:
							ConfigInfro configInfro1 = new ConfigInfro();
							configInfro1.isSupportAP = false;//是否支持给手机配wifi
							configInfro1.isSupportSound = false;//是否支持声波配网
							configInfro1.isSupportQR = true;//是否支持扫描二维码配wifi
							configInfro1.srcId = -1;
							// The type fields are set to -1 here even though this branch is
							// reached only for type 1, sub 1, hardware 1.
							configInfro1.Type_Major = -1;
							configInfro1.Type_Sub = -1;
							configInfro1.Version_Hardware = -1;
							configInfro1.DeviceId = DeviceId;
							configInfro1.DevicePwd = DevicePwd;
							configInfro1.dv_type = "G6A1";
							configInfro1.position = MainActivity.list.size()-1;//记录网络搜索到的设备为list的第几个元素
							
							ConfigCamStepOneActivity.launch(this, configInfro1);
							return;
							
						case 2:
							intent = new Intent(this, QRcodeSetActivity.class);
							break;
						case 3:
						default:
							intent = new Intent(this, QRcodeSetActivity.class);
							break;
						}
						// Any hardware version other than 1 goes to QRcodeSetActivity.
						break;
					case 2:
						intent = new Intent(this, QRcodeSetActivity.class);
						break;
					default:
						intent = new Intent(this, QRcodeSetActivity.class);
						break;
					}
				}else{
					intent = new Intent(this, QRcodeSetActivity.class);
				}

				// Reached only on the QRcodeSetActivity paths, because both
				// ConfigCamStepOneActivity branches return before this point.
				intent.putExtra("DeviceId", DeviceId);
				intent.putExtra("DevicePwd", DevicePwd);
				intent.putExtra("WifiName", wifiName_text.getText().toString());  
				intent.putExtra("WifiPwd", wifiPwd_text.getText().toString());
				intent.putExtra("ImageType", device);
				
				startActivity(intent);
			}else if(wifiPwd_text.getText().length()>0 && wifiPwd_text.getText().length()<8){
				Toast.makeText(AirkissSetActivity.this, R.string.text_toast_pwdisshort, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(AirkissSetActivity.this,  R.string.text_toast_ssidtoolong, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
