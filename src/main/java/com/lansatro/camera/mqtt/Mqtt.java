/*
 * Keeps one shared Paho MQTT client for the app and uses it to send JSON requests to the main
 * server topic and to receive replies and alarm pushes on the app's own pull topic. connect()
 * creates the client on first use and connects with cached options, then sendMsg() subscribes to
 * the pull topic and, while getLink is true, wakes each battery camera in the local database and
 * asks for an optimal node. mqttCallback handles what arrives: a "pushalarm" stores a notice and
 * raises a notification unless already stored, and getlinkpointlist and getoptimalnode replies are
 * saved to SharedPreferences. All state is static, so every caller shares the same client,
 * options, topic and login flag; getClient() reads HOST only when it creates the client.
 */
package com.lansatro.camera.mqtt;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.CameraApplication;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.mqtt.bean.PushAlarmBean;
import com.lansatro.camera.mqtt.bean.PushAlarmData;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.DevTypeUtil;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.torbemex.ppcs_api.DPS_Service;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mqtt 连接
 */
public class Mqtt {
    public static Handler handler;
    /**
     * Null until getClient() first runs, then reused for the life of the process by every method
     * here.
     */
    public static MqttClient client;
    private static MqttConnectOptions options;
    private static String HOST = "tcp://mqtt.example:1883";
    private static final String MAINTOPIC = "iEagleCam";
    private static String clientid;
    /**
     * Set true after a first connect in connect() and cleared in connectionLost; init() returns
     * early while it is true.
     */
    private static Boolean isLogin = false;
    public static final String desttopic = "minimal/mainserver/pullmsg";
    /**
     * While true, each connect also wakes battery devices and requests an optimal node; it turns
     * false once a getoptimalnode reply carries a uuid.
     */
    private static boolean getLink = true;
    /**
     * Pull topic the app subscribes to and names as srctopic in every request; built lazily by
     * getsrctopic() and then fixed for the process.
     */
    public static String srctopic = "";
    static String TAG = "Mqtt";

    /**
     * Rebuilds HOST from the server IP held by the application; a client already created keeps the
     * host it was made with, since getClient() reads HOST only when client is null.
     */
    public static String updata() {
        HOST = "tcp://" + CameraApplication.instance.getServerIp(CameraApplication.instance) + ":1883";
        Log.i("==>", "======================Mqtt连接" + HOST);
        return HOST;
    }

    // 只尝试连接一次，count 不影响次数
    public static boolean init(int count) {
        for (int i = 0; i < 1; i++) {
            try {
                // While logged in, a call does nothing and returns true.
                if (isLogin){
                    return true;
                }else {
                    connect();
                }

            } catch (Exception e) {
                // connect() reports failure by throwing RuntimeException, which lands here and is
                // logged with the attempt index, which is always 0.
                e.printStackTrace();
                Utils.log(4, TAG, "连接失败,正在第" + i + "次尝试");
            }
        }
        return false;
    }

    private static void connect() throws InterruptedException {
        try {
            getClient();
            options = getOptions();
            // A fresh client connects once and marks the login; an already connected one is
            // dropped and reconnected, and both branches then resubscribe and resend the startup
            // requests.
            if (!client.isConnected()) {
                client.connect(options);
                client.setTimeToWait(500);//设置每次发送消息超时至500ms  超过改时间未发送成功，抛异常
                isLogin =true;
                Utils.log(1, TAG, "连接。。。");
                sendMsg();
            } else {
                client.disconnect();
                client.connect(options);
                sendMsg();
                Utils.log(1, TAG, "断开、重新连接");
            }
        } catch (Exception e) {
            Utils.log(4, TAG, "connect: " + e.toString());
            // Pauses two seconds before the caller sees the failure; the exception is wrapped so
            // init()'s catch receives it.
            Thread.sleep(2000);
            throw new RuntimeException(e);

        }
    }

    private static void sendMsg() throws Exception {
        if (client.isConnected()) {
            // Subscribing comes first so replies to the requests published below can arrive on the
            // pull topic.
            mqttSub(getsrctopic());
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (getLink) {
                // Opens a new DBHelper and database into Utils' shared fields; messageArrived
                // later uses Utils.dbhelper to check and store notices.
                Utils.dbhelper = new DBHelper(CameraApplication.instance);
                Utils.db = Utils.dbhelper.openDatabase();
                for (DeviceInfo di : Utils.dbhelper.GetAllDevices()) {
                    // Battery cameras are sent a wakeup on their own consumer topic rather than
                    // through the main server.
                    if (DevTypeUtil.isBatteryDevtype(di.getDeviceIdType())) {
                        batterydevicewakeup(di.getDeviceId());
                    }
                }
                // The reply arrives in mqttCallback, which stores the node and clears getLink.
                getoptimalnode();
            }
        }
    }

