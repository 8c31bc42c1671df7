/*
 * Drives the SD-card playback path from the camera list to the recording player. Tapping the
 * card's play button starts the calendar screen, which is then paged to yesterday's month if
 * needed. The test taps yesterday's day cell and reads each hour's state from the resource id of
 * its background. An hour with a recording starts the player, which must hide its spinner, decode
 * frames and begin counting time. Player's static helpers carry the opened screens between steps,
 * and it is closed after each test.
 */
package com.lansatro.camera.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.PlayRecordingActivity;
import com.lansatro.camera.activity.PlaybackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SdPlaybackTest {

    /**
     * Player is used only through static calls, so it is closed after every test, whether the test
     * passed or failed.
     */
    @After
    public void close() {
        Player.close();
    }

    /**
     * Returns the drawable resource id the background was inflated from, read through
     * Robolectric's shadow, because a Drawable does not keep its source id; cell and hour states
     * are checked by comparing this id with R.drawable values.
     */
    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The card's playback button: the calendar marks what the SD card holds, and an hour plays. */
    @Test
    public void calendarMarksCardAndHourPlays() {
        // The simulated card holds 07:00-20:59 of the days before today.
        Intent next = Player.tapCard("INEW-010001-PTZAB", "pass1234", R.id.playBtn);
        assertEquals(PlaybackActivity.class.getName(), next.getComponent().getClassName());
        PlaybackActivity calendar = Player.open(PlaybackActivity.class, next, 0).get();
        AppStart.run(300);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // On the 1st of a month yesterday falls in the previous month, for example 28 or 29
        // February on 1 March, so the calendar is paged back once before the day is searched.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
            calendar.findViewById(R.id.pre_btn).performClick();
        ArrayList<View> days = new ArrayList<>();
        // The day is matched as two-digit text, so the 5th is looked up as "05"; any view showing
        // the same text is collected too.
        calendar.findViewById(R.id.date_layout).findViewsWithText(days,
                String.format("%02d", yesterday.get(Calendar.DAY_OF_MONTH)), View.FIND_VIEWS_WITH_TEXT);
        // Only views with a click listener count as day cells, and the first of those is taken.
        days.removeIf(v -> !v.hasOnClickListeners());
        View cell = days.get(0);
        cell.performClick();
        // Children of hour_layout are taken to be indexed by hour, so child 7 is 07:00; children 6
        // and 21 bound the recorded range 7 to 20.
        ViewGroup hours = calendar.findViewById(R.id.hour_layout);
        // today's hours show first (up to now); wait for the chosen day's whole range
        assertTrue(Player.until(() -> background(hours.getChildAt(7)) == R.drawable.alert_normal_hour
                && background(hours.getChildAt(20)) == R.drawable.alert_normal_hour, 3000));
        assertEquals(R.drawable.alert_normal_day_select, background(cell));
        assertEquals(R.drawable.alert_null_hour, background(hours.getChildAt(6)));
        assertEquals(R.drawable.alert_normal_hour, background(hours.getChildAt(20)));
        assertEquals(R.drawable.alert_null_hour, background(hours.getChildAt(21)));

        while (shadowOf(calendar).getNextStartedActivity() != null) ;
        // Hour 6 has no recording, so tapping it must start nothing.
        hours.getChildAt(6).performClick();
        assertEquals(null, shadowOf(calendar).getNextStartedActivity());
        hours.getChildAt(7).performClick();
        Intent play = shadowOf(calendar).getNextStartedActivity();
        assertEquals(PlayRecordingActivity.class.getName(), play.getComponent().getClassName());
        // The hour extra is a string without a leading zero, "7" and not "07".
        assertEquals("7", play.getStringExtra("hour"));
        PlayRecordingActivity player = Player.open(PlayRecordingActivity.class, play, R.id.rec_player).get();
        View loading = player.findViewById(R.id.rec_progress);
        // Waits up to 15 s for the spinner to be gone and at least one frame to be decoded.
        assertTrue(Player.until(() -> loading.getVisibility() == View.GONE && Player.decoded.get() > 0, 15000));
        TextView time = player.findViewById(R.id.rec_time);
        // The pattern "00:0\d" accepts only 00:00 to 00:09, the first ten seconds of play.
        assertTrue(Player.until(() -> time.getText().toString().matches("00:0\\d"), 3000));
    }
}
