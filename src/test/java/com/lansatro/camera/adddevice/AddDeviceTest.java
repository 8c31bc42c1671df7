/*
 * Robolectric tests for adding a camera in three ways: scanning a QR code through CaptureActivity,
 * typing into AddDeviceActivity, and picking from FindDeviceWifiActivity's list. Each test starts
 * the app with AppStart, drives the screens through Phone's static helpers, and waits on the
 * looper where the app works asynchronously. qrFrame builds the NV21 preview frame that the
 * scanner decodes.
 */
package com.lansatro.camera.adddevice;

import static com.lansatro.camera.AppStart.scanSees;
import static com.lansatro.camera.adddevice.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.*;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.logcat.ConfigInfro;
import com.lansatro.camera.utils.Utils;
import com.lansatro.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /** Home "+" opens the scanner; the camera's QR code fills the add screen; the camera is stored, logs in, is listed online. */
    @Test
    public void addScannedCamera() throws Exception {
        MainActivity main = AppStart.start();
        click(main, R.id.addDeviceBtn);
        CaptureActivity capture = open(CaptureActivity.class);
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        // Calls surfaceCreated on each registered callback by hand, so CaptureActivity opens its
        // camera.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(preview.getHolder());
        // camera is private; reflection reaches the instance whose one-shot preview callback is
        // pending.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        // The frame must match the preview size CaptureActivity read back, because decode indexes
        // the bytes with it.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame("INEW-010002-BULLT", size.width, size.height));

        AddDeviceActivity add = open(AddDeviceActivity.class);
        assertEquals("INEW-010002-BULLT", text(add, R.id.deviceId_text));
        type(add, R.id.deviceName_text, "Porch");
        add(add, null, "bullet99");
        next(MainActivity.class);
        DeviceInfo added = MainActivity.list.get(0);
        assertEquals("INEW-010002-BULLT", added.getDeviceId());
        assertEquals(3, added.getStatus());
        assertTrue(Utils.dbhelper.DeviceIsFind("INEW-010002-BULLT"));
        home(main);
        String shown = AppStart.screen(main);
        assertTrue(shown, shown.contains("Porch\n") && shown.contains("Online"));
    }

    /** The id rules, empty fields, a duplicate, and a camera that does not answer within 10 s. */
    @Test
    public void badInputAndUnreachableCamera() {
        AppStart.saveCamera("INEW-010001-PTZAB", "pass1234", "Living room", "");
        AppStart.start();
        // The scanned id INEW-01-BAD fills the id field and is refused as invalid.
        AddDeviceActivity add = start(AddDeviceActivity.class, new Intent().putExtra("scanResult", "INEW-01-BAD"));
        add(add, null, "x");
        assertEquals("Invalid device ID", ShadowToast.getTextOfLatestToast());
        add(add, "", "x");
        assertEquals("Please enter the device ID", ShadowToast.getTextOfLatestToast());
        add(add, "INEW-010001-PTZAB", "");
        assertEquals("Please enter the device password", ShadowToast.getTextOfLatestToast());
        // The saved id with a -G7A1 type suffix still counts as the stored camera.
        add(add, "INEW-010001-PTZAB-G7A1", "pass1234");
        assertEquals("This device has already been added", ShadowToast.getTextOfLatestToast());
        // Not reachable, type unknown: the user picks the model.
        add(add, "INEW-010006-OFFLN", "off12345");
        // Eleven seconds let the 10 s answer timeout run out.
        idle(11);
        next(SelectTypeActivity.class);
        // Not reachable, type given with the id: the guided setup for that type.
        add = start(AddDeviceActivity.class, new Intent().putExtra("scanResult", "INEW-010007-NOCAM-G7A1"));
        add(add, null, "admin123");
        idle(11);
        // The type suffix is split off, so the id and G7A1 travel separately in configInfro.
        ConfigInfro cfg = (ConfigInfro) next(ConfigCamStepOneActivity.class).getSerializableExtra("configInfro");
        assertEquals("INEW-010007-NOCAM", cfg.DeviceId);
        assertEquals("G7A1", cfg.dv_type);
    }

    /** Access points of cameras in the phone's scan and new cameras on the LAN; a tap adds one. */
    @Test
    public void findCamerasNearby() {
        AppStart.saveCamera("INEW-010001-PTZAB", "pass1234", "Living room", "");
        // HomeNet is the phone's own network; the second entry is a camera's access point.
        scanSees("HomeNet", "IPC-INEW-010005-NEWCM");
        AppStart.start();
        FindDeviceWifiActivity find = start(FindDeviceWifiActivity.class, new Intent());
        AppStart.run(1000);
        ListView list = find.findViewById(R.id.net_list);
        String shown = AppStart.screen(find);
        // Three rows: the access point plus the two LAN cameras not yet saved; the stored 010001
        // is not listed.
        assertEquals(shown, 3, list.getAdapter().getCount());
        assertTrue(shown, shown.contains("ID IPC-INEW-010005-NEWCM\n") && shown.contains("ID INEW-010002-BULLT\n")
                && shown.contains("ID INEW-010003-FISHE\n"));
        list.performItemClick(null, 0, 0);
        // The IPC- prefix of the tapped row is dropped from the id handed to the add screen.
        assertEquals("INEW-010005-NEWCM", next(AddDeviceActivity.class).getStringExtra("scanResult"));
    }

    /** Types the id (null: as scanned) and password, with the focus in the password field, and taps "Add". */
    static void add(AddDeviceActivity add, String id, String pwd) {
        if (id != null) type(add, R.id.deviceId_text, id);
        type(add, R.id.devicePass_text, pwd);
        shadowOf(add).setCurrentFocus(add.findViewById(R.id.devicePass_text));
        click(add, R.id.ensureBtn);
    }

    /** An NV21 preview frame with the QR code of text in its middle. */
    private static byte[] qrFrame(String text, int w, int h) throws Exception {
        // The code is scaled and centred in a w x h matrix, and the wide margin keeps it small
        // enough to sit inside the centre square that decode crops.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h,
                Collections.singletonMap(EncodeHintType.MARGIN, 12));
        // NV21 layout: a w*h luma plane followed by interleaved chroma at quarter resolution,
        // which adds w*h/2 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, so the chroma half stays grey; decode reads only luma.
        Arrays.fill(frame, (byte) 128);
        // Row-major luma: byte i is pixel (i % w, i / w), so with w = 640, i = 641 is (1, 1). Dark
        // modules become 0 and light ones 255.
        for (int i = 0; i < w * h; i++) frame[i] = (byte) (qr.get(i % w, i / w) ? 0 : 255);
        return frame;
    }
}
