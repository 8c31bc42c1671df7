/*
 * Stand-in for the app's main server, which can't be had: a real MQTT broker (Moquette, embedded,
 * anonymous, in memory) on 127.0.0.1:1883, and on it a server client that answers what the app's
 * two MQTT clients (com.lansatro.camera.mqtt.Mqtt and MqttUtils) publish to minimal/mainserver/pullmsg,
 * from its own state. Replies go to the request's srctopic as compact JSON with string
 * cmd/method/status first, as the app's CmdUtil.getMap reads them.
 *
 *   getoptimalnode      -> uuid NODE, linkpoint LINKPOINT          getlinkpointlist -> one link point
 *   addcamera           registers the camera                      setdevicemodel   stores data.model
 *   modifylinkpoint     stores data.uuid as the camera's node      getpayplaninfolist -> PLANS
 *   submitorder         -> data.orderid (an order for the camera and plan paytype)
 *   getcamerainfo       camera data.querryid, else data.cameraid; reply to srctopic, else to
 *                       data.cameraid (the cloud screens send the app's topic there and no srctopic).
 *                       cloudstoragevalidstate = paid; the cloud account (accountname, endpointsuffix
 *                       "<account>.blob.<suffix>", publickey = CloudService.encodeKey(key, cameraid))
 *                       only for a paid camera.
 * Billing: every camera is unpaid until a test or run calls markPaid(orderid), which publishes
 * updatepayinfo status "200" on minimal/<orderid>/pullmsg as the payment provider's callback would;
 * the simulated cameras' cloud answers (866, 868) follow that paid state.
 * Battery cameras: a "wakeup" the app publishes on minimal/<cameraid>/consumer/pushmsg is relayed to
 * the simulated camera (com.ndk.api.sim.SimCamera.wake()). pushAlarm(...) sends a pushalarm to the
 * apps that have asked about the camera.
 *
 * Run alone: mvn -B -q compile exec:java -Dexec.mainClass=stubs.mqtt.MainServer
 */
