/*
 * Checks cloud playback for a camera the app holds no cloud record of. MqttUtils.init is first run
 * before the broker is up, and it must return false. Then the app starts and the cloud client
 * connects, and the home screen's cloud button must start CloudVideoTimeActivity. Setting that
 * activity up must put an entry for the camera into cloudMealInfoGetBackHashMap, with a validity
 * status of false and no account name.
 */
package com.lansatro.camera.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.CameraApplication;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.microcloud.CloudVideoTimeActivity;
import com.lansatro.camera.mqtt.bean.CloudMealInfoGetBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CloudRequestTest {

    /**
     * Cloud playback of a camera the app has no cloud record of asks the server, naming the app by
     * MqttManager.APPID; the reply reaches the app (an unpaid camera: no storage account).
     */
    @Test
    public void aCloudScreensRequestIsAnswered() throws Exception {
        String id = "INEW-010006-OFFLN";
        // before the broker is up, the cloud client's connect fails and init returns
        Context app = RuntimeEnvironment.getApplication();
        CameraApplication.saveServerIp(app, "127.0.0.1");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "cloudrequest01");
        // init runs on its own thread inside a FutureTask, so a hang fails the test after 20
        // seconds instead of blocking it.
        FutureTask<Boolean> early = new FutureTask<>(() -> MqttUtils.init(1));
        new Thread(early).start();
        assertFalse(early.get(20, TimeUnit.SECONDS));
        AppStart.saveCamera(id, "off12345", "Garage", "G7A2");
        MainActivity main = AppStart.start();
        Link.until("cloud client", 10000, () -> MqttUtils.client != null && MqttUtils.client.isConnected());
        // Asserted before the click, so an entry found later can only have come from the cloud
        // screen's request.
        assertFalse(MqttUtils.cloudMealInfoGetBackHashMap.containsKey(id));
        main.findViewById(R.id.cloudBtn).performClick();
        Intent cloud = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudVideoTimeActivity.class.getName(), cloud.getComponent().getClassName());
        // Robolectric only records the start, so the recorded intent is built into a live activity
        // by hand.
        Robolectric.buildActivity(CloudVideoTimeActivity.class, cloud).setup();
        Link.until("camera info", 5000, () -> MqttUtils.cloudMealInfoGetBackHashMap.containsKey(id));
        CloudMealInfoGetBack.DataBean info = MqttUtils.cloudMealInfoGetBackHashMap.get(id).getData();
        assertFalse(info.isValiditystatus());
        assertNull(info.getAccountname());
    }
}
