package com.lansatro.camera.cameranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.CameraEditActivity;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.adddevice.Phone;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.sim.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraEditTest {

    /** A camera saved with a wrong password gets the right one and its new name; a battery camera's name goes to the camera. */
    @Test
    public void editNameAndPassword() throws Exception {
        AppStart.saveCamera("INEW-010001-PTZAB", "wrong123", "Living room", "");
        AppStart.saveCamera("INEW-010004-BATTY", "batt5678", "Door", "BM1A3");
        MainActivity main = AppStart.start();
        DeviceInfo ptz = MainActivity.list.get(0), battery = MainActivity.list.get(1);
        for (int i = 0; i < 50 && (ptz.getStatus() != 2 || battery.getStatus() != 3); i++) AppStart.run(100);
        assertEquals(2, ptz.getStatus());

        CameraEditActivity edit = editRow(main, 0);
        setText(edit, R.id.camera_pwd, "");
        edit.findViewById(R.id.camera_edt_btn).performClick();
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        setText(edit, R.id.camera_edt, "Lounge");
        setText(edit, R.id.camera_pwd, "pass1234");
        edit.findViewById(R.id.camera_edt_btn).performClick();
        assertEquals("Changed successfully", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 50 && ptz.getStatus() != 3; i++) AppStart.run(100);
        assertEquals(3, ptz.getStatus());
        DeviceInfo saved = Utils.dbhelper.GetAllDevices().get(0);
        saved.close();
        assertEquals("Lounge", saved.getDeviceName());
        assertEquals("pass1234", saved.getDevicePass());

        edit = editRow(main, 1);
        setText(edit, R.id.camera_edt, "FrontDoor");
        edit.findViewById(R.id.camera_edt_btn).performClick();
        AppStart.run(500);
        assertEquals("FrontDoor", SimCamera.get("INEW-010004-BATTY").setting("nickcfg", "nickname"));
        String home = AppStart.screen(main);
        assertTrue(home, home.contains("Lounge\n") && home.contains("FrontDoor\n") && !home.contains("Living room"));
    }

    /** Back on the home screen, the row's edit button. */
    private static CameraEditActivity editRow(MainActivity main, int row) {
        Fragment home = main.getFragmentManager().findFragmentById(R.id.fl_content);
        home.onResume();
        AppStart.run(300);
        ListView list = main.findViewById(R.id.devicesListView);
        list.getChildAt(row).findViewById(R.id.editBtn).performClick();
        return Phone.open(CameraEditActivity.class);
    }

    private static void setText(CameraEditActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
