/*
 * Once init() installs it as the process-wide default handler, it writes a report for each
 * uncaught exception. It then passes the exception to the handler that was set before, or ends the
 * process itself when there was none. The report holds the time, app version, phone model and
 * Android level, the thread name and the full stack trace.
 */
package com.lansatro.camera.logcat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.lansatro.camera.utils.Manager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception, with app and phone details, to crash_<time>.log in
 * Manager.Path_log, then hands it on to the handler that was installed before.
 */
public class SystemCrashLog implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "SystemCrashLog";
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private SystemCrashLog(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    /** Installs the logger once per process; later calls keep the first one. */
    public static synchronized void init(Context context) {
        // Keeping the current handler lets the crash reach it after logging. The instanceof check
        // stops a second init from chaining the logger to itself, which would write each crash
        // twice.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof SystemCrashLog) return;
        // The application context is kept because this handler lives as long as the process.
        Thread.setDefaultUncaughtExceptionHandler(new SystemCrashLog(context.getApplicationContext(), current));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            write(thread, ex);
        } catch (Throwable t) {
            Log.e(TAG, "crash log not written", t);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else {
            // As the platform's own handler logs it before the kill.
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            ex.printStackTrace();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void write(Thread thread, Throwable ex) throws IOException {
        File dir = new File(Manager.Path_log);
        // If the log folder cannot be made, the report is skipped.
        if (!dir.isDirectory() && !dir.mkdirs()) return;
        Date now = new Date();
        // Locale.US keeps the digits in the name the same whatever the phone's locale. The file is
        // opened in append mode, so two crashes in the same second share one file.
        File file = new File(dir, "crash_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now) + ".log");
        PrintWriter out = new PrintWriter(new FileWriter(file, true));
        try {
            out.println("Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                out.println("App: " + context.getPackageName() + " " + info.versionName + " (" + info.versionCode + ")");
            } catch (Exception e) {
                // Without package info, the line still names the package.
                out.println("App: " + context.getPackageName());
            }
            out.println("Phone: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (API " + Build.VERSION.SDK_INT + ")");
            out.println("Thread: " + thread.getName());
            ex.printStackTrace(out);
        } finally {
            out.close();
        }
    }
}
