/*
 * Stand-in for the vendor's native Azure clip streamer of the older cloud player
 * (CloudRecording2Activity), which can't be had here. It reads the clips of the format described in
 * com.lansatro.ieaglecam.gzcloud.CloudService with the azure-storage SDK and feeds a Storage. The
 * caller passes no account: it is the one the cloud server gave for the Storage's device
 * (MqttUtils.cloudMealInfoGetBackHashMap, as the caller's listing uses), read over HTTPS. The key
 * decoder is CloudService's, as the same server key reaches both players.
 */
package com.ndk.api.libazure;

import android.util.Log;

import com.lansatro.camera.mqtt.MqttUtils;
import com.lansatro.camera.mqtt.bean.CloudMealInfoGetBack;
import com.lansatro.ieaglecam.cloudutils.FrameInfo;
import com.lansatro.ieaglecam.gzcloud.CloudService;
import com.lansatro.ieaglecam.gzcloud.G711Engine;
import com.microsoft.azure.storage.StorageCredentialsAccountAndKey;
import com.microsoft.azure.storage.blob.CloudBlobClient;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;

public class AzureService {

    private static final String TAG = "AzureService";
    /** Video frames queued for the player before the stream waits. */
    private static final int BACKLOG = 900;

    /** One stream at a time, like the native library: a close on any instance ends it. */
    private static final Object LOCK = new Object();
    private static Stream current;

    private volatile G711Engine g711;

    private static class Stream {
        volatile boolean closed;
        volatile InputStream in;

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

    public String DecodeKey(String publickey, String deviceId) {
        return new CloudService().decodeKey(publickey, deviceId);
    }

    public void initG711Engine() {
        G711Engine e = new G711Engine();
        e.initG711Engine();
        g711 = e;
    }

    public void releaseG711Engine() {
        g711 = null;
    }

    /** A-law to 16-bit PCM, or null while the engine is released. */
    byte[] decodeAudio(byte[] alaw) {
        G711Engine e = g711;
        if (e == null) {
            return null;
        }
        byte[] pcm = new byte[alaw.length * 2];
        return Arrays.copyOf(pcm, e.decodeG711Alaw(alaw, alaw.length, pcm));
    }

    /**
     * Streams blob, then the blobs storage names, until closeAzureAVStream or a read error (then
     * storage.error is set). Blocks the calling thread; returns 0, or -1 without an account.
     */
    public int getAzureAVStream(String container, String blob, Storage storage) {
        Stream s = new Stream();
        synchronized (LOCK) {
            if (current != null) {
                current.close();
            }
            current = s;
        }
        try {
            CloudBlobClient client = client(storage);
            if (client == null) {
                storage.stateCallBack(blob, Storage.STATE_OPEN_FAILED, "no cloud account");
                return -1;
            }
            String name = blob;
            while (!s.closed) {
                int state = play(s, client, container, name, storage);
                if (s.closed) {
                    break;
                }
                String next = storage.stateCallBack(name, state, state == Storage.STATE_END ? "end of blob" : "cannot read");
                while (next.length() == 0 && !s.closed && !storage.error) {
                    Thread.sleep(1000);
                    if (s.closed) {
                        break; // no callback once closeAzureAVStream has ended the stream
                    }
                    next = storage.stateCallBack(name, Storage.STATE_WAIT, "end of list");
                }
                if (next.length() == 0) {
                    break;
                }
                name = next;
            }
            return 0;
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

    private static CloudBlobClient client(Storage storage) {
        String did = storage.dc.getDeviceId();
        CloudMealInfoGetBack info = MqttUtils.cloudMealInfoGetBackHashMap.get(did);
        if (info == null || info.getData() == null) {
            return null;
        }
        try {
            String key = new CloudService().decodeKey(info.getData().getPublickey(), did);
            return new CloudBlobClient(URI.create("https://" + info.getData().getEndpointsuffix()),
                    new StorageCredentialsAccountAndKey(info.getData().getAccountname(), key));
        } catch (RuntimeException e) {
            Log.w(TAG, "account: " + e);
            return null;
        }
    }

    private int play(Stream s, CloudBlobClient client, String container, String name, Storage storage)
            throws InterruptedException {
        InputStream raw;
        try {
            raw = client.getContainerReference(container).getBlockBlobReference(name).openInputStream();
        } catch (Exception e) {
            Log.w(TAG, "open " + name + ": " + e);
            return Storage.STATE_OPEN_FAILED;
        }
        s.in = raw;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
            if (CloudService.readClipHeader(in) < 0) {
                return Storage.STATE_BAD_CLIP;
            }
            FrameInfo f;
            while (!s.closed && !storage.newStartPending() && (f = CloudService.readFrame(in)) != null) {
                if (f.audio) {
                    storage.callAudioBack(name, f.buffer);
                    continue;
                }
                while (storage.backlog() > BACKLOG && !s.closed && !storage.newStartPending()) {
                    Thread.sleep(40);
                }
                if (!storage.newStartPending()) {
                    storage.callBack(name, f.buffer, f.frameType, f.timeStamp);
                }
            }
            return storage.newStartPending() ? Storage.STATE_NEW_START : Storage.STATE_END;
        } catch (IOException e) {
            Log.w(TAG, "read " + name + ": " + e);
            return s.closed ? Storage.STATE_END : Storage.STATE_READ_FAILED;
        } finally {
            try {
                raw.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void closeAzureAVStream() {
        synchronized (LOCK) {
            if (current != null) {
                current.close();
                current = null;
            }
        }
    }
}
