/*
 * Runs the app's main screen, where four bottom tabs switch four fragments inside one frame.
 * Startup work runs on background threads: native network init, database and device-list loading,
 * an optional update check, binding the push service and MQTT id setup. Two Handlers bring results
 * back to the main thread. statushandler handles update, native-init and guide-popup messages, and
 * subhandler writes push subscription results into the database. A pool task queued in onResume
 * keeps matching stored subscription flags to subscribe or unsubscribe calls every ten seconds
 * while the table has rows. The static device list is shared with receivers that stop heartbeat
 * threads on Home or screen-off, and onDestroy releases everything and exits the process.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torbemex.ppcs_api.DPS_Service;
import com.lansatro.camera.R;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.MyWifiManager;
import com.lansatro.camera.db.NoticeSubInfo;
import com.lansatro.camera.db.UpDateApk;
import com.lansatro.camera.fragment.MainFragment1;
import com.lansatro.camera.fragment.MainFragment2;
import com.lansatro.camera.fragment.MainFragment3;
import com.lansatro.camera.fragment.MainFragment4;
import com.lansatro.camera.logcat.SystemCrashLog;
import com.lansatro.camera.mqtt.MqttManager;
import com.lansatro.camera.mqtt.MqttUtils;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.NoticeUtil;
import com.lansatro.camera.utils.Utils;
import com.lansatro.gusturelock.LockActivity;
import com.lansatro.zxing.activity.CaptureActivity;
import com.ndk.api.NetCore;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener so the four tab layouts share one onClick, wired up in
 * initEvent.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Built in init with statushandler passed in, so update and download outcomes come back as
     * messages 0 and 1 on the main thread.
     */
    private UpDateApk updateapk;
    /**
     * Full-screen guide overlay built in onCreate. Message 89 shows it, and message 88 or
     * onDestroy dismisses it.
     */
    PopupWindow popupWindow;
    /**
     * Static, so it outlives a single activity instance, but onDestroy ends the process with
     * System.exit, so each new launch reloads it from the database. The receivers, onDestroy and
     * message 89 all read it.
     */
    public static ArrayList<DeviceInfo> list;
    /**
     * Stays zero until initView reads both colours from resources, so restartBotton and
     * initFragment must not run before initView.
     */
    int color_unclick = 0;
    int color_click = 0;
    String TAG = "MainActivity";

    FrameLayout fl_content;
    private LinearLayout ll_home;
    private LinearLayout ll_address;
    private LinearLayout ll_friend;
    private LinearLayout ll_setting;

    private ImageView iv_home;
    private ImageView iv_address;
    private ImageView iv_friend;
    private ImageView iv_setting;

    private TextView tv_home;
    private TextView tv_address;
    private TextView tv_friend;
    private TextView tv_setting;

    /**
     * Each tab fragment is created on its first selection and from then on only hidden or shown,
     * so it keeps its view state between tab switches.
     */
    private Fragment homeFragment;
    private Fragment addressFragment;
    private Fragment friendFragment;
    private Fragment settingFragment;
    /**
     * Holds the value NetCore.NMInit returns, written on the JNIinit thread. A value of -1 sends
     * message -1, which shows a toast and finishes the activity.
     */
    int init = -1;

    /**
     * A single worker thread, so the subscription tasks queued by onResume run one after another
     * and never at the same time. onDestroy shuts it down.
     */
    private ExecutorService mPool = null;
    /**
     * SSID of the Wi-Fi network in use, read once in onCreate and kept static.
     */
    public static String initWIFI;

    /**
     * Set in onResume only when push is enabled. While it is null, the matching loop skips every
     * row but still sleeps and reloads.
     */
    NoticeUtil notice;

    /**
     * Casts the binder and calls getService only when Manager.hasPush is set. init binds and
     * onDestroy unbinds under that same flag, so both sides match.
     */
    ServiceConnection sconnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (Manager.hasPush) {
                DPS_Service.MyBinder myBinder = (DPS_Service.MyBinder) binder;
                myBinder.getService();

                Utils.log(1, TAG, "notice onServiceConnected");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Utils.log(4, TAG, "notice onServiceDisconnected");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main3);

        // init runs first because it starts background work. initView must come before initEvent
        // and initFragment, since both use the views and the colours that initView loads.
        init();
        initView();
        initEvent();
        initFragment(0);
        initWIFI = new MyWifiManager(this).getCurrentWifi().getSSID();

        // Created after init and before onResume, so the pool exists by the time onResume queues
        // work on it.
        mPool = Executors.newFixedThreadPool(1);
        final View layout = LayoutInflater.from(this).inflate(
                R.layout.pop_add, null);//提示框布局
        // Fills the whole window and is not focusable. setOutsideTouchable lets a touch outside
        // dismiss it.
        popupWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setOutsideTouchable(true);

        ImageView bt_scan = (ImageView) layout.findViewById(R.id.imageView);
        bt_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through statushandler message 88, which dismisses only while the activity
                // is not finishing, then opens the QR scanner.
                statushandler.sendEmptyMessageDelayed(88, 0);//隐藏提示框
                Intent openCameraIntent = new Intent(MainActivity.this, CaptureActivity.class);
                startActivity(openCameraIntent);
            }
        });

        getinfo();
        // Requests a garbage collection every five seconds. The loop has no exit, and an interrupt
        // is only printed, so the thread runs until System.exit in onDestroy ends the process.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Runtime.getRuntime().gc();
                        System.gc();
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }
        }).start();
        Utils.log(1, TAG, "onCreate out");
        // A launch coming from the push service carries a "from" extra. In that case the tab
        // chosen by initFragment(0) above is replaced by tab 1.
        Intent intent = getIntent();
        if (intent != null) {
            noticeFragmentShow(intent);
        }

        // 华为通道
        receiver = new MyReceiver();
        // Listens only for CODELABS_ACTION2. onDestroy unregisters it when it is non-null.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CODELABS_ACTION2);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Builds a multi-line device and app summary for the log. Any exception, such as
     * getPackageInfo failing, is logged at level 4 instead of thrown.
     */
    private void getinfo() {
        try {

            String str = "PackageName:" + this.getPackageName() + "\n"
                    + "App versionName:"
                    + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + "\n"
                    + "Product BRAND:" + Build.BRAND + "\n" + "Product Model:" + Build.MODEL + "\n"
                    + "Os VERSION: " + Build.VERSION.SDK + "--Android " + Build.VERSION.RELEASE + "\n"
                    + "MoreLogMode:" + Utils.morelog + "\n" + "Language:" + Locale.getDefault().getLanguage();

            Utils.log(1, "WelcomeActivity", str);

        } catch (Exception e) {

            Utils.log(4, TAG, "getinfo() error" + e.toString());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * All four tabs route to this activity's onClick, which tells them apart by view id.
     */
    private void initEvent() {
        ll_home.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_friend.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
    }

    /**
     * Looks up every tab view once. Every later method that touches tab icons or text relies on
     * these fields being set.
     */
    private void initView() {
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
        ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_address = (ImageView) findViewById(R.id.iv_address);
        iv_friend = (ImageView) findViewById(R.id.iv_friend);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        tv_setting = (TextView) findViewById(R.id.tv_setting);

        color_unclick = getResources().getColor(R.color.text_unclick);
        color_click = getResources().getColor(R.color.text_click);

    }

    /**
     * All steps share one try block, so an exception at any step is logged and every later step is
     * skipped. The database must be open before GetAllDevices runs.
     */
    private void init() {
        Utils.log(1, TAG, "init()");
        try {

            // Native init runs on its own thread, so it can finish before or after initFragment(0)
            // creates the home fragment; JNIinit checks for that.
            new Thread(new JNIinit()).start();
            SystemCrashLog.init(this);

            // Static helper and database shared app-wide. onDestroy closes them.
            Utils.dbhelper = new DBHelper(this);
            Utils.db = Utils.dbhelper.openDatabase();
            // Loads from the database only when no list exists yet in this process.
            if (list == null) {
                list = new ArrayList<>();
                list = Utils.dbhelper.GetAllDevices();
                Utils.log(1, TAG, "init do");
            }

            SharedPreferences preferences = getSharedPreferences("lock", MODE_PRIVATE);
            String password = preferences.getString("lock_key", null);
            // Any stored lock_key opens LockActivity over this screen, tagged with FromActivity so
            // the lock screen knows its caller.
            if (password != null) {
                Intent intent = new Intent(this, LockActivity.class);
                intent.putExtra("FromActivity", "MainActivity");
                startActivity(intent);
            }

            updateapk = new UpDateApk(MainActivity.this, getResources().getString(R.string.url_version), Manager.Path_apk, statushandler);

            // connectForInfo blocks on the network, so it runs off the main thread. true sends
            // arg1 1, while false or an exception sends 0. Message 0 shows the dialog only for
            // arg1 1 with an old version.
            if (Manager.updateSwitch) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 0;
                        boolean b = false;

                        try {
                            b = updateapk.connectForInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        msg.arg1 = b ? 1 : 0;

                        statushandler.sendMessage(msg);
                    }
                }).start();
            }
            // ACTION_CLOSE_SYSTEM_DIALOGS carries the Home-key reason, and SCREEN_OFF covers the
            // display turning off. Both are unregistered in onDestroy.
            registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            registerReceiver(mScreenEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

            if (Manager.hasPush) {

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // BIND_AUTO_CREATE starts DPS_Service if it is not running. The connection
                        // callback arrives later on the main thread.
                        bindService(new Intent(MainActivity.this, DPS_Service.class), sconnection, BIND_AUTO_CREATE);
                    }
                }).start();
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        MqttManager.getid(getApplicationContext());
                    } catch (Exception e) {
                        Utils.log(1, TAG, " " + e.getMessage());
                        e.printStackTrace();
                        // When reading the id fails, the current time in milliseconds is appended;
                        // MqttUtils.init then sets the id to the app's topic either way.
                        MqttManager.APPID = MqttManager.APPID + System.currentTimeMillis();
                    }
                    MqttUtils.init(100);
                }
            }).start();


            Utils.log(1, TAG, "init() out");
        } catch (Exception e) {
            Utils.log(4, TAG, "Error:" + e.toString());
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Log.i("==>", "=======================================================前台==");
            boolean isForeground = CameraApplication.isForeground;
        } catch (Exception e) {
            e.printStackTrace();

        }

        // On each resume with push enabled, the NoticeUtil instance is fetched again and
        // subhandler attached, so results update the database. A new matching task is then queued.
        // With one pool thread, that task waits until any earlier loop has seen an empty table.
        if (Manager.hasPush) {
            notice = NoticeUtil.getInstance(MainActivity.this, NoticeUtil.gDID);
            notice.setHandler(subhandler);
            mPool.execute(new Runnable() {
                @Override
                public void run() {
                    Utils.log(1, TAG, "订阅处理线程 into");
                    ArrayList<NoticeSubInfo> temp = Utils.dbhelper.getAllSubInfo();
                    Utils.log(1, TAG, "订阅处理总数：" + temp.size());
                    // Decision per row: far set and local set only logs, far set and local clear
                    // unsubscribes both tokens, far clear and local set subscribes both tokens,
                    // and both clear only logs. For example, a row with local set and far clear is
                    // subscribed on every pass until a success result updates it.
                    while (temp.size() > 0) {
                        for (int i = 0; i < temp.size(); i++) {
                            // When notice is null, continue skips every row, and the pass still
                            // ends with the sleep and reload below.
                            if (notice == null) {
                                continue;
                            }

                            if (temp.get(i).getFarsub()) {
                                if (temp.get(i).getLocalsub()) {
                                    Utils.log(1, TAG, "订阅处理 ：" + temp.get(i).getId() + "---" + temp.get(i).getTime()
                                            + "---" + temp.get(i).getLocalsub() + "---" + temp.get(i).getFarsub());
                                } else {
                                    Utils.log(1, TAG, "订阅处理 取消订阅：" + temp.get(i).getId() + "---" + temp.get(i).getTime()
                                            + "---" + temp.get(i).getLocalsub() + "---" + temp.get(i).getFarsub());
                                    notice.WiPN_UnSubscribe(temp.get(i).getId(), NoticeUtil.DPS_token);
                                    notice.WiPN_UnSubscribe2(temp.get(i).getId(), NoticeUtil.HuaweiToken);

                                }
                            } else {
                                if (temp.get(i).getLocalsub()) {
                                    Utils.log(1, TAG, "订阅处理 订阅：" + temp.get(i).getId() + "---" + temp.get(i).getTime()
                                            + "---" + temp.get(i).getLocalsub() + "---" + temp.get(i).getFarsub());
                                    notice.WiPN_Subscribe(temp.get(i).getId(), NoticeUtil.DPS_token);
                                    notice.WiPN_Subscribe2(temp.get(i).getId(), NoticeUtil.HuaweiToken);

                                } else {
                                    Utils.log(1, TAG, "订阅处理 不处理：" + temp.get(i).getId() + "---" + temp.get(i).getTime()
                                            + "---" + temp.get(i).getLocalsub() + "---" + temp.get(i).getFarsub());
                                }
                            }
                        }

                        try {
                            // Ten seconds between passes. The rows are reloaded, so changes
                            // written by subhandler show up. The loop ends only when getAllSubInfo
                            // returns an empty list.
                            Thread.sleep(10 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        temp = Utils.dbhelper.getAllSubInfo();
                        Utils.log(1, TAG, "订阅处理总数：" + temp.size());
                    }

                    Utils.log(1, TAG, "订阅处理线程 out");
                }
            });

        }
        Utils.log(1, TAG, "onResume()");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posts message 89 on every focus gain. Showing the popup after focus means the window is
        // attached, which showAtLocation needs for its anchor view.
        if (hasFocus) {
            statushandler.sendEmptyMessageDelayed(89, 0);
        }
    }

    /**
     * Logs screen size and memory figures. MB divides by 1,000,000 and KB by 1000, so
     * 4,000,000,000 bytes is logged as 4000 MB.
     */
    void test() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度
        int densityDpi = dm.densityDpi;     // 屏幕密度DPI
        Utils.log(1, TAG, "" + width + "*" + height + " ==density: " + density + " ==densityDpi: " + densityDpi);

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
// 获取整个 App 可用内存
        int memClass = manager.getMemoryClass();
        int largeMemClass = manager.getLargeMemoryClass();
// 获取手机内存信息
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memInfo);
        long totalMem = memInfo.totalMem;    // 手机总内存
        long availMem = memInfo.availMem;    // 手机可用内存
        long userMem = totalMem - availMem;    // 手机已用内存
