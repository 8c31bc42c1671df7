package com.lansatro.camera.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.AddDeviceActivity;
import com.lansatro.camera.activity.AirkissSetActivity;
import com.lansatro.camera.activity.CameraEditActivity;
import com.lansatro.camera.activity.ConfigCamStepFourActivity;
import com.lansatro.camera.activity.ConfigCamStepOneActivity;
import com.lansatro.camera.activity.ConfigCamStepThreeActivity;
import com.lansatro.camera.activity.ConfigCamStepTwoActivity;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.activity.QRcodeSetActivity;
import com.lansatro.camera.activity.ResetActivity;
import com.lansatro.camera.activity.SelectTypeActivity;
import com.lansatro.camera.logcat.ConfigInfro;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.sim.SimCamera;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** Wi-Fi setup of a factory-new camera (in AP mode, on no network yet): by QR code and by its access point. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the last one leaves step 4's listener on port 6000
public class WifiSetupTest {
    private static final String NEW = "INEW-010005-NEWCM";

    /** A fresh camera; no screen of the last test holds a camera (their heartbeats read workDev). */
    @Before
    public void factoryNewCamera() {
        SimCamera.resetAll();
        Utils.workDev = -1;
    }

    /** Home edit → set up network → model G7 → reset picture → router credentials (checked) → QR code the camera reads → online. */
    @Test
    public void qrCodeSetup() throws Exception {
        AppStart.saveCamera(NEW, "admin", "Garden", "");
        Phone.joinWifi("HomeNet");
        MainActivity main = AppStart.start();
        AppStart.run(300);
        assertEquals(-1, MainActivity.list.get(0).getStatus());
        main.findViewById(R.id.editBtn).performClick();
        Phone.open(CameraEditActivity.class).findViewById(R.id.btn_intoairkiss).performClick();
        pickModel(1);
        ResetActivity reset = Phone.open(ResetActivity.class);
        ImageView resetPicture = reset.findViewById(R.id.img_reset);
        assertEquals(R.drawable.reset_sxj_ytj_g7, shadowOf(resetPicture.getDrawable()).getCreatedFromResId());
        reset.findViewById(R.id.btn_next).performClick();

        AirkissSetActivity set = Phone.open(AirkissSetActivity.class);
        assertEquals("HomeNet", ((EditText) set.findViewById(R.id.wifiName_text)).getText().toString());
        credentials(set, "HomeNet", "home");
        assertEquals("The Wi-Fi password must be at least 8 characters", ShadowToast.getTextOfLatestToast());
        credentials(set, "", "home2468");
        assertEquals("The Wi-Fi name is too long", ShadowToast.getTextOfLatestToast());
        credentials(set, "HomeNet", "home2468");

        QRcodeSetActivity qr = Phone.open(QRcodeSetActivity.class);
        ImageView code = qr.findViewById(R.id.img_qrcode);
        for (int i = 0; i < 50 && !(code.getDrawable() instanceof BitmapDrawable); i++) AppStart.run(50);
        assertTrue(SimCamera.get(NEW).scanQrCode(read(((BitmapDrawable) code.getDrawable()).getBitmap())));
        qr.findViewById(R.id.btn_qecode).performClick();
        Phone.next(MainActivity.class);
        assertEquals("online", SimCamera.get(NEW).state());
        assertEquals("HomeNet", SimCamera.get(NEW).setting("wificfg", "wifissid"));
    }

    /** Add → not reachable → model G6 → credentials → steps 1-4: join the camera's AP, send the router, camera comes online. */
    @Test
    public void accessPointSetup() throws Exception {
        Phone.joinWifi("HomeNet");
        Phone.scanSees("HomeNet", "IPC-" + NEW);
        AppStart.start();
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class,
                new Intent().putExtra("scanResult", NEW)).setup().get();
        EditText pwd = add.findViewById(R.id.devicePass_text);
        pwd.setText("admin");
        shadowOf(add).setCurrentFocus(pwd);
        add.findViewById(R.id.ensureBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        pickModel(0);
        credentials(Phone.open(AirkissSetActivity.class), "HomeNet", "home2468");

        Phone.open(ConfigCamStepOneActivity.class).findViewById(R.id.btn_next).performClick();
        ConfigCamStepTwoActivity two = Phone.open(ConfigCamStepTwoActivity.class);
        assertEquals("HomeNet", ((EditText) two.findViewById(R.id.wifiName_text)).getText().toString());
        ((EditText) two.findViewById(R.id.wifiPwd_text)).setText("home2468");
        two.findViewById(R.id.btn_next).performClick();
        ConfigCamStepThreeActivity three = Phone.open(ConfigCamStepThreeActivity.class);
        three.findViewById(R.id.btn_next2).performClick();
        ConnectivityManager cm = (ConnectivityManager) three.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int i = 0; i < 50 && shadowOf(cm).getNetworkCallbacks().isEmpty(); i++) AppStart.run(50);
        // Android finds the camera's access point for the app's request and joins it.
        Phone.joinWifi("IPC-" + NEW);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(ShadowNetwork.newInstance(7));
        shadowOf(Looper.getMainLooper()).idle();

        Phone.open(ConfigCamStepFourActivity.class);
        Phone.next(MainActivity.class);
        for (int i = 0; i < 50 && !"online".equals(SimCamera.get(NEW).state()); i++) AppStart.run(100);
        assertEquals("online", SimCamera.get(NEW).state());
        assertEquals("HomeNet", SimCamera.get(NEW).setting("wificfg", "wifissid"));
    }

    /** A wrong router password: the camera stays on its AP; after the countdown the failure notice, then back to step 2. */
    @Test
    public void wrongRouterPasswordGoesBackToStepTwo() {
        Phone.joinWifi("IPC-" + NEW);
        AppStart.start();
        ConfigInfro cfg = new ConfigInfro();
        cfg.DeviceId = NEW;
        cfg.DevicePwd = "admin";
        cfg.wifiName = "HomeNet";
        cfg.wifiPassWord = "wrong-key";
        ConfigCamStepFourActivity four = Robolectric.buildActivity(ConfigCamStepFourActivity.class,
                new Intent().putExtra("configInfro", cfg)).setup().get();
        AppStart.run(2500);
        assertEquals("ap", SimCamera.get(NEW).state());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertEquals(four.getString(R.string.config_cam_four_step_notic_3),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Phone.next(ConfigCamStepTwoActivity.class);
    }

    private static void pickModel(int position) {
        SelectTypeActivity select = Phone.open(SelectTypeActivity.class);
        GridView grid = select.findViewById(R.id.gd_type);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void credentials(Activity set, String ssid, String key) {
        ((EditText) set.findViewById(R.id.wifiName_text)).setText(ssid);
        ((EditText) set.findViewById(R.id.wifiPwd_text)).setText(key);
        set.findViewById(R.id.nextstep_btn).performClick();
    }

    /** What a camera's lens reads from the QR code on the phone's screen. */
    private static String read(Bitmap bm) throws Exception {
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
    }
}
