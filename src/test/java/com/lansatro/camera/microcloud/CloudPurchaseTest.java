package com.lansatro.camera.microcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.mqtt.MqttUtils;
import com.lansatro.camera.mqtt.bean.CloudMealInfoGetBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import stubs.mqtt.MainServer;

@RunWith(RobolectricTestRunner.class)
public class CloudPurchaseTest {
    static final String ID = "INEW-010003-FISHE";

    /**
     * Polls for up to 20 s, running the app 50 ms between checks; the last assertTrue calls the
     * condition once more, so a timeout fails without a message.
     */
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) AppStart.run(50);
        assertTrue(done.call());
    }

    /**
     * Returns null both when no reply is stored for the camera and when the reply carries no data,
     * so callers wait for non-null before dereferencing it.
     */
    static CloudMealInfoGetBack.DataBean info() {
        CloudMealInfoGetBack i = MqttUtils.cloudMealInfoGetBackHashMap.get(ID);
        return i == null ? null : i.getData();
    }

    /**
     * The plan screen lists the server's plans; buying one orders it and opens the pay page, and only
     * once the payment provider confirms the order does the camera get its cloud storage.
     */
    @Test
    public void aConfirmedPaymentGivesTheCameraItsCloudStorage() throws Exception {
        AppStart.saveCamera(ID, "fish2024", "Hall", "M2");
        MainActivity main = CloudCalendarTest.startAfterCloudLink(ID, false);
        until(() -> MqttUtils.cloudMealListInfoGetBack != null);
        until(() -> info() != null);
        // The plan is not valid and has no account before buying, so the later checks show that
        // the payment changed them.
        assertFalse(info().isValiditystatus());
        assertNull(info().getAccountname());
        CloudActivity plans = Robolectric.buildActivity(CloudActivity.class,
                new Intent(main, CloudActivity.class).putExtra("position", 0)).setup().get();
        AppStart.run(300);
        ListView alarm = plans.findViewById(R.id.lv), allDay = plans.findViewById(R.id.lv2);
        assertEquals(2, alarm.getAdapter().getCount());
        assertEquals(2, allDay.getAdapter().getCount());
        // Child 1 is the second alarm plan row.
        TextView price = alarm.getChildAt(1).findViewById(R.id.cloud_item_price);
        assertEquals("29.9 USD", price.getText().toString());
        alarm.getChildAt(1).performClick();
        assertEquals("Pay: 29.9 USD", ((TextView) plans.findViewById(R.id.tv_money)).getText().toString());
        // Cleared so that the wait below sees only what the pay button starts.
        shadowOf(plans).clearNextStartedActivities();
        plans.findViewById(R.id.tv_play).performClick();
        until(() -> shadowOf(plans).peekNextStartedActivity() != null);
        CookieSyncManager.createInstance(main); // a real WebView's construction allows CookieSyncManager.getInstance()
        CloudPayActivity pay = Robolectric.buildActivity(CloudPayActivity.class,
                shadowOf(plans).getNextStartedActivity()).setup().get();
        ShadowWebView page = shadowOf((WebView) pay.findViewById(R.id.web));
        assertEquals(pay.getString(R.string.url_help_cloud_pay), page.getLastLoadedUrl());
        CloudPayActivity.RedJavascriptInterface bridge = (CloudPayActivity.RedJavascriptInterface) page.getJavascriptInterface("pay");
        assertEquals(29.9, bridge.getMoney(), 0);
        // A second passes with no payment, and there is still no success toast and the plan is
        // still invalid, so only the server's confirmation can enable it.
        AppStart.run(1000);
        assertFalse(ShadowToast.showedToast(pay.getString(R.string.cloud_pay_success)));
        assertFalse(info().isValiditystatus());
        // Clearing first lets the last check see only the screen started after payment; markPaid
        // must return true for the order number the bridge reports.
        shadowOf(pay).clearNextStartedActivities();
        assertTrue(MainServer.markPaid(bridge.getNumber()));
        until(() -> info().isValiditystatus() && ShadowToast.showedToast(pay.getString(R.string.cloud_pay_success)));
        assertEquals(Azurite.ACCOUNT, info().getAccountname());
        assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }
}
