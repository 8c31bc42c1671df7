/*
 * Stand-in for the vendor's native NDT P2P datagram API (datagrams to a peer named by its DID), which
 * can't be had here. The only peers are the in-process push servers of
 * com.torbemex.ppcs_api.sim.PushNetwork; nothing is sent over the network. The init string is kept as
 * an opaque network key and not read. Return codes of this stand-in:
 * 0 ok, -1 already initialised, -2 not initialised, -3 timed out, -5 invalid parameter,
 * -11 invalid or closed handle, -19 no peer with that DID.
 */
package com.ndt.ppcs_api;

import com.torbemex.ppcs_api.sim.PushNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NDT_API {

    public static final int ERROR_SUCCESSFUL = 0;
    public static final int ERROR_ALREADY_INITIALIZED = -1;
    public static final int ERROR_NOT_INITIALIZED = -2;
    public static final int ERROR_TIME_OUT = -3;
    public static final int ERROR_INVALID_PARAMETER = -5;
    public static final int ERROR_INVALID_HANDLE = -11;
    public static final int ERROR_NO_SUCH_PEER = -19;

    private static String networkKey = null;
    private static int nextHandle = 0;
    private static final Map<Integer, LinkedBlockingQueue<byte[]>> sessions = new HashMap<Integer, LinkedBlockingQueue<byte[]>>();

    public static synchronized int NDT_PPCS_Initialize(String initString, int udpPort, String reserved, String aesKey) {
        if (networkKey != null) {
            return ERROR_ALREADY_INITIALIZED;
        }
        if (initString == null || initString.length() == 0 || udpPort < 0) {
            return ERROR_INVALID_PARAMETER;
        }
        networkKey = initString;
        return ERROR_SUCCESSFUL;
    }

    public static String NDT_PPCS_GetAPIVersion(int[] rev) {
        if (rev != null && rev.length > 0) {
            rev[0] = 0x01000000;
        }
        return "NDT stand-in 1.0.0";
    }

    /** Sends one datagram to destDID; returns a handle (>= 0) on which its answer is read. */
    public static int NDT_PPCS_SendTo(String destDID, byte[] buf, int len, int mode) {
        synchronized (NDT_API.class) {
            if (networkKey == null) {
                return ERROR_NOT_INITIALIZED;
            }
        }
        if (destDID == null || buf == null || len <= 0 || len > buf.length) {
            return ERROR_INVALID_PARAMETER;
        }
        if (!PushNetwork.isServer(destDID)) {
            return ERROR_NO_SUCH_PEER;
        }
        LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
        byte[] reply = PushNetwork.datagram(destDID, buf, len);
        if (reply != null) {
            queue.add(reply);
        }
        synchronized (NDT_API.class) {
            int handle = nextHandle++;
            sessions.put(handle, queue);
            return handle;
        }
    }

    /** Waits up to timeoutMs for a datagram on handle, copies it into buf and sets len[0] to its size. */
    public static int NDT_PPCS_RecvFrom(int handle, byte[] buf, int[] len, int timeoutMs) {
        LinkedBlockingQueue<byte[]> queue;
        synchronized (NDT_API.class) {
            queue = sessions.get(handle);
        }
        if (queue == null) {
            return ERROR_INVALID_HANDLE;
        }
        if (buf == null || len == null || len.length == 0) {
            return ERROR_INVALID_PARAMETER;
        }
        byte[] data;
        try {
            data = queue.poll(Math.max(timeoutMs, 0), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return ERROR_TIME_OUT;
        }
        if (data == null) {
            return ERROR_TIME_OUT;
        }
        int n = Math.min(data.length, buf.length);
        System.arraycopy(data, 0, buf, 0, n);
        len[0] = n;
        return ERROR_SUCCESSFUL;
    }

    public static synchronized int NDT_PPCS_CloseHandle(int handle) {
        return sessions.remove(handle) == null ? ERROR_INVALID_HANDLE : ERROR_SUCCESSFUL;
    }
}
