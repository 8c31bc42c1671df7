package com.lansatro.camera.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.activity.PlayActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.ndk.api.sim.SimCamera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/** Test helper: the shadow H.264 decoder, the phone's network, and the screens opened from a device card. */
final class Player {
    /** H.264 bytes the decoders took in; decoders configured. */
    static final AtomicLong decoded = new AtomicLong();
    /**
     * Counts decoder configurations. live() waits for at least 2: the first player and the one
     * rebuilt for the codec.
     */
    static final AtomicInteger decoders = new AtomicInteger();
    /**
     * Static, so it is shared by the tests of one class. close() destroys and clears it after each
     * test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Player() {
    }

    /**
     * Makes a connected network of the given ConnectivityManager type the active one, so the app
     * sees the phone as online on that type.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the app with the camera (fresh) and taps the card's view (none: fl_content); returns what the tap starts. */
    static Intent tapCard(String id, String password, int viewId) {
        // Resets the simulated cameras so no connection or setting carries over from an earlier
        // test.
        SimCamera.resetAll();
        // The counters are static and reset on every tap, so each test counts only its own
        // decoding.
        decoded.set(0);
        decoders.set(0);
        // Registers the H.264 decoder with 1 << 20 = 1,048,576-byte input buffers and 64-byte
        // output buffers. It writes no output; it only counts what it is given.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        decoded.addAndGet(in.remaining());
                        // Marks the whole input as read.
                        in.position(in.limit());
                    }

                    public void onConfigured(MediaFormat f, Surface s, MediaCrypto c, int flags) {
                        decoders.incrementAndGet();
                    }
                }));
        AppStart.saveCamera(id, password, "Cam", "");
        MainActivity main = AppStart.start();
        // Gives the app 1.5 s to load and connect the saved camera before the tap.
        AppStart.run(1500);
        // With fl_content nothing is clicked, so the result is whatever the start itself launched,
        // or null.
        if (viewId != R.id.fl_content) main.findViewById(viewId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Creates a screen as Android would: its TextureView (if any) gets a surface, which only a
     * renderer gives on Android, and the connectivity broadcast follows.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent, int textureView) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        if (textureView != 0) {
            // A detached texture stands in for the renderer's surface. The 640x360 size is only
            // what the listener is told.
            SurfaceTexture st = new SurfaceTexture(0);
            TextureView v = c.get().findViewById(textureView);
            v.setSurfaceTexture(st);
            v.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 360);
        }
        // Sent after the surface exists, so the screen reacts to the network with its picture
        // surface in place.
        c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued main-thread work, including the broadcast, before the controller is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        return open(cls, intent, R.id.playerView);
    }

    /** The card opened on Wi-Fi: PlayActivity with its picture up, its player rebuilt for the codec the first key frame announces (9729). */
    static ActivityController<PlayActivity> live(String id, String password) {
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<PlayActivity> c = open(PlayActivity.class, tapCard(id, password, R.id.rl_play));
        View loading = c.get().findViewById(R.id.progressBar);
        // Both must hold: the progress bar alone can hide before the rebuilt decoder is
        // configured. The limit is 20 s of wall-clock time.
        if (!until(() -> loading.getVisibility() == View.GONE && decoders.get() >= 2, 20000))
            throw new AssertionError("no picture");
        return c;
    }

    /** Lets the app run until the condition holds (true) or the time is up (false). */
    static boolean until(BooleanSupplier condition, long maxMillis) {
        // The deadline is wall-clock time, so a slow pass uses up the budget faster. A condition
        // that already holds returns true without running the app.
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            AppStart.run(100);
        }
        return true;
    }

    /** Ends the screens a test opened and the devices' threads, so none reaches the next test of the class. */
    static void close() {
        for (ActivityController<?> c : opened)
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        opened.clear();
        // The list is null when no test started MainActivity.
        if (MainActivity.list != null)
            for (DeviceInfo d : MainActivity.list) d.close();
        // Gives the devices' threads 1.2 s to wind down before the cameras are reset.
        AppStart.run(1200);
        SimCamera.resetAll();
    }
}
