/*
 * Builds thumbnails of image and video files and keeps bitmaps in one shared LruCache keyed by
 * string. The cache budget is counted in kilobytes on both sides: the capacity is maxMemory / 1024
 * / 8, and each entry's size is its byte count / 1024.
 */
package com.lansatro.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.LruCache;

import com.lansatro.camera.utils.Utils;

/**
 * Thumbnails of pictures and videos, kept in a memory cache of an eighth of the heap.
 */
public class CMImageLoader {
    private static CMImageLoader instance;
    private final LruCache<String, Bitmap> memoryCache;

    private CMImageLoader() {
        // A 256 MB heap gives 32768 KB.
        int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bitmaps smaller than 1 KB count as zero toward the budget.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized CMImageLoader getInstance() {
        if (instance == null) {
            instance = new CMImageLoader();
        }
        return instance;
    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept; a later bitmap for the same key is dropped.
        if (key != null && bitmap != null && memoryCache.get(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * A thumbnail of the picture or video at path whose shorter side is at least reqSize pixels
     * where the source allows; null when it cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqSize) {
        if (FileType.getFileType(path) != FileType.IMAGE) {
            Bitmap frame = Utils.getVideoThumbnail(path);
            if (frame == null) return null;
            int side = Math.min(frame.getWidth(), frame.getHeight());
            // Otherwise it scales to keep the aspect ratio: a 640x360 frame with reqSize 180
            // becomes 320x180.
            if (side <= reqSize) return frame;
            return ThumbnailUtils.extractThumbnail(frame, frame.getWidth() * reqSize / side,
                    frame.getHeight() * reqSize / side, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample while the halved shorter side stays at least reqSize. For 4000x3000
        // with reqSize 600, 1500 and 750 pass and 375 fails, so sample is 4 and the result is
        // 1000x750.
        while (side / (sample * 2) >= reqSize) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
