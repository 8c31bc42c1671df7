/*
 * Keeps one process-wide MQTT connection for the camera app and turns the cloud's JSON replies
 * into cached beans and Handler messages. init builds the reply topic from the device's
 * ANDROID_ID. connect then creates the Paho client once, connects with getOptions, subscribes to
 * that topic and publishes a pay-plan list request. Replies arrive in messageArrived, which
 * filters on cmd and method, parses the payload with Gson, stores it in a static field or map and,
 * when a handler is set, posts a what code to it. All state is static, so every caller shares one
 * client, topic, counter and reply cache; the sentMessage overloads do nothing until init has
 * created the client.
 */
package com.lansatro.camera.mqtt;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lansatro.camera.activity.CameraApplication;
import com.lansatro.camera.mqtt.bean.CloudCallBack;
import com.lansatro.camera.mqtt.bean.CloudKeyGetBack;
import com.lansatro.camera.mqtt.bean.CloudMealInfoGetBack;
import com.lansatro.camera.mqtt.bean.CloudMealListInfoGet;
import com.lansatro.camera.mqtt.bean.CloudMealListInfoGetBack;
import com.lansatro.camera.mqtt.bean.CloudOrderGetBack;
import com.lansatro.camera.mqtt.bean.CloudPayBack;
import com.lansatro.camera.mqtt.bean.CloudPushPayInfoBack;
import com.lansatro.camera.mqtt.bean.UserLoginBack;
import com.lansatro.camera.mqtt.bean.UserLoginOutBack;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.file.TextUtil;

