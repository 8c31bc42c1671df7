/*
 * Stand-in for the vendor's push servers, which can't be had here; they run in this process and no
 * connection is opened to any address. NDT_API hands them its datagrams and DPS_API reads from them.
 * - Query servers (the DIDs in QUERY_DIDS): "DID=<did>&" is answered with
 *   "DID=<did>&Subs=<n>,<sub DID 1>,...,<sub DID n>,UTCT=0x<server time>&".
 * - Subscribe servers (SUBSCRIBE_DIDS, one shared table of subscriptions per device and token):
 *   "DID=..&CH=..&AG=..&APP=..&INFO=<token>&ACT=Subscribe|UnSubscribe|ChkSubscribe&UTCT=..&" (any order)
 *   is answered with "RET=OK&UTCT=0x..&" (or RET=<reason>) and, for ChkSubscribe,
 *   "List=<did>:<ch>,...&UTCT=0x..&" listing that device's channels for that token and agent.
 * - Push server: hands out DPS tokens and queues notifications per token, read by DPS_RecvNotify as
 *   {"title":..,"content":..,"custom_content":base64(base64({"id":did,"t":secs,"m":..,"s":..,"p":""}))}.
 * Datagrams are WiPN_StringEncDec text under SERVER_KEY; one that does not decrypt to a request
 * beginning with "DID=" gets no answer.
 */
package com.torbemex.ppcs_api.sim;

