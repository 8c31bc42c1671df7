/*
 * Stand-in for the vendor's native G.711 engine of the cloud player, which can't be had here:
 * G.711 A-law (ITU-T G.711) to 16-bit little-endian linear PCM.
 */
package com.lansatro.ieaglecam.gzcloud;

public class G711Engine {

    private short[] table;

    /** Builds the 256-entry A-law table; returns 0. */
    public int initG711Engine() {
        if (table == null) {
            short[] t = new short[256];
            for (int i = 0; i < 256; i++) {
                t[i] = alaw2linear(i);
            }
            table = t;
        }
        return 0;
    }

    /**
     * Decodes len A-law bytes of in into out (two bytes per sample, little-endian), as many as out
     * holds; returns the number of bytes written.
     */
    public int decodeG711Alaw(byte[] in, int len, byte[] out) {
        initG711Engine();
        int n = Math.min(Math.min(len, in.length), out.length / 2);
        for (int i = 0; i < n; i++) {
            short s = table[in[i] & 0xFF];
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        return 2 * n;
    }

    private static short alaw2linear(int a) {
        a ^= 0x55;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else {
            t = (t + 0x108) << (seg - 1);
        }
        return (short) ((a & 0x80) != 0 ? t : -t);
    }
}
