package com.lansatro.camera.cameranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatro.camera.AppStart;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.CameraSetActivity;
import com.lansatro.camera.activity.DHCPActivity;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.activity.NetSetActivity;
import com.lansatro.camera.activity.SeviceInfoActivity;
import com.lansatro.camera.adddevice.Phone;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.SwitchButton;
import com.ndk.api.sim.SimCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera's own network, from its settings hub: Wi-Fi client, DHCP or static address, push server. */
@RunWith(RobolectricTestRunner.class)
public class CameraNetworkTest {
    private static final String CAM = "INEW-010002-BULLT";
    private CameraSetActivity settings;

    /** Home → the online camera's settings button → its settings hub. */
    @Before
    public void openSettings() {
        SimCamera.resetAll();
        Utils.workDev = -1;
        AppStart.saveCamera(CAM, "bullet99", "Porch", "");
        Phone.joinWifi("HomeNet");
        MainActivity main = AppStart.start();
        for (int i = 0; i < 50 && MainActivity.list.get(0).getType_Major() < 0; i++) AppStart.run(100);
        main.findViewById(R.id.setBtn).performClick();
        settings = Phone.open(CameraSetActivity.class);
    }

    /** The camera's network and its own scan; a short key is refused; joining another network. */
    @Test
    public void wifiClient() {
        NetSetActivity net = open(R.id.set_wifi, NetSetActivity.class);
        assertEquals("HomeNet", ((TextView) net.findViewById(R.id.device_wifi_text)).getText().toString());
        ListView list = net.findViewById(R.id.net_list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(AppStart.screen(net).contains("Office-5G"));
        list.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Office-5G", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.builder_psw)).setText("office");
        dialog.findViewById(R.id.builder_ok).performClick();
        assertEquals("The Wi-Fi password must be at least 8 characters", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.builder_psw)).setText("office1357");
        dialog.findViewById(R.id.builder_ok).performClick();
        AppStart.run(1500);
        assertTrue(ShadowToast.showedToast("Wi-Fi settings sent"));
        assertTrue(net.isFinishing());
        assertEquals("Office-5G", SimCamera.get(CAM).setting("wificfg", "wifissid"));
    }

    /** The camera's DHCP address; every field is required; a static address is saved on the camera. */
    @Test
    public void dhcpOrStaticAddress() {
        DHCPActivity dhcp = open(R.id.set_dhcp, DHCPActivity.class);
        SwitchButton on = dhcp.findViewById(R.id.switch_dhcp);
        assertTrue(on.getState());
        assertEquals("127.0.0.23", text(dhcp, R.id.et_ip_address));
        assertFalse(dhcp.findViewById(R.id.et_ip_address).isEnabled());
        on.performClick();
        dhcp.findViewById(R.id.ensureBtn).performClick();
        assertEquals("Input cannot be empty", ShadowToast.getTextOfLatestToast()); // the camera has no second DNS
        ((EditText) dhcp.findViewById(R.id.et_ip_address)).setText("127.0.0.50");
        ((EditText) dhcp.findViewById(R.id.et_adns)).setText("127.0.0.2");
        dhcp.findViewById(R.id.ensureBtn).performClick();
        AppStart.run(800);
        assertEquals("Changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("0", SimCamera.get(CAM).setting("netcfg", "dhcpflag"));
        assertEquals("127.0.0.50", SimCamera.get(CAM).setting("netcfg", "ip"));
    }

    /** Push-server parameters are saved on the camera and read back the next time. */
    @Test
    public void pushServer() {
        SeviceInfoActivity push = open(R.id.set_push_server, SeviceInfoActivity.class);
        String[] values = {"127.0.0.1", "8090", "/push", "/token", "pushkey1"};
        int[] fields = {R.id.tv_encode_chn0, R.id.tv_encode_chn1, R.id.tv_encode_chn2, R.id.tv_encode_chn3, R.id.tv_encode_chn4};
        for (int i = 0; i < 5; i++) ((EditText) push.findViewById(fields[i])).setText(values[i]);
        push.findViewById(R.id.ensureBtn).performClick();
        AppStart.run(800);
        assertTrue(push.isFinishing());
        push = open(R.id.set_push_server, SeviceInfoActivity.class);
        for (int i = 0; i < 5; i++) assertEquals(values[i], text(push, fields[i]));
    }

    private <T extends Activity> T open(int menu, Class<T> screen) {
        settings.findViewById(menu).performClick();
        T a = Phone.open(screen);
        AppStart.run(800);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
