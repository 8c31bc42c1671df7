/*
 * Stand-in for the vendor's native cloud-clip streamer and key decoder of the cloud player
 * (CloudRecording3Activity, CloudVideoTimeActivity), which can't be had here. Blobs are read with the
 * azure-storage SDK from https://<host>/<container>/<blob>, the endpoint the callers list from.
 *
 * Key: the cloud server sends publickey = Base64(UTF-8 bytes of the account key, each XORed with the
 * byte of the device id at the same index modulo its length); encodeKey makes it, decodeKey undoes it.
 *
 * Clip format, one clip per blob named "yyyy-MM-dd-HH/<epoch seconds of its first frame>" (UTC hour),
 * all numbers big-endian:
 *   header:  "CLIP" (4 ASCII bytes), version (1 byte, 1), frames per second (1 byte)
 *   records until the end of the blob, each a FrameInfo:
 *            audio (1 byte: 0 video, 1 audio), frameType (1 byte), timeStamp (8 bytes, epoch microseconds),
 *            length (4 bytes), buffer (length bytes)
 *   video:   one H.264 access unit, Annex-B with 4-byte start codes; a key frame holds SPS, PPS and IDR.
 *            frameType is the header byte of its first NAL unit: 103 (SPS), 101 (IDR) or 97 (other
 *            slice); 0 or 1 lets Storage tell by the content.
 *   audio:   G.711 A-law, 8 kHz mono, at most 1024 bytes per record; frameType 0.
 * writeClipHeader and writeFrame write this format, for whatever uploads clips.
 */
package com.lansatro.ieaglecam.gzcloud;

import android.util.Log;

import com.lansatro.ieaglecam.cloudutils.FrameInfo;
import com.microsoft.azure.storage.StorageCredentialsAccountAndKey;
import com.microsoft.azure.storage.blob.CloudBlobClient;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;

public class CloudService {

