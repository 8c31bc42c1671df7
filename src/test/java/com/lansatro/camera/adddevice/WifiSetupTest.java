/*
 * Drives the Wi-Fi setup of a factory-new camera through the app's real screens under Robolectric.
 * The Phone helpers start each screen the app launches, type into its fields and tap its buttons,
 * while SimCamera plays the device and answers the app. The access-point test and the QR-code test
 * pass only once the camera has stored the home router's SSID under wificfg/wifissid. The
 * wrong-key test checks that step four's failure path leads back to step two. It also checks that
 * step four holds UDP port 6000 while it runs and frees the port after pause and stop.
 */
package com.lansatro.camera.adddevice;

import static com.lansatro.camera.AppStart.joinWifi;
import static com.lansatro.camera.AppStart.scanSees;
import static com.lansatro.camera.adddevice.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.*;
import com.lansatro.camera.logcat.ConfigInfro;
import com.ndk.api.sim.SimCamera;

import java.net.BindException;
import java.net.DatagramSocket;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Wi-Fi setup of a factory-new camera (AP mode: on no network yet), by QR code and by its access point. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the last one leaves step 4's listener on port 6000
public class WifiSetupTest {
    /**
     * Every test here uses this one device id; the camera's access point is always named "IPC-"
     * followed by it.
     */
    private static final String NEW = "INEW-010005-NEWCM";

    @Before
    public void setUp() {
        // Only the cameras and workDev are reset here, because each test joins its own network:
        // wrongRouterKey starts already on the camera's access point rather than on HomeNet.
        reset();
    }

    /** Add → no answer → model G6 → router → steps 1-4: join the camera's AP, send the router, the camera comes online. */
    @Test
    public void accessPointSetup() {
        joinWifi("HomeNet");
        scanSees("HomeNet", "IPC-" + NEW);
        AppStart.start();
        AddDeviceTest.add(start(AddDeviceActivity.class, new Intent().putExtra("scanResult", NEW)), null, "admin");
        // Eleven seconds of main-looper time pass with no answer from the new camera; after that,
        // pickModel expects the next started screen to be SelectTypeActivity.
        idle(11);
        // Grid position 0 is the G6 entry of this test's path; qrCodeSetup picks position 1 for
        // the G7.
        pickModel(0);
        router(open(AirkissSetActivity.class), "HomeNet", "home2468");
        click(open(ConfigCamStepOneActivity.class), R.id.btn_next);
        // Step two is pre-filled with the phone's current SSID, which setUp-free
        // joinWifi("HomeNet") set above.
        ConfigCamStepTwoActivity two = open(ConfigCamStepTwoActivity.class);
        assertEquals("HomeNet", text(two, R.id.wifiName_text));
        type(two, R.id.wifiPwd_text, "home2468");
        click(two, R.id.btn_next);
        ConfigCamStepThreeActivity three = open(ConfigCamStepThreeActivity.class);
        click(three, R.id.btn_next2);
        ConnectivityManager cm = (ConnectivityManager) three.getSystemService(Context.CONNECTIVITY_SERVICE);
        // until polls for up to 5 s until step three has registered a network callback; firing
        // onAvailable before that would reach no listener and step four would never start.
        until(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty());
        // Android finds the camera's access point the app asks for and joins it.
        joinWifi("IPC-" + NEW);
        // Every registered callback hears that a network, built with net id 7, became available,
        // as Android would report after joining the camera's AP.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(ShadowNetwork.newInstance(7));
        open(ConfigCamStepFourActivity.class);
        next(MainActivity.class);
        until(() -> "online".equals(SimCamera.get(NEW).state()));
        assertEquals("HomeNet", SimCamera.get(NEW).setting("wificfg", "wifissid"));
    }

