/*
 * Checks the two audio directions of the live view. For listening, every byte written to any
 * AudioTrack is counted; the count must grow after one tap and stay fixed after the second. For
 * talking, the test replaces the microphone source with one it controls and reads the simulated
 * camera's received byte count. A microphone that returns nothing brings up the permission hint,
 * and a working one streams to the camera until it is toggled off. A second raw NetCore connection
 * then takes the talk channel, so the app's next talk tap is refused.
 */
package com.lansatro.camera.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.PlayActivity;
import com.ndk.api.NetCore;
import com.ndk.api.sim.SimCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class TalkListenTest {
    private static final String CAM = "INEW-010001-PTZAB";

    @After
    public void close() {
        Player.close();
    }

    /** Listen: the sound box plays the camera's audio through an AudioTrack. */
    @Test
    public void soundBoxPlaysCameraAudio() {
        AtomicLong played = new AtomicLong();
        // Robolectric reports every write to any AudioTrack here, so played holds the total number
        // of audio bytes sent to the sound box.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        PlayActivity play = Player.live(CAM, "pass1234").get();
        play.findViewById(R.id.play_voiceBtn_out).performClick();
        // Waits up to 10 s for more than 8000 bytes.
        assertTrue(Player.until(() -> played.get() > 8000, 10000));
        play.findViewById(R.id.play_voiceBtn_out).performClick();
        long stopped = played.get();
        // After the second tap a further 500 ms must add no bytes, which shows that playback
        // stopped rather than only slowed.
        AppStart.run(500);
        assertEquals(stopped, played.get());
    }

    /**
     * Talk: a silent microphone shows the permission hint; a working one is sent to the camera;
     * while another phone talks, the busy reply shows its message.
     */
    @Test
    public void talkSendsMicrophoneAndBusyCameraRefuses() {
        // mic[0] multiplies the count each read returns: 0 makes every read return 0 bytes, a
        // silent microphone, and 1 returns the full len. An array is used because the anonymous
        // class can only capture effectively final locals, while the test must still change this
        // value.
        int[] mic = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                // Fills a ramp of i*7 cut to a byte; i=40 gives 280, which is stored as 24.
                for (int i = 0; i < len; i++) b[off + i] = (byte) (i * 7);
                return mic[0] * len;
            }
        });
        PlayActivity play = Player.live(CAM, "pass1234").get();
        SimCamera camera = SimCamera.get(CAM);
        View talk = play.findViewById(R.id.play_speekBtn_out);
        talk.performClick();
        // With reads returning 0, the tap shows the speeker_close toast and a dialog holding the
        // microphone permission text.
        assertEquals(play.getString(R.string.speeker_close), ShadowToast.getTextOfLatestToast());
        assertEquals(play.getString(R.string.text_permset_mic),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        mic[0] = 1;
        talk.performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_speek_image).getVisibility());
        // Waits up to 5 s for the camera to receive more than 3200 bytes.
        assertTrue(Player.until(() -> camera.talkBytes() > 3200, 5000));
        talk.performClick();
        // Waits 200 ms so data still on its way can arrive before the count is taken as final; the
        // next 500 ms must add nothing.
        AppStart.run(200);
        long stopped = camera.talkBytes();
        AppStart.run(500);
        assertEquals(stopped, camera.talkBytes());

        // The second connection logs in and switches talk on with its own command strings, so the
        // camera sees a talk session that does not belong to the app.
        int other = NetCore.NMConnect(CAM, new Object());
        String login = "authcfg -act checkuser -passwd pass1234", speak = "talkcfg -act set -speed 1 -speech 1";
        NetCore.NMSendCmd(other, 68, login, login.length());
        NetCore.NMSendCmd(other, 258, speak, speak.length());
        AppStart.run(300);
        talk.performClick();
        // The refusal shows up as the speech_max toast, the talk image stays hidden, and the
        // camera's byte count stays where the first session left it.
        assertTrue(Player.until(() -> play.getString(R.string.speech_max).equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(View.GONE, play.findViewById(R.id.play_speek_image).getVisibility());
        assertEquals(stopped, camera.talkBytes());
    }
}
