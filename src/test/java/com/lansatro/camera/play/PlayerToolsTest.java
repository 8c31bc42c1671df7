/*
 * Covers the live player's snapshot and record buttons and the recorder's H.265 parsing. The first
 * two tests open a live PlayActivity through Player.live, press a button, then look in Manager's
 * screenshot or recording folder. Player.close is called after each test. The third test uses no
 * screen: it feeds a hand-built H.265 key frame to a RecordConfigration and checks the type and
 * picture size that it reports.
 */
package com.lansatro.camera.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.PlayActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.RecordConfigration;
import com.lansatro.camera.utils.Manager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HexFormat;

@RunWith(RobolectricTestRunner.class)
public class PlayerToolsTest {

    @After
    public void close() {
        Player.close();
    }

    private static File[] files(String dir) {
        // listFiles gives null when the folder does not exist, so an empty array is returned and
        // the length checks read 0 files.
        File[] f = new File(dir).listFiles();
        return f == null ? new File[0] : f;
    }

    /** Snapshot: the picture is saved as a PNG in the screenshot folder and offered for sharing. */
    @Test
    public void snapshotIsSavedAndShared() {
        PlayActivity play = Player.live("INEW-010001-PTZAB", "pass1234").get();
        play.findViewById(R.id.play_shotBtn_out).performClick();
        assertEquals(play.getString(R.string.save_succeeded), ShadowToast.getTextOfLatestToast());
        // The share dialog is waited for up to 3 seconds after the save toast.
        assertTrue(Player.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
        File[] shots = files(Manager.Path_ScreenShotpic);
        // Exactly one file is expected, so the screenshot folder must hold no earlier pictures
        // when the test starts.
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".PNG") && shots[0].length() > 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.run(100);
        // Robolectric records the share as the next started activity: a chooser wrapping an
        // ACTION_SEND with the picture as EXTRA_STREAM.
        Intent chooser = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Recording: the record box writes what is decoded into an MP4 in the recording folder. */
    @Test
    public void recordingWritesMp4() {
        PlayActivity play = Player.live("INEW-010001-PTZAB", "pass1234").get();
        long start = System.currentTimeMillis();
        View record = play.findViewById(R.id.play_cameraBtn_out);
        record.performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.tv_record_time).getVisibility());
        assertTrue(Player.until(() -> files(Manager.Path_record_video).length == 1
                && files(Manager.Path_record_video)[0].length() > 0, 15000));
        // Makes at least 3,100 ms pass between the two clicks, counting the time already spent
        // waiting for the file. If 2,000 ms went by, the app runs 1,100 ms more; past 3,100 ms it
        // runs 0.
        AppStart.run(Math.max(0, 3100 - (System.currentTimeMillis() - start)));
        record.performClick();
        assertEquals(play.getString(R.string.save_succeeded), ShadowToast.getTextOfLatestToast());
        // Read after the stop click, so the name checked is that of the finished file whose
        // appearance was waited for above.
        File mp4 = files(Manager.Path_record_video)[0];
        assertTrue(mp4.getName().endsWith(".mp4"));
    }

    /** An H.265 key frame (SPS, PPS, picture) gives the recorder its type and picture size. */
    @Test
    public void h265KeyFrameGivesThePictureSize() throws Exception {
        // The DeviceInfo is built only to get its RecordConfigration, with -1 and null as its last
        // two arguments.
        RecordConfigration rc = new DeviceInfo("C", "C", "C", "C", -1, null).recordConfigration;
        rc.getRecordConfigration(HexFormat.of().parseHex("000000014201" + "0101600000030090000003000003005da00280802d17"
                + "000000014401c172b46240" + "000000012601af00"));
        assertEquals(RecordConfigration.TYPE_H265, rc.getType());
        // width and height are read straight after the single call, so both must come from the
        // bytes passed in.
        assertEquals("1280x720", rc.width + "x" + rc.height);
    }
}
