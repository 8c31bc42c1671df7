package com.lansatro.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.view.PickerView;
import com.lansatro.camera.view.SwitchButton;
import com.ndk.api.sim.SimCamera;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Opens a camera's settings as the user does: the device row's settings button, then a row of the hub. */
final class Hub {
    private Hub() {
    }

    /** Starts the app with this camera saved and online; returns the settings hub its row opens. */
    static Activity open(String id, String password, String type) {
        if (MainActivity.list != null) {
            // MainActivity.list is static and still holds the previous test's devices. Closing
            // them keeps their sessions out of this test.
            for (DeviceInfo d : MainActivity.list) d.close(); // the last test's app
        }
        // The reset comes before saving, so the camera starts this test with its defaults.
        SimCamera.resetAll();
        AppStart.saveCamera(id, password, "Cam", type);
        MainActivity main = AppStart.start();
        // Status 3 is what these tests treat as online.
        until(() -> MainActivity.list.get(0).getStatus() == 3);
        ListView rows = (ListView) main.findViewById(R.id.devicesListView);
        rows.getChildAt(0).findViewById(R.id.setBtn).performClick();
        return next(main);
    }

    /** Taps a view and starts the screen it asks for, letting it get the camera's replies. */
    static <T extends Activity> T tap(Activity from, int id) {
        from.findViewById(id).performClick();
        return next(from);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // This consumes the started intent. If the tap started nothing, intent is null and the
        // next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T screen = Robolectric.buildActivity(c, intent).setup().get();
            // Half a second lets the new screen send its requests and show the replies before any
            // assertion.
            AppStart.run(500);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app until the condition holds (at most 5 s). */
    static void until(Callable<Boolean> condition) {
        until(condition, 5000);
    }

    static void until(Callable<Boolean> condition, long ms) {
        // The deadline is wall-clock time, and the app runs in 50 ms steps. The condition is
        // checked once more after the loop, so a final step that meets it still passes.
        long end = System.currentTimeMillis() + ms;
        try {
            while (!condition.call() && System.currentTimeMillis() < end) AppStart.run(50);
            assertTrue("condition not met in " + ms + " ms", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Turns a wheel of a picker one row at a time until it shows the value. */
    static void pick(PickerView wheel, String value) {
        // One row is a fifth of the wheel's height, e.g. 200 px gives 40 px. Before layout the
        // height is 0, so 40 dp is used instead.
        float row = wheel.getHeight() > 0 ? wheel.getHeight() / 5f : 40 * wheel.getResources().getDisplayMetrics().density;
        // Each pass drags up by exactly one row. The value must be reached within 100 rows, or the
        // assertion below fails.
        for (int i = 0; i < 100 && !value.equals(wheel.getSelectItem()); i++) {
            long t = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 3 * row, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 2 * row, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2 * row, 0));
        }
        assertEquals(value, wheel.getSelectItem());
    }

    /** Sets a period in the shown PeriodTimePicker dialog and confirms it. */
    static void period(String h1, String m1, String h2, String m2) {
        Dialog d = ShadowDialog.getLatestDialog();
        int[] wheels = {R.id.pickerView1, R.id.pickerView2, R.id.pickerView3, R.id.pickerView4};
        String[] values = {h1, m1, h2, m2};
        // The values go to pickerView1..4 in the order start hour, start minute, end hour, end
        // minute.
        for (int i = 0; i < 4; i++) pick((PickerView) d.findViewById(wheels[i]), values[i]);
        d.findViewById(R.id.ensure).performClick();
        AppStart.run(100);
    }

    /** Taps a row of the shown list dialog (presets, resolutions, codecs). */
    static void choose(int row) {
        AppStart.run(100);
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The row number serves as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        AppStart.run(100);
    }

    /**
     * Depth-first search. It returns the first ListView found, or null when there is none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The shown button with this text (for buttons bound by android:onClick, without an id). */
    static View button(Activity a, String label) {
        // findViewsWithText matches text that contains the label, ignoring case. The first match
        // is used, and an empty result throws.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /**
     * This sets the text directly, with no key events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static boolean on(Activity a, int id) {
        return ((SwitchButton) a.findViewById(id)).getState();
    }

    static String toast() {
        // String.valueOf turns "no toast yet" into "null", so comparisons with equals never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static String str(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