    private static final String TAG = "CloudService";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] MAGIC = {'C', 'L', 'I', 'P'};
    private static final int VERSION = 1;
    private static final int MAX_RECORD = 4 * 1024 * 1024;
    /** Bytes in front of each record's buffer; passed to the callbacks as header. */
    public static final int RECORD_HEADER = 14;
    /** Callback cmd values. */
    public static final int CMD_VIDEO = 0, CMD_AUDIO = 1;
    /** stateCallBack errorId values: 10 end of blob (the stream asks for the next one), others errors. */
    public static final int STATE_OPEN_FAILED = 1, STATE_READ_FAILED = 2, STATE_BAD_CLIP = 3, STATE_END = 10;

    /** One stream at a time, like the native library. */
    private static final Object LOCK = new Object();
    private static Stream current;

    private static class Stream {
        volatile boolean closed;
        volatile InputStream in;
        CloudBlobClient client;
        volatile String nextContainer, nextBlob;

        void close() {
            closed = true;
            InputStream i = in;
            if (i != null) {
                try {
                    i.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public String decodeKey(String publickey, String deviceId) {
        try {
            return new String(mix(Base64.getDecoder().decode(publickey.trim()), deviceId), UTF8);
        } catch (RuntimeException e) {
            Log.w(TAG, "decodeKey: not a key: " + e);
            return "";
        }
    }

    /** The publickey the cloud server sends for accountKey and deviceId. */
    public static String encodeKey(String accountKey, String deviceId) {
        return Base64.getEncoder().encodeToString(mix(accountKey.getBytes(UTF8), deviceId));
    }

    private static byte[] mix(byte[] data, String deviceId) {
        byte[] id = deviceId == null ? new byte[0] : deviceId.getBytes(UTF8);
        byte[] out = Arrays.copyOf(data, data.length);
        for (int i = 0; id.length > 0 && i < out.length; i++) {
            out[i] ^= id[i % id.length];
        }
        return out;
    }

    /**
     * Streams blob and then each blob that storage names through updateBlobName, calling back
     * storage.callBack per video frame and storage.callAudioBack per audio record, until
     * closeAzureAVStream. After each blob it calls stateCallBack(blob, 10, ..), and again every second
     * while no next blob is named. Blocks the calling thread; returns 0, or -1 when the account is
     * unusable. port 80 or 443 means the default HTTPS port.
     */
    public int getAzureAVStream(String host, int port, String key, String account, String container, String blob,
                                Storage storage) {
        Stream s = new Stream();
        synchronized (LOCK) {
            if (current != null) {
                current.close();
            }
            current = s;
        }
        try {
            String endpoint = "https://" + host + (port == 80 || port == 443 ? "" : ":" + port);
            s.client = new CloudBlobClient(URI.create(endpoint), new StorageCredentialsAccountAndKey(account, key));
            String c = container, name = blob;
            while (!s.closed) {
                int state = play(s, c, name, storage);
                if (s.closed) {
                    break;
                }
                if (state != STATE_END) {
                    storage.stateCallBack(name, state, "cannot read " + name);
                }
                s.nextBlob = null;
                storage.stateCallBack(name, STATE_END, "end of blob");
                while (s.nextBlob == null && !s.closed) {
                    Thread.sleep(1000);
                    if (s.closed) {
                        break; // no callback once closeAzureAVStream has ended the stream
                    }
                    storage.stateCallBack(name, STATE_END, "end of blob");
                }
                c = s.nextContainer;
                name = s.nextBlob;
            }
            return 0;
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "account: " + e);
            storage.stateCallBack(blob, STATE_OPEN_FAILED, "bad account");
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        } finally {
            s.close();
            synchronized (LOCK) {
                if (current == s) {
                    current = null;
                }
            }
        }
    }

    private int play(Stream s, String container, String name, Storage storage) {
        InputStream raw;
        try {
            raw = s.client.getContainerReference(container).getBlockBlobReference(name).openInputStream();
        } catch (Exception e) {
            Log.w(TAG, "open " + name + ": " + e);
            return STATE_OPEN_FAILED;
        }
        s.in = raw;
        if (s.closed) {
            s.close();
            return STATE_END;
        }
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
            int fps = readClipHeader(in);
            if (fps < 0) {
                return STATE_BAD_CLIP;
            }
            FrameInfo f;
            while (!s.closed && (f = readFrame(in)) != null) {
                if (f.audio) {
                    storage.callAudioBack(name, CMD_AUDIO, f.buffer, RECORD_HEADER, f.frameType);
                } else {
                    storage.callBack(name, CMD_VIDEO, f.buffer, RECORD_HEADER, f.frameType, f.timeStamp,
                            f.buffer.length, fps);
                }
            }
            return STATE_END;
        } catch (IOException e) {
            Log.w(TAG, "read " + name + ": " + e);
            return s.closed ? STATE_END : STATE_READ_FAILED;
        } finally {
            try {
                raw.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Ends the running stream, if any. */
    public void closeAzureAVStream() {
        synchronized (LOCK) {
            if (current != null) {
                current.close();
                current = null;
            }
        }
    }

    /**
     * Names the blob the running stream plays next. Returns -1 when the stream goes on with it, and 0
     * when there is no stream or the blob can't be read, so that Storage.stateCallBack's loop moves on
     * to its next name.
     */
    public int updateBlobName(String container, String blob) {
        Stream s;
        synchronized (LOCK) {
            s = current;
        }
        if (s == null || s.closed || s.client == null) {
            return 0;
        }
        try {
            if (!s.client.getContainerReference(container).getBlockBlobReference(blob).exists()) {
                return 0;
            }
        } catch (Exception e) {
            Log.w(TAG, "updateBlobName " + blob + ": " + e);
            return 0;
        }
        s.nextContainer = container;
        s.nextBlob = blob;
        return -1;
    }

    public static void writeClipHeader(OutputStream out, int fps) throws IOException {
        out.write(MAGIC);
        out.write(VERSION);
        out.write(fps);
    }

    public static void writeFrame(OutputStream out, FrameInfo f) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeByte(f.audio ? 1 : 0);
        d.writeByte(f.frameType);
        d.writeLong(f.timeStamp);
        d.writeInt(f.buffer.length);
        d.write(f.buffer);
        d.flush();
    }

    /** The clip's frames per second, or -1 when in does not start with a clip header. */
    public static int readClipHeader(DataInputStream in) throws IOException {
        byte[] magic = new byte[MAGIC.length];
        in.readFully(magic);
        if (!Arrays.equals(magic, MAGIC) || in.readUnsignedByte() != VERSION) {
            return -1;
        }
        return in.readUnsignedByte();
    }

    /** The next record, or null at the end of the clip. */
    public static FrameInfo readFrame(DataInputStream in) throws IOException {
        int kind = in.read();
        if (kind < 0) {
            return null;
        }
        FrameInfo f = new FrameInfo();
        f.audio = kind == 1;
        f.frameType = in.readUnsignedByte();
        f.timeStamp = in.readLong();
        int length = in.readInt();
        if (length < 0 || length > MAX_RECORD) {
            throw new IOException("bad record length " + length);
        }
        f.buffer = new byte[length];
        in.readFully(f.buffer);
        return f;
    }
}
