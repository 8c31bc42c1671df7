/*
 * Shows the payment web page for one order and turns the MQTT pay result into success or failure.
 * onCreate reads position, orderid and price from the intent and installs its handler on both the
 * device and MqttUtils.handler. It subscribes to the order's topic and loads the page from a
 * string resource. The page reads the item name, order number and amount, and can close the
 * screen, through the "pay" JavaScript object. Messages 101 and 104 carry the pay reply: status
 * "200" sends a plan refresh and shows success 5 s later, and any other status shows failure and
 * finishes.
 */
package com.lansatro.camera.microcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.mqtt.MqttManager;
import com.lansatro.camera.mqtt.MqttUtils;
import com.lansatro.camera.mqtt.bean.CloudMealInfoGet;
import com.lansatro.camera.mqtt.bean.CloudMealInfoGetBack;
import com.lansatro.camera.mqtt.bean.CloudPayBack;
import com.lansatro.camera.mqtt.bean.CloudPushPayInfoBack;
import com.lansatro.camera.utils.Utils;

public class CloudPayActivity extends Activity {
    private WebView webView;
     /**
      * Replaced with "android" in onCreate before the page loads, so getName returns "android".
      */
     String pay_name = "INEW-002482-HNLJD";
     String pay_number;
    /**
     * Taken from the "price" extra, with 0 if that extra is missing.
     */
    double pay_money = 0;
    private DeviceInfo device;
    private int position;
    private String orderid;
    String TAG = "CloudPayActivity";

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_pay);
        Intent intent1 = getIntent();
        position = intent1.getIntExtra("position", 0);
        orderid = intent1.getStringExtra("orderid");
        pay_money = intent1.getDoubleExtra("price",0);
        device = MainActivity.list.get(position);
        // MqttUtils.handler is a single shared slot, so this replaces any handler set before, such
        // as one from another screen.
        device.setHandlerActivity(handler);
        MqttUtils.handler = handler;
        // Subscribes to the topic for this order id, the one CloudActivity also subscribed to
        // before starting this screen.
        MqttUtils.mqttSub("minimal/" + orderid + "/pullmsg");
        pay_name = "android";
        // The order number given to the page is the order id from CloudActivity.
        pay_number = orderid;
         webView = (WebView) findViewById(R.id.web);
        // JavaScript must be on for the page to call the "pay" object.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //支持多窗口
        webView.getSettings().setSupportMultipleWindows(true);
        WebViewClient wvc = new WebViewClient();
        webView.setWebViewClient(wvc);
        WebChromeClient wcc = new WebChromeClient();
        webView.setWebChromeClient(wcc);
        webView.loadUrl(getResources().getString(R.string.url_help_cloud_pay));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Clears every cookie in the app's WebView cookie store, so the payment page starts with
        // no earlier session.
        CookieManager.getInstance().removeAllCookie();
