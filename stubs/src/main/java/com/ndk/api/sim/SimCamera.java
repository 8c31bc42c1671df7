/*
 * Part of the stand-in for the camera vendor's native P2P SDK (see com.ndk.api.NetCore): one
 * simulated IP camera per device id, as listed in cameras.properties (stubs/src/main/resources/
 * com/ndk/api/sim/). The camera keeps its configuration as state: "verb -act set -key value …"
 * stores what it is given and the matching get/list answers from it, in the reply forms the app
 * parses. It checks the login password, streams H.264 + PCM live and from its SD card, takes
 * snapshots and talk audio, and joins a Wi-Fi network when given one (AP mode, smart config, QR).
 * Tests can reach a camera with SimCamera.get(id), e.g. to trigger a motion event.
 */
package com.ndk.api.sim;

import com.torbemex.ppcs_api.sim.PushNetwork;

import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stubs.mqtt.MainServer;

public class SimCamera {
    private static final String CONFIG = "com/ndk/api/sim/cameras.properties";
    private static final Map<String, SimCamera> CAMERAS = new LinkedHashMap<String, SimCamera>();
    /** Wi-Fi networks in range: ssid, key, security, signal (dBm). */
    private static final List<String[]> NETWORKS = new ArrayList<String[]>();
    private static boolean loaded;
    static final ScheduledExecutorService TIMER =
            Executors.newSingleThreadScheduledExecutor(SimSession.daemon("SimCamera"));
    private static final String VERB = "", OK = "var status=\"0\";", UNSUPPORTED = "var result=\"4\";";
    /** Port the app listens on for a camera that has just joined a network (ConfigCamStepFour). */
    private static final int ANNOUNCE_PORT = 6000;
    private static final long HOUR_BYTES = 300L << 20;
    /** Factory settings, group: key=value …; the group is the command verb. */
    private static final String[] DEFAULTS = {
            "vicfg: flip=off mirror=off wdr=0 brightness=50 saturation=50 contrast=50 hue=50 sharpness=50",
            "ispcfg: videomode=1 hue=50 brightness=50 saturation=50 contrast=50",
            "audiocfg: outputvol=20",
            "md: m1_enable=1 s=1 motionf=0",
            "netcfg: dhcpflag=1 ip=127.0.0.23 netmask=255.0.0.0 gateway=127.0.0.1 fdnsip=127.0.0.1 sdnsip=",
            "wificfg: wifissid= wktype=3 enable=1",
            "date: timezone=GMT+00:00 asts=0",
            "email: emailserver= emailport=25 ssl=0 logintype=1 emailusername= emailpassword= from= to= subject= text=",
            "rtmp: enable=0 servaddr= streamurl= name= passwd= streamchn=11 abrenable=0",
            "alarmserv: enable=0 servaddr= servport=80 name= passwd= command=",
            "ftpcmd: url= username= password=",
            "httpmjpeg: url=/video.mjpg port=8080",
            "ftpcfg: enabled=0 url= username= password= port=21",
            "ftpserver: serveraddr= username= password= port=21 prefix=",
            "nickcfg: nickname=",
            "ptzctrl: md_enable=0 ptz_reset_enable=0 interval=3600",
            "4gcfg: enabled=0",
            "rec_quality: rec_quality=11",
            "pushcfg: ip= port= url= tokenurl= password=",
            "tls: enable=0 serverenable=0 clientenable=0 clientpasswd=",
            "mqtt: server=",
            "videocfg: 0=4 1=4",
            "relation: email=off snap=on record=on playaudio=off emailsnap=off",
            "schedule: etm=2 week0=0~95 week1=0~95 week2=0~95 week3=0~95 week4=0~95 week5=0~95 week6=0~95",
            "event: etm=2 week0=0~95 week1=0~95 week2=0~95 week3=0~95 week4=0~95 week5=0~95 week6=0~95",
            "recplan: type=1 starttime=00:00:00 endtime=23:59:00 cycle=127",
            "mdtime: type=1 starttime=00:00:00 endtime=23:59:00 cycle=127 enabled=1",
            "active: status=1"};

