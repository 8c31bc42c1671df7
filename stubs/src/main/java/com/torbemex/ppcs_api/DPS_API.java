/*
 * Stand-in for the vendor's native DPS push client, which can't be had here. It talks to the
 * in-process push server of com.torbemex.ppcs_api.sim.PushNetwork; the server address, port and key
 * given to DPS_Initialize are only checked, never connected to. Return codes of this stand-in:
 * 0 ok (DPS_RecvNotify: the message length), -1 not initialised, -2 already initialised,
 * -3 timed out, -5 invalid parameter, -8 deinitialised while waiting.
 */
package com.torbemex.ppcs_api;

import com.torbemex.ppcs_api.sim.PushNetwork;

public class DPS_API {

    public static final int ERROR_SUCCESSFUL = 0;
    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_ALREADY_INITIALIZED = -2;
    public static final int ERROR_TIME_OUT = -3;
    public static final int ERROR_INVALID_PARAMETER = -5;
    public static final int ERROR_DEINITIALIZED = -8;

    /** Counts sessions; 0 while not initialised. A waiting receive ends when it changes. */
    private static volatile int session = 0;
    private static int sessions = 0;

    public static synchronized int DPS_Initialize(String serverAddr, int serverPort, String key, int localPort) {
        if (session != 0) {
            return ERROR_ALREADY_INITIALIZED;
        }
        if (serverAddr == null || serverAddr.length() == 0 || serverPort <= 0 || serverPort > 65535
                || key == null || key.length() == 0 || localPort < 0) {
            return ERROR_INVALID_PARAMETER;
        }
        session = ++sessions;
        return ERROR_SUCCESSFUL;
    }

    public static synchronized int DPS_DeInitialize() {
        if (session == 0) {
            return ERROR_NOT_INITIALIZED;
        }
        session = 0;
        return ERROR_SUCCESSFUL;
    }

    /** Writes a new 32-character token (zero-terminated when there is room) into buf; returns its length. */
    public static int DPS_TokenAcquire(byte[] buf, int len) {
        if (session == 0) {
            return ERROR_NOT_INITIALIZED;
        }
        if (buf == null || Math.min(len, buf.length) < 32) {
            return ERROR_INVALID_PARAMETER;
        }
        byte[] token = PushNetwork.acquireToken().getBytes();
        System.arraycopy(token, 0, buf, 0, token.length);
        if (Math.min(len, buf.length) > token.length) {
            buf[token.length] = 0;
        }
        return token.length;
    }

    /**
     * Waits up to timeoutMs for a notification to token and copies its UTF-8 JSON into buf; len[0]
     * and the result are its length. A message longer than buf is dropped.
     */
    public static int DPS_RecvNotify(String token, byte[] buf, int[] len, int timeoutMs) {
        int mine = session;
        if (mine == 0) {
            return ERROR_NOT_INITIALIZED;
        }
        if (token == null || token.length() == 0 || buf == null || len == null || len.length == 0) {
            return ERROR_INVALID_PARAMETER;
        }
        long end = System.currentTimeMillis() + Math.max(timeoutMs, 0);
        try {
            while (true) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return ERROR_TIME_OUT;
                }
                String message = PushNetwork.takeNotification(token, Math.min(left, 200));
                if (message != null) {
                    byte[] data = message.getBytes("UTF-8");
                    if (data.length <= buf.length) {
                        System.arraycopy(data, 0, buf, 0, data.length);
                        len[0] = data.length;
                        return data.length;
                    }
                } else if (session != mine) {
                    return ERROR_DEINITIALIZED;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return ERROR_TIME_OUT;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
