package com.lansatro.camera.mqtt;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansatro.camera.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.mqtt.MainServer;

@RunWith(RobolectricTestRunner.class)
public class NodeTest {

    /** At start the app connects to the server on its saved address and keeps the node it is given. */
    @Test
    public void startStoresTheNodeTheServerGives() throws Exception {
        AppStart.start();
        SharedPreferences mqtt = RuntimeEnvironment.getApplication().getSharedPreferences("Mqtt", Context.MODE_PRIVATE);
        // olduuid stays empty until the server's answer is stored.
        Link.until("node", 10000, () -> !mqtt.getString("olduuid", "").isEmpty());
        // olduuid keeps the node and oldlinkpoint the linkpoint.
        assertEquals(MainServer.NODE, mqtt.getString("olduuid", ""));
        assertEquals(MainServer.LINKPOINT, mqtt.getString("oldlinkpoint", ""));
    }
}
