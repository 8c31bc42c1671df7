/*
 * Subscribes an existing REST proxy consumer instance to a list of topics. It POSTs
 * {"topics":[...]} to .../consumers/my_json_consumer/instances/<random>/subscription on its own
 * thread and reports the result through Callback. The base address comes from the kafka.rest.url
 * system property, with a fixed default. The field Handler binds to the constructing thread's
 * Looper, so both callbacks run on that thread. Each instance can run once, because excute starts
 * the single mThread.
 */
package com.lansatro.camera.kafka;

import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class testLogin01 implements Runnable {
    /**
     * Full URL is mUrl1 + random + mUrl2; random "abc" gives
     * ".../consumers/my_json_consumer/instances/abc/subscription".
     */
    private final String mUrl1 = System.getProperty("kafka.rest.url", "http://203.0.113.10:8082") + "/consumers/my_json_consumer/instances/";
    private final String mUrl2 = "/subscription";
    private Callback mCallback;
    /**
     * Holds the response body, written on the worker thread and read by the posted success
     * runnable.
     */
    String data="";
    String fefwewef="[INEW-003686-RRSHW, INEW-003686-RRSHW]";
    /**
     * Bound to this Runnable; a second excute call would start it again and throw
     * IllegalThreadStateException.
     */
    private final Thread mThread = new Thread(this);
    /**
     * new Handler() uses the current thread's Looper and throws if that thread has none, so the
     * object must be built on a Looper thread such as the main thread.
     */
    private final Handler mHandler = new Handler();
    private String random;



    public interface Callback {
        void onSucess(String json);
        void onError(Exception e);
    }

    /**
     * list is iterated in run; a null list throws there, is caught, and is reported through
     * onError.
     */
    public testLogin01(String random,List<String>list) {
        this.random=random;
        this.list=list;
    }

    List<String>list;

    /**
     * 调用该方法执行异步请求
     */
    public void excute(Callback l) {
        // The callback is stored before the thread starts, so run always sees it.
        mCallback = l;
        mThread.start();
    }

    @Override
    public void run() {
        try {
            String url=mUrl1+random+mUrl2;

            URL murl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) murl.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/vnd.kafka.v2+json");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();
            // Each topic string becomes one array element; list ["a","b"] produces
            // {"topics":["a","b"]}.
            JSONArray Array=new JSONArray();
            for (String s : list) {
                Array.put(s);
            }
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("topics",Array);
            OutputStream out = conn.getOutputStream();
            Log.i("==>", "===========jsonObject.toString()=" + jsonObject.toString());
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
            out.write(jsonObject.toString().getBytes());
            out.flush();
            out.close();

            // 200 and 204 count as success; any other status is sent to onError and the body is
            // not read.
            final int responseCode = conn.getResponseCode();
            // 200 and the proxy's 204 count as success. Any other status is reported as an error
            // and the body is not read.
            if (responseCode != 200 && responseCode != 204) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onError(new Exception("response code "
                                + responseCode));
                    }
                });
                return;
            }

            // 返回为json字符串
            InputStream is = conn.getInputStream();
            StringBuilder sb = new StringBuilder();
            byte[] b = new byte[1024];
            int len = -1;
            while ((len = is.read(b)) != -1) {
                sb.append(new String(b, 0, len));
            }
            data=sb.toString();
            Log.i("==>", "===========sb.toString()=" + sb.toString());

            // The callback is posted to mHandler so it runs on the Looper thread rather than the
            // worker thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSucess(data);
                }
            });
            is.close();
            conn.disconnect();
        } catch (final Exception e) {
            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError(e);
                }
            });
        }
    }

}
