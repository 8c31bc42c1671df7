/*
 * Gathers candidate devices from a Wi-Fi scan and a LAN search, and shows them in a list whose
 * rows open AddDeviceActivity. The scan runnable runs off the UI thread on every resume and on
 * each button press. It fills DevicesData from the Wi-Fi list and then starts the LAN search, and
 * searchBack adds parsed device ids to the same list. Both writers hold listLock and post to the
 * handler, which copies the lists under that lock and rebuilds the adapter and click listener from
 * the copy.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lansatro.camera.R;
import com.lansatro.camera.adapter.WifiAdapter;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.MyWifiManager;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

import java.util.ArrayList;

public class FindDeviceWifiActivity extends Activity{
	
	String TAG = "FindDeviceWifiActivity";
	
	/**
	 * Entries paired by index with DevicesType, where 0 marks a Wi-Fi entry and 1 an entry added
	 * by searchBack.
	 */
	ArrayList<String>DevicesData;
	ArrayList<Integer>DevicesType;
	private final Object listLock = new Object();
	private ListView wifiList;	
	private ProgressBar pb;
	private WifiAdapter wifiAdapter;
	MyWifiManager wifiManager;
	Button scanipc;
	String ssid;
	DeviceInfo device;
	/**
	 * Starts at 1, so only the first scan tries to turn Wi-Fi on.
	 */
	int wifialert = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.find_device_bywifi_activity_layout);
		init();
	}
	
	private void init(){
		Utils.log(1, TAG, "init into");
		DevicesData = new ArrayList<String>();
		DevicesType = new ArrayList<Integer>();
		wifiList = (ListView)findViewById(R.id.net_list);
		wifiList.setOnItemClickListener(new myOnItemClickListener(this, DevicesData));
		scanipc = (Button)findViewById(R.id.scanipc);
		scanipc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				wifiList.setAdapter(null);
				pb.setVisibility(View.VISIBLE);
				new Thread(scan).start();
				
			}
		});
		pb = (ProgressBar)findViewById(R.id.progressBar1);
		wifiManager = new MyWifiManager(this);
		Utils.log(1, TAG, "init out");
	}
	
	private void lanSearch(){
		Utils.log(1, TAG, "lanSearch into");
		NetCore.NMSearch(this);
		Utils.log(1, TAG, "lanSearch out");
	}
	
	public void searchBack(int result, byte[] str){
		Utils.log(1, TAG, "searchBack into");
		Utils.log(1, TAG, "search dev "+result);
		// Decodes with the platform default charset. Ids that are null, already known to the
		// database or already listed are dropped, so repeated results add nothing.
		String sstr = new String(str);
		Utils.log(1, TAG, "search dev :"+sstr);
		ArrayList<String> list = Commond.GET_CMD_RESULT(sstr, sstr.length());
		Utils.log(1, TAG, "list.size:"+list.size());
		String devid;
		synchronized(listLock){
			for(int i = 0;i<list.size();i++){
				devid = list.get(i);
				if(devid!=null && !Utils.dbhelper.DeviceIsFind(devid) && !DevicesData.contains(devid)){
					DevicesData.add(devid);
					DevicesType.add(1);
					Utils.log(1, TAG, "addDvID:"+devid);
				}
			}
		}
		// The message content is ignored; any message makes the handler redraw the list.
		handler.sendMessage(new Message());
		Utils.log(1, TAG, "searchBack out");
	}
	
	@Override
	protected void onDestroy() {Utils.log(1, TAG, "onDestroy into");
		Utils.log(1, TAG, "onDestroy out");
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {Utils.log(1, TAG, "onResume into");
		pb.setVisibility(View.VISIBLE);
		wifiList.setAdapter(null);
		new Thread(scan).start();
		super.onResume();Utils.log(1, TAG, "onResume out");
	}
	
	private Runnable scan = new Runnable(){
		
		public void run() {
			Utils.log(1, TAG, "Runnable scan into");
			
			Utils.log(1, TAG, "wifialert："+wifialert);
			if(wifialert>=1){
				wifialert--;
				wifiManager.openWifi();  
				Utils.log(1, TAG, "wifiManager.openWifi()");
			}
			
			synchronized(listLock){
			wifiManager.getWifiList(DevicesData, Utils.IPCWIFISYNTAX
		, Utils.WIFIHEAD
		, "", true);
			// Rebuilt to DevicesData's new size with all 0s, so both lists keep the same length
			// whatever getWifiList leaves in DevicesData.
			DevicesType.clear();
			for(int i=0;i<DevicesData.size();i++){
				DevicesType.add(0);
			}
			}
			lanSearch();  
			handler.sendMessage(new Message());
			Utils.log(1, TAG, "Runnable scan out");
		}
				
	};
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, TAG, "handleMessage into");
			ArrayList<String> data;
			ArrayList<Integer> types;
			// Copying under the lock keeps background writers from changing the lists the adapter
			// uses. The click listener gets the same copy, so a tapped position matches the row
			// shown.
			synchronized(listLock){
				data = new ArrayList<String>(DevicesData);
				types = new ArrayList<Integer>(DevicesType);
			}
			wifiList.setOnItemClickListener(new myOnItemClickListener(FindDeviceWifiActivity.this, data));
			wifiList.setAdapter(new WifiAdapter(FindDeviceWifiActivity.this, data,types));
			pb.setVisibility(View.GONE);
			Utils.log(1, TAG, "handleMessage out");
		}
	};
	
	class myOnItemClickListener implements AdapterView.OnItemClickListener {
		Context context;
		ArrayList<String> devicesData;

		public myOnItemClickListener(Context context, ArrayList<String> devicesData) {
			this.context = context;
			this.devicesData = devicesData;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {Utils.log(1, TAG, "onItemClick into");
			Intent intent = new Intent(FindDeviceWifiActivity.this, AddDeviceActivity.class);
			// Every occurrence of Utils.WIFIHEAD is removed before the name goes to
			// AddDeviceActivity as scanResult; ids without it pass through unchanged.
			String ssid = "" + devicesData.get(position).replace(Utils.WIFIHEAD, "");
			intent.putExtra("scanResult", ssid);
			startActivity(intent);
			Utils.log(1, TAG, "onItemClick out");
		}
	}
	
}
