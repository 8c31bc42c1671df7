/*
 * Runs the last camera setup screen: it joins the phone to the camera's own access point, waits
 * for the camera to report a status, sends it the target Wi-Fi name and password, then rejoins
 * that network and listens for a UDP broadcast from the camera on port 6000. Progress runs through
 * a main-thread Handler: message 10 ticks a countdown every 1200 ms, 2 polls the current SSID
 * until the access point is joined, -6 branches on the device status, and -1, 96 and 95 end the
 * flow by timeout or success. Worker threads send the Wi-Fi settings, retry joining the target
 * network and listen for the broadcast, all steered by shared flags that onStart sets and onStop
 * clears. A BroadcastReceiver clears reloginsta once the requested network is joined, which ends
 * the rejoin loop.
 */
package com.lansatro.camera.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.WifiBean;
import com.lansatro.camera.logcat.ConfigInfro;
import com.lansatro.camera.utils.CollectionUtils;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.utils.WiFiUtil;
import com.lansatro.camera.utils.WifiSupport;
import com.ndk.api.NetCore;

import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 配置摄像机第四步:点开始配置ID---->配置完成Wifi---->开始连接指定WiFi---->正在搜索当前热点内摄像机---->配置完成
 */
public class ConfigCamStepFourActivity extends Activity implements Serializable {


    /**
     * Used as the log tag for every Utils.log call in the activity.
     */
    private String TAG = "ConfigCamStepFourActivity";
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    /**
     * Both location permissions are requested in onCreate, because Android needs location access
     * before an app can read Wi-Fi scan results; checkPermission needs every entry granted.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Result of checkPermission, taken in onCreate before the request; onRequestPermissionsResult
     * builds the scan list only when this and the new grant are both true.
     */
    private boolean mHasPermission;
    /**
     * Setup data from the previous step: device id and type, target Wi-Fi name, password and
     * encryption, list position and nextAction. Nearly every method reads it, so it must be
     * non-null after getConfigInfro.
     */
    private ConfigInfro configInfro;
    /**
     * Device record this screen's handler is attached to; its status decides the branch taken in
     * message -6, and it is the shared MainActivity.list entry when the position is valid.
     */
    private DeviceInfo ondoIpc;
    private TextView tv_notic, tv_tip;
    private ImageView iv_center, img_step, iv_left;
    /**
     * Created in onCreate; case 2 reads the SSID of the current connection through its
     * WifiManager.
     */
    private WiFiUtil wifiUtil;
    private WifiBroadcastReceiver wifiReceiver;
    List<WifiBean> realWifiList = new ArrayList<>();    //实际需要的wifi列表