// 获取当前App可用最大内存
        long maxMemory = Runtime.getRuntime().maxMemory();
// 获取当前App应用总内存
        long totalMemory = Runtime.getRuntime().totalMemory();
// 获取当前App空闲（未分配）内存
        long freeMemory = Runtime.getRuntime().freeMemory();
        long userMemory = totalMemory - freeMemory;
        Utils.log(1, TAG, "------MemoryClass: " + memClass + "\n LargeMemoryClass: " + largeMemClass
                + "\n --------totalMem: " + totalMem / 1000000
                + " MB\n --------availMem: " + availMem / 1000000 + " MB\n ---------userMem: " + userMem / 1000000
                + " MB\n -------maxMemory: " + maxMemory / 1000000
                + " MB\n -----totalMemory: " + totalMemory / 1000
                + " KB\n ------freeMemory: " + freeMemory / 1000
                + " KB\n ------userMemory: " + userMemory / 1000 + " KB");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a new intent delivered to this running instance the same way as the launch
        // intent in onCreate.
        noticeFragmentShow(intent);
    }

    /**
     * Only the extra "from" equal to "DPS_Service" changes anything. All tabs are greyed first and
     * then tab 1 is shown highlighted. Both log lines print whatever the caller was.
     */
    private void noticeFragmentShow(Intent intent) {
        String from = intent.getStringExtra("from");
        if (from != null && from.equals("DPS_Service")) {
            Utils.log(1, TAG, "onResume() from DPS_Service");
            restartBotton();
            initFragment(1);
        }
        Utils.log(1, TAG, "onNewIntent()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.log(1, TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.log(1, TAG, "onStop()");
    }

    /**
     * Last selected tab. Message 89 reads it so the guide appears only on tab 0.
     */
    int fragmentIndex = 0;

    @Override
    protected void onStart() {
        super.onStart();
        Utils.log(1, TAG, "onStart()");
    }

    /**
     * Hides every existing fragment and then adds or shows the chosen one, all in one transaction.
     * For example, the first tap on tab 2 creates MainFragment3 and adds it, and later taps only
     * show it. An index outside 0 to 3 hides all fragments and shows none. This method never greys
     * the other tabs, so callers run restartBotton first.
     */
    private void initFragment(int index) {
        Utils.log(1, TAG, "initFragment:" + index);
        fragmentIndex = index;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        //隐藏Fragment
        hideFragment(transaction);
        switch (index) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new MainFragment1();
                    transaction.add(R.id.fl_content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                //设置显示图片和文本
                iv_home.setImageResource(R.drawable.icon_device_blue);
                tv_home.setTextColor(color_click);
                break;
            case 1:
                if (addressFragment == null) {
                    addressFragment = new MainFragment2();
                    transaction.add(R.id.fl_content, addressFragment);
                } else {
                    transaction.show(addressFragment);
                }

                iv_address.setImageResource(R.drawable.icon_bell_blue);
                tv_address.setTextColor(color_click);
                break;
            case 2:
                if (friendFragment == null) {
                    friendFragment = new MainFragment3();
                    transaction.add(R.id.fl_content, friendFragment);
                } else {
                    transaction.show(friendFragment);
                }

                iv_friend.setImageResource(R.drawable.icon_album_blue);
                tv_friend.setTextColor(color_click);
                break;
            case 3:
                if (settingFragment == null) {
                    settingFragment = new MainFragment4();
                    transaction.add(R.id.fl_content, settingFragment);
                } else {
                    transaction.show(settingFragment);
                }

                iv_setting.setImageResource(R.drawable.icon_us_blue);
                tv_setting.setTextColor(color_click);
                break;

            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Null checks are needed because fragments not yet selected were never added to the manager.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (addressFragment != null) {
            transaction.hide(addressFragment);
        }
        if (friendFragment != null) {
            transaction.hide(friendFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
    }

    @Override
    public void onClick(View v) {
        // Greys all four tabs before initFragment highlights the chosen one. An unknown id leaves
        // all tabs grey and does not switch.
        restartBotton();
        switch (v.getId()) {
            case R.id.ll_home:
                initFragment(0);
                break;
            case R.id.ll_address:
                initFragment(1);
                break;
            case R.id.ll_friend:
                initFragment(2);
                break;
            case R.id.ll_setting:
                initFragment(3);
                break;
            default:
                break;
        }
    }

    /**
     * Sets every tab to its grey icon and unclicked colour, the neutral state before one tab is
     * highlighted again.
     */
    private void restartBotton() {
        //设置Image的图片
        iv_home.setImageResource(R.drawable.icon_device_gray);
        iv_address.setImageResource(R.drawable.icon_bell_gray);
        iv_friend.setImageResource(R.drawable.icon_album_gray);
        iv_setting.setImageResource(R.drawable.icon_us_gray);
        //设置字体颜色
        tv_home.setTextColor(color_unclick);
        tv_address.setTextColor(color_unclick);
        tv_friend.setTextColor(color_unclick);
        tv_setting.setTextColor(color_unclick);
    }

    /**
     * Created as a field of the activity, so its messages from NoticeUtil are handled on the main
     * thread. For what 0, each editSubInfo call passes the row's current getLocalsub value as the
     * first flag.
     */
    Handler subhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 编辑本地是否订阅
                    switch (msg.arg1) {
                        // arg1 1 keeps an existing row's first flag and sets the second. A missing
                        // row is written with both flags set.
                        case 1:
                            if (Utils.dbhelper.findSubInfo(msg.obj + "")) {
                                if (Utils.dbhelper.getSubInfo(msg.obj + "").getLocalsub()) {
                                    Utils.dbhelper.editSubInfo(msg.obj + "", true, true);
                                } else {
                                    Utils.dbhelper.editSubInfo(msg.obj + "", false, true);
                                }
                            } else {
                                Utils.dbhelper.editSubInfo(msg.obj + "", true, true);
                            }

                            break;
                        // arg1 -1 keeps an existing row's first flag and clears the second. A
                        // missing row is written with both flags cleared. Other arg1 values change
                        // nothing.
                        case -1:
                            if (Utils.dbhelper.findSubInfo(msg.obj + "")) {
                                if (Utils.dbhelper.getSubInfo(msg.obj + "").getLocalsub()) {
                                    Utils.dbhelper.editSubInfo(msg.obj + "", true, false);
                                } else {
                                    Utils.dbhelper.editSubInfo(msg.obj + "", false, false);
                                }
                            } else {
                                Utils.dbhelper.editSubInfo(msg.obj + "", false, false);
                            }
                            break;
                    }
                    break;
                case 1:// 订阅结果
                    // Success writes (true, true). Results -1 and 0 both write (true, false),
                    // which the matching loop reads as local set and far clear, so it subscribes
                    // again on its next pass.
                    switch (msg.arg1) {
                        case 1:
                            Utils.log(1, TAG, "hander推送订阅成功:" + msg.obj);
                            Utils.dbhelper.editSubInfo(msg.obj + "", true, true);
                            break;
                        case -1:

                            Utils.log(1, TAG, "hander推送订阅失败:" + msg.obj);
                            Utils.dbhelper.editSubInfo(msg.obj + "", true, false);
                            break;

                        case 0:


                            Utils.log(1, TAG, "hander推送订阅失败:" + msg.obj);
                            Utils.dbhelper.editSubInfo(msg.obj + "", true, false);
                            break;

                    }
                    break;
                case 2:// 取消订阅结果
                    // Success writes (false, false), so the loop leaves the row alone. Results -1
                    // and 0 write (false, true), so the loop unsubscribes it again on its next
                    // pass.
                    switch (msg.arg1) {
                        case 1:
                            Utils.log(1, TAG, "hander推送取消订阅操作成功:" + msg.obj);
                            Utils.dbhelper.editSubInfo(msg.obj + "", false, false);
                            break;
                        case -1:

                            Utils.log(1, TAG, "hander推送取消订阅操作失败:" + msg.obj);
                            Utils.dbhelper.editSubInfo(msg.obj + "", false, true);
                            break;
                        case 0:

                            Utils.log(1, TAG, "hander推送取消订阅操作未成功:" + msg.obj);
                            Utils.dbhelper.editSubInfo(msg.obj + "", false, true);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Sets the native log level, then initializes the native layer. On failure it sends message -1
     * and returns. On success it sends -5 to the home fragment only if that fragment already
     * exists; otherwise nothing is sent.
     */
    class JNIinit implements Runnable {
        @Override
        public void run() {
            NetCore.NMlogLevel(0);
            init = NetCore.NMInit();
            if (init == -1) {
                statushandler.sendEmptyMessage(-1);
                return;
            }

            if (homeFragment != null) {
                ((MainFragment1) homeFragment).statushandler.sendEmptyMessage(-5);
            }
            Utils.log(1, TAG, "JNIinitfinish--" + init);

        }
    }

    /**
     * An outer catch logs any exception from the cases below instead of letting it reach the
     * looper. Unknown what values are ignored.
     */
    Handler statushandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            try {
                switch (msg.what) {
                    case 0:

                        try {
                            if (msg.arg1 == 1
                                    && updateapk.versionIsOld()) {

                                updateapk.showdialog();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case 1:
                        if (msg.arg1 == 1) {
                            // arg1 1 installs the downloaded APK. Any other value shows a
                            // download-failure toast.
                            updateapk.installApk();
                        } else {
                            Toast.makeText(MainActivity.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                        } // download apk
                        break;
                    case -1:

                        Toast.makeText(MainActivity.this, "Error: .so initialized fail", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case 88:
                        Utils.log(1, TAG, "========dismiss:" + isFinishing() + "---" + (popupWindow != null));
                        if (!isFinishing() && popupWindow != null) {
                            Utils.log(1, TAG, "========dismiss");
                            popupWindow.dismiss();
                        }

                        break;

                    case 89:
                        SharedPreferences pre = getSharedPreferences("guide", Context.MODE_PRIVATE);
                        try {
                            // Example: a first launch with no devices, on the home tab, with
                            // guide_used unset, shows the popup and writes guide_used true, so
                            // every later focus gain skips it.
                            if (list != null && list.size() <= 0 && fragmentIndex == 0) {
                                if (!pre.getBoolean("guide_used", false)) {
                                    Utils.log(1, TAG, "========showPOP");
                                    popupWindow.showAtLocation(fl_content, Gravity.NO_GRAVITY, 0, 0);
                                    SharedPreferences.Editor editor = pre.edit();
                                    editor.putBoolean("guide_used", true);
                                    editor.commit();
                                }
                            }
                        } catch (Exception e) {

                            Utils.log(4, TAG, " " + e.toString());

                            for (int i = 0; i < e.getStackTrace().length; i++) {
                                Utils.log(4, TAG, " " + e.getStackTrace()[i]);
                            }
                            e.printStackTrace();
                        }
                        break;

                }
            } catch (Exception e) {

                Utils.log(4, TAG, " " + e.getMessage());
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Utils.log(1, TAG, "onKeyDown--" + keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                return super.onKeyDown(keyCode, event);
            } else {
                // 两秒内再按一次返回键才退出
                isExit = true;
                Toast.makeText(this, R.string.toast_press_again_to_exit, Toast.LENGTH_SHORT).show();
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        isExit = false;

                    }
                }, 2000);
            }
        }
        return false;
    }

    /**
     * Set on the main thread and cleared on the Timer thread two seconds later.
     */
    private boolean isExit;

    @Override
    protected void onDestroy() {
        Utils.log(1, TAG, "onDestroy()");
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setThreadInterrupt();
        }

        NetCore.NMDeInit();
        unregisterReceiver(mHomeKeyEventReceiver);

        unregisterReceiver(mScreenEventReceiver);
        Utils.dbhelper.closeDatabase();

        if (null != mPool) {

            try {
                mPool.shutdown();
                if (!mPool.awaitTermination(5 * 1000, TimeUnit.MILLISECONDS)) {
                    mPool.shutdownNow();
                }
            } catch (InterruptedException ie) {

                Utils.log(4, TAG, "awaitTermination interrupted: " + ie);
                mPool.shutdownNow();
            }
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (sconnection != null && Manager.hasPush) {
            unbindService(sconnection);
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        unService();

        super.onDestroy();

        // Ends the whole process, which also stops the gc thread and clears the static list and
        // database helper before the next launch.
        System.exit(0);
    }

    private void unService() {
        // Stops DPS_Service by explicit intent after the connection is unbound above.
        Intent mIntent = new Intent(this, DPS_Service.class);
        stopService(mIntent);
    }

    /**
     * The system puts a "reason" extra in ACTION_CLOSE_SYSTEM_DIALOGS. "homekey" stops every
     * device's heartbeat thread, and "recentapps" does nothing.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);

                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).stopHeartThread();
                    }
                    Utils.log(1, TAG, "doHomeKey");
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,显示最近使用的程序列表

                }

            }
        }
    };

    private BroadcastReceiver mScreenEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off stops every device's heartbeat thread, the same as the Home-key case.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).stopHeartThread();
                }

                Utils.log(1, TAG, "screen_off");
            }
        }
    };

    private BroadcastReceiver mNetChangeEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo.State wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();// 获取网络连接状态

            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            int netType = telManager.getPhoneType();
            NetworkInfo.State gprs;
            if (netType == TelephonyManager.PHONE_TYPE_NONE) {
                gprs = NetworkInfo.State.DISCONNECTED;
            } else {
                gprs = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();// 获取网络连接状态
            }

            if (gprs == null || wifi == null
                    || NetworkInfo.State.CONNECTED == wifi
                    || NetworkInfo.State.CONNECTED != gprs) {
                if (gprs != null && wifi != null
                        && NetworkInfo.State.CONNECTED != gprs
                        && NetworkInfo.State.CONNECTED != wifi) {
                    //all disconnected

                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setCmd(2);
                    }


                } else if (gprs != null
                        && NetworkInfo.State.CONNECTED == gprs) {
                    //CONNECTED GPRS

                } else if (wifi != null
                        && NetworkInfo.State.CONNECTED == wifi) {
                    //CONNECTED WIFI


                }
            }
        }
    };

    /**
     * 华为推送
     **/
    //定义广播接收器
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate for CODELABS_ACTION2. An extra "msg" equal to "1" greys the
            // tabs and shows tab 1, the same as noticeFragmentShow. Other values are only logged.
            // Being an inner class lets it call the activity's tab methods directly.
            Bundle bundle = intent.getExtras();
            Log.i("==>", "华为 MyReceiver");
            if (bundle != null) {
                String content = bundle.getString("msg");
                if (content != null) {
                    Log.i("==>", "华为 MyReceiver =content =  " + content);
                    if (content.equals("1")) {
                        restartBotton();
                        initFragment(1);
                    }
                }
            }

        }
    }

    /**
     * Action string used both by the filter in onCreate and by whatever broadcast should reach
     * MyReceiver.
     */
    private static final String CODELABS_ACTION2="com.huawei.codelabpush.action2";
    /**
     * Null until onCreate assigns it. onDestroy unregisters it only when it is set.
     */
    private MyReceiver receiver;


}
