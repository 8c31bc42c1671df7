/*
 * Lets the user view and change the Wi-Fi network a camera device joins. onCreate finds the device
 * in MainActivity.list by the "position" extra, registers this activity's handler with it, and
 * starts getThread, which sends command 646 (read the current network) and, for some devices, 650
 * (request the networks the device sees). Replies come back to the handler under the same codes:
 * 646 fills the current SSID text, 650 replaces the list, and 648 confirms a change and closes the
 * screen. Tapping a list row or the manual-entry button opens a dialog whose OK button fills the
 * shared ssid, pwd_wifi and encrypt_wifi fields, then starts setThread to send command 648.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lansatro.camera.R;
import com.lansatro.camera.adapter.NetAdapter;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.VlanInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.DevTypeUtil;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetSetActivity extends Activity {
	private WifiManager wifiMgr;
	private WifiInfo wifiInfo;
	private String connectedSSID;
	/**
	 * Encryption code sent with command 648: 3 for WPA/WPA2, 2 for WEP, 1 for None.
	 */
	int encrypt_wifi;
	/**
	 * ssid and pwd_wifi are written on the UI thread before setThread starts, and read by that
	 * thread.
	 */
	String ssid;
	String pwd_wifi;
	AlertDialog alertdialog;
	/**
	 * Name shown in device_wifi_text; it comes from a 646 reply or from the SSID the user
	 * submitted.
	 */
	String wifiname;
	ProgressBar progressBar;
	TextView device_wifi_text;
	TextView img_enter;
	private List<ScanResult> netData;
	private NetAdapter netAdapter;
	private ListView netList;
	private int position;
	private DeviceInfo device;
	private Dialog wait;
	String TAG = "NetSetActivity";
	/**
	 * Backing list of the adapter; row clicks index into it, so it must be replaced together with
	 * the adapter, as case 650 does.
	 */
	ArrayList<VlanInfo> vlanArrayList = new ArrayList<VlanInfo>();
	/**
	 * One-shot counter, so openWifi enables Wi-Fi at most once per activity instance.
	 */
	int wifialert = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_set_activity_layout);
		// With no extra, position defaults to 0; an index outside MainActivity.list throws here.
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		device.setHandlerActivity(handler);
		init();
		new getThread().start();
		wait = Utils.showWaitPopupWindow(this);
		// The wait popup closes on message -2, sent early by a 646 reply or by this 10-second
		// timeout, whichever comes first.
		handler.sendEmptyMessageDelayed(-2, 10000);
	}

	private void init() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		device_wifi_text = (TextView) findViewById(R.id.device_wifi_text);
		img_enter = (TextView) findViewById(R.id.img_enter);

		// The manual-entry dialog shows the SSID field and hides the title, so the SSID comes from
		// what the user types.
		img_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = NetSetActivity.this.getLayoutInflater();
				View layout = inflater.inflate(R.layout.builder_wifi_layout, null);
				Spinner spinner = (Spinner) layout.findViewById(R.id.builder_encrypt_spinner);
				EditText builder_psw = (EditText) layout.findViewById(R.id.builder_psw);
				Button builder_ok = (Button) layout.findViewById(R.id.builder_ok);
				TextView tvtitle = (TextView) layout.findViewById(R.id.title);
				TextView tv_wifiname = (TextView) layout.findViewById(R.id.tv_wifiname);
				EditText et_wifiname = (EditText) layout.findViewById(R.id.et_wifiname);
				builder_ok.setOnClickListener(new myOnClick(et_wifiname,builder_psw,spinner));
				tv_wifiname.setText( getResources().getString(R.string.wifiname)+":");
				tv_wifiname.setVisibility(View.VISIBLE);
				et_wifiname.setVisibility(View.VISIBLE);
				tvtitle.setVisibility(View.GONE);
				final AlertDialog.Builder builder = new AlertDialog.Builder(NetSetActivity.this,R.style.mydialog);
				builder.setView(layout); 
				// show alertdialog
				alertdialog = builder.show();
			}
		});
		wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		openWifi();
		// startScan only requests a scan, so getScanResults returns the latest results the system
		// already holds.
		wifiMgr.startScan();
		netData = wifiMgr.getScanResults();
		wifiInfo = wifiMgr.getConnectionInfo();
		if (wifiInfo != null) {
			connectedSSID = wifiInfo.getSSID();
			Utils.log(1, TAG, "connectedSSID " + connectedSSID);
		}
		netList = (ListView) this.findViewById(R.id.net_list);
		netList.setOnItemClickListener(new myOnItemClickListener(this));
		// A negative major type lists the phone's own scan results (SSID, level as text,
		// capabilities). Otherwise the list starts empty and the progress bar runs until a 650
		// reply or the -1 timeout.
		if (device.getType_Major()<0) {
			vlanArrayList.clear();
			for (int i = 0; i < netData.size(); i++) {
				try {
					VlanInfo vlanInfo = new VlanInfo(netData.get(i).SSID,netData.get(i).level+"",netData.get(i).capabilities);
					vlanArrayList.add(vlanInfo);
				} catch (Exception e) {
					Utils.log(4, TAG, " " + e.getMessage());
				}
			}			
		}else{
			progressBar.setVisibility(View.VISIBLE);
		}
		netAdapter = new NetAdapter(NetSetActivity.this, vlanArrayList,connectedSSID);
		netList.setAdapter(netAdapter);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread; any exception, such as a bad reply, is caught and logged, and
		// the message is then dropped.
		public void handleMessage(Message msg) {
			Utils.log(1, TAG, "into NetSetActivity.Handler");
			try {
				String str = (String) msg.obj;
				switch (msg.what) {
				case 648:
					Toast.makeText(NetSetActivity.this, R.string.wifi_config_success, Toast.LENGTH_SHORT).show();
					device_wifi_text.setText(""+wifiname);
					Utils.log(1, TAG, "wifi config success");
					finish();
					break;
				case 646:
					// A current-network reply also closes the wait popup before the 10-second
					// timeout does.
					handler.sendEmptyMessage(-2);
					HashMap<String, String> wifiMap = CmdUtil.getHashMap(str);
					wifiname = wifiMap.get("wifissid");
					// A missing or empty wifissid key leaves the existing text unchanged.
					if (wifiname!=null && !wifiname.equals("")) {
						device_wifi_text.setText(""+wifiname);
					}
					Utils.log(1, TAG, "wifi get success");
					break;
				case 650:
					progressBar.setVisibility(View.GONE);
					if (msg.obj!=null) {
						String resultSrt = msg.obj.toString();
						// The reply is split into JSON strings, each parsed into a VlanInfo;
						// entries that fail are skipped, and the list is replaced only if at least
						// one entry parsed.
						ArrayList<String> resultArrayList = Commond.GET_CMD_RESULT_FOR_JSON(resultSrt, resultSrt.length());
						ArrayList<VlanInfo> parsed = new ArrayList<VlanInfo>();
						for (int i = 0; i < resultArrayList.size(); i++) {
							try {
								VlanInfo vlanInfo1 = new Gson().fromJson(resultArrayList.get(i), VlanInfo.class);
								parsed.add(vlanInfo1);
							} catch (Exception e) {
								Utils.log(4, TAG, " " + e.getMessage());
							}
						}
						if (parsed.size()>0) {
							vlanArrayList = parsed;
							netAdapter = new NetAdapter(NetSetActivity.this, vlanArrayList,connectedSSID);
							// The length check guards the index: an 11-character hardware
							// capability skips this, while a '1' at position 11 sets cputype to 1.
							if(device.getCapability_Hardware().length>=12&&device.getCapability_Hardware()[11]=='1')
								netAdapter.cputype = 1;
							netList.setAdapter(netAdapter);
						}											
					}
					break;
				// Can arrive twice, once from a 646 reply and once from the onCreate timeout.
				case -2:
					if (wait != null)
						wait.dismiss();
					break;
				case 3:
					Toast.makeText(NetSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
					finish();
					break;
				// Posted 8 seconds after getThread's sends, so the progress bar stops even if no
				// list arrives.
				case -1:
					progressBar.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.d(TAG, " " + e.getMessage());
			}
		}
	};

	private void openWifi(){
		if(wifialert>=1){
			wifialert--;
			if(!wifiMgr.isWifiEnabled()){
				wifiMgr.setWifiEnabled(true);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		device.setHandlerActivity(handler);
		// Any status other than 3 or 4 closes the screen; otherwise the heartbeat thread is
		// started. The handler is registered again on each resume as well as in onCreate.
		if (device.getStatus() != 3 && device.getStatus() != 4) {
			finish();
		} else {
			Utils.startHeartThread();
		}
	}
	
	/**
	 * Each send failure disconnects the device and returns early, so -1 is never posted and the
	 * progress bar stays visible.
	 */
	class getThread extends Thread{
		@Override
		public void run() {
			Utils.log(1, TAG, "into NetSetActivity.getThread.run");
			int index = device.getIndex();
			int result = NetCore.NMSendCmd(index, 646, Commond.GET_WIFI_CMD_BODY(), Commond.GET_WIFI_CMD_BODY().length());
			if (result<0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "send wifi get fail"); 
				return;
			}
			
			// Battery devices get no list request; the manual-entry button is shown instead and
			// the progress bar is hidden.
			if (DevTypeUtil.isBatteryDevtype(device.getDeviceIdType())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						img_enter.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					}
				});
			}else{
				// Only a nonnegative major type asks the device for its list; negative types
				// already show the phone's scan.
				if(device.getType_Major()>=0){
					result = NetCore.NMSendCmd(index, 650, Commond.GET_WIFI_LIST_CMD_BODY(), Commond.GET_WIFI_LIST_CMD_BODY().length());
					if (result<0) {
						NetCore.NMDisConnect(index);
						Utils.log(1, TAG, "send wifi list fail"); 
						return;
					}							
				}
			}
			handler.sendEmptyMessageDelayed(-1, 8000);
		}
	}
	
	/**
	 * The result arrives as message 648 on the handler, which shows success and finishes the
	 * activity.
	 */
	class setThread extends Thread{
		private NetSetActivity netSetActivity;
		public setThread(NetSetActivity netSetActivity) {
			this.netSetActivity = netSetActivity;
		}
		@Override
		public void run() {
			Utils.log(1, TAG, "into NetSetActivity.setThread.run");
			int index = device.getIndex();
			Commond.SET_WIFI_CMD_BODY(encrypt_wifi, ssid, pwd_wifi, device.getDeviceType());
			int result = NetCore.NMSendCmd(index, 648, Commond.SET_WIFI_CMD_BODY(encrypt_wifi, ssid, pwd_wifi, device.getDeviceType()), Commond.SET_WIFI_CMD_BODY(encrypt_wifi, ssid, pwd_wifi, device.getDeviceType()).length());
			if (result<0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "send wifi set fail"); 
				return;
			}
		}
	}

    /**
     * OK handler shared by both dialogs. It validates the input, stores it in the activity fields
     * and starts setThread.
     */
    class myOnClick implements OnClickListener{
    	EditText et_ssid,et_pwd;
    	Spinner spinner;
		public myOnClick(EditText et_ssid, EditText et_pwd,Spinner spinner) {
			 this.et_ssid = et_ssid;
			 this.et_pwd = et_pwd;
			 this.spinner = spinner;
		}
		@Override
		public void onClick(View view) {
			// In the list-row dialog the SSID field is hidden, so ssid keeps the tapped network
			// name.
			if(et_ssid.getVisibility()==View.VISIBLE){
				ssid =  et_ssid.getText().toString();
			}
			pwd_wifi = et_pwd.getText().toString();
			String spinner_selected = spinner.getSelectedItem().toString();
			Utils.log(1, TAG, "pwd_wifi length:"+pwd_wifi.length());
			// Spinner text that matches none of these three leaves encrypt_wifi at its previous
			// value.
			if(spinner_selected.equals("WPA/WPA2")) encrypt_wifi = 3;
			else if(spinner_selected.equals("WEP")) encrypt_wifi = 2;
			else if(spinner_selected.equals("None")) encrypt_wifi = 1;
			// An empty SSID is rejected with a toast; the dialog stays open.
			if(ssid==null||ssid.equals("")){
				Toast.makeText(NetSetActivity.this,  R.string.text_toast_ssidtoolong, Toast.LENGTH_SHORT).show();
			}else if(pwd_wifi.length()==0||pwd_wifi.length()>=8){
				wifiname = ssid;
				new setThread(NetSetActivity.this).start();	
				alertdialog.dismiss();
			}else if(pwd_wifi.length()>0&&pwd_wifi.length()<8){
				Toast.makeText(NetSetActivity.this, R.string.text_toast_pwdisshort, Toast.LENGTH_SHORT).show();
			}
		}    	
    }
    class myOnItemClickListener implements OnItemClickListener{
    	Context context;
		public myOnItemClickListener(Context context) {
			this.context = context;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		// getId is used as the network name and getEnc as its encryption string.
    		String ssidname = vlanArrayList.get(position).getId();
    		String enc = vlanArrayList.get(position).getEnc();
    		ssid =  ssidname;
    		LayoutInflater inflater = NetSetActivity.this.getLayoutInflater();
    		View layout = inflater.inflate(R.layout.builder_wifi_layout, null);
    		Spinner spinner = (Spinner) layout.findViewById(R.id.builder_encrypt_spinner);
    		EditText builder_psw = (EditText) layout.findViewById(R.id.builder_psw);
    		Button builder_ok = (Button) layout.findViewById(R.id.builder_ok);
    		TextView tvtitle = (TextView) layout.findViewById(R.id.title);
    		TextView tv_wifiname = (TextView) layout.findViewById(R.id.tv_wifiname);
    		EditText et_wifiname = (EditText) layout.findViewById(R.id.et_wifiname);
    		builder_ok.setOnClickListener(new myOnClick(et_wifiname,builder_psw,spinner));
    		tvtitle.setText(ssid);
   
    		int spinner_selected = 0;
			// For example, "[WPA2-PSK-CCMP][ESS]" maps to code 3 and spinner item 0. A WEP string
			// maps to code 2 and item 1, and anything else to code 1 and item 2. Because OK reads
			// the spinner again, the user can still change this choice.
			if(enc.contains("WPA")||enc.contains("PSK")){
				encrypt_wifi = 3;
				spinner_selected = 0;
			}else if(enc.contains("WEP")){
				encrypt_wifi = 2;
				spinner_selected = 1;
			}else{
				encrypt_wifi = 1;
				spinner_selected = 2;
			}
			spinner.setSelection(spinner_selected);
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.mydialog);
			builder.setView(layout); 
			// show alertdialog
			alertdialog = builder.show();
		
        }
    }

}
