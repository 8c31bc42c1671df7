/*
 * Part of the stand-in for the camera vendor's native P2P SDK (see com.ndk.api.NetCore): one open
 * connection to a simulated camera. It delivers the camera's replies, events and media to the
 * app's callback object on its own thread, by reflection, as the native layer calls back by name.
 */
package com.ndk.api.sim;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.Picture;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class SimSession {
    public static volatile int logLevel = 0;
    static final Logger LOG = Logger.getLogger("NetCore");
    private static final Map<Integer, SimSession> SESSIONS = new ConcurrentHashMap<Integer, SimSession>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public final int id;
    public final SimCamera camera;
    private final Object callback;
    private final Method reply, frame;
    private final ScheduledExecutorService exec;
    private volatile boolean open = true;
    /** Login level: 0 until a login succeeds, 255 admin, 3 guest. */
    int level;
    private Stream live, replay;

    private SimSession(SimCamera camera, Object callback) {
        this.id = NEXT_ID.getAndIncrement();
        this.camera = camera;
        this.callback = callback;
        this.reply = method(callback, "callBack", int.class, byte[].class);
        this.frame = method(callback, "callBack", int.class, byte[].class, int.class, long.class);
        this.exec = Executors.newSingleThreadScheduledExecutor(daemon("NetCore-" + id));
    }

    public static SimSession open(SimCamera camera, Object callback) {
        SimSession s = new SimSession(camera, callback);
        SESSIONS.put(s.id, s);
        camera.sessionOpened(s);
        return s;
    }

    public static SimSession find(int id) {
        return SESSIONS.get(id);
    }

    public static void closeAll() {
        for (SimSession s : new ArrayList<SimSession>(SESSIONS.values())) {
            s.close(false);
        }
    }

    /** LAN search: after a short while, searchBack(count, "\"id\";…") with the cameras on the LAN. */
    public static void search(final Object callback) {
        final Method back = method(callback, "searchBack", int.class, byte[].class);
        if (back == null) {
            return;
        }
        daemon("NetCore-search").newThread(new Runnable() {
            public void run() {
                sleep(300);
                StringBuilder sb = new StringBuilder();
                List<String> ids = SimCamera.lanIds();
                for (String did : ids) {
                    sb.append('"').append(did).append("\";");
                }
                invoke(callback, back, ids.size(), sb.toString().getBytes());
            }
        }).start();
    }

    /** Queues a command; the camera handles it on this session's thread and its reply follows. */
    public void command(final int cmd, final String body) {
        run(new Runnable() {
            public void run() {
                log("cmd " + cmd + " [" + body + "]");
                String answer = camera.handle(SimSession.this, cmd, body);
                if (answer != null) {
                    send(cmd, answer.getBytes());
                }
            }
        });
    }

    /** Closes the session; byCamera = the camera dropped it, which the app hears as 0xF000. */
    public void close(boolean byCamera) {
        synchronized (this) {
            if (!open) {
                return;
            }
            open = false;
            stopLive();
            stopReplay();
        }
        SESSIONS.remove(id);
        camera.sessionClosed(this);
        if (byCamera) {
            exec.execute(new Runnable() {
                public void run() {
                    send(0xF000, "disconnect".getBytes());
                }
            });
            exec.shutdown();
        } else {
            exec.shutdownNow();
        }
    }

    boolean isOpen() {
        return open;
    }

    /** Sends a reply or event through callBack(int, byte[]). */
    void send(int cmd, byte[] data) {
        invoke(callback, reply, cmd, data);
    }

    void run(Runnable r) {
        try {
            exec.execute(r);
        } catch (Exception e) {
            log("session " + id + " closed: " + e);
        }
    }

    synchronized boolean isLive() {
        return live != null;
    }

    synchronized void startLive(int width, int height, boolean audio) {
        stopLive();
        live = new Stream(2180, 2244, width, height, audio, 0, 0);
    }

    synchronized void stopLive() {
        if (live != null) {
            live.stop();
            live = null;
        }
    }

    synchronized void startReplay(long fromMillis, long toMillis) {
        stopReplay();
        replay = new Stream(2892, 2906, 320, 180, true, fromMillis, toMillis);
    }

    synchronized void stopReplay() {
        if (replay != null) {
            replay.stop();
            replay = null;
        }
    }

    synchronized void pauseReplay(boolean paused) {
        if (replay != null) {
            replay.paused = paused;
        }
    }

    /**
     * A media stream ticking every 20 ms: one PCM chunk per tick (160 samples, 8 kHz mono 16-bit),
     * an H.264 access unit every 3rd/4th tick (15 fps; key frame once a second, the first one with
     * flags 129), and once a second the time header (0xFFFF, "hh";"mm";"ss"). A replay (from > 0)
     * shows the recording's time and ends at toMillis with the 842 "video end" notice.
     */
    private class Stream implements Runnable {
        final int videoCmd, audioCmd;
        final boolean audio;
        final long from, to;
        final H264Encoder encoder = H264Encoder.createH264Encoder();
        final Picture picture;
        final ScheduledFuture<?> task;
        volatile boolean paused;
        long tick;
        int frames;

        Stream(int videoCmd, int audioCmd, int w, int h, boolean audio, long from, long to) {
            this.videoCmd = videoCmd;
            this.audioCmd = audioCmd;
            this.audio = audio;
            this.from = from;
            this.to = to;
            encoder.setKeyInterval(15);
            encoder.setMotionSearchRange(0);
            picture = SimPicture.picture(w, h);
            task = exec.scheduleAtFixedRate(this, 0, 20, TimeUnit.MILLISECONDS);
        }

        void stop() {
            task.cancel(false);
        }

        public void run() {
            if (paused || task == null || task.isCancelled()) {
                return;
            }
            long time = from > 0 ? from + tick * 20 : camera.now();
            if (to > 0 && time >= to) {
                send(842, "var result=\"3330\";".getBytes());
                stopReplay();
                return;
            }
            long ptsUs = tick * 20000;
            if (tick % 50 == 0) {
                send(0xFFFF, SimPicture.timeHeader(time).getBytes());
            }
            if (tick * 15 / 50 >= frames) {
                camera.draw(picture, time, frames, from > 0);
                ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
                VideoEncoder.EncodedFrame ef = encoder.encodeFrame(picture, out);
                ByteBuffer d = ef.getData();
                byte[] au = new byte[d.remaining()];
                d.get(au);
                int flags = frames == 0 ? 129 : ef.isKeyFrame() ? 1 : 0;
                invoke(callback, frame, videoCmd, au, flags, ptsUs);
                frames++;
            }
            if (audio) {
                send(audioCmd, SimPicture.tone(tick * 160, 160));
            }
            tick++;
        }
    }

    static Method method(Object target, String name, Class<?>... types) {
        try {
            Method m = target.getClass().getMethod(name, types);
            m.setAccessible(true);
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    static void invoke(Object target, Method m, Object... args) {
        if (m == null) {
            return;
        }
        try {
            m.invoke(target, args);
        } catch (Throwable t) {
            Throwable c = t.getCause() != null ? t.getCause() : t;
            LOG.warning(m.getName() + "(" + args[0] + ") threw " + c);
        }
    }

    static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void log(String msg) {
        if (logLevel > 0) {
            LOG.fine(msg);
        }
    }
}
