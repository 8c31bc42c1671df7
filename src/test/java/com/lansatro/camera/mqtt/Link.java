package com.lansatro.camera.mqtt;

import static org.junit.Assert.assertTrue;

import com.lansatro.camera.AppStart;

import java.util.concurrent.Callable;

/** Waiting for the MQTT tests. */
final class Link {
    private Link() {
    }

    /** Lets the app and the MQTT stand-in run until the condition holds; fails after the given time. */
    static void until(String what, long millis, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so a wait that already holds costs
        // nothing; a failure comes at most about 100 ms late.
        while (!done.call()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            AppStart.run(100);
        }
    }
}
