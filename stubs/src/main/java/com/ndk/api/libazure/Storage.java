/*
 * Stand-in for the callback sink of the vendor's native Azure clip streamer (AzureService), used by
 * CloudRecording2Activity, which can't be had here. It queues the streamed video into the device's
 * frame_all (cloud frames, type 2), the decoded audio into its audio queue, and the playing second of
 * the hour (start second of the list entry plus the time into the blob) into frames_head; it posts
 * 1 (obj = blob name) when the first frame after a start arrives, and tells the stream which list
 * entry comes next.
 */
package com.ndk.api.libazure;

import android.os.Handler;
import android.util.Log;

import com.lansatro.camera.db.DeviceInfo;

import java.util.ArrayList;

public class Storage {

    /** stateCallBack states: errors below 10; 10 end of a blob, 11 waiting past the list's end, 12 restart on a seek. */
    static final int STATE_OPEN_FAILED = 1, STATE_READ_FAILED = 2, STATE_BAD_CLIP = 3;
    static final int STATE_END = 10, STATE_WAIT = 11, STATE_NEW_START = 12;

    /** Set when the stream failed; the player then restarts it. */
    public boolean error = false;

    final DeviceInfo dc;
    private final Handler handler;
    private final ArrayList<Integer> startSecs;
    private final AzureService service;
    private ArrayList<String> list;
    private volatile int index = 0;
    private volatile boolean newStart = false;
    private boolean started = false;
    private String blob = "";
    private long blobStartPts = 0;

    public Storage(DeviceInfo dc, Handler handler, ArrayList<Integer> startSecs, AzureService service) {
        this.dc = dc;
        this.handler = handler;
        this.startSecs = startSecs;
        this.service = service;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    /** The list entry playing; past the end once the list has been played. */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /** Drops what is queued; the stream goes on at the list entry set with setIndex. */
    public void setNewStart() {
        newStart = true;
        started = false;
        dc.frameClear("Storage_setNewStart");
    }

    boolean newStartPending() {
        return newStart;
    }

    int backlog() {
        return dc.frame_all.size();
    }

    void callBack(String blobName, byte[] nal, int flag, long ptsUs) {
        if (!blobName.equals(blob)) {
            blob = blobName;
            blobStartPts = ptsUs;
        }
        // 103 (SPS) and 101 (IDR) start key frames, 97 other slices; 0 and 1 are told by the content
        boolean key = flag == 103 || flag == 101 || ((flag == 0 || flag == 1) && isKeyFrame(nal));
        synchronized (dc.frame_all) {
            dc.frame_all.add(dc.new Frame(2, nal, nal.length, ptsUs, key ? 1 : 0));
            dc.frame_all.notify();
        }
        int i = index;
        long sec = (i >= 0 && i < startSecs.size() ? startSecs.get(i) : 0) + (ptsUs - blobStartPts) / 1000000;
        dc.frames_head.add(String.valueOf(sec).getBytes());
        if (!started) {
            started = true;
            handler.obtainMessage(1, blobName).sendToTarget();
        }
    }

    void callAudioBack(String blobName, byte[] alaw) {
        byte[] pcm = service.decodeAudio(alaw);
        if (pcm != null) {
            dc.audio.add(pcm);
        }
    }

    /** The blob to stream next, or "" for none. */
    synchronized String stateCallBack(String blobName, int state, String text) {
        if (newStart) {
            newStart = false;
        } else if (state == STATE_END) {
            index++;
        } else if (state == STATE_WAIT || state == STATE_NEW_START) {
            return "";
        } else {
            Log.w("Storage", blobName + ": " + text);
            error = true;
            return "";
        }
        int i = index;
        return list != null && i >= 0 && i < list.size() ? list.get(i) : "";
    }

    /** True when an IDR slice (5) or an SPS (7) comes before any other slice. */
    private static boolean isKeyFrame(byte[] data) {
        for (int i = 0; i + 3 < data.length; i++) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                int type = data[i + 3] & 0x1F;
                if (type == 5 || type == 7) {
                    return true;
                }
                if (type == 1) {
                    return false;
                }
            }
        }
        return false;
    }
}
