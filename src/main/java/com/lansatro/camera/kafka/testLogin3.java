/*
 * Deletes the REST proxy consumer instance dom by sending DELETE to
 * .../consumers/my_json_consumer/instances/<dom> on a worker thread. A 200 or 204 reply reports
 * the literal string "200" through onSucess; the body is only logged. Every other status or
 * exception goes to onError. Both callbacks run on the Looper thread that constructed the object,
 * and each instance runs once.
 */
package com.lansatro.camera.kafka;

import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class testLogin3 implements Runnable
{
    private final String mUrl = System.getProperty("kafka.rest.url", "http://203.0.113.10:8082") + "/consumers/my_json_consumer/instances/";
    private Callback mCallback;
    /**
     * Name of the instance to delete; it goes directly after the instances/ path segment.
     */
    String dom;
    private final Thread mThread = new Thread(this);
    private final Handler mHandler = new Handler();



    public interface Callback
    {
        void onSucess(String json);

        void onError(Exception e);
    }

    public testLogin3(String dom)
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
            // There is no suffix; dom "abc" gives ".../consumers/my_json_consumer/instances/abc".
            String murl=mUrl+dom;

            URL url = new URL(murl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("DELETE");
            conn.setRequestProperty("Content-Type", "application/vnd.kafka.v2+json");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // No request body is written before the response code is read.
            conn.connect();


            final int responseCode = conn.getResponseCode();
            // 200 and the proxy's 204 count as success here. Any other status is passed to
            // onError.
            if (responseCode != 200 && responseCode != 204)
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
            // The body is read only to be logged and is not passed to the callback.
            Log.i("==>", "===========sb.toString()=" + sb.toString());

            mHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    // onSucess receives the literal "200" for both a 200 and a 204 status.
                    mCallback.onSucess("200");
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