    /**
     * Subscribes at QoS 0 to the one given topic; does nothing when the client is null or
     * disconnected, and logs every stack frame of a failure instead of throwing.
     */
    public static void mqttSub(String ipaddr) {
        try {
            if (client != null && client.isConnected()) {
                int[] qos = {0};
                String[] topics1 = {ipaddr};
                client.subscribe(topics1, qos);
                Utils.log(1, TAG, "订阅:" + ipaddr);
                Log.i("==>","=======================订阅="+ipaddr);
            }

        } catch (Exception e) {
            Utils.log(4, TAG, "mqttSub: " + e.toString());
            StackTraceElement[] elements = e.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                Utils.log(4, TAG, " " + elements[i]);
            }
            e.printStackTrace();
        }
    }

    /**
     * Same guards and logging as mqttSub, for dropping a single topic.
     */
    public static void mqttUnSub(String topic) {
        try {
            if (client != null && client.isConnected()) {
                String[] topics1 = {topic};
                client.unsubscribe(topics1);
                Utils.log(1, TAG, "取消订阅：" + topic);
            }
        } catch (Exception e) {
            Utils.log(4, TAG, "mqttSub: " + e.toString());
            StackTraceElement[] elements = e.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                Utils.log(4, TAG, " " + elements[i]);
            }
            e.printStackTrace();
        }
    }

    /**
     * Registered on the client in getClient(), so Paho calls it on its own thread for as long as
     * that client lives.
     */
    static MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            // Clearing the flag lets the next init() attempt a connect again; no reconnect is
            // started here.
            Mqtt.isLogin= false;
            if (!Manager.selectServer){
                return;
            }
            Utils.log(1, TAG, "连接断开，可以做重连");
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            try {
                Log.i("==>", "接收消息主题 : " + topic);
                Log.i("==>", "接收消息Qos : " + message.getQos());
                Log.i("==>", "接收消息内容 : " + new String(message.getPayload()));
                // The payload is parsed twice: into a map to read cmd and method, then by Gson
                // into a typed bean for the branch that matched.
                HashMap map = CmdUtil.getMap(new String(message.getPayload()));
                if (map.containsKey("cmd") && "pushalarm".equals(map.get("cmd"))) {
                    PushAlarmBean pushAlarmBean = new Gson().fromJson(new String(message.getPayload()), PushAlarmBean.class);
                    PushAlarmData pushAlarmData = pushAlarmBean.getData();
                    String deviceId = pushAlarmData.getDeviceid();
                    // A time written as yyyy-MM-ddTHH:mm:ssZ loses its T and Z so it fits the
                    // pattern below.
                    String temp = pushAlarmData.getAlarmtime().replace("T", " ");
                    temp = temp.replace("Z", "");
                    Log.i("==>", "===================t1=" + temp);
                    SimpleDateFormat alarmFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // A trailing Z marks UTC, so only then is the parser switched to UTC; times
                    // without it are read in the device's default zone.
                    if (pushAlarmData.getAlarmtime().endsWith("Z")) {
                        alarmFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    // Epoch milliseconds, used with the device id and both types as the key that
                    // identifies a notice.
                    Long alarmtime = alarmFormat.parse(temp).getTime();
                    int maintype = pushAlarmData.getMaintype();
                    int chiltype = pushAlarmData.getChildtype();
                    // handed on as DPS_Service hands on a pushed alarm: a stored notice and a notification
                    if (Utils.dbhelper.DeviceIsFind(deviceId) && !Utils.dbhelper.NoticeFind(deviceId, alarmtime, maintype, chiltype, "")) {
                        // A repeated push of the same alarm finds its notice already stored and
                        // shows nothing; alarms for devices not in the database are dropped too.
                        Utils.dbhelper.NoticeInsert(deviceId, alarmtime, maintype, chiltype, "");
                        Context context = CameraApplication.instance;
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification.Builder builder = new Notification.Builder(context);
                        // From Android 8.0 a notification must name a channel; creating a channel
                        // with an existing id does not add a second one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            manager.createNotificationChannel(new NotificationChannel(DPS_Service.PUSH_CHANNEL_ID, DPS_Service.PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
                            builder = new Notification.Builder(context, DPS_Service.PUSH_CHANNEL_ID);
                        }
                        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward with
                        // the "from" extra instead of stacking a new one.
                        Intent intent = new Intent(context, MainActivity.class).putExtra("from", "DPS_Service")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Every alarm uses the same notification id, so a newer alarm replaces the
                        // one still showing.
                        manager.notify(DPS_Service.notificationId, builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(deviceId)
                                .setContentText(temp).setAutoCancel(true)
                                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build());
                    }
                } else if (map.containsKey("cmd") && map.containsKey("method") && ((String)map.get("method")).equalsIgnoreCase("Response")) {
                    switch ((String) map.get("cmd")) {
                        case "getlinkpointlist":
                            //获取节点列表
                            LinkPointListBean linkPointListBean = new Gson().fromJson(new String(message.getPayload()), LinkPointListBean.class);
                            String linkPointList = new Gson().toJson(linkPointListBean);
                            Mqtt.setuuids(CameraApplication.instance, linkPointList);
                            break;

                        case "getoptimalnode":
                            if (map.containsKey("uuid") && !TextUtils.isEmpty((String) map.get("uuid"))) {
                                // Saved as olduuid; setlinkpoint() later sends it as the node
                                // being left.
                                Mqtt.setuuid(CameraApplication.instance, (String) map.get("uuid"));
                                //获取到节点后,重新连接时不再请求 getoptimalnode
                                getLink = false;
                                Log.i("==>", "==================uuid=" + (String) map.get("uuid"));
                            }
                            if (map.containsKey("linkpoint") && !TextUtils.isEmpty((String) map.get("linkpoint"))) {
                                // Stored under oldlinkpoint, read back by getoldlinkpoint().
                                Mqtt.setoldlinkpoint(CameraApplication.instance, (String) map.get("linkpoint"));
                                Log.i("==>", "==================linkpoint=" + (String) map.get("linkpoint"));
                            }
                            break;

                        default:

                            break;
                    }

                } else {
                    Utils.log(1, TAG, "不处理: " + map.containsKey("cmd") + "--" + map.containsKey("method") + "--" + ((String) map.get("method")).equals("Response"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Utils.log(1, TAG, "deliveryComplete---------" + token.isComplete());
        }
    };

    /**
     * Each accessor below reads or writes one key in the private preferences file named after TAG;
     * getters return an empty string for a key never set.
     */
    public static String getoldlinkpoint(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString("oldlinkpoint", "");
    }

    /**
     * Returns the JSON written by setuuids from a getlinkpointlist reply.
     */
    public static String getuuids(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString("linkpointlist", "");
    }

    /**
     * Reads the camera id stored by setoldDevId under the cameraid key.
     */
    public static String getoldDevId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString("cameraid", "");
    }

    public static void setuuids(Context context, String uuids) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("linkpointlist", uuids);
        // commit() writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }

    public static void setoldDevId(Context context, String oldDevId) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("cameraid", oldDevId);
        editor.commit();
    }

    /**
     * Reads the node uuid saved from a getoptimalnode reply.
     */
    public static String getuuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString("olduuid", "");
    }

    public static void setuuid(Context context, String uuid) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("olduuid", uuid);
        editor.commit();
    }

    /**
     * Written from a getoptimalnode reply that carries a linkpoint.
     */
    public static void setoldlinkpoint(Context context, String linkpoint) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("oldlinkpoint", linkpoint);
        editor.commit();
    }

    /**
     * Built once as minimal/<ANDROID_ID>/pullmsg, or with the current milliseconds in place of the
     * id when it is empty, in which case it differs from one process to the next.
     */
    public static String getsrctopic() {
        if (TextUtils.isEmpty(srctopic)) {
            String uuid = getUUid();
            srctopic = "minimal/" + (TextUtils.isEmpty(uuid) ? System.currentTimeMillis() + "" : uuid) + "/pullmsg";
        }
        return srctopic;
    }

    /**
     * Per-camera topic, e.g. a device id "cam1" gives minimal/cam1/consumer/pushmsg.
     */
    public static String getBatteryTopic(String deviceid) {
        return "minimal/" + deviceid + "/consumer/pushmsg";
    }

    @SuppressLint("HardwareIds")
    public static String getUUid() {
        return Settings.Secure.getString(CameraApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Runs its body only while client is null, so the host and client id chosen here hold for the
     * process; MemoryPersistence keeps in-flight message state in memory only.
     */
    private static void getClient() throws MqttException {
        if (client == null) {
            // Client id is "android" followed by the device's ANDROID_ID.
            clientid = "android" + getUUid();
            client = new MqttClient(HOST, clientid, new MemoryPersistence());
            client.setCallback(mqttCallback);
            Utils.log(1, TAG, "HOST====" + HOST);
        }
    }

    /**
     * Asks the server to move the camera from the stored olduuid to the given link point.
     */
    public static void setlinkpoint(String linkpoint, String cameraid) {
        setmodifylinkpoint(getuuid(CameraApplication.instance), linkpoint, cameraid);
    }

    /**
     * If the client is disconnected it connects first, but that path skips sendMsg(), so the pull
     * topic is not resubscribed and isLogin is not set.
     */
    public static void setdevicemodel(String cmdid, int model) {
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", "setdevicemodel");
            data.put("method", "request");
            data.put("msgid", "setdevicemodel");
            data.put("srctopic", getsrctopic());
            data.put("desttopic", desttopic);
            JSONObject dt = new JSONObject();
            dt.put("model", model);
            dt.put("cameraid", cmdid);
            data.put("data", dt);
            // Removing backslashes undoes the escaping org.json adds before each slash, so topics
            // such as minimal/mainserver/pullmsg go out unescaped.
            String str = data.toString().replace("\\", "");
            if (client.isConnected()) {
                sentMessage(desttopic, str);
            } else {
                getClient();
                client.connect(getOptions());
                sentMessage(desttopic, str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is handled in mqttCallback's getlinkpointlist case; reconnects here the same way
     * as setdevicemodel.
     */
    public static void getlinkpointlist() {
        JSONObject data = new JSONObject();

        try {
            data.put("cmd", "getlinkpointlist");
            data.put("method", "request");
            data.put("msgid", "getlinkpointlist");
            data.put("srctopic", getsrctopic());
            data.put("desttopic", desttopic);
            String str = data.toString().replace("\\", "");
            if (client.isConnected()) {
                sentMessage(desttopic, str);
            } else {
                getClient();
                options = getOptions();
                client.connect(options);
                sentMessage(desttopic, str);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Publishes without checking the connection; a failure is swallowed inside sentMessage.
     */
    public static void setmodifylinkpoint(String olduuid, String uuid, String deviceid) {
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", "modifylinkpoint");
            data.put("method", "request");
            data.put("msgid", "modifylinkpoint");
            data.put("srctopic", getsrctopic());
            data.put("desttopic", desttopic);
            JSONObject dt = new JSONObject();
            dt.put("olduuid", olduuid);
            dt.put("uuid", uuid);
            dt.put("cameraid", deviceid);
            data.put("data", dt);
            String str = data.toString().replace("\\", "");
            sentMessage(desttopic, str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the main server which node to use; the reply sets the stored uuid and link point.
     */
    public static void getoptimalnode() {
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", "getoptimalnode");
            data.put("method", "request");
            data.put("msgid", "getoptimalnode");
            data.put("srctopic", getsrctopic());
            data.put("desttopic", desttopic);
            String str = data.toString().replace("\\", "");
            Log.i("==>", "==============getoptimalnode=" + str);
            sentMessage(desttopic, str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the camera id to the main server in an addcamera request.
     */
    public static void addcamera(String cameraid) {
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", "addcamera");
            data.put("method", "request");
            data.put("msgid", "addcamera");
            data.put("srctopic", getsrctopic());
            data.put("desttopic", desttopic);
            JSONObject dt = new JSONObject();
            dt.put("cameraid", cameraid);
            data.put("data", dt);
            String str = data.toString().replace("\\", "");
            sentMessage(desttopic, str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both desttopic in the body and the publish topic are the camera's own consumer topic.
     */
    public static void batterydevicewakeup(String cameraid) {
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", "wakeup");
            data.put("method", "request");
            data.put("msgid", "wakeup");
            data.put("srctopic", getsrctopic());
            data.put("desttopic", getBatteryTopic(cameraid));
            JSONObject dt = new JSONObject();
            dt.put("cameraid", cameraid);
            data.put("data", dt);
            sentMessage(getBatteryTopic(cameraid), data.toString().replace("\\", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * QoS 0 and not retained; publish errors, including a disconnected client, are printed and
     * swallowed, so callers get no signal of failure.
     */
    public static void sentMessage(String topictemp, String message) {
        try {
            if (client != null) {
                client.publish(topictemp, message.getBytes(), 0, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes a prepared MqttMessage, keeping its own QoS and retained flag.
     */
    public static void sentMessage(String topictemp, MqttMessage message) {
        try {
            if (client != null) {
                client.publish(topictemp, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once and cached; needs client set, because the will topic comes from it. Clean session
     * makes the broker drop subscriptions on disconnect, which is why every connect resubscribes
     * in sendMsg().
     */
    private static MqttConnectOptions getOptions() {
        if (options == null) {
            options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(20);
            MqttTopic topic = client.getTopic(MAINTOPIC);
            // The broker publishes this message, retained at QoS 2, on the main topic if the
            // client drops without disconnecting.
            options.setWill(topic, "断开通知主题".getBytes(), 2, true);
        }
        return options;
    }

}
