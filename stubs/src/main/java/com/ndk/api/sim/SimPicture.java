/*
 * Part of the stand-in for the camera vendor's native P2P SDK (see com.ndk.api.NetCore): what a
 * simulated camera's sensor and microphone deliver. It draws the scene (a chequered wall that
 * pans and tilts with the PTZ position, a moving bar, the camera's clock) into YUV 4:2:0 planes,
 * turns it into a JPEG snapshot, and makes 8 kHz 16-bit mono PCM.
 */
package com.ndk.api.sim;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

final class SimPicture {
    /** 3x5 glyphs for 0-9 and ':', row by row. */
    private static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111",
            "111001001001001", "111101111101111", "111101111001111", "000010000010000"};

    private SimPicture() {
    }

    /**
     * Draws one picture. rgb tints the scene, pan/tilt shift it, brightness 0..100 (50 = neutral)
     * lifts it, flip turns it upside down and mirrors it; a replayed picture gets a red mark.
     */
    static void draw(Picture p, int rgb, int pan, int tilt, int brightness, boolean flip,
                     long time, int frameNo, boolean replay) {
        int w = p.getWidth(), h = p.getHeight();
        byte[] y = p.getPlaneData(0), u = p.getPlaneData(1), v = p.getPlaneData(2);
        int cell = Math.max(8, h / 6), lift = (brightness - 50) * 2;
        int bar = (frameNo * Math.max(2, w / 80)) % w, barW = Math.max(2, w / 40);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int lum = ((Math.floorDiv(i + pan, cell) + Math.floorDiv(j + tilt, cell)) & 1) == 0 ? 70 : 160;
                if (i >= bar && i < bar + barW) {
                    lum = 235;
                }
                y[j * w + i] = (byte) (clamp(lum + lift) - 128);
            }
        }
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        fill(u, (int) (-0.169 * r - 0.331 * g + 0.5 * b));
        fill(v, (int) (0.5 * r - 0.419 * g - 0.081 * b));
        int s = Math.max(1, h / 60);
        String clock = new SimpleDateFormat("HH:mm:ss").format(new Date(time));
        box(y, w, 2 * s, 2 * s, (clock.length() * 4 + 1) * s, 7 * s, -128 + 16);
        for (int k = 0; k < clock.length(); k++) {
            char c = clock.charAt(k);
            String glyph = FONT[c == ':' ? 10 : c - '0'];
            for (int cell2 = 0; cell2 < 15; cell2++) {
                if (glyph.charAt(cell2) == '1') {
                    box(y, w, (3 + k * 4 + cell2 % 3) * s, (3 + cell2 / 3) * s, s, s, 235 - 128);
                }
            }
        }
        if (replay) {
            int cw = w / 2, m = Math.max(2, w / 32);
            box(y, w, w - 3 * m, m, 2 * m, 2 * m, 82 - 128);
            box(v, cw, (w - 3 * m) / 2, m / 2, m, m, 112);
            box(u, cw, (w - 3 * m) / 2, m / 2, m, m, -42);
        }
        if (flip) {
            reverse(y);
            reverse(u);
            reverse(v);
        }
    }

    /** The picture as a JPEG of the given quality (10..90). */
    static byte[] jpeg(Picture p, int quality) {
        int w = p.getWidth(), h = p.getHeight();
        byte[] y = p.getPlaneData(0), u = p.getPlaneData(1), v = p.getPlaneData(2);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = (j / 2) * (w / 2) + i / 2;
                int l = y[j * w + i] + 128, cb = u[c], cr = v[c];
                int r = clamp((int) (l + 1.402 * cr)), g = clamp((int) (l - 0.344 * cb - 0.714 * cr));
                int b = clamp((int) (l + 1.772 * cb));
                img.setRGB(i, j, (r << 16) | (g << 8) | b);
            }
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(10, Math.min(90, quality)) / 100f);
            MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bos);
            writer.setOutput(out);
            writer.write(null, new IIOImage(img, null, null), param);
            writer.dispose();
            out.close();
            return bos.toByteArray();
        } catch (Exception e) {
            SimSession.LOG.warning("jpeg: " + e);
            return new byte[0];
        }
    }

    static Picture picture(int w, int h) {
        return Picture.create(w, h, ColorSpace.YUV420J);
    }

    /**
     * n samples of PCM (16-bit little-endian) from sample index first on: a two-tone chime that
     * swells and fades about once a second, over a low hiss.
     */
    static byte[] tone(long first, int n) {
        byte[] pcm = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            long k = first + i;
            double t = k / 8000.0, env = Math.max(0, Math.sin(2 * Math.PI * 0.8 * t));
            int hiss = (int) (((k * 1103515245L + 12345L) >>> 16) % 301) - 150;
            int s = (int) (env * (1800 * Math.sin(2 * Math.PI * 440 * t) + 600 * Math.sin(2 * Math.PI * 660 * t))) + hiss;
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /** The time header that comes with the stream each second: "hh";"mm";"ss". */
    static String timeHeader(long time) {
        String[] t = new SimpleDateFormat("HH:mm:ss").format(new Date(time)).split(":");
        return "\"" + t[0] + "\";\"" + t[1] + "\";\"" + t[2] + "\"";
    }

    private static void box(byte[] plane, int stride, int x, int y, int w, int h, int value) {
        int rows = plane.length / stride;
        for (int j = Math.max(0, y); j < Math.min(rows, y + h); j++) {
            for (int i = Math.max(0, x); i < Math.min(stride, x + w); i++) {
                plane[j * stride + i] = (byte) value;
            }
        }
    }

    private static void fill(byte[] plane, int value) {
        java.util.Arrays.fill(plane, (byte) Math.max(-128, Math.min(127, value)));
    }

    private static void reverse(byte[] a) {
        for (int i = 0, j = a.length - 1; i < j; i++, j--) {
            byte t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : x > 255 ? 255 : x;
    }
}
