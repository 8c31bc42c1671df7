package com.lansatro.camera.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.gusturelock.LockPatternView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** What the home tests do on screen: wait, read a device card, answer a dialog, see what opened. */
final class Ui {
    private Ui() {
    }

    /**
     * Polls for up to 20 s of wall time. Each round runs the app for 100 ms so the awaited work
     * can happen, and fails with the label on timeout.
     */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            AppStart.run(100);
        }
    }

    /** The device card at this position, bound by the tab's adapter as the list shows it. */
    static View card(Activity main, int position) {
        return item(main, R.id.devicesListView, position);
    }

    /**
     * getView with a null convertView binds a fresh view, so the result does not depend on
     * scrolling or layout.
     */
    static View item(Activity screen, int listId, int position) {
        AbsListView list = screen.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the screen it started, which must be of this class. */
    static Intent opens(Activity from, View v, Class<? extends Activity> screen) {
        v.performClick();
        // 50 ms lets work posted by the click start its activity.
        AppStart.run(50);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Checks the open confirm dialog's message and presses its yes button. */
    static void yes(String message) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.run(50);
    }

    /** Draws a pattern through the dots numbered 0..8, row by row, as a finger would. */
    static void draw(LockPatternView v, int... dots) {
        // The dots sit in a 3x3 square of side min(width, height), centred. For a 300x450 view:
        // cell 100, left 0, top 75, so dot 5 (column 2, row 1) is at x 250, y 225.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        float left = (v.getWidth() - 3 * cell) / 2, top = (v.getHeight() - 3 * cell) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = left + cell * (dots[i] % 3 + 0.5f), y = top + cell * (dots[i] / 3 + 0.5f);
            // The first dot is ACTION_DOWN and the rest ACTION_MOVE; all events share one
            // timestamp.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // ACTION_UP is sent at the last dot, so a single dot gives DOWN then UP.
            if (i == dots.length - 1) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }
}
