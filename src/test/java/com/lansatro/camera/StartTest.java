package com.lansatro.camera;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lansatro.camera.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The README's start command runs this test: it prints what the home screen shows. */
    @Test
    public void startShowsTheDeviceTab() {
        AppStart.saveCamera("INEW-010001-PTZAB", "pass1234", "Living room", "");
        MainActivity main = AppStart.start();
        AppStart.run(1500);
        android.app.Fragment tab = main.getFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(tab instanceof com.lansatro.camera.fragment.MainFragment1);
        assertTrue(tab.isVisible());
        System.out.println("=== Home screen ===\n" + AppStart.screen(main) + "===================");
    }
}
