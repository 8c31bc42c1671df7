/*
 * Part of the stand-in for the camera vendor's native P2P SDK (see com.ndk.api.NetCore): the
 * simulated cameras' cloud recording. A camera with "<id>.cloud" in cameras.properties has recorded
 * the last cloud.hours hours to the cloud's blob storage, two clips of a second an hour (at 00:10
 * and 01:10, those begun by now), into the container "camera" + id[5..11]:
 *   clip  (newer firmware) in the cloud player's clip format (com.lansatro.ieaglecam.gzcloud
 *         .CloudService): blobs "yyyy-MM-dd-HH/<epoch seconds of the first frame>", by UTC hour;
 *   avi   (older firmware) AVI files of H.264: blobs "yyyy-MM-dd/20yyMMdd_HHmmss.avi" by the
 *         camera's local time, which it lists to the app on cmd 866 (cloudreccfg).
 * The storage is the account ACCOUNT with key KEY at https://ACCOUNT.blob.SUFFIX: the one the cloud
 * server hands out for the cameras (encoded), and the cameras tell the app on cmd 868 (plain); a
 * camera answers 866 and 868 only while the server stand-in has its cloud plan paid. The
 * cameras upload what they recorded once upload() says the storage is up.
 */
package com.ndk.api.sim;

import com.lansatro.ieaglecam.cloudutils.FrameInfo;
import com.lansatro.ieaglecam.gzcloud.CloudService;
import com.microsoft.azure.storage.StorageCredentialsAccountAndKey;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class SimCloud {
    public static final String ACCOUNT = "lansatrocloud", SUFFIX = "cloud.test",
            KEY = "bGFuc2F0cm9jbG91ZCB0ZXN0IGFjY291bnQga2V5LCBmb3IgQXp1cml0ZSBvbmx5IQ==";
    private static final int FPS = 15, W = 160, H = 90;

    private SimCloud() {
    }

    /** The storage is up: every camera with cloud recording uploads its clips; returns how many. */
    public static int upload() throws Exception {
        SimCamera.init();
        CloudBlobClient client = new CloudBlobClient(URI.create("https://" + ACCOUNT + ".blob." + SUFFIX),
                new StorageCredentialsAccountAndKey(ACCOUNT, KEY));
        int n = 0;
        for (String id : SimCamera.ids()) {
            SimCamera c = SimCamera.get(id);
            if (c.cloud() == null) continue;
            CloudBlobContainer container = client.getContainerReference(container(id));
            container.createIfNotExists();
            for (long start : clips(c)) {
                byte[] b = "avi".equals(c.cloud()) ? avi(c, start) : clip(c, start);
                container.getBlockBlobReference(name(c, start)).uploadFromByteArray(b, 0, b.length);
                n++;
            }
        }
        return n;
    }

    static String container(String id) {
        return "camera" + id.substring(5, 11).toLowerCase();
    }

    /** Start times (ms) of the clips the camera has recorded. */
    static List<Long> clips(SimCamera c) {
        List<Long> starts = new ArrayList<Long>();
        long now = c.now(), hour = now - now % 3600000L;
        for (int h = c.cloudHours() - 1; h >= 0; h--)
            for (long t = hour - h * 3600000L + 10000; t <= hour - h * 3600000L + 70000; t += 60000)
                if (t <= now) starts.add(t);
        return starts;
    }

    static String name(SimCamera c, long start) {
        if ("avi".equals(c.cloud()))
            return new SimpleDateFormat("yyyy-MM-dd/yyyyMMdd_HHmmss'.avi'").format(new Date(start));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd-HH/");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(start)) + start / 1000;
    }

    /** The clips' list for cmd 866: those from..to (yyyyMMddHHmmss, the camera's local time). */
    static String list(SimCamera c, String from, String to) {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        for (long start : clips(c)) {
            String t = f.format(new Date(start));
            if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0)
                sb.append(sb.length() == 0 ? "" : ",").append("{\"n\":\"").append(t.substring(2)).append("\"}");
        }
        return "{\"data\":{\"recordInfo\":[" + sb + "]}}";
    }

    /** A second of H.264 access units (key frame first), drawn with the clip's time. */
    private static List<byte[]> video(SimCamera c, long start) {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        encoder.setKeyInterval(FPS);
        encoder.setMotionSearchRange(0);
        Picture p = SimPicture.picture(W, H);
        List<byte[]> frames = new ArrayList<byte[]>();
        for (int i = 0; i < FPS; i++) {
            c.draw(p, start + i * 1000L / FPS, i, true);
            ByteBuffer d = encoder.encodeFrame(p, ByteBuffer.allocate(encoder.estimateBufferSize(p))).getData();
            byte[] au = new byte[d.remaining()];
            d.get(au);
            frames.add(au);
        }
        return frames;
    }

    private static byte[] clip(SimCamera c, long start) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CloudService.writeClipHeader(out, FPS);
        List<byte[]> video = video(c, start);
        for (int i = 0; i < video.size(); i++) {
            FrameInfo v = new FrameInfo();
            v.buffer = video.get(i);
            v.frameType = i % FPS == 0 ? 103 : 97;
            v.timeStamp = start * 1000 + i * 1000000L / FPS;
            CloudService.writeFrame(out, v);
            for (int k = i * 8000 / FPS, e = (i + 1) * 8000 / FPS; k < e; k += 160) {
                FrameInfo a = new FrameInfo();
                a.audio = true;
                a.buffer = alaw(SimPicture.tone(k, Math.min(160, e - k)));
                a.timeStamp = start * 1000 + k * 125L;
                CloudService.writeFrame(out, a);
            }
        }
        return out.toByteArray();
    }

    /** An AVI (RIFF) file with one H.264 video stream. */
    private static byte[] avi(SimCamera c, long start) {
        List<byte[]> video = video(c, start);
        int movi = 4;
        for (byte[] f : video) movi += 8 + (f.length + 1 & ~1);
        int hdrl = 4 + 64 + 12 + 64 + 48, size = 4 + 8 + hdrl + 8 + movi + 8 + 16 * video.size();
        ByteBuffer b = ByteBuffer.allocate(size + 8).order(ByteOrder.LITTLE_ENDIAN);
        tag(b, "RIFF", size).put("AVI ".getBytes());
        tag(b, "LIST", hdrl).put("hdrl".getBytes());
        tag(b, "avih", 56).putInt(1000000 / FPS).putInt(0).putInt(0).putInt(0x10).putInt(video.size()).putInt(0)
                .putInt(1).putInt(0).putInt(W).putInt(H).put(new byte[16]);
        tag(b, "LIST", 4 + 64 + 48).put("strl".getBytes());
        tag(b, "strh", 56).put("vidsH264".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1).putInt(FPS)
                .putInt(0).putInt(video.size()).putInt(0).putInt(-1).putInt(0).putShort((short) 0)
                .putShort((short) 0).putShort((short) W).putShort((short) H);
        tag(b, "strf", 40).putInt(40).putInt(W).putInt(H).putShort((short) 1).putShort((short) 24)
                .put("H264".getBytes()).putInt(W * H * 3).put(new byte[16]);
        tag(b, "LIST", movi).put("movi".getBytes());
        List<int[]> index = new ArrayList<int[]>();
        for (int i = 0; i < video.size(); i++) {
            index.add(new int[]{b.position() - (12 + 8 + hdrl + 8), video.get(i).length, i % FPS == 0 ? 0x10 : 0});
            tag(b, "00dc", video.get(i).length).put(video.get(i));
            if ((video.get(i).length & 1) == 1) b.put((byte) 0);
        }
        tag(b, "idx1", 16 * index.size());
        for (int[] e : index) b.put("00dc".getBytes()).putInt(e[2]).putInt(e[0]).putInt(e[1]);
        return b.array();
    }

    private static ByteBuffer tag(ByteBuffer b, String fourcc, int size) {
        return b.put(fourcc.getBytes()).putInt(size);
    }

    /** 16-bit little-endian PCM to G.711 A-law. */
    private static byte[] alaw(byte[] pcm) {
        byte[] out = new byte[pcm.length / 2];
        for (int i = 0; i < out.length; i++) {
            int s = (short) ((pcm[2 * i] & 0xFF) | pcm[2 * i + 1] << 8) >> 3, sign = s >= 0 ? 0xD5 : 0x55;
            s = Math.min(s >= 0 ? s : -s - 1, 0xFFF);
            int seg = 0;
            while (seg < 7 && s >= 32 << seg) seg++;
            out[i] = (byte) ((seg << 4 | s >> Math.max(1, seg) & 0x0F) ^ sign);
        }
        return out;
    }
}
