/*
 * Stand-in for the camera vendor's native P2P network SDK (libNetCore, JNI class com.ndk.api.NetCore),
 * which can't be had. It offers the static calls the app makes and, as the native layer does,
 * answers on its own threads by calling callBack(int, byte[]), callBack(int, byte[], int, long) and
 * searchBack(int, byte[]) on the object handed in. Behind it stand the simulated cameras of
 * com.ndk.api.sim, listed in stubs/src/main/resources/com/ndk/api/sim/cameras.properties.
 */
package com.ndk.api;

import com.ndk.api.sim.SimCamera;
import com.ndk.api.sim.SimSession;

public class NetCore {

    /** Loads the camera list; 0 = ready, -1 = no camera settings could be read. */
    public static int NMInit() {
        return SimCamera.init() ? 0 : -1;
    }

    /** Closes every open session. */
    public static int NMDeInit() {
        SimSession.closeAll();
        return 0;
    }

    public static void NMlogLevel(int level) {
        SimSession.logLevel = level;
    }

    /**
     * Connects to the camera with this device id and returns the connection index, or -1 when no
     * such camera answers (unknown id or camera offline).
     */
    public static int NMConnect(String did, Object callbackObj) {
        SimCamera camera = SimCamera.reach(did);
        if (camera == null || callbackObj == null) {
            return -1;
        }
        return SimSession.open(camera, callbackObj).id;
    }

    public static int NMDisConnect(int conn) {
        SimSession s = SimSession.find(conn);
        if (s == null) {
            return -1;
        }
        s.close(false);
        return 0;
    }

    /** Sends one text command; the reply comes back later through callBack. -1 = no session. */
    public static int NMSendCmd(int conn, int cmd, String body, int len) {
        SimSession s = SimSession.find(conn);
        if (s == null || body == null) {
            return -1;
        }
        s.command(cmd, body.substring(0, Math.max(0, Math.min(len, body.length()))));
        return 0;
    }

    /** Two-way audio: PCM from the phone's microphone to the camera's speaker. */
    public static int NMTalkData(int conn, int cmd, byte[] data, int len) {
        SimSession s = SimSession.find(conn);
        if (s == null || data == null || len < 0) {
            return -1;
        }
        s.camera.talkData(s, data, Math.min(len, data.length));
        return len;
    }

    /** LAN search; the ids found come back through searchBack(count, "\"id\";…"). */
    public static int NMSearch(Object callbackObj) {
        SimSession.search(callbackObj);
        return 0;
    }

    /** Smart-config broadcast of Wi-Fi settings ("wificfg -act set …") to a camera waiting for them. */
    public static int AirKissSendData(String did, String pwd, String wifiCmdBody) {
        SimCamera camera = SimCamera.get(did);
        if (camera != null) {
            camera.smartConfig(wifiCmdBody);
        }
        return 0;
    }
}
