/*
 * Screen where the user enters a camera id, password and name, saves the device, then waits for it
 * to connect before moving on. The ok button validates the input, strips any type suffix off the
 * id, stores the device in the database and in MainActivity.list, registers it over Mqtt and
 * starts connThread. connThread and a ten second timeout both post to handler, and the shared
 * doNext flag lets only the first of them, while the screen is still active, dismiss the wait
 * overlay and move on. The timeout opens SelectTypeActivity when no type is known, otherwise the
 * camera setup steps, while a reported connection returns to MainActivity.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.ImageType;
import com.lansatro.camera.logcat.ConfigInfro;
import com.lansatro.camera.mqtt.Mqtt;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.DevTypeUtil;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddDeviceActivity extends Activity implements View.OnClickListener {
	
	private EditText deviceIdEdt,devicePassEdt,deviceNameEdt;
	private Button scanBtn,ensureBtn;
	private ImageView img_alpha;
	private  ProgressBar progressBar;
	private AlertDialog  alertDialog1;
	PopupWindow popupWindow;
	String TAG="AddDeviceActivity";
	/**
	 * Accumulates the entries parsed by searchBack; it is never cleared, so repeated callbacks
	 * append.
	 */
	ArrayList<String>ipclist=new ArrayList<String>();
	/**
	 * The device being added; the handler and connThread read it after the ok button creates it.
	 */
	DeviceInfo ondoIpc;
	
	/**
	 * Position of ondoIpc in MainActivity.list after it is appended; stays -1 until then.
	 */
	int index=-1;
	DBHelper dbHelper;
	CheckBox pwdeye;
	/**
	 * Lets the Wi-Fi check below run only on the first add attempt: it is decremented from 1 to 0
	 * once.
	 */
	int wifialert=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.add_device_activity_layout);
		init();	
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_wait, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
	
		
	}

	@Override
	protected void onDestroy() {
		// Stops any handler message still queued from moving to another screen after the activity
		// is gone.
		doNext=false;
		
		super.onDestroy();
		dbHelper.closeDatabase();
	}
	
	
	private void init(){		
		deviceIdEdt=(EditText)findViewById(R.id.deviceId_text);
		devicePassEdt=(EditText)findViewById(R.id.devicePass_text);
		deviceNameEdt=(EditText)findViewById(R.id.deviceName_text);
		img_alpha = (ImageView)findViewById(R.id.img_alpha);
		// A null listener leaves the overlay image without a click action.
		img_alpha.setOnClickListener(null);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		deviceIdEdt.setText("INEW-000010-NUZZM");
		scanBtn=(Button)findViewById(R.id.scanBtn);
		ensureBtn=(Button)findViewById(R.id.ensureBtn);
		scanBtn.setOnClickListener(this);
		ensureBtn.setOnClickListener(this);
		Intent intent=getIntent();
		String result= intent.getStringExtra("scanResult");
		// Prefills the id with the code passed in by the scanner, replacing the default text set
		// just above.
		if(result!=""){
			deviceIdEdt.setText(result);
		}
		pwdeye=(CheckBox)findViewById(R.id.pwdeye);
		pwdeye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){					
					devicePassEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
				}else{
					devicePassEdt.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
				}
				
			}
		});
		// Starts with the password shown as plain text; unchecking masks it again.
		pwdeye.setChecked(true);
		dbHelper=new DBHelper(AddDeviceActivity.this);
		dbHelper.openDatabase();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scanBtn:
			// The scanner replaces this screen rather than returning a result to it.
			Intent intent=new Intent(this,  CaptureActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ensureBtn:			
			String deviceID=deviceIdEdt.getText().toString();
			String devicePwd=devicePassEdt.getText().toString();	
			String deviceName=deviceNameEdt.getText().toString();		
			if (deviceID.length()==0) {
				Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.device_id_input_toast), Toast.LENGTH_SHORT).show();
				deviceIdEdt.requestFocus();
				break;
			}
			if (devicePwd.length()==0) {
				Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.device_password_input_toast), Toast.LENGTH_SHORT).show();
				devicePassEdt.requestFocus();
				break;
			}
			
			if(!deviceID.matches(Utils.DEVICEIDSYNTAX) && !deviceID.matches(Utils.DEVICEIDSYNTAX2))
			{
				Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.new_deviceID_invalid), Toast.LENGTH_SHORT).show();
				deviceIdEdt.requestFocus();				
				break;
			}			
			else
			{
				String devtype="";
				// The suffix match takes the last hit of DEVICEIDTYPE with hyphens dropped; e.g.
				// if that hit were "-G6A2", devtype becomes "G6A2" and "-G6A2" is cut out of the
				// id, so only the bare id is stored.
				if(deviceID.matches(Utils.DEVICEIDSYNTAX)||deviceID.matches(Utils.DEVICEIDSYNTAX2))
				{
					// the type suffix is split off the entered id
					Pattern r = Pattern.compile(Utils.DEVICEIDTYPE);
					Matcher m = r.matcher(deviceID);
					while (m.find()) {
						devtype=m.group().replace("-", "");
					}
					if(devtype!=""){
						deviceID=deviceID.replace("-"+devtype, "");
					}
				}
				// For this package variant the type is forced to G6P1, overriding the parsed
				// suffix, after the id has already been stripped.
				if(Manager.packageName.contains(Manager.modifyHead)){
					devtype="G6P1";
				}
				// The duplicate check runs on the stripped id, so the same camera entered with or
				// without its suffix counts as already added.
				if(!dbHelper.DeviceIsFind(deviceID)){
					dbHelper.DeviceInsert("0",deviceID,devicePwd,deviceName,devtype);
					int login_model=0;
					// Battery types are registered with Mqtt and given login model 1; all others
					// use 0.
					if(DevTypeUtil.isBatteryDevtype(devtype)){
						Mqtt.addcamera(deviceID);
						login_model=1;
					}
					String uuid=Mqtt.getuuid(AddDeviceActivity.this);
					// Link point and model are only sent when this phone has a stored uuid.
					if(!TextUtils.isEmpty(uuid)){
						Mqtt.setlinkpoint(uuid,deviceID);
						Mqtt.setdevicemodel(deviceID,login_model);
					}
					try {
						ondoIpc=new DeviceInfo(deviceID, devicePwd, deviceID + ".jpg", deviceName, -1, null);
						ondoIpc.setDeviceIdType(devtype);
						Utils.log(4, TAG, "MainList is null-" + (MainActivity.list==null));
						MainActivity.list.add(ondoIpc);
						// indexOf relies on DeviceInfo equality, so with an equal entry already in
						// the list it may return that earlier position.
						index=MainActivity.list.indexOf(ondoIpc);
						WifiManager wm = (WifiManager) getApplicationContext()
								.getSystemService(Context.WIFI_SERVICE);
						if(wifialert>=1){
							wifialert--;
							wm.isWifiEnabled();
						}
						List<ScanResult> mywifiList = wm.getScanResults();
						for (int i = 0; i < mywifiList.size(); i++) {
							ScanResult scanResult = mywifiList.get(i);							
							if (scanResult.SSID.equals(Utils.WIFIHEAD + deviceID)) {
								break;
							}
						}				
						
						try {
							doNext=true;
							// Shows the wait overlay, arms the ten second timeout (message -1) and
							// starts the connection attempt; whichever result reaches the handler
							// first with doNext still true decides the next screen.
							popupWindow.showAtLocation(getCurrentFocus(), Gravity.NO_GRAVITY, 0, 0);
							handler.sendEmptyMessageDelayed(-1, 10*1000);
							new connThread().start();
						} catch (Exception e) {
							Utils.log(4, TAG, " "+e.getMessage());
							e.printStackTrace();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}else{
					Toast.makeText(AddDeviceActivity.this, R.string.device_has_been_added, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	/**
	 * Only logs its entry and exit.
	 */
	private void lanSearch() {
		Utils.log(1, TAG, "lanSearch into");
		Utils.log(1, TAG, "lanSearch out");
	}
	
	/**
	 * Runs off the UI thread. It gives the device the handler, then either starts heartbeats and
	 * asks for a status check in one second (message -6) when the status is 3 or 4, or issues
	 * command 1 otherwise.
	 */
	class connThread extends Thread{
		@Override
		public void run() {
			try {
				ondoIpc.setHandlerActivity(handler);
				if(ondoIpc.getStatus()==3 || ondoIpc.getStatus()==4)
				{
					ondoIpc.startHeartThread();
					Message msg = new Message();
					msg.what = -6;
					handler.sendMessageDelayed(msg, 1*1000);
					Utils.log(1, TAG, "----ADMIN_GUEST");
				}
				else
				{
					ondoIpc.setCmd(1);
					Utils.log(1, TAG, "----setConCmd");
				}
			} catch (Exception e) {
				Utils.log(4, TAG, "addDevice set conn error");
				e.printStackTrace();
			}
		}
	}
	/**
	 * Decodes the reply with the platform default charset, parses it with Commond.GET_CMD_RESULT
	 * and appends the entries to ipclist.
	 */
	public void searchBack(int ipcid, byte[] resData){
		Utils.log(1, TAG, "searchBack into");
		String str = new String(resData);
		ArrayList<String> list= Commond.GET_CMD_RESULT(str, str.length());
		Utils.log(1, TAG, "list.size:"+list.size());
		ipclist.addAll(list);
		
		Utils.log(1, TAG, "searchBack out");
	}
	
	
	@Override
	protected void onStop() {
		// Leaving the screen cancels the pending move so a late timeout or status message does
		// nothing.
		doNext=false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Hides the wait overlay when the user comes back from a later screen.
		popupWindow.dismiss();
		super.onResume();
	}
	/**
	 * One-shot gate shared by the timeout and status branches: the first to run clears it, so at
	 * most one of them changes screen.
	 */
	private boolean doNext=true;
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{ 	
				case -1:
				{
					if(!doNext){
						break;						
					}
					doNext=false;
					popupWindow.dismiss();
					// A null type is turned into "null" so the string switch below cannot throw,
					// and it is treated like an empty type.
					String type=ondoIpc.getDeviceIdType()==null?"null":ondoIpc.getDeviceIdType();
					switch (type) {
					case "":
					case "null":
						// Without a known type the user picks the model, with the id and password
						// taken from the text fields as currently typed.
						Intent intent=new Intent(AddDeviceActivity.this,SelectTypeActivity.class);
						intent.putExtra("ImageType", new ImageType(-1,-1,-1,-1).setDeviceId(deviceIdEdt.getText().toString()).setDevicePwd(devicePassEdt.getText().toString()));
						intent.putExtra("From", "AddDeviceActivity");
						startActivity(intent);
						break;
					// Each type listed here, and any unlisted non-empty one, falls through to
					// default and takes the same QR setup path.
					case "G7A1":
					case "G7A2":
					case "P1A1":
					case "P1A2":
					case "G7M1":
					case "G7M2":
					case "K3A1":
					case "K3A2":
					case "G6A1":
					case "G6P1":
					case "G6P2":
					case "Q3S1":
					case "GX3S":
					case "GX3H":
					case "Q3H1":
					case "W1A2":
					case "Q3A2":
					case "Q3B2":
					case "Q4A2":
					case "Q4B2":
					case "Q2A2":
					case "K3A3":
					case "G7A3":
					case "G6A2":
					case "G6A3":
					case "P1A3":
					case "GX3H3":
					case "GX3S3":
					case "W1A3":
					case "Q3A3":
					case "Q3B3":
					case "Q4A3":
					case "Q4B3":
					case "Q2A3":
					case "G6S2":
					case "G6S3":
					case "K6A2":
					case "K6A3":
					case "B3A2":
					case "B3A3":
					case "G622":
					case "G623":
					case "G7M3":
					case "P2A2":
					case "P2A3":
					case "G9A2":
					case "G9A3":
					case "Y2A3":
					case "Y6A3":
					case "PF1A3":
					case "PF1A2":
					case "F1A3":
					case "F1A2":
					case "F2A3":
					case "G10A1":
					case "G10A2":
					case "G10A3":
					case "HW1A1":
					case "HW1A2":
					case "HW1A3":
					case "Q8A3":
					case "BM1A3":
					case "J07A1":
					case "BW5":
					default:
						ConfigInfro config=new ConfigInfro();
						config.isSupportAP=false;
						config.isSupportSound=false;
						config.isSupportQR=true;
						config.srcId=-1;
						config.Type_Major=-1;
						config.Type_Sub=-1;
						config.Version_Hardware=-1;
						config.DeviceId=ondoIpc.getDeviceId();
						config.DevicePwd=ondoIpc.getDevicePass();
						config.dv_type=ondoIpc.getDeviceIdType();
						// Assumes the new device is the last list entry, which is where it was
						// appended.
						config.position=MainActivity.list.size()-1;
						ConfigCamStepOneActivity.launch(AddDeviceActivity.this, config);
						ondoIpc.apWill=false;
						break;
					}
				}
				break;
				case -6:{
					// Only statuses 2 to 5 return to MainActivity; any other status leaves the
					// overlay up until the timeout fires.
					switch (ondoIpc.getStatus()) {
					case 2:
					case 3:
					case 4:
					case 5:
						if(!doNext){
							break;						
						}
						doNext=false;
						popupWindow.dismiss();	
						startActivity(new Intent(AddDeviceActivity.this, MainActivity.class));
						AddDeviceActivity.this.finish();
						break;
					default:
						break;

					}
					break;
				}
				
			
			}	
		}
	};
}
