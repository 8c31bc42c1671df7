/*
 * Fetches records for the consumer instance dom by GETting
 * .../consumers/my_json_consumer/instances/<dom>/records on a worker thread. On status 200 it
 * hands the raw JSON body, unparsed, to onSucess; every other status or exception goes to onError.
 * Both callbacks run on the Looper thread that constructed the object. Each instance runs once.
 */
package com.lansatro.camera.kafka;

import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class testLogin2 implements Runnable
{
    private String mUrl = System.getProperty("kafka.rest.url", "http://203.0.113.10:8082") + "/consumers/my_json_consumer/instances/";
    private String mUrl2 = "/records";
    private Callback mCallback;
    String data="";
    /**
     * Instance name that goes into the request path; it must match a name already created on the
     * proxy.
     */
    String dom;
    private final Thread mThread = new Thread(this);
    private final Handler mHandler = new Handler();



    public interface Callback
    {
        void onSucess(String json);
        void onError(Exception e);
    }

    public testLogin2(String dom)
    {
        this.dom=dom;
    }

    /**
     * 调用该方法执行异步请求
     */
    public void excute(Callback l)
    {
        mCallback = l;
        mThread.start();
    }

    @Override
    public void run()
    {
        try
        {
            // dom "abc" gives ".../consumers/my_json_consumer/instances/abc/records".
            String murl=mUrl+dom+mUrl2;
            Log.i("==>", "================MURL="+murl);
            URL url = new URL(murl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Asks for records in the JSON embedded format; this is a GET with no body, so output
            // is never enabled.
            conn.setRequestProperty("Accept", "application/vnd.kafka.json.v2+json");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            final int responseCode = conn.getResponseCode();
            // Only 200 counts as success; any other status skips the body and reports the code.
            if (responseCode != 200)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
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
            while ((len = is.read(b)) != -1)
            {
                sb.append(new String(b, 0, len));
            }
            data=sb.toString();
            Log.i("==>", "===========sb.toString()=" + sb.toString());

            // The body string is posted to the handler thread.
            mHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    mCallback.onSucess(data);
                }
            });
            is.close();
            conn.disconnect();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            mHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    mCallback.onError(e);
                }
            });
        }
    }

}
