package com.lansatro.camera.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.TextureView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** Test helper: a shadow H.264 decoder, the phone's network, and the player screens opened from a device card. */
final class Player {
    /** Bytes of H.264 the decoder has taken in; the width of each configured decoder. */
    static final AtomicLong decoded = new AtomicLong();
    static final List<Integer> widths = new CopyOnWriteArrayList<>();

    private Player() {
    }

    static void decoder() {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        decoded.addAndGet(in.remaining());
                        in.position(in.limit());
                    }

                    public void onConfigured(MediaFormat f, android.view.Surface s, android.media.MediaCrypto c, int fl) {
                        widths.add(f.getInteger(MediaFormat.KEY_WIDTH));
                    }
                }));
    }

    /** The phone's network: Wi-Fi or mobile data. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the app with one camera and taps the card's view; returns the screen the tap starts. */
    static Intent tapCard(String id, String password, int viewId) {
        com.ndk.api.sim.SimCamera.resetAll();
        decoded.set(0);
        widths.clear();
        decoder();
        AppStart.saveCamera(id, password, "Cam", "");
        MainActivity main = AppStart.start();
        AppStart.run(1500);
        if (viewId != R.id.fl_content) main.findViewById(viewId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Creates the player screen as Android would: its TextureView gets a surface (the renderer
     * does this on Android) and the connectivity broadcast follows.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        return open(cls, intent, R.id.playerView);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent, int textureView) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        if (textureView != 0) surface(c.get(), textureView);
        c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * The camera's card opened on Wi-Fi: PlayActivity once its picture is up and the player has
     * been rebuilt for the codec that the first key frame announces (message 9729).
     */
    static ActivityController<com.lansatro.camera.activity.PlayActivity> live(String id, String password) {
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<com.lansatro.camera.activity.PlayActivity> c =
                open(com.lansatro.camera.activity.PlayActivity.class, tapCard(id, password, R.id.rl_play));
        android.view.View loading = c.get().findViewById(R.id.progressBar);
        if (!until(() -> loading.getVisibility() == android.view.View.GONE && widths.size() >= 2, 20000))
            throw new AssertionError("no picture");
        return c;
    }

    /** Lets the app run until the condition holds (true) or the time is up (false). */
    static boolean until(java.util.function.BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            AppStart.run(100);
        }
        return true;
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Ends what a test left running, so no thread of it reaches the next test of the class: the
     * screens it opened and the devices' connection and heartbeat threads.
     */
    static void close() {
        for (ActivityController<?> c : opened)
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        opened.clear();
        if (MainActivity.list != null)
            for (DeviceInfo d : MainActivity.list) d.close();
        AppStart.run(1200);
    }

    static SurfaceTexture surface(Activity a, int id) {
        SurfaceTexture st = new SurfaceTexture(0);
        TextureView v = a.findViewById(id);
        v.setSurfaceTexture(st);
        if (v.getSurfaceTextureListener() != null)
            v.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 360);
        return st;
    }
}
