package com.lansatro.camera.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.file.TextUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared state and helpers of the whole app: the logger, the open database, the device whose
 * screen is open, the id/SSID/password rules, time and traffic texts, and the common popups.
 */
public class Utils {
    private static final String TAG = "Utils";

    /** The app's database helper and its open database, set by the main screens and services. */
    public static DBHelper dbhelper;
    /**
     * Shared by all screens and services. Null until one of them sets it.
     */
    public static SQLiteDatabase db;

    /** Index in MainActivity.list of the device whose screen is open; -1 when none is. */
    public static int workDev = -1;

    /** Set after a PTZ move so that the next frames are dropped up to the next I-frame. */
    public static volatile boolean triggerPTZ = false;

    /** Verbose mode: every log line also goes to the log file, not only warnings and errors. */
    public static boolean morelog = false;

    /** Device id, e.g. INEW-000010-NUZZM (the rule CmdUtil checks). */
    public static String DEVICEIDSYNTAX = CmdUtil.DEVICEIDSYNTAX;
    /** The "-TYPE" suffix an entered id may carry, e.g. "-BM1A3": letters then a digit. */
    public static String DEVICEIDTYPE = "-[A-Z]+[0-9][A-Z0-9]*$";
    /** Device id followed by its type suffix, e.g. INEW-000010-NUZZM-BM1A3. */
    public static String DEVICEIDSYNTAX2 = DEVICEIDSYNTAX.replace("$", "") + DEVICEIDTYPE;
    /** Head of the device ids of this build. */
    public static String IDHEADSYNTAX = "^INEW-";
    /** SSID prefix of a camera's own access point: SSID = WIFIHEAD + device id. */
    public static String WIFIHEAD = "IPC-";
    /** SSID of a camera's own access point. */
    public static String IPCWIFISYNTAX = "^" + WIFIHEAD + DEVICEIDSYNTAX.replace("^", "");
    /**
     * Taken from CmdUtil when Utils loads. Later changes on either side do not carry over.
     */
    public static String PWDSYNTAX = CmdUtil.PWDSYNTAX;
    public static int PWDMINLENGTH = CmdUtil.PWDMINLENGTH;
    /** Four-frames group name: letters, digits, '_' or CJK, at most the 32 the table holds. */
    public static String GROUPNAMESYNTAX = "^[0-9a-zA-Z_\\u4e00-\\u9fa5]{1,32}$";

    /**
     * Letters indexed by level, 0 V through 4 E. writeLogFile clamps other levels into this range.
     */
    private static final String LEVELS = "VDIWE";
    /**
     * Seven days in milliseconds: 7 * 24 * 3600 * 1000 = 604800000.
     */
    private static final long LOG_KEEP_MS = 7L * 24 * 3600 * 1000;
    private static File logFile;

    /**
     * Logs to logcat at level 0 verbose, 1 debug, 2 info, 3 warn, 4 and above error. Warnings
     * and errors, and in morelog mode every line, are appended to the log file that
     * refreshlogfile opened.
     */
    public static void log(int level, String tag, String msg) {
        // Nulls are replaced so that both logcat and the file always get a text.
        if (msg == null) msg = "null";
        if (tag == null) tag = TAG;
        switch (level) {
            case 0: Log.v(tag, msg); break;
            case 1: Log.d(tag, msg); break;
            case 2: Log.i(tag, msg); break;
            case 3: Log.w(tag, msg); break;
            default: Log.e(tag, msg); break;
        }
        if (morelog || level >= 3) {
            writeLogFile(level, tag, msg);
        }
    }

