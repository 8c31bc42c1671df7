package com.lansatro.camera.microcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.view.TextureView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.mqtt.MqttUtils;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.view.CloudVideoView;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;

/** By name: the server stand-in's paid state lasts the process, and the oldest player sees OLD unpaid before a later test pays it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class CloudPlaybackTest {
    /**
     * The oldest player's camera; only oldestPlayerDownloadsTheClipsAndPlaysThem pays it, so tests
     * sorting after it see it paid.
     */
    static final String OLD = "INEW-010001-PTZAB";
    /**
     * Set by every three-argument hourIntent; the one-argument hourIntent and the settings test
     * use whichever screen started last.
     */
    static MainActivity main;

    /**
     * Azurite is started inside a test and left up for the tests after it by name; it is stopped
     * once, after the last.
     */
    @AfterClass
    public static void stopStorage() {
        Azurite.stop();
    }

    /** The app started with the camera online and its cloud account from the server; the player's intent for the hour 2 min ago. */
    static Intent hourIntent(Class<? extends Activity> player, String id, String password) throws Exception {
        main = CloudCalendarTest.startPaid(id, password);
        // Waits up to 10 s for the server's cloud reply for the id, but does not fail; the intent
        // is returned either way.
        long end = System.currentTimeMillis() + 10000;
        while (!MqttUtils.cloudMealInfoGetBackHashMap.containsKey(id) && System.currentTimeMillis() < end) AppStart.run(50);
        return hourIntent(player);
    }

    static Intent hourIntent(Class<? extends Activity> player) {
        // Two minutes back picks the hour: at 14:01 it is "13", at 14:05 "14". Fields stay
        // zero-padded, as "07", in the default time zone.
        String[] t = new SimpleDateFormat("yyyy MM dd HH").format(System.currentTimeMillis() - 120000).split(" ");
        return new Intent(main, player).putExtra("year", t[0]).putExtra("month", t[1]).putExtra("day", t[2])
                .putExtra("hour", t[3]).putExtra("position", 0);
    }

    /** Opens the player; its TextureView gets a surface on showing, as the window's first draw gives it. */
    static <T extends Activity> T play(Class<T> player) throws Exception {
        // The surface is handed over after create and before start, since nothing is drawn here to
        // make one.
        ActivityController<T> c = Robolectric.buildActivity(player,
                hourIntent(player, CloudCalendarTest.ID, "bullet99")).create();
        TextureView v = c.get().findViewById(R.id.surfaceView);
        SurfaceTexture st = new SurfaceTexture(0);
        v.setSurfaceTexture(st);
        v.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 360);
        return c.start().postCreate(null).resume().visible().get();
    }

    static String until(Activity a, String text) {
        TextView now = a.findViewById(R.id.tv_nowtime);
        // Returns the text even on timeout, so the caller's assertEquals shows what the player
        // reached.
        long end = System.currentTimeMillis() + 15000;
        while (!now.getText().toString().startsWith(text) && System.currentTimeMillis() < end) AppStart.run(50);
        return now.getText().toString();
    }

    /** The clips at 00:10 and 01:10 of the hour are on the seek bar and play in turn, picture and sound. */
    static SeekBar playsTheHour(Class<? extends Activity> player) throws Exception {
        AtomicInteger sound = new AtomicInteger();
        // Counts the bytes written to any AudioTrack, to prove at the end that sound played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sound.addAndGet(data.length));
        Activity a = play(player);
        assertEquals("00:10/59:59", until(a, "00:10"));
        SeekBar bar = a.findViewById(R.id.play_cloud_seek);
        Bitmap slots = ((BitmapDrawable) bar.getProgressDrawable()).getBitmap();
        // The bar's bitmap has 180 slots of 20 s across the hour: 00:10 falls in slot 0 and 01:10
        // (70 s) in slot 3. Each slot is sampled at its middle pixel.
        float unit = slots.getWidth() / 180f;
        // Of the first five slots, only the two with clips are green.
        for (int slot = 0; slot < 5; slot++)
            assertEquals(slot == 0 || slot == 3, slots.getPixel((int) (unit * slot + unit / 2), slots.getHeight() / 2)
                    == a.getResources().getColor(R.color.play_green));
        assertEquals("01:10/59:59", until(a, "01:10"));
        assertEquals(3, bar.getProgress());
        assertTrue(sound.get() > 0);
        return bar;
    }

    /** The user drags the seek bar to a slot. */
    static void seek(SeekBar bar, int slot) {
        // setProgress alone does not seek; the activity, as the bar's context, acts when the touch
        // ends, as on releasing a drag.
        bar.setProgress(slot);
        ((SeekBar.OnSeekBarChangeListener) bar.getContext()).onStopTrackingTouch(bar);
    }

    /** An hour of the calendar plays through CloudService into gzcloud.Storage and the player. */
    @Test
    public void hourPlaysItsClipsInTurn() throws Exception {
        SeekBar bar = playsTheHour(CloudRecording3Activity.class);
        // After the hour's last clip the player reports the end; seeking back to slot 0 must
        // replay the first clip.
        assertTrue(ShadowToast.showedToast("End of recording"));
        seek(bar, 0);
        assertEquals("00:10/59:59", until((Activity) bar.getContext(), "00:10"));
    }

    /** The older player does the same through AzureService and libazure.Storage. */
    @Test
    public void olderPlayerPlaysTheHourThroughAzureService() throws Exception {
        // Slot 1 (20 to 40 s) holds no clip, so the older player answers with a toast.
        seek(playsTheHour(CloudRecording2Activity.class), 1);
        assertEquals("No recordings for this day", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the oldest player for the hour and waits for it to play the first clip it downloaded. */
    static CloudRecordingActivity oldestPlayer() throws Exception {
        return oldestPlayer(hourIntent(CloudRecordingActivity.class, OLD, "pass1234"));
    }

    static CloudRecordingActivity oldestPlayer(Intent hour) {
        CloudRecordingActivity a = Robolectric.buildActivity(CloudRecordingActivity.class, hour).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (video(a).getVideoPath() == null && System.currentTimeMillis() < end) AppStart.run(50);
        return a;
    }

    static ShadowVideoView video(Activity a) {
        return shadowOf((CloudVideoView) a.findViewById(R.id.vv_play));
    }

    /**
     * The oldest player gets the account and the hour's clips from the camera, downloads and plays them; the camera
     * gives it no account until its cloud plan is paid.
     */
    @Test
    public void oldestPlayerDownloadsTheClipsAndPlaysThem() throws Exception {
        Azurite.start();
        AppStart.saveCamera(OLD, "pass1234", "Garage", "M2");
        main = CloudCalendarTest.startAfterCloudLink(OLD, false);
        DeviceInfo camera = MainActivity.list.get(0);
        CloudPurchaseTest.until(() -> camera.cloudInfo != null);
        // No data while the plan is unpaid.
        assertNull(camera.cloudInfo.getData());
        CloudCalendarTest.pay(OLD);
        camera.setCmd(2); // the reconnect's login asks the camera again
        CloudPurchaseTest.until(() -> camera.cloudInfo.getData() != null);
        CloudRecordingActivity a = oldestPlayer(hourIntent(CloudRecordingActivity.class));
        // Downloaded clips are named by hour plus minute and second: for hour 13 the first ends in
        // "_130010.avi".
        String clip = Manager.Path_cloud + "/cloud_010001/"
                + new SimpleDateFormat("yyyyMMdd_HH").format(System.currentTimeMillis() - 120000);
        assertEquals(clip + "0010.avi", video(a).getVideoPath());
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
        SeekBar bar = a.findViewById(R.id.play_cloud_seek);
        // The oldest player's bar counts 10 s per step: 00:10 gives 1, 01:10 (70 s) gives 7.
        assertEquals(1, bar.getProgress());
        // Ending the playback moves the player on to the next clip.
        video(a).getOnCompletionListener().onCompletion(null);
        assertEquals(clip + "0110.avi", video(a).getVideoPath());
        assertEquals(7, bar.getProgress());
    }

    /** The settings tab's "clear cloud cache" removes the clips the player downloaded. */
    @Test
    public void settingsClearRemovesTheDownloadedClips() throws Exception {
        // Runs after the test that paid OLD and started Azurite, so the download succeeds.
        oldestPlayer();
        File cache = new File(Manager.Path_cloud);
        // One entry, the cloud_010001 folder of downloaded clips.
        assertEquals(1, cache.list().length);
        main.findViewById(R.id.ll_setting).performClick();
        // Gives the settings tab time to show before its button is clicked.
        AppStart.run(300);
        main.findViewById(R.id.cloudclearBtn).performClick();
        // Clearing needs the confirmation dialog's positive answer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (!ShadowToast.showedToast("Cloud cache cleared") && System.currentTimeMillis() < end) AppStart.run(50);
        assertEquals(0, cache.list().length);
    }
}
