package com.lansatro.camera.adddevice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.sim.SimCamera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The phone around the app (its Wi-Fi: AppStart): the screens the app starts, the user's taps. */
public final class Phone {
    /**
     * Static helpers only.
     */
    private Phone() {
    }

    /** Fresh simulated cameras; no camera is held by a screen of the last test (their heartbeats read workDev). */
    public static void reset() {
        SimCamera.resetAll();
        // -1 means no camera is held, so no heartbeat from the last test acts on a camera.
        Utils.workDev = -1;
    }

    /** The next screen the app starts (waiting up to 5 s); it must be cls. */
    public static Intent next(Class<? extends Activity> cls) {
        // 100 tries of 50 ms of app time each, which is the 5 s limit.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no component is taken off the queue and skipped.
            if (next != null && next.getComponent() != null) {
                // The first explicit start must be cls; the queue is not searched further.
                assertEquals(cls.getName(), next.getComponent().getClassName());
                return next;
            }
            AppStart.run(50);
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    public static <T extends Activity> T open(Class<T> cls) {
        // Waits for the app to start cls, then builds that screen from the same intent.
        return start(cls, next(cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Back on the home screen: MainActivity (singleTask) resumes its list. */
    public static void home(MainActivity main) {
        // The activity is not relaunched, so the list fragment's onResume is called by hand.
        main.getFragmentManager().findFragmentById(R.id.fl_content).onResume();
        AppStart.run(300);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Main-looper time passes (the app's timeouts and countdowns). */
    public static void idle(int seconds) {
        // Advances the main looper's clock and runs every delayed post due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the app and the cameras run until done, at most 5 s. */
    public static void until(BooleanSupplier done) {
        // 50 × 100 ms = 5 s; on timeout it just returns, and the caller's assert reports the
        // failure.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) AppStart.run(100);
    }
}
