/*
 * Tests the app's start on a Robolectric device. The splash can route through the server chooser,
 * asks for permissions and then opens the home. A saved gesture pattern puts the lock screen in
 * front of the home. Battery cameras pause while the app is in the background. The splash instance
 * lives in the shared field `welcome`: `askServer` or the test sets it before
 * `permissionsOpenTheHome` reads it. The static `Manager.selectServer` flag is switched on by
 * `askServer` and switched off after each test.
 */
package com.lansatro.camera.home;

import static com.lansatro.camera.home.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.CameraApplication;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.activity.SelectIpActivity;
import com.lansatro.camera.activity.WelcomeActivity;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.utils.Manager;
import com.lansatro.gusturelock.LockActivity;
import com.lansatro.gusturelock.LockPatternView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The start: server choice, the gesture lock in front of the home, and background and back. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Robolectric's application for this test; its shared preferences, permissions and activity
     * manager are the ones the code under test sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by `askServer` or directly by a test, and read by `permissionsOpenTheHome`, so it must
     * be assigned before that call.
     */
    private WelcomeActivity welcome;

    @After
    public void off() {
        // The flag is static, so turning it off here keeps the next test from starting with server
        // choice on.
        Manager.selectServer = false;
    }

    /** A launch of the splash in a process where none ran yet. */
    private ActivityController<WelcomeActivity> launch() throws Exception {
        // `setBoolean(null, …)` below works only because `isLunched` is static; resetting it makes
        // the splash act as a first launch even after an earlier test launched one.
        java.lang.reflect.Field f = WelcomeActivity.class.getDeclaredField("isLunched");
        f.setAccessible(true);
        f.setBoolean(null, false);
        // Permissions are granted before setup so the start does not stop at a system prompt.
        shadowOf(app).grantPermissions(AppStart.PERMISSIONS);
        return Robolectric.buildActivity(WelcomeActivity.class).setup();
    }

    /** Launches with server choice on and no server saved: the splash asks for one. */
    private ShadowActivity.IntentForResult askServer() throws Exception {
        Manager.selectServer = true;
        welcome = launch().get();
        ShadowActivity.IntentForResult ask = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(SelectIpActivity.class.getName(), ask.intent.getComponent().getClassName());
        // `receiveResult` later matches on this same intent, so the answer reaches the splash
        // under request code 1.
        assertEquals(1, ask.requestCode);
        // Cleared so that the next `getNextStartedActivity` in `permissionsOpenTheHome` can only
        // see what the splash starts afterwards.
        shadowOf(welcome).clearNextStartedActivities();
        return ask;
    }

    @Test
    public void pickedServerIsSavedAndTheStartGoesOn() throws Exception {
        ShadowActivity.IntentForResult ask = askServer();
        // The controller is built without running any lifecycle step, so the field below is
        // replaced before `setup` creates the screen.
        ActivityController<SelectIpActivity> c = Robolectric.buildActivity(SelectIpActivity.class, ask.intent);
        // The servers on offer are this machine's addresses here, so no test reaches a host the code names.
        java.lang.reflect.Field ip = SelectIpActivity.class.getDeclaredField("ip");
        ip.setAccessible(true);
        ip.set(c.get(), new String[] {"127.0.0.1", "127.0.0.2", "127.0.0.3", "127.0.0.4", "127.0.0.5"});
        SelectIpActivity select = c.setup().get();
        // Position 1 is the second address; the next asserts show it named "Backup server" and
        // saved as 127.0.0.2.
        shadowOf((ListView) select.findViewById(R.id.lv_ips)).performItemClick(1);
        assertEquals("Backup server", ((TextView) select.findViewById(R.id.tv_ip_name)).getText().toString());
        select.findViewById(R.id.btn_save).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("127.0.0.2", CameraApplication.instance.getServerIp(app));

        // Hands the chooser's result intent back to the splash as its activity result, as the
        // system would.
        shadowOf(welcome).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        permissionsOpenTheHome();
    }

    /** The screen turns during the splash: the splash made anew goes on to the home. */
    @Test
    public void turnedSplashStillOpensTheHome() throws Exception {
        // With a server already saved and server choice off, the splash skips the chooser.
        CameraApplication.saveServerIp(app, "127.0.0.1");
        // `recreate` destroys the splash and builds a new instance, as a rotation does; the new
        // instance is the one that must go on.
        welcome = launch().recreate().get();
        permissionsOpenTheHome();
    }

    private void permissionsOpenTheHome() {
        // Moves the main looper's clock 2 s ahead so work posted within that time runs, including
        // the permission request read next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Answers every requested permission as granted, under request code 2.
        welcome.onRequestPermissionsResult(2, asked, granted);
        // A further 200 ms lets the splash start the home after the grant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWithoutPickAndCancelledPickShowTheToast() throws Exception {
        ShadowActivity.IntentForResult ask = askServer();
        SelectIpActivity select = Robolectric.buildActivity(SelectIpActivity.class, ask.intent).setup().get();
        // Save with no address picked must only warn: the screen stays open and no address is
        // stored.
        select.findViewById(R.id.btn_save).performClick();
        assertEquals("Server address not selected", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        assertEquals("", CameraApplication.instance.getServerIp(app));

        ShadowToast.reset();
        // A cancelled chooser gives the same toast, and even after 6 s the splash opens nothing.
        shadowOf(welcome).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Server address not selected", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** A pattern saved as the set-up screen saves it: 0-1-2-5 with five attempts. */
    private LockActivity startLocked(int attempts) {
        // Dots are numbered row by row, so 0-1-2-5 is the top row and then the middle right dot.
        // `commit` writes synchronously, so the values are stored before the home starts.
        app.getSharedPreferences("lock", Context.MODE_PRIVATE).edit()
                .putString("lock_key", "0125").putInt("lock_count", attempts).commit();
        AppStart.saveCamera(DeviceTabTest.PTZ, "pass1234", "Living room", "");
        // A saved camera is needed before the start; the home then opens the lock with
        // "FromActivity" set to "MainActivity".
        MainActivity main = AppStart.start();
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("MainActivity", lock.getStringExtra("FromActivity"));
        // The lock is built from the exact intent the home sent, so the extra reaches it.
        return Robolectric.buildActivity(LockActivity.class, lock).setup().get();
    }

    @Test
    public void savedPatternLocksTheStartUntilDrawnRight() {
        LockActivity lock = startLocked(5);
        LockPatternView pattern = lock.findViewById(R.id.lock_pattern);
        SharedPreferences prefs = app.getSharedPreferences("lock", Context.MODE_PRIVATE);
        // A wrong pattern drops the stored count from 5 to 4 and keeps the lock open.
        draw(pattern, 0, 3, 6, 7);
        assertEquals("Wrong pattern. Attempts left: 4", ShadowToast.getTextOfLatestToast());
        assertEquals(4, prefs.getInt("lock_count", 0));
        assertFalse(lock.isFinishing());
        // The right pattern closes the lock and restores the stored count to its full 5.
        draw(pattern, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        assertEquals(5, prefs.getInt("lock_count", 0));
    }

    @Test
    public void lastWrongAttemptWipesPatternAndDevices() {
        // With one attempt left, a single wrong draw finishes the lock. It removes the pattern
        // key, the in-memory device list and the database row.
        LockActivity lock = startLocked(1);
        draw(lock.findViewById(R.id.lock_pattern), 8, 7, 6, 3);
        assertTrue(lock.isFinishing());
        assertNull(app.getSharedPreferences("lock", Context.MODE_PRIVATE).getString("lock_key", null));
        assertTrue(MainActivity.list.isEmpty());
        // A new helper reads the database itself, so the check covers the stored row, not only the
        // list.
        DBHelper db = new DBHelper(app);
        db.openDatabase();
        assertFalse(db.DeviceIsFind(DeviceTabTest.PTZ));
    }

    @Test
    public void backgroundPausesBatteryCamerasAndForegroundResumesThem() {
        // Saved first, the battery camera is checked at position 0 and the other camera at
        // position 1.
        AppStart.saveCamera("INEW-010004-BATTY", "batt5678", "Door", "BM1A3");
        AppStart.saveCamera(DeviceTabTest.PTZ, "pass1234", "Living room", "");
        AppStart.start();
        // Both must reach status 3 before going to the background, or the status changes below
        // would prove nothing.
        waitFor("both online", () -> DeviceTabTest.status(0) == 3 && DeviceTabTest.status(1) == 3);
        // The app's task, as Android lists it while the app is in the background.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
        // The shadow activity manager then reports this one task to any task query.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // Pausing and stopping the home puts the app in the background; only the battery camera
        // goes to −1.
        AppStart.home().pause().stop();
        assertFalse(CameraApplication.isForeground);
        waitFor("battery camera paused", () -> DeviceTabTest.status(0) == -1);
        // Two more seconds show the pause holds and the other camera stays at 3.
        AppStart.run(2000);
        assertEquals(-1, DeviceTabTest.status(0));
        assertTrue(MainActivity.list.get(0).pause);
        assertEquals(3, DeviceTabTest.status(1));

        // Restart and resume bring the app to the foreground; the battery camera's pause flag
        // clears and it returns to 3.
        AppStart.home().restart().resume();
        assertTrue(CameraApplication.isForeground);
        assertFalse(MainActivity.list.get(0).pause);
        waitFor("battery camera back", () -> DeviceTabTest.status(0) == 3);
    }
}
