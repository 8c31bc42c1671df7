/*
 * Creates a consumer instance named random in the REST proxy consumer group my_json_consumer by
 * POSTing a JSON config to .../consumers/my_json_consumer on a worker thread. The config asks for
 * JSON format, starting from the earliest offset, with auto-commit off. The raw response body is
 * passed to onSucess, and every failure goes to onError, both on the Looper thread that built the
 * object. An instance can run only once because its thread is started in excute.
 */
package com.lansatro.camera.kafka;

import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class testLogin1 implements Runnable
{
    /**
     * The prefix comes from the kafka.rest.url system property, or a fixed default when that
     * property is unset.
     */
    private final String mUrl = System.getProperty("kafka.rest.url", "http://203.0.113.10:8082") + "/consumers/my_json_consumer";
    private Callback mCallback;
    String data="";
    private final Thread mThread = new Thread(this);
    /**
     * Bound to the constructing thread's Looper, which must exist; both callbacks are delivered
     * there.
     */
    private final Handler mHandler = new Handler();
    private String random;



    public interface Callback
    {
        void onSucess(String json);

        void onError(Exception e);
    }

    public testLogin1(String random)
    {
        this.random=random;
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

            URL url = new URL(mUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/vnd.kafka.v2+json");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();


            JSONObject jsonObject=new JSONObject();
            // The instance name is the random string passed to the constructor, so the same value
            // later addresses this instance in the subscription, records and delete URLs.
            jsonObject.put("name", random);
            jsonObject.put("format", "json");
            // "earliest" makes a new instance start from the oldest retained offset when it has no
            // committed position.
            jsonObject.put("auto.offset.reset", "earliest");
            // Auto-commit is disabled, so reading records does not advance committed offsets.
            jsonObject.put("auto.commit.enable", false);
            OutputStream out = conn.getOutputStream();
            Log.i("==>", "===========jsonObject.toString()=" + jsonObject.toString());
            out.write(jsonObject.toString().getBytes());
            out.flush();
            out.close();








            final int responseCode = conn.getResponseCode();
            // Only 200 counts as success here; any other status, including 204, goes to onError.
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
            // data is read by the posted runnable on the handler thread after the worker thread
            // sets it.
            data=sb.toString();
            Log.i("==>", "===========sb.toString()=" + sb.toString());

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
