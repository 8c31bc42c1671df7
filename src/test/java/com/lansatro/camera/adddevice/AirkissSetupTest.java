package com.lansatro.camera.adddevice;

import static com.lansatro.camera.AppStart.joinWifi;
import static com.lansatro.camera.AppStart.wifi;
import static com.lansatro.camera.adddevice.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.*;
import com.lansatro.camera.logcat.ConfigInfro;
import com.ndk.api.sim.SimCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The older Wi-Fi setups of a factory-new camera: AirKiss (smart config) and the three-screen AP wizard. */
@RunWith(RobolectricTestRunner.class)
public class AirkissSetupTest {
    private static final String NEW = "INEW-010005-NEWCM";

    @Before
    public void setUp() {
        reset();
        joinWifi("HomeNet");
    }

    /** The AirKiss intro hands the camera to the router screen; AirKiss sends the router until the camera is online. */
    @Test
    public void airKiss() {
        AppStart.start();
        click(start(AirkissInActivity.class, camera()), R.id.nextstep_btn);
        AirkissSetActivity set = open(AirkissSetActivity.class);
        type(set, R.id.wifiPwd_text, "home2468");
        click(set, R.id.nextstep_btn);
        ConfigInfro cfg = (ConfigInfro) next(ConfigCamStepOneActivity.class).getSerializableExtra("configInfro");
        assertEquals(NEW + "/admin", cfg.DeviceId + "/" + cfg.DevicePwd);

        start(AirkissSendActivity.class, camera().putExtra("WifiName", "HomeNet").putExtra("WifiPwd", "home2468"));
        next(MainActivity.class);
        assertEquals("Wi-Fi set. The camera is restarting, please wait", ShadowToast.getTextOfLatestToast());
        assertEquals("HomeNet", SimCamera.get(NEW).setting("wificfg", "wifissid"));
    }

    /** Intro → router → join the camera's AP, send the Wi-Fi command; on leaving, back to the phone's own network. */
    @Test
    public void threeScreenApWizard() {
        AppStart.saveCamera(NEW, "admin", "Garden", "");
        AppStart.start();
        click(start(TheNextAfterAddOneActivity.class, camera()), R.id.nextstep_btn);
        TheNextAfterAddTwoActivity two = open(TheNextAfterAddTwoActivity.class);
        assertEquals("HomeNet", text(two, R.id.wifiName_text));
        type(two, R.id.wifiPwd_text, "home2468");
        click(two, R.id.nextstep_btn);
        ActivityController<TheNextAfterAddActivity> wizard =
                Robolectric.buildActivity(TheNextAfterAddActivity.class, next(TheNextAfterAddActivity.class)).setup();
        assertEquals("\"IPC-" + NEW + "\"", lastJoined());
        joinWifi("IPC-" + NEW); // Android joins the access point the app asked for
        idle(3);
        next(MainActivity.class);
        assertEquals("Wi-Fi set. The camera is restarting, please wait", ShadowToast.getTextOfLatestToast());
        until(() -> "online".equals(SimCamera.get(NEW).state()));
        assertEquals("HomeNet", SimCamera.get(NEW).setting("wificfg", "wifissid"));
        wizard.pause().stop().destroy();
        assertEquals("\"HomeNet\"", lastJoined());
    }

    /** A wrong camera password: the wizard says so and the phone goes back to its saved home network, key and all. */
    @Test
    public void apWizardWrongPasswordRejoinsTheSavedNetwork() {
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeNet\"";
        home.preSharedKey = "\"home2468\"";
        int saved = wifi().addNetwork(home);
        AppStart.saveCamera(NEW, "wrong123", "Garden", "");
        AppStart.start();
        start(TheNextAfterAddActivity.class, camera().putExtra("WifiName", "HomeNet").putExtra("WifiPwd", "home2468"));
        joinWifi("IPC-" + NEW);
        idle(3);
        // the last test's AirKiss screen may still show its own toast and start the home, so this one is waited for
        until(() -> ShadowToast.showedToast("Wrong password"));
        next(MainActivity.class);
        assertTrue(ShadowToast.showedToast("Wrong password"));
        assertEquals(saved, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
    }

    private static Intent camera() {
        return new Intent().putExtra("DeviceId", NEW).putExtra("DevicePwd", "admin");
    }

    private static String lastJoined() {
        return shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first).SSID;
    }
}
