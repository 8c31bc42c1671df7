package com.lansatro.camera.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.activity.MainActivity;
import com.ndk.api.sim.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryWakeupTest {

    /** A sleeping battery camera is woken through the server when the app starts, and then connects. */
    @Test
    public void aSleepingBatteryCameraWakesAndConnects() throws Exception {
        SimCamera camera = SimCamera.get("INEW-010004-BATTY");
        // Asleep before the app starts, so only a wake through the server brings it online.
        camera.sleep();
        AppStart.saveCamera(camera.id, "batt5678", "Porch", "BM1A3");
        MainActivity main = AppStart.start();
        // Status 3 is what the list shows as Online.
        Link.until("online", 10000, () -> MainActivity.list.get(0).getStatus() == 3);
        assertEquals("online", camera.state());
        AppStart.run(300);
        assertTrue(AppStart.screen(main).contains("Porch\n") && AppStart.screen(main).contains("Online"));
        // asleep again while the app runs: the list shows it offline and wakes it
        camera.sleep();
        // The first wait sees the drop, the second the wake that follows without user action.
        Link.until("offline", 5000, () -> MainActivity.list.get(0).getStatus() != 3);
        Link.until("online again", 10000, () -> MainActivity.list.get(0).getStatus() == 3);
    }
}
