package com.lansatro.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a tablet-sized portrait screen, so that the whole device list fits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class StartTest {

    /**
     * The README's start command runs this test: with the stand-in's online cameras saved, as a user
     * who added them earlier would have, it prints what the home screen shows once they are online.
     */
    @Test
    public void startShowsTheDeviceTab() {
        AppStart.saveCamera("INEW-010001-PTZAB", "pass1234", "Living room", "");
        AppStart.saveCamera("INEW-010002-BULLT", "bullet99", "Garage", "");
        AppStart.saveCamera("INEW-010003-FISHE", "fish2024", "Hall", "");
        AppStart.saveCamera("INEW-010004-BATTY", "batt5678", "Front door", "BM1A3");
        MainActivity main = AppStart.start();
        // Waits at most 10 s of real time for all four cameras.
        long end = System.currentTimeMillis() + 10000;
        while (!allOnline() && System.currentTimeMillis() < end) AppStart.run(100);
        // Gives the list time to show the new statuses.
        AppStart.run(500);
        android.app.Fragment tab = main.getFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(tab instanceof com.lansatro.camera.fragment.MainFragment1);
        assertTrue(tab.isVisible());
        String screen = AppStart.screen(main);
        System.out.println("=== Home screen ===\n" + screen + "===================");
        assertTrue(allOnline());
        // split with limit -1 keeps trailing empty parts, so parts - 1 equals the number of
        // occurrences. For example, "a Online b Online" gives 3 parts, which is 2 occurrences.
        assertEquals(4, screen.split("Online", -1).length - 1);
    }

    private static boolean allOnline() {
        // An empty list counts as all online. MainActivity.list must already be set by start().
        for (DeviceInfo d : MainActivity.list) if (d.getStatus() != 3) return false;
        return true;
    }
}
