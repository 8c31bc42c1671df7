/*
 * Provides one shared object that starts asynchronous HTTP GET, POST and multipart upload tasks,
 * each handing its result to the caller's Handler. Every request method builds a new task with a
 * result type code, and most run it on a shared fixed pool of three low-priority threads. The
 * constructor hands a single HttpCache to RequestUtil, and clearCache, removeCache and setMaxSize
 * all act on that same instance. Progress uploads first add up the files' byte lengths and pass
 * that total to the task.
 */
package com.melvilio;

import android.app.ProgressDialog;
import android.os.Handler;

import com.melvilio.http.HttpCache;
import com.melvilio.http.RequestUtil;
import com.melvilio.http.task.DoGetCacheHandlerTask;
import com.melvilio.http.task.DoGetHandlerTask;
import com.melvilio.http.task.DoPostCacheHandlerTask;
import com.melvilio.http.task.DoPostHandlerTask;
import com.melvilio.http.task.DoPostProgressUploadHandlerTask;
import com.melvilio.http.task.DoPostUploadHandlerTask;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FinalHttp {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static FinalHttp finalHttp;

    /**
     * Read only once, when the static executor is built at class load, so changing it later would
     * not resize the pool.
     */
    private static int httpThreadCount = 3;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Starts at 1, so the threads are named "FinalHttp #1", "FinalHttp #2" and so on in
        // creation order.
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FinalHttp #" + mCount.getAndIncrement());
            // Priority 4 is one below Thread.NORM_PRIORITY (5), so request threads yield slightly
            // to normal-priority work.
            thread.setPriority(4);
            return thread;
        }
    };
    /**
     * With a fixed pool, at most three tasks run at once and further tasks wait in the pool's
     * queue until a thread frees up.
     */
    private static final Executor executor = Executors.newFixedThreadPool(httpThreadCount, sThreadFactory);

    private int maxSize = 20;
    /**
     * Field initializers run before the constructor body, so the cache already exists, with limit
     * 20, when the constructor registers it with RequestUtil.
     */
    private HttpCache httpCache = new HttpCache(maxSize);

    private FinalHttp() {
        RequestUtil.setHttpCache(httpCache);
    }

    /**
     * Synchronizing the method means threads racing on the first call still create exactly one
     * instance.
     */
    public synchronized static FinalHttp getInstance() {
        if (finalHttp == null) {
            finalHttp = new FinalHttp();
        }
        return finalHttp;
    }

    // Result type passed to the tasks: 0 = map, 1 = list, 3 = string
    public void getMap(String url, Handler handler) {
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once.
        new DoGetHandlerTask(handler, 0).executeOnExecutor(executor,url);
    }

    public void getList(String url, Handler handler) {
        new DoGetHandlerTask(handler, 1).executeOnExecutor(executor,url);
    }

    public void getString(String url, Handler handler) {
        new DoGetHandlerTask(handler, 3).execute(url);
    }

    public void getCacheMap(String url, Handler handler) {
        new DoGetCacheHandlerTask(handler, 0).executeOnExecutor(executor,url);
    }

    public void getCacheList(String url, Handler handler) {
        new DoGetCacheHandlerTask(handler, 1).executeOnExecutor(executor,url);
    }

    public void getCacheString(String url, Handler handler) {
        new DoGetCacheHandlerTask(handler, 3).executeOnExecutor(executor,url);
    }

    public void postMap(String url, HashMap<String, String> map, Handler handler) {
        new DoPostHandlerTask(handler, map, 0).executeOnExecutor(executor,url);
    }

    public void postList(String url, HashMap<String, String> map, Handler handler) {
        new DoPostHandlerTask(handler, map, 1).executeOnExecutor(executor,url);
    }

    public void postString(String url, HashMap<String, String> map, Handler handler) {
        new DoPostHandlerTask(handler, map, 3).executeOnExecutor(executor,url);
    }

    public void postCacheMap(String url, HashMap<String, String> map, Handler handler) {
        new DoPostCacheHandlerTask(handler, map, 0).executeOnExecutor(executor,url);
    }

    public void postCacheList(String url, HashMap<String, String> map, Handler handler) {
        new DoPostCacheHandlerTask(handler, map, 1).executeOnExecutor(executor,url);
    }

    public void postCacheString(String url, HashMap<String, String> map, Handler handler) {
        new DoPostCacheHandlerTask(handler, map, 3).executeOnExecutor(executor,url);
    }

    public void uploadMap(String url, HashMap<String, String> map, HashMap<String, File> fileHashMap, Handler handler, int timeOutSeconds) {
        new DoPostUploadHandlerTask(handler, map, fileHashMap, timeOutSeconds, 0).executeOnExecutor(executor,url);
    }

    public void uploadList(String url, HashMap<String, String> map, HashMap<String, File> fileHashMap, Handler handler, int timeOutSeconds) {
        new DoPostUploadHandlerTask(handler, map, fileHashMap, timeOutSeconds, 1).executeOnExecutor(executor,url);
    }

    public void uploadString(String url, HashMap<String, String> map, HashMap<String, File> fileHashMap, Handler handler, int timeOutSeconds) {
        new DoPostUploadHandlerTask(handler, map, fileHashMap, timeOutSeconds, 3).executeOnExecutor(executor,url);
    }

    public void uploadProgressMap(String url, HashMap<String, String> map, HashMap<String, File> fileHashMap, Handler handler, ProgressDialog dialog, int timeOutSeconds) {
        // For files of 1000 and 2500 bytes, totalSize ends as 3500, which the task receives as the
        // full upload size.
        long totalSize = 0;
        for (Object key : fileHashMap.keySet()) {
            // A null fileHashMap throws here, before any task starts; a file that does not exist
            // adds 0 because File.length() returns 0 for it.
            totalSize += fileHashMap.get(key).length();
        }
        new DoPostProgressUploadHandlerTask(handler, map, fileHashMap, dialog, totalSize, timeOutSeconds, 0).executeOnExecutor(executor,url);
    }

    public void uploadProgressList(String url, HashMap<String, String> map, HashMap<String, File> fileHashMap, Handler handler, ProgressDialog dialog, int timeOutSeconds) {
        long totalSize = 0;
        for (Object key : fileHashMap.keySet()) {
            totalSize += fileHashMap.get(key).length();
        }
        new DoPostProgressUploadHandlerTask(handler, map, fileHashMap, dialog, totalSize, timeOutSeconds, 1).executeOnExecutor(executor,url);
    }

    public void uploadProgressString(String url, HashMap<String, String> map, HashMap<String, File> fileHashMap, Handler handler, ProgressDialog dialog, int timeOutSeconds) {
        long totalSize = 0;
        for (Object key : fileHashMap.keySet()) {
            totalSize += fileHashMap.get(key).length();
        }
        new DoPostProgressUploadHandlerTask(handler, map, fileHashMap, dialog, totalSize, timeOutSeconds, 3).executeOnExecutor(executor,url);
    }

    public void clearCache() {
        httpCache.clear();
    }

    public void removeCache(String url) {
        httpCache.remove(url);
    }

    public void removeCache(String url, HashMap<String, String> urlParams) {
        httpCache.remove(url, urlParams);
    }

    public void setMaxSize(int maxSize) {
        // Only negative values fall back to 20; zero passes through unchanged. For example, -5
        // becomes 20 and 50 stays 50.
        if (maxSize < 0) {
            maxSize = 20;
        }
        this.maxSize = maxSize;
        // Keeps the field and the cache's limit in step so later reads of maxSize match what
        // HttpCache enforces.
        httpCache.setCacheLimit(this.maxSize);
    }

}