// 用CookieSyncManager将数据立马持久化
        CookieSyncManager.getInstance().sync();
        // Exposes RedJavascriptInterface to page scripts under the global name "pay".
        webView.addJavascriptInterface(new RedJavascriptInterface(), "pay");

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                switch (msg.what) {


                    // Acts only if cloudPayBackHashMap has an entry for this device. The status
                    // tested comes from msg.obj, which must be a CloudPayBack, not from the map
                    // entry.
                    case 101:
                        if (MqttUtils.cloudPayBackHashMap.containsKey(device.getDeviceId())) {
                            Utils.log(1, TAG, " 收到付款回复：" + MqttUtils.cloudPayBackHashMap.get(device.getDeviceId()).toString());
                            CloudPayBack cloudPayBack = (CloudPayBack) msg.obj;
                            if (cloudPayBack.getStatus().equals("200")) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.log(1, TAG, "createBlob===mqtt是否连接");
                                        // Connection is rechecked inside the thread before sending
                                        // the plan refresh.
                                        if (MqttUtils.client.isConnected()) {
                                            Utils.log(1, TAG, "===发送云套餐请求");
                                            // Puts this handler back into the shared
                                            // MqttUtils.handler slot before the refresh request
                                            // goes out.
                                            MqttUtils.handler = handler;
                                            CloudMealInfoGet cloudMealInfoGet = new CloudMealInfoGet();
                                            cloudMealInfoGet.setMsgid("" + MqttUtils.mqttMsgCount);
                                            if (device.cloudMealInfoGetBack == null) {
                                                device.cloudMealInfoGetBack = new CloudMealInfoGetBack();
                                                device.cloudMealInfoGetBack.setMsgid("" + MqttUtils.mqttMsgCount);
                                            }

                                            CloudMealInfoGet.DataBean dataBean = new CloudMealInfoGet.DataBean();
                                            dataBean.setCameraid(MqttManager.APPID);
                                            dataBean.setQuerryid(device.getDeviceId());

                                            cloudMealInfoGet.setData(dataBean);
                                            MqttUtils.sentMessage(MqttManager.appTotic, cloudMealInfoGet);
                                        }

                                    }
                                }).start();

                                // Success is shown after a fixed 5000 ms whether or not the
                                // refresh reply has arrived.
                                handler.sendEmptyMessageDelayed(99, 5000);
                            } else {

                                // Any status other than "200" shows the failure toast and closes
                                // the pay screen.
                                Toast.makeText(CloudPayActivity.this, R.string.cloud_pay_fail, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                        break;

                    // Starts MainActivity but does not call finish() here.
                    case 99: //支付成功，回到主界面
                        Toast.makeText(CloudPayActivity.this, R.string.cloud_pay_success, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(CloudPayActivity.this,MainActivity.class);
                        startActivity(intent);
                        break;

                    // Same flow as case 101, for a reply kept in PushPayInfoBackHashMap with
                    // msg.obj as a CloudPushPayInfoBack.
                    case 104:
                        if (MqttUtils.PushPayInfoBackHashMap.containsKey(device.getDeviceId())) {
                            Log.i("==>", "收到付款回复=" + MqttUtils.PushPayInfoBackHashMap.get(device.getDeviceId()).toString());
                            CloudPushPayInfoBack cloudPushPayInfoBack = (CloudPushPayInfoBack) msg.obj;
                            if (cloudPushPayInfoBack.getStatus().equals("200")) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MqttUtils.client.isConnected()) {
                                            MqttUtils.handler = handler;
                                            CloudMealInfoGet cloudMealInfoGet = new CloudMealInfoGet();
                                            cloudMealInfoGet.setMsgid("" + MqttUtils.mqttMsgCount);
                                            if (device.cloudMealInfoGetBack == null) {
                                                device.cloudMealInfoGetBack = new CloudMealInfoGetBack();
                                                device.cloudMealInfoGetBack.setMsgid("" + MqttUtils.mqttMsgCount);
                                            }

                                            CloudMealInfoGet.DataBean dataBean = new CloudMealInfoGet.DataBean();
                                            dataBean.setCameraid(MqttManager.APPID);
                                            dataBean.setQuerryid(device.getDeviceId());

                                            cloudMealInfoGet.setData(dataBean);
                                            MqttUtils.sentMessage(MqttManager.appTotic, cloudMealInfoGet);
                                        }
                                    }
                                }).start();
                                handler.sendEmptyMessageDelayed(99, 5000);
                            } else {
                                Toast.makeText(CloudPayActivity.this, R.string.cloud_pay_fail, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                        break;


                }
            } catch (Exception e) {
                Utils.log(Log.INFO, TAG, " " + e.toString());
                for (int i = 0; i < e.getStackTrace().length; i++) {
                    Utils.log(Log.INFO, TAG, " " + e.getStackTrace()[i]);
                }
                e.printStackTrace();
            }
        }

    };

    public final class RedJavascriptInterface {

        @JavascriptInterface
       //获取商品名字
        public String getName() {
            return pay_name;
        }

        @JavascriptInterface
        //获取num
        public String getNumber() {
            return pay_number;
        }


        @JavascriptInterface
        public double getMoney() {
            return pay_money;
        }

        @JavascriptInterface
        //关闭界面
        public void closeActivity() {
            // Lets the page close the pay screen itself.
            finish();
        }
    }


}
