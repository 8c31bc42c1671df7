/*
 * Tests the alarm-server, HTTP-URL and AWS TLS screens of a simulated PTZ camera. This covers
 * empty-input rejection, saving, and reading values back by reopening the screen. For AWS,
 * certificate files are first written to external storage, and the test checks that each upload
 * reaches the camera Base64-encoded.
 */
package com.lansatro.camera.settings;

import static com.lansatro.camera.settings.Hub.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.util.Base64;

import com.lansatro.camera.R;
import com.ndk.api.sim.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {

    private static final String PTZ = "INEW-010001-PTZAB";

    @Test
    public void alarmServerAndHttpUrl() {
        Activity hub = open(PTZ, "pass1234", "");
        Activity alarm = tap(hub, R.id.set_alarm_server);
        // Port "80" is the alarm screen's default.
        assertEquals("80", text(alarm, R.id.et_port));
        alarm.findViewById(R.id.ensureBtn).performClick();
        // Saving with the server, user and other fields empty is rejected with the not-null alert.
        assertEquals(str(R.string.alert_inputnotnulltext), toast());
        type(alarm, R.id.et_server, "127.0.0.1");
        type(alarm, R.id.et_user, "alarm");
        type(alarm, R.id.et_password, "alarmpw");
        type(alarm, R.id.et_cmd, "/event");
        alarm.findViewById(R.id.ensureBtn).performClick();
        until(alarm::isFinishing);
        assertEquals("127.0.0.1", text(tap(hub, R.id.set_alarm_server), R.id.et_server));

        Activity http = tap(hub, R.id.set_http_url);
        assertEquals("/video.mjpg", text(http, R.id.et_url));
        assertEquals("8080", text(http, R.id.et_port));
        // Clearing the port alone is enough for the same rejection.
        type(http, R.id.et_port, "");
        http.findViewById(R.id.ensureBtn).performClick();
        assertEquals(str(R.string.alert_inputnotnulltext), toast());
        type(http, R.id.et_url, "/live.mjpg");
        type(http, R.id.et_port, "8081");
        http.findViewById(R.id.ensureBtn).performClick();
        until(http::isFinishing);
        Activity again = tap(hub, R.id.set_http_url);
        assertEquals("/live.mjpg", text(again, R.id.et_url));
        assertEquals("8081", text(again, R.id.et_port));
    }

    @Test
    public void awsTlsAndCertificates() throws IOException {
        // These three files are written to the external storage root before the screen opens so
        // that the certificate buttons can read them.
        String[] files = {"AmazonRootCA1.pem", "c33fe1262a-certificate.pem.crt", "c33fe1262a-private.pem.key"};
        for (String f : files) {
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), f));
            out.write(("BEGIN " + f + " 0123456789 END").getBytes());
            out.close();
        }
        Activity hub = open(PTZ, "pass1234", "");
        Activity aws = tap(hub, R.id.set_aws);
        // "0" is the screen's starting `enable` value, and blanking it makes the save fail.
        assertEquals("0", text(aws, R.id.enable));
        type(aws, R.id.enable, "");
        aws.findViewById(R.id.ensureBtn).performClick();
        assertEquals(str(R.string.alert_inputnotnulltext), toast());
        // The three upload buttons are tapped in order, and `cmds` lists their camera keys in the
        // same order as `files`.
        for (int id : new int[]{R.id.ensureBtn2, R.id.ensureBtn3, R.id.ensureBtn4}) aws.findViewById(id).performClick();
        SimCamera cam = SimCamera.get(PTZ);
        String[] cmds = {"severcertificatecmd", "clientcertificatecmd", "clientkeycmd"};
        for (int i = 0; i < 3; i++) {
            // The expected camera value is the file's bytes in URL-safe Base64 with no line
            // breaks.
            String sent = Base64.encodeToString(("BEGIN " + files[i] + " 0123456789 END").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            String cmd = cmds[i];
            // Each upload is polled separately. `sent` and `cmd` are per-iteration copies that the
            // lambda can capture.
            until(() -> sent.equals(cam.setting("certs", cmd)));
        }
        type(aws, R.id.enable, "1");
        type(aws, R.id.clientenable, "1");
        type(aws, R.id.clientpasswd, "tlspass");
        aws.findViewById(R.id.ensureBtn).performClick();
        until(aws::isFinishing);
        Activity again = tap(hub, R.id.set_aws);
        // The reopened screen must show both enable flags and the client password as saved.
        assertEquals("1", text(again, R.id.enable));
        assertEquals("1", text(again, R.id.clientenable));
        assertEquals("tlspass", text(again, R.id.clientpasswd));
    }
}
