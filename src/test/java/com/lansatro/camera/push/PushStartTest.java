/*
 * Starts MainActivity and waits up to 5 s, polling every 100 ms, until some thread is blocked in
 * DPS_API.DPS_RecvNotify. The test then checks four things: the activity's service connection is
 * bound, a 32-character token is saved in preferences and matches NoticeUtil's static copy, a
 * thread is receiving, and NoticeUtil's subscribe server list equals the simulated network's list.
 */
package com.lansatro.camera.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.utils.NoticeUtil;
import com.torbemex.ppcs_api.DPS_API;
import com.torbemex.ppcs_api.sim.PushNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job: at start MainActivity binds DPS_Service, which gets a push token and waits for pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushStartTest {

    @Test
    public void startBindsTheServiceWhichGetsATokenAndReceives() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppStart.start();
        for (int i = 0; i < 50 && !receiving(); i++) AppStart.run(100);

        // The connection is a private field, so it is read by reflection and then looked up among
        // the connections bound by the application.
        ServiceConnection conn = ReflectionHelpers.getField(main, "sconnection");
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(conn));
        String token = app.getSharedPreferences("iEagleCam", 0).getString("DPS_TOKEN", "");
        assertEquals(32, token.length());
        assertEquals(token, NoticeUtil.DPS_token);
        assertTrue("the service waits in DPS_RecvNotify", receiving());
        // NoticeUtil asked a query server for the subscribe servers
        Object notice = ReflectionHelpers.getStaticField(NoticeUtil.class, "instance");
        assertArrayEquals(PushNetwork.SUBSCRIBE_DIDS.toArray(), (String[]) ReflectionHelpers.getField(notice, "SubDID"));
    }

    /**
     * Scans the stack of every live thread for a frame of DPS_API.DPS_RecvNotify. Any thread
     * blocked inside that call shows it, even when other calls sit above it on that stack.
     */
    private static boolean receiving() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals(DPS_API.class.getName()) && e.getMethodName().equals("DPS_RecvNotify"))
                    return true;
        return false;
    }
}
