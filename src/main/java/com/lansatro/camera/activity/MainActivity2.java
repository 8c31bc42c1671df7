/*
 * Main device-list screen that opens the database, optionally shows a lock screen and update
 * prompt, and keeps each camera's connection state fresh. JNIinit initialises NetCore on a worker
 * thread and posts -1 (failure, screen closes) or -5 to statushandler. -5 starts updateRunable,
 * which rescans Wi-Fi and starts one MyRunable per device to start a heart thread or send a
 * command. Devices, the adapter and the update checker all report back through statushandler,
 * which refreshes the list on every message. The static list is shared by the receivers and worker
 * threads, and onDestroy tears everything down and exits the process.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torbemex.ppcs_api.DPS_Service;
import com.lansatro.camera.R;
import com.lansatro.camera.adapter.DeviceAdapter2;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.MyWifiManager;
import com.lansatro.camera.db.UpDateApk;
import com.lansatro.camera.logcat.SystemCrashLog;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.gusturelock.LockActivity;
import com.lansatro.pullfresh.AbPullToRefreshView;
import com.lansatro.swipemenulist.SwipeMenuListView;
import com.lansatro.zxing.activity.CaptureActivity;
import com.ndk.api.NetCore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity2 extends Activity implements View.OnClickListener{
	private String TAG = "MainActivity宽屏";
	public ArrayList<String> devicesData;
	/**
	 * Static, so it outlives this instance; it is loaded from the database only when still null.
	 */
	public static ArrayList<DeviceInfo> list;
	private SwipeMenuListView devicesListView;
	private DeviceAdapter2 deviceAdapter;
	private RelativeLayout addDeviceBtn, netSearchBtn;
	private LinearLayout btn_adddev;
	private ImageButton systemSetBtn,fourframes;
	private UpDateApk updateapk;
	/**
	 * Set by the first back press and cleared by a Timer 2000 ms later; a second press inside that
	 * window exits.
	 */
	private boolean isExit; // 是否退出程序
	/**
	 * Holds NMInit's result; -1 means initialisation failed.
	 */
	int init = -1;
	private AlertDialog mDialog;
	MyWifiManager wifiManager;
	/**
	 * SSID of the Wi-Fi network connected when onCreate ran.
	 */
	public static String initWIFI;
	Handler handler;

	boolean bool = true;

	/**
	 * Bound from a worker thread in init; the connection callbacks only log.
	 */
	ServiceConnection sconnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			((DPS_Service.MyBinder) service).getService();
			Utils.log(1, TAG,
					"notice onServiceConnected");
		}

		public void onServiceDisconnected(ComponentName name) {
			Utils.log(4, TAG,
					"notice onServiceDisconnected");
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2_activity_layout);
		
		SystemCrashLog.init(this);
		// Utils.dbhelper must exist before init, which reads the device list from it.
		Utils.dbhelper = new DBHelper(MainActivity2.this);
		Utils.db = Utils.dbhelper.openDatabase();
		SharedPreferences preferences = getSharedPreferences("lock",
				MODE_PRIVATE);
		// A stored "lock_key" puts LockActivity on top, while this screen still finishes its own
		// setup underneath.
		String str = preferences.getString("lock_key", null);
		if (str != null) {
			Intent intent = new Intent(MainActivity2.this, LockActivity.class);
			intent.putExtra("FromActivity", "MainActivity");
			startActivity(intent);
		}
		updateapk = new UpDateApk(MainActivity2.this,
				getResources().getString(R.string.url_version), Manager.Path_apk, statushandler);
		if (Manager.updateSwitch) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					try {
						// connectForInfo true gives arg1 1; if it throws, arg1 stays 0, so case 0
						// in statushandler shows no dialog.
						msg.arg1 = updateapk.connectForInfo() ? 1 : 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
					statushandler.sendMessage(msg);
				}
			}).start();
		}
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created after init, yet updateRunable still sees it: the -5 that starts it is handled on
		// the main thread, after onCreate has returned.
		wifiManager = new MyWifiManager(this);
		initWIFI = wifiManager.getCurrentWifi().getSSID();
		Utils.log(1, TAG, "onCreate()..:" + getApplication().getPackageName());

	}

	public void init() throws Exception {
		Utils.log(1, TAG, "init()");
		// NetCore setup runs off the UI thread and reports its result only through statushandler.
		new Thread(new JNIinit()).start();

		devicesData = new ArrayList<String>();
		addDeviceBtn = (RelativeLayout) findViewById(R.id.addDeviceBtn);
		addDeviceBtn.setOnClickListener(this);
		btn_adddev = (LinearLayout) findViewById(R.id.btn_adddev);
		btn_adddev.setOnClickListener(this);

		netSearchBtn = (RelativeLayout) findViewById(R.id.netSearchBtn);
		netSearchBtn.setOnClickListener(this);

		systemSetBtn = (ImageButton) findViewById(R.id.system_set_btn);
		systemSetBtn.setOnClickListener(this);
		fourframes=(ImageButton) findViewById(R.id.fourframes);
		fourframes.setOnClickListener(this);
		fourframes.setVisibility(View.GONE);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// Each pull starts two update passes, one here and one inside onHeaderRefresh, whose timer
		// later clears the spinner.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						swipeRefreshLayout.setRefreshing(true);
						new Thread(new updateRunable()).start();
						onHeaderRefresh(null);
					}
				});
		
		if (list == null) {
			// This empty list is replaced right away by GetAllDevices.
			list = new ArrayList<DeviceInfo>();
			list = Utils.dbhelper.GetAllDevices();
			Utils.log(1, TAG, "init do");
		} 

		devicesListView = (SwipeMenuListView) findViewById(R.id.devicesListView);
		// statushandler is passed to the adapter as well, so it can post messages to this screen.
		deviceAdapter = new DeviceAdapter2(this, MainActivity2.this, list, devicesListView, statushandler);
		devicesListView.setAdapter(deviceAdapter);// 设置list与adapter的绑定
		// All three receivers stay registered until onDestroy.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		registerReceiver(mScreenEventReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
		registerReceiver(mNetChangeEventReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
		new Thread(new Runnable() {

			@Override
			public void run() {
				Intent i = new Intent(MainActivity2.this, DPS_Service.class);
				bindService(i, sconnection, Service.BIND_AUTO_CREATE);
			}
		}).start();
		Utils.log(1, TAG, "notice init()finish");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.log(1, TAG, "onResume()");
		Utils.workDev = -1;
		// wifialert starts at 1 and both onResume and updateRunable decrement it, so once it
		// reaches 0 neither opens Wi-Fi again.
		if (wifialert >= 1) {
			wifialert--;
			wifiManager.openWifi();
		}
		// Refreshes devicesData from the Wi-Fi scan; updateRunable checks device ids against it to
		// set isapmode.
		wifiManager.getWifiList(devicesData, Utils.IPCWIFISYNTAX, Utils.WIFIHEAD, "", false);
		new Thread(new updateRunable()).start();
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
			deviceAdapter.notifyDataSetInvalidated();
		}
		Utils.log(1, TAG, "onResume()finish");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.log(1, TAG, "onStart()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.log(1, TAG, "onStop()");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Utils.log(1, TAG, "onPause()");
	}
	public Handler getHandler() {
		return handler;
	}


	Thread timer = new Thread(new Runnable() {

		@Override
		public void run() {
			Utils.log(1, TAG, "timer is start");
			while (bool) {
				Message msg = Message.obtain();
				getHandler().sendMessage(msg);
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	});

	/**
	 * Created on the main thread, so every message is handled there. Codes: -1 failed NetCore
	 * init, -5 start an update pass, 0 update-check result, 1 download result in arg1, -6 end the
	 * pull-to-refresh, 2434 fetch bitmaps. Exceptions are only logged.
	 */
	Handler statushandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				if (deviceAdapter != null) {
					deviceAdapter.notifyDataSetChanged();
				}
				switch (msg.what) {

				case -1: {
					Toast.makeText(MainActivity2.this, "網絡初始化失败", Toast.LENGTH_SHORT)
							.show();
					finish();
					break;
				}

				case -5: {
					new Thread(new updateRunable()).start();
					break;
				}
				case 1: {
					if (msg.arg1 == 1) {
						updateapk.installApk();
					} else {
						Toast.makeText(MainActivity2.this, R.string.download_fail, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				}

				case -2: {
					deviceAdapter.notifyDataSetChanged();
					break;
				}
				case 2: {
					deviceAdapter.notifyDataSetChanged();
					break;
				}
				case 2434: {
					deviceAdapter.getBitmap();
					break;
				}
				case -6: {
					swipeRefreshLayout.setRefreshing(false);
					deviceAdapter.notifyDataSetChanged();
					break;
				}
				case 0: {
					try {
						// The update dialog appears only when the version fetch succeeded and
						// versionIsOld reports true.
						if ((msg.arg1 == 1) && updateapk.versionIsOld()) {
							updateapk.showdialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				Utils.log(4, TAG, " " + e.getMessage());
			}
		}

	};
	/**
	 * A "homekey" reason stops every device's heart thread; "recentapps" is matched but does
	 * nothing.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// 得到Home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键,程序到了后台
					for (int i = 0; i < list.size(); i++) {
						list.get(i).stopHeartThread();
					}
					Utils.log(1, TAG, "doHomeKey");
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
				}
			}
		}
	};
	/**
	 * Turning the screen off also stops every device's heart thread.
	 */
	private BroadcastReceiver mScreenEventReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).stopHeartThread();
				}
				Utils.log(1, TAG, "screen_off");
			}
		}
	};
	/**
	 * Only when neither Wi-Fi nor mobile is connected does each device get setCmd(2); every other
	 * combination does nothing.
	 */
	private BroadcastReceiver mNetChangeEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			State wifiNetwork = connectMgr.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			TelephonyManager telephonyManager = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
			State mobileNetwork = null;
			// A phone with no telephony counts mobile as DISCONNECTED, so there losing Wi-Fi alone
			// gives both-disconnected and triggers setCmd(2).
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				mobileNetwork = State.DISCONNECTED;
			else
				mobileNetwork = connectMgr.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();

			if (wifiNetwork != null && mobileNetwork != null
					&& State.CONNECTED != wifiNetwork
					&& State.CONNECTED == mobileNetwork) {

			} else if (wifiNetwork != null && mobileNetwork != null
					&& State.CONNECTED == wifiNetwork
					&& State.CONNECTED != mobileNetwork) {

			} else if (wifiNetwork != null && mobileNetwork != null
					&& State.CONNECTED != wifiNetwork
					&& State.CONNECTED != mobileNetwork) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setCmd(2);
				}
			} else if (wifiNetwork != null) {

				if (State.CONNECTED == wifiNetwork) {

				} else {
				}
			}
			// 通过调用ConnectivityManager对象来获取当前手机的网络
		}
	};

	
	int wifialert=1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_adddev:
		case R.id.addDeviceBtn: {
			Intent intent = new Intent(this, CaptureActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.id.netSearchBtn: {
			Intent intent = new Intent(this, FindDeviceWifiActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.id.fourframes:{
			Intent intent = new Intent(this, FourFramesActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.id.system_set_btn: {
			Intent intent = new Intent(this, SystemSetActivity.class);
			this.startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back skip super and return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit) {
				return super.onKeyDown(keyCode, event);
			}
			isExit = true;
			Toast.makeText(this, R.string.toast_press_again_to_exit,
					Toast.LENGTH_SHORT).show();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2 秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		Utils.log(1, TAG, "onDestroy()");
		// Device threads are interrupted before NetCore is de-initialised.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setThreadInterrupt();;
		}
		NetCore.NMDeInit();
		unregisterReceiver(mHomeKeyEventReceiver);
		unregisterReceiver(mScreenEventReceiver);
		unregisterReceiver(mNetChangeEventReceiver);
		Utils.dbhelper.closeDatabase();
		// Ends the while loop of the timer thread.
		bool = false;
		super.onDestroy();
		// Kills the process, so the static list and the Utils fields are rebuilt on the next
		// launch.
		System.exit(0);
	}

	////////////////////////////////////////////////////////
	SwipeRefreshLayout swipeRefreshLayout;// 下拉刷新控件
	
	// 下拉列表
	public void onHeaderRefresh(AbPullToRefreshView view) {
		new Thread(new updateRunable()).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				statushandler
						.sendEmptyMessage(-6);
			}
		}).start();
	}

	////////////////////////////////////////////////////////
	class updateRunable implements Runnable {

		@Override
		public void run() {
			Utils.log(1, TAG, "thread_updatelist is start");
			if (wifialert >= 1) {
				wifialert--;
				wifiManager.openWifi();
			}
			wifiManager.getWifiList(devicesData, Utils.IPCWIFISYNTAX, Utils.WIFIHEAD, "", false);

			for (int ii = 0; ii < list.size(); ii++) {
				Thread myThread = new Thread(new MyRunable(ii, list));
				myThread.start();
				if (devicesData.contains(list.get(ii).getDeviceId())) {
					list.get(ii).isapmode = true;
				} else {
					list.get(ii).isapmode = false;
				}
				Utils.log(1, TAG, "th" + ii + " is start");
			}
			Utils.log(1, TAG, "thread_updatelist is over");
		}

	}

	/**
	 * Binds to the device at construction time, so the index is resolved once; later changes to
	 * the list do not affect a running instance.
	 */
	class MyRunable implements Runnable {

		int index = 0;
		ArrayList<DeviceInfo> list;
		DeviceInfo ondoIpc;

		public MyRunable(int index, ArrayList<DeviceInfo> list) {

			this.index = index;
			this.list = list;
			this.ondoIpc = list.get(index);
		}

		@Override
		public void run() {
			try {
				ondoIpc.setHandlerActivity(statushandler);
				// Status 3 or 4 starts the heart thread; any other status gets command 1 instead.
				// Exceptions here are swallowed.
				if ((ondoIpc.getStatus() == 3)
						|| (ondoIpc.getStatus() == 4)) {
					ondoIpc.startHeartThread();
				} else {
					ondoIpc.setCmd(1);
				}

			} catch (Exception e) {

			}
		}
	}

	class JNIinit implements Runnable {

		@Override
		public void run() {
			// Log level 0 is set only for the NMInit call and raised to 5 afterwards.
			NetCore.NMlogLevel(0);
			init = NetCore.NMInit();
			NetCore.NMlogLevel(5);
			if (init == -1) {
				statushandler.sendEmptyMessage(-1);
			} else {
				statushandler.sendEmptyMessage(-5);
				Utils.log(1, TAG, "JNIinitfinish--" + init);
			}
		}
	}

}
