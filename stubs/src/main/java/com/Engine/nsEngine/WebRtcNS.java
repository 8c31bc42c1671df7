/*
 * Stand-in for the vendor's native WebRTC noise-suppression wrapper (JNI class
 * com.Engine.nsEngine.WebRtcNS), which can't be had. It does the same job in plain Java on 16-bit
 * little-endian mono PCM: per 10 ms frame it tracks the noise floor (minimum statistics of the
 * frame energy) and applies a smoothed Wiener-like gain, so steady background hiss is pushed down
 * while speech-level frames pass.
 */
package com.Engine.nsEngine;

public class WebRtcNS {
    private static final double MIN_GAIN = 0.1;
    private int frame;
    private double noise = -1, gain = 1;
    private boolean created;

    public static WebRtcNS getWebRtcNS() {
        return new WebRtcNS();
    }

    /** Sets up for the given sample rate (8000 in the app); 0 = ok. */
    public int NoiseReductionCreate(int sampleRate) {
        frame = Math.max(1, sampleRate / 100);
        noise = -1;
        gain = 1;
        created = true;
        return 0;
    }

    /**
     * Denoises len bytes of in into out (same length). Returns 0, or -1 when not created, in which
     * case the samples are copied unchanged.
     */
    public synchronized int NoiseReductionTransition(byte[] in, int len, byte[] out) {
        int n = Math.min(len, Math.min(in.length, out.length)) / 2;
        if (!created) {
            System.arraycopy(in, 0, out, 0, n * 2);
            return -1;
        }
        for (int start = 0; start < n; start += frame) {
            int end = Math.min(n, start + frame);
            double energy = 1;
            for (int i = start; i < end; i++) {
                double s = sample(in, i);
                energy += s * s;
            }
            energy /= (end - start);
            // The floor follows the quietest frames at once and rises only slowly.
            noise = noise < 0 || energy < noise ? energy : noise * 1.02;
            double g = Math.max(MIN_GAIN, 1 - noise / energy);
            gain = 0.6 * gain + 0.4 * g;
            for (int i = start; i < end; i++) {
                int s = (int) Math.round(sample(in, i) * gain);
                s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
                out[2 * i] = (byte) s;
                out[2 * i + 1] = (byte) (s >> 8);
            }
        }
        return 0;
    }

    public int NoiseReductionDestroy() {
        created = false;
        return 0;
    }

    private static int sample(byte[] b, int i) {
        return (short) ((b[2 * i] & 0xFF) | (b[2 * i + 1] << 8));
    }
}
