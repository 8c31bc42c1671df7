/*
 * Second step of camera setup: it collects the Wi-Fi name and password the camera should join,
 * prefills the name from the phone's current connection, and checks both before passing a
 * ConfigInfro on to the third step. launch puts the ConfigInfro into the intent and onCreate reads
 * it back. onCreate also asks for location permission and registers a receiver for Wi-Fi state,
 * network state and scan-result broadcasts, which onDestroy unregisters. Each onResume turns Wi-Fi
 * on if it is off, fills the name field and records the current network's encryption in the
 * ConfigInfro. sortScaResult rebuilds realWifiList from scan results, and wifiListSet moves the
 * connected or connecting network to the front, with connectType carrying the last state between
 * broadcasts.
 */
package com.lansatro.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.adapter.WifiListAdapter;
import com.lansatro.camera.db.WifiBean;
import com.lansatro.camera.logcat.ConfigInfro;
import com.lansatro.camera.utils.CollectionUtils;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.utils.WifiSupport;
import com.lansatro.camera.view.CommonPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 配置相机第二步设置WiFi
 */

public class ConfigCamStepTwoActivity extends Activity {

    /**
     * Location permissions, which Android requires before an app may read Wi-Fi scan results;
     * checkPermission tests this same array.
     */
    private final static String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static String TAG = "ConfigCamStepTwoActivity";
    private EditText wifiName_text;
    private EditText wifiPwd_text;
    private Button btn_next;
    private WifiManager wifiMgr;
    private TextView tv_towifiset;
    private CheckBox pwdeye;
    private WifiListAdapter adapter;
    private CommonPopupWindow window;
    private CommonPopupWindow.LayoutGravity layoutGravity;
    private ConfigInfro configInfro;
    private TextView tv_tip;
    /**
     * Set only in onRequestPermissionsResult; it stays false until every requested permission is
     * granted, and initRecycler refuses to fill the list while it is false.
     */
    private boolean mHasPermission;
    private RecyclerView recyWifiList;

    private WifiBroadcastReceiver wifiReceiver;
    /**
     * Internal codes returned by getSecurity; getEncrypt maps them to different wifiencrypt values
     * (none becomes 1, WEP 2, PSK 3), and EAP gets no mapping.
     */
    final int SECURITY_NONE = 0;
    final int SECURITY_WEP = 1;
    final int SECURITY_PSK = 2;
    final int SECURITY_EAP = 3;

    /**
     * Rows for the Wi-Fi list; sortScaResult clears and refills it, and wifiListSet reorders it
     * and relabels its rows from receiver callbacks.
     */
    private List<WifiBean> realWifiList = new ArrayList<>();
    /**
     * Last connection state seen by the receiver: 0 before any connect broadcast, 1 connected, 2
     * connecting; wifiListChange reapplies it after every rescan.
     */
    private int connectType = 0;
    /**
     * Extra info from the last CONNECTED broadcast; initWifiManagerAndSetWifi falls back to it
     * when the connection info gives no usable SSID.
     */
    private String wifiname = null;


    /**
     * The extra key must match the one getConfigInfro reads; ConfigInfro travels as a
     * Serializable.
     */
    public static void launch(Context context, ConfigInfro configInfro) {
        Intent intent = new Intent(context, ConfigCamStepTwoActivity.class);
        intent.putExtra("configInfro", configInfro);
        context.startActivity(intent);
    }

    /**
     * When the extra is absent, configInfro stays null and only a log line is written.
     */
    private void getConfigInfro() {
        Serializable SerializableBook = getIntent().getSerializableExtra("configInfro");
        if (SerializableBook != null) {
            configInfro = (ConfigInfro) SerializableBook;
        } else {
            Utils.log(Log.INFO, TAG, "==serializable is null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_cam_step_two);
        // The answer arrives later in onRequestPermissionsResult, and the first fill of the list
        // happens there rather than in onCreate.
        requestPermission();//申请定位权限
        getConfigInfro();
        findViews();
        setListeners();

        //注册广播
        this.wifiReceiver = new WifiBroadcastReceiver();

        // The three actions are dispatched in WifiBroadcastReceiver; the registration lasts until
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        //WIFI打开关闭广播
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        //网络状态改变广播
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        //扫描到网络列表广播
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, filter);
        Utils.log(Log.INFO, TAG, "onCreate out");
    }

    //WIFI已打开且有权限时刷新列表
    private void initRecycler() {
        // Unless Wi-Fi is on and the permission was granted, the list is left as it is.
        if (WifiSupport.isOpenWifi(ConfigCamStepTwoActivity.this) && mHasPermission) {
            sortScaResult();
        } else {
            Utils.log(Log.INFO, TAG, "WIFI处于关闭状态或权限获取失败22222");
        }
    }

    //列表刷新
    private void adapterUpdate() {
        // While adapter is null, list changes are only made to realWifiList and nothing is
        // redrawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initPopupWindow() {
        window = new CommonPopupWindow(this,
                R.layout.popup_wifi_list, 800, WindowManager
                .LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                getContentView();
            }

            @Override
            protected void initEvent() {
            }
        };
        layoutGravity = new CommonPopupWindow.LayoutGravity(129);
    }

