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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.mqtt.MainServer;

@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest {

    /** An alarm the server pushes is kept as a notice, notified, and listed on the messages tab. */
    @Test
    public void aPushedAlarmReachesTheMessagesTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppStart.saveCamera("INEW-010004-BATTY", "batt5678", "Porch", "BM1A3");
        MainActivity main = Link.start();
        // the app names its topic to the server with the wake-up it sends its battery camera
        Link.until("node", 10000, () -> !app.getSharedPreferences("Mqtt", 0).getString("olduuid", "").isEmpty());
        assertTrue(MainServer.pushAlarm("INEW-010004-BATTY", 1, 1) > 0);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Link.until("notification", 5000, () -> !shadowOf(notices).getAllNotifications().isEmpty());
        Notification n = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("INEW-010004-BATTY", n.extras.getString(Notification.EXTRA_TITLE));
        main.findViewById(R.id.ll_address).performClick();
        AppStart.run(300);
        assertTrue(AppStart.screen(main), AppStart.screen(main).contains("Porch:motion detected"));
    }
}
