package com.lansatro.camera.adddevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.AirkissInActivity;
import com.lansatro.camera.activity.AirkissSendActivity;
import com.lansatro.camera.activity.AirkissSetActivity;
import com.lansatro.camera.activity.ConfigCamStepOneActivity;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.activity.TheNextAfterAddActivity;
import com.lansatro.camera.activity.TheNextAfterAddOneActivity;
import com.lansatro.camera.activity.TheNextAfterAddTwoActivity;
import com.lansatro.camera.logcat.ConfigInfro;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.sim.SimCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The older Wi-Fi setups of a factory-new camera: AirKiss (smart config) and the three-screen AP wizard. */
@RunWith(RobolectricTestRunner.class)
public class AirkissSetupTest {
    private static final String NEW = "INEW-010005-NEWCM";

    @Before
    public void factoryNewCamera() {
        SimCamera.resetAll();
        Utils.workDev = -1;
        Phone.joinWifi("HomeNet");
    }

    /** AirKiss intro hands the camera on to the credentials screen; AirKiss sends them until the camera is online. */
    @Test
    public void airKiss() {
        AppStart.start();
        Intent in = new Intent().putExtra("DeviceId", NEW).putExtra("DevicePwd", "admin");
        Robolectric.buildActivity(AirkissInActivity.class, in).setup().get().findViewById(R.id.nextstep_btn).performClick();
        AirkissSetActivity set = Phone.open(AirkissSetActivity.class);
        ((EditText) set.findViewById(R.id.wifiPwd_text)).setText("home2468");
        set.findViewById(R.id.nextstep_btn).performClick();
        ConfigInfro cfg = (ConfigInfro) Phone.next(ConfigCamStepOneActivity.class).getSerializableExtra("configInfro");
        assertEquals(NEW, cfg.DeviceId);
        assertEquals("admin", cfg.DevicePwd);

        Intent send = new Intent().putExtra("DeviceId", NEW).putExtra("DevicePwd", "admin")
                .putExtra("WifiName", "HomeNet").putExtra("WifiPwd", "home2468");
        Robolectric.buildActivity(AirkissSendActivity.class, send).setup();
        Phone.next(MainActivity.class);
        assertEquals("Wi-Fi set. The camera is restarting, please wait", ShadowToast.getTextOfLatestToast());
        assertEquals("HomeNet", SimCamera.get(NEW).setting("wificfg", "wifissid"));
    }

    /** Intro → router name and password → join the camera's AP, send the Wi-Fi command, and rejoin the phone's network on leaving. */
    @Test
    public void threeScreenApWizard() {
        AppStart.saveCamera(NEW, "admin", "Garden", "");
        AppStart.start();
        Intent in = new Intent().putExtra("DeviceId", NEW).putExtra("DevicePwd", "admin");
        Robolectric.buildActivity(TheNextAfterAddOneActivity.class, in).setup().get().findViewById(R.id.nextstep_btn).performClick();
        TheNextAfterAddTwoActivity two = Phone.open(TheNextAfterAddTwoActivity.class);
        assertEquals("HomeNet", ((EditText) two.findViewById(R.id.wifiName_text)).getText().toString());
        ((EditText) two.findViewById(R.id.wifiPwd_text)).setText("home2468");
        two.findViewById(R.id.nextstep_btn).performClick();
        ActivityController<TheNextAfterAddActivity> wizard = Robolectric.buildActivity(TheNextAfterAddActivity.class,
                Phone.next(TheNextAfterAddActivity.class)).setup();
        assertEquals("\"IPC-" + NEW + "\"", lastJoined());
        // Android joins the camera's access point the app asked for.
        Phone.joinWifi("IPC-" + NEW);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Phone.next(MainActivity.class);
        assertEquals("Wi-Fi set. The camera is restarting, please wait", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 50 && !"online".equals(SimCamera.get(NEW).state()); i++) AppStart.run(100);
        assertEquals("HomeNet", SimCamera.get(NEW).setting("wificfg", "wifissid"));
        wizard.pause().stop().destroy();
        assertEquals("\"HomeNet\"", lastJoined());
    }

    private static String lastJoined() {
        return shadowOf(Phone.wifi()).getWifiConfiguration(shadowOf(Phone.wifi()).getLastEnabledNetwork().first).SSID;
    }
}
