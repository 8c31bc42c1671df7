package com.lansatro.camera.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.db.Notice;
import com.lansatro.camera.utils.NoticeUtil;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.sim.SimCamera;
import com.torbemex.ppcs_api.sim.PushNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Job: a camera's motion alarm comes in as a push, is stored, notified and shown in the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest {
    private static final String ID = "INEW-010001-PTZAB";
    private static final String OTHER = "INEW-010002-BULLT";

    @Test
    public void motionPushIsStoredNotifiedAndOpensTheMessagesTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.saveCamera(ID, "pass1234", "Living room", "");
        DBHelper db = new DBHelper(app); // push switched on, to be subscribed by MainActivity's loop
        db.openDatabase();
        db.addSubInfo(ID, true, false);
        db.closeDatabase();
        MainActivity main = AppStart.start();
        waitFor(() -> PushNetwork.isSubscribed(ID, NoticeUtil.DPS_token));

        assertTrue(SimCamera.get(ID).triggerMotion());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitFor(() -> notices().size() == 1 && shadowOf(nm).size() == 1);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(ID + ":" + app.getString(R.string.text_push_md),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        posted.get(0).contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, open));
        AppStart.run(300);
        String screen = AppStart.screen(main);
        assertTrue(screen, screen.contains("Alarm messages")
                && screen.contains("Living room:" + app.getString(R.string.text_push_md_md)));

        // a push from a camera not in the list unsubscribes it
        NoticeUtil.getInstance(main, null).WiPN_Subscribe(OTHER, NoticeUtil.DPS_token);
        waitFor(() -> PushNetwork.isSubscribed(OTHER, NoticeUtil.DPS_token));
        assertTrue(SimCamera.get(OTHER).triggerMotion());
        waitFor(() -> !PushNetwork.isSubscribed(OTHER, NoticeUtil.DPS_token));

        // a notice older than 7 days is dropped; the next one is stored. Times go in whole seconds
        // and the list is newest first, so it comes a second after the motion alarm, not in its second.
        long now = notices().get(0).getTime() + 1000;
        PushNetwork.cameraEvent(ID, 2, 1, now - 8L * 24 * 3600 * 1000);
        PushNetwork.cameraEvent(ID, 2, 2, now);
        waitFor(() -> notices().size() == 2 && notices().get(0).getSubtype() == 2);
        AppStart.run(300);
        List<Notice> notices = notices();
        assertEquals(2, notices.size());
        assertEquals(2, notices.get(0).getSubtype());
        assertEquals(1, notices.get(1).getMaintype());

        // no query server takes a query: it ends, with a negative handle
        FutureTask<Integer> query = new FutureTask<>(() -> NoticeUtil.getInstance(main, null).WiPN_Query(ID, new String[]{"NONE-000001-AAAAA"}));
        Thread asking = new Thread(query);
        asking.setDaemon(true);
        asking.start();
        assertTrue(query.get(5, TimeUnit.SECONDS) < 0);
    }

    private static List<Notice> notices() throws Exception {
        return Utils.dbhelper.GetAllNotices();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) AppStart.run(100);
        assertTrue(done.call());
    }
}
