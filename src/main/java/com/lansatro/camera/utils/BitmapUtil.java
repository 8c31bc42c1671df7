/*
 * Static helpers that share no state. decodeBitmap subsamples an image file while decoding it,
 * compressImage re-encodes a bitmap as JPEG until the bytes fit the size limit and decodes the
 * result, and convertToFile writes a bitmap out as a JPEG temp file.
 */
package com.lansatro.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap工具类
 */

public class BitmapUtil {

    public static Bitmap decodeBitmap(Context context, String path, int widthPixels, int heightPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass that fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int rawWidth = options.outWidth;
        int rawHeight = options.outHeight;
        // Ratios round up. For example, a 4000x3000 file with a 1000x1000 target gives widthRatio
        // 4 and heightRatio 3, so the larger value, 4, is used and the image decodes at 1000x750.
        int widthRatio = (int) Math.ceil((float) rawWidth / widthPixels);
        int heightRatio = (int) Math.ceil((float) rawHeight / heightPixels);
        // Subsamples only when both sides exceed the target. A 2000x500 file with a 1000x1000
        // target has heightRatio 1, so it decodes at full size.
        if (widthRatio > 1 && heightRatio > 1) {
            if (widthRatio > heightRatio) {
                options.inSampleSize = widthRatio;
            } else {
                options.inSampleSize = heightRatio;
            }
        }
        // Must be reset here, or the second decode would again return only the bounds.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }


    /**
     * 图像压缩到100k以内
     */
    public static Bitmap compressImage(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Because of integer division, anything up to 103423 bytes still counts as 100 and ends
        // the loop.
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap1 = BitmapFactory.decodeStream(bais, null, null);
        return bitmap1;
    }


    /**
     * 将Bitmap转化为文件
     * 保存文件
     */
    public static File convertToFile(Bitmap bm){
        //创建一个tmp文件
        File f = null;
        FileOutputStream fos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bitmapdata = baos.toByteArray();

            // The file is created in the default temp directory with prefix head and suffix .jpg,
            // and deleting it is left to the caller.
            f = File.createTempFile("head", ".jpg");
            fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure returns null instead of a file.
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return f;
    }
}
