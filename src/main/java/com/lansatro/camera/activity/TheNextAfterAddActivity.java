/*
 * Final add-device step: it joins the phone to the device's own Wi-Fi network and then pushes the
 * home Wi-Fi name and password to the device. The work is a state machine on handler messages.
 * what=1 is a one-second countdown from 180 that ends in -1, the timeout. what=2 polls the SSID
 * every 3 s until the phone is on the device network, then starts connThread every 10 s.
 * connThread gives the handler to ondoIpc, and the -6 and 648 cases then act on that device.
 * isconnect gates the polling, and onPause, onStop, onResume and onDestroy start or cut that loop.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.MyWifiManager;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

public class TheNextAfterAddActivity extends Activity implements View.OnClickListener {

	WifiManager wifiMgr;
	Button nextstep_btn, skip_btn;
	LinearLayout connecting_layout,toconnect_layout;
	ImageView centerimg;
	AnimationDrawable frameAnimation,rotateAnimation;
	Animation hyperspaceJumpAnimation;
	ImageView process_wait;
	TextView tv_wait;
	/**
	 * num is the countdown length in seconds; wait is the value shown and counted down, and it is
	 * reset to num when the countdown expires.
	 */
	int num = 180,
			num2 = 60000,
			height = 0,
			wait = num;
	/**
	 * isconnect keeps the what=2 poll alive and is cleared by timeout, -6, onPause and onStop.
	 * isset stays true until the 648 reply arrives and keeps the status-3 retries going.
	 */
	Boolean isconnect = true,isset = true;

	String DeviceId;
	String DevicePwd;
	String WifiName;
	String WifiPwd;
	String formerwifi;
	
	/**
	 * Taken as the last entry of MainActivity.list in init, so the device being set up must be the
	 * newest entry; an empty list throws IndexOutOfBoundsException there.
	 */
	DeviceInfo ondoIpc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_next_after_add);
		DeviceId = this.getIntent().getStringExtra("DeviceId");
		DevicePwd = this.getIntent().getStringExtra("DevicePwd");
		WifiName = this.getIntent().getStringExtra("WifiName");
		WifiPwd = this.getIntent().getStringExtra("WifiPwd");
		init();
		// The connection attempt starts straight away without a tap; init must run first because
		// nextstep uses the views and the device it sets up.
		nextstep();
	}


	public void init() {
		connecting_layout = (LinearLayout) this.findViewById(R.id.connecting_layout);
		toconnect_layout = (LinearLayout) this.findViewById(R.id.toconnect_layout);
		centerimg = (ImageView) this.findViewById(R.id.centerimage);
		process_wait = (ImageView) this.findViewById(R.id.process_wait);
		nextstep_btn = (Button) this.findViewById(R.id.nextstep_btn);
		skip_btn = (Button) this.findViewById(R.id.skip_btn);
		tv_wait = (TextView) this.findViewById(R.id.tv_wait);
		nextstep_btn.setOnClickListener(this);
		skip_btn.setOnClickListener(this);
		toconnect_layout.setVisibility(View.VISIBLE);
		connecting_layout.setVisibility(View.GONE);
		tv_wait.setText(wait + "");
		wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// This is the network the phone was on before switching, in getSSID's quoted form; the -6
		// branches hand it to MyWifiManager to go back to it.
		formerwifi = wifiMgr.getConnectionInfo().getSSID();
		ondoIpc = MainActivity.list.get(MainActivity.list.size()-1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextstep_btn:
			nextstep();
			break;
		case R.id.skip_btn:
			Intent intent = new Intent(
					TheNextAfterAddActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Trace: wait starts at 180 and each message shows it, decrements it and
				// reschedules itself in 1000 ms. After 180 ticks a message finds 0, posts -1 and
				// resets the display to 180, so the countdown ends after about three minutes.
				if (wait >= 1) {
					tv_wait.setText(wait + "");
					wait--;
					Message m = new Message();
					m.what = 1;
					handler.sendMessageDelayed(m, 1000);
				} else {
					Message m = new Message();
					m.what = -1;
					handler.sendMessage(m);
					wait = num;
					tv_wait.setText(wait + "");
				}
				break;
			case 2:
				// The SSID from WifiManager carries double quotes, so the target id is built
				// quoted to match. Until the phone is on that network, the join is retried every 3
				// s. Once it is on that network, connThread runs and the check repeats every 10 s
				// while isconnect stays true.
				if(isconnect){
					wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					String id = "\"" + Utils.WIFIHEAD+ DeviceId+ "\"";
					if (!wifiMgr.getConnectionInfo().getSSID().equals(id)) {
						wificonnect(id);
						Message m1 = new Message();
						m1.what = 2;
						handler.sendMessageDelayed(m1, 3000);
					}else{
						new connThread().start();
						Message m1 = new Message();
						m1.what = 2;
						handler.sendMessageDelayed(m1, 10000);
					}
				}
				break;
			case -1:
				// On timeout the animations stop, the retry view comes back with "connect again"
				// text, and clearing isconnect makes the next queued what=2 do nothing, which ends
				// the poll.
				frameAnimation.stop();
				hyperspaceJumpAnimation.cancel();
				toconnect_layout.setVisibility(View.VISIBLE);
				connecting_layout.setVisibility(View.GONE);
				nextstep_btn.setText(R.string.device_connect_again);
				isconnect = false;
				break;
			case -6:
				// Clearing isconnect stops the poll so connThread is not started again. Statuses
				// 2, 5 and 4 each go back to formerwifi, show their own toast and return to
				// MainActivity. Status 3 moves on to setting Wi-Fi, and any other status leaves
				// the screen waiting for the countdown.
				isconnect = false;
				switch(ondoIpc.getStatus()){
				case 2:
					new MyWifiManager(TheNextAfterAddActivity.this).connectWifi(formerwifi);
					Toast.makeText(TheNextAfterAddActivity.this, R.string.main_invalid_text, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(TheNextAfterAddActivity.this, MainActivity.class));
					finish();
					break;
				case 5:
					new MyWifiManager(TheNextAfterAddActivity.this).connectWifi(formerwifi);
					Toast.makeText(TheNextAfterAddActivity.this, R.string.main_busy_text, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(TheNextAfterAddActivity.this, MainActivity.class));
					finish();
					break;
				case 4:
					new MyWifiManager(TheNextAfterAddActivity.this).connectWifi(formerwifi);
					Toast.makeText(TheNextAfterAddActivity.this, R.string.visitor, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(TheNextAfterAddActivity.this, MainActivity.class));
					finish();
					break;
				case 3:
					// set wifi
					if(isset)
						{new setThread().start();
						Message m1 = new Message();
						m1.what = -6;
						handler.sendMessageDelayed(m1, 10000);
						}
					break;
				}
				break;
			case 648:
				// The case number matches the command number that setThread sends. Clearing isset
				// ends the status-3 retries, and finish leads to onDestroy, which drops any
				// messages still queued.
				isset = false;
				Utils.log(1, "TheNextAfterAddActivity", "设置wifi成功");
				Toast.makeText(TheNextAfterAddActivity.this, R.string.success_wifiset_wait, Toast.LENGTH_SHORT).show();
				frameAnimation.stop();
				scanIPC();
				startActivity(new Intent(TheNextAfterAddActivity.this, MainActivity.class));
				finish();
				break;
			}
		}
	};
	/**
	 * Starts at 1 and scanIPC decrements it, so only the first scanIPC call may switch Wi-Fi on.
	 */
	int wifialert = 1;
	/**
	 * Runs from onCreate and again from the retry button after a timeout. It restarts the
	 * animations and countdown, swaps the layouts, asks to join the device network and schedules
	 * the first SSID check 3 s later.
	 */
	public void nextstep() {
		centerimg.setBackgroundResource(R.drawable.connectwait);
		frameAnimation = (AnimationDrawable) centerimg.getBackground();
		frameAnimation.start();
		hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading);
		process_wait.startAnimation(hyperspaceJumpAnimation);

		Message m = new Message();
		m.what = 1;
		handler.sendMessage(m);
		toconnect_layout.setVisibility(View.GONE);
		connecting_layout.setVisibility(View.VISIBLE);
		String id = "\"" + Utils.WIFIHEAD +DeviceId+ "\"";
		wificonnect(id);
		isconnect = true;
		Message m1 = new Message();
		m1.what = 2;
		handler.sendMessageDelayed(m1, 3000);
	}

	/**
	 * The caller passes the SSID already wrapped in quotes. The config is an open network with
	 * KeyMgmt.NONE and no key, and hiddenSSID lets the phone probe for it even if it is not
	 * broadcast. enableNetwork with true disables other networks so the phone moves to this one;
	 * addNetwork returns -1 when it fails.
	 */
	public void wificonnect(String devid) {
		WifiManager wifimanage = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = devid;
		wifiConfig.preSharedKey = null;
		wifiConfig.hiddenSSID = true;
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		wifiConfig.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConfig.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConfig.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		wifiConfig.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfig.allowedKeyManagement
				.set(WifiConfiguration.KeyMgmt.NONE);
		wifiConfig.allowedProtocols
				.set(WifiConfiguration.Protocol.WPA);

		int netId = wifimanage.addNetwork(wifiConfig);
		wifimanage.enableNetwork(netId, true);
	}
	
	/**
	 * Registering the handler lets ondoIpc post the -6 and 648 messages back here. Statuses 3 and
	 * 4 start its heart thread; any other status calls setCmd(1). Any exception is swallowed, and
	 * the next poll starts the thread again.
	 */
	class connThread extends Thread{
		@Override
		public void run() {
			try{
				ondoIpc.setHandlerActivity(handler);
				if(ondoIpc.getStatus() == 3 || ondoIpc.getStatus() == 4)		
					ondoIpc.startHeartThread();
				else
					ondoIpc.setCmd(1);
			}catch (Exception e) {
			}
		}
	}
	
	class setThread extends Thread{
		@Override
		public void run() {
			int devid = ondoIpc.getIndex();
			String requestbody = "";
			int way = 1;
			// An empty password selects way 1 and anything else selects way 3; a null password
			// counts as non-empty because "".equals(null) is false.
			if("".equals(WifiPwd)){
				//no password
				way = 1;
			}else{
				//password
				way = 3;
			}
			requestbody = Commond.SET_WIFI_CMD_BODY(way,WifiName, WifiPwd, ondoIpc.getDeviceType());
			
			// The command is sent to the connection at ondoIpc's index; a negative return
			// disconnects that index so a later attempt starts fresh.
			int ret1 = NetCore.NMSendCmd(devid,
					648,
					requestbody, requestbody.length());
			if (ret1 < 0) {
				NetCore.NMDisConnect(devid);
				Utils.log(1, "Tag",
						"send wifi set fail");
			}
		}
	}
	
	/**
	 * A scan is requested on every call; the Wi-Fi radio is switched on only on the first call,
	 * and only if it is off.
	 */
	public void scanIPC(){
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifi.startScan();
		if( wifialert >= 1){
			wifialert -- ;
			if (!wifi.isWifiEnabled()) {
				wifi.setWifiEnabled(true);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// On destroy the phone reconnects to the network recorded in MainActivity.initWIFI, and
		// the countdown, the poll and the -6 retries end.
		handler.removeCallbacksAndMessages(null);
		String ssid = MainActivity.initWIFI;
		MyWifiManager wifimgr = new MyWifiManager(this);
		wifimgr.connectWifi(ssid);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		
		// A what=2 message that is still queued will now see isconnect false and stop the poll.
		isconnect = false;
		super.onStop();
	}


	@Override
	protected void onPause() {
		// Pausing stops the poll; resuming starts it again while the connecting view shows.
		isconnect = false;
		super.onPause();
	}


	@Override
	protected void onResume() {
		// The poll restarts only if it had stopped, the connecting view is showing, no what=2 is
		// queued, and the device is not at status 3, the set-Wi-Fi stage driven by -6. isconnect
		// is set true below before the queued message runs, so that message passes its check.
		if (!isconnect && connecting_layout.getVisibility() == View.VISIBLE && !handler.hasMessages(2)
				&& ondoIpc.getStatus() != 3) {
			handler.sendEmptyMessage(2);
		}
		isconnect = true;
		super.onResume();
	}
	
}
