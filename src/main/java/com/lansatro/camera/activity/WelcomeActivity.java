/*
 * Shows a splash screen that prepares the app and then hands off to MainActivity. When a server IP
 * is already stored, setup starts at once; otherwise SelectIpActivity is asked for one, and the
 * same setup runs on an OK result. Setup starts MQTT work on a background thread and queues two
 * delayed messages on welHandler: at 2 s the permission flow begins, and at 5 s the whole screen
 * becomes tappable. The move to MainActivity always goes through toHome, reached from a tap or
 * from the handler's default branch, and a broadcast receiver can mark the launch as push-started
 * before then.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.mqtt.Mqtt;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.PermissionUtils;
import com.lansatro.camera.utils.Utils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.Set;

public class WelcomeActivity extends Activity implements View.OnClickListener {

    /**
     * Gets this activity as its click listener only when message 1 arrives, so a tap skips ahead
     * to MainActivity only from 5 s after setup.
     */
    private RelativeLayout whole_layout;
    private ImageView img_wait;
    private DisplayMetrics displayMetrics;
    private int screenWidth;
    private int screenHeight;
    Animation anim;
    private ImageView startBtn;
    /**
     * Cleared by onClick, so a default-branch message that arrives after a tap does not call
     * toHome a second time.
     */
    boolean inter = true;
    LinearLayout center_text;

    /**
     * Process-wide guard so a second launch while the app runs finishes at once. The instance
     * that set it clears it in onDestroy unless it started MainActivity, which ends the process
     * when it closes; the exit in onKeyDown also resets it.
     */
    static boolean isLunched;
    /**
     * Set by toHome, so onDestroy leaves isLunched set once MainActivity has been started.
     */
    private boolean homeStarted;
    private MyReceiver receiver;

    private static final String CODELABS_ACTION2 = "com.huawei.codelabpush.action2";
    String TAG = "WelcomeActivity";

    /**
     * The full permission set that is requested with argument 2; the storage-only request uses
     * just the two external-storage entries.
     */
    private String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
            Manifest.permission.CAPTURE_AUDIO_OUTPUT, Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WAKE_LOCK, Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.DISABLE_KEYGUARD, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Set by MyReceiver when a broadcast carries msg "1"; toHome then adds the extra "from" =
     * "DPS_Service" to the MainActivity intent.
     */
    private boolean isPush = false;

    @SuppressLint("HandlerLeak")
    private Handler welHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is queued 5 s after init; if toHome runs earlier, it clears the queue
                // and this case never runs.
                case 1:
                    whole_layout.setOnClickListener(WelcomeActivity.this);
                    break;
                case 2:
                    // Runtime permissions exist only from API 23. Older devices skip the
                    // permission flow and reach toHome about 1 s later, roughly 3 s after init.
                    if (Build.VERSION.SDK_INT >= 23)
                        getPermission();
                    // 投递空 Runnable 会以 what=0 回到 handleMessage，进入 default 分支
                    else welHandler.postDelayed(null, 1000);
                    break;
                default:
                    // Reached by the null-Runnable posts here and in onRequestPermissionsResult,
                    // both of which arrive with what 0.
                    if (inter) toHome();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A duplicate launch returns before the receiver is registered, so its onDestroy finds
        // receiver null and does not clear the flag the running instance set.
        if (isLunched) {
            finish();
            return;
        } else {
            isLunched = true;
        }
        Log.i("==>", "==启动=WelcomeActivity");

        setContentView(R.layout.welcome_activity_layout);
        // With no stored server IP, nothing is scheduled here; on RESULT_CANCELED only a toast
        // appears, and the splash stays until back exits the process.
        if (!TextUtils.isEmpty(CameraApplication.instance.getServerIp(this))) {
            getlinkpointlist();
            init();

            Utils.refreshlogfile();
            // commit writes synchronously, so alarm_wifi is stored as true before the handler
            // messages start.
            getSharedPreferences("alarm", MODE_PRIVATE).edit().putBoolean("alarm_wifi", true).commit();

        } else {
            // Request code 1 is matched in onActivityResult, which repeats the setup steps above
            // on RESULT_OK.
            startActivityForResult(new Intent(this, SelectIpActivity.class), 1);
        }

        // Registered on both paths, so a push broadcast can set isPush while the user is still
        // choosing a server address.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CODELABS_ACTION2);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            welHandler.removeCallbacksAndMessages(null);
            // Unregistering and clearing queued messages stops a delayed message from calling
            // toHome on a destroyed activity.
            if (!homeStarted) isLunched = false;
        }
        super.onDestroy();
    }

    private void getIntentData(Intent Intent) {
        if (Intent != null) {
            //消息id
            String msgId = Intent.getStringExtra("_push_msgid");
            //指令类型
            String command = Intent.getStringExtra("_push_cmd_type");
            //和通知信息相关的通知的id
            int notifyId = Intent.getIntExtra("_push_notifyid", -1);
            Bundle extras = Intent.getExtras();
            if (extras != null) {
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    String value = extras.get(key).toString();
                    Log.i(TAG, "receive data from push, key = " + key + ", content = " + value);
                    if ("_push_cmd_type".equals(key)) {
                        if ("cosa".equals(value))
                            isPush = true;
                    }
                }
            }
            Log.i(TAG, "receive data from push, msgId = " + msgId + ", cmd = " + command + ", notifyId = " + notifyId);
        } else {
            Log.i(TAG, "intent = null");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 1, from SelectIpActivity, is handled; other result codes are only logged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                getlinkpointlist();
                init();

                Utils.refreshlogfile();
                getSharedPreferences("alarm", MODE_PRIVATE).edit().putBoolean("alarm_wifi", true).commit();

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(WelcomeActivity.this, getString(R.string.server_address) + getString(R.string.nothing), Toast.LENGTH_SHORT).show();
            }
        }
        Log.i(TAG, String.valueOf(requestCode));
        Log.i(TAG, String.valueOf(resultCode));
    }

    private void getlinkpointlist() {
        // Mqtt.updata and then Mqtt.init(1) run in that order on one new thread, off the UI
        // thread, and are not awaited before the splash moves on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.lansatro.camera.mqtt.Mqtt.updata();
                com.lansatro.camera.mqtt.Mqtt.init(1);
            }
        }).start();
        test();
    }

    protected void init() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        whole_layout = (RelativeLayout) findViewById(R.id.whole_layout);
        center_text = (LinearLayout) findViewById(R.id.center_text);

        if (Manager.customMade) center_text.setVisibility(View.GONE);

        img_wait = (ImageView) findViewById(R.id.img_wait);
        anim = AnimationUtils.loadAnimation(this, R.anim.rotate_welcome_bdw);

        // Message 2 (2 s) is sent first and starts permissions; message 1 (5 s) enables tapping
        // only if the splash is still showing then.
        welHandler.sendEmptyMessageDelayed(1, 5000);

        welHandler.sendEmptyMessageDelayed(2, 2000);
    }

    private void initLogger() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder().showThreadInfo(false).methodCount(2).methodOffset(7).tag("POWER").build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }

    @Override
    public void onClick(View view) {
        // Cleared before toHome, so a default-branch message already in flight cannot launch
        // MainActivity again.
        inter = false;
        toHome();
    }

    private void toHome() {
        // Clearing the queue first drops the pending messages 1 and 2, so neither fires after the
        // hand-off.
        welHandler.removeCallbacksAndMessages(null);
        homeStarted = true;
        Intent I = new Intent(WelcomeActivity.this, MainActivity.class);
        if (isPush) I.putExtra("from", "DPS_Service");
        startActivity(I);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Ending the process also drops the static isLunched flag; other keys return false
            // without calling super.
            System.exit(0);
        }

        return false;
    }

    boolean storage = false;

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void getPermission() {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            storage = true;
        else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.checkPermissionArray(this, permissionArray, 2);
        } else {
            Utils.log(1, TAG, "requestPermissions---１");
            PermissionUtils.checkPermissionArray(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        // Runs on every branch above, so the full set is always requested at least once.
        PermissionUtils.checkPermissionArray(this, permissionArray, 2);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        Utils.log(1, TAG, "shouldShowRequestPermissionRationale==" + permission);
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.log(1, TAG, "onRequestPermissionsResult==" + requestCode + "----count:" + permissions.length);

        // Only the two storage permissions are acted on; results for every other permission are
        // only logged.
        for (int i = 0; i < permissions.length; i++) {
            Utils.log(1, TAG, "requestPermissions---:" + permissions[i] + " -- " + grantResults[i]);
            switch (permissions[i]) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:

                    if (i < grantResults.length) {
                        Utils.log(1, TAG, "onRequestPermissionsResult==EXTERNAL_STORAGE=grantResults[i]:" + grantResults[i]);
                        if (!(grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                            Utils.log(1, TAG, "onRequestPermissionsResult==EXTERNAL_STORAGE=finish:" + requestCode);
                            switch (requestCode) {
                                // A storage denial from the storage-only request opens this app's
                                // system settings page in a new task and closes the splash. If
                                // that page cannot be opened, a toast asks the user to change the
                                // settings by hand before the splash closes.
                                case 1: {
                                    try {
                                        Utils.log(1, TAG, "无法正常运行，请开启应用权限！==should get Permission");
                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    } catch (Exception e) {
                                        Utils.log(1, TAG, "跳转失败，请手动跳转进行权限设置..go to set error");
                                        Toast.makeText(this, R.string.text_gotopermissionset_fail, Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                }
                                break;
                                case 2:
                                    // A storage denial during the full-set request just closes the
                                    // splash.
                                    finish();
                                    break;
                            }
                        } else {
                            storage = true;
                            // Once storage is granted, the full set is requested with argument 2,
                            // and its result arrives back here.
                            PermissionUtils.checkPermissionArray(this, permissionArray, 2);
                        }
                    } else finish();
                    break;
            }
        }
        Utils.log(1, TAG, "onRequestPermissionsResult==" + requestCode + "--finished");
        // A result listing more than two permissions came from a full-set request, so the
        // storage-only result (exactly two) never moves on by itself. Example: a storage-only
        // grant sets storage, then the follow-up full request with granted storage posts the null
        // Runnable, which reaches toHome after 100 ms.
        if (permissions.length > 2 && storage) {
            welHandler.postDelayed(null, 100);
        }
    }

    private void test() {
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = null;
            Bundle bundle = intent.getExtras();
            Log.i("==>", "华为 MyReceiver");
            if (bundle != null) {
                data = bundle.getString("msg");
                // Only the exact string "1" marks the launch as push-started; any other value, or
                // a missing bundle, leaves isPush unchanged.
                if (data != null) {
                    Log.i("==>", "华为 MyReceiver =" + "content = " + " " + data);
                    if (data.equals("1")) {
                        isPush = true;
                    }
                }
            }
        }
    }
}
