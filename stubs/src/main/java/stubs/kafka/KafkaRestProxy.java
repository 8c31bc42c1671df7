/*
 * Stand-in for a Kafka REST proxy (v2 API), which can't be had here. It serves the calls of the
 * com.lansatro.camera.kafka clients on this machine: consumer instances, their subscriptions,
 * records fed to topics, record fetches and deletion, with the status codes the v2 API gives.
 * Records are kept in memory, one partition per topic.
 */
package stubs.kafka;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KafkaRestProxy implements HttpHandler {

    private static class Consumer {
        final List<String> topics = new ArrayList<String>();
        final Map<String, Integer> positions = new HashMap<String, Integer>();
    }

    private final Map<String, List<JSONObject>> topics = new HashMap<String, List<JSONObject>>();
    private final Map<String, Consumer> consumers = new HashMap<String, Consumer>();
    private final HttpServer server;

    /** Starts the proxy on 127.0.0.1; port 0 takes a free one. */
    public KafkaRestProxy(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().substring(1).split("/");
            String method = ex.getRequestMethod();
            synchronized (this) {
                if (p.length == 2 && p[0].equals("topics") && method.equals("POST")) {
                    produce(ex, p[1]);
                } else if (p.length == 2 && p[0].equals("consumers") && method.equals("POST")) {
                    create(ex, p[1]);
                } else if (p.length >= 4 && p[0].equals("consumers") && p[2].equals("instances")) {
                    String key = p[1] + "/" + p[3];
                    Consumer c = consumers.get(key);
                    if (c == null) {
                        error(ex, 404, 40403, "Consumer instance not found.");
                    } else if (p.length == 4 && method.equals("DELETE")) {
                        consumers.remove(key);
                        send(ex, 204, null);
                    } else if (p.length == 5 && p[4].equals("subscription") && method.equals("POST")) {
                        // Only a topics list is read; the v2 proxy also accepts topic_pattern,
                        // which here throws and ends in the 422 from handle.
                        JSONArray list = new JSONObject(body(ex)).getJSONArray("topics");
                        c.topics.clear();
                        for (int i = 0; i < list.length(); i++) c.topics.add(list.getString(i));
                        send(ex, 204, null);
                    } else if (p.length == 5 && p[4].equals("records") && method.equals("GET")) {
                        records(ex, c);
                    } else {
                        error(ex, 405, 40501, "HTTP method not allowed.");
                    }
                } else {
                    error(ex, 404, 404, "HTTP 404 Not Found");
                }
            }
        } catch (Exception e) {
            error(ex, 422, 42201, "Unprocessable entity: " + e.getMessage());
        }
    }

    private void produce(HttpExchange ex, String topic) throws Exception {
        JSONArray records = new JSONObject(body(ex)).getJSONArray("records");
        List<JSONObject> log = topics.get(topic);
        if (log == null) topics.put(topic, log = new ArrayList<JSONObject>());
        JSONArray offsets = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            JSONObject stored = new JSONObject().put("topic", topic).put("key", r.opt("key"))
                    .put("value", r.opt("value")).put("partition", 0).put("offset", log.size());
            offsets.put(new JSONObject().put("partition", 0).put("offset", log.size()));
            log.add(stored);
        }
        send(ex, 200, new JSONObject().put("offsets", offsets).toString());
    }

    /**
     * The request's format and auto.offset.reset fields are ignored and name is required, whereas
     * the v2 proxy makes up a name when none is given and later matches Accept against the chosen
     * format.
     */
    private void create(HttpExchange ex, String group) throws Exception {
        JSONObject req = new JSONObject(body(ex));
        String name = req.getString("name");
        if (consumers.containsKey(group + "/" + name)) {
            error(ex, 409, 40902, "Consumer instance with the specified name already exists.");
            return;
        }
        consumers.put(group + "/" + name, new Consumer());
        send(ex, 200, new JSONObject().put("instance_id", name)
                .put("base_uri", url() + "/consumers/" + group + "/instances/" + name).toString());
    }

    private void records(HttpExchange ex, Consumer c) throws Exception {
        String accept = ex.getRequestHeaders().getFirst("Accept");
        if (accept == null || !accept.contains("application/vnd.kafka.json.v2+json")) {
            error(ex, 406, 40601, "Consumer format does not match the embedded format requested.");
            return;
        }
        JSONArray out = new JSONArray();
        for (String t : c.topics) {
            List<JSONObject> log = topics.get(t);
            // A new consumer starts each topic at offset 0, so it also gets records produced
            // before it subscribed; the v2 proxy, unless told otherwise, starts at the latest
            // offset.
            int pos = c.positions.containsKey(t) ? c.positions.get(t) : 0;
            // Every pending record comes back in one fetch, and the timeout and max_bytes query
            // parameters are ignored.
            for (; log != null && pos < log.size(); pos++) out.put(log.get(pos));
            c.positions.put(t, pos);
        }
        send(ex, 200, out.toString());
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    private static void error(HttpExchange ex, int status, int code, String message) throws IOException {
        send(ex, status, "{\"error_code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}");
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] data = json == null ? new byte[0] : json.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.kafka.v2+json");
        ex.sendResponseHeaders(status, json == null ? -1 : data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }
}
