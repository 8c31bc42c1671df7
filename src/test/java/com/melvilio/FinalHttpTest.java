/*
 * Runs FinalHttp's GET, POST, cached and upload calls against a JDK HttpServer started on a free
 * loopback port before each test and stopped after it. The server counts requests per path in
 * hits, so a test can tell a real request from a cache answer and can count retries. Results come
 * to a Handler on the main looper, which copies each Message into got. next() sleeps and idles
 * Robolectric's main looper until one more message lands, so each FinalHttp call is followed by
 * one next(), in call order.
 */
package com.melvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** FinalHttp against an HTTP server on 127.0.0.1: each call's result reaches its Handler as what 0 (obj) or what 1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FinalHttpTest {

    private HttpServer server;
    private String base;
    /**
     * Requests counted per path, written by the server's threads while the test thread reads it,
     * hence the concurrent map; merge starts a path at 1 and adds 1 per request.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final List<Message> got = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles msg once handleMessage returns, which
            // would clear what and obj in a stored reference.
            Message m = new Message();
            m.copyFrom(msg);
            got.add(m);
        }
    };
    private final FinalHttp http = FinalHttp.getInstance();

    /** Each path answers: /fail 500; /upload after 300 ms with the request body; others with "METHOD body" or JSON. */
    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) {
                try {
                    String path = ex.getRequestURI().getPath();
                    // Counted before any reply is built, so /fail requests and slow uploads count
                    // too.
                    hits.merge(path, 1, Integer::sum);
                    String body = read(ex.getRequestBody());
                    String reply = ex.getRequestMethod() + " " + body;
                    if (path.equals("/map")) reply = "{\"id\":7,\"cams\":[{\"did\":\"A\"}]}";
                    if (path.equals("/list")) reply = "[{\"did\":\"A\"},{\"did\":\"B\"}]";
                    // The delay keeps the upload open long enough for the test to see the dialog
                    // showing.
                    if (path.equals("/upload")) Thread.sleep(300);
                    byte[] b = reply.getBytes("UTF-8");
                    ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, b.length);
                    ex.getResponseBody().write(b);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    // Closing in finally ends the exchange even when the handler throws, so the
                    // client is not left waiting.
                    ex.close();
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at the end of the body; an empty body gives "".
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /** Lets the tasks run until the handler has received one more message, and returns it. */
    private Message next() throws InterruptedException {
        // Sleeping lets FinalHttp's background work run, and idle() then delivers whatever it
        // posted; after 1000 rounds of 10 ms the assertion fails and reports the count.
        int want = got.size() + 1;
        for (int i = 0; i < 1000 && got.size() < want; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("handler messages", want, got.size());
        return got.get(want - 1);
    }

    private static HashMap<String, String> form(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        // Keys and values alternate; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void getHandsStringMapAndListToTheHandler() throws Exception {
        http.getString(base + "/hello?x=1", handler);
        Message m = next();
        assertEquals(0, m.what);
        // A GET has an empty body, so the server replies "GET " and trim leaves "GET".
        assertEquals("GET", ((String) m.obj).trim());

        http.getMap(base + "/map", handler);
        Map<?, ?> map = (Map<?, ?>) next().obj;
        // assertEquals compares with Integer 7, so this passes only if the JSON parser gives small
        // whole numbers as Integer, not Long or Double.
        assertEquals(7, map.get("id"));
        assertEquals("A", ((Map<?, ?>) ((List<?>) map.get("cams")).get(0)).get("did"));

        http.getList(base + "/list", handler);
        List<?> list = (List<?>) next().obj;
        assertEquals(2, list.size());
        assertEquals("B", ((Map<?, ?>) list.get(1)).get("did"));
    }

    @Test
    public void postSendsTheFormUtf8AndConvertsTheReply() throws Exception {
        http.postString(base + "/echo", form("name", "张三", "did", "CAM-1"), handler);
        String echo = ((String) next().obj).trim();
        assertTrue(echo, echo.startsWith("POST "));
        // The two characters are three UTF-8 bytes each, so the form must be percent-encoded as
        // UTF-8 to give these six escapes.
        assertTrue(echo, echo.contains("name=%E5%BC%A0%E4%B8%89"));
        assertTrue(echo, echo.contains("did=CAM-1"));

        http.postList(base + "/list", form("a", "1"), handler);
        assertEquals(2, ((List<?>) next().obj).size());
        http.postMap(base + "/map", form("a", "1"), handler);
        assertEquals(7, ((Map<?, ?>) next().obj).get("id"));
    }

    @Test
    public void cacheAnswersRepeatsUntilRemovedOrCleared() throws Exception {
        String url = base + "/c";
        http.getCacheString(url, handler);
        next();
        http.getCacheString(url, handler);
        assertEquals("GET", ((String) next().obj).trim());
        // The second call was answered from the cache: the server still saw one request.
        assertEquals(1, (int) hits.get("/c"));
        http.removeCache(url);
        http.getCacheString(url, handler);
        next();
        assertEquals(2, (int) hits.get("/c"));

        HashMap<String, String> p = form("b", "2", "a", "1");
        // The GET answer for the same URL is cached, yet this POST reaches the server (3 hits), so
        // GET and POST entries are kept apart.
        http.postCacheString(url, p, handler);
        next();
        http.postCacheString(url, form("a", "1", "b", "2"), handler);   // same fields, other order
        // The reply is the first request's echo, so the cache matches forms by content whatever
        // order they were built in.
        assertEquals("POST a=1&b=2", ((String) next().obj).trim());
        assertEquals(3, (int) hits.get("/c"));
        // Different field values are a different entry: hit 4.
        http.postCacheString(url, form("a", "9"), handler);
        next();
        assertEquals(4, (int) hits.get("/c"));
        http.removeCache(url, p);
        http.postCacheString(url, p, handler);
        next();
        assertEquals(5, (int) hits.get("/c"));

        // clearCache drops every entry, so the next GET makes hit 6.
        http.clearCache();
        http.getCacheString(url, handler);
        next();
        assertEquals(6, (int) hits.get("/c"));
    }

    @Test
    public void uploadWithProgressDialogSendsFieldsAndFile() throws Exception {
        File f = File.createTempFile("snap", ".jpg");
        f.deleteOnExit();
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) ('a' + i % 26);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        HashMap<String, File> files = new HashMap<>();
        files.put("pic", f);
        // ProgressDialog needs a started activity's window to show.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // 2 s timeout; the server answers after 300 ms
        http.uploadProgressString(base + "/upload", form("did", "CAM-1"), files, handler, dialog, 2);
        // Runs what the call posted to the main looper, which is where the dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        Message m = next();
        assertEquals(0, m.what);
        String body = (String) m.obj;
        assertTrue(body.contains("name=\"did\"") && body.contains("CAM-1"));
        assertTrue(body.contains("filename=\"" + f.getName() + "\"") && body.contains(new String(data, "UTF-8")));
        // Progress reaches 100 once the 20000 bytes are sent, and the dialog is dismissed after
        // the reply.
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());

        http.uploadString(base + "/upload", form("did", "CAM-2"), files, handler, 2);
        assertTrue(((String) next().obj).contains("CAM-2"));
        // Each upload reached the server once.
        assertEquals(2, (int) hits.get("/upload"));
    }

    @Test
    public void failuresGiveWhat1() throws Exception {
        // Three hits from one call: a non-200 reply is tried three times before what 1 is sent.
        http.getString(base + "/fail", handler);            // non-200: retried, then what 1
        assertEquals(1, next().what);
        assertEquals(3, (int) hits.get("/fail"));
        http.getCacheString(base + "/fail", handler);       // failures are not cached
        assertEquals(1, next().what);
        // Three more hits: nothing was cached from the failure, and the retries apply to the
        // cached call too.
        assertEquals(6, (int) hits.get("/fail"));

        ProgressDialog dialog = new ProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
        HashMap<String, File> files = new HashMap<>();
        // An empty temporary file is enough here: the request fails on the status, not the
        // content.
        files.put("pic", File.createTempFile("snap", ".jpg"));
        http.uploadProgressString(base + "/fail", form(), files, handler, dialog, 2);
        assertEquals(1, next().what);
        // A failed upload also dismisses its dialog.
        assertFalse(dialog.isShowing());

        // With the server stopped, connections are refused and both calls end in what 1.
        server.stop(0);                                     // server down
        http.postString(base + "/echo", form("a", "1"), handler);
        assertEquals(1, next().what);
        http.uploadString(base + "/upload", form(), files, handler, 2);
        assertEquals(1, next().what);
    }
}
