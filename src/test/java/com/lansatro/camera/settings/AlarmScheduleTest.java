/*
 * Tests the alarm area and alarm schedule screens reached from the settings hub, using Hub's open,
 * tap, until and text helpers. The area test clears the grid over the picture and selects one
 * cell. It then checks the two region values the camera stores and that they read back on a fresh
 * screen. The three schedule tests cover three cases: a weekly plan, a single-period plan that the
 * second camera is opened with, and a daily window with an on/off switch. The last one appears
 * only when Manager's static build flags name SOWC, and those flags are put back afterwards so
 * later tests see the default build.
 */
package com.lansatro.camera.settings;

import static com.lansatro.camera.settings.Hub.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.AlertTimeSetActivity;
import com.lansatro.camera.utils.Manager;
import com.ndk.api.sim.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmScheduleTest {

    private static final String PTZ = "INEW-010001-PTZAB", NEWER = "INEW-010002-BULLT";

    @Test
    public void detectionAreaOverThePicture() {
        Activity hub = open(PTZ, "pass1234", "");
        Activity area = tap(tap(hub, R.id.set_alert), R.id.Alert_area);
        GridView grid = (GridView) area.findViewById(R.id.gridView1);
        // The grid has a background, the picture the area is drawn over, and it starts with item 5
        // selected.
        assertTrue(grid.getBackground() != null);
        assertEquals(1, grid.getAdapter().getItem(5));
        // The back key is consumed and the screen stays open.
        assertTrue(area.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(area.isFinishing());
        area.findViewById(R.id.noselect).performClick();
        // A touch at 1.5 cell widths across and half a cell down hits the centre of the second
        // cell of the first row; with 100 px cells that is (150, 50). Down and up 50 ms apart make
        // a tap.
        int cell = grid.getChildAt(0).getWidth();
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell * 1.5f, cell / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cell * 1.5f, cell / 2f, 0));
        area.findViewById(R.id.set_save).performClick();
        until(area::isFinishing);
        // Only that cell was chosen, and region0 reads "2" while region1 reads "0"; reopening
        // shows cell 0 clear and cell 1 set.
        assertEquals("2", SimCamera.get(PTZ).setting("md", "region0"));
        assertEquals("0", SimCamera.get(PTZ).setting("md", "region1"));
        Activity again = tap(tap(hub, R.id.set_alert), R.id.Alert_area);
        GridView grid2 = (GridView) again.findViewById(R.id.gridView1);
        assertEquals(0, grid2.getAdapter().getItem(0));
        assertEquals(1, grid2.getAdapter().getItem(1));
    }

    @Test
    public void weeklyAlarmPlanOfOlderFirmware() {
        Activity hub = open(PTZ, "pass1234", "");
        Activity plan = tap(tap(hub, R.id.set_alert), R.id.motion_detection_timeset);
        assertEquals(str(R.string.alarmtime_model_set_activity), text(plan, R.id.tv_title));
        // The plan starts as all day; choosing workdays and confirming stores "none" for week0 and
        // reads back as workday.
        assertEquals(R.id.rb_allday, ((RadioGroup) plan.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        plan.findViewById(R.id.rb_workday).performClick();
        plan.findViewById(R.id.ensureBtn).performClick();
        until(plan::isFinishing);
        assertEquals("none", SimCamera.get(PTZ).setting("event", "week0"));
        Activity again = tap(tap(hub, R.id.set_alert), R.id.motion_detection_timeset);
        assertEquals(R.id.rb_workday, ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void singlePeriodAlarmPlanOfNewerFirmware() {
        Activity hub = open(NEWER, "bullet99", "J07A1");
        Activity plan = tap(tap(hub, R.id.set_alert), R.id.motion_detection_timeset);
        // The recording quality row is hidden for this camera.
        assertFalse(plan.findViewById(R.id.ll_recquality).isShown());
        assertEquals(R.id.rb_allday, ((RadioGroup) plan.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        plan.findViewById(R.id.rb_none).performClick();
        plan.findViewById(R.id.ensureBtn).performClick();
        until(plan::isFinishing);
        // Choosing none stores type "3" and reads back as none.
        assertEquals("3", SimCamera.get(NEWER).setting("mdtime", "type"));
        Activity again = tap(tap(hub, R.id.set_alert), R.id.motion_detection_timeset);
        assertEquals(R.id.rb_none, ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void dailyAlarmWindowOfSowcBuild() {
        // The build flags are static, so they are restored in finally even when an assertion
        // fails.
        Manager.customMade = true;
        Manager.packageName = "SOWC";
        try {
            Activity hub = open(NEWER, "bullet99", "J07A1");
            SimCamera.get(NEWER).keyValueAlarmWindow();
            Activity window = tap(tap(hub, R.id.set_alert), R.id.motion_detection_timeset);
            // In this build the schedule entry opens AlertTimeSetActivity, starting at 00:00-23:59
            // with its switch on.
            assertTrue(window instanceof AlertTimeSetActivity);
            assertEquals("00:00-23:59", text(window, R.id.tv_time));
            assertTrue(on(window, R.id.sw));
            window.findViewById(R.id.ll_time_set).performClick();
            period("08", "30", "17", "45");
            // The end time is stored as hhmm without a colon, so 17:45 becomes "1745".
            until(() -> "1745".equals(SimCamera.get(NEWER).setting("mdtime", "endtime")));
            // The switch sends enabled "0" by itself; no save button is tapped.
            window.findViewById(R.id.sw).performClick();
            until(() -> "0".equals(SimCamera.get(NEWER).setting("mdtime", "enabled")));
            // Reopening must show the saved period and the switch off.
            window.finish();
            Activity again = tap(tap(hub, R.id.set_alert), R.id.motion_detection_timeset);
            assertEquals("08:30-17:45", text(again, R.id.tv_time));
            assertFalse(on(again, R.id.sw));
        } finally {
            Manager.customMade = false;
            Manager.packageName = "lansaTro";
        }
    }
}
