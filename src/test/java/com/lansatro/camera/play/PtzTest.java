/*
 * Drives pan, tilt and the settings panel on a live PlayActivity opened by Player.live, and reads
 * the results back from the simulated camera's settings. fling fakes a swipe with three touch
 * events 10 ms apart: down, a move at the midpoint, and up. Player.close after each test ends the
 * screens and resets the cameras.
 */
package com.lansatro.camera.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.PlayActivity;
import com.lansatro.camera.view.SwitchButton;
import com.ndk.api.sim.SimCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PtzTest {

    @After
    public void close() {
        Player.close();
    }

    /** A quick swipe over the picture from (x0,y0) to (x1,y1). */
    static void fling(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Flings turn the camera, the preset stores where it points, and the panel sets flip and scene mode. */
    @Test
    public void flingPresetFlipAndSceneMode() {
        String id = "INEW-010001-PTZAB";
        PlayActivity play = Player.live(id, "pass1234").get();
        SimCamera camera = SimCamera.get(id);
        View cover = play.findViewById(R.id.fl_cover);
        // A right-to-left fling makes play_left visible, which the fixed-camera test expects never
        // to happen.
        fling(cover, 300, 100, 100, 100);
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_left).getVisibility());
        // An upward fling, then 300 ms for the commands to reach the camera before the preset is
        // stored.
        fling(cover, 150, 200, 150, 20);
        AppStart.run(300);
        play.findViewById(R.id.btn_attentionset).performClick();
        assertTrue(Player.until(() -> play.getString(R.string.success_modify_toast)
                .equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The stored preset must read as two negative integers separated by a comma.
        assertTrue(camera.setting("ptzctrl", "preset").matches("-\\d+,-\\d+"));

        play.findViewById(R.id.play_setBtn).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.layout_right).getVisibility());
        SwitchButton flip = play.findViewById(R.id.inversion_picture_switch);
        // Flip starts off, so one click turns it on; both camera settings are polled because they
        // change asynchronously.
        assertEquals(false, flip.getState());
        flip.performClick();
        play.findViewById(R.id.mode_xy).performClick();
        assertTrue(Player.until(() -> "on".equals(camera.setting("vicfg", "flip"))
                && "2".equals(camera.setting("ispcfg", "videomode")), 3000));
    }

    /** A fixed camera (hwver: no pan, tilt or talk) shows no preset or talk buttons, and a fling sends nothing. */
    @Test
    public void fixedCameraHasNoPtzOrTalk() {
        // A camera without pan, tilt or talk per its hardware version; Player.live fails the test
        // if no picture comes within 20 s.
        PlayActivity play = Player.live("INEW-010002-BULLT", "bullet99").get();
        assertEquals(View.GONE, play.findViewById(R.id.btn_attentionset).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.play_speekBtn_out).getVisibility());
        fling(play.findViewById(R.id.fl_cover), 300, 100, 100, 100);
        assertEquals(View.GONE, play.findViewById(R.id.play_left).getVisibility());
    }
}
