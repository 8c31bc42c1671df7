/*
 * Checks the restart path of the push service. After start, the next scheduled alarm repeats every
 * 30000 ms, and its pending intent targets Alarm_Receiver. The test fires that intent, then the
 * receiver must start a service by action, and the package manager must resolve that action to
 * DPS_Service. The test then binds the service to get its instance and hands it the same start
 * intent. The service must then go to the foreground with the main notice title as its text.
 */
package com.lansatro.camera.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.torbemex.ppcs_api.Alarm_Receiver;
import com.torbemex.ppcs_api.DPS_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job: DPS_Service's 30 s alarm reaches Alarm_Receiver, which starts the service by its action. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRestartTest {

    @Test
    public void alarmStartsTheServiceByItsAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.start();
        // Reads the alarm scheduled during start.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(30000, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Alarm_Receiver.class.getName(), fired.getComponent().getClassName());

        while (shadowOf(app).getNextStartedService() != null) ; // NoticeUtil's start at init
        // Fires the alarm as the system would, and 200 ms lets the receiver run.
        alarm.operation.send();
        AppStart.run(200);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.torbemex.ppcs_api.DPS_Service.START_SERVICE", start.getAction());
        // the manifest maps the action to the service
        assertEquals(DPS_Service.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);

        // As Android would, the running service gets the start: it goes to the foreground.
        final DPS_Service[] dps = new DPS_Service[1];
        app.bindService(new Intent(app, DPS_Service.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName n, IBinder b) {
                // The binder is cast to DPS_Service.MyBinder to reach the running instance.
                dps[0] = ((DPS_Service.MyBinder) b).getService();
            }

            public void onServiceDisconnected(ComponentName n) {
            }
        }, 0);
        // Lets the connection callback run, so dps[0] is set before it is used.
        AppStart.run(100);
        // Calls onStartCommand directly with the resolved start intent and start id 1.
        dps[0].onStartCommand(start, 0, 1);
        Notification fg = shadowOf(dps[0]).getLastForegroundNotification();
        // The service's last foreground notification must carry text_notice_maintitle as its text.
        assertEquals(app.getString(R.string.text_notice_maintitle), fg.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
