package com.lansatro.file;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Intents that hand a local file to another app.
 */
public class OpenFileUtil {

    /** An ACTION_VIEW intent for the file at path, typed by its extension. */
    public static Intent openFile(Context context, String path) {
        String mime = getMimeType(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getUri(context, path, mime), mime);
        return intent;
    }

    /** The MIME type of path's extension, or a wildcard of its FileType kind. */
    private static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
        if (mime != null) return mime;
        int type = FileType.getFileType(path);
        if (type == FileType.IMAGE) return "image/*";
        if (type != FileType.OTHER) return "video/*";
        return "*/*";
    }

    /**
     * A content: Uri of the media store for the file, adding the file to the store when it is not
     * there yet, since other apps may not be given file: Uris. The file: Uri is the last resort.
     */
    public static Uri getUri(Context context, String path, String mime) {
        Uri collection = mime.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(collection, new String[]{BaseColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            Uri added = context.getContentResolver().insert(collection, values);
            if (added != null) return added;
        } catch (Exception e) {
            // the media store refused; fall back to the file itself
        } finally {
            if (cursor != null) cursor.close();
        }
        return Uri.fromFile(new File(path));
    }
}
