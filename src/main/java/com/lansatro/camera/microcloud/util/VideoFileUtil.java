package com.lansatro.camera.microcloud.util;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Checks the cloud clips kept on the phone, named "20yyMMdd_HHmmss.avi".
 */
public class VideoFileUtil {

    /**
     * Eight digits, '_', six digits, ".avi", and nothing else. Any other name gives -2, even for a
     * real AVI file.
     */
    private static final String NAME_SYNTAX = "^\\d{8}_\\d{6}\\.avi$";

    /**
     * -2: the name is not a clip name; -1: no such file; 0: the file is not a whole AVI yet
     * (empty, still downloading or cut off); 1: complete, i.e. a RIFF "AVI " file at least as
     * long as its RIFF header says.
     */
    public static int aviFileComplete(String path) {
        if (path == null) return -2;
        File file = new File(path);
        if (!file.getName().matches(NAME_SYNTAX)) return -2;
        if (!file.isFile()) return -1;
        long length = file.length();
        // Shorter than the 12-byte RIFF header, so not even the header has arrived.
        if (length < 12) return 0;
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(file, "r");
            byte[] head = new byte[12];
            in.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII"))
                    || !"AVI ".equals(new String(head, 8, 4, "US-ASCII"))) {
                return 0;
            }
            // Little-endian unsigned 32-bit size, built in a long so sizes above 2 GB stay
            // positive. It counts from byte 8, so the whole file is riffSize + 8 bytes. For
            // example, a size of 1000 needs a length of at least 1008.
            long riffSize = (head[4] & 0xFFL) | (head[5] & 0xFFL) << 8 | (head[6] & 0xFFL) << 16 | (head[7] & 0xFFL) << 24;
            // A size of 4 or less holds only the "AVI " tag, so the file counts as incomplete.
            return riffSize > 4 && length >= riffSize + 8 ? 1 : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
