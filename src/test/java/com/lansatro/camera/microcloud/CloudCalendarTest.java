package com.lansatro.camera.microcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.mqtt.MqttManager;
import com.lansatro.camera.mqtt.MqttUtils;
import com.lansatro.camera.mqtt.bean.CloudSubmitorderGet;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import com.ndk.api.sim.SimCamera;

import stubs.mqtt.MainServer;

@RunWith(RobolectricTestRunner.class)
public class CloudCalendarTest {
    static final String ID = "INEW-010002-BULLT";

    @AfterClass
    public static void stopStorage() {
        // Azurite is shared by the class and stopped once after its last test.
        Azurite.stop();
    }

    /** The app started with the camera, whose cloud plan is paid on the server, and recordings in the storage. */
    static MainActivity startPaid(String id, String password) throws Exception {
        Azurite.start();
        AppStart.saveCamera(id, password, "Garage", "M2");
        return startAfterCloudLink(id, true);
    }

    /**
     * Starts the app; its saved camera comes on once the cloud link is up, as only then does its login ask for its
     * cloud plan, and after the plan is paid when asked.
     */
    public static MainActivity startAfterCloudLink(String id, boolean paid) throws Exception {
        // The camera stays off until the MQTT link is up, since its login asks for the plan only
        // then. It comes on after any payment.
        SimCamera.get(id).power(false);
        MainActivity main = AppStart.start();
        CloudPurchaseTest.until(() -> MqttUtils.client != null && MqttUtils.client.isConnected());
        if (paid) pay(id);
        SimCamera.get(id).power(true);
        MainActivity.list.get(0).setCmd(1);
        return main;
    }

    /** Pays the camera's cloud plan as the plan screen orders it: submitorder answered, then the payment confirmed. */
    static void pay(String id) throws Exception {
        CloudSubmitorderGet order = new CloudSubmitorderGet();
        CloudSubmitorderGet.DataBean data = new CloudSubmitorderGet.DataBean();
        data.setCameraid(id);
        data.setPaytype(1);
        order.setData(data);
        order.setSrctopic(MqttUtils.SRCTOPIC);
        AtomicReference<String> orderid = new AtomicReference<>();
        // The reply handler stores the order id that the server made.
        MqttUtils.sentMessage(MqttManager.appTotic, order, orderid::set);
        CloudPurchaseTest.until(() -> orderid.get() != null);
        // markPaid must find the order id from the reply.
        assertTrue(MainServer.markPaid(orderid.get()));
    }

    static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** A device card's cloud button opens the month of cloud recordings; a recorded hour opens its playback. */
    @Test
    public void cloudButtonShowsTheRecordedDaysAndHours() throws Exception {
        MainActivity main = startPaid(ID, "bullet99");
        AppStart.run(1500);
        MqttUtils.cloudMealInfoGetBackHashMap.remove(ID); // the app has none: the calendar asks the server
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.cloudBtn).performClick();
        CloudVideoTimeActivity cal = Robolectric.buildActivity(CloudVideoTimeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Calendar then = Calendar.getInstance(), first = Calendar.getInstance();
        // Two minutes back lies inside the recordings. If that moment is in the previous month,
        // the calendar is stepped back one month.
        then.add(Calendar.MINUTE, -2);
        if (then.get(Calendar.MONTH) != first.get(Calendar.MONTH)) cal.findViewById(R.id.pre_btn).performClick();
        first.setTimeInMillis(then.getTimeInMillis());
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs Sunday=1, so a month starting on Wednesday (4) puts day 10 in cell 3 +
        // 9 = 12. That is week row 1 + 12/7 = 2, column 5; the week rows start at child 1.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + then.get(Calendar.DAY_OF_MONTH) - 1;
        ViewGroup days = cal.findViewById(R.id.date_layout), hours = cal.findViewById(R.id.hour_layout);
        View day = ((ViewGroup) days.getChildAt(1 + cell / 7)).getChildAt(cell % 7);
        View hour = hours.getChildAt(then.get(Calendar.HOUR_OF_DAY));
        // Waits for up to 10 s for the day to show as having recordings.
        long end = System.currentTimeMillis() + 10000;
        while (background(day) != R.drawable.alert_event_day && background(day) != R.drawable.alert_event_day_select
                && System.currentTimeMillis() < end) AppStart.run(50);
        day.performClick();
        assertEquals(R.drawable.alert_event_day_select, background(day));
        assertEquals(R.drawable.alert_event_hour, background(hour));
        // The hour twelve hours away shows no recording.
        assertEquals(R.drawable.alert_null_hour, background(hours.getChildAt((then.get(Calendar.HOUR_OF_DAY) + 12) % 24)));
        hour.performClick();
        Intent play = shadowOf(cal).getNextStartedActivity();
        assertEquals(CloudRecording3Activity.class.getName(), play.getComponent().getClassName());
        // Hour and day are passed as two-digit strings, e.g. "09".
        assertEquals(String.format("%02d", then.get(Calendar.HOUR_OF_DAY)), play.getStringExtra("hour"));
        assertEquals(String.format("%02d", then.get(Calendar.DAY_OF_MONTH)), play.getStringExtra("day"));
    }
}