import com.lansatro.camera.utils.WiPN_StringEncDec;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PushNetwork {

    /** The WiPN key the servers share with the app (NoticeUtil.gEncDecKey). */
    public static volatile String SERVER_KEY = "YOUR_DPS_KEY";

    public static final List<String> QUERY_DIDS = Arrays.asList("INEW-000003-BYRYY", "INEW-000004-HMJZD",
            "INEW-000005-HTHEH", "INEW-000006-XCCEH", "INEW-000007-CEVKC", "INEW-000008-MJTFP");
    public static final List<String> SUBSCRIBE_DIDS = Arrays.asList("SUBS-000001-AAAAA", "SUBS-000002-BBBBB");

    /** Notifications kept per token while nobody reads them; older ones are dropped. */
    private static final int QUEUE_LIMIT = 100;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static class Subscription {
        final String did, ch, agent, token;

        Subscription(String did, String ch, String agent, String token) {
            this.did = did;
            this.ch = ch;
            this.agent = agent;
            this.token = token;
        }

        boolean same(Subscription o) {
            return did.equals(o.did) && ch.equals(o.ch) && agent.equals(o.agent) && token.equals(o.token);
        }
    }

    private static final List<Subscription> subscriptions = new ArrayList<Subscription>();
    private static final Map<String, LinkedBlockingQueue<String>> pushQueues = new HashMap<String, LinkedBlockingQueue<String>>();
    private static final SecureRandom random = new SecureRandom();
    private static final WiPN_StringEncDec cipher = new WiPN_StringEncDec();

    /**
     * A camera event (maintype/subtype as in DPS_Service: 1 motion, 2 SD card, 3 battery, 4 motion
     * alarm, 5 temperature): queues one notification to every DPS token subscribed to did.
     */
    public static void cameraEvent(String did, int maintype, int subtype, long timeMillis) {
        List<String> tokens = new ArrayList<String>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.did.equals(did) && s.agent.equals("DPS") && !tokens.contains(s.token)) {
                    tokens.add(s.token);
                }
            }
        }
        if (tokens.isEmpty()) {
            return;
        }
        String message;
        try {
            JSONObject inner = new JSONObject();
            inner.put("id", did);
            inner.put("t", timeMillis / 1000);
            inner.put("m", maintype);
            inner.put("s", subtype);
            inner.put("p", "");
            String once = Base64.getEncoder().encodeToString(inner.toString().getBytes(UTF8));
            JSONObject outer = new JSONObject();
            outer.put("title", did);
            outer.put("content", "Event " + maintype + "-" + subtype);
            outer.put("custom_content", Base64.getEncoder().encodeToString(once.getBytes(UTF8)));
            message = outer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (String token : tokens) {
            LinkedBlockingQueue<String> q = queue(token);
            q.offer(message);
            while (q.size() > QUEUE_LIMIT) {
                q.poll();
            }
        }
    }

    /** Test hook: whether token holds a DPS subscription to did on the subscribe servers. */
    public static boolean isSubscribed(String did, String token) {
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.did.equals(did) && s.token.equals(token) && s.agent.equals("DPS")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Push server: a new 32-character token. */
    public static String acquireToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(random.nextInt(36)));
        }
        queue(sb.toString());
        return sb.toString();
    }

    /** Push server: the next notification for token, or null after timeoutMs. */
    public static String takeNotification(String token, long timeoutMs) throws InterruptedException {
        return queue(token).poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private static LinkedBlockingQueue<String> queue(String token) {
        synchronized (pushQueues) {
            LinkedBlockingQueue<String> q = pushQueues.get(token);
            if (q == null) {
                q = new LinkedBlockingQueue<String>();
                pushQueues.put(token, q);
            }
            return q;
        }
    }

    /** True when a server answers at did. */
    public static boolean isServer(String did) {
        return QUERY_DIDS.contains(did) || SUBSCRIBE_DIDS.contains(did);
    }

    /**
     * A datagram to the server at did: returns its encrypted answer (zero-terminated), or null when
     * there is no such server or the datagram does not decrypt.
     */
    public static byte[] datagram(String did, byte[] data, int len) {
        if (!isServer(did) || data == null) {
            return null;
        }
        byte[] key = SERVER_KEY.getBytes();
        byte[] plain = new byte[Math.max(len, 1)];
        if (cipher.iPN_StringDnc(key, Arrays.copyOf(data, Math.min(len, data.length)), plain, plain.length) <= 0) {
            return null;
        }
        int end = 0;
        while (plain[end] != 0) {
            end++;
        }
        String text = new String(plain, 0, end, UTF8);
        if (!text.startsWith("DID=")) {
            return null;
        }
        Map<String, String> req = fields(text);
        String utct = "UTCT=0x" + Long.toHexString(System.currentTimeMillis() / 1000) + "&";
        String reply;
        if (QUERY_DIDS.contains(did)) {
            if (empty(req.get("DID"))) {
                return null;
            }
            StringBuilder sb = new StringBuilder("DID=" + req.get("DID") + "&Subs=" + SUBSCRIBE_DIDS.size() + ",");
            for (String sub : SUBSCRIBE_DIDS) {
                sb.append(sub).append(',');
            }
            reply = sb.append(utct).toString();
        } else {
            reply = subscribe(req) + utct;
        }
        byte[] r = reply.getBytes(UTF8);
        byte[] out = new byte[2 * r.length + 3];
        cipher.iPN_StringEnc(key, r, out, out.length);
        return out;
    }

    /** Subscribe server: the answer to one request, up to its UTCT field. */
    private static String subscribe(Map<String, String> req) {
        String did = req.get("DID"), act = req.get("ACT");
        String ch = empty(req.get("CH")) ? "0" : req.get("CH");
        String agent = empty(req.get("AG")) ? "DPS" : req.get("AG");
        String token = req.get("INFO");
        if ("ChkSubscribe".equals(act)) {
            StringBuilder list = new StringBuilder();
            synchronized (subscriptions) {
                for (Subscription s : subscriptions) {
                    if (s.did.equals(did) && s.agent.equals(agent) && s.token.equals(token)) {
                        list.append(list.length() > 0 ? "," : "").append(s.did).append(':').append(s.ch);
                    }
                }
            }
            return "List=" + list + "&";
        }
        if (empty(did) || empty(token) || !ch.matches("[0-9]+")
                || !("Subscribe".equals(act) || "UnSubscribe".equals(act))) {
            return "RET=InvalidParameter&";
        }
        Subscription sub = new Subscription(did, ch, agent, token);
        synchronized (subscriptions) {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (subscriptions.get(i).same(sub)) {
                    subscriptions.remove(i);
                }
            }
            if ("Subscribe".equals(act)) {
                subscriptions.add(sub);
            }
        }
        return "RET=OK&";
    }

    /** "K1=V1&K2=V2&" as a map. */
    private static Map<String, String> fields(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return map;
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }
}
