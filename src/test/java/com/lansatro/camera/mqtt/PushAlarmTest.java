package com.lansatro.camera.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.microcloud.CloudCalendarTest;
import com.lansatro.camera.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import stubs.mqtt.MainServer;

@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest {
    static final String ID = "INEW-010001-PTZAB";

    /** An alarm the server pushes for a camera saved before the start is kept as a notice, notified, and listed on the messages tab. */
    @Test
    public void aPushedAlarmReachesTheMessagesTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With the zone 8 h from UTC, a missed conversion shifts the notice's time well past the
        // 60 s check below.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00")); // the server sends the alarm time in UTC
        AppStart.saveCamera(ID, "pass1234", "Porch", "");
        MainActivity main = CloudCalendarTest.startAfterCloudLink(ID, false);
        // Pushing needs the app's node, and, per the wait below, the app's topic known to the
        // server.
        Link.until("node", 10000, () -> !app.getSharedPreferences("Mqtt", 0).getString("olduuid", "").isEmpty());
        // the camera's login names the app's topic to the server, asking for its cloud plan
        Link.until("camera info", 10000, () -> MqttUtils.cloudMealInfoGetBackHashMap.containsKey(ID));
        assertTrue(MainServer.pushAlarm(ID, 1, 1) > 0);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Link.until("notification", 5000, () -> !shadowOf(notices).getAllNotifications().isEmpty());
        Notification n = shadowOf(notices).getAllNotifications().get(0);
        assertEquals(ID, n.extras.getString(Notification.EXTRA_TITLE));
        // The stored notice's time must be within 60 s of now, which holds only if the UTC time
        // was converted.
        assertTrue(Math.abs(Utils.dbhelper.GetAllNotices().get(0).getTime() - System.currentTimeMillis()) < 60000);
        main.findViewById(R.id.ll_address).performClick();
        AppStart.run(300);
        // The messages tab shows the camera's saved name, not its id; the screen dump is the
        // failure message.
        assertTrue(AppStart.screen(main), AppStart.screen(main).contains("Porch:motion detected"));
    }
}
