package com.lansatro.camera.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.AddDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.mqtt.MainServer;

@RunWith(RobolectricTestRunner.class)
public class AddBatteryCameraTest {

    /**
     * Adding a battery camera registers it with the server, links it to the app's node and sets login
     * model 1; a plain camera only gets model 0.
     */
    @Test
    public void addingABatteryCameraRegistersItAndSetsItsModel() throws Exception {
        AppStart.start();
        Context app = RuntimeEnvironment.getApplication();
        // Waits for a saved node, so the battery camera has one to be linked to.
        Link.until("node", 10000, () -> !app.getSharedPreferences("Mqtt", 0).getString("olduuid", "").isEmpty());
        add("INEW-010004-BATTY-BM1A3", "batt5678", "Porch");
        add("INEW-010001-PTZAB", "pass1234", "Hall");
        // The server keys cameras without the trailing segment typed with the battery camera's ID.
        MainServer.Camera battery = MainServer.camera("INEW-010004-BATTY"), plain = MainServer.camera("INEW-010001-PTZAB");
        // Models arrive asynchronously, so both are polled for up to 5 s before the other fields
        // are read.
        Link.until("model", 5000, () -> battery.model == 1 && plain.model == 0);
        assertTrue(battery.registered);
        assertEquals(MainServer.NODE, battery.linkpoint);
        assertFalse(plain.registered);
    }

    /**
     * Each call builds a fresh add screen, fills in the ID, password and name, confirms, and runs
     * the app for 200 ms.
     */
    private static void add(String id, String password, String name) {
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.deviceId_text)).setText(id);
        ((EditText) add.findViewById(R.id.devicePass_text)).setText(password);
        ((EditText) add.findViewById(R.id.deviceName_text)).setText(name);
        add.findViewById(R.id.ensureBtn).performClick();
        AppStart.run(200);
    }
}
