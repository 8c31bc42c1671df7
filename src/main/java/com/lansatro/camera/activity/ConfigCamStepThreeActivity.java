/*
 * The third step of a camera setup flow. It reads a ConfigInfro from the launch intent and picks
 * one pairing panel: AP first, then sound, then QR code. It then tries to move the phone onto the
 * device's own Wi-Fi network, whose name is built from configInfro.DeviceId. Connection attempts
 * run on worker threads, through WifiNetworkSpecifier on API 29+ and WifiSupport below that.
 * Success is seen either by the network callback or by WifiBroadcastReceiver, and both post
 * message 98 to the main-thread handler, which opens ConfigCamStepFourActivity once per resume.
 * Failure posts 97, which restores the button and retries the SSID captured in onCreate. The flags
 * conToWifi, conToFormeWifi, goToFour and isFirst are shared by lifecycle callbacks, the receiver,
 * the handler and those threads.
 */
package com.lansatro.camera.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PatternMatcher;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.logcat.ConfigInfro;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.utils.WiFiUtil;
import com.lansatro.camera.utils.WifiSupport;
import com.lansatro.zxing.encode.EncodingHandler;

import java.io.Serializable;

/**
 * Holds the state for one pass through this step. Many fields are written both on the main thread
 * and from the Runnables started on background threads.
 */
