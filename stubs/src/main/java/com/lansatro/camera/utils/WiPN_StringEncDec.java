/*
 * Stand-in for the vendor's native WiPN string cipher, which encrypts the text of the push query and
 * subscribe datagrams (NoticeUtil) and which can't be had here. This is its own reversible cipher,
 * shared by the app and the in-process push servers (com.torbemex.ppcs_api.sim):
 *   cipher text = lowercase hex of [salt, c0, c1, ...] followed by one zero byte,
 *   c[i] = p[i] ^ key[i % keyLen] ^ s[i], s[0] = salt (random), s[i+1] = (c[i] * 31 + key[i % keyLen] + i) & 0xFF.
 * A text of n bytes takes 2n + 3 bytes, the size NoticeUtil allots. Decryption writes the plain text
 * followed by a zero byte.
 */
package com.lansatro.camera.utils;

import java.util.Random;

public class WiPN_StringEncDec {

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final Random random = new Random();

    /**
     * Encrypts plain (up to its first zero byte) into out. Returns the number of bytes written before
     * the terminating zero, or -1 when out (or outSize) can't hold 2n + 3 bytes.
     */
    public int iPN_StringEnc(byte[] key, byte[] plain, byte[] out, int outSize) {
        if (plain == null || out == null) {
            return -1;
        }
        int n = 0;
        while (n < plain.length && plain[n] != 0) {
            n++;
        }
        int size = Math.min(outSize, out.length);
        if (size < 2 * n + 3) {
            return -1;
        }
        int s;
        synchronized (random) {
            s = random.nextInt(256);
        }
        int pos = put(out, 0, s);
        for (int i = 0; i < n; i++) {
            int k = keyByte(key, i);
            int c = (plain[i] ^ k ^ s) & 0xFF;
            pos = put(out, pos, c);
            s = (c * 31 + k + i) & 0xFF;
        }
        out[pos] = 0;
        return pos;
    }

    /**
     * Decrypts the hex text in cipher (up to its first zero byte) into out, followed by a zero byte;
     * the text is cut to outSize - 1 bytes. Returns the plain length, or -1 when cipher holds no valid
     * text.
     */
    public int iPN_StringDnc(byte[] key, byte[] cipher, byte[] out, int outSize) {
        if (cipher == null || out == null) {
            return -1;
        }
        int size = Math.min(outSize, out.length);
        if (size < 1) {
            return -1;
        }
        int s = pair(cipher, 0);
        if (s < 0) {
            out[0] = 0;
            return -1;
        }
        int n = 0;
        for (int pos = 2; n < size - 1; pos += 2, n++) {
            int c = pair(cipher, pos);
            if (c < 0) {
                break;
            }
            int k = keyByte(key, n);
            out[n] = (byte) (c ^ k ^ s);
            s = (c * 31 + k + n) & 0xFF;
        }
        out[n] = 0;
        return n;
    }

    private static int keyByte(byte[] key, int i) {
        return key == null || key.length == 0 ? 0 : key[i % key.length] & 0xFF;
    }

    private static int put(byte[] out, int pos, int b) {
        out[pos] = (byte) HEX[b >> 4];
        out[pos + 1] = (byte) HEX[b & 0x0F];
        return pos + 2;
    }

    /** The byte written as two hex digits at pos, or -1 when there are none. */
    private static int pair(byte[] in, int pos) {
        if (pos + 1 >= in.length) {
            return -1;
        }
        int hi = Character.digit(in[pos], 16);
        int lo = Character.digit(in[pos + 1], 16);
        return hi < 0 || lo < 0 ? -1 : (hi << 4) | lo;
    }
}
