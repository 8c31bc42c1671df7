package com.lansatro.camera.view;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.RecordConfigration;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Decodes one device's video onto a Surface. Frames are taken from device.frame_all (DeviceInfo
 * queues them from the camera, or the cloud Storage from the blobs) and fed to a MediaCodec
 * decoder from the first key frame on; mode 0 is live, 1 SD-card playback and 2 cloud playback
 * (frames of another type are skipped, and cloud frames are paced at setFPS). The time headers in
 * device.frames_head are posted to the handler as 65535. It can record what it decodes to an MP4
 * in Manager.Path_record_video and plays the device's audio through TalkLoud.
 */
public class PlayThread extends Thread {
    private static final String TAG = "PlayThread";
    /**
     * Message codes sent to the handler: UIRESTART asks the screen for a new surface, DEVICECHANGE
     * is sent when recording is not possible, and VIDEO_TRNS_HEAD carries a time header as a
     * String.
     */
    private static final int UIRESTART = -10, DEVICECHANGE = 4, VIDEO_TRNS_HEAD = 65535;
    /**
     * Indexed by the 4-bit ADTS sampling frequency index. Indexes 13 to 15 have no entry here, so
     * startMuxer checks the index against the length.
     */
    private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};
    /** One audio player per device, so a player that replaces another keeps its sound on or off. */
    private static final Map<DeviceInfo, TalkLoud> LOUD = new WeakHashMap<DeviceInfo, TalkLoud>();

    /** True once the decoder has put a picture on the surface. */
    public volatile boolean bsend = false;
    /** While true nothing is taken from the queue (cloud playback paused). */
    public volatile boolean pause = false;

    private final DeviceInfo device;
    private final int mode;
    private final Handler handler;
    private final boolean freshStream;
    private volatile boolean live = true;
    private volatile Surface surface, newSurface;
    private volatile int fps = 15;
    private volatile int codecType = RecordConfigration.TYPE_NONE;
    private volatile boolean codecChanged = false;
    private MediaCodec decoder;

    private final Object recordLock = new Object();
    private String recordPath;
    private MediaMuxer muxer;
    private int videoTrack = -1, audioTrack = -1;
    private long recordStartUs;

    public PlayThread(Surface surface, DeviceInfo device, int mode, Handler handler) {
        this(surface, device, mode, handler, true);
    }

    /**
     * freshStream false: the stream is already running (the surface was rebuilt), so decoding
     * restarts from the key frames the device kept instead of waiting for a new stream.
     */
    public PlayThread(Surface surface, DeviceInfo device, int mode, Handler handler, boolean freshStream) {
        super(TAG);
        this.surface = surface;
        this.device = device;
        this.mode = mode;
        this.handler = handler;
        this.freshStream = freshStream;
    }

    public void setThreadLive(boolean live) {
        this.live = live;
    }

    public void setSurface(Surface surface) {
        newSurface = surface;
    }

    public void setFPS(int fps) {
        this.fps = fps > 0 ? fps : 15;
    }

    /** Takes the codec (H.264/H.265) the device last reported, after a codec change. */
    public void setVideoCodeType() {
        codecType = device.recordConfigration.getType();
        codecChanged = true;
    }

    @Override
    public void run() {
        Utils.log(1, TAG, "into mode " + mode + " " + device.getDeviceId());
        // When the stream is already running, the device's kept key frames are queued again so
        // decoding can start without waiting for a new key frame.
        if (!freshStream && live) {
            device.addIframe();
        }
        boolean waitKey = true;
        long nextFrameMs = 0;
        MediaCodec.BufferInfo out = new MediaCodec.BufferInfo();
        try {
            while (live) {
                // In cloud mode headers are posted one per paced frame further down, so they stay
                // in step with the picture.
                if (mode != 2) {
                    postHead();
                }
                // The decoder is configured with its surface, so a new surface needs a new
                // decoder. That decoder must start at a key frame, which addIframe queues again.
                if (newSurface != null) {
                    surface = newSurface;
                    newSurface = null;
                    releaseDecoder();
                    device.addIframe();
                    waitKey = true;
                }
                // Releasing the decoder makes openDecoder pick the MIME type for the codec just
                // reported.
                if (codecChanged) {
                    codecChanged = false;
                    releaseDecoder();
                    waitKey = true;
                }
                if (pause) {
                    Thread.sleep(50);
                    continue;
                }
                DeviceInfo.Frame f = next();
                if (f == null) {
                    // Output is drained even when nothing new arrives, so frames still in the
                    // decoder reach the screen.
                    drain(out);
                    continue;
                }
                // A non-zero flags field marks a key frame.
                boolean key = f.getFrameHeader().flags != 0;
                // Until a decoder has seen a key frame, other frames cannot be decoded and are
                // dropped.
                if (f.getFrame_type() != mode || (waitKey && !key)) {
                    continue;
                }
                // waitKey stays true here, so the open is retried at the next key frame after a
                // 500 ms back-off.
                if (decoder == null && (decoder = openDecoder(f)) == null) {
                    Thread.sleep(500);
                    continue;
                }
                waitKey = false;
                if (mode == 2) {
                    // Cloud pacing uses one slot of 1000 / fps ms per frame, e.g. 66 ms at 15 fps.
                    // Math.max keeps a stall from being made up with a burst of frames.
                    long wait = nextFrameMs - System.currentTimeMillis();
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                    nextFrameMs = Math.max(nextFrameMs, System.currentTimeMillis()) + 1000 / fps;
                    postHead();
                }
                try {
                    feed(f, key, out);
                    record(f, key);
                    drain(out);
                } catch (IllegalStateException e) {
                    // The codec failed (e.g. its surface went away): start again at a key frame.
                    Utils.log(4, TAG, "decoder failed: " + e);
                    releaseDecoder();
                    waitKey = true;
                }
            }
        } catch (InterruptedException e) {
            Utils.log(1, TAG, "interrupted");
        } catch (Exception e) {
            Utils.log(4, TAG, "decode error: " + e);
        } finally {
            releaseDecoder();
            stopRecord();
            Utils.log(1, TAG, "out mode " + mode + " " + device.getDeviceId());
        }
    }

    /** Next queued frame, waiting up to 50 ms. The queue is read afresh: addIframe replaces it. */
    private DeviceInfo.Frame next() throws InterruptedException {
        ConcurrentLinkedQueue<DeviceInfo.Frame> queue = device.frame_all;
        DeviceInfo.Frame f = queue.poll();
        if (f == null) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    // The wait is bounded at 50 ms and ends early on a notify on the queue. A
                    // frame that arrives meanwhile is returned on the next call.
                    queue.wait(50);
                }
            }
        }
        return f;
    }

    private void postHead() {
        byte[] head = device.frames_head.poll();
        while (head != null && handler != null) {
            handler.obtainMessage(VIDEO_TRNS_HEAD, new String(head)).sendToTarget();
            // Mode 2 takes at most one header per call. Other modes take all queued headers.
            head = mode == 2 ? null : device.frames_head.poll();
        }
    }

    private MediaCodec openDecoder(DeviceInfo.Frame key) {
        // With no codec reported yet, the type is guessed from the key frame's first NAL unit.
        boolean hevc = codecType == RecordConfigration.TYPE_NONE ? isHevc(key.getFrameBuffer())
                : codecType == RecordConfigration.TYPE_H265;
        String mime = hevc ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        RecordConfigration rc = device.recordConfigration;
        // 1280x720 is used only when the device has not reported a size.
        int w = rc.width > 0 ? rc.width : 1280, h = rc.height > 0 ? rc.height : 720;
        MediaCodec codec = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(mime, w, h);
            // The input buffer is at least one byte per pixel, e.g. 921600 for 1280x720, or twice
            // the key frame if that is larger.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, Math.max(w * h, key.getFrameHeader().size * 2));
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, surface, null, 0);
            codec.start();
            Utils.log(1, TAG, "decoder " + mime + " " + w + "x" + h);
            return codec;
        } catch (Exception e) {
            Utils.log(4, TAG, "decoder not started: " + e);
            if (codec != null) {
                codec.release();
            }
            // The surface may be gone; the screen answers with a fresh one through setSurface.
            if (handler != null) {
                handler.sendEmptyMessage(UIRESTART);
            }
            return null;
        }
    }

    /** H.265 when the first NAL unit is a VPS/SPS/PPS or IRAP picture of H.265, else H.264. */
    private static boolean isHevc(byte[] b) {
        // Only the first start code is examined. i + 5 < length keeps b[i + 4] in range. Example:
        // 00 00 01 40 01 gives type (0x40 >> 1) & 0x3F = 32, so H.265. An H.264 SPS byte 0x67
        // gives 51, so H.264.
        for (int i = 0; i + 5 < b.length; i++) {
            if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
                int type = (b[i + 3] >> 1) & 0x3F;
                return b[i + 4] == 1 && (type >= 32 && type <= 34 || type >= 16 && type <= 21);
            }
        }
        return false;
    }

    private void feed(DeviceInfo.Frame f, boolean key, MediaCodec.BufferInfo out) {
        MediaCodec.BufferInfo info = f.getFrameHeader();
        // Up to 10 tries of 10 ms each. Output is drained between tries so the codec can free an
        // input buffer. If every try fails, the frame is dropped.
        for (int tries = 0; tries < 10 && live; tries++) {
            int index = decoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer in = decoder.getInputBuffer(index);
                in.clear();
                // A frame larger than the input buffer is cut to its capacity.
                int size = Math.min(info.size, in.capacity());
                in.put(f.getFrameBuffer(), 0, size);
                decoder.queueInputBuffer(index, 0, size, info.presentationTimeUs,
                        key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                return;
            }
            drain(out);
        }
    }

    private void drain(MediaCodec.BufferInfo out) {
        if (decoder == null) {
            return;
        }
        int index;
        // Negative results other than INFO_TRY_AGAIN_LATER, such as format changes, just loop
        // again. A buffer is rendered only when there is a surface.
        while ((index = decoder.dequeueOutputBuffer(out, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index >= 0) {
                decoder.releaseOutputBuffer(index, surface != null);
                bsend = true;
            }
        }
    }

    private void releaseDecoder() {
        if (decoder != null) {
            try {
                // stop can throw in the codec's error state. release must still run.
                decoder.stop();
            } catch (Exception e) {
                Utils.log(4, TAG, "decoder stop: " + e);
            }
            decoder.release();
            decoder = null;
        }
    }

    /** Records from the next key frame on into Manager.Path_record_video/name.mp4. */
    public void startRecord(String name) {
        // MediaMuxer needs API 18.
        if (Build.VERSION.SDK_INT < 18) {
            if (handler != null) {
                handler.sendEmptyMessage(DEVICECHANGE);
            }
            return;
        }
        synchronized (recordLock) {
            // Any file already being written is finished first. Java monitors are reentrant, so
            // stopRecord can take recordLock again here.
            stopRecord();
            File dir = new File(Manager.Path_record_video);
            dir.mkdirs();
            // Only the path is set here. The muxer is created by record at the next usable key
            // frame.
            recordPath = new File(dir, name + ".mp4").getPath();
            Utils.log(1, TAG, "record to " + recordPath);
        }
    }

    public void stopRecord() {
        synchronized (recordLock) {
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    Utils.log(4, TAG, "record stop: " + e);
                }
                muxer.release();
                muxer = null;
                Utils.log(1, TAG, "recorded " + recordPath);
            }
            recordPath = null;
            videoTrack = -1;
            audioTrack = -1;
        }
    }

    /**
     * Writes a decoded frame to the recording. The file starts at a key frame once the device has
     * the stream's SPS/PPS (RecordConfigration); AAC audio (ADTS frames in device.frame_audio)
     * gets its own track when it is switched on and present at that point.
     */
    private void record(DeviceInfo.Frame f, boolean key) {
        synchronized (recordLock) {
            if (recordPath == null) {
                return;
            }
            MediaCodec.BufferInfo info = f.getFrameHeader();
            try {
                if (muxer == null) {
                    RecordConfigration rc = device.recordConfigration;
                    // The MP4 must start at a key frame, and its video format needs the SPS and
                    // PPS.
                    if (!key || rc.sps_h_len <= 0 || rc.pps_h_len <= 0) {
                        return;
                    }
                    startMuxer(rc);
                    // Sample times are relative to the first recorded key frame, clamped at 0 for
                    // anything earlier.
                    recordStartUs = info.presentationTimeUs;
                }
                MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
                sample.set(0, info.size, Math.max(0, info.presentationTimeUs - recordStartUs),
                        key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(videoTrack, ByteBuffer.wrap(f.getFrameBuffer()), sample);
                DeviceInfo.Frame a;
                // Each video frame also flushes all queued audio. The ADTS header (adts_h_len
                // bytes) is skipped so the muxer gets raw AAC.
                while (audioTrack >= 0 && (a = device.frame_audio.poll()) != null) {
                    int skip = device.recordConfigration.adts_h_len, size = a.getFrameHeader().size - skip;
                    if (size > 0) {
                        sample.set(skip, size, Math.max(0, a.getFrameHeader().presentationTimeUs - recordStartUs), 0);
                        muxer.writeSampleData(audioTrack, ByteBuffer.wrap(a.getFrameBuffer()), sample);
                    }
                }
            } catch (Exception e) {
                Utils.log(4, TAG, "record error: " + e);
                // After an error recordPath is null, so nothing more is recorded until startRecord
                // is called again.
                stopRecord();
            }
        }
    }

    private void startMuxer(RecordConfigration rc) throws Exception {
        boolean hevc = rc.getType() == RecordConfigration.TYPE_H265;
        MediaFormat video = MediaFormat.createVideoFormat(hevc ? MediaFormat.MIMETYPE_VIDEO_HEVC
                : MediaFormat.MIMETYPE_VIDEO_AVC, rc.width, rc.height);
        if (hevc) {
            ByteBuffer csd = ByteBuffer.allocate(rc.sps_h_len + rc.pps_h_len);
            csd.put(rc.sps_h, 0, rc.sps_h_len).put(rc.pps_h, 0, rc.pps_h_len).flip();
            video.setByteBuffer("csd-0", csd);
        } else {
            // For AVC, csd-0 holds the SPS and csd-1 the PPS.
            video.setByteBuffer("csd-0", ByteBuffer.wrap(rc.sps_h, 0, rc.sps_h_len));
            video.setByteBuffer("csd-1", ByteBuffer.wrap(rc.pps_h, 0, rc.pps_h_len));
        }
        muxer = new MediaMuxer(recordPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        videoTrack = muxer.addTrack(video);
        DeviceInfo.Frame first = device.frame_audio.peek();
        if (device.switch_audiorecord && first != null) {
            byte[] adts = rc.getAudioAdts(first.getFrameBuffer()).adts;
            // The ADTS profile is the object type minus 1, e.g. AAC-LC is 01, which becomes 2. The
            // channel count spans bytes 2 and 3.
            int profile = ((adts[2] & 0xC0) >> 6) + 1, rate = (adts[2] & 0x3C) >> 2;
            int channels = ((adts[2] & 0x01) << 2) | ((adts[3] & 0xC0) >> 6);
            if (rc.adts_h_len > 0 && rate < AAC_RATES.length) {
                MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                        AAC_RATES[rate], channels);
                // The 2-byte AudioSpecificConfig packs 5 bits of object type, 4 bits of rate index
                // and 4 bits of channels. Example: LC, index 11 (8000 Hz), mono gives 0x15 0x88.
                audio.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) ((profile << 3) | (rate >> 1)),
                        (byte) (((rate & 1) << 7) | (channels << 3))}));
                audioTrack = muxer.addTrack(audio);
            }
        }
        // Tracks cannot be added after start, so audio that shows up later gets no track.
        muxer.start();
    }

    /** Plays the device's audio (device.audio, 8 kHz 16-bit mono PCM). */
    public void startPlay() {
        synchronized (LOUD) {
            // A second startPlay for the same device does not start another player.
            if (!LOUD.containsKey(device)) {
                TalkLoud loud = new TalkLoud(device);
                LOUD.put(device, loud);
                loud.startPlay();
            }
        }
    }

    public void stopPlay() {
        TalkLoud loud;
        synchronized (LOUD) {
            loud = LOUD.remove(device);
        }
        if (loud != null) {
            // The player is stopped outside the lock.
            loud.stopPlay();
        }
    }
}
