/*
 * Drives the camera edit screen end to end. Two cameras are saved and the home list is started,
 * and each row's edit button opens CameraEditActivity. An empty password is refused there. A
 * corrected password and a new name for the first camera must reach the database and move its
 * status from 2 to 3. The second camera's new name must show in the simulated camera's nickcfg
 * setting and on the home screen, where the old name is gone.
 */
package com.lansatro.camera.cameranet;

import static com.lansatro.camera.adddevice.Phone.*;
import static org.junit.Assert.*;

import android.widget.*;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.CameraEditActivity;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.sim.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CameraEditTest {

    /** A camera saved with a wrong password gets the right one and a new name; a battery camera's name goes to the camera. */
    @Test
    public void editNameAndPassword() throws Exception {
        // This row is saved with a password other than the one typed later, and the test expects
        // its status to be 2 until the edit and 3 after it.
        AppStart.saveCamera("INEW-010001-PTZAB", "wrong123", "Living room", "");
        AppStart.saveCamera("INEW-010004-BATTY", "batt5678", "Door", "BM1A3");
        MainActivity main = AppStart.start();
        DeviceInfo ptz = MainActivity.list.get(0), battery = MainActivity.list.get(1);
        // Both rows are waited on before any edit, so the edits start from a settled list. The
        // assertion that follows fails here if the wait ended without status 2.
        until(() -> ptz.getStatus() == 2 && battery.getStatus() == 3);
        assertEquals(2, ptz.getStatus());

        CameraEditActivity edit = editRow(main, 0);
        type(edit, R.id.camera_pwd, "");
        click(edit, R.id.camera_edt_btn);
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.camera_edt, "Lounge");
        type(edit, R.id.camera_pwd, "pass1234");
        click(edit, R.id.camera_edt_btn);
        assertEquals("Changed successfully", ShadowToast.getTextOfLatestToast());
        until(() -> ptz.getStatus() == 3);
        assertEquals(3, ptz.getStatus());
        // Read back from the database rather than from MainActivity.list, so the check covers what
        // was stored and not only the in-memory row.
        DeviceInfo saved = Utils.dbhelper.GetAllDevices().get(0);
        saved.close();
        assertEquals("Lounge/pass1234", saved.getDeviceName() + "/" + saved.getDevicePass());

        edit = editRow(main, 1);
        type(edit, R.id.camera_edt, "Front Door");
        click(edit, R.id.camera_edt_btn);
        // Gives the app 500 ms before the camera's nickcfg setting is read.
        AppStart.run(500);
        assertEquals("Front Door", SimCamera.get("INEW-010004-BATTY").setting("nickcfg", "nickname"));
        home(main);
        String shown = AppStart.screen(main);
        // The screen text is the assertion message, so a failure shows what was on screen.
        assertTrue(shown, shown.contains("Lounge\n") && shown.contains("Front Door\n") && !shown.contains("Living room"));
    }

    /** Back on the home screen, the row's edit button. */
    private static CameraEditActivity editRow(MainActivity main, int row) {
        // Going home first puts the list back in front before its rows are looked up by position.
        home(main);
        ((ListView) main.findViewById(R.id.devicesListView)).getChildAt(row).findViewById(R.id.editBtn).performClick();
        return open(CameraEditActivity.class);
    }
}
