/*
 * Covers the weekly recording-plan screen (several periods per day), the single-period plan of a
 * bullet camera, and the plan-model screen. It also covers how `WeekDay` turns periods into a
 * camera command. UI tests set periods with `period` through picker dialogs and save. They then
 * reopen the screen to check what the camera returned, while the `WeekDay` test checks the command
 * string directly.
 */
package com.lansatro.camera.settings;

import static com.lansatro.camera.settings.Hub.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.db.WeekDay;
import com.ndk.api.sim.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordScheduleTest {

    @Test
    public void weeklyRecordingPlanWithPeriodPicker() {
        Activity hub = open("INEW-010001-PTZAB", "pass1234", "");
        Activity plan = tap(hub, R.id.set_record_time);
        RadioGroup mode = (RadioGroup) plan.findViewById(R.id.radioGroup);
        assertEquals(R.id.rb_allday, mode.getCheckedRadioButtonId());
        // Switching to custom shows the week list. Running 100 ms lets its rows be laid out before
        // `getChildAt` is used.
        mode.check(R.id.rb_custom);
        AppStart.run(100);
        ListView days = (ListView) plan.findViewById(R.id.week_list);
        // Row 1 of the week list is tapped; `linearlayout1` opens the period picker dialog that
        // `period` fills in.
        days.getChildAt(1).findViewById(R.id.linearlayout1).performClick();
        period("08", "00", "09", "00");
        days.getChildAt(2).findViewById(R.id.linearlayout1).performClick();
        period("20", "00", "24", "15");
        // An end time of 24:15 was asked for, but the minutes show "00", so the end is held at
        // 24:00.
        assertEquals("00", text(days.getChildAt(2), R.id.tv_toperiod1));
        plan.findViewById(R.id.ensureBtn).performClick();
        until(plan::isFinishing);
        assertEquals(str(R.string.record_set_success), toast());
        Activity again = tap(hub, R.id.set_record_time);
        assertEquals(R.id.rb_custom, ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        ListView days2 = (ListView) again.findViewById(R.id.week_list);
        assertEquals("08:00-09:00", row(days2.getChildAt(1)));
        assertEquals("20:00-24:00", row(days2.getChildAt(2)));
        // Row 3 was not edited and keeps the whole day.
        assertEquals("00:00-24:00", row(days2.getChildAt(3)));
    }

    /** A day's periods in quarter hours: 2:30-5:00 and 3:45-6:15 overlap and join; 10:00-12:30 stays, after them. */
    @Test
    public void overlappingPeriodsJoinAndTheOthersStay() {
        WeekDay day = new WeekDay(0);
        day.setChecked(true);
        day.setPeriod1(2, 30, 5, 0);
        day.setPeriod2(3, 45, 6, 15);
        day.setPeriod3(10, 0, 12, 30);
        // Times are counted in quarter hours, and each range gives the first and last quarter
        // covered. 2:30 is 10 and 6:15 is 25, so the joined period is 10~24. 10:00 to 12:30 gives
        // 40~49.
        assertEquals("-week0 10~24,40~49", day.getCmd());
    }

    /**
     * Builds "HH:MM-HH:MM" from a row's first-period fields.
     */
    private static String row(View r) {
        return text(r, R.id.tv_starthour1) + ":" + text(r, R.id.tv_startperiod1) + "-" + text(r, R.id.tv_tohour1)
                + ":" + text(r, R.id.tv_toperiod1);
    }

    @Test
    public void singlePeriodRecordingPlanWithDaysAndTime() {
        // A camera saved with type "J07A1" gets the single-period plan layout, with separate day
        // and time rows.
        Activity hub = open("INEW-010002-BULLT", "bullet99", "J07A1");
        Activity plan = tap(hub, R.id.set_record_time);
        assertEquals(R.id.rb_allday, ((RadioGroup) plan.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        ((RadioGroup) plan.findViewById(R.id.radioGroup)).check(R.id.rb_custom);
        Activity times = tap(plan, R.id.rl_starttime);
        // After all seven rows are tapped the cycle reads "None". Tapping rows 1 and 3 then gives
        // " Monday Wednesday" below, with a leading space.
        days(times, 0, 1, 2, 3, 4, 5, 6);
        assertEquals("None", text(times, R.id.tv_cycle));
        days(times, 1, 3);
        times.findViewById(R.id.ll_time).performClick();
        period("07", "30", "18", "45");
        button(times, "OK").performClick();
        // Robolectric does not pass a finished screen's result back by itself, so the times
        // screen's result code and intent are delivered to the plan screen by hand.
        shadowOf(plan).receiveResult(shadowOf(plan).getNextStartedActivityForResult().intent,
                shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        assertEquals("07:30-18:45", text(plan, R.id.tx_time));
        plan.findViewById(R.id.rb_recquality_low).performClick();
        plan.findViewById(R.id.ensureBtn).performClick();
        until(plan::isFinishing);
        until(() -> "12".equals(SimCamera.get("INEW-010002-BULLT").setting("rec_quality", "rec_quality")));
        Activity again = tap(hub, R.id.set_record_time);
        assertEquals(R.id.rb_custom, ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertEquals("07:30-18:45", text(again, R.id.tx_time));
        // The leading space is part of the day text the screen builds.
        assertEquals(" Monday Wednesday", text(again, R.id.tx_day));
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rb_recquality_low)).isChecked());
    }

    /** Taps these days in the repeat-days dialog and confirms. */
    private static void days(Activity times, int... items) {
        // Opens the repeat-days dialog, and the 100 ms run lets it appear before
        // `getLatestAlertDialog` is called.
        times.findViewById(R.id.ll_cycle).performClick();
        AppStart.run(100);
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Each listed index is tapped once in order, and the selection is confirmed with the
        // positive button.
        for (int i : items) d.getListView().performItemClick(d.getListView().getChildAt(i), i, i);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.run(100);
    }

    @Test
    public void planModelPicksDaysAndHours() {
        Activity model = tap(open("INEW-010001-PTZAB", "pass1234", ""), R.id.set_plan_model);
        android.widget.GridView grid = (android.widget.GridView) model.findViewById(R.id.day_grid);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // Grid items are maps whose "select" entry holds the string "true" once the item is
        // tapped.
        assertEquals("true", ((java.util.Map<?, ?>) grid.getAdapter().getItem(2)).get("select"));
        model.findViewById(R.id.tv_fromhour1).performClick();
        // The hour choices appear in a popup window, not a dialog, so the popup's `lv_filter` list
        // is taken from the application shadow.
        ListView hours = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.lv_filter);
        AppStart.run(100);
        hours.performItemClick(hours.getChildAt(7), 7, 7);
        // List row 7 sets the start hour to "07".
        assertEquals("07", text(model, R.id.tv_fromhour1));
    }
}