    public final String id;
    private String password, guest, state, wifiKey = "";
    private final boolean lan;
    private final int color, maxViewers;
    /** Cloud recording: null none, "clip" or "avi" (see SimCloud); the last cloudHours hours. */
    private final String cloud;
    private final int cloudHours;
    private final Map<String, Map<String, String>> cfg = new HashMap<String, Map<String, String>>();
    private final Map<String, List<String>> certParts = new HashMap<String, List<String>>();
    private final Set<SimSession> sessions = new HashSet<SimSession>();
    private final Set<SimSession> viewers = new HashSet<SimSession>();
    /** SD card: yyyyMMdd -> 24 marks, '0' nothing, '1' recording, '2' recording with an event. */
    private final TreeMap<String, char[]> card = new TreeMap<String, char[]>();
    private long sdTotal, clockOffset, talkBytes;
    private int pan, tilt;
    private SimSession talker;
    private boolean joining, keyValueAlarmWindow;

    private SimCamera(String id, Properties p) {
        this.id = id;
        String k = id + ".";
        password = p.getProperty(k + "password", "admin");
        guest = p.getProperty(k + "guest", "");
        state = p.getProperty(k + "state", "online");
        lan = Boolean.parseBoolean(p.getProperty(k + "lan", "true"));
        color = Integer.parseInt(p.getProperty(k + "color", "808080"), 16);
        maxViewers = Integer.parseInt(p.getProperty(k + "maxviewers", "4"));
        cloud = p.getProperty(k + "cloud");
        cloudHours = Integer.parseInt(p.getProperty(k + "cloud.hours", "3"));
        for (String d : DEFAULTS) {
            String[] gk = d.split(":", 2);
            for (String kv : gk[1].trim().split(" ")) {
                String[] e = kv.split("=", 2);
                group(gk[0]).put(e[0], e[1]);
            }
        }
        for (int i = 0; i < 32; i++) {
            group("md").put("region" + i, i < 30 ? "255" : "0");
        }
        Map<String, String> sys = group("sysinfo");
        for (String key : new String[]{"sdkver", "swver", "hwver", "isomar", "model", "softVersion"}) {
            sys.put(key, p.getProperty(k + key, key.equals("swver") ? "1.0.0.1" : "0"));
        }
        if (p.getProperty(k + "battery") != null) {
            group("batterycfg").put("powerLevel", p.getProperty(k + "battery"));
            group("pircfg").put("sensitivity", "1");
        }
        if (Boolean.parseBoolean(p.getProperty(k + "thermal", "false"))) {
            for (String kv : ("enable=1 maskenable=0 alarmtemp=45 tempdriftcaplevelmin=0 tempdriftcaplevelmax=20 "
                    + "tempcontrolcaplevelmin=0 tempcontrolcaplevelmax=20 tempdrift=10 tempcontrol=10 osdenable=1 "
                    + "tempdisplay=0").split(" ")) {
                group("iradcfg").put(kv.split("=")[0], kv.split("=")[1]);
            }
        }
        if (!"ap".equals(state) && !NETWORKS.isEmpty()) {
            group("wificfg").put("wifissid", NETWORKS.get(0)[0]);
            wifiKey = NETWORKS.get(0)[1];
        }
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith(k + "cfg.")) {
                String[] gk = key.substring(k.length() + 4).split("\\.", 2);
                group(gk[0]).put(gk[1], p.getProperty(key));
            }
        }
        sdTotal = Long.parseLong(p.getProperty(k + "sd", "0")) << 30;
        String[] hours = p.getProperty(k + "sd.hours", "0-23").split("-");
        int days = Integer.parseInt(p.getProperty(k + "sd.days", "0"));
        Calendar c = Calendar.getInstance();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        for (int d = 0; d < days && sdTotal > 0; d++) {
            for (int h = Integer.parseInt(hours[0]); h <= Integer.parseInt(hours[1]); h++) {
                if (d > 0 || h <= nowHour) {
                    hours(c)[h] = '1';
                }
            }
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
    }

    // ---------------------------------------------------------------- registry

    /** Reads the camera list (once); false when none could be read. */
    public static synchronized boolean init() {
        if (!loaded) {
            loaded = true;
            Properties p = new Properties();
            try {
                InputStream in = settings();
                if (in != null) {
                    p.load(in);
                    in.close();
                }
            } catch (IOException e) {
                SimSession.LOG.warning("camera settings: " + e);
            }
            for (String key : new TreeSet<String>(p.stringPropertyNames())) {
                if (key.startsWith("network.")) {
                    NETWORKS.add(p.getProperty(key).split("\\|", -1));
                }
            }
            for (String did : p.getProperty("cameras", "").split(",")) {
                if (!did.trim().isEmpty()) {
                    CAMERAS.put(did.trim(), new SimCamera(did.trim(), p));
                }
            }
        }
        return !CAMERAS.isEmpty();
    }

    /** Closes every session and brings all cameras back to their settings (for tests). */
    public static synchronized void resetAll() {
        SimSession.closeAll();
        CAMERAS.clear();
        NETWORKS.clear();
        phoneWifi = "";
        loaded = false;
        init();
    }

    /** The camera with this device id, or null. */
    public static synchronized SimCamera get(String did) {
        init();
        return did == null ? null : CAMERAS.get(did.trim());
    }

    static synchronized List<String> ids() {
        return new ArrayList<String>(CAMERAS.keySet());
    }

    /**
     * The Wi-Fi network the phone is on, as its connection reports it (tests set it with the
     * phone's connection). A camera in AP mode is on no network yet: it answers only a phone
     * joined to its own access point.
     */
    public static volatile String phoneWifi = "";

    /** The camera's own access point (AP mode): "IPC-" + id, the name the app looks for. */
    public String apSsid() {
        return "IPC-" + id;
    }

    /** The camera if it answers a connection: known, switched on, awake, and in AP mode only over its AP. */
    public static SimCamera reach(String did) {
        SimCamera c = get(did);
        if (c == null || "off".equals(c.state()) || "asleep".equals(c.state())) {
            return null;
        }
        return !"ap".equals(c.state()) || c.apSsid().equals(phoneWifi) ? c : null;
    }

    static synchronized List<String> lanIds() {
        List<String> ids = new ArrayList<String>();
        for (SimCamera c : CAMERAS.values()) {
            if (c.lan && "online".equals(c.state())) {
                ids.add(c.id);
            }
        }
        return ids;
    }

    private static InputStream settings() throws IOException {
        String path = System.getProperty("netcore.sim.config");
        if (path != null) {
            return new FileInputStream(path);
        }
        InputStream in = SimCamera.class.getClassLoader().getResourceAsStream(CONFIG);
        File f = new File("stubs/src/main/resources/" + CONFIG);
        return in != null ? in : f.exists() ? new FileInputStream(f) : null;
    }

    // ---------------------------------------------------------------- hooks for tests

    /** online, ap (factory new, waiting for Wi-Fi settings), asleep (a battery camera) or off. */
    public synchronized String state() {
        return state;
    }

    /**
     * A battery camera falls asleep to save power: it drops its sessions and refuses connections until
     * a wake-up reaches it through its server link (stubs.mqtt.MainServer relays the app's wake-up).
     */
    public void sleep() {
        List<SimSession> drop;
        synchronized (this) {
            state = "asleep";
            drop = new ArrayList<SimSession>(sessions);
        }
        for (SimSession s : drop) {
            s.close(true);
        }
    }

    /** The wake-up relayed by the server: a sleeping camera comes online. False if it was not asleep. */
    public synchronized boolean wake() {
        if (!"asleep".equals(state)) {
            return false;
        }
        state = "online";
        return true;
    }

    /** Switches the camera off (it stops answering, as if unplugged) or on again. */
    public synchronized void power(boolean on) {
        state = on ? "online" : "off";
    }

    /** Firmware of the "SOWC" builds: it answers "mdtime -act list" (880) as var key="value" pairs. */
    public synchronized void keyValueAlarmWindow() {
        keyValueAlarmWindow = true;
    }

    /** A current setting, e.g. setting("vicfg", "flip"). */
    public synchronized String setting(String group, String key) {
        Map<String, String> g = cfg.get(group);
        return g == null ? null : g.get(key);
    }

    /** Cloud recording that the server stand-in has the cloud plan of paid for (MainServer.markPaid). */
    private boolean cloudPaid() {
        return cloud != null && MainServer.camera(id).paid();
    }

    String cloud() {
        return cloud;
    }

    int cloudHours() {
        return cloudHours;
    }

    /** Bytes of talk audio the camera's speaker has taken in. */
    public synchronized long talkBytes() {
        return talkBytes;
    }

    /**
     * Something moves in front of the camera. With motion detection on, the SD card marks the hour
     * as an event (when recording on motion is on) and a push-capable camera sends its alarm.
     * Returns whether an alarm was raised.
     */
    public boolean triggerMotion() {
        long t;
        synchronized (this) {
            if (!"1".equals(setting("md", "m1_enable"))) {
                return false;
            }
            t = now();
            if (sdTotal > 0 && "on".equals(setting("relation", "record"))) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(t);
                hours(c)[c.get(Calendar.HOUR_OF_DAY)] = '2';
            }
        }
        pushEvent(1, 1, t);
        return true;
    }

    /** The camera's lens reads a Wi-Fi QR code shown by the app: ";" 1 T ";" n ssid ";" n key. */
    public boolean scanQrCode(String payload) {
        try {
            int i = 1, n = payload.charAt(i++);
            i += n + 1;
            n = payload.charAt(i++);
            String ssid = payload.substring(i, i + n);
            i += n + 1;
            String key = i < payload.length() ? payload.substring(i + 1, i + 1 + payload.charAt(i)) : "";
            if ("ap".equals(state())) {
                join(ssid, key);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- from NetCore

    /** Smart-config packet: a camera in AP mode (factory new) picks up the Wi-Fi settings. */
    public void smartConfig(String wifiBody) {
        if ("ap".equals(state()) && wifiBody != null) {
            Map<String, String> a = args(wifiBody);
            join(decode(a.get("ssid")), decode(a.get("key")));
        }
    }

    public synchronized void talkData(SimSession s, byte[] pcm, int len) {
        if (talker == s) {
            talkBytes += len;
        }
    }

    synchronized void sessionOpened(SimSession s) {
        sessions.add(s);
    }

    synchronized void sessionClosed(SimSession s) {
        sessions.remove(s);
        viewers.remove(s);
        if (talker == s) {
            talker = null;
        }
    }

    synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    void draw(Picture p, long time, int frameNo, boolean replay) {
        int x, y, bright;
        boolean flip;
        synchronized (this) {
            x = pan;
            y = tilt;
            bright = Integer.parseInt(setting("vicfg", "brightness"));
            flip = "on".equals(setting("vicfg", "flip"));
        }
        SimPicture.draw(p, color, x, y, bright, flip, time, frameNo, replay);
    }

    /** Handles one command of a session; returns the text reply, or null for none. */
    String handle(SimSession s, int code, String body) {
        Map<String, String> a = args(body);
        if ("off".equals(state())) {
            return null;
        }
        if (code == 68) {
            return login(s, a.get("passwd"));
        }
        if (code == 2118) {
            return "var result=\"0\";";
        }
        if (s.level == 0) {
            return null;
        }
        synchronized (this) {
            return command(s, code, a);
        }
    }

    // ---------------------------------------------------------------- commands

    private String login(SimSession s, String pwd) {
        String p = pwd == null ? "" : pwd;
        synchronized (this) {
            s.level = p.equals(password) ? 255 : !guest.isEmpty() && p.equals(guest) ? 3 : 0;
        }
        return s.level == 0 ? "var result=\"257\"; var level=\"0\";" : "var result=\"0\"; var level=\"" + s.level + "\";";
    }

    private String command(SimSession s, int code, Map<String, String> a) {
        String verb = a.get(VERB), act = a.get("act");
        switch (code) {
            case 130: {
                int speed = num(a.get("speed"), 2);
                if (speed < 1 || speed > 3) {
                    s.stopLive();
                    viewers.remove(s);
                    return OK;
                }
                if (!viewers.contains(s) && viewers.size() >= maxViewers) {
                    return "var result=\"259\";";
                }
                viewers.add(s);
                s.startLive(640 >> (speed - 1), 360 >> (speed - 1), "1".equals(a.get("audio")));
                return "var playnum=\"" + viewers.size() + "\";";
            }
            case 134:
                s.stopLive();
                viewers.remove(s);
                return OK;
            case 136:
                return "{\"vinfo\":[{\"xy\":\"640*360\",\"fps\":\"15\"},{\"xy\":\"320*180\",\"fps\":\"15\"},"
                        + "{\"xy\":\"160*90\",\"fps\":\"15\"}]}";
            case 258:
                if ("1".equals(a.get("speech"))) {
                    if (talker != null && talker != s) {
                        return "var result=\"1024\";";
                    }
                    talker = s;
                } else if (talker == s) {
                    talker = null;
                }
                return "var result=\"0\";";
            case 386: {
                final int q = num(a.get("qval"), 50);
                final SimSession session = s;
                s.run(new Runnable() {
                    public void run() {
                        Picture p = SimPicture.picture(640, 360);
                        draw(p, now(), 0, false);
                        session.send(2434, SimPicture.jpeg(p, q));
                    }
                });
                return null;
            }
            case 578:
                return motionDetection(act, a.containsKey("chn"));
            case 580:
            case 582:
                if ("enable".equals(act) || "disable".equals(act)) {
                    group("md").put("m1_enable", "enable".equals(act) ? "1" : "0");
                } else if (a.containsKey("region0")) {
                    for (int i = 0; i < 32; i++) {
                        group("md").put("region" + i, String.valueOf(num(a.get("region" + i), 0)));
                    }
                } else {
                    store("md", a);
                }
                return OK;
            case 648:
                store("wificfg", a);
                group("wificfg").remove("ssid");
                group("wificfg").remove("key");
                group("wificfg").remove("wepid");
                join(decode(a.get("ssid")), decode(a.get("key")));
                return OK;
            case 762:
                a.put("nickname", decode(a.get("nickname")));
                return generic("nickcfg", a);
            case 650: {
                StringBuilder sb = new StringBuilder();
                for (String[] n : NETWORKS) {
                    sb.append("{\"id\":\"").append(n[0]).append("\",\"sig\":\"").append(n[3])
                            .append("\",\"enc\":\"").append(n[2]).append("\"}");
                }
                return sb.toString();
            }
            case 712:
                if ("guest".equals(a.get("name"))) {
                    guest = val(a.get("newpwd"));
                    return "var result=\"0\";";
                }
                if (!password.equals(a.get("passwd"))) {
                    return "var result=\"2\";";
                }
                if (val(a.get("newpwd")).equals(guest)) {
                    return "var result=\"1\";";
                }
                password = val(a.get("newpwd"));
                return "var result=\"0\";";
            case 718:
                return "var time=\"" + new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(now()) + "\"; "
                        + kv(group("date"));
            case 720:
                if (a.containsKey("time")) {
                    try {
                        clockOffset = new SimpleDateFormat("yyyy.M.d.H.m.s").parse(a.remove("time")).getTime()
                                - System.currentTimeMillis();
                    } catch (Exception e) {
                        return "var result=\"1\";";
                    }
                }
                store("date", a);
                return OK;
            case 722:
                return sdTotal == 0 ? "var status=\"umount\"; var free=\"0\"; var total=\"0\";"
                        : "var status=\"mount\"; var free=\"" + Math.max(0, sdTotal - used()) + "\"; var total=\""
                        + sdTotal + "\";";
            case 724:
                if (sdTotal == 0) {
                    return "var result=\"1\";";
                }
                card.clear();
                pushEvent(2, 2, now());
                return OK;
            case 772: {
                int step = num(a.get("step"), 10);
                char[] hw = setting("sysinfo", "hwver").toCharArray();
                if (hw.length > 4 && hw[3] == '1' && ("left".equals(act) || "right".equals(act))) {
                    pan = Math.max(-2000, Math.min(2000, pan + ("left".equals(act) ? -step : step)));
                } else if (hw.length > 4 && hw[4] == '1' && ("up".equals(act) || "down".equals(act))) {
                    tilt = Math.max(-1000, Math.min(1000, tilt + ("up".equals(act) ? -step : step)));
                }
                return null;
            }
            case 776:
                if (a.containsKey("preset")) {
                    group("ptzctrl").put("preset", pan + "," + tilt);
                    return OK;
                }
                return generic("ptzctrl", a);
            case 784: {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : new TreeMap<String, String>(group("videocfg")).entrySet()) {
                    sb.append("var chn=\"").append(e.getKey()).append("\"; var encode=\"").append(e.getValue()).append("\"; ");
                }
                return sb.toString().trim();
            }
            case 782:
                if (!group("videocfg").containsKey(a.get("chn"))) {
                    return "var status=\"1\";";
                }
                group("videocfg").put(a.get("chn"), String.valueOf(num(a.get("encode"), 4)));
                return OK;
            case 834: {
                char[] hw = setting("sysinfo", "hwver").toCharArray();
                return hw.length > 8 && hw[8] == '1' ? planJson(group("recplan")) : plan(group("schedule"), false);
            }
            case 840:
                return OK;
            case 842:
                return replay(s, a);
            case 846:
                s.stopReplay();
                return OK;
            case 848:
            case 850:
                s.pauseReplay(code == 848);
                return OK;
            case 854:
                if ("relation".equals(a.get("type"))) {
                    String aname = val(a.get("aname"));
                    if ("set".equals(act)) {
                        group("relation").put(aname, val(a.get("switch")));
                        return OK;
                    }
                    String on = group("relation").get(aname);
                    return "var _" + aname + "_=\"" + (on == null ? "off" : on) + "\";";
                }
                if ("set".equals(act)) {
                    store("event", a);
                    return OK;
                }
                return plan(group("event"), true);
            case 856:
                return history(num(a.get("year"), 0), num(a.get("month"), 0), num(a.get("day"), 0));
            case 866:
                return !cloudPaid() ? "{}" : SimCloud.list(this, val(a.get("starttime")), val(a.get("endtime")));
            case 868:
                return !cloudPaid() ? "{}" : "{\"data\":{\"accountName\":\"" + SimCloud.ACCOUNT
                        + "\",\"azureKey\":\"" + SimCloud.KEY + "\"}}";
            case 880:
                return keyValueAlarmWindow ? "var enabled=\"" + group("mdtime").get("enabled") + "\"; var starttime=\""
                        + hhmm(group("mdtime").get("starttime")) + "\"; var endtime=\""
                        + hhmm(group("mdtime").get("endtime")) + "\";" : planJson(group("mdtime"));
            case 910:
                return generic("pushcfg", a);
            case 1118:
            case 1120:
            case 1122: {
                List<String> parts = certParts.get(verb);
                if (parts == null) {
                    certParts.put(verb, parts = new ArrayList<String>());
                }
                for (Map.Entry<String, String> e : a.entrySet()) {
                    if (!e.getKey().equals(VERB) && !e.getKey().equals("act")) {
                        parts.add(e.getValue());
                    }
                }
                if (parts.size() >= 4) {
                    StringBuilder whole = new StringBuilder();
                    for (String part : parts) {
                        whole.append(part);
                    }
                    group("certs").put(verb, whole.toString());
                    parts.clear();
                }
                return null;
            }
            default:
                return generic(verb.startsWith("tls") ? "tls" : verb, a);
        }
    }

    /** get/list answers the group's settings; set (or a bare setter) stores what it was given. */
    private String generic(String group, Map<String, String> a) {
        Map<String, String> g = cfg.get(group);
        String act = a.get("act");
        if (g == null) {
            return UNSUPPORTED;
        }
        if ("get".equals(act) || "list".equals(act)) {
            return kv(g);
        }
        if (act == null || "set".equals(act)) {
            store(group, a);
        }
        return OK;
    }

    private String motionDetection(String act, boolean region) {
        Map<String, String> md = group("md");
        if ("motionf".equals(act)) {
            return "var motionf=\"" + md.get("motionf") + "\";";
        }
        if (region) {
            StringBuilder sb = new StringBuilder("var m1_enable=\"" + md.get("m1_enable") + "\"; var chn=\"1\"; var name=\"1\";");
            for (int i = 0; i < 32; i++) {
                sb.append(" var MdRegion[").append(i).append("]=\"").append(md.get("region" + i)).append("\";");
            }
            return sb.toString();
        }
        int sensitivity = 90 - 10 * Math.max(0, Math.min(3, num(md.get("s"), 1)));
        return "var m1_enable=\"" + md.get("m1_enable") + "\"; var m1_name=\"1\"; var m1_type=\"md\"; var m1_x=\"0\"; "
                + "var m1_y=\"0\"; var m1_w=\"100\"; var m1_sensitivity=\"" + sensitivity + "\"; var m1_h=\"100\";";
    }

    /** Weekly plan: mode, [for the alarm plan: ename, type,] then week0..week6 slot lists. */
    private String plan(Map<String, String> g, boolean event) {
        StringBuilder sb = new StringBuilder("var etm=\"" + g.get("etm") + "\";");
        if (event) {
            sb.append(" var ename=\"md\"; var type=\"event\";");
        }
        for (int i = 0; i < 7; i++) {
            String w = val(g.get("week" + i));
            sb.append(" var week").append(i).append("=\"").append(w.equals("none") || w.isEmpty() ? "" : w + ",").append("\";");
        }
        return sb.toString();
    }

    /** Single-period plan (newer firmware): type 1 all day, 2 the period, 3 none. */
    private String planJson(Map<String, String> g) {
        int type = num(g.get("type"), 1);
        return "{\"time\":{\"alldayenabled\":" + (type == 1 ? 1 : 0) + ",\"timesection\":{\"enabled\":"
                + (type == 2 ? 1 : 0) + ",\"cycle\":" + num(g.get("cycle"), 127) + ",\"starttime\":\""
                + hhmm(g.get("starttime")) + "\",\"endtime\":\"" + hhmm(g.get("endtime")) + "\"}}}";
    }

    private String history(int year, int month, int day) {
        StringBuilder m = new StringBuilder();
        for (int d = 1; d <= 31; d++) {
            String marks = new String(dayMarks(year, month, d));
            m.append(marks.indexOf('2') >= 0 ? '2' : marks.indexOf('1') >= 0 ? '1' : '0');
        }
        return "var month=\"" + m + "\"; var day=\"" + new String(dayMarks(year, month, day)) + "\";";
    }

    private String replay(SimSession s, Map<String, String> a) {
        if (sdTotal == 0) {
            return "var result=\"3331\";";
        }
        int hour = num(a.get("hour"), 0);
        char[] marks = dayMarks(num(a.get("year"), 0), num(a.get("month"), 0), num(a.get("day"), 0));
        if (hour < 0 || hour > 23 || marks[hour] == '0') {
            return "var result=\"3330\";";
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(num(a.get("year"), 0), num(a.get("month"), 1) - 1, num(a.get("day"), 1), hour,
                num(a.get("min"), 0), num(a.get("sec"), 0));
        long from = c.getTimeInMillis();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        s.startReplay(from, c.getTimeInMillis() + 3600000L);
        return "var result=\"0\";";
    }

    // ---------------------------------------------------------------- Wi-Fi

    /**
     * After a second the camera tries the network; with a right key it leaves its AP (or old
     * network), drops its sessions and comes online there, telling the app on port 6000.
     */
    private synchronized void join(final String ssid, final String key) {
        if (joining || ssid == null || ssid.isEmpty()) {
            return;
        }
        joining = true;
        TIMER.schedule(new Runnable() {
            public void run() {
                boolean ok = false;
                for (String[] n : NETWORKS) {
                    ok |= n[0].equals(ssid) && ("NONE".equals(n[2]) || n[1].equals(key));
                }
                List<SimSession> drop;
                synchronized (SimCamera.this) {
                    joining = false;
                    if (!ok) {
                        return;
                    }
                    group("wificfg").put("wifissid", ssid);
                    wifiKey = key == null ? "" : key;
                    state = "online";
                    drop = new ArrayList<SimSession>(sessions);
                }
                for (SimSession s : drop) {
                    s.close(true);
                }
                for (int i = 0; i < 3; i++) {
                    announce(i * 1000);
                }
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }

    private void announce(long delay) {
        TIMER.schedule(new Runnable() {
            public void run() {
                if (get(id) != SimCamera.this) {
                    return; // reset since (resetAll): this camera is gone
                }
                try {
                    DatagramSocket socket = new DatagramSocket();
                    byte[] text = ("online " + id).getBytes("UTF-8");
                    socket.send(new DatagramPacket(text, text.length, InetAddress.getLoopbackAddress(), ANNOUNCE_PORT));
                    socket.close();
                } catch (IOException e) {
                    SimSession.log("announce: " + e);
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    // ---------------------------------------------------------------- helpers

    /** A device event for the push service (maintype 1/1 motion, 2/2 SD card formatted). */
    private void pushEvent(int maintype, int subtype, long time) {
        char[] hw = setting("sysinfo", "hwver").toCharArray();
        if (hw.length > 7 && hw[7] == '1') {
            PushNetwork.cameraEvent(id, maintype, subtype, time);
        }
    }

    private Map<String, String> group(String name) {
        Map<String, String> g = cfg.get(name);
        if (g == null) {
            cfg.put(name, g = new LinkedHashMap<String, String>());
        }
        return g;
    }

    private void store(String group, Map<String, String> a) {
        Map<String, String> g = group(group);
        for (Map.Entry<String, String> e : a.entrySet()) {
            String k = e.getKey();
            if (!k.equals(VERB) && !k.equals("act")) {
                g.put(k.equals("quality") ? "rec_quality" : k.equals("reset") ? "ptz_reset_enable" : k, e.getValue());
            }
        }
    }

    private char[] dayMarks(int year, int month, int day) {
        char[] marks = card.get(String.format("%04d%02d%02d", year, month, day));
        return marks != null ? marks : "000000000000000000000000".toCharArray();
    }

    private char[] hours(Calendar c) {
        String key = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
        char[] marks = card.get(key);
        if (marks == null) {
            card.put(key, marks = "000000000000000000000000".toCharArray());
        }
        return marks;
    }

    private long used() {
        long n = 0;
        for (char[] marks : card.values()) {
            for (char m : marks) {
                n += m == '0' ? 0 : HOUR_BYTES;
            }
        }
        return n;
    }

    /** "verb [word] -key value -flag …": the verb under "", each key with its value ("" if none). */
    static Map<String, String> args(String body) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        String[] t = body.trim().split("\\s+");
        m.put(VERB, t[0]);
        for (int i = 1; i < t.length; i++) {
            if (!isKey(t[i]) && !t[i].equals("act")) {
                continue;
            }
            String key = isKey(t[i]) ? t[i].substring(1) : t[i];
            m.put(key, i + 1 < t.length && !isKey(t[i + 1]) ? t[++i] : "");
        }
        return m;
    }

    private static boolean isKey(String token) {
        return token.length() > 1 && token.charAt(0) == '-' && !Character.isDigit(token.charAt(1));
    }

    private static String kv(Map<String, String> g) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : g.entrySet()) {
            sb.append("var ").append(e.getKey()).append("=\"").append(e.getValue()).append("\"; ");
        }
        return sb.toString().trim();
    }

    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String hhmm(String time) {
        String t = val(time).replace(":", "");
        return t.length() >= 4 ? t.substring(0, 4) : "0000";
    }

    private static String val(String s) {
        return s == null ? "" : s;
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }
}