package stubs.mqtt;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansatro.ieaglecam.gzcloud.CloudService;
import com.ndk.api.sim.SimCamera;
import com.ndk.api.sim.SimCloud;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class MainServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 1883;
    public static final String TOPIC = "minimal/mainserver/pullmsg";
    /** The node (link point) the server hands out; no ':' in it, as getMap drops colons from values. */
    public static final String NODE = "6f1e2a7c-0d4b-4e5a-9c3f-127000000001", LINKPOINT = HOST;
    /** Plans: price, paytype, paytypeenabled, rectype (1 alarm recording, 2 all-day recording). */
    static final double[][] PLANS = {{2.99, 1, 1, 1}, {29.9, 2, 1, 1}, {5.99, 3, 1, 2}, {59.9, 4, 1, 2}};

    /** What the server knows of one camera. */
    public static final class Camera {
        public final String id;
        public volatile boolean registered;
        /** Set only by markPaid(orderid). */
        private volatile boolean paid;
        public volatile int model = -1, paytype, rectype;
        /** Node uuid set by modifylinkpoint. */
        public volatile String linkpoint;
        /** Default: the storage the simulated cameras record to (com.ndk.api.sim.SimCloud). */
        volatile String account = SimCloud.ACCOUNT, key = SimCloud.KEY, suffix = SimCloud.SUFFIX;
        /** Reply topics of the apps that asked about this camera. */
        final Set<String> apps = new LinkedHashSet<String>();

        Camera(String id) {
            this.id = id;
        }

        /** Whether the camera's cloud plan is paid (a payment went through, markPaid). */
        public boolean paid() {
            return paid;
        }
    }

    private static final Map<String, Camera> CAMERAS = new ConcurrentHashMap<String, Camera>();
    /** orderid -> {cameraid, paytype}. */
    private static final Map<String, String[]> ORDERS = new ConcurrentHashMap<String, String[]>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final ExecutorService WORK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MainServer");
        t.setDaemon(true);
        return t;
    });
    private static Server broker;
    private static MqttClient link;

    private MainServer() {
    }

    public static void main(String[] args) throws Exception {
        startLocal();
        System.out.println("MQTT broker on tcp://" + HOST + ":" + PORT + ", main server on " + TOPIC);
        Thread.currentThread().join();
    }

    /** Starts the broker on 127.0.0.1:1883 and the server on it, once per process. */
    public static synchronized void startLocal() {
        try {
            if (broker == null) {
                waitForPort();
                Properties p = new Properties();
                p.setProperty("host", HOST);
                p.setProperty("port", String.valueOf(PORT));
                p.setProperty("websocket_port", "disabled");
                p.setProperty("allow_anonymous", "true");
                p.setProperty("netty.epoll", "false");
                Server s = new Server();
                s.startServer(new MemoryConfig(p));
                broker = s;
            }
            if (link == null || !link.isConnected()) {
                link = new MqttClient("tcp://" + HOST + ":" + PORT, "mainserver", new MemoryPersistence());
                link.setCallback(new MqttCallback() {
                    public void connectionLost(Throwable cause) {
                    }

                    public void messageArrived(final String topic, MqttMessage message) {
                        final String text = new String(message.getPayload(), java.nio.charset.StandardCharsets.UTF_8);
                        WORK.execute(() -> handle(topic, text));
                    }

                    public void deliveryComplete(IMqttDeliveryToken token) {
                    }
                });
                MqttConnectOptions o = new MqttConnectOptions();
                o.setCleanSession(true);
                link.connect(o);
                link.subscribe(new String[]{TOPIC, "minimal/+/consumer/pushmsg"}, new int[]{0, 0});
            }
        } catch (IOException | MqttException e) {
            throw new IllegalStateException("MQTT stand-in on " + HOST + ":" + PORT + ": " + e, e);
        }
    }

    /** Stops the server and the broker. */
    public static synchronized void stop() {
        try {
            if (link != null && link.isConnected()) {
                link.disconnect();
            }
        } catch (MqttException ignored) {
        }
        link = null;
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    /** A previous process's broker may still hold the port for a moment. */
    private static void waitForPort() throws IOException {
        for (int i = 0; ; i++) {
            try (ServerSocket probe = new ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(new InetSocketAddress(InetAddress.getByName(HOST), PORT));
                return;
            } catch (IOException e) {
                if (i >= 100) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    // ---------------------------------------------------------------- hooks for tests and runs

    /** The server's record of a camera (created on first mention). */
    public static Camera camera(String id) {
        return CAMERAS.computeIfAbsent(id, Camera::new);
    }

    /** The cloud storage account getcamerainfo hands out for this camera once it is paid. */
    public static void setAccount(String cameraid, String account, String accountKey, String endpointSuffix) {
        Camera c = camera(cameraid);
        c.account = account;
        c.key = accountKey;
        c.suffix = endpointSuffix;
    }

    /** The payment of an order went through: its camera is paid, and the order topic is told. */
    public static boolean markPaid(String orderid) {
        String[] order = ORDERS.get(orderid);
        if (order == null) {
            return false;
        }
        Camera c = camera(order[0]);
        c.paytype = Integer.parseInt(order[1]);
        for (double[] plan : PLANS) {
            if (plan[1] == c.paytype) {
                c.rectype = (int) plan[3];
            }
        }
        c.paid = true;
        JsonObject r = head("updatepayinfo", "Response", orderid, "200");
        JsonObject d = new JsonObject();
        d.addProperty("cameraid", c.id);
        r.add("data", d);
        publish("minimal/" + orderid + "/pullmsg", r);
        return true;
    }

    /** The camera raises an alarm: a pushalarm goes to every app that asked about it; returns how many. */
    public static int pushAlarm(String cameraid, int maintype, int childtype) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject r = head("pushalarm", "request", "pushalarm", null);
        JsonObject d = new JsonObject();
        d.addProperty("deviceid", cameraid);
        d.addProperty("maintype", maintype);
        d.addProperty("alarmtime", f.format(new Date()));
        d.addProperty("childtype", childtype);
        r.add("data", d);
        Set<String> apps;
        Camera c = camera(cameraid);
        synchronized (c.apps) {
            apps = new LinkedHashSet<String>(c.apps);
        }
        for (String app : apps) {
            publish(app, r);
        }
        return apps.size();
    }

    // ---------------------------------------------------------------- requests

    static void handle(String topic, String text) {
        JsonObject req;
        try {
            req = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String cmd = str(req, "cmd"), src = str(req, "srctopic"), msgid = str(req, "msgid");
        if (cmd == null || !"request".equalsIgnoreCase(str(req, "method"))) {
            return;
        }
        JsonObject data = req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : new JsonObject();
        String id = str(data, "querryid") != null ? str(data, "querryid") : str(data, "cameraid");
        Camera cam = id == null ? null : camera(id);
        if (cam != null && src != null) {
            synchronized (cam.apps) {
                cam.apps.add(src);
            }
        }
        if (topic.endsWith("/consumer/pushmsg")) {
            SimCamera sim = SimCamera.get(topic.split("/")[1]);
            if ("wakeup".equals(cmd) && sim != null) {
                sim.wake();
            }
            return;
        }
        JsonObject r = head(cmd, "Response", msgid, "200");
        JsonObject d = new JsonObject();
        switch (cmd) {
            case "getoptimalnode":
                r.addProperty("uuid", NODE);
                r.addProperty("linkpoint", LINKPOINT);
                break;
            case "getlinkpointlist":
                JsonObject lp = new JsonObject();
                lp.addProperty("location", "local");
                lp.addProperty("linkpoint", LINKPOINT);
                lp.addProperty("type", 1);
                JsonArray list = new JsonArray();
                list.add(lp);
                r.add("linkpointlist", list);
                break;
            case "addcamera":
            case "setdevicemodel":
            case "modifylinkpoint":
                if (cam == null) {
                    r.addProperty("status", "400");
                } else if (cmd.equals("addcamera")) {
                    cam.registered = true;
                } else if (cmd.equals("setdevicemodel")) {
                    cam.model = data.has("model") ? data.get("model").getAsInt() : -1;
                } else {
                    cam.linkpoint = str(data, "uuid");
                }
                break;
            case "getpayplaninfolist":
                JsonArray plans = new JsonArray();
                for (double[] plan : PLANS) {
                    JsonObject p = new JsonObject();
                    p.addProperty("price", plan[0]);
                    p.addProperty("paytype", (int) plan[1]);
                    p.addProperty("paytypeenabled", (int) plan[2]);
                    p.addProperty("rectype", (int) plan[3]);
                    plans.add(p);
                }
                d.add("paylist", plans);
                r.add("data", d);
                break;
            case "submitorder":
                if (cam == null) {
                    r.addProperty("status", "400");
                    break;
                }
                String orderid = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + SEQ.incrementAndGet();
                ORDERS.put(orderid, new String[]{id, data.has("paytype") ? data.get("paytype").getAsString() : "0"});
                d.addProperty("orderid", orderid);
                r.add("data", d);
                break;
            case "getcamerainfo":
                if (src == null) {
                    // the cloud screens name the app's own topic as cameraid and the camera as querryid
                    src = str(data, "cameraid");
                }
                if (cam == null) {
                    r.addProperty("status", "400");
                    break;
                }
                SimCamera sim = SimCamera.get(id);
                d.addProperty("cameraid", id);
                d.addProperty("deviceonline", sim != null && "online".equals(sim.state()) ? 1 : 0);
                d.addProperty("devicemodel", Math.max(cam.model, 0));
                d.addProperty("cloudstoragevalidstate", cam.paid);
                if (cam.paid) {
                    d.addProperty("paytype", cam.paytype);
                    d.addProperty("rectype", cam.rectype);
                    d.addProperty("accountname", cam.account);
                    d.addProperty("endpointsuffix", cam.account + ".blob." + cam.suffix);
                    d.addProperty("publickey", CloudService.encodeKey(cam.key, id));
                }
                r.add("data", d);
                break;
            default:
                r.addProperty("status", "404");
                break;
        }
        if (src != null) {
            r.addProperty("desttopic", src);
            publish(src, r);
        }
    }

    /** cmd, method, msgid and status first: the app's getMap reads string values in order. */
    private static JsonObject head(String cmd, String method, String msgid, String status) {
        JsonObject r = new JsonObject();
        r.addProperty("cmd", cmd);
        r.addProperty("method", method);
        r.addProperty("msgid", msgid == null ? "" : msgid);
        if (status != null) {
            r.addProperty("status", status);
        }
        r.addProperty("srctopic", TOPIC);
        return r;
    }

    private static void publish(String topic, JsonObject message) {
        try {
            MqttClient c = link;
            if (c != null && c.isConnected()) {
                c.publish(topic, GSON.toJson(message).getBytes(java.nio.charset.StandardCharsets.UTF_8), 0, false);
            }
        } catch (MqttException | IllegalArgumentException e) {
            System.err.println("MainServer: publish to " + topic + ": " + e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
