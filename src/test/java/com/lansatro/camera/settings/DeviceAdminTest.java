/*
 * Drives the guest-password, admin-password, PTZ, SD-card and clock screens of one simulated PTZ
 * camera through its settings hub, the way a user taps them. Each test starts from `open`, which
 * resets the simulated cameras and saves a fresh device, then enters screens with `tap`. Each test
 * types or clicks inputs, checks the toast text, and waits with `until` for the screen to finish
 * or the camera state to change. Results are checked in three places: the settings stored by
 * `SimCamera`, the local device database, and the same screen reopened from the hub.
 */
package com.lansatro.camera.settings;

import static com.lansatro.camera.settings.Hub.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.db.DeviceInfo;
import com.ndk.api.sim.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {

    /**
     * Camera id shared by `open` and `SimCamera.get`, so assertions read back the same simulated
     * device the app is talking to.
     */
    private static final String PTZ = "INEW-010001-PTZAB";

    /**
     * Sets `values[i]` into `fields[i]` in order, then taps `button`. `values` must have at least
     * as many entries as `fields`, and any extra values are ignored.
     */
    private static void fill(Activity a, int button, int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) type(a, fields[i], values[i]);
        a.findViewById(button).performClick();
    }

    @Test
    public void guestThenAdminPasswordReconnects() throws Exception {
        Activity hub = open(PTZ, "pass1234", "");
        Activity guest = tap(hub, R.id.set_guest_pwd);
        int[] two = {R.id.enter_password_edt, R.id.ensure_password_edt};
        fill(guest, R.id.guest_password_btn, two, "pass1234", "pass1234");
        // A guest password equal to the admin password "pass1234" is refused before anything is
        // sent.
        assertEquals(str(R.string.guestpwd_adminpwd_same), toast());
        // "gu est" contains a space, and the screen rejects it as invalid.
        fill(guest, R.id.guest_password_btn, two, "gu est", "gu est");
        assertEquals(str(R.string.new_password_invalid), toast());
        fill(guest, R.id.guest_password_btn, two, "guest77", "guest77");
        until(guest::isFinishing);

        Activity admin = tap(hub, R.id.set_admin_pwd);
        int[] three = {R.id.old_password_edt, R.id.new_password_edt, R.id.password_again_edt};
        // An old password that does not match the saved one is refused.
        fill(admin, R.id.manager_password_btn, three, "wrong", "newpass9", "newpass9");
        assertEquals(str(R.string.password_fail_toast), toast());
        fill(admin, R.id.manager_password_btn, three, "pass1234", "guest77", "guest77");
        // A new admin password equal to the guest password just set is refused. The test waits for
        // this toast rather than asserting it at once.
        until(() -> str(R.string.guestpwd_adminpwd_same).equals(toast()));
        DeviceInfo device = MainActivity.list.get(0);
        // The session index is recorded before the accepted change so that the check below can see
        // the device reconnect under a new index.
        int session = device.getIndex();
        fill(admin, R.id.manager_password_btn, three, "pass1234", "newpass9", "newpass9");
        until(admin::isFinishing);
        // Status 3 is the value `open` waits for, so this waits until the device has reconnected
        // with a new session.
        until(() -> device.getIndex() != session && device.getStatus() == 3);
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        // The new password must also be persisted as the first saved device's password.
        assertEquals("newpass9", db.GetAllDevices().get(0).getDevicePass());
    }

    @Test
    public void ptzReturnAndSdCard() {
        Activity hub = open(PTZ, "pass1234", "");
        Activity ptz = tap(hub, R.id.set_ptz);
        // Starting values on a fresh camera are: return-to-point off and spinner position 0.
        assertFalse(on(ptz, R.id.Switch_attentionpoint));
        assertEquals(0, ((Spinner) ptz.findViewById(R.id.spinner_adjusttime)).getSelectedItemPosition());
        ptz.findViewById(R.id.Switch_attentionpoint).performClick();
        ((Spinner) ptz.findViewById(R.id.spinner_adjusttime)).setSelection(3);
        ptz.findViewById(R.id.ensureBtn).performClick();
        until(ptz::isFinishing);
        // After choosing spinner position 3, the camera's stored PTZ interval must read "86400".
        assertEquals("86400", SimCamera.get(PTZ).setting("ptzctrl", "interval"));
        Activity again = tap(hub, R.id.set_ptz);
        // The reopened screen loads these values from the camera, so it must show the saved state.
        assertTrue(on(again, R.id.Switch_attentionpoint));
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_adjusttime)).getSelectedItemPosition());

        Activity sd = tap(hub, R.id.set_storage);
        assertEquals(str(R.string.sdcard_mount_text), text(sd, R.id.sdcard_status_text));
        assertEquals("32.00GB", text(sd, R.id.storage_capacity_text));
        // Before formatting, free space differs from total capacity.
        assertFalse("32.00GB".equals(text(sd, R.id.storage_rest_capacity_text)));
        // The format button is tapped twice, and each confirm dialog's positive button (-1) is
        // clicked. The second request arrives while the first is pending and produces the repeat
        // alert.
        for (int i = 0; i < 2; i++) {
            sd.findViewById(R.id.format_sdcart_btn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        }
        assertEquals(str(R.string.repeatalert), toast());
        until(sd::isFinishing);
        assertEquals(str(R.string.success_format_sdcard_text), toast());
        // After formatting, free space equals the full 32.00GB.
        assertEquals("32.00GB", text(tap(hub, R.id.set_storage), R.id.storage_rest_capacity_text));
    }

    @Test
    public void clockAndTimeZone() {
        Activity hub = open(PTZ, "pass1234", "");
        Activity time = tap(hub, R.id.set_time);
        // The time-zone checkbox starts unchecked.
        assertFalse(((CheckBox) time.findViewById(R.id.cb_timezone)).isChecked());
        String[] zones = time.getResources().getStringArray(R.array.timezone_text);
        // Takes the index of the first label containing "GMT+09:00". The loop runs past the array
        // end if no label matches.
        int tokyo = 0;
        while (!zones[tokyo].contains("GMT+09:00")) tokyo++;
        ((Spinner) time.findViewById(R.id.spinner)).setSelection(tokyo);
        time.findViewById(R.id.cb_timezone).performClick();
        time.findViewById(R.id.time_set_quick_btn).performClick();
        // A second quick-set tap while the first is pending produces the repeat alert.
        time.findViewById(R.id.time_set_quick_btn).performClick();
        assertEquals(str(R.string.repeatalert), toast());
        until(time::isFinishing);
        SimCamera cam = SimCamera.get(PTZ);
        // `timezone_item` is read at the same index as the label, so the two arrays are taken as
        // parallel, and the item is the value the camera stores.
        assertEquals(time.getResources().getStringArray(R.array.timezone_item)[tokyo], cam.setting("date", "timezone"));
        // The `asts` flag reaches "1" later than the time zone, so the test polls for it.
        until(() -> "1".equals(cam.setting("date", "asts")));
        Activity again = tap(hub, R.id.set_time);
        assertTrue(((CheckBox) again.findViewById(R.id.cb_timezone)).isChecked());
    }
}
