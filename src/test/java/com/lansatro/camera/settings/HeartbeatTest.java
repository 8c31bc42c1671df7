/*
 * Checks that an open settings screen survives more than 10 heartbeat intervals while the
 * simulated camera answers. After the camera is powered off, the screen must close and show the
 * disconnect toast.
 */
package com.lansatro.camera.settings;

import static com.lansatro.camera.settings.Hub.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.ndk.api.sim.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    /** A settings screen stays open past the heartbeat's 10 missed beats while the camera answers. */
    @Test
    public void screenStaysWhileCameraAnswersAndClosesWhenItStops() {
        Activity storage = tap(open("INEW-010001-PTZAB", "pass1234", ""), R.id.set_storage);
        // Runs 12 s of app time with the camera still powered.
        AppStart.run(12000);
        assertFalse(storage.isFinishing());
        SimCamera.get("INEW-010001-PTZAB").power(false);
        // The timeout is raised from the default 5 s to 15 s so the heartbeat has time to miss
        // enough replies.
        until(storage::isFinishing, 15000);
        assertEquals(str(R.string.network_disconnect), toast());
    }
}
