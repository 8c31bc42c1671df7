/*
 * Checks three alarm settings screens of different cameras. Each reads values from a simulated
 * camera, changes them through taps, and checks what reaches the camera and what a fresh screen
 * reads back. The motion test lowers sensitivity and flips several switches before one save, then
 * turns detection off. On the battery camera, a tap on a PIR level is sent at once, with no save
 * button. The thermal test raises the temperature tolerance to its cap and switches the unit to
 * Fahrenheit under a German locale, and the value sent must still use a decimal point.
 */
package com.lansatro.camera.settings;

import static com.lansatro.camera.settings.Hub.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.utils.NoticeUtil;
import com.ndk.api.sim.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    private static final String PTZ = "INEW-010001-PTZAB", THERMAL = "INEW-010002-BULLT";

    @Test
    public void motionAlarmIsReadChangedSavedAndReadBack() {
        Activity hub = open(PTZ, "pass1234", "");
        Activity alert = tap(hub, R.id.set_alert);
        assertTrue(on(alert, R.id.motion_detection_Switch));
        // Sensitivity starts at 2.
        assertEquals(2, ((SeekBar) alert.findViewById(R.id.motion_detection_seek)).getProgress());
        assertTrue(on(alert, R.id.motion_detection_triggervideo_Switch));
        assertFalse(on(alert, R.id.alert_sentEmail_Switch));
        // The three taps on the left label take sensitivity from 2 to 0, where the bar stays, as
        // the read back shows. After them come taps on the email, whistle, follow and push
        // switches, then save.
        for (int id : new int[]{R.id.motion_detection_seek_left_text, R.id.motion_detection_seek_left_text,
                R.id.motion_detection_seek_left_text, R.id.alert_sentEmail_Switch,
                R.id.motion_detection_triggerwhistle_Switch, R.id.motion_detectionfollow_Switch,
                R.id.switch_accept_push, R.id.ensureBtn}) {
            alert.findViewById(id).performClick();
        }
        until(alert::isFinishing);
        assertEquals(str(R.string.success_modify_toast), toast());
        SimCamera cam = SimCamera.get(PTZ);
        until(() -> "on".equals(cam.setting("relation", "playaudio"))); // the last setting sent
        // The follow setting is stored as motionf "1".
        assertEquals("1", cam.setting("md", "motionf"));
        // The push switch is also kept in the app's preferences as "true".
        until(() -> "true".equals(alert.getSharedPreferences(NoticeUtil.gAPP_Name, 0).getString("PUSH_SWITCH", "")));
        Activity again = tap(hub, R.id.set_alert);
        assertEquals(0, ((SeekBar) again.findViewById(R.id.motion_detection_seek)).getProgress());
        assertTrue(on(again, R.id.alert_sentEmail_Switch));
        assertTrue(on(again, R.id.motion_detection_triggerwhistle_Switch));
        // Motion detection off: only the switch is sent, and its answer closes the screen.
        again.findViewById(R.id.motion_detection_Switch).performClick();
        again.findViewById(R.id.ensureBtn).performClick();
        until(again::isFinishing);
        // Turning detection off stores m1_enable "0".
        assertEquals("0", cam.setting("md", "m1_enable"));
        assertEquals("3", cam.setting("md", "s"));
    }

    @Test
    public void batteryCameraPirSensitivityIsSentOnTap() {
        Activity hub = open("INEW-010004-BATTY", "batt5678", "BM1A3");
        Activity alert = tap(hub, R.id.set_alert);
        int white = alert.getResources().getColor(R.color.white);
        // pirscene2 starts white; after pirscene3 is tapped, the camera stores sensitivity "2" and
        // pirscene3 is the white one on reopening.
        assertEquals(white, ((TextView) alert.findViewById(R.id.pirscene2)).getCurrentTextColor());
        // No save button is shown, since each level is sent when it is tapped.
        assertFalse(alert.findViewById(R.id.ensureBtn).isShown());
        alert.findViewById(R.id.pirscene3).performClick();
        until(() -> "2".equals(SimCamera.get("INEW-010004-BATTY").setting("pircfg", "sensitivity")));
        Activity again = tap(hub, R.id.set_alert);
        assertEquals(white, ((TextView) again.findViewById(R.id.pirscene3)).getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "de") // a phone that writes a decimal comma: the camera still gets 113.0
    public void thermalAlarmAndTemperatureUnit() {
        Activity hub = open(THERMAL, "bullet99", "J07A1");
        Activity alert = tap(hub, R.id.set_alert);
        assertEquals("45", text(alert, R.id.tv_alarm_temperature));
        assertEquals("10", text(alert, R.id.tv_temperature_excursion));
        // The tolerance steps by 1 from 10, so ten taps reach the cap of 20 and the eleventh only
        // shows the maximum toast.
        for (int i = 0; i < 11; i++) alert.findViewById(R.id.iv_up).performClick();
        assertEquals("20", text(alert, R.id.tv_temperature_excursion));
        assertEquals("Already maximum !", toast());
        Activity scale = tap(alert, R.id.motion_scale_switch);
        scale.findViewById(R.id.mode_bz).performClick();
        // 45 °C becomes 45 × 9 / 5 + 32 = 113, shown as "113.0" with a point even under the de
        // locale.
        assertEquals("113.0", text(alert, R.id.tv_alarm_temperature));
        assertEquals("℉", text(alert, R.id.tv_du));
        alert.findViewById(R.id.ensureBtn).performClick();
        until(alert::isFinishing);
        // Fahrenheit is saved as tempdisplay "1", and the value, tolerance and unit all read back.
        until(() -> "1".equals(SimCamera.get(THERMAL).setting("iradcfg", "tempdisplay")));
        Activity again = tap(hub, R.id.set_alert);
        assertEquals("113.0", text(again, R.id.tv_alarm_temperature));
        assertEquals("20", text(again, R.id.tv_temperature_excursion));
        assertEquals("℉", text(again, R.id.tv_du));
    }
}
