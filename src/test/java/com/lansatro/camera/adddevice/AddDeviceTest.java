package com.lansatro.camera.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.AddDeviceActivity;
import com.lansatro.camera.activity.ConfigCamStepOneActivity;
import com.lansatro.camera.activity.FindDeviceWifiActivity;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.activity.SelectTypeActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.logcat.ConfigInfro;
import com.lansatro.camera.utils.Utils;
import com.lansatro.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /** Home "+" opens the scanner; the camera's QR code fills the add screen; the camera is stored, logs in and is listed online. */
    @Test
    public void scannedCameraIsAddedAndListedOnline() throws Exception {
        MainActivity main = AppStart.start();
        Phone.scanSees();
        main.findViewById(R.id.addDeviceBtn).performClick();
        CaptureActivity capture = Phone.open(CaptureActivity.class);
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(holder);
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame("INEW-010002-BULLT", size.width, size.height));

        AddDeviceActivity add = Phone.open(AddDeviceActivity.class);
        assertEquals("INEW-010002-BULLT", text(add, R.id.deviceId_text));
        ensure(add, null, "bullet99", "Porch");
        Phone.next(MainActivity.class);
        DeviceInfo added = MainActivity.list.get(MainActivity.list.size() - 1);
        assertEquals("INEW-010002-BULLT", added.getDeviceId());
        assertEquals(3, added.getStatus());
        assertTrue(Utils.dbhelper.DeviceIsFind("INEW-010002-BULLT"));
        // Back on the home screen (MainActivity is singleTask): its list is refreshed on resume.
        main.getFragmentManager().findFragmentById(R.id.fl_content).onResume();
        AppStart.run(500);
        String home = AppStart.screen(main);
        assertTrue(home, home.contains("Porch\n") && home.contains("Online"));
    }

    /** The id rules, empty fields, a duplicate, and a camera that does not answer within 10 s. */
    @Test
    public void badInputAndUnreachableCamera() throws Exception {
        AppStart.saveCamera("INEW-010001-PTZAB", "pass1234", "Living room", "");
        AppStart.start();
        Phone.scanSees();
        AddDeviceActivity add = addScreen("INEW-01-BAD");
        ensure(add, null, "x", "");
        assertEquals("Invalid device ID", ShadowToast.getTextOfLatestToast());
        ensure(add, "", "x", "");
        assertEquals("Please enter the device ID", ShadowToast.getTextOfLatestToast());
        ensure(add, "INEW-010001-PTZAB", "", "");
        assertEquals("Please enter the device password", ShadowToast.getTextOfLatestToast());
        ensure(add, "INEW-010001-PTZAB-G7A1", "pass1234", "");
        assertEquals("This device has already been added", ShadowToast.getTextOfLatestToast());

        // Not reachable and of unknown type: the user picks the model.
        ensure(add, "INEW-010006-OFFLN", "off12345", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Phone.next(SelectTypeActivity.class);
        // Not reachable, type given with the id: straight to the guided setup for that type.
        add = addScreen("INEW-010007-NOCAM-G7A1");
        ensure(add, null, "admin123", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent step1 = Phone.next(ConfigCamStepOneActivity.class);
        ConfigInfro cfg = (ConfigInfro) step1.getSerializableExtra("configInfro");
        assertEquals("INEW-010007-NOCAM", cfg.DeviceId);
        assertEquals("G7A1", cfg.dv_type);
    }

    /** Cameras nearby: access points of cameras in the phone's scan and new cameras on the LAN; a tap adds one. */
    @Test
    public void findCamerasNearby() {
        AppStart.saveCamera("INEW-010001-PTZAB", "pass1234", "Living room", "");
        Phone.scanSees("HomeNet", "IPC-INEW-010005-NEWCM");
        AppStart.start();
        FindDeviceWifiActivity find = Robolectric.buildActivity(FindDeviceWifiActivity.class).setup().get();
        AppStart.run(1000);
        ListView list = find.findViewById(R.id.net_list);
        String shown = AppStart.screen(find);
        assertEquals(shown, 3, list.getAdapter().getCount());
        assertTrue(shown, shown.contains("ID IPC-INEW-010005-NEWCM\n") && shown.contains("ID INEW-010002-BULLT\n")
                && shown.contains("ID INEW-010003-FISHE\n"));
        list.performItemClick(null, 0, 0);
        assertEquals("INEW-010005-NEWCM", Phone.next(AddDeviceActivity.class).getStringExtra("scanResult"));
        list.performItemClick(null, 1, 1);
        assertEquals("INEW-010002-BULLT", Phone.next(AddDeviceActivity.class).getStringExtra("scanResult"));
    }

    private static AddDeviceActivity addScreen(String scanned) {
        Intent i = new Intent().putExtra("scanResult", scanned);
        return Robolectric.buildActivity(AddDeviceActivity.class, i).setup().get();
    }

    /** Fills the fields (null leaves the id as it is), taps the password field, then "Add". */
    private static void ensure(AddDeviceActivity add, String id, String pwd, String name) {
        if (id != null) ((EditText) add.findViewById(R.id.deviceId_text)).setText(id);
        ((EditText) add.findViewById(R.id.deviceName_text)).setText(name);
        EditText pass = add.findViewById(R.id.devicePass_text);
        pass.setText(pwd);
        pass.requestFocus();
        shadowOf(add).setCurrentFocus(pass);
        add.findViewById(R.id.ensureBtn).performClick();
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** An NV21 preview frame showing the QR code of text in its middle. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int qx = x - (width - side) / 2, qy = y - (height - side) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && qr.get(qx, qy);
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
