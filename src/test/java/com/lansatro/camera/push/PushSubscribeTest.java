/*
 * Runs a push subscription through its whole life for one camera. First a subscription row is
 * stored as wanted but not made. MainActivity's loop must then make it on the simulated push
 * network. The push switch is toggled off and on again under camera settings, alarm settings, and
 * each change must reach the network and both flags of the row. Deleting the camera from the list
 * must unsubscribe it and remove both the device and its subscription row. Helpers poll the
 * network state, open each activity the previous one started, and read the row's two flags.
 */
package com.lansatro.camera.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.AlertSetActivity;
import com.lansatro.camera.activity.CameraSetActivity;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.db.NoticeSubInfo;
import com.lansatro.camera.utils.NoticeUtil;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.SwitchButton;
import com.torbemex.ppcs_api.sim.PushNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: a camera's alarm pushes are subscribed and unsubscribed by the switch in its alarm settings
 * and by deleting it; the subscription table keeps the wish and MainActivity's loop syncs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSubscribeTest {
    private static final String ID = "INEW-010001-PTZAB";

    @Test
    public void switchAndDeleteSubscribeAndUnsubscribe() {
        AppStart.saveCamera(ID, "pass1234", "Living room", "");
        // wanted but not yet made, as a subscribe that could not reach a server leaves it
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.addSubInfo(ID, true, false);
        db.closeDatabase();
        MainActivity main = AppStart.start();
        waitSubscribed(true); // MainActivity's loop
        // Once the loop's subscribe succeeds, both flags of the row are true.
        assertRow(true, true);

        for (int i = 0; i < 150 && MainActivity.list.get(0).getStatus() != 3; i++) AppStart.run(100); // online
        ((ListView) main.findViewById(R.id.devicesListView)).getChildAt(0).findViewById(R.id.setBtn).performClick();
        // open uses the intent that the list started for the settings button.
        ActivityController<CameraSetActivity> set = open(main, CameraSetActivity.class);
        set.get().findViewById(R.id.set_alert).performClick();
        ActivityController<AlertSetActivity> alert = open(set.get(), AlertSetActivity.class);
        SwitchButton push = alert.get().findViewById(R.id.switch_accept_push);
        // The switch must be visible and must show on, as the row says.
        assertTrue(push.isShown() && push.getState());
        // Switching off must unsubscribe and clear both flags; switching on again must restore
        // both.
        push.performClick();
        waitSubscribed(false);
        assertRow(false, false);
        push.performClick();
        waitSubscribed(true);
        assertRow(true, true);

        alert.pause().stop().destroy(); // back to the list, as a device is deleted from there
        set.pause().stop().destroy();
        ((ListView) main.findViewById(R.id.devicesListView)).getChildAt(0).findViewById(R.id.deleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, the camera is gone from the network, the device table and
        // the subscription table.
        waitSubscribed(false);
        assertFalse(Utils.dbhelper.DeviceIsFind(ID));
        assertTrue(Utils.dbhelper.getAllSubInfo().isEmpty()); // the loop's pass drops the row
        assertFalse(Utils.dbhelper.findSubInfo(ID));
    }

    /**
     * Builds the activity from the last intent that the given activity started, runs it through
     * create, start and resume with setup, and then gives it 1000 ms to load.
     */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        ActivityController<T> a = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
        AppStart.run(1000);
        return a;
    }

    /**
     * Polls up to 150 times with 100 ms between checks, about 15 s in all, until the network's
     * subscription state equals on, then asserts it.
     */
    private static void waitSubscribed(boolean on) {
        for (int i = 0; i < 150 && PushNetwork.isSubscribed(ID, NoticeUtil.DPS_token) != on; i++) AppStart.run(100);
        assertEquals(on, PushNetwork.isSubscribed(ID, NoticeUtil.DPS_token));
        AppStart.run(200); // the result reaches the handler
    }

    /**
     * Compares the row's local and far flags with the expected values.
     */
    private static void assertRow(boolean local, boolean far) {
        NoticeSubInfo row = Utils.dbhelper.getSubInfo(ID);
        assertEquals(local, row.getLocalsub());
        assertEquals(far, row.getFarsub());
    }
}