    /**
     * Static entry used by the previous step; ConfigInfro travels as a Serializable extra under
     * the same key that getConfigInfro reads, so the two must stay in sync.
     */
    public static void launch(Context startActivity, ConfigInfro configInfro) {
        Intent intent = new Intent(startActivity, ConfigCamStepFourActivity.class);
        intent.putExtra("configInfro", configInfro);
        startActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: configInfro must be loaded before findViews and initDeviceInfo read it.
        // doNextAction then starts the countdown and, when nextAction is 1, the join of the camera
        // access point.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_cam_step_four);
        getConfigInfro();
        findViews();
        setListeners();
        mHasPermission = checkPermission();
        requestPermission();
        initDeviceInfo();
        initformerwifi();
        startConnectAnimation();
        wifiUtil = new WiFiUtil(this);
        wifiUtil.startScan();
        doNextAction();
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered here and unregistered only in onDestroy, so the receiver stays live while the
        // screen is stopped.
        registerReceiver(wifiReceiver, intentFilter);
        Utils.log(4, TAG, "onCreate out");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing these flags stops the rejoin loop, the connect poll and the status checks, and
        // with its socket closed the UDP listener stops too. chaoshi false means a pending 96 timeout will not
        // finish the activity.
        isconnect = false;
        reloginsta = false;
        tocon = false;
        chaoshi = false;
        UDPBroadcast = false;
        if (udpServer != null) {
            udpServer.close();
        }
        Utils.log(1, TAG, "==onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setThread true arms the first status-3 branch of message -6 to send the Wi-Fi settings;
        // chaoshi true lets the 96 timeout close the screen again after onStop disarmed it.
        setThread = true;
        chaoshi = true;
        isconnect = true;
        isset = true;
        Utils.log(1, TAG, "==onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sets the same flags as onStart; the loops that onStop ended are not restarted here.
        setThread = true;
        chaoshi = true;
        isconnect = true;
        isset = true;
        Utils.log(1, TAG, "==onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches this handler to the device on every resume and calls setCmd(1), so messages
        // for the device are routed here again.
        if (ondoIpc != null) {
            ondoIpc.setHandlerActivity(handler);
            ondoIpc.setCmd(1);
            Utils.log(1, TAG, "==sethandler" + ondoIpc.getDeviceId());
        }
        Utils.log(1, TAG, "==onResume");
    }

    @Override
    protected void onDestroy() {   //删除相关联的message
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
        // Drops every pending message (countdown 10, poll 2, timeouts 96 and 94, close 95) so none
        // runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        Utils.log(1, TAG, "==onDestroy");
    }

    /**
     * If the extra is missing, configInfro stays null and findViews fails at once when it reads
     * dv_type. formerwifi is the target Wi-Fi name, the network the phone rejoins after the camera
     * is set up.
     */
    private void getConfigInfro() {
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("configInfro");
        if (serializable != null) {
            configInfro = (ConfigInfro) serializable;
            formerwifi = configInfro.wifiName;
            Utils.log(1, TAG, "getConfigInfro==initformerwifi:" + formerwifi);

        } else {
            Utils.log(4, TAG, "serializable is null");
        }
    }

    private void setListeners() {

    }

    private void findViews() {
        tv_notic = (TextView) findViewById(R.id.tv_notic);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        iv_center = (ImageView) findViewById(R.id.iv_center);
        img_step = (ImageView) findViewById(R.id.img_step);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        // A switch on a null String throws NullPointerException, so a missing type is replaced by
        // the text "null", which falls to the default picture.
        String dvtype = configInfro.dv_type;
        if (dvtype == null) {
            dvtype = "null";
        }
        switch (dvtype) {
            case "P1A1":
            case "P1A2":
                iv_left.setImageResource(R.drawable.ap_p1a1);
                break;
            case "F1A2":
            case "F1A3":
                iv_left.setImageResource(R.drawable.ap_f1a3);
                break;
            case "W1A2":
            case "W1A3":
                iv_left.setImageResource(R.drawable.ap_w1);
                break;
            case "PF1A2":
            case "PF1A3":
                iv_left.setImageResource(R.drawable.ap_pf1a3);
                break;
            case "G6P1":
            case "G6P2":
            case "G6A1":
                iv_left.setImageResource(R.drawable.ap_g6);
                break;
            case "K3A1":
            case "K3A2":
            case "K3A3":
                iv_left.setImageResource(R.drawable.ap_k3);
                break;
            case "Q3S1":
            case "Q3H1":
            case "GX3H":
            case "GX3S":
                iv_left.setImageResource(R.drawable.ap_q3);
                break;
            case "G7A1":
            case "G7A3":
                iv_left.setImageResource(R.drawable.ap_g7);
                break;
            case "G7M1":
            case "Q3A2":
            case "Q3B2":
            case "Q4A2":
            case "Q4B2":
            case "G7M2":
            case "G7M3":
            case "G7A2":
            case "Q2A2":
                iv_left.setImageResource(R.drawable.ap_g7m1);
                break;
            case "BM1A3":
                iv_left.setImageResource(R.drawable.ap_bm1a3);
                break;
            case "J07A1":
                iv_left.setImageResource(R.drawable.ap_j07);
                break;
            case "G10A1":
            case "G10A2":
            case "G10A3":
                iv_left.setImageResource(R.drawable.ap_g10);
                break;
            case "HW1A1":
            case "HW1A2":
            case "HW1A3":
                iv_left.setImageResource(R.drawable.ap_hw1);
                break;
            case "Y2A3":
                iv_left.setImageResource(R.drawable.ap_y2a3);
                break;
            case "Y6A3":
                iv_left.setImageResource(R.drawable.ap_y6a3);
                break;
            case "F2A3":
                iv_left.setImageResource(R.drawable.ap_f2);
                break;
            case "Q8A3":
                iv_left.setImageResource(R.drawable.q8);
                break;

            case "G6A3":
            case "G6A2":
            case "GX3H3":
            case "GX3S3":
            case "Q3A3":
            case "Q3B3":
            case "G6S2":
            case "G6S3":
            case "G622":
            case "G623":
            case "P1A3":
            case "Q4A3":
            case "Q4B3":
            case "Q2A3":
            case "K6A2":
            case "K6A3":
            case "B3A2":
            case "B3A3":
            case "P2A3":
            case "P2A2":
            case "G9A2":
            case "G9A3":
            case "BW5":
            // Every type without its own picture, listed here or not, shows the generic device
            // picture.
            default:
                iv_left.setImageResource(R.drawable.ap_device);
                break;

        }
    }

    /**
     * A position below zero means the device is not in MainActivity's list, so a fresh record is
     * built with apWill false; otherwise the list entry is reused and shared.
     */
    private void initDeviceInfo() {
        try {
            if (configInfro.position < 0) {
                ondoIpc = new DeviceInfo(configInfro.DeviceId, "admin", configInfro.DeviceId + ".jpg", "", -1, null);
                ondoIpc.setHandlerActivity(handler);
                ondoIpc.apWill = false;

                Utils.log(4, TAG, "==main list get <0:" + configInfro.DeviceId);
            } else {
                ondoIpc = MainActivity.list.get(configInfro.position);
                ondoIpc.setHandlerActivity(handler);
                Utils.log(1, TAG, "==main list get " + configInfro.DeviceId);
            }

        } catch (Exception e) {
            // Any failure in the first path, such as a position past the end of MainActivity.list,
            // falls back to the same fresh record; if that also fails, ondoIpc can stay null.
            try {
                ondoIpc = new DeviceInfo(configInfro.DeviceId, "admin", configInfro.DeviceId + ".jpg", "", -1, null);
                ondoIpc.setHandlerActivity(handler);
                ondoIpc.apWill = false;
                Utils.log(4, TAG, "==main list get error:" + configInfro.DeviceId);
            } catch (Exception b) {
                Utils.log(4, TAG, " " + b.toString());
                b.printStackTrace();
            }
            Utils.log(4, TAG, " " + e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " " + e.getStackTrace()[i]);
            }
            e.printStackTrace();
        }
    }


    /**
     * img_connect must be an animation-list drawable, or the cast to AnimationDrawable fails.
     */
    private void startConnectAnimation() {
        iv_center.setBackgroundResource(R.drawable.img_connect);
        AnimationDrawable frameAnimation =
                (AnimationDrawable) iv_center.getBackground();
        frameAnimation.start();
    }

    /**
     * Resets the countdown to num and starts the 1200 ms tick chain of message 10; only nextAction
     * 1 also begins joining the camera's access point.
     */
    private void doNextAction() {
        wait = num;
        Message msg = new Message();
        msg.what = 10;
        handler.sendMessage(msg);
        if (configInfro.nextAction == 1) {
            doAPSetWIFI();
        }
    }

    private void doAPSetWIFI() {
        String deviceId = configInfro.DeviceId;
        String wifiHead;
        // The access-point name is "0A-" plus the id when the id matches DEVICEIDSYNTAX and
        // IDHEADSYNTAX contains "SST", otherwise WIFIHEAD plus the id. Case 2 builds it the same
        // way, and the two must stay identical or the poll never recognises the joined network.
        if ((deviceId.matches(Utils.DEVICEIDSYNTAX)) && Utils.IDHEADSYNTAX.contains("SST")) {
            wifiHead = "0A-" + configInfro.DeviceId;
        } else {
            wifiHead = Utils.WIFIHEAD + configInfro.DeviceId;
        }
        wificonnect(wifiHead);
        // Arms the SSID poll: message 2 fires after 3 s and keeps rescheduling itself while
        // isconnect holds.
        isconnect = true;
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessageDelayed(msg, 3000);
        // Overall timeout: with num = 60 this is 60 × 1200 = 72000 ms, the same span as the 60
        // countdown ticks; message 96 closes the screen only while chaoshi is true.
        handler.sendEmptyMessageDelayed(96, num * 1200);

    }

    /**
     * Runs on the main thread, so all UI changes happen here; worker threads report back by
     * posting message codes to it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Same countdown as case 10 under its own code: it shows the remaining seconds,
                // decrements wait, reschedules itself every 1200 ms and posts -1 when wait reaches
                // 0.
                case 1:
                    if (wait >= 1) {
                        tv_notic.setText(getResources().getString(R.string.config_cam_four_tip_time_to_success) + wait); // 剩下XX秒可以访问摄像机
                        wait--;
                        Message msg1 = new Message();
                        msg1.what = 1;
                        handler.sendMessageDelayed(msg1, 1200);
                    } else {
                        Message msg1 = new Message();
                        msg1.what = -1;
                        handler.sendMessage(msg1);
                    }
                    break;
                // Shows a remaining-seconds value taken from arg1 instead of the shared wait
                // counter; zero or below raises the timeout -1.
                case 5:
                    if (msg.arg1 > 0) {
                        tv_notic.setText(getResources().getString(R.string.config_cam_four_tip_time_to_success) + msg.arg1);
                    } else {
                        Message msg1 = new Message();
                        msg1.what = -1;
                        handler.sendMessage(msg1);
                    }
                    break;
                // arg1 99 comes from showPopupWindow and only stops the poll and clears the text.
                // Any other -1 goes to MainActivity when the camera's broadcast was already heard,
                // or else shows a notice that returns to step two when it closes.
                case -1:
                    Utils.log(1, TAG, "==" + "连接超时");
                    isconnect = false;
                    tv_notic.setText("");
                    if (msg.arg1 != 99) {
                        if (hasGotUDPBroadcast) {
                            startActivity(new Intent(ConfigCamStepFourActivity.this, MainActivity.class));
                            finish();
                        } else {
                            alert = Utils.showPopupWindow(ConfigCamStepFourActivity.this, getResources().getString(R.string.config_cam_four_step_notic_3));
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    ConfigCamStepTwoActivity.launch(ConfigCamStepFourActivity.this, configInfro);
                                }
                            });
                            // Closes that notice after 3 s through message 94, which fires its
                            // dismiss listener and relaunches step two.
                            handler.sendEmptyMessageDelayed(94, 3000);
                            if (ondoIpc != null) {
                                ondoIpc.apWill = false;
                            }
                        }
                    }
                    break;
                case 94:
                    if (alert != null) {
                        alert.dismiss();
                    }
                    break;
                case 10: {
                    // Countdown tick: with wait 60 the text shows 60, 59, ... 1 at 1200 ms steps,
                    // then wait 0 posts -1. showPopupWindow stops this chain by zeroing wait and
                    // removing pending 10s.
                    if (wait >= 1) {
                        tv_notic.setText(getResources().getString(R.string.config_cam_four_tip_time_to_success) + wait); // 剩下XX秒可以访问摄像机
                        wait--;
                        Message msg1 = new Message();
                        msg1.what = 10;
                        handler.sendMessageDelayed(msg1, 1200);
                    } else {
                        Message msg1 = new Message();
                        msg1.what = -1;
                        handler.sendMessage(msg1);
                    }
                }
                break;
                case 2:
                    // Poll for the camera access point; it stops once isconnect is cleared by -1,
                    // -6, 96 or onStop.
                    if (isconnect) {
                        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        String wifiHead;
                        if ((configInfro.DeviceId.matches(Utils.DEVICEIDSYNTAX)) && Utils.IDHEADSYNTAX.contains("SST")) {
                            wifiHead = "0A-" + configInfro.DeviceId;
                        } else {
                            wifiHead = Utils.WIFIHEAD + configInfro.DeviceId;
                        }
                        // getSSID returns a UTF-8 name wrapped in double quotes, so the value it
                        // is compared with is quoted the same way.
                        String wifihead = "\"" + wifiHead + "\"";
                        boolean isconnectwifi = wifiUtil.mWifiManager.getConnectionInfo().getSSID().equals(wifihead);
                        if (!isconnectwifi) {
                            // Also counts as joined when the stored target Wi-Fi name equals the
                            // quoted access-point name.
                            if ((formerwifi != "") && (formerwifi.equals(wifihead))) {
                                isconnectwifi = true;
                                Utils.log(1, TAG, "=vivo bug=尝试连接wifi：" + wifiHead);
                            }
                        }
                        // Not joined yet: request the network again and check once more in 3 s.
                        // Once joined, the poll simply ends and the next step waits for message
                        // -6.
                        if (!isconnectwifi) {
                            wificonnect(wifiHead);
                            Message msg1 = new Message();
                            msg1.what = 2;
                            handler.sendMessageDelayed(msg1, 3000);
                            Utils.log(1, TAG, "==尝试连接wifi：" + wifiHead);
                        } else {
                            Utils.log(1, TAG, "==连接成功---" + ondoIpc.getStatus());
                        }
                    }
                    break;
                case 96:
                    Utils.log(1, TAG, "==超时96:" + chaoshi);
                    // chaoshi is cleared in the success branch of -6 and in onStop, so a late
                    // timeout then does nothing; otherwise every loop flag is dropped and the
                    // screen closes.
                    if (chaoshi) {
                        isconnect = false;
                        reloginsta = false;
                        tocon = false;
                        finish();
                    }

                    break;
                // Status 2 and 4 open the password dialog, 5 returns to the target network and the
                // main screen, and 3 is handled twice: the first time to send the settings, the
                // second time to finish.
                case -6:
                    Utils.log(1, TAG, "==" + "连接成功---" + ondoIpc.getStatus());
                    isconnect = false;
                    tocon = false;

                    switch (ondoIpc.getStatus()) {
                        case 2://密码错误
                            Utils.log(1, TAG, "==连接成功---密码错误error");
                            showPopupWindow();
                            break;
                        case 3://admin
                            Utils.log(1, TAG, "==连接成功---admin");
                            // First status-3 report: send the Wi-Fi settings, start the UDP
                            // listener and the rejoin loop, and show the second step light.
                            // Clearing setThread makes the next status-3 report take the finishing
                            // branch.
                            if (setThread) {
                                setThread conn = new setThread();
                                conn.start();
                                new Thread(getUDPBroadcast).start();
                                setThread = false;
                                isset = false;
                                new Thread(relogin).start();
                                img_step.setImageResource(R.drawable.step2);
                                Utils.log(1, TAG, "==set wifi relogin---admin 第二灯");
                                // Clears any process-wide network binding, so the process's
                                // sockets follow the system default network while the phone moves
                                // back to the target Wi-Fi.
                                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    if (connectivityManager != null) {
                                        connectivityManager.bindProcessToNetwork(null);
                                    }
                                }


                            } else {
                                // Second status-3 report: show the third step light, disarm the 96
                                // timeout, tell the UDP listener to stop, and open MainActivity
                                // after 2 s via message 95.
                                Utils.log(1, TAG, "==连接成功---第三灯");
                                img_step.setImageResource(R.drawable.step3);
                                chaoshi = false;
                                UDPBroadcast = false;
                                handler.sendEmptyMessageDelayed(95, 2000);
                            }

                            break;
                        case 4:
                            showPopupWindow();
                            break;
                        case 5:
                            Utils.log(1, TAG, "==连接成功---设备繁忙busy");
                            // Asks to rejoin the target network before leaving the screen.
                            wificonnect(formerwifi);
                            Toast.makeText(ConfigCamStepFourActivity.this, R.string.main_busy_text, Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(ConfigCamStepFourActivity.this, MainActivity.class));
                            finish();
                            break;
                    }
                    break;
                // 648 is also the command code setThread uses for the Wi-Fi settings; here the
                // message is only logged.
                case 648:
                    Utils.log(1, TAG, "设置wifi成功" + msg.obj);
                    break;
                case 95:
                    startActivity(new Intent(ConfigCamStepFourActivity.this, MainActivity.class));
                    finish();
                    break;
            }
        }

    };

    /**
     * Last password typed in the dialog; it is copied into the device record and the database.
     */
    String psw = "";


    /**
     * Sends the target Wi-Fi settings to the device on a worker thread. secmode starts as
     * wifiencrypt, becomes 3 when that is -1, and becomes 1 when the password is empty, the last
     * test winning: wifiencrypt -1 with password "abc" gives 3, and with an empty password gives
     * 1.
     */
    class setThread extends Thread {
        public void run() {
            int id = ondoIpc.getIndex();
            String mPwd = configInfro.wifiPassWord;
            String mSsid = configInfro.wifiName;
            int secmode = configInfro.wifiencrypt;
            if (configInfro.wifiencrypt == -1) {
                secmode = 3;
            }
            if ("".equals(mPwd)) {
                secmode = 1;
            }
            // The body is built once as the payload and again for its length, from the same
            // arguments. A negative result disconnects that device index and ends the thread.
            int aa = NetCore.NMSendCmd(id, 648, Commond.SET_WIFI_CMD_BODY(secmode, mSsid, mPwd, 3), Commond.SET_WIFI_CMD_BODY(secmode, mSsid, mPwd, 3).length());
            Utils.log(1, TAG, "send SET_WIFI_CMD:" + mSsid + "===" + secmode);
            if (aa < 0) {
                NetCore.NMDisConnect(id);
                Utils.log(1, TAG, "send wifi set fail");
                return;
            }

        }
    }

    /**
     * Keeps a single password dialog open at a time; the dialog's button and its dismiss listener
     * reset it.
     */
    boolean showPopupWindow = true;

    /**
     * Attaches the handler, then starts the heartbeat when the status is 3 or 4 and otherwise
     * calls setCmd(1); any exception is swallowed.
     */
    class connThread extends Thread {
        public void run() {
            try {
                ondoIpc.setHandlerActivity(handler);
                if (ondoIpc.getStatus() == 3 || ondoIpc.getStatus() == 4) {
                    ondoIpc.startHeartThread();

                } else {
                    ondoIpc.setCmd(1);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Holds the timeout notice from case -1 so message 94 can close it; the password dialog uses a
     * local variable of the same name instead.
     */
    AlertDialog alert;
    /**
     * 弹出输入框窗口
     */
    private void showPopupWindow() {
        // Before the dialog appears, the countdown is stopped (wait 0, pending 10s removed), and
        // -1 with arg1 99 ends the SSID poll without leaving the screen.
        Utils.log(1, TAG, "==showPopupWindow into");
        if (!showPopupWindow) {
            return;
        }
        showPopupWindow = false;
        ondoIpc.apWill = false;
        wait = 0;
        handler.removeMessages(10);
        Message msg = new Message();
        msg.what = -1;
        msg.arg1 = 99;
        handler.sendMessage(msg);

        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.popwindow5, null);

        final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        final EditText et_password = (EditText) view.findViewById(R.id.et_password);
        final EditText deviceName_text = (EditText) view.findViewById(R.id.deviceName_text);
        final EditText deviceId_text = (EditText) view.findViewById(R.id.deviceId_text);
        final Button button = (Button) view.findViewById(R.id.button);

        final AlertDialog alert = new AlertDialog.Builder(this, R.style.mydialog).create();
        alert.show();
        alert.setContentView(view);
        Window window = alert.getWindow();
        window.setGravity(Gravity.CENTER);// 居中
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText fields
        // inside an AlertDialog.
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setWindowAnimations(R.style.popwin_anim_style); //设置窗口弹出动画
        alert.setCanceledOnTouchOutside(false);

        tv_title.setText(R.string.config_cam_four_tip_pwd_error);//密码错误


        deviceId_text.setText(ondoIpc.getDeviceId());
        // An empty device name shows the hint text instead.
        deviceName_text.setText("".equals(ondoIpc.getDeviceName()) ? getResources().getString(R.string.device_name_hit_text) : ondoIpc.getDeviceName());
        et_password.setText(ondoIpc.getDevicePass());
        //确定按钮的点击事件
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.log(1, TAG, "==修改密码");
                // An empty password is refused with a toast, and the dialog stays open.
                if (et_password.getText().length() == 0) {
                    Toast.makeText(ConfigCamStepFourActivity.this, getResources().getString(R.string.device_password_input_toast), Toast.LENGTH_SHORT).show();
                } else {
                    psw = "" + et_password.getText();
                    // wait below 1 means the tick chain was stopped, so it is restarted; otherwise
                    // resetting wait to num is enough for the chain that is still running.
                    if (wait < 1) {
                        wait = num;
                        Message msg = new Message();
                        msg.what = 10;
                        handler.sendMessage(msg);
                    } else {
                        wait = num;
                    }
                    // Restarts the 72 s overall timeout only if one is still pending; a timeout
                    // that already fired is not armed again.
                    if (handler.hasMessages(96)) {
                        handler.removeMessages(96);
                        handler.sendEmptyMessageDelayed(96, num * 1200);
                    }
                    ondoIpc.setDevicePass(psw);

                    // Stores the password: insert when the id is not yet saved, update otherwise.
                    // Database errors are only logged, so the steps below still run.
                    try {
                        DBHelper dBHelper = new DBHelper(ConfigCamStepFourActivity.this);
                        dBHelper.openDatabase();
                        if (!dBHelper.DeviceIsFind(ondoIpc.getDeviceId())) {
                            dBHelper.DeviceInsert("0", ondoIpc.getDeviceId(), ondoIpc.getDevicePass(), ondoIpc.getDeviceName(), ondoIpc.getDeviceIdType());

                        } else {
                            dBHelper.DeviceUpdate(ondoIpc.getDeviceId(), ondoIpc.getDevicePass(), ondoIpc.getDeviceName());
                        }
                        dBHelper.closeDatabase();
                    } catch (Exception e) {
                        Utils.log(4, TAG, " " + e.toString());
                        for (int i = 0; i < e.getStackTrace().length; i++) {
                            Utils.log(4, TAG, " " + e.getStackTrace()[i]);

                        }
                        e.printStackTrace();
                    }
                    // Calls setCmd(1) after the new password is set; the dismiss that follows
                    // fires the listener below, which resets the guard and calls setCmd(1) again.
                    ondoIpc.setCmd(1);
                    showPopupWindow = true;
                    alert.dismiss();
                }
            }
        });
        // Runs however the dialog closes, including the back key, so the guard is always reset.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showPopupWindow = true;
                ondoIpc.setCmd(1);
            }
        });
        Utils.log(1, TAG, "==showPopupWindow out");
    }

    /**
     * Network the phone returns to after setup, set from configInfro.wifiName in getConfigInfro;
     * initformerwifi leaves it unchanged.
     */
    String formerwifi;
    /**
     * Keeps the rejoin loop running; the receiver clears it when the target network is joined, and
     * onStop and timeout 96 clear it too.
     */
    boolean reloginsta = false;

    // 反复重连原来的wifi，直到连上或超过次数
    Runnable relogin = new Runnable() {

        @Override
        public void run() {
            // Every 3 s asks for the target network again, for at most 101 attempts (i runs 0 to
            // 100), about 303 s. run sets reloginsta true itself, so a clear made before the
            // thread starts is overwritten.
            reloginsta = true;
            int i = 0;
            while (reloginsta) {
                if (i > 100) {
                    break;
                }
                Utils.log(1, TAG, "----relogin");
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {

                    e1.printStackTrace();
                }
                wificonnect(formerwifi);
                i++;
            }
        }
    };

    /**
     * Gate for timeout 96; true from onStart until the success branch of -6 or onStop.
     */
    boolean chaoshi = true;

    private void initformerwifi() {
    }

    /**
     * isconnect gates the poll of case 2, tocon gates timeRunnable, and setThread arms the first
     * status-3 branch of -6; num is the countdown length in 1200 ms ticks and wait is the number
     * of ticks left.
     */
    Boolean isconnect = true;
    Boolean isset = true;
    boolean setThread = false;
    boolean tocon = false;
    String wifiname = "";
    int num = 60;
    int wait = num;

    /**
     * Last SSID passed to wificonnect; on Android 6.0 and above the receiver compares the joined
     * SSID with it.
     */
    String deswifi = "";

    /**
     * Reuses a saved configuration for the SSID when one exists, or else creates an open one with
     * no password, then adds it through WifiSupport; no password is ever supplied here.
     */
    public void wificonnect(String desssid) {
        WifiConfiguration tempConfig = WifiSupport.isExsits(desssid, this);
        if (tempConfig == null) {
            tempConfig = WifiSupport.createWifiConfig(desssid, null, WifiSupport.WifiCipherType.WIFICIPHER_NOPASS);
            WifiSupport.addNetWork(tempConfig, this);
        } else {
            WifiSupport.addNetWork(tempConfig, this);
        }
        deswifi = desssid;
        Utils.log(1, TAG, "=wificonnect:" + deswifi);
    }

    /**
     * Same lookup as wificonnect: a matching saved configuration, or a fresh open one, is passed
     * to WifiSupport.removeNetWork.
     */
    public void removeNetWork(String desssid) {
        WifiConfiguration tempConfig = WifiSupport.isExsits(desssid, this);
        if (tempConfig == null) {
            tempConfig = WifiSupport.createWifiConfig(desssid, null, WifiSupport.WifiCipherType.WIFICIPHER_NOPASS);
            WifiSupport.removeNetWork(tempConfig, this);
        } else {
            WifiSupport.removeNetWork(tempConfig, this);
        }
    }

    /**
     * True only when every permission in NEEDED_PERMISSIONS is granted; a single missing one
     * returns false.
     */
    private boolean checkPermission() {
        for (String permission : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests even when checkPermission already returned true; the answer arrives in
     * onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    /**
     * Maps a capability name to a key-management value: "WPA-PSK" and "WPA2-PSK" both give
     * WPA_PSK, "WEP" gives 3, and null or any other text gives NONE.
     */
    private int getKeyMgmtType(String capa) {
        if (capa == null) {
            return WifiConfiguration.KeyMgmt.NONE;
        } else if ("WEP".equals(capa)) {
            return 3;
        } else if ("WPA-PSK".equals(capa)) {
            return WifiConfiguration.KeyMgmt.WPA_PSK;
        } else if ("WPA2-PSK".equals(capa)) {
            return WifiConfiguration.KeyMgmt.WPA_PSK;
        } else {
            return WifiConfiguration.KeyMgmt.NONE;
        }
    }


    boolean UDPBroadcast = false;        //是否继续监听广播
    /**
     * volatile because the listener thread writes it and onStop reads it on the main thread.
     */
    private volatile DatagramSocket udpServer;
    /**
     * Lets scanIPC switch Wi-Fi on at most once: the first call drops it to 0.
     */
    int wifialert = 1;

    /**
     * Starts a scan on every call; the check that turns Wi-Fi on runs only on the first call.
     */
    public void scanIPC() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        // WIFI开关
        if (wifialert >= 1) {
            --wifialert;
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }
    }


    /**
     * Rebuilds realWifiList from the scan results with duplicate names removed; each entry is
     * marked as not connected and gets its capabilities and a converted signal level. The list is
     * sorted after each add, which leaves the same order as one sort at the end.
     */
    public void sortScaResult() {
        List<ScanResult> list = WifiSupport.noSameName(WifiSupport.getWifiScanResult(this));

        //返回实际需要显示的数据
        realWifiList.clear();
        if (!CollectionUtils.isNullOrEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                WifiBean wifiBean = new WifiBean();
                wifiBean.setWifiName(list.get(i).SSID);
                wifiBean.setState("未连接");
                wifiBean.setCapabilities(list.get(i).capabilities);
                wifiBean.setLevel(WifiSupport.getLevel(list.get(i).level) + "");
                realWifiList.add(wifiBean);
                Collections.sort(realWifiList);
            }
        }

    }

    /**
     * Builds the list only when every requested permission is granted, Wi-Fi is on and
     * mHasPermission is true; any denial clears mHasPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean granted = true;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {    //同意了请求权限
                if (WifiSupport.isOpenWifi(this) && mHasPermission) {
                    sortScaResult();
                } else {
                    Toast.makeText(this, "WIFI处于关闭状态或权限获取失败1111", Toast.LENGTH_SHORT).show();
                }

            } else {
                mHasPermission = false;
                //拒绝了权限
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    boolean hasGotUDPBroadcast = false;        //收到广播的标志位

    /**
     * Acts only on connection changes: when the joined network matches the requested one,
     * reloginsta is cleared so the rejoin loop stops. Every exception, such as one from a missing
     * network-info extra, is caught and logged.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) { // 监听wifi的打开与关闭，与wifi的连接无关
                    switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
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
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            Utils.log(1, TAG, "未知状态");
                            break;
                    }
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {  // 监听wifi的连接状态
                    // From Android 6.0 the supplicant state is checked first: COMPLETED with an
                    // SSID containing deswifi stops the rejoin loop; otherwise the NetworkInfo
                    // extra is checked for a CONNECTED state that names formerwifi.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = null;
                        wifiInfo = wifiManager.getConnectionInfo();
                        Utils.log(1, TAG, "--WifiManager--" + wifiInfo.toString());
                        String ssid = deswifi;
                        if (wifiInfo != null) {
                            // Uses contains because getSSID returns the name inside quotes.
                            if ((wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) && (wifiInfo.getSSID().contains(ssid))) {
                                reloginsta = false;
                                Utils.log(1, TAG, "wifi连接上了formerwifi");
                            } else {
                                //vivo手机有bug
                                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                                Utils.log(1, TAG, "=vivo bug=--NetworkInfo--" + info.toString());
                                if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                                    //wifi没连接上
                                    Utils.log(1, TAG, "=vivo bug=wifi没连接上:" + info.toString());

                                } else if (NetworkInfo.State.CONNECTED == info.getState()) {
                                    //wifi连接上了，
                                    Utils.log(1, TAG, "=vivo bug=wifi连接上了XXXXX:" + info.toString());
                                    Utils.log(1, TAG, "=vivo bug=wifi连接上了:" + info.getExtraInfo());
                                    // On a match with formerwifi, wifiname is also set to
                                    // formerwifi.
                                    if (info.getExtraInfo() != null && info.getExtraInfo().contains(formerwifi)) {
                                        reloginsta = false;
                                        wifiname = formerwifi;
                                        Utils.log(1, TAG, "=vivo bug=wifi连接上了formerwifi");
                                    }
                                } else if (NetworkInfo.State.CONNECTING == info.getState()) {
                                    //wifi正在连接
                                    Utils.log(1, TAG, "wifi正在连接:" + info.toString());
                                }

                            }
                        }
                    } else {
                        //6.0以下
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        // Below 6.0 only the NetworkInfo extra is checked, and only a CONNECTED
                        // state whose extra info contains formerwifi stops the loop.
                        Utils.log(1, TAG, "--NetworkInfo--" + info.toString());
                        if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                            //wifi没连接上
                            Utils.log(1, TAG, "wifi没连接上:" + info.toString());

                        } else if (NetworkInfo.State.CONNECTED == info.getState()) {
                            //wifi连接上了，
                            Utils.log(1, TAG, "wifi连接上了XXXXX:" + info.toString());
                            Utils.log(1, TAG, "wifi连接上了:" + info.getExtraInfo());
                            String ssid = deswifi;
                            if (info.getExtraInfo() != null && info.getExtraInfo().contains(formerwifi)) {
                                reloginsta = false;
                                Utils.log(1, TAG, "wifi连接上了formerwifi");
                            }
                        } else if (NetworkInfo.State.CONNECTING == info.getState()) {
                            //wifi正在连接
                            Utils.log(1, TAG, "wifi正在连接:" + info.toString());
                        }

                    }
                } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {  //wifi扫描结果发生变化

                    // Scan results are only logged here; realWifiList is not rebuilt.
                    Utils.log(1, TAG, "网络列表变化了");

                }
            } catch (Exception b) {
                Utils.log(4, TAG, " " + b.toString());
                for (int i = 0; i < b.getStackTrace().length; i++) {
                    Utils.log(4, TAG, " " + b.getStackTrace()[i]);

                }
                b.printStackTrace();
            }
        }
    }


    /**
     * Listens on UDP port 6000 after the camera has been sent its settings. A packet whose text
     * contains the device id sets hasGotUDPBroadcast, calls setCmd(1) and opens MainActivity.
     * UDPBroadcast is tested only after receive returns, that is on the next packet or when onStop
     * closes the socket.
     */
    Runnable getUDPBroadcast = new Runnable() {
        public void run() {
            DatagramSocket server = null;
            try {
                UDPBroadcast = true;
                // 1、创建服务器端DatagramSocket，指定端口
                server = new DatagramSocket(6000);
                // Published so that onStop can close the socket from the main thread.
                udpServer = server;
                // One 1024-byte buffer is reused for every packet; longer packets are cut short,
                // and only getLength bytes are decoded.
                byte[] container = new byte[1024];
                // 2、创建数据报，用于接收客户端发送的数据
                final DatagramPacket packet = new DatagramPacket(container, container.length);
                while (true) {
                    if (!UDPBroadcast) {
                        break;
                    }
                    try {
                        // 3、接收客户端发送的数据,此方法在接收到数据报之前会一直阻塞
                        server.receive(packet);
                        // 4、读取数据
                        String info = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                        Utils.log(1, TAG, "address : " + packet.getAddress() + ", port : "
                                + packet.getPort() + ", content : " + info);
                        if (info.contains(ondoIpc.getDeviceId())) {
                            UDPBroadcast = false;
                            hasGotUDPBroadcast = true;
                            ondoIpc.setCmd(1);
                            startActivity(new Intent(ConfigCamStepFourActivity.this, MainActivity.class));
                            finish();
                        }
                    } catch (Exception e) {
                        // Errors from a single receive, including the one thrown after the socket
                        // is closed, are logged, and the loop tests the flag again.
                        Utils.log(4, TAG, " " + e.toString());
                        for (int i = 0; i < e.getStackTrace().length; i++) {
                            Utils.log(4, TAG, " " + e.getStackTrace()[i]);
                        }
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the socket on every exit once it was opened; if binding port 6000 failed,
                // server is still null.
                if (server != null) {
                    server.close();
                    Utils.log(1, TAG, "==server.close()");
                }
            }
        }
    };
    /**
     * Polls the device for up to num + 1 seconds, with i counting down from 60 to 0. On every
     * fifth count (60, 55, ... 0, thirteen checks) a status of 3 or 4 starts the heartbeat and
     * posts -6; otherwise setCmd(1) is called. Clearing tocon stops it early.
     */
    private Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            wait = num;
            int i = num;
            tocon = true;
            while (true) {
                if (i < 0 || !tocon) {
                    break;
                }
                try {
                    ondoIpc.setHandlerActivity(handler);
                    if (i % 5 == 0) {
                        if (ondoIpc.getStatus() == 3 || ondoIpc.getStatus() == 4) {
                            ondoIpc.startHeartThread();
                            Message msg = new Message();
                            msg.what = -6;
                            handler.sendMessage(msg);
                            break;
                        } else {
                            ondoIpc.setCmd(1);
                            Utils.log(1, TAG, "----send CONNECT Command");
                        }
                    }
                    --i;
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
