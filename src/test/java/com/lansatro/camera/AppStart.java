package com.lansatro.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatro.camera.activity.CameraApplication;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.activity.WelcomeActivity;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.sim.SimCamera;
import com.torbemex.ppcs_api.DPS_Service;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Starts the app as the launcher would, under Robolectric, with the server setting on this machine. */
public final class AppStart {

    /**
     * All of these are granted at start, so the app's permission checks pass without dialogs.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The network the phone is on unless a test joins another. */
    public static final String HOME_WIFI = "HomeNet";
    /** This phone's ANDROID_ID: the app's MQTT client ids and topics are made from it; other test processes share the broker. */
    private static final String PHONE_ID = UUID.randomUUID().toString().replace("-", "").substring(0, 16);

    /**
     * Replaced by every start().
     */
    private static ActivityController<MainActivity> home;

    private AppStart() {
    }

    /** The last start's MainActivity controller, to take the app to the background and back. */
    public static ActivityController<MainActivity> home() {
        return home;
    }

    /** Launches WelcomeActivity, answers its permission request, and returns the MainActivity it hands over to. */
    public static MainActivity start() {
        stubs.mqtt.MainServer.startLocal();
        Application app = RuntimeEnvironment.getApplication();
        // A new process starts with these unset; tests of one class share the process.
        try {
            java.lang.reflect.Field f = WelcomeActivity.class.getDeclaredField("isLunched");
            f.setAccessible(true);
            f.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            // Fails at once if the field is renamed or removed, rather than leaving state from the
            // previous test.
            throw new AssertionError(e);
        }
        Utils.workDev = -1;
        MainActivity.list = null;
        CameraApplication.saveServerIp(app, "127.0.0.1");
        // The host's part of a phone: its ANDROID_ID, and Wi-Fi on a network with a scan list (unless the test set them).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, PHONE_ID);
        // Only when the test has not joined a network already.
        if (wifi().getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED) joinWifi(HOME_WIFI);
        if (wifi().getScanResults() == null) scanSees(HOME_WIFI);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // As Android would on bindService: create DPS_Service and hand its binder to the caller.
        Intent service = new Intent(app, DPS_Service.class);
        // Created here because Robolectric does not start a bound service by itself. Every
        // bindService for this intent gets this instance's binder.
        DPS_Service dps = Robolectric.buildService(DPS_Service.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, DPS_Service.class), dps.onBind(service));
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        WelcomeActivity welcome = splash.get();
        // Lets the splash's main-thread work scheduled within 2 s run, after which it has asked
        // for permissions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Answers with request code 2 and grants every permission asked.
        welcome.onRequestPermissionsResult(2, asked, granted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("WelcomeActivity did not hand over to MainActivity: " + next);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // As Android does once the next screen shows: the finished splash stops and goes.
        splash.pause().stop().destroy();
        // Runs whatever the destroy posted before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        home = main;
        return main.get();
    }

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone is on ssid: its connection reports it, and the simulated cameras see the phone there. */
    public static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi()).setConnectionInfo(info);
        SimCamera.phoneWifi = ssid;
    }

    /** The phone's last Wi-Fi scan saw these networks. */
    public static void scanSees(String... ssids) {
        List<ScanResult> scan = new ArrayList<>();
        // Fixed BSSID, open network, -50 dBm at 2412 MHz (channel 1). Only the SSID differs
        // between entries.
        for (String s : ssids) scan.add(ShadowScanResult.newInstance(s, "02:00:00:00:00:01", "[ESS]", -50, 2412));
        shadowOf(wifi()).setScanResults(scan);
    }

    /** Saves a camera as the add-device screen does, before the app starts (type "" for a plain camera). */
    public static void saveCamera(String id, String password, String name, String type) {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.DeviceInsert("0", id, password, name, type);
        db.closeDatabase();
    }

    /** Lets the main looper and the app's threads run for the given time. */
    public static void run(long millis) {
        // Real time, because the app's own threads run on the wall clock. Each round advances the
        // looper by 50 ms for about 20 ms of sleep, so the looper clock runs ahead.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                return;
            }
        }
    }

    /** The texts the activity's screen shows, one visible view a line. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        dump(activity.getWindow().getDecorView(), sb, "");
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb, String indent) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are not printed. Each nesting level adds two spaces of indent.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(indent).append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, indent + "  ");
        }
    }
}