public class ConfigCamStepThreeActivity extends Activity implements
        Serializable {

    private String TAG = "ConfigCamStepThreeActivity";
    private TextView tv_title, tv_notice_1, tv_notice_2, tx_skip;
    private RelativeLayout rl_sound, rl_qr, rl_ap;
    private LinearLayout ll_sound, ll_qr, ll_ap;
    private Button btn_next, btn_next2;
    private ImageView img_qrcode, scanqrcode_help, img_ap, img_apanimation,
            img_sound;

    private Bitmap bitmap;
    /**
     * Filled only by getConfigInfro from the extra that launch() puts in. showLayout, the SSID
     * builders and message 98 all read it.
     */
    private ConfigInfro configInfro;

    // 之前连接的WIFI的名字
    String formerwifi = "";
    boolean hasAP = false;

    /**
     * Guards message 98 so ConfigCamStepFourActivity is launched at most once per resume. onResume
     * sets it back to true.
     */
    boolean goToFour = true;
    /**
     * Reassigned by both startConnectAnimation and stopConnectAnimation to the current background
     * of img_apanimation.
     */
    AnimationDrawable frameAnimation;
    /**
     * 权限 :动态申请定位权限 *
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Location access is what the platform requires before it reports Wi-Fi SSIDs and scan
     * results, and this step reads those values.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Both of these are assigned only on the API 29+ path of connectWifiNew.
     */
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * The only way this screen receives its data: configInfro travels as a Serializable extra
     * under the key that getConfigInfro reads back.
     */
    public static void launch(Context context, ConfigInfro configInfro) {
        Intent intent = new Intent(context, ConfigCamStepThreeActivity.class);
        intent.putExtra("configInfro", configInfro);
        context.startActivity(intent);
    }

    /**
     * Remembers the current SSID so a failed device connection can return the phone to the user's
     * own network.
     */
    private void initformerwifi() {
        Utils.log(1, TAG, "==initformerwifi into");
        WifiManager connectManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectInfo = connectManager.getConnectionInfo();
        formerwifi = connectInfo.getSSID();
        Utils.log(1, TAG, "==initformerwifi out");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log(1, TAG, "==onCreate into");
        setContentView(R.layout.activity_config_cam_step_three);
        // configInfro must be loaded and the views found before showLayout, because showLayout
        // reads the support flags and toggles those views.
        getConfigInfro();
        findViews();
        setListeners();
        showLayout();
        // The permission request returns at once; the code below does not wait for the user's
        // answer.
        requestPermission();

        // Captured before any connection attempt is made, so it still names the network the user
        // was on.
        initformerwifi();

        // btn_next2 and the connection Runnables later read the current SSID through wifiUtil, so
        // it must exist before any click.
        wifiUtil = new WiFiUtil(ConfigCamStepThreeActivity.this);
        wifiUtil.openWifi();

        // The receiver stays registered from here until onDestroy, so it keeps listening across
        // onStop and onResume.
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter wif_filter = new IntentFilter();
        wif_filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wif_filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wif_filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, wif_filter);
        Utils.log(1, TAG, "==onCreate out");
    }

    /**
     * Runs on the main thread. Only the NETWORK_STATE_CHANGED branch moves the flow on: it posts
     * 98 when the phone has joined the device network while an attempt is armed (conToWifi is
     * true). It clears conToWifi first so that later broadcasts do not post 98 again.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception in handling a broadcast is logged and dropped, so one bad intent does
            // not take down the activity.
            try {
                String action = intent.getAction();

                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    // 这个监听wifi的打开与关闭，与wifi的连接无关
                    int wifiState = intent
                            .getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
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
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            Utils.log(1, TAG, "未知状态");
                            break;
                    }
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {

                    // 这个监听wifi的连接状态即是否连上了一个有效无线路由
                    if (Build.VERSION.SDK_INT >= 23) {
                        WifiManager wifif = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifif.getConnectionInfo();
                        Utils.log(1, TAG, "--WifiManager--" + wifiInfo.toString());
                        String temp = "";
                        // The target name is built the same way everywhere in this class. If
                        // DeviceId matches Utils.DEVICEIDSYNTAX and Utils.IDHEADSYNTAX contains
                        // SST, it is 0A- plus the id, so a passing id ABC gives 0A-ABC. Otherwise
                        // it is Utils.WIFIHEAD followed by the id.
                        if (configInfro.DeviceId.matches(Utils.DEVICEIDSYNTAX) && Utils.IDHEADSYNTAX.contains("SST"))
                            temp = "0A" + "-" + configInfro.DeviceId;
                        else
                            temp = Utils.WIFIHEAD + configInfro.DeviceId;
                        if (wifiInfo != null) {
                            SupplicantState sz = wifiInfo.getSupplicantState();
                            // contains rather than equals is used, so an SSID reported in quotes,
                            // or with extra characters around temp, still matches. COMPLETED means
                            // the supplicant has finished joining.
                            if (sz == SupplicantState.COMPLETED && wifiInfo.getSSID().contains(temp) && conToWifi) {
                                Utils.log(1, TAG, "wifi连接上了XXXXX2222222222:" + wifiInfo.toString());
                                conToWifi = false;
                                handler.sendEmptyMessage(98);
                                Utils.log(1, TAG, "==send 98 (to four activity)");
                            } else {

                                // This fallback path judges the connection from the NetworkInfo in
                                // the broadcast instead of WifiManager.
                                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                                Utils.log(1, TAG, "--NetworkInfo-222-" + netInfo.toString());
                                if (NetworkInfo.State.DISCONNECTED == netInfo.getState()) {
                                    Utils.log(1, TAG, "wifi没连接上:" + netInfo.toString());
                                } else if (NetworkInfo.State.CONNECTED == netInfo.getState()) {
                                    Utils.log(1, TAG, "wifi连接上了XXXXX:" + netInfo.toString());
                                    Utils.log(1, TAG, "wifi连接上了:" + netInfo.getExtraInfo());
                                    String temp2 = "";
                                    if (configInfro.DeviceId.matches(Utils.DEVICEIDSYNTAX) && Utils.IDHEADSYNTAX.contains("SST"))
                                        temp2 = "0A" + "-" + configInfro.DeviceId;
                                    else
                                        temp2 = Utils.WIFIHEAD + configInfro.DeviceId;
                                    Utils.log(1, TAG, "==wifi:" + temp2);
                                    Utils.log(1, TAG, "==XXXXX:" + netInfo.getExtraInfo() + "---" + netInfo.getExtraInfo().contains(temp2) + "---" + conToWifi);
                                    if (netInfo.getExtraInfo() != null) {
                                        // The network's extra info is compared with the same
                                        // target name. Success is only acted on while conToWifi is
                                        // still armed.
                                        if (netInfo.getExtraInfo().contains(temp2)) {
                                            if (conToWifi) {
                                                conToWifi = false;
                                                handler.sendEmptyMessage(98);
                                                Utils.log(1, TAG, "==send 98 (to four activity)");
                                            }

                                        }
                                    }
                                } else if (NetworkInfo.State.CONNECTING == netInfo.getState()) {
                                    Utils.log(1, TAG, "wifi正在连接:" + netInfo.toString());
                                }

                            }
                        }
                    } else {
                        // Below API 23 only the intent's NetworkInfo is consulted, using the same
                        // name test as the path above.
                        NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        Utils.log(1, TAG, "--NetworkInfo--" + netInfo.toString());
                        if (NetworkInfo.State.DISCONNECTED == netInfo.getState()) {
                            Utils.log(1, TAG, "wifi没连接上:" + netInfo.toString());
                        } else if (NetworkInfo.State.CONNECTED == netInfo.getState()) {
                            Utils.log(1, TAG, "wifi连接上了XXXXX:" + netInfo.toString());
                            Utils.log(1, TAG, "wifi连接上了:" + netInfo.getExtraInfo());
                            String temp = "";
                            if (configInfro.DeviceId.matches(Utils.DEVICEIDSYNTAX) && Utils.IDHEADSYNTAX.contains("SST"))
                                temp = "0A" + "-" + configInfro.DeviceId;
                            else
                                temp = Utils.WIFIHEAD + configInfro.DeviceId;
                            Utils.log(1, TAG, "==wifi:" + temp);
                            Utils.log(1, TAG, "==XXXXX:" + netInfo.getExtraInfo() + "---" + netInfo.getExtraInfo().contains(temp) + "---" + conToWifi);
                            if (netInfo.getExtraInfo() != null) {
                                if (netInfo.getExtraInfo().contains(temp)) {
                                    if (conToWifi) {
                                        conToWifi = false;
                                        handler.sendEmptyMessage(98);
                                        Utils.log(1, TAG, "==send 98 (to four activity)");
                                    }

                                }
                            }
                        } else if (NetworkInfo.State.CONNECTING == netInfo.getState()) {
                            Utils.log(1, TAG, "wifi正在连接:" + netInfo.toString());
                        }
                    }
                } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                    // 扫描结果发现有变化
                    Utils.log(1, TAG, "网络列表变化了");
                }
            } catch (Exception e) {
                Utils.log(4, TAG, " " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returning to this screen disarms any pending attempt. A loop that checks conToWifi exits on
     * its next pass, and the receiver stops posting 98. goToFour and isFirst are re-armed, so
     * exactly one new success can open step four, and the connect button is shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.log(1, TAG, "==onResume into");
        conToWifi = false;

        goToFour = true;
        isFirst = true;
        stopConnectAnimation();
        Utils.log(1, TAG, "==onResume out");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clearing both flags makes the two retry loops stop at their next check (each sleeps up to 5
     * seconds). It also keeps the receiver from advancing while the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Utils.log(1, TAG, "==onStop into");

        conToWifi = false;
        conToFormeWifi = false;
        stopConnectAnimation();
        Utils.log(1, TAG, "==onStop out");
    }

    /**
     * Pending handler messages are dropped so that no queued 98, 97 or 99 touches views or
     * launches step four after destruction.
     */
    @Override
    protected void onDestroy() {
        Utils.log(1, TAG, "==onDestroy into");
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
        handler.removeCallbacksAndMessages(null);
        Utils.log(1, TAG, "==onDestroy out");
    }

    private void getConfigInfro() {
        Utils.log(1, TAG, "getConfigInfro into");
        // This local shadows the field. The field is only replaced when the extra is present, so a
        // missing extra leaves it null.
        ConfigInfro configInfro = (ConfigInfro) getIntent()
                .getSerializableExtra("configInfro");
        if (configInfro != null) {
            this.configInfro = configInfro;
        }else{
            Utils.log(4, TAG, "==serializable is null");
        }

        Utils.log(1, TAG, "getConfigInfro out");
    }

    private void findViews() {
        Utils.log(1, TAG, "findViews into");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_notice_1 = (TextView) findViewById(R.id.tv_notice_1);
        tv_notice_2 = (TextView) findViewById(R.id.tv_notice_2);

        rl_sound = (RelativeLayout) findViewById(R.id.rl_sound);
        rl_qr = (RelativeLayout) findViewById(R.id.rl_qr);
        rl_ap = (RelativeLayout) findViewById(R.id.rl_ap);

        ll_sound = (LinearLayout) findViewById(R.id.ll_sound);
        ll_qr = (LinearLayout) findViewById(R.id.ll_qr);
        ll_ap = (LinearLayout) findViewById(R.id.ll_ap);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next2 = (Button) findViewById(R.id.btn_next2);

        img_qrcode = (ImageView) findViewById(R.id.img_qrcode);

        scanqrcode_help = (ImageView) findViewById(R.id.scanqrcode_help);
        // The background must be set to the animation resource before getBackground can be cast to
        // AnimationDrawable and started.
        scanqrcode_help.setBackgroundResource(R.drawable.qrcode_help);
        AnimationDrawable ad = (AnimationDrawable) scanqrcode_help
                .getBackground();
        ad.start();

        img_ap = (ImageView) findViewById(R.id.img_ap);
        img_apanimation = (ImageView) findViewById(R.id.img_apanimation);
        img_sound = (ImageView) findViewById(R.id.img_sound);

        tx_skip = (TextView) findViewById(R.id.tx_skip);
        tx_skip.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Skip goes through message 98 just like a real connection, so it still honours the
        // goToFour guard and sets nextAction to 2.
        tx_skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                conToWifi = false;
                handler.sendEmptyMessage(98);
            }
        });
        Utils.log(1, TAG, "findViews out");
    }

    private void setListeners() {
        Utils.log(1, TAG, "==setListeners into");
        // Lets the user switch to the AP panel from the QR panel's link.
        ll_ap.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAp();
            }
        });
        // Launches step four directly instead of through the handler, so goToFour does not limit
        // it.
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                configInfro.nextAction = 2;
                ConfigCamStepFourActivity.launch(ConfigCamStepThreeActivity.this,
                        configInfro);
            }
        });
        img_sound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // If the phone is already on the device network, it advances at once. Otherwise message 96
        // shows the connecting animation on the main thread, and connectWifiNew runs on a new
        // thread because it may block.
        btn_next2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String temp2 = "";
                if (configInfro.DeviceId.matches(Utils.DEVICEIDSYNTAX) && Utils.IDHEADSYNTAX.contains("SST"))
                    temp2 = "0A" + "-" + configInfro.DeviceId;
                else
                    temp2 = Utils.WIFIHEAD + configInfro.DeviceId;
                // The current SSID reported through wifiUtil is tested with contains against the
                // same target name used by the receiver.
                if (wifiUtil.getInfo().getSSID().contains(temp2)) {
                    conToWifi = false;
                    handler.sendEmptyMessage(98);
                    Utils.log(1, TAG, "=click=send 98 (to four activity)");
                } else {
                    Utils.log(1, TAG, "=click=send 96 (to connectWifi):" + wifiUtil.getInfo().getSSID());
                    handler.sendEmptyMessage(96);

                    new Thread(connectWifiNew).start();
                }
            }
        });
        Utils.log(1, TAG, "==setListeners out");
    }

    /**
     * Hiding btn_next2 while the animation runs keeps the user from starting a second attempt. It
     * touches views, so worker threads reach it only through message 96.
     */
    private void startConnectAnimation() {
        Utils.log(1, TAG, "===startConnectAnimation into");
        img_ap.setVisibility(View.GONE);
        btn_next2.setVisibility(View.GONE);
        img_apanimation.setVisibility(View.VISIBLE);

        img_apanimation.setBackgroundResource(R.drawable.img_apset);
        frameAnimation = (AnimationDrawable) img_apanimation.getBackground();
        frameAnimation.start();
        Utils.log(1, TAG, "===startConnectAnimation out");
    }

    /**
     * Undoes startConnectAnimation. The background is reset before stop so that frameAnimation
     * refers to the drawable now on the view. It is also called from onResume before anything has
     * started, and any exception is only logged.
     */
    private void stopConnectAnimation() {
        Utils.log(1, TAG, "===stopConnectAnimation into");
        try {
            img_ap.setVisibility(View.VISIBLE);
            btn_next2.setVisibility(View.VISIBLE);
            img_apanimation.setVisibility(View.GONE);
            img_apanimation.setBackgroundResource(R.drawable.img_apset);
            frameAnimation = (AnimationDrawable) img_apanimation.getBackground();
            frameAnimation.stop();
        } catch (Exception e) {
            Utils.log(1, TAG, " " + e.getMessage());
            e.printStackTrace();
        }
        Utils.log(1, TAG, "===stopConnectAnimation out");
    }

    /**
     * Picks the panel by priority: AP, then sound, then QR; the first supported mode wins and
     * returns. Only the QR case generates a code. The closing log line is reached only when no
     * mode is supported, in which case no panel is changed.
     */
    private void showLayout() {
        Utils.log(1, TAG, "===showLayout into");
        // 警示音，二维码，AP
        if (configInfro.isSupportAP) {// 先ap
            showAp();
            return;
        }
        if (configInfro.isSupportSound) {// 再sound
            showSound();
            return;
        }
        if (configInfro.isSupportQR) {// 最后，二维码
            makeQRcode();
            showQR();
            return;
        }
        Utils.log(1, TAG, "===showLayout out");

    }

    private void showSound() {

    }

    /**
     * Shows the QR panel and offers links to the other supported modes; the QR link itself is
     * hidden because it is already showing.
     */
    private void showQR() {
        Utils.log(1, TAG, "===showQR into");
        rl_sound.setVisibility(View.GONE);
        rl_qr.setVisibility(View.VISIBLE);
        rl_ap.setVisibility(View.GONE);

        if (configInfro.isSupportSound) {
            ll_sound.setVisibility(View.VISIBLE);
        } else {
            ll_sound.setVisibility(View.GONE);
        }
        ll_qr.setVisibility(View.GONE);
        if (configInfro.isSupportAP) {
            ll_ap.setVisibility(View.VISIBLE);
        } else {
            ll_ap.setVisibility(View.GONE);
        }
        btn_next.setVisibility(View.VISIBLE);
        Utils.log(1, TAG, "===showQR out");
    }

    /**
     * Shows the AP panel with links to the other supported modes. btn_next is made INVISIBLE
     * rather than GONE, so it keeps its space; here the connection is started with btn_next2.
     */
    private void showAp() {
        Utils.log(1, TAG, "===showAp into");
        rl_sound.setVisibility(View.GONE);
        rl_qr.setVisibility(View.GONE);
        rl_ap.setVisibility(View.VISIBLE);

        if (configInfro.isSupportSound) {
            ll_sound.setVisibility(View.VISIBLE);
        } else {
            ll_sound.setVisibility(View.GONE);
        }

        if (configInfro.isSupportQR) {
            ll_qr.setVisibility(View.VISIBLE);
        } else {
            ll_qr.setVisibility(View.GONE);
        }

        ll_ap.setVisibility(View.GONE);
        tv_title.setText(getResources().getText(
                R.string.config_cam_three_step_notic_9));
        btn_next.setVisibility(View.INVISIBLE);
        Utils.log(1, TAG, "===showAp out");
    }

    /**
     * Builds the Wi-Fi payload and encodes it on a background thread. The bitmap is handed over
     * through the bitmap field, and message 99 sets it on img_qrcode on the main thread.
     */
    private void makeQRcode() {
        Utils.log(1, TAG, "===makeQRcode into");
        // Concatenating with an empty string turns a null field into the text null, so both
        // strings are non-null from here on.
        final String wifiPwd = ""
                + this.configInfro.wifiPassWord;
        final String wifiName = ""
                + this.configInfro.wifiName;

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Utils.log(1, TAG, "===makeQRcode thread into");
                    // ;number2 number1;wifiName.length wifiName;wifiPwd.length wifiPwd
                    int number1 = 3;
                    if ("".equals(wifiPwd))
                        number1 = 1;
                    char number2 = (char) ("" + number1).length();
                    char wifiNameLen = (char) wifiName.getBytes().length;
                    char wifiPwdLen = (char) wifiPwd
                            .getBytes().length;
                    String wifiInforString = "";
                    if (wifiPwd != null) {
                        wifiInforString = ";" + number2 + number1 + ";"
                                + wifiNameLen + wifiName + ";" + wifiPwdLen + wifiPwd;
                    } else
                        wifiInforString = ";" + number2 + number1 + ";" + wifiNameLen
                                + wifiName + ";";

                    WindowManager manager1 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int width = manager1.getDefaultDisplay().getWidth();
                    // width * 5 / 5 equals width, so the code spans the full display width.
                    int qrcode_width = width * 5 / 5;

                    // If encoding fails, the error is logged and no 99 is sent, so the QR image
                    // stays empty.
                    try {
                        bitmap = EncodingHandler.createQRCode(wifiInforString,
                                qrcode_width);
                        handler.sendEmptyMessage(99);
                    } catch (Exception e) {
                        Utils.log(4, TAG, "二维码生成错误：" + e.toString());
                        e.printStackTrace();
                    }
                    Utils.log(1, TAG, "===makeQRcode thread out");
                } catch (Exception e) {
                    Utils.log(4, TAG, "setqrcode()：" + e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
        Utils.log(1, TAG, "===makeQRcode out");
    }

    /**
     * Created with the activity on the main thread, so worker threads use it for all UI work. The
     * codes are: 99 shows the QR code, 98 goes to step four, 97 handles a failed device
     * connection, 96 starts the animation, 94 ends the former-network retry, and 95 is only
     * logged.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 95:
                    Utils.log(1, TAG, "===handler 95");
                    break;
                case 99:
                    Utils.log(1, TAG, "===handler 99");
                    img_qrcode.setImageBitmap(bitmap);
                    break;
                case 98:
                    Utils.log(1, TAG, "===handler 98");

                    try {
                        // Both the receiver and the network callback can post 98, and so can the
                        // skip link and btn_next2. This flag lets only the first one launch step
                        // four until the next onResume.
                        if (goToFour) {
                            Utils.log(1, TAG, "=== go to ConfigCamStepFourActivity ");
                            goToFour = false;
                            // The automatic path always sends nextAction 2; doAPSetWIFI sends 1.
                            configInfro.nextAction = 2;
                            ConfigCamStepFourActivity.launch(
                                    ConfigCamStepThreeActivity.this, configInfro);
                        }
                    } catch (Exception e) {
                        Utils.log(4, TAG, " " + e.toString());
                        for (int i = 0; i < e.getStackTrace().length; i++)
                            Utils.log(4, TAG, " "
                                    + e.getStackTrace()[i]);
                        e.printStackTrace();
                    }
                    break;
                // Posted by the connectWifi timeout or by onUnavailable. The retry runs on a new
                // thread because connectFormeWifi sleeps between attempts.
                case 97:// 连接设备失败，重新连接之前的wifi
                    Utils.log(1, TAG, "===handler 97");
                    stopConnectAnimation();
                    new Thread(connectFormeWifi).start();
                    break;
                case 96:
                    Utils.log(1, TAG, "===handler 96");
                    startConnectAnimation();
                    break;
                case 94:
                    Utils.log(1, TAG, "===handler 94");
                    // The retry loop has already cleared this flag itself before posting 94, so
                    // this only confirms it on the main thread.
                    conToFormeWifi = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens step four with nextAction 1 and, unlike message 98, without the goToFour guard.
     */
    private void doAPSetWIFI() {
        Utils.log(1, TAG, "===doAPSetWIFI into");
        configInfro.nextAction = 1;
        ConfigCamStepFourActivity.launch(ConfigCamStepThreeActivity.this,
                configInfro);
        Utils.log(1, TAG, "===doAPSetWIFI out");
    }

    /**
     * 连接wifi
     *
     * @param ssid
     */
    public void wificonnect(String ssid) {
        Utils.log(1, TAG, "==wificonnect into");
        WifiConfiguration localWifiConfiguration = WifiSupport.isExsits(ssid, ConfigCamStepThreeActivity.this);
        if (localWifiConfiguration == null) {
            WifiSupport.addNetWork(
                    WifiSupport.createWifiConfig(ssid, null,
                            WifiSupport.WifiCipherType.WIFICIPHER_NOPASS),
                    ConfigCamStepThreeActivity.this);
        } else {
            WifiSupport.addNetWork(localWifiConfiguration, ConfigCamStepThreeActivity.this);
        }
        Utils.log(1, TAG, "==wificonnect out");

    }

    /*
     * 检查权限 ，
     */
    private boolean checkPermission() {
        // Returns false at the first permission not granted, so it is true only when both location
        // permissions are held.
        for (String permission : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /*
     * 请求权限
     */
    private void requestPermission() {
        Utils.log(1, TAG, "===requestPermission into");
        // Asks for both permissions on every call, without consulting checkPermission first.
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS,
                PERMISSION_REQUEST_CODE);
        Utils.log(1, TAG, "===requestPermission out");
    }

    /**
     * Armed while an attempt to reach the device network is in progress; the receiver acts only
     * while it is true. It is cleared by success, the skip link, btn_next2, the timeout, onResume
     * and onStop.
     */
    boolean conToWifi = false;
    /**
     * Polls every 5 seconds, calling wificonnect each time. The i > 15 check fires on the 17th
     * pass, after 16 sleeps (about 80 seconds), clearing the flag and posting 97. The rest of that
     * pass still runs, so one more attempt and sleep happen before the loop ends.
     */
    Runnable connectWifi = new Runnable() {
        @Override
        public void run() {
            conToWifi = true;
            int i = 0;
            while (conToWifi) {
                if (i > 15) {
                    conToWifi = false;
                    handler.sendEmptyMessage(97);
                }
                i++;
                String temp = "";
                if (configInfro.DeviceId.matches(Utils.DEVICEIDSYNTAX) && Utils.IDHEADSYNTAX.contains("SST"))
                    temp = "0A" + "-" + configInfro.DeviceId;
                else
                    temp = Utils.WIFIHEAD + configInfro.DeviceId;
                wificonnect(temp);
                Utils.log(1, TAG, "连接：" + temp);
                try {
                    // An interruption is only logged, and the loop goes on to its next check.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Utils.log(1, TAG,
                        "ssid：" + wifiUtil.getInfo().getSSID());
            }

        }
    };

    private WiFiUtil wifiUtil;
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * Lets the API 29+ network callback act only once per resume; onResume sets it back to true.
     */
    private boolean isFirst = true;
    /**
     * Started by btn_next2 on its own thread. On API 29+ it asks the system for a Wi-Fi network
     * matching the target name and reports through networkCallback. Below that it arms conToWifi,
     * makes one wificonnect call, and leaves success detection to WifiBroadcastReceiver.
     */
    Runnable connectWifiNew = new Runnable() {
        @Override
        public void run() {
            String temp = "";
            if (configInfro.DeviceId.matches(Utils.DEVICEIDSYNTAX) && Utils.IDHEADSYNTAX.contains("SST"))
                temp = "0A" + "-" + configInfro.DeviceId;
            else
                temp = Utils.WIFIHEAD + configInfro.DeviceId;
            Utils.log(1, TAG, "连接：" + temp);

            if (Build.VERSION.SDK_INT >= 29) {

                // With PATTERN_PREFIX, a target of 0A-ABC matches networks named 0A-ABC as well as
                // 0A-ABC5.
                WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                        .setSsidPattern(new PatternMatcher(temp, PatternMatcher.PATTERN_PREFIX)) //参数1：连接的WiFi名称，参数2：匹配方式
                        .build();
                // Removing NET_CAPABILITY_INTERNET lets the request be satisfied by a device
                // network that has no internet access.
                NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).
                        removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).
                        setNetworkSpecifier(wifiNetworkSpecifier).build();
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        Log.i("==>", "onAvailable success" );
                        Log.i("==>", "network"  + network.toString());
                        // isFirst is reset in onResume, so only the first network made available
                        // after each resume binds the process and sends 98.
                        if (isFirst) {
                            isFirst = false;
                            // Binding routes all of this process's sockets over the device
                            // network, which the system would not otherwise make the default
                            // because it lacks internet.
                            connectivityManager.bindProcessToNetwork(network);
                            conToWifi = false;
                            handler.sendEmptyMessage(98);
                        }
                    }

                    @Override
                    public void onUnavailable() {
                        Log.i("==>",  "onUnavailable fail" );
                        // Failure takes the same route as the polling timeout: message 97 stops
                        // the animation and retries the former network.
                        handler.sendEmptyMessage(97);
                    }
                };
                connectivityManager.requestNetwork(networkRequest, networkCallback);
            } else {
                Log.i("==>","sdk Not more than 29");
                // Arms the receiver, which posts 98 when the phone reaches the target network.
                conToWifi = true;
                wificonnect(temp);
            }

            // Logged immediately after the request, so it usually shows the network from before
            // the switch.
            Utils.log(1, TAG,
                    "ssid：" + wifiUtil.getInfo().getSSID());

        }
    };

    /**
     * True while connectFormeWifi is retrying; cleared by the loop itself, by message 94 and by
     * onStop.
     */
    boolean conToFormeWifi = false;
    /**
     * Retries formerwifi every 5 seconds. The i > 4 check fires on the 6th pass, after 5 sleeps
     * (about 25 seconds), then clears the flag and posts 94; that pass still finishes its attempt
     * and sleep.
     */
    Runnable connectFormeWifi = new Runnable() {
        @Override
        public void run() {
            conToFormeWifi = true;
            int i = 0;
            while (conToFormeWifi) {
                if (i > 4) {
                    conToFormeWifi = false;
                    handler.sendEmptyMessage(94);
                }
                i++;
                String temp = formerwifi;
                // formerwifi is passed exactly as read in initformerwifi, and wificonnect creates
                // an open configuration for it if no saved one matches.
                wificonnect(temp);
                Utils.log(1, TAG, "Forme连接：" + temp);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Utils.log(1, TAG,
                        "Formessid：" + temp);
            }

        }
    };
}
