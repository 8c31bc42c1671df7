package com.lansatro.camera.adddevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lansatro.camera.AppStart;
import com.ndk.api.sim.SimCamera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/** The phone around the app in these tests: its Wi-Fi as Android reports it, and the screens the app starts. */
public final class Phone {
    private Phone() {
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
        for (String s : ssids) scan.add(ShadowScanResult.newInstance(s, "02:00:00:00:00:01", "[ESS]", -50, 2412));
        shadowOf(wifi()).setScanResults(scan);
    }

    /** The next screen the app starts (waiting up to 5 s); it must be cls. */
    public static Intent next(Class<? extends Activity> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100; i++) {
            Intent next = app.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                assertEquals(cls.getName(), next.getComponent().getClassName());
                return next;
            }
            AppStart.run(50);
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    /** Opens the next screen the app starts, which must be cls. */
    public static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, next(cls)).setup().get();
    }
}
