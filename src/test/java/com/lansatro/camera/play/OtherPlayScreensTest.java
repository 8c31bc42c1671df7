/*
 * Plays video through three screens that the app reaches by no normal path. PlayLivingActivity is
 * started by hand with position 0. FourFramesActivity plays after two cameras are grouped in
 * FourFramesSetActivity. A FramesFragment is added to a bare Activity. Each test sets up a camera
 * through Player.tapCard, then waits up to 15 seconds for Player.decoded to count at least one
 * frame. Player.close is called after every test.
 */
package com.lansatro.camera.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.FourFramesActivity;
import com.lansatro.camera.activity.FourFramesSetActivity;
import com.lansatro.camera.activity.PlayLivingActivity;
import com.lansatro.camera.fragment.FramesFragment;
import com.lansatro.camera.view.FramesView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OtherPlayScreensTest {

    @After
    public void close() {
        Player.close();
    }

    /** PlayLivingActivity, which nothing starts, plays a camera when started. */
    @Test
    public void playLivingPlays() {
        // Wi-Fi is set as the network type before the card is tapped. Of the three tests, only
        // this one sets it.
        Player.network(ConnectivityManager.TYPE_WIFI);
        Player.tapCard("INEW-010001-PTZAB", "pass1234", R.id.fl_content);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayLivingActivity.class).putExtra("position", 0);
        PlayLivingActivity play = Player.open(PlayLivingActivity.class, intent).get();
        View loading = play.findViewById(R.id.progressBar);
        // The spinner must be gone and at least one frame decoded, so a hidden spinner on its own
        // does not pass.
        assertTrue(Player.until(() -> loading.getVisibility() == View.GONE && Player.decoded.get() > 0, 15000));
    }

    /** The four-frame view (its home button is hidden): its group button makes a group of two cameras, which it then plays. */
    @Test
    public void fourFramesPlayAGroup() {
        AppStart.saveCamera("INEW-010002-BULLT", "bullet99", "Gate", "");
        Player.tapCard("INEW-010001-PTZAB", "pass1234", R.id.fl_content);
        ActivityController<FourFramesActivity> c = Player.open(FourFramesActivity.class, null, 0);
        FourFramesActivity four = c.get();
        four.findViewById(R.id.fourframe_groupset).performClick();
        Intent next = shadowOf(four).getNextStartedActivity();
        // The four-frame screen is paused, not finished, while the set screen is open. It is
        // resumed once the set screen finishes, so the new group can show in its list.
        c.pause();
        FourFramesSetActivity set = Player.open(FourFramesSetActivity.class, next, 0).get();
        set.findViewById(R.id.btn_groupadd).performClick();
        // The test holds no reference to the group-name dialog, so it is taken as Robolectric's
        // latest AlertDialog.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.et_groupname)).setText("Home");
        input.findViewById(R.id.btn_yes).performClick();
        AppStart.run(200);
        ViewGroup devices = set.findViewById(R.id.groupset_device);
        // Every device checkbox is clicked, so all listed cameras join the Home group. The
        // assertion below expects Gate in the first cell and Cam in the second.
        for (int i = 0; i < devices.getChildCount(); i++)
            devices.getChildAt(i).findViewById(R.id.checkBox).performClick();
        set.finish();

        c.resume();
        AppStart.run(200);
        ArrayList<View> home = new ArrayList<>();
        // The group row is found by its text, because its position in the list is not fixed.
        four.findViewById(R.id.lv_framegroup_fourframe).findViewsWithText(home, "Home", View.FIND_VIEWS_WITH_TEXT);
        home.get(0).performClick();
        AppStart.run(200);
        String names = "";
        // view1 and view2 are read in order, so names is built as the first cell's name, then the
        // second's, each followed by a semicolon.
        for (int id : new int[]{R.id.view1, R.id.view2}) {
            names += ((TextView) four.findViewById(id).findViewById(R.id.tv_frameadapter_dvname)).getText() + ";";
            FramesView cell = four.findViewById(id).findViewById(R.id.framesview);
            // The cell's surface comes up, as a window would make it.
            for (SurfaceHolder.Callback cb : shadowOf(cell).getFakeSurfaceHolder().getCallbacks())
                cb.surfaceCreated(cell.getHolder());
        }
        assertEquals("Gate;Cam;", names);
        assertTrue(Player.until(() -> Player.decoded.get() > 0, 15000));
    }

    /** FramesFragment, which nothing shows, plays the first camera once its surface is up. */
    @Test
    public void framesFragmentPlays() {
        Player.tapCard("INEW-010001-PTZAB", "pass1234", R.id.fl_content);
        Activity host = Robolectric.setupActivity(Activity.class);
        FramesFragment frames = new FramesFragment();
        // commitNow runs the transaction at once, so getView on the next line already returns the
        // fragment's view.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, frames).commitNow();
        SurfaceView video = frames.getView().findViewById(R.id.sfv_video);
        // Robolectric makes no real surface, so surfaceCreated is called by hand on each
        // registered callback.
        for (SurfaceHolder.Callback cb : shadowOf(video).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(video.getHolder());
        assertTrue(Player.until(() -> Player.decoded.get() > 0, 15000));
    }
}
