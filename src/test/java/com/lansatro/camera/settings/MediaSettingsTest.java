/*
 * Exercises the media, per-channel codec and RTMP push screens of a simulated PTZ camera. Changes
 * made through widgets and list dialogs are saved. They are then checked in `SimCamera` settings
 * or by reopening the screen from the hub.
 */
package com.lansatro.camera.settings;

import static com.lansatro.camera.settings.Hub.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.ndk.api.sim.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaSettingsTest {

    private static final String PTZ = "INEW-010001-PTZAB";

    /**
     * Casts the view to `RadioButton`, so this helper works only for radio-button ids.
     */
    private static boolean checked(Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void imageAndAudio() {
        Activity hub = open(PTZ, "pass1234", "");
        Activity media = tap(hub, R.id.set_media);
        assertTrue(checked(media, R.id.mode_bz));
        assertTrue(checked(media, R.id.rb_recquality_high));
        // Seek-bar progress and its label differ: a progress of 20 shows "64", and a progress of
        // 31 shows "100".
        assertEquals(20, ((SeekBar) media.findViewById(R.id.volume_seek)).getProgress());
        assertEquals("64", text(media, R.id.volume_seek_text));
        media.findViewById(R.id.mode_xy).performClick();
        media.findViewById(R.id.rb_recquality_low).performClick();
        media.findViewById(R.id.inversion_picture_switch).performClick();
        ((SeekBar) media.findViewById(R.id.volume_seek)).setProgress(31);
        assertEquals("100", text(media, R.id.volume_seek_text));
        media.findViewById(R.id.ensureBtn).performClick();
        until(media::isFinishing);
        // The camera's recording quality becomes "12" only after low quality is saved. It can lag
        // the screen closing, so the test polls for it.
        until(() -> "12".equals(SimCamera.get(PTZ).setting("rec_quality", "rec_quality")));
        Activity again = tap(hub, R.id.set_media);
        assertTrue(checked(again, R.id.mode_xy));
        assertTrue(checked(again, R.id.rb_recquality_low));
        assertTrue(on(again, R.id.inversion_picture_switch));
        assertEquals(31, ((SeekBar) again.findViewById(R.id.volume_seek)).getProgress());
    }

    @Test
    public void codecPerChannel() {
        Activity hub = open(PTZ, "pass1234", "");
        Activity encode = tap(hub, R.id.set_encode);
        assertEquals("H264", text(encode, R.id.tv_encode_chn1));
        // Channel 2 reads "NULL", meaning the simulated camera has no second channel.
        assertEquals("NULL", text(encode, R.id.tv_encode_chn2));
        encode.findViewById(R.id.tv_encode_chn1).performClick();
        choose(1);
        // Picking row 1 for channel 1 is sent at once and confirmed by the success toast.
        until(() -> str(R.string.success_modify_toast).equals(toast()));
        // A channel the camera lacks: it refuses, and no success is shown.
        ShadowToast.reset();
        encode.findViewById(R.id.tv_encode_chn2).performClick();
        choose(0);
        AppStart.run(300);
        assertEquals(0, ShadowToast.shownToastCount());
        // This screen applies each codec on its own, so it is closed by the test before being
        // reopened.
        encode.finish();
        Activity again = tap(hub, R.id.set_encode);
        assertEquals("H265", text(again, R.id.tv_encode_chn1));
        assertEquals("NULL", text(again, R.id.tv_encode_chn2));
    }

    @Test
    public void rtmpLivePush() {
        Activity hub = open(PTZ, "pass1234", "");
        Activity rtmp = tap(hub, R.id.set_rtmp);
        // "640*360" is the resolution the screen shows before any choice.
        assertEquals("640*360", text(rtmp, R.id.tv_resolution));
        rtmp.findViewById(R.id.Switch_rtmp).performClick();
        type(rtmp, R.id.et_rtmp_server, "rtmp://127.0.0.1/live");
        type(rtmp, R.id.et_stream_name, "cam1");
        type(rtmp, R.id.et_user_name, "pub");
        type(rtmp, R.id.et_password, "secret");
        rtmp.findViewById(R.id.img_menu).performClick();
        // Row 1 of the resolution list gives "320*180", which the camera stores as stream channel
        // "12".
        choose(1);
        assertEquals("320*180", text(rtmp, R.id.tv_resolution));
        rtmp.findViewById(R.id.ensureBtn).performClick();
        until(rtmp::isFinishing);
        assertEquals("12", SimCamera.get(PTZ).setting("rtmp", "streamchn"));
        Activity again = tap(hub, R.id.set_rtmp);
        // The reopened screen must restore the switch, server, password and resolution from the
        // camera.
        assertTrue(on(again, R.id.Switch_rtmp));
        assertEquals("rtmp://127.0.0.1/live", text(again, R.id.et_rtmp_server));
        assertEquals("secret", text(again, R.id.et_password));
        assertEquals("320*180", text(again, R.id.tv_resolution));
    }
}