    /**
     * synchronized on the same lock as refreshlogfile. Lines from several threads are appended
     * whole, and logFile cannot be swapped mid-write.
     */
    private static synchronized void writeLogFile(int level, String tag, String msg) {
        // Before refreshlogfile has run, or after it failed, lines reach logcat only.
        if (logFile == null) return;
        // Negative levels show as V, and 5 and above as E.
        char l = LEVELS.charAt(Math.max(0, Math.min(level, LEVELS.length() - 1)));
        // Locale.US keeps the digits ASCII whatever the phone's language.
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + l + "/" + tag + ": " + msg + "\n";
        FileWriter writer = null;
        try {
            // Append mode. The file is opened and closed for each line, so every written line is
            // on disk even if the app dies right after.
            writer = new FileWriter(logFile, true);
            writer.write(line);
        } catch (IOException e) {
            // Not through log(): a warning would come back here and recurse while writes keep
            // failing.
            Log.w(TAG, "log file: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Opens today's log file in Manager.Path_log and deletes log files older than seven days.
     * Until this runs, lines only go to logcat.
     */
    public static synchronized void refreshlogfile() {
        File dir = new File(Manager.Path_log);
        // Without a directory, file logging stays off until a later call succeeds.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            logFile = null;
            return;
        }
        File[] files = dir.listFiles();
        // Files last modified more than seven days ago are removed. Today's file is newer and is
        // kept.
        long oldest = System.currentTimeMillis() - LOG_KEEP_MS;
        if (files != null) {
            for (File f : files) {
                // Only .log files are touched. Other files in the directory are left alone.
                if (f.isFile() && f.getName().endsWith(".log") && f.lastModified() < oldest) {
                    f.delete();
                }
            }
        }
        // One file per day, named app_yyyyMMdd.log. After midnight, lines still go to the old file
        // until this is called again.
        logFile = new File(dir, "app_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
    }

    /** Restarts the heartbeat of the device whose screen is open (MainActivity.list[workDev]). */
    public static void startHeartThread() {
        ArrayList<DeviceInfo> list = MainActivity.list;
        // Copied once so the bounds check and get use the same index even if workDev changes
        // meanwhile.
        int index = workDev;
        if (list == null || index < 0 || index >= list.size()) {
            log(1, TAG, "startHeartThread: no open device (" + index + ")");
            return;
        }
        list.get(index).startHeartThread();
    }

    /** 0: file-name stamp yyyyMMddHHmmss; otherwise the shown date yyyy/MM/dd. */
    public static String getCurrentTime(int type) {
        // Any type other than 0 gives the date.
        return new SimpleDateFormat(type == 0 ? "yyyyMMddHHmmss" : "yyyy/MM/dd", Locale.US).format(new Date());
    }

    /** The time now moved by offset milliseconds, in the given pattern. */
    public static String getCurrentDateTime(String pattern, int offset) {
        // offset is an int, so it reaches only about ±24.8 days (2^31 ms).
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + offset));
    }

    /** The phone's standard offset from UTC as "GMT+08:00". */
    public static String getCurrentTimeZone() {
        // The raw offset leaves out daylight saving. For example, UTC+8 gives 480 minutes all
        // year.
        int minutes = TimeZone.getDefault().getRawOffset() / 60000;
        // The sign is taken before abs, so -330 minutes gives "GMT-05:30".
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    /** A local yyyyMMddHHmmss time as the same form in UTC; "" when it cannot be read. */
    public static String getUTCTime(String localTime) {
        try {
            SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The stamp is read in the phone's zone, so at UTC+8 a 12:00 stamp becomes 04:00 the
            // same day.
            return utc.format(parseLocal(localTime));
        } catch (ParseException e) {
            log(3, TAG, "getUTCTime " + localTime + ": " + e.getMessage());
            return "";
        }
    }

    /** A local yyyyMMddHHmmss time as UTC epoch seconds; 0 when it cannot be read. */
    public static long getUTCSec(String localTime) {
        try {
            // Epoch seconds have no zone. The phone's zone only matters for reading the stamp.
            return parseLocal(localTime).getTime() / 1000;
        } catch (ParseException e) {
            log(3, TAG, "getUTCSec " + localTime + ": " + e.getMessage());
            return 0;
        }
    }

    private static Date parseLocal(String time) throws ParseException {
        SimpleDateFormat local = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Strict parsing rejects values such as month 13 instead of rolling them into the next
        // year.
        local.setLenient(false);
        return local.parse(time);
    }

    /**
     * speedBytes and speedTime hold the previous showNetSpeed sample. totalStart is the baseline
     * of getTotalBytes.
     */
    private static long speedBytes, speedTime, totalStart;

    private static long receivedBytes(Context context) {
        // Counts this app's uid. Devices without per-uid counts fall back to the whole device's
        // total.
        long bytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        if (bytes == TrafficStats.UNSUPPORTED) bytes = TrafficStats.getTotalRxBytes();
        // An error value below zero counts as 0.
        return Math.max(0, bytes);
    }

    /** Download rate since the previous call, e.g. "125KB/s". */
    public static synchronized String showNetSpeed(Context context) {
        long now = System.currentTimeMillis();
        long bytes = receivedBytes(context);
        long rate = 0;
        // There is no rate on the first call, when the clock did not advance, or when the counter
        // went backwards.
        if (speedTime > 0 && now > speedTime && bytes >= speedBytes) {
            // Multiplying by 1000 before dividing keeps precision. For example, 256000 bytes in
            // 2000 ms gives 256000 * 1000 / 2000 / 1024 = 125.
            rate = (bytes - speedBytes) * 1000 / (now - speedTime) / 1024;
        }
        speedBytes = bytes;
        speedTime = now;
        return rate + "KB/s";
    }

    /** Bytes received since the call with init true, e.g. " 3.52MB". */
    public static synchronized String getTotalBytes(Context context, boolean init) {
        long bytes = receivedBytes(context);
        // A counter that went backwards restarts the total at the current value rather than giving
        // a negative size.
        if (init || bytes < totalStart) totalStart = bytes;
        return " " + TextUtil.getSizeSting(bytes - totalStart);
    }

    /** A tip popup over anchor: the text and the picture; a touch anywhere closes it. */
    public static void showPopupWindow(Activity activity, View anchor, int strRes, int drawableRes) {
        ImageView image = new ImageView(activity);
        image.setImageResource(drawableRes);
        showTipPopup(activity, anchor, strRes, image);
    }

    /**
     * A popup over anchor with the text and the bitmap (e.g. a QR code). With fullBright the
     * screen runs at full brightness while it shows, so that a camera can read the code.
     */
    public static void showPopupWindow(final Activity activity, View anchor, int strRes, Bitmap bitmap, boolean fullBright) {
        ImageView image = new ImageView(activity);
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        PopupWindow popup = showTipPopup(activity, anchor, strRes, image);
        if (fullBright) {
            final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Saved so that dismissing the popup restores the window's own brightness.
            final float before = lp.screenBrightness;
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            // Changing lp alone does not reach the window, so it is set back explicitly.
            activity.getWindow().setAttributes(lp);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lp.screenBrightness = before;
                    activity.getWindow().setAttributes(lp);
                }
            });
        }
    }

    private static PopupWindow showTipPopup(Activity activity, View anchor, int strRes, ImageView image) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(0xFFFFFFFF);
        // 16dp in pixels, e.g. 48 at density 3.0.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(activity);
        text.setText(strRes);
        text.setTextColor(0xFF333333);
        text.setGravity(Gravity.CENTER);
        content.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background, even a transparent one, is what lets outside touches and back dismiss the
        // popup.
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.popwin_anim_style);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        return popup;
    }

    /** A list to pick from; the chosen row goes to handler as what 1 with the row in arg1. */
    public static void showPopupWindow(Activity activity, BaseAdapter adapter, final Handler handler) {
        final Dialog dialog = new Dialog(activity, R.style.mydialog);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions count from 0.
                Message msg = handler.obtainMessage(1);
                msg.arg1 = position;
                handler.sendMessage(msg);
                dialog.dismiss();
            }
        });
        dialog.setContentView(listView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /** A message dialog, shown; the caller dismisses it (a touch outside also does). */
    public static AlertDialog showPopupWindow(Activity activity, String msg) {
        AlertDialog alert = new AlertDialog.Builder(activity, R.style.mydialog).setMessage(msg).create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        return alert;
    }

    /** The pop_wait spinner as a shown dialog that back does not close; the caller dismisses it. */
    public static Dialog showWaitPopupWindow(Context context) {
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(R.layout.pop_wait);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** Deletes everything inside dir (a plain file is deleted itself); dir stays. */
    public static void fileClear(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a plain file, a missing path or an unreadable directory. Only
        // the plain file is deleted then.
        if (files == null) {
            if (dir.isFile() && !dir.delete()) log(3, TAG, "cannot delete " + dir);
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children go first, because File.delete fails on a directory that is not empty.
                fileClear(f);
            }
            if (!f.delete()) log(3, TAG, "cannot delete " + f);
        }
    }

    /** A frame of the video at path, or null when it cannot be read. */
    public static Bitmap getVideoThumbnail(String path) {
        // MINI_KIND asks for a frame of about 512 x 384.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
