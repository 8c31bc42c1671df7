/*
 * Checks the camera-side network settings reached from the camera's settings hub, against a
 * simulated camera that is online. The @Before method saves the camera, waits for its sysinfo and
 * opens CameraSetActivity into the shared settings field. Each test then reaches its screen
 * through menu(), which taps an item, opens the started screen and gives it 800 ms to read from
 * the camera. Results are checked in toasts and in the values SimCamera reports for netcfg,
 * wificfg and the push screen's fields.
 */
package com.lansatro.camera.cameranet;

import static com.lansatro.camera.adddevice.Phone.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.*;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.*;
import com.lansatro.camera.view.SwitchButton;
import com.ndk.api.sim.SimCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** The camera's own network, from its settings hub: Wi-Fi client, DHCP or static address, push server. */
@RunWith(RobolectricTestRunner.class)
public class CameraNetworkTest {
    private static final String CAM = "INEW-010002-BULLT";
    /**
     * Set fresh by openSettings before each test; menu() taps its items.
     */
    private CameraSetActivity settings;

    /** Home → the online camera's settings button → its settings hub. */
    @Before
    public void openSettings() {
        reset();
        AppStart.saveCamera(CAM, "bullet99", "Porch", "");
        MainActivity main = AppStart.start();
        // until returns after 5 s even when the type never turns non-negative, so the click below
        // runs either way.
        until(() -> MainActivity.list.get(0).getType_Major() >= 0); // sysinfo read after the login
        click(main, R.id.setBtn);
        settings = open(CameraSetActivity.class);
    }

    /** The camera's network and its own scan; a short key is refused; the camera joins another network. */
    @Test
    public void wifiClient() {
        NetSetActivity net = menu(R.id.set_wifi, NetSetActivity.class);
        assertEquals("HomeNet", text(net, R.id.device_wifi_text));
        ListView list = net.findViewById(R.id.net_list);
        // The camera's own scan lists three networks; row 1 is Office-5G.
        assertEquals(3, list.getAdapter().getCount());
        // No row view is passed; the list's click listener gets only position 1 and id 1.
        list.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Office-5G", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.builder_psw)).setText("office");
        dialog.findViewById(R.id.builder_ok).performClick();
        assertEquals("The Wi-Fi password must be at least 8 characters", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.builder_psw)).setText("office1357");
        dialog.findViewById(R.id.builder_ok).performClick();
        // Sending takes 1.5 s of run time before the toast, the closing of NetSetActivity and the
        // camera's new SSID are checked.
        AppStart.run(1500);
        assertTrue(ShadowToast.showedToast("Wi-Fi settings sent"));
        assertTrue(net.isFinishing());
        assertEquals("Office-5G", SimCamera.get(CAM).setting("wificfg", "wifissid"));
    }

    /** DHCP on; every field is required (the camera has no second DNS); a static address is saved on the camera. */
    @Test
    public void dhcpOrStaticAddress() {
        DHCPActivity dhcp = menu(R.id.set_dhcp, DHCPActivity.class);
        SwitchButton on = dhcp.findViewById(R.id.switch_dhcp);
        assertTrue(on.getState());
        // With DHCP on, the address field shows the camera's current address and is not editable.
        assertEquals("127.0.0.23", text(dhcp, R.id.et_ip_address));
        assertFalse(dhcp.findViewById(R.id.et_ip_address).isEnabled());
        // The switch is turned off for a static address, and the first submit with the fields
        // empty is refused.
        on.performClick();
        click(dhcp, R.id.ensureBtn);
        assertEquals("Input cannot be empty", ShadowToast.getTextOfLatestToast());
        type(dhcp, R.id.et_ip_address, "127.0.0.50");
        type(dhcp, R.id.et_adns, "127.0.0.2");
        click(dhcp, R.id.ensureBtn);
        AppStart.run(800);
        assertEquals("Changed successfully", ShadowToast.getTextOfLatestToast());
        // After the save, the camera holds dhcpflag "0" together with the typed address.
        assertEquals("0", SimCamera.get(CAM).setting("netcfg", "dhcpflag"));
        assertEquals("127.0.0.50", SimCamera.get(CAM).setting("netcfg", "ip"));
    }

    /** Push-server parameters are saved on the camera and read back the next time. */
    @Test
    public void pushServer() {
        SeviceInfoActivity push = menu(R.id.set_push_server, SeviceInfoActivity.class);
        String[] values = {"127.0.0.1", "8090", "/push", "/token", "pushkey1"};
        int[] fields = {R.id.tv_encode_chn0, R.id.tv_encode_chn1, R.id.tv_encode_chn2, R.id.tv_encode_chn3, R.id.tv_encode_chn4};
        // values[i] goes into fields[i]: server, port, two paths and a key, the same pairing
        // checked after reopening.
        for (int i = 0; i < 5; i++) type(push, fields[i], values[i]);
        click(push, R.id.ensureBtn);
        AppStart.run(800);
        assertTrue(push.isFinishing());
        // A new instance of the screen reads its values from the camera again, so matching fields
        // prove the camera stored them.
        push = menu(R.id.set_push_server, SeviceInfoActivity.class);
        for (int i = 0; i < 5; i++) assertEquals(values[i], text(push, fields[i]));
    }

    /**
     * Fails through next() when the tap starts a screen of another class; the 800 ms lets the
     * screen's camera reads arrive before its fields are checked.
     */
    private <T extends Activity> T menu(int item, Class<T> screen) {
        click(settings, item);
        T a = open(screen);
        AppStart.run(800);
        return a;
    }
}
