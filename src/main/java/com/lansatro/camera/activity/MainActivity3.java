/*
 * Runs the main device-list screen. onCreate opens the shared database, may show the gesture lock
 * screen and starts an update check. init then starts native network setup on a worker thread,
 * builds the list view over the static device list, registers three broadcast receivers and binds
 * DPS_Service. Worker threads post codes to statushandler, which refreshes the adapter, shows
 * update or failure messages, or starts updateRunable. updateRunable scans Wi-Fi, marks each
 * device found in the scan as AP mode, and starts one MyRunable per device. onDestroy signals the
 * device threads, tears down the native layer, unregisters the receivers, closes the database and
 * exits the process.
 */
package com.lansatro.camera.activity;

import static com.lansatro.camera.utils.Utils.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import com.lansatro.camera.adapter.DeviceAdapter;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.MyWifiManager;
import com.lansatro.camera.db.UpDateApk;
import com.lansatro.camera.logcat.SystemCrashLog;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.DragListView;
import com.lansatro.gusturelock.LockActivity;
import com.lansatro.pullfresh.AbPullToRefreshView;
import com.lansatro.zxing.activity.CaptureActivity;
import com.ndk.api.NetCore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity3 extends Activity implements View.OnClickListener,
        AbPullToRefreshView.OnHeaderRefreshListener {

    private RelativeLayout addDeviceBtn;
    private LinearLayout  btn_adddev;
    private RelativeLayout netSearchBtn;
    private ImageButton systemSetBtn;
    private ImageButton fourframes;
    private DeviceAdapter deviceAdapter;
    private DragListView devicesListView;
    /**
     * Public static, so it outlives any one activity instance. It is loaded from the database only
     * when init finds it null. Receivers and worker threads walk it by index.
     */
    public static ArrayList<DeviceInfo> list;
    /**
     * Loop flag for the timer thread. onDestroy clears it, and the loop then stops after its
     * current 10-second sleep.
     */
    boolean bool = true;
    /**
     * Passed to wifiManager.getWifiList in onResume and updateRunable. updateRunable then checks
     * each device ID against its contents to set isapmode.
     */
    public ArrayList<String> devicesData;
    /**
     * Stays true for 2000 ms after a first Back press; see onKeyDown.
     */
    private boolean isExit;
    private AlertDialog mDialog;
    Handler handler;
    private UpDateApk updateapk;
    private AbPullToRefreshView mAbPullToRefreshView = null;
    private String TAG = "MainActivity窄屏";
    MyWifiManager wifiManager;
    /**
     * Public static copy of the SSID read from wifiManager in onCreate.
     */
    public static String initWIFI;
    /**
     * Holds the return value of NetCore.NMInit. A value of -1 makes JNIinit post message -1, which
     * closes the screen.
     */
    int init = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);
        SystemCrashLog.init(this);
        // 创建数据库
        Utils.dbhelper = new DBHelper(this);
        // Utils.dbhelper and Utils.db are static and shared; onDestroy closes the database.
        Utils.db = Utils.dbhelper.openDatabase();
        SharedPreferences sharedPreferences = getSharedPreferences("lock",
                Context.MODE_PRIVATE);
        String lock = sharedPreferences.getString("lock_key", null);
        // A stored lock_key means a gesture lock is set, so LockActivity opens on top of this
        // screen. This activity keeps initialising underneath it.
        if (lock != null) {
            Intent pwdIntent = new Intent(this, LockActivity.class);
            pwdIntent.putExtra("FromActivity", "MainActivity");
            startActivity(pwdIntent);
        }
        updateapk = new UpDateApk(this,
                getResources().getString(R.string.url_version),
                Manager.Path_apk, statushandler);
        if (Manager.updateSwitch == true) {
            Thread update = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A new Message has arg1 0, so both a false result and an exception post
                    // what=0 with arg1 0. The handler checks the version only when arg1 is 1.
                    Message msg = new Message();
                    msg.what = 0;
                    try {
                        if (updateapk.connectForInfo() == true) {
                            msg.arg1 = 1;
                        } else {
                            msg.arg1 = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    statushandler.sendMessage(msg);
                }
            });
            update.start();
        }
        try {
            // Failures in init are only printed, so the screen can come up with only part of its
            // views and receivers wired.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        wifiManager = new MyWifiManager(this);
        initWIFI = wifiManager.getCurrentWifi().getSSID();
        log(1, TAG, "onCreate()..:" + getApplication().getPackageName());

    }

    public void init() throws Exception {
        log(1, TAG, "init()");
        // Native init runs on its own thread. Its result arrives later as message -1 (failure, the
        // activity finishes) or -5 (starts the first device refresh).
        Thread JNIinit = new Thread(new JNIinit());
        JNIinit.start();
        devicesData = new ArrayList<String>();
        addDeviceBtn = (RelativeLayout) findViewById(R.id.addDeviceBtn);
        addDeviceBtn.setOnClickListener(MainActivity3.this);
        btn_adddev = (LinearLayout) findViewById(R.id.btn_adddev);
        btn_adddev.setOnClickListener(MainActivity3.this);
        netSearchBtn = (RelativeLayout) findViewById(R.id.netSearchBtn);
        netSearchBtn.setOnClickListener(MainActivity3.this);
        systemSetBtn = (ImageButton) findViewById(R.id.system_set_btn);
        systemSetBtn.setOnClickListener(MainActivity3.this);
        fourframes = (ImageButton) findViewById(R.id.fourframes);
        fourframes.setOnClickListener(MainActivity3.this);
        fourframes.setVisibility(View.GONE);
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.setPullRefreshEnable(true);
        // The list loads only while the static field is null, so a recreated activity reuses the
        // in-memory DeviceInfo objects and whatever threads they hold.
        if (list == null) {
            list = new ArrayList<DeviceInfo>();
            list = Utils.dbhelper.GetAllDevices();
            log(1, TAG, "init do");
        }
        devicesListView = (DragListView) findViewById(R.id.devicesListView);
        // The adapter is also given statushandler.
        deviceAdapter = new DeviceAdapter(MainActivity3.this, list,
                devicesListView, statushandler);
        devicesListView.setAdapter(deviceAdapter);
        // Each registerReceiver here is paired with an unregisterReceiver in onDestroy.
        // Unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        registerReceiver(mScreenEventReceiver, new IntentFilter(
                Intent.ACTION_SCREEN_OFF));
        registerReceiver(mNetChangeEventReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        Thread sconnect = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent service = new Intent(MainActivity3.this,
                        DPS_Service.class);
                // bindService is issued from a background thread. The ServiceConnection callbacks
                // are still delivered on the main thread.
                bindService(service, sconnection, Context.BIND_AUTO_CREATE);
            }
        });
        sconnect.start();
        log(1, TAG, "notice init()finish");

    }
    
    /**
     * Lets the timer loop read handler at the moment it sends.
     */
    public Handler getHandler(){
    	return this.handler;
    }

    /**
     * 定时器
     */
    Thread timer = new Thread(new Runnable() {
        @Override
        public void run() {
            log(1, TAG, "timer is start");
            // While bool holds, the loop posts an empty message (what=0) through getHandler() and
            // then sleeps 10 seconds.
            while (bool) {
                Message msg = Message.obtain();
                getHandler().sendMessage(msg);
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        log(1, TAG, "onResume()");
        // Resets Utils.workDev to -1 on every return to this screen.
        Utils.workDev = -1;
        // wifialert starts at 1, so only the first of onResume or updateRunable to reach this
        // point calls openWifi. After that the counter stays at 0.
        if (wifialert >= 1) {
            wifialert -= 1;
            wifiManager.openWifi();
        }
        wifiManager.getWifiList(devicesData, Utils.IPCWIFISYNTAX,
                Utils.WIFIHEAD, "", false);
        // Each resume starts a full device refresh on a new thread, separate from any refresh
        // still running.
        Thread try2updatelist = new Thread(new updateRunable());
        try2updatelist.start();
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
            deviceAdapter.notifyDataSetInvalidated();
        }
        log(1, TAG, "onResume()finish");
    }

    @Override
    protected void onStart() {
        super.onStart();
        log(1, TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        log(1, TAG, "onStop()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        log(1, TAG, "onPause()");
    }

    /**
     * Message codes: 0 is the version-check result, 1 is the download result (arg1 1 installs), 2
     * and -2 refresh the adapter, -1 means native init failed (toast, then finish), -5 means
     * native init finished and starts a device refresh, -6 ends the pull-to-refresh animation.
     * Every message first refreshes the adapter. Exceptions are logged so that a bad message does
     * not escape handleMessage.
     */
    Handler statushandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();
                }
                switch (msg.what) {
                    case 0:
                        try {
                            if (msg.arg1 == 1) {
                                // Shows the update dialog only when arg1 is 1 and versionIsOld
                                // reports the installed build is older.
                                if (updateapk.versionIsOld() == true) {
                                    updateapk.showdialog();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        if (msg.arg1 == 1) {
                            updateapk.installApk();
                        } else {
                            Toast.makeText(MainActivity3.this,
                                    R.string.download_fail, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    case 2:
                        deviceAdapter.notifyDataSetChanged();
                        break;
                    case -1:
                        Toast.makeText(MainActivity3.this, "網絡初始化失败",
                                Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case -2:
                        deviceAdapter.notifyDataSetChanged();
                        break;
                    case -5:
                        Thread try2updatelist = new Thread(new updateRunable());
                        try2updatelist.start();
                        break;
                    case -6:
                        mAbPullToRefreshView.onHeaderRefreshFinish();
                        deviceAdapter.notifyDataSetChanged();
                        break;
                    // Code 2434 only gets the adapter refresh done above the switch.
                    case 2434:
                        break;
                }
            } catch (Exception e) {
                log(4, TAG, " " + e.getMessage());
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Both add-device buttons open the same QR capture screen.
            case R.id.addDeviceBtn:
                intent = new Intent(MainActivity3.this, CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_adddev:
                intent = new Intent(MainActivity3.this, CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.netSearchBtn:
                intent = new Intent(MainActivity3.this, FindDeviceWifiActivity.class);
                startActivity(intent);
                break;
            case R.id.system_set_btn:
                intent = new Intent(MainActivity3.this, SystemSetActivity.class);
                startActivity(intent);
                break;

            case R.id.fourframes:
                intent = new Intent(MainActivity3.this, FourFramesActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exit needs two Back presses. The first press sets isExit, shows a toast and schedules a
        // Timer to clear the flag after 2000 ms. A second press inside that window returns super's
        // result. Every other case returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                return super.onKeyDown(keyCode, event);
            } else {
                isExit = true;
                Toast.makeText(this, R.string.toast_press_again_to_exit,
                        Toast.LENGTH_SHORT).show();
                // Each first press creates a new Timer, and its own thread clears isExit.
                Timer tExit = new Timer();
                tExit.schedule(new TimerTask() {
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        log(1, TAG, "onDestroy()");
        // Device threads are signalled before NMDeInit tears down the native layer.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setThreadInterrupt();
        }
        NetCore.NMDeInit();
        unregisterReceiver(mHomeKeyEventReceiver);
        unregisterReceiver(mScreenEventReceiver);

        unregisterReceiver(mNetChangeEventReceiver);
        Utils.dbhelper.closeDatabase();
        bool = false;
        super.onDestroy();
        // System.exit ends the process, which discards static state such as list. The next launch
        // reloads list from the database.
        System.exit(0);
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra. Only the home-key reason stops every
     * device heartbeat; the recent-apps reason matches but does nothing.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action
                    .equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).stopHeartThread();
                    }
                    log(1, TAG, "doHomeKey");
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {

                }
            }
        }
    };
    /**
     * 屏幕监听
     */
    private BroadcastReceiver mScreenEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen-off stops every device heartbeat. MyRunable restarts it on the next refresh
            // for devices whose status is 3 or 4.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).stopHeartThread();
                }
                log(1, TAG, "screen_off");
            }
        }
    };
    /**
     * Counter shared by onResume and updateRunable. Starting at 1 limits openWifi to one call.
     */
    int wifialert = 1;
    private BroadcastReceiver mNetChangeEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取连接状态
            NetworkInfo.State wifiState = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int phontype = tm.getPhoneType();
            NetworkInfo.State mobileState = null;
            // Devices without telephony are treated as mobile DISCONNECTED, so TYPE_MOBILE is
            // never queried.
            if (phontype == TelephonyManager.PHONE_TYPE_NONE) {
                mobileState = NetworkInfo.State.DISCONNECTED;
            } else {
                mobileState = connMgr
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                        .getState();
            }
            // Only the no-network case acts. For example, Wi-Fi DISCONNECTED with mobile
            // DISCONNECTED reaches the second branch. Mobile-only reaches the first branch and
            // Wi-Fi CONNECTED reaches the third; neither does anything.
            if (wifiState != null && mobileState != null
                    && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED == mobileState) {

                // 手机网络连接成功
            } else if (wifiState != null && mobileState != null
                    && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED != mobileState) {

                // 手机没有任何的网络
                for (int i = 0; i < list.size(); i++) {
                    // With no network at all, every device gets command 2.
                    list.get(i).setCmd(2);
                }
            } else if (wifiState != null
                    && NetworkInfo.State.CONNECTED == wifiState) {

                // 无线网络连接成功
            }
        }

    };
    /**
     * 服务绑定
     */
    ServiceConnection sconnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be DPS_Service.MyBinder, or the cast throws ClassCastException.
            DPS_Service.MyBinder Binder = (DPS_Service.MyBinder) service;
            Binder.getService();

            log(1, TAG,
                    "notice onServiceConnected");

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            log(4, TAG,
                    "notice onServiceDisconnected");
        }
    };

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // A pull-down starts a device refresh plus a separate 15-second wait. Message -6 then ends
        // the header animation whether or not the device updates have finished.
        Thread try2updatelist = new Thread(new updateRunable());
        try2updatelist.start();
        Thread updatelist = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(15 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                statushandler.sendEmptyMessage(-6);
            }
        });
        updatelist.start();

    }

    class JNIinit implements Runnable {
        @Override
        public void run() {
            // The log level is 0 during NMInit and 5 after it.
            NetCore.NMlogLevel(0);
            init = NetCore.NMInit();
            NetCore.NMlogLevel(5);
            if (init == -1) {
                statushandler.sendEmptyMessage(-1);
            } else {
                statushandler.sendEmptyMessage(-5);
                log(1, TAG, "JNIinit"
                        + "finish" + "--" + init);
            }
        }

    }

    class updateRunable implements Runnable {
        @Override
        public void run() {
            log(1, TAG,
                    "thread_updatelist is start");
            if (wifialert >= 1) {
                wifialert -= 1;
                wifiManager.openWifi();
            }
            wifiManager.getWifiList(devicesData, Utils.IPCWIFISYNTAX,
                    Utils.WIFIHEAD, "", false);
            // Starts one thread per device; for three devices that is three MyRunable threads. A
            // device's isapmode becomes true only when its ID is in devicesData, and false
            // otherwise.
            for (int i = 0; i < list.size(); i++) {
                Runnable try2update = new MyRunable(i, list);
                Thread update = new Thread(try2update);
                update.start();
                if (devicesData.contains(list.get(i).getDeviceId())) {
                    list.get(i).isapmode = true;
                } else {
                    list.get(i).isapmode = false;
                }
                log(1, TAG,
                        "th" + i + " is start");
            }

            log(1, TAG,
                    "thread_updatelist is over");

        }
    }

    class MyRunable implements Runnable {

        private int index;
        private DeviceInfo ondoIpc;
        private ArrayList<DeviceInfo> list;

        public MyRunable(int index, ArrayList<DeviceInfo> list) {
            this.index = index;
            this.list = list;
            // The DeviceInfo is captured at construction, so later changes to list at this index
            // do not change which device this runnable handles.
            ondoIpc = list.get(index);
        }

        @Override
        public void run() {

            try {
                // Routes the device's messages to statushandler before acting on it.
                ondoIpc.setHandlerActivity(statushandler);
                // Status 3 or 4 restarts the heartbeat; any other status gets command 1.
                // Exceptions here are swallowed without a log.
                if (ondoIpc.getStatus() == 3 || ondoIpc.getStatus() == 4) {
                    ondoIpc.startHeartThread();// 用来重启心跳
                } else {
                    ondoIpc.setCmd(1);
                }

            } catch (Exception e) {

            }
        }
    }
}
