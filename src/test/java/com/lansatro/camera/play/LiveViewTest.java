/*
 * Three live-view tests, each tapping a saved camera's card through Player and opening the started
 * screen with a surface. Playback is judged by Player.decoded, the bytes the shadow H.264 decoder
 * took in. The tests cover Wi-Fi playback, quality change and stop on leave; the mobile-data
 * prompt and a camera that refuses a fifth viewer; and the fisheye player. Player.close after each
 * test ends its screens and resets the simulated cameras, so no stream or thread reaches the next
 * test.
 */
package com.lansatro.camera.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.activity.PlayActivity;
import com.lansatro.camera.activity.PlayActivityFisheye;
import com.lansatro.camera.db.DeviceInfo;
import com.ndk.api.NetCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private static final String CAM = "INEW-010001-PTZAB";

    @After
    public void close() {
        Player.close();
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Card tap on Wi-Fi: the stream is decoded, the spinner clears, viewers and speed show; GD restarts it; leaving stops it. */
    @Test
    public void liveViewDecodesChangesQualityAndStopsOnLeave() {
        // Wi-Fi is set before the tap so the screen streams without the mobile-data question that
        // the second test answers.
        Player.network(ConnectivityManager.TYPE_WIFI);
        Intent next = Player.tapCard(CAM, "pass1234", R.id.rl_play);
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PlayActivity> c = Player.open(PlayActivity.class, next);
        PlayActivity play = c.get();
        View loading = play.findViewById(R.id.progressBar);
        assertTrue(Player.until(() -> loading.getVisibility() == View.GONE, 15000));
        assertTrue(Player.decoded.get() > 0);
        // Expects the label followed by 1, the app's own session.
        assertTrue(text(play, R.id.tv_playnum).contains(play.getString(R.string.text_playnum) + "1"));
        assertTrue(Player.until(() -> text(play, R.id.tv_netspeed).contains("/s"), 3000));
        DeviceInfo device = MainActivity.list.get(0);

        // Opens the quality popup and picks GD from the latest popup window.
        play.findViewById(R.id.image_quality_out).performClick();
        shadowOf(play.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.image_quality_gd).performClick();
        assertEquals(play.getString(R.string.image_quality_GD), text(play, R.id.image_quality_out));
        // The camera now sends its 160x90 stream, which the new player decodes.
        assertTrue(Player.until(() -> device.recordConfigration.width == 160, 15000));
        // Takes the byte count after the switch, so the next wait proves the new stream is still
        // being decoded.
        long before = Player.decoded.get();
        assertTrue(Player.until(() -> Player.decoded.get() > before, 5000));

        play.findViewById(R.id.btn_back).performClick();
        assertTrue(play.isFinishing());
        // Robolectric does not run the lifecycle after finish, so the controller is driven through
        // pause, stop and destroy by hand.
        c.pause().stop().destroy();
        AppStart.run(1000);
        // Frames buffered before the stop are cleared; finding none after 600 ms more shows the
        // stream ended.
        device.frame_all.clear();
        AppStart.run(600);
        assertEquals(0, device.frame_all.size());
    }

    /** On mobile data the screen asks first: "no" leaves; "yes" is kept and asks the camera, which refuses a fifth viewer. */
    @Test
    public void mobileDataAskAndFullCamera() {
        Player.network(ConnectivityManager.TYPE_MOBILE);
        Intent next = Player.tapCard(CAM, "pass1234", R.id.rl_play);
        ActivityController<PlayActivity> c = Player.open(PlayActivity.class, next);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c.get().getString(R.string.net_alert), shadowOf(ask).getMessage().toString());
        c.pause().resume(); // back to the screen before answering: still nothing is streamed
        AppStart.run(1500);
        // The prompt alone streams nothing, even across a pause and resume.
        assertEquals(0, Player.decoded.get());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        AppStart.run(1000);
        assertEquals(0, MainActivity.list.get(0).frame_all.size());

        // Four other connections log in and start live with raw NetCore commands, so the app's
        // session becomes the camera's fifth viewer.
        String login = "authcfg -act checkuser -passwd pass1234", live = "vlive -act set -speed 3 -audio 0";
        for (int i = 0; i < 4; i++) {
            int other = NetCore.NMConnect(CAM, new Object());
            NetCore.NMSendCmd(other, 68, login, login.length());
            NetCore.NMSendCmd(other, 130, live, live.length());
        }
        PlayActivity play = Player.open(PlayActivity.class, next).get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The read defaults to true, so false shows that "yes" stored the choice.
        assertFalse(play.getSharedPreferences("alarm", 0).getBoolean("alarm_wifi", true));
        // After the refusal the screen shows the full-camera toast, then finishes itself.
        assertTrue(Player.until(() -> play.getString(R.string.playliving_max).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(Player.until(play::isFinishing, 5000));
    }

    /** A fisheye camera's card opens the fisheye player, which decodes and shows the camera's clock. */
    @Test
    public void fisheyeCameraOpensFisheyePlayer() {
        Player.network(ConnectivityManager.TYPE_WIFI);
        Intent next = Player.tapCard("INEW-010003-FISHE", "fish2024", R.id.rl_play);
        // The card's intent picks the fisheye player for this camera.
        assertEquals(PlayActivityFisheye.class.getName(), next.getComponent().getClassName());
        PlayActivityFisheye play = Player.open(PlayActivityFisheye.class, next).get();
        View loading = play.findViewById(R.id.progressBar);
        assertTrue(Player.until(() -> loading.getVisibility() == View.GONE, 15000));
        assertTrue(Player.decoded.get() > 0);
        // The clock overlay reads a space, HH:MM:SS and a space.
        assertTrue(Player.until(() -> text(play, R.id.tv_timeosd).matches(" \\d\\d:\\d\\d:\\d\\d "), 3000));
    }
}
