/*
 * Shows a preview of an already saved PNG and, on OK, hands the file at path to the app the user
 * picks through ACTION_SEND; img is only displayed, so path and img should show the same picture.
 */
package com.lansatro.camera.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lansatro.camera.R;
import com.lansatro.file.OpenFileUtil;

/**
 * Offers a saved screenshot to other apps.
 */
public class ShareUtil {

    /** Shows img; OK sends the file at path to the app the user picks, Cancel closes. */
    public static void showPopupWindow(final Activity activity, Bitmap img, final String path) {
        // A dialog on a finishing activity cannot attach its window, so nothing is shown then.
        if (activity.isFinishing()) return;
        ImageView image = new ImageView(activity);
        image.setImageBitmap(img);
        // Keeps the picture's aspect ratio when the dialog shrinks it to fit.
        image.setAdjustViewBounds(true);
        new AlertDialog.Builder(activity, R.style.mydialog)
                .setView(image)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("image/png");
                        // The content URI for path comes from OpenFileUtil; the read-grant flag
                        // below lets the receiving app open it.
                        send.putExtra(Intent.EXTRA_STREAM, OpenFileUtil.getUri(activity, path, "image/png"));
                        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            // The chooser asks for a target each time; a failed start, such as
                            // when no app takes image/png, is only logged as a warning.
                            activity.startActivity(Intent.createChooser(send, null));
                        } catch (Exception e) {
                            Utils.log(3, "ShareUtil", "share " + path + ": " + e.getMessage());
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