    private void findViews() {
        wifiName_text = (EditText) findViewById(R.id.wifiName_text);
        wifiPwd_text = (EditText) findViewById(R.id.wifiPwd_text);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_towifiset = (TextView) findViewById(R.id.tv_towifiset);
        pwdeye = (CheckBox) findViewById(R.id.pwdeye);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    private void setListeners() {

        // Opens the system Wi-Fi settings; when the user comes back, onResume runs
        // initWifiManagerAndSetWifi again, so the name field picks up a newly joined network.
        tv_towifiset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        tv_towifiset.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //下一步
                String wifiName = wifiName_text.getText().toString();
                String wifiPassWord = wifiPwd_text.getText().toString();
                // Decision order: if both checks pass, go to step three; otherwise a password of 1
                // to 7 characters gives the short toast, and any other failure gives the illegal
                // toast. Example: name "Home", password "abc12": checkWifiPWD is false and
                // checkWifiPWDIsShort is true, so the short toast shows.
                if (checkWifiName(wifiName) && checkWifiPWD(wifiPassWord)) {
                    // Stores the typed text, which may differ from the prefilled SSID, in the
                    // ConfigInfro handed to step three.
                    configInfro.wifiName = wifiName;
                    configInfro.wifiPassWord = wifiPassWord;
                    configInfro.isSupportAP = checkisApMode();
                    configInfro.isSupportAP = true;
                    ConfigCamStepThreeActivity.launch(ConfigCamStepTwoActivity
                            .this, configInfro);
                } else if (checkWifiPWDIsShort(wifiPassWord)) {//密码过短
                    showToastPassWordShort();
                } else {//密码或SSID非法
                    showToasPassWordillegal();
                }
            }
        });

        pwdeye.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean
                    b) {
                // b true shows the password as plain text; false masks it again.
                if (b) {//true为明文
                    wifiPwd_text.setTransformationMethod
                            (HideReturnsTransformationMethod
                                    .getInstance());
                } else {
                    wifiPwd_text.setTransformationMethod
                            (PasswordTransformationMethod.getInstance());
                }
            }
        });

        // Called after the listener is attached, so a change of checked state here runs it and the
        // password starts in plain text.
        pwdeye.setChecked(true);
    }

    /**
     * 初始化wifiManager
     */
    private void initWifiManagerAndSetWifi() {
        //创建一个wifiManager的对象
        wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context
                .WIFI_SERVICE);
        // The worker thread is not awaited, so the connection info read next may not reflect it
        // yet; the later WIFI_STATE_ENABLED broadcast refreshes the list.
        if (!wifiMgr.isWifiEnabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wifiMgr.setWifiEnabled(true);
                }
            }).start();
        }
        String SSID = wifiMgr.getConnectionInfo().getSSID();
        // Records the current network's encryption in configInfro before the name field is filled.
        getEncrypt(wifiMgr);
        // WifiInfo reports "<unknown ssid>" when there is no connection or the SSID cannot be
        // read, and then the fallback below is tried.
        if (!SSID.equals("<unknown ssid>") && SSID.length() > 3) {
            // getSSID() returns a UTF-8 name wrapped in double quotes, which are dropped. For
            // example, "\"Home\"" becomes "Home". The length > 3 guard only accepts names of at
            // least two characters inside the quotes.
            if (SSID.startsWith("\"") && SSID.endsWith("\"")) SSID = SSID.substring(1, SSID.length() - 1);
            wifiName_text.setText(SSID);
            wifiName_text.setFocusable(true);
        } else {
            // Fallback from the receiver's CONNECTED broadcast; the first and last characters are
            // dropped without checking for quotes, so "\"Cafe\"" gives "Cafe".
            if (wifiname != null && !wifiname.equals("<unknown ssid>") && wifiname.length() > 3) {
                String name = wifiname.substring(1, wifiname.length() - 1);
                wifiName_text.setText(name);
                wifiName_text.setFocusable(true);
            }
        }

    }

    /**
     * 检索wifi的加密类型
     *
     * @param wifiMgr
     */
    private void getEncrypt(WifiManager wifiMgr) {

        // Compares the current connection with the saved configurations by quote-stripped SSID and
        // by networkId together.
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        Utils.log(1, TAG, "当前wifi:" + wifiInfo.toString());
        List<WifiConfiguration> wifiConfiguration = wifiMgr.getConfiguredNetworks();
        // A null list means there is nothing to match, and wifiencrypt keeps its previous value.
        if (wifiConfiguration == null) {
            return;
        }
        Utils.log(1, TAG, "size:" + wifiConfiguration.size());
        // Each entry has its own try block, so an exception on one configuration is logged and the
        // loop goes on with the next.
        for (WifiConfiguration config : wifiConfiguration) {
            try {
                String wifi_config = config.SSID != null ? config.SSID.replace
                        ("\"", "") : "";
                String wifi_current = wifiInfo.getSSID() != null ? wifiInfo
                        .getSSID().replace("\"", "")
                        : "";
                // Both SSID and id must agree, so two saved entries with the same name cannot both
                // match.
                if (wifi_current.equals(wifi_config) && wifiInfo.getNetworkId() == config
                        .networkId) {
                    // Without a ConfigInfro the security type is only logged. SECURITY_EAP falls
                    // to the default case and leaves wifiencrypt unchanged.
                    if (configInfro != null) {
                        int security = getSecurity(config);
                        switch (security) {
                            case SECURITY_NONE:
                                configInfro.wifiencrypt = 1;
                                break;
                            case SECURITY_WEP:
                                configInfro.wifiencrypt = 2;
                                break;
                            case SECURITY_PSK:
                                configInfro.wifiencrypt = 3;
                                break;
                            default:
                                break;
                        }
                    }
                    Utils.log(1, TAG, "ssid:" + wifi_config + "--" +
                            "加密:" + getSecurity(config));
                }
            } catch (Exception e) {
                Utils.log(Log.INFO, TAG, " " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * The order of the tests matters. A configuration that allows both PSK and EAP counts as PSK,
     * and WEP is inferred only from a key in slot 0 when no WPA key management is set.
     */
    int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt
                .WPA_EAP) || config.allowedKeyManagement
                .get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    /**
     * 检测wifi名称是否合法
     *
     * @param wifiName
     * @return
     */
    private boolean checkWifiName(String wifiName) {
        // The 80 limit applies to the percent-encoded form: "My Wifi" encodes to "My%20Wifi", 9
        // characters, and each byte of a multi-byte UTF-8 character costs 3, so non-ASCII names
        // reach the limit sooner.
        String local = Uri.encode(wifiName);
        if (wifiName.length() > 0 && local.length() <= 80) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测wifi密码是否合法
     *
     * @param wifiPassWord
     * @return
     */
    private boolean checkWifiPWD(String wifiPassWord) {
        String local = Uri.encode(wifiPassWord);
        // An empty password is accepted, for open networks; otherwise it needs at least 8
        // characters. The encoded length is also capped, so 30 spaces encode to 90 characters and
        // fail.
        if ((wifiPassWord.length() == 0 || wifiPassWord.length() >= 8)
                && local.length() <= 80) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 密码过短
     *
     * @param wifiPassWord
     * @return
     */
    private boolean checkWifiPWDIsShort(String wifiPassWord) {
        // Counts only 1 to 7 characters, so an empty password, or one that is long enough but too
        // long once encoded, goes to the illegal toast instead.
        if (wifiPassWord.length() > 0 && wifiPassWord.length() < 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 密码过短
     */
    private void showToastPassWordShort() {
        Toast.makeText(this, R.string.text_toast_pwdisshort, Toast
                .LENGTH_SHORT).show();
    }

    /**
     * 密码或SSID非法
     */
    private void showToasPassWordillegal() {
        Toast.makeText(this, R.string.text_toast_ssidtoolong, Toast
                .LENGTH_SHORT).show();
    }

    /**
     * 验证相机是否是ap模式
     *
     * @return
     */
    private boolean checkisApMode() {
        // True only when the typed name begins with one of these two prefixes; the comparison is
        // case-sensitive.
        String wifiName = wifiName_text.getText().toString();
        if (null != wifiName && (wifiName.startsWith("G7P2") || wifiName
                .startsWith("K3P1"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测位置权限
     * Check permissions needed by app to run ok
     *
     * @return true if this app has all the permissions,
     * otherwise false.
     */
    private boolean checkPermission() {
        // Returns false at the first permission that is not granted.
        for (String neededPermission : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, neededPermission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 拉回界面重新设置
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the Wi-Fi settings page.
        initWifiManagerAndSetWifi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void wifiListSet(String mWifiDI, int type) {

        WifiBean w = new WifiBean();
        // With no rows there is nothing to mark, and the new bean is dropped.
        if (CollectionUtils.isNullOrEmpty(realWifiList)) return;
        for (int n = 0; n < realWifiList.size(); n++) {
            // Every row is reset first, so afterwards only the matched network carries a
            // connection label.
            realWifiList.get(n).setState("未连接");
        }
        // Sorted before the search so that index points into the sorted order; the matched row is
        // then taken out of that order and put first.
        Collections.sort(realWifiList);
        int index = -1;
        for (int i = 0; i < realWifiList.size(); i++) {
            WifiBean item = realWifiList.get(i);
            if (index == -1) {
                String wifiname = item.getWifiName();
                // Scan SSIDs are bare, while WifiInfo.getSSID() wraps UTF-8 names in quotes. Row
                // "Cam" becomes "\"Cam\"" and then matches mWifiDI "\"Cam\"". Only the first match
                // is taken, because of the index check.
                wifiname = "\"" + wifiname + "\"";
                if (wifiname.equals(mWifiDI)) {
                    w.setLevel(item.getLevel());
                    w.setWifiName(item.getWifiName());
                    w.setCapabilities(item.getCapabilities());
                    // Type 1 gives the connected label; any other value, including 0 before any
                    // connect broadcast, gives the connecting label.
                    if (type == 1) {
                        w.setState("已连接");
                    } else {
                        w.setState("正在连接");
                    }
                    index = i;
                }
            }
        }
        // When no row matches, the list stays in sorted order with every row reset, and the
        // adapter is not notified.
        if (index != -1) {
            realWifiList.remove(index);
            realWifiList.add(0, w);
            adapterUpdate();
        }


    }

    /**
     * An inner class, so it can change realWifiList and connectType directly; each branch that
     * changes rows goes through sortScaResult or wifiListSet.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent
                        .getAction())) {
                    // 这个监听wifi的打开与关闭，与wifi的连接无关
                    int wifiState = intent.getIntExtra(WifiManager
                            .EXTRA_WIFI_STATE, 0);
                    // A missing extra defaults to 0, the value of WIFI_STATE_DISABLING, so it is
                    // logged as disabling.
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLING:
                            Utils.log(1, TAG, "正在关闭");
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            Utils.log(1, TAG, "已经关闭");
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            Utils.log(1, TAG, "正在打开");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            Utils.log(1, TAG, "已经打开");
                            // Only switching Wi-Fi on refreshes the list here; scan results may
                            // still be empty, and the later scan-results broadcast fills the list
                            // again.
                            sortScaResult();//list设值
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            Utils.log(1, TAG, "未知状态");
                            break;
                    }

                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals
                        (intent.getAction())) {
                    NetworkInfo info = intent
                            .getParcelableExtra(WifiManager
                                    .EXTRA_NETWORK_INFO);
                    Utils.log(1, TAG, "--NetworkInfo--" + info.toString());


                    if (NetworkInfo.State.DISCONNECTED == info.getState())

                    {//wifi没连接上
                        Utils.log(1, TAG, "wifi没连接上");
                        for (int i = 0; i < realWifiList.size(); i++) {
                            realWifiList.get(i).setState("未连接");
                        }
                        adapterUpdate();

                    } else if (NetworkInfo.State.CONNECTED == info.getState
                            ()) {//wifi连接上了
                        Utils.log(1, TAG, "wifi连接上了XXXXX");
                        // Kept for the fallback in initWifiManagerAndSetWifi.
                        wifiname = info.getExtraInfo();
                        WifiInfo wifiInfo = com.lansatro.camera.utils
                                .WifiSupport.getConnectedWifiInfo
                                (ConfigCamStepTwoActivity.this);
                        // Stored so that wifiListChange keeps the label after each rescan.
                        connectType = 1;
                        wifiListSet(wifiInfo.getSSID(), connectType);
                    } else if (NetworkInfo.State.CONNECTING == info.getState
                            ()) {//wifi正在连接
                        Utils.log(1, TAG, "wifi正在连接");
                        WifiInfo wifiInfo = com.lansatro.camera.utils
                                .WifiSupport.getConnectedWifiInfo
                                (ConfigCamStepTwoActivity.this);
                        connectType = 2;
                        wifiListSet(wifiInfo.getSSID(), connectType);
                    }
                } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals
                        (intent.getAction())) {
                    Utils.log(1, TAG, "网络列表变化了");
                    wifiListChange();
                }
            } catch (Exception e) {
                // Writes every stack frame through Utils.log as well as to printStackTrace, so
                // receiver failures appear in the app's own log.
                Utils.log(Log.INFO, TAG, " " + e.toString());
                for (int i = 0; i < e.getStackTrace().length; i++) {
                    Utils.log(Log.INFO, TAG, " " + e
                            .getStackTrace()[i]);
                }
                e.printStackTrace();
            }
        }

    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS,
                PERMISSION_REQUEST_CODE);
    }

    //排序WIFI结果
    public void sortScaResult() {
        try {
            // Scan results come through WifiSupport and are passed through noSameName before rows
            // are built.
            List<ScanResult> wifiList = WifiSupport.noSameName(WifiSupport
                    .getWifiScanResult(ConfigCamStepTwoActivity.this));
            // Cleared even when the new scan is empty, so an empty scan empties the list.
            realWifiList.clear();
            if (!CollectionUtils.isNullOrEmpty(wifiList)) {
                for (int i = 0; i < wifiList.size(); i++) {
                    WifiBean w = new WifiBean();
                    w.setWifiName(wifiList.get(i).SSID);
                    w.setState("未连接");
                    w.setCapabilities(wifiList.get(i)
                            .capabilities);
                    // The raw signal level is converted by WifiSupport.getLevel and stored as a
                    // string.
                    w.setLevel(WifiSupport.getLevel
                            (wifiList.get(i).level)
                            + "");
                    realWifiList.add(w);
                    // Sort and notify run after every add, so for n results the list is sorted n
                    // times and the adapter always sees a sorted list.
                    Collections.sort(realWifiList);
                    adapterUpdate();
                }
            }
        } catch (Exception e) {
            Utils.log(Log.INFO, TAG, " " + e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(Log.INFO, TAG, " " + e
                        .getStackTrace()[i]);
            }
            e.printStackTrace();
        }
    }

    /**
     * sortScaResult resets every row to not connected; applying connectType to the current SSID
     * afterwards restores the label and moves that network to the front.
     */
    public void wifiListChange() {
        sortScaResult();
        WifiInfo wifiInfo = WifiSupport.getConnectedWifiInfo
                (ConfigCamStepTwoActivity.this);
        // When there is no connection info, the list stays as sortScaResult left it.
        if (null != wifiInfo)
            wifiListSet(wifiInfo.getSSID(), connectType);
    }

    /**
     * 处理权限回调
     * Handle the result of permission request
     *
     * @param requestCode  PERMISSIONS_REQUEST_CODE
     * @param permissions  The Permission you set to check
     * @param grantResults The permission check result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        //was that permission(all) request?
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean hasAllPermission = true;
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // leaves hasAllPermission true.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermission = false;
                    break;
                }
            }

            if (hasAllPermission) {
                mHasPermission = true;
                // initRecycler tests the same condition again before filling the list.
                if (WifiSupport.isOpenWifi(ConfigCamStepTwoActivity.this) && mHasPermission) {
                    initRecycler();
                }
            } else {
                // After a denial the list stays empty, but the name prefill in onResume still
                // runs, since it does not depend on this flag.
                mHasPermission = false;
                Toast.makeText(ConfigCamStepTwoActivity.this, "获取权限失败", Toast
                        .LENGTH_SHORT).show();
            }
        }
    }
}