import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttUtils {

    static String TAG = "MqttUtils";
    /**
     * Invoked when a submitorder reply carries an order id; set by the three-argument sentMessage
     * and kept until another such call replaces it or its publish throws.
     */
    private  static CloudCallBack cloudCallBack;
    /**
     * Counts publishes made through the Object and String overloads of sentMessage; its value at
     * that moment becomes the msgid of the pay-plan request sent in connect.
     */
    public static int mqttMsgCount;
    public static final String MAINTOPIC = "iEagleCam";//服务器订阅TOPIC
    public static final String DESTTOPIC = "minimal/mainserver/pullmsg";//手机获取服务器信息
    public static MqttClient client;//mqtt 客户端
    /**
     * Replaced in connect by MqttManager.APPID2 followed by the ANDROID_ID, before the client is
     * created.
     */
    public static String clientid = "12345678";//用户mqtt 客户id
    private static MqttConnectOptions options;//链接 参数配置
    /**
     * Built once in init as minimal/<ANDROID_ID>/pullmsg, e.g. an ANDROID_ID of abc gives
     * minimal/abc/pullmsg; a value set before init is kept.
     */
    public static String SRCTOPIC;//订阅服务器返回 topic
    private static String userName = "admin";
    private static String passWord = "public";
    /**
     * Set true by connect right after client.connect returns and cleared by connectionLost; init
     * returns early while it is true, and the reconnect thread loops until it is true again.
     */
    private static Boolean isLogin = false;
    public static UserLoginBack userLoginBack;
    public static UserLoginOutBack userLoginOutBack;
    public static CloudMealListInfoGetBack cloudMealListInfoGetBack;
    /**
     * Reply caches filled in messageArrived: key replies by msgid, the other three by camera id,
     * and a newer reply with the same key replaces the older one.
     */
    public static HashMap<String, CloudKeyGetBack> cloudKeyGetBackHashMap = new HashMap<>();
    public static HashMap<String, CloudMealInfoGetBack> cloudMealInfoGetBackHashMap = new HashMap<>();
    public static HashMap<String, CloudPayBack> cloudPayBackHashMap = new HashMap<>();
    public static HashMap<String, CloudPushPayInfoBack> PushPayInfoBackHashMap = new HashMap<>();
    /**
     * Order id from the last submitorder reply that had one.
     */
    public static String cloudOrderid;
    /**
     * Receives the what codes below from messageArrived; while it is null, replies are only
     * cached.
     */
    public static Handler handler;
    /**
     * What codes posted to handler: pay and push-pay replies carry the parsed bean in obj, the
     * others are empty messages.
     */
    public static int MSGWHAT_PAYBACK = 101;
    public static int MSGWHAT_LOGINACK = 100;
    public static int MSGWHAT_MEALLISTACK = 102;
    public static int MSGWHAT_CAMERAINFO = 103;
    public static int MSGWHAT_PUSHPAYINFO = 104;

    @SuppressLint("HardwareIds")
    public static String getUUid(){
        // The same ANDROID_ID feeds both the client id and the reply topic, so both are tied to
        // this device.
        String aid = Settings.Secure.getString(CameraApplication.instance.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return aid;
    }


    /**
     * Returns true only when isLogin was already set on entry; a failed connect is logged and
     * reported as false instead of being thrown.
     */
    public static boolean init(int serialnum) {

        if(TextUtils.isEmpty(SRCTOPIC)){
            SRCTOPIC = "minimal/"+getUUid()+"/pullmsg";
        }
        MqttManager.APPID = SRCTOPIC; // the cloud requests name the app by its topic, set only here
        // The loop makes a single attempt, with i only ever 0.
        for (int i = 0; i < 1; i++) {
            try {
                if (isLogin) {
                    return true;
                }
                connect();

            } catch (Exception e) {
                e.printStackTrace();
                Utils.log(4, TAG, "连接失败,正在第" + i + "次尝试");
            }

        }

        Utils.log(4, TAG, "多次尝试连接完成");

        return false;
    }

    /**
     * If the client is already connected, this drops and reopens the link without subscribing or
     * sending the request again. Any failure is logged, followed by a three second pause, and
     * rethrown as RuntimeException for init to catch.
     */
    private static void connect() throws InterruptedException {

        try {
            if (client == null) {
                //客户ID 不能相同
                clientid = MqttManager.APPID2 + getUUid();
                // MemoryPersistence keeps in-flight QoS state only in memory, so it does not
                // survive the process.
                client = new MqttClient(Mqtt.updata(), clientid, new MemoryPersistence());
                // The callback is set before connecting, so arriving messages and connection loss
                // reach mqttCallback from the start.
                client.setCallback(mqttCallback);
                Utils.log(1, TAG, "clientid====" + clientid);
            }
            // Options are rebuilt on every call; getOptions reads client, so it must run after the
            // client exists.
            options = getOptions();
            if (!client.isConnected()) {
                client.connect(options);
                // Later blocking client calls wait at most 500 ms.
                client.setTimeToWait(500);
                // Set as soon as connect returns, which ends the reconnect loop started in
                // connectionLost.
                isLogin = true;

				Utils.log(1, TAG, "连接。。。");
                if (client.isConnected()) {
                    //订阅服务器返回消息

                    mqttSub(SRCTOPIC);


                    // Its reply is handled under GetPayPlanInfoList, which also posts the login
                    // acknowledgement to handler.
                    CloudMealListInfoGet requrest = new CloudMealListInfoGet();
                    requrest.setMsgid(mqttMsgCount+"");
                    CloudMealListInfoGet.DataBean dataBean = new CloudMealListInfoGet.DataBean();
                    dataBean.setCameraid("INEW-004024-VHXGH");
                    requrest.setData( dataBean);
                    // srctopic tells the server to answer on the topic just subscribed.
                    requrest.setSrctopic(SRCTOPIC);
                    requrest.setDesttopic(DESTTOPIC);
                    sentMessage(MqttManager.appTotic,requrest);

                    Utils.log(1, TAG, "发送云套餐列表请求 : "+MqttManager.appTotic);
                    Utils.log(1, TAG, "请求登录");

                }

            } else {
                client.disconnect();
                client.connect(options);
                Utils.log(1, TAG, "断开、重新连接");
            }
        } catch (Exception e) {
            Utils.log(4, TAG, "connect: "+e.toString());
            Thread.sleep(3000L);
            throw new RuntimeException(e);

        }

    }

    /**
     * Subscribes at QoS 1; does nothing while no client is connected, and errors are only logged.
     */
    public static void mqttSub(String topic){
        try {
            if (client!=null && client.isConnected()){
                int[] qos = {1};
                String[] topics = {topic};
                client.subscribe(topics, qos);
                Utils.log(1, TAG, "订阅："+topic);
            }
        } catch (Exception e) {
            Utils.log(4, TAG, "mqttSub: "+e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " "+e.getStackTrace()[i]);
            }
            e.printStackTrace();
        }
    }

    /**
     * Skipped while disconnected, like mqttSub, and errors are only logged.
     */
    public static void mqttUnSub(String topic){
        try {
            if (client!=null && client.isConnected()){
                String[] topics = {topic};
                client.unsubscribe(topics);
                Utils.log(1, TAG, "取消订阅："+topic);
            }
        } catch (Exception e) {
            Utils.log(4, TAG, "mqttSub: "+e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " "+e.getStackTrace()[i]);
            }
            e.printStackTrace();
        }
    }



	/**
	 * Paho calls these methods on its own thread; results reach other code through the static
	 * fields and handler.
	 */
	static MqttCallback mqttCallback = new MqttCallback() {

		@Override
		public void connectionLost(Throwable e) {
            // Cleared first so init no longer returns early and the loop below keeps trying.
            isLogin = false;
            // Automatic reconnection happens only when Manager.selectServer is true; otherwise the
            // client stays down until something calls init.
            if (!Manager.selectServer)return;
		    Utils.log(1, TAG, "连接断开，可以做重连");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Retries every five seconds until connect sets isLogin; init catches
                        // connect failures, so one failed attempt does not end the loop.
                        while (!isLogin){
                            Thread.sleep(5000);
                            Utils.log(1, TAG, "重新连接");
                            init(2);
                        }
                    } catch (Exception e) {
                        Utils.log(4, TAG, "connectionLost->Thread: "+e.toString());
                        for (int i = 0; i < e.getStackTrace().length; i++) {
                            Utils.log(4, TAG, " "+e.getStackTrace()[i]);
                        }
                        e.printStackTrace();
                    }

                }
            }).start();
        }

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			Utils.log(1, TAG, "deliveryComplete---------" + token.isComplete());
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) {
			try {
				Utils.log(1, TAG, "接收消息内容 : " + new String(message.getPayload()));
                String mess = new String(message.getPayload());
                // Rewrites a bare numeric statuscode of 200 as the quoted string, so the value
                // matches the string comparisons against "200" below.
                mess = mess.replace("\"statuscode\":200","\"statuscode\":\"200\"");
                HashMap<String ,String> map = CmdUtil.getMap(mess);
                // Only messages with both cmd and method, and a method of Response or request in
                // any letter case, go on; anything else is logged and dropped.
                if (!map.containsKey("cmd") || !map.containsKey("method") || !(map.get("method").equalsIgnoreCase("Response") || map.get("method").equalsIgnoreCase("request"))){
                    Utils.log(1, TAG, "不处理: "+map.containsKey("cmd")+"--"+map.containsKey("method")+"--"+map.get("method").equals("Response"));
                    return;
                }
                String cmd = map.get("cmd");

                // Commands match in two spellings, mixed and all lower case, and any other casing
                // falls to default and is ignored; submitorder and pushpayinfo match only in lower
                // case.
                switch (cmd) {
                    case "Login":
                    case "login":
                            // Login replies are not parsed; the login acknowledgement is posted
                            // from the pay-plan list reply instead.
                            break;
                    case "LoginOut":
                    case "loginout":
                        userLoginOutBack = new Gson()
                                .fromJson(new String(message.getPayload()), UserLoginOutBack.class);

                        break;

                    case "GetAzureKey":
                    case "getazurekey":
                        CloudKeyGetBack cloudKeyGetBack = new Gson()
                                .fromJson(new String(message.getPayload()), CloudKeyGetBack.class);
                        cloudKeyGetBackHashMap.put(cloudKeyGetBack.getMsgid(), cloudKeyGetBack);
                        break;
                    case "GetCameraInfo":
                    case "getcamerainfo":
                        // Status 200 and 400 are both cached under the reply's camera id; the
                        // break skips the statuscode check below.
                        if (map.containsKey("status")  && (map.get("status").equals("200")|| map.get("status").equals("400"))) {
                            CloudMealInfoGetBack cloudMealInfoGetBack = new Gson()
                                    .fromJson(new String(message.getPayload()), CloudMealInfoGetBack.class);
                            cloudMealInfoGetBackHashMap.put(cloudMealInfoGetBack.getData().getCameraid(), cloudMealInfoGetBack);
                            Utils.log(1, TAG, " 云套餐记录添加");
                            if (handler != null) {
                                Utils.log(1, TAG, " 云套餐转发：");
                                handler.sendEmptyMessage(MSGWHAT_CAMERAINFO);
                            }
                            break;
                        }
                        // Same handling when the result comes as statuscode instead of status; any
                        // other value under either key leaves the cache unchanged.
                        if (map.containsKey("statuscode") && (map.get("statuscode").equals("200")|| map.get("statuscode").equals("400"))){
                            if (map.containsKey("statuscode") && (map.get("statuscode").equals("200")|| map.get("statuscode").equals("400"))) {
                                CloudMealInfoGetBack cloudMealInfoGetBack = new Gson()
                                        .fromJson(new String(message.getPayload()), CloudMealInfoGetBack.class);
                            cloudMealInfoGetBackHashMap.put(cloudMealInfoGetBack.getData().getCameraid(), cloudMealInfoGetBack);
                            Utils.log(1, TAG, " 云套餐记录添加"+cloudMealInfoGetBack.getData().isValiditystatus());
                            if (handler != null) {
                                Utils.log(1, TAG, " 云套餐转发：");
                                handler.sendEmptyMessage(MSGWHAT_CAMERAINFO);
                            }
                            }
                        }

                        break;

                    case "GetPayPlanInfoList":
                    case "getpayplaninfolist":
                        // && binds tighter than ||, so this reads as status equal to 200, or
                        // statuscode equal to 200; a 400 here is not handled.
                        if (map.containsKey("status") && map.get("status").equals("200") ||  map.containsKey("statuscode") &&  map.get("statuscode").equals("200")) {
                            Log.i("==>", "=============================getpayplaninfolist="+new String(message.getPayload()));

                            cloudMealListInfoGetBack = new Gson()
                                    .fromJson(new String(message.getPayload()), CloudMealListInfoGetBack.class);
                            if (handler != null) {
                                // The list is stored and posted before the login acknowledgement,
                                // so it is ready when the handler sees the ack.
                                handler.sendEmptyMessage(MSGWHAT_MEALLISTACK);
                                handler.sendEmptyMessage(MSGWHAT_LOGINACK);
                            }
                        }
                        break;
                    case "UpdatePayInfo":
                    case "updatepayinfo":
                        Utils.log(1, TAG, " 收到付款回复：");
                        CloudPayBack cloudPayBack = new Gson()
                                .fromJson(new String(message.getPayload()), CloudPayBack.class);
                        // The cache is updated only when a camera id is present, but handler is
                        // notified either way.
                        if (cloudPayBack != null && cloudPayBack.getData() != null && cloudPayBack.getData().getCameraid() != null) {
                            cloudPayBackHashMap.put(cloudPayBack.getData().getCameraid(), cloudPayBack);
                        }
                        if (handler != null) {
                            Utils.log(1, TAG, " 转交信息");
                            Message message1 = new Message();
                            message1.what = MSGWHAT_PAYBACK;
                            message1.obj = cloudPayBack;
                            handler.sendMessage(message1);
                        }
                        break;
                    case "submitorder":
                        CloudOrderGetBack cloudOrderGetBack = new Gson()
                                .fromJson(new String(message.getPayload()), CloudOrderGetBack.class);
                        // The order id is kept and passed to the callback registered by the
                        // three-argument sentMessage; an empty id is stored but not passed on.
                        if (cloudOrderGetBack!=null && cloudOrderGetBack.getData()!=null && cloudOrderGetBack.getData().getOrderid()!=null){
                            cloudOrderid = cloudOrderGetBack.getData().getOrderid();

                            if (!TextUtil.isEmpty(cloudOrderid) && cloudCallBack!=null)
                                cloudCallBack.send(cloudOrderid);
                                
                        }
                        break;
                    case "pushpayinfo":
                        CloudPushPayInfoBack cloudPushPayInfoBack = new Gson()
                                .fromJson(new String(message.getPayload()), CloudPushPayInfoBack.class);
                        // Cached only when a camera id is present; handler is notified either way,
                        // with the parsed bean in obj.
                        if (cloudPushPayInfoBack!=null && cloudPushPayInfoBack.getData()!=null && cloudPushPayInfoBack.getData().getCameraid()!=null){
                            PushPayInfoBackHashMap.put(cloudPushPayInfoBack.getData().getCameraid(), cloudPushPayInfoBack);
                        }
                        if (handler != null) {
                            Message message1 = new Message();
                            message1.what = MSGWHAT_PUSHPAYINFO;
                            message1.obj = cloudPushPayInfoBack;
                            handler.sendMessage(message1);
                        }
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                Utils.log(4, TAG, "messageArrived: "+e.toString());
                for (int i = 0; i < e.getStackTrace().length; i++) {
                    Utils.log(4, TAG, " "+e.getStackTrace()[i]);
                }
                e.printStackTrace();

            }

		}
	};

	/**
	 * Serializes object with Gson and publishes it at QoS 0, not retained; the counter grows only
	 * when a client existed and publish did not throw.
	 */
	public static void sentMessage(String topic,Object object) {

		try {

			String status = new Gson().toJson(object);
			if (client!=null) {
				client.publish(topic, status.getBytes(), 0, false);
				mqttMsgCount++;
			}


		} catch (Exception e) {
			Utils.log(4, TAG, "sentMessage: "+e.toString());
			for (int i = 0; i < e.getStackTrace().length; i++) {
				Utils.log(4, TAG, " "+e.getStackTrace()[i]);
			}
			e.printStackTrace();
		}

	}

    /**
     * Same as the plain Object overload, but first registers cloudCallBack for the next
     * submitorder reply; a publish failure clears it again.
     */
    public static void sentMessage(String topic,Object object,CloudCallBack cloudCallBack) {
        MqttUtils.cloudCallBack = cloudCallBack;
        try {

            String status = new Gson().toJson(object);
            if (client!=null) {
                client.publish(topic, status.getBytes(), 0, false);
                mqttMsgCount++;
                Log.i("==>", "========================发送云套餐2obj="+status);

            }


        } catch (Exception e) {
            Utils.log(4, TAG, "sentMessage: "+e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " "+e.getStackTrace()[i]);
            }
            e.printStackTrace();

            MqttUtils.cloudCallBack=null;
        }

    }

	/**
	 * Publishes the string's bytes as they are, at QoS 0 and not retained.
	 */
	public static void sentMessage(String topic,String str) {
		try {
			if(client!=null) {
				client.publish(topic,str.getBytes(), 0, false);
				mqttMsgCount++;
			}

		} catch (Exception e) {
			Utils.log(4, TAG, "sentMessage: "+e.toString());
			for (int i = 0; i < e.getStackTrace().length; i++) {
				Utils.log(4, TAG, " "+e.getStackTrace()[i]);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Uses the QoS and retain flag carried by mqttMessage and, unlike the other overloads, leaves
	 * mqttMsgCount unchanged.
	 */
	public static void sentMessage(String topic, MqttMessage mqttMessage) {
		try {
			if(client!=null)
				client.publish(topic, mqttMessage);
		} catch (Exception e) {
			Utils.log(4, TAG, "sentMessage: "+e.toString());
			for (int i = 0; i < e.getStackTrace().length; i++) {
				Utils.log(4, TAG, " "+e.getStackTrace()[i]);
			}
			e.printStackTrace();
		}

	}
    /*
    设置链接通道参数
     */
    public static MqttConnectOptions getOptions() {
        // With cleanSession false the broker keeps subscriptions and queued QoS 1 and 2 messages
        // for this client id across reconnects.
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        //默认链接为true ，如果为false 还是做断点续传
        mqttConnectOptions.setCleanSession(false);
        // 设置超时时间，单位：秒
        mqttConnectOptions.setConnectionTimeout(10);
        // 设置心跳间隔发送空消息
        mqttConnectOptions.setKeepAliveInterval(20);
        // 设置“异常断开”通知内容
        mqttConnectOptions.setWill( client.getTopic(MAINTOPIC), "断开通知主题".getBytes(), 2, true);
        return mqttConnectOptions;
    }
}
