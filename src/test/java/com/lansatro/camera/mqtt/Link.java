package com.lansatro.camera.mqtt;

import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.Callable;

/** Start and waiting for the MQTT tests. */
final class Link {
    private Link() {
    }

    /**
     * Starts the app as AppStart does, on a phone with an ANDROID_ID of its own: the app's MQTT client
     * ids and topics are made from it, and other test processes on this machine share the broker.
     */
    static MainActivity start() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        return AppStart.start();
    }

    /** Lets the app and the MQTT stand-in run until the condition holds; fails after the given time. */
    static void until(String what, long millis, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            AppStart.run(100);
        }
    }
}
