/*
 * Runs the four REST consumer clients against a local `KafkaRestProxy` stub: create a consumer,
 * subscribe it to topics, read records, delete it. Each helper clears `result`, starts one client
 * through `excute` with a callback that fills slot 0 or slot 1, then polls until a slot is set.
 * `start` builds a fresh stub for each test and publishes its address as a system property, and
 * `stop` removes both. This keeps consumer names and records from carrying over between tests.
 * `feed` writes records straight to the stub, outside the clients.
 */
package com.lansatro.camera.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import stubs.kafka.KafkaRestProxy;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KafkaClientsTest {

    private KafkaRestProxy proxy;
    /**
     * Shared by every helper; only one call is in flight at a time, and its callback writes here.
     */
    private final String[] result = new String[2];   // [0] success body, [1] error message

    @Before
    public void start() throws Exception {
        proxy = new KafkaRestProxy(0);
        // The stub's address goes into `kafka.rest.url`, which `stop` clears so it does not
        // outlive the test.
        System.setProperty("kafka.rest.url", proxy.url());
    }

    @After
    public void stop() {
        proxy.stop();
        System.clearProperty("kafka.rest.url");
    }

    private void await() throws InterruptedException {
        // Polls at most 500 × 10 ms, about 5 s, idling the main looper each round so callbacks
        // posted to it run. On timeout it returns quietly with both slots null, and the caller's
        // assertion fails.
        for (int i = 0; i < 500 && result[0] == null && result[1] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void reset() {
        // Without this, an answer left from the previous call would end the next wait at once.
        result[0] = result[1] = null;
    }

    private void create(String name) throws InterruptedException {
        reset();
        // Success stores the body and failure stores the exception message. The same pattern
        // repeats in the other three helpers.
        new testLogin1(name).excute(new testLogin1.Callback() {
            public void onSucess(String json) { result[0] = json; }
            public void onError(Exception e) { result[1] = e.getMessage(); }
        });
        await();
    }

    private void subscribe(String name, String... topics) throws InterruptedException {
        reset();
        new testLogin01(name, Arrays.asList(topics)).excute(new testLogin01.Callback() {
            public void onSucess(String json) { result[0] = json; }
            public void onError(Exception e) { result[1] = e.getMessage(); }
        });
        await();
    }

    private void read(String name) throws InterruptedException {
        reset();
        new testLogin2(name).excute(new testLogin2.Callback() {
            public void onSucess(String json) { result[0] = json; }
            public void onError(Exception e) { result[1] = e.getMessage(); }
        });
        await();
    }

    private void delete(String name) throws InterruptedException {
        reset();
        new testLogin3(name).excute(new testLogin3.Callback() {
            public void onSucess(String json) { result[0] = json; }
            public void onError(Exception e) { result[1] = e.getMessage(); }
        });
        await();
    }

    private void feed(String topic, String value) throws Exception {
        // Posts through the stub's own topics endpoint in the REST v2 JSON format, so records
        // exist without a producer in the app.
        HttpURLConnection c = (HttpURLConnection) new URL(proxy.url() + "/topics/" + topic).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/vnd.kafka.json.v2+json");
        OutputStream out = c.getOutputStream();
        // The value goes into the JSON as it stands, so it must be plain text without quotes or
        // backslashes.
        out.write(("{\"records\":[{\"value\":\"" + value + "\"}]}").getBytes("UTF-8"));
        out.close();
        // A non-200 answer means the record was not taken, and the read test would check nothing.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void createConsumerOnceOnly() throws Exception {
        create("app1");
        assertTrue(result[0], result[0].contains("\"instance_id\":\"app1\""));
        // A second create under the same name must fail with 409.
        create("app1");
        assertEquals("response code 409", result[1]);
    }

    @Test
    public void subscribeNeedsAnExistingConsumer() throws Exception {
        subscribe("nobody", "CAM-000001");
        assertEquals("response code 404", result[1]);
        create("app2");
        subscribe("app2", "CAM-000001");
        assertNull(result[1]);
        // A successful subscribe answers with an empty body.
        assertEquals("", result[0]);
    }

    @Test
    public void readGivesSubscribedRecordsOnce() throws Exception {
        create("app3");
        subscribe("app3", "CAM-000001");
        feed("CAM-000001", "motion");
        // Written to a topic the consumer did not subscribe to, so it must not be read.
        feed("CAM-000002", "other");
        read("app3");
        JSONArray records = new JSONArray(result[0]);
        assertEquals(1, records.length());
        assertEquals("motion", records.getJSONObject(0).getString("value"));
        // The second read is empty, so each record is handed out once.
        read("app3");
        assertEquals(0, new JSONArray(result[0]).length());
    }

    @Test
    public void deleteEndsTheConsumer() throws Exception {
        create("app4");
        delete("app4");
        // Delete reports success as the body "200"; afterwards the consumer is gone, and a read
        // gets 404.
        assertEquals("200", result[0]);
        read("app4");
        assertEquals("response code 404", result[1]);
    }
}