    /** Home edit → set up network → model G7 → reset picture → router (checked) → QR code the camera reads → online. */
    @Test
    public void qrCodeSetup() throws Exception {
        // The camera is saved before start, so the home list holds it at position 0; still in AP
        // mode, it reads status -1 after 300 ms.
        AppStart.saveCamera(NEW, "admin", "Garden", "");
        joinWifi("HomeNet");
        MainActivity main = AppStart.start();
        AppStart.run(300);
        assertEquals(-1, MainActivity.list.get(0).getStatus());
        click(main, R.id.editBtn);
        click(open(CameraEditActivity.class), R.id.btn_intoairkiss);
        pickModel(1);
        ResetActivity reset = open(ResetActivity.class);
        ImageView picture = reset.findViewById(R.id.img_reset);
        // Model position 1 must lead to the G7 reset picture; getCreatedFromResId returns the
        // resource the drawable was inflated from.
        assertEquals(R.drawable.reset_sxj_ytj_g7, shadowOf(picture.getDrawable()).getCreatedFromResId());
        click(reset, R.id.btn_next);
        AirkissSetActivity set = open(AirkissSetActivity.class);
        assertEquals("HomeNet", text(set, R.id.wifiName_text));
        // A refused entry leaves the same AirkissSetActivity open, so all three tries reuse it: a
        // 4-character key is refused, then an empty name, and only the third entry starts the QR
        // screen.
        router(set, "HomeNet", "home");
        assertEquals("The Wi-Fi password must be at least 8 characters", ShadowToast.getTextOfLatestToast());
        router(set, "", "home2468");
        assertEquals("The Wi-Fi name is too long", ShadowToast.getTextOfLatestToast());
        router(set, "HomeNet", "home2468");

        QRcodeSetActivity qr = open(QRcodeSetActivity.class);
        ImageView code = qr.findViewById(R.id.img_qrcode);
        // The code image may appear after the screen opens, so this waits up to 5 s for the
        // ImageView to hold a BitmapDrawable.
        until(() -> code.getDrawable() instanceof BitmapDrawable);
        // The QR text decoded by read is handed to the simulated camera, whose return value tells
        // whether it accepted the code.
        assertTrue(SimCamera.get(NEW).scanQrCode(read(((BitmapDrawable) code.getDrawable()).getBitmap())));
        click(qr, R.id.btn_qecode);
        next(MainActivity.class);
        assertEquals("online", SimCamera.get(NEW).state());
        assertEquals("HomeNet", SimCamera.get(NEW).setting("wificfg", "wifissid"));
    }

    /** A wrong router key: the camera stays on its AP; after the countdown, the failure notice, then back to step 2. */
    @Test
    public void wrongRouterKey() throws Exception {
        // The phone starts on the camera's AP, so step four is opened directly with a hand-built
        // ConfigInfro instead of going through steps one to three.
        joinWifi("IPC-" + NEW);
        AppStart.start();
        ConfigInfro cfg = new ConfigInfro();
        cfg.DeviceId = NEW;
        cfg.DevicePwd = "admin";
        cfg.wifiName = "HomeNet";
        cfg.wifiPassWord = "wrong-key";
        ActivityController<ConfigCamStepFourActivity> c =
                Robolectric.buildActivity(ConfigCamStepFourActivity.class, new Intent().putExtra("configInfro", cfg)).setup();
        Activity four = c.get();
        // About 2.5 s of app and camera time pass; with the wrong key, the camera must still be in
        // state "ap".
        AppStart.run(2500);
        assertEquals("ap", SimCamera.get(NEW).state());
        // Eighty seconds of main-looper time pass to run out step four's countdown; the latest
        // alert dialog must then carry the third step-four notice.
        idle(80);
        assertEquals(four.getString(R.string.config_cam_four_step_notic_3),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        next(ConfigCamStepTwoActivity.class);
        assertThrows(BindException.class, () -> new DatagramSocket(6000)); // step 4 listens for the camera
        // Only pause and stop are driven, not destroy, so the port must already be freed by
        // stopping.
        c.pause().stop();
        // Half a second lets the listener close before the test binds port 6000 itself; a
        // BindException here would fail the test.
        AppStart.run(500);
        new DatagramSocket(6000).close(); // and lets the port go when it stops
    }

    /**
     * Opens the model picker from the next started intent and clicks one item; getView builds a
     * fresh row for that position, and the position doubles as the item id.
     */
    private static void pickModel(int position) {
        GridView grid = open(SelectTypeActivity.class).findViewById(R.id.gd_type);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * Fills in both router fields and taps next, without checking the outcome; callers assert the
     * toast or the next screen.
     */
    private static void router(Activity set, String ssid, String key) {
        type(set, R.id.wifiName_text, ssid);
        type(set, R.id.wifiPwd_text, key);
        click(set, R.id.nextstep_btn);
    }

    /** What the camera's lens reads from the QR code on the phone's screen. */
    private static String read(Bitmap bm) throws Exception {
        // The pixels are copied row by row with a stride of w into one int array, which
        // RGBLuminanceSource reads as ARGB; decode throws if no QR code is found.
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }
}
