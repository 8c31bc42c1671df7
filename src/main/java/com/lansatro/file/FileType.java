package com.lansatro.file;

import java.util.Locale;

/**
 * File kinds by extension, as the file lists use them.
 */
public class FileType {
    public static final int OTHER = 0;
    public static final int IMAGE = 1;
    public static final int MP4 = 14;
    public static final int THREE_GP = 15;
    public static final int AVI = 16;
    public static final int MKV = 20;

    /** The kind of the file at path; OTHER for unknown extensions and null. */
    public static int getFileType(String path) {
        if (path == null) return OTHER;
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) return OTHER;
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "bmp":
            case "gif":
            case "webp":
                return IMAGE;
            case "mp4":
            case "m4v":
                return MP4;
            case "3gp":
                return THREE_GP;
            case "avi":
                return AVI;
            case "mkv":
                return MKV;
            default:
                return OTHER;
        }
    }
}
