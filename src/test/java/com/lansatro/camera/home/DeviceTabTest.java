/*
 * Tests the camera cards on MainActivity's device list against simulated cameras. Covered are the
 * card buttons that start their screens, the alert button that turns motion detection off and on
 * in the camera's md settings, and the handling of a refused password and of an id no camera
 * answers. The file also covers a pull-to-refresh that logs in again after another client changed
 * the password, and deleting a card from both the list and the database. Card states are read
 * through status(), from the static MainActivity.list, and waited for with Ui's waitFor.
 */
package com.lansatro.camera.home;

import static com.lansatro.camera.home.Ui.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.CameraEditActivity;
import com.lansatro.camera.activity.CameraSetActivity;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.activity.OfflineHelpActivity;
import com.lansatro.camera.activity.PlayActivity;
import com.lansatro.camera.activity.PlaybackActivity;
import com.lansatro.camera.activity.SystemSetActivity;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.microcloud.CloudVideoTimeActivity;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;
import com.ndk.api.sim.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {
    /**
     * Ids of simulated cameras; each test saves its own choice of them before AppStart.start().
     */
    static final String PTZ = "INEW-010001-PTZAB", BULLET = "INEW-010002-BULLT", FISHEYE = "INEW-010003-FISHE";

    /**
     * Status codes as the tests pair them with card texts: 3 online, 2 "Wrong password", -1
     * "Offline".
     */
    static int status(int position) {
        return MainActivity.list.get(position).getStatus();
    }

    @Test
    public void cardButtonsOpenTheirScreensAndSwitchMotionDetection() {
        AppStart.saveCamera(BULLET, "bullet99", "Garage", "K3A2");
        MainActivity main = AppStart.start();
        waitFor("online", () -> status(0) == 3);
        waitFor("motion detection read", () -> MainActivity.list.get(0).status_md_detect);
        View card = card(main, 0);
        // The playback intent carries the card's list position, 0 for the first card.
        assertEquals(0, opens(main, card.findViewById(R.id.playBtn), PlaybackActivity.class).getIntExtra("position", -1));
        Utils.workDev = -1; // as the home does when it shows again
        opens(main, card.findViewById(R.id.setBtn), CameraSetActivity.class);
        Utils.workDev = -1;
        assertEquals(View.VISIBLE, card.findViewById(R.id.cloudBtn).getVisibility());
        opens(main, card.findViewById(R.id.cloudBtn), CloudVideoTimeActivity.class);
        opens(main, card.findViewById(R.id.rl_play), PlayActivity.class);
        // The intent for system settings is built into a real activity, so its own about and exit
        // buttons can be tapped.
        SystemSetActivity set = org.robolectric.Robolectric.buildActivity(SystemSetActivity.class,
                opens(main, main.findViewById(R.id.system_set_btn), SystemSetActivity.class)).setup().get();
        opens(set, set.findViewById(R.id.aboutBtn), com.lansatro.camera.activity.AboutActivity.class);
        set.findViewById(R.id.exitBtn).performClick(); // finishAffinity: the home below it finishes too (Robolectric marks this one)
        assertTrue(set.isFinishing());

        // Motion detection was read as on, so the first tap must clear md/m1_enable on the camera
        // and the second tap must set it again.
        card.findViewById(R.id.alertBtn).performClick();
        waitFor("motion detection off", () -> "0".equals(SimCamera.get(BULLET).setting("md", "m1_enable")));
        card(main, 0).findViewById(R.id.alertBtn).performClick();
        waitFor("motion detection on", () -> "1".equals(SimCamera.get(BULLET).setting("md", "m1_enable")));
    }

    @Test
    public void wrongPasswordLeadsToEditAndMissingCameraToHelp() {
        AppStart.saveCamera(PTZ, "wrong", "Living room", "");
        // No simulated camera has this id, so this card ends offline with status -1.
        AppStart.saveCamera("INEW-099999-NOCAM", "whatever", "Attic", "");
        MainActivity main = AppStart.start();
        waitFor("password refused", () -> status(0) == 2);
        // Another 500 ms lets both cards redraw their state texts after the status change.
        AppStart.run(500);
        assertEquals("Wrong password", text(card(main, 0), R.id.stateTxt));
        assertEquals("Offline", text(card(main, 1), R.id.stateTxt));
        assertEquals(-1, status(1));

        card(main, 0).findViewById(R.id.rl_play).performClick();
        // A play tap on a card with a refused password asks the pwderror question; confirming
        // starts CameraEditActivity.
        yes(main.getString(R.string.dialog_pwderror));
        assertEquals(CameraEditActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppStart.run(1100); // the card ignores a second tap within a second
        assertEquals(1, opens(main, card(main, 1).findViewById(R.id.rl_play), OfflineHelpActivity.class)
                .getIntExtra("position", -1));
    }

    /** Another phone sets the camera's password to the one saved here; a pull on the list logs in again. */
    @Test
    public void pullToRefreshUpdatesTheStates() {
        AppStart.saveCamera(FISHEYE, "fresh777", "Hall", "");
        MainActivity main = AppStart.start();
        waitFor("password refused", () -> status(0) == 2);

        // Receives the replies of the test's own connection to the camera; it ignores them.
        Object phone = new Object() {
            public void callBack(int cmd, byte[] buf) {
            }
        };
        int c = NetCore.NMConnect(FISHEYE, phone);
        // Logs in with the camera's current password, then sends the user-info body that changes
        // it from fish2024 to fresh777, the one saved in the app.
        NetCore.NMSendCmd(c, 68, Commond.LOGIN_CMD_BODY("fish2024"), 100);
        NetCore.NMSendCmd(c, 712, Commond.SET_USRINFO_CMD_BODY(0, "fish2024", "fresh777"), 100);
        AppStart.run(300);
        // 300 ms later the card still reads 2: the app has not logged in again by itself.
        assertEquals(2, status(0));

        SwipeRefreshLayout pull = main.findViewById(R.id.swipeRefreshLayout);
        // A synthetic drag with one timestamp: down at y 10, moves to 60 and 600, up at 600; the
        // 590-pixel pull starts the refresh.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 60, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(pull.isRefreshing());
        waitFor("online", () -> status(0) == 3);
        waitFor("spinner stopped", () -> !pull.isRefreshing());
        assertEquals("Online", text(card(main, 0), R.id.stateTxt));
    }

    @Test
    public void deleteAsksThenRemovesTheCardAndTheEntry() {
        AppStart.saveCamera(PTZ, "pass1234", "Living room", "");
        AppStart.saveCamera(BULLET, "bullet99", "Garage", "");
        MainActivity main = AppStart.start();
        waitFor("both online", () -> status(0) == 3 && status(1) == 3);

        // Delete asks first; after the confirm, one card is left, and the Garage camera moves up
        // to position 0.
        card(main, 0).findViewById(R.id.deleteBtn).performClick();
        yes(main.getString(R.string.alert_deletedevice));
        assertEquals(1, MainActivity.list.size());
        assertEquals("Garage", text(card(main, 0), R.id.cameraTxt));
        // A separate DBHelper on the same context checks that the PTZ row is gone from the
        // database while the bullet camera's row stays.
        DBHelper db = new DBHelper(main);
        db.openDatabase();
        assertFalse(db.DeviceIsFind(PTZ));
        assertTrue(db.DeviceIsFind(BULLET));
    }
}
