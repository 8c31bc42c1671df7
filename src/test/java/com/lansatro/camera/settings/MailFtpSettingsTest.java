/*
 * Tests the e-mail, FTP upload, FTP firmware-update and FTP server screens of a simulated PTZ
 * camera. Each test opens a screen from the hub, checks its default or empty-input behaviour,
 * fills fields, and saves. It then confirms the value in `SimCamera` or by reopening the screen.
 */
package com.lansatro.camera.settings;

import static com.lansatro.camera.settings.Hub.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lansatro.camera.R;
import com.ndk.api.sim.SimCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailFtpSettingsTest {

    private static final String PTZ = "INEW-010001-PTZAB";

    @Test
    public void emailWithPresetAndTestMail() {
        Activity hub = open(PTZ, "pass1234", "");
        Activity mail = tap(hub, R.id.set_email);
        // Port 25 is the screen's default before any preset is chosen.
        assertEquals("25", text(mail, R.id.et_port));
        mail.findViewById(R.id.img_email).performClick();
        // Row 0 of the preset list dialog fills in server "smtp.gmail.com", port 465 and
        // encryption on.
        choose(0);
        assertEquals("smtp.gmail.com", text(mail, R.id.et_server_name));
        assertEquals("465", text(mail, R.id.et_port));
        assertTrue(on(mail, R.id.cb_encrypt));
        type(mail, R.id.et_sender, "cam@gmail.com");
        type(mail, R.id.et_pwd, "apppass");
        type(mail, R.id.et_receiver2, "me@example.com");
        mail.findViewById(R.id.email_test_btn).performClick();
        // The first test-mail tap shows the tip. A second tap while that request is pending gives
        // the repeat alert.
        assertEquals(str(R.string.email_set_tip), toast());
        mail.findViewById(R.id.email_test_btn).performClick();
        assertEquals(str(R.string.repeatalert), toast());
        mail.findViewById(R.id.ensureBtn).performClick();
        until(mail::isFinishing);
        assertEquals("smtp.gmail.com", SimCamera.get(PTZ).setting("email", "emailserver"));
        Activity again = tap(hub, R.id.set_email);
        assertEquals("smtp.gmail.com", text(again, R.id.et_server_name));
        assertEquals("cam@gmail.com", text(again, R.id.et_sender));
        assertEquals("apppass", text(again, R.id.et_pwd));
        // Receiver 1 was never typed, so the reopened screen shows the value the simulated camera
        // already held.
        assertEquals("to@Email.com", text(again, R.id.et_receiver1));
        assertEquals("me@example.com", text(again, R.id.et_receiver2));
        assertTrue(on(again, R.id.cb_encrypt));
    }

    @Test
    public void ftpUpload() {
        Activity hub = open(PTZ, "pass1234", "");
        Activity ftp = tap(hub, R.id.set_ftp);
        assertEquals("21", text(ftp, R.id.et_port));
        assertFalse(on(ftp, R.id.switch_ftp));
        ftp.findViewById(R.id.ensureBtn).performClick();
        // Saving with the required fields empty shows the not-null alert and keeps the screen
        // open.
        assertEquals(str(R.string.alert_inputnotnulltext), toast());
        type(ftp, R.id.et_ip_address, "127.0.0.1");
        type(ftp, R.id.et_username, "ftpuser");
        type(ftp, R.id.et_password, "ftppass");
        ftp.findViewById(R.id.switch_ftp).performClick();
        // Once the upload switch is turned on, the address field is no longer enabled.
        assertFalse(ftp.findViewById(R.id.et_ip_address).isEnabled());
        ftp.findViewById(R.id.ensureBtn).performClick();
        until(ftp::isFinishing);
        assertEquals(str(R.string.success_modify_toast), toast());
        Activity again = tap(hub, R.id.set_ftp);
        assertTrue(on(again, R.id.switch_ftp));
        assertEquals("127.0.0.1", text(again, R.id.et_ip_address));
        assertEquals("ftppass", text(again, R.id.et_password));
    }

    @Test
    public void ftpUpdateAndFtpServer() {
        Activity hub = open(PTZ, "pass1234", "");
        Activity update = tap(hub, R.id.set_ftp_update);
        // The update screen is identified by its title text.
        assertEquals(str(R.string.text_ftpupdate_title), text(update, R.id.title));
        type(update, R.id.et_ip_address_update, "127.0.0.1/fw.bin");
        type(update, R.id.et_username_update, "fw");
        type(update, R.id.et_password_update, "fwpass");
        update.findViewById(R.id.ensureBtn).performClick();
        until(update::isFinishing);
        // The firmware URL is stored by the camera under `ftpcmd`/`url`.
        assertEquals("127.0.0.1/fw.bin", SimCamera.get(PTZ).setting("ftpcmd", "url"));

        Activity server = tap(hub, R.id.set_ftp_server);
        assertEquals("21", text(server, R.id.et_ftp_port));
        type(server, R.id.et_ftp_server, "127.0.0.1");
        type(server, R.id.et_ftp_username, "up");
        type(server, R.id.et_ftp_psw, "uppass");
        type(server, R.id.et_ftp_prefix, "cam1_");
        // The Save button is bound through `android:onClick` and has no id, so it is found by its
        // label.
        button(server, "Save").performClick();
        until(server::isFinishing);
        Activity again = tap(hub, R.id.set_ftp_server);
        assertEquals("127.0.0.1", text(again, R.id.et_ftp_server));
        // Reopening the screen must show both the server and the file-name prefix as saved.
        assertEquals("cam1_", text(again, R.id.et_ftp_prefix));
    }
}
