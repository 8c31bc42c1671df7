/*
 * Edits the device's FTP server settings (address, port, user, password, prefix) for the device
 * picked from MainActivity.list. onCreate registers the Handler and starts getThread, which sends
 * the ftpserver get command as 758, and the reply fills the five fields. onClick starts setThread,
 * which builds an ftpserver set command from the current field text and sends it as 760. A reply
 * with status 0 closes the screen, and a 3 message closes it on disconnect.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

import org.json.JSONObject;

/**
 * 外网ftp和mqtt 设置
 */
public class FTPandMqttActivity extends Activity {
    EditText et_mqtt_server, et_ftp_server, et_ftp_port, et_ftp_username, et_ftp_psw, et_ftp_prefix;
    LinearLayout ll_mqtt;

    String TAG = "FTPandMqttActivity";
    private int index;
    private DeviceInfo device;
    private int position;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Utils.log(1, TAG, "into FTPandMqttActivity.Handler");
            String result = (String) msg.obj;
            switch (msg.what) {
                case 758:
                    try {
                        JSONObject obj = CmdUtil.GET_CMD_RESULT(result);
                        // getString throws when a key is missing, so these null checks never skip
                        // one; filling stops at the first absent key in the order server,
                        // username, password, port, prefix, and the catch only logs.
                        if (obj.getString("serveraddr") != null) {
                            String url = obj.getString("serveraddr");
                            et_ftp_server.setText(url);
                        }
                        if (obj.getString("username") != null) {
                            String username = obj.getString("username");
                            et_ftp_username.setText(username);
                        }
                        if (obj.getString("password") != null) {
                            String password = obj.getString("password");
                            et_ftp_psw.setText(password);
                        }
                        if (obj.getString("port") != null) {
                            String port = obj.getString("port");
                            et_ftp_port.setText(port);
                        }
                        if (obj.getString("prefix") != null) {
                            String prefix = obj.getString("prefix");
                            et_ftp_prefix.setText(prefix);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, " " + e.getMessage());
                    }

                    break;
                case 760:// 设置FTP 完成
                    // Any reply other than status 0 keeps the screen open with the entered values,
                    // so the user can send again.
                    if (result.contains("var status=\"0\"")) {
                        Toast.makeText(FTPandMqttActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
                        FTPandMqttActivity.this.finish();
                    } else {
                        Toast.makeText(FTPandMqttActivity.this, R.string.failure_modify_toast, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:// 连接断开 事件
                    Toast.makeText(FTPandMqttActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
                    FTPandMqttActivity.this.finish();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftpand_mqtt);

        et_mqtt_server = (EditText) findViewById(R.id.et_mqtt_server);
        et_ftp_server = (EditText) findViewById(R.id.et_ftp_server);
        et_ftp_port = (EditText) findViewById(R.id.et_ftp_port);
        et_ftp_username = (EditText) findViewById(R.id.et_ftp_username);
        et_ftp_psw = (EditText) findViewById(R.id.et_ftp_psw);
        ll_mqtt = (LinearLayout) findViewById(R.id.ll_mqtt);
        et_ftp_prefix = (EditText) findViewById(R.id.et_ftp_prefix);

        // Position defaults to 0 and indexes the shared MainActivity.list; the Handler must be
        // registered before the get below is sent.
        position = getIntent().getIntExtra("position", 0);
        device = MainActivity.list.get(position);
        device.setHandlerActivity(handler);
        index = device.getIndex();
        // No wait popup or timeout here; the fields stay empty until the 758 reply arrives.
        new getThread().start();
    }

    /**
     * Sends whatever the fields hold, empty ones included; nothing is checked or disabled, so each
     * call starts another send.
     */
    public void onClick(View v) {
        new setThread().start();
    }

    class setThread extends Thread {
        @Override
        public void run() {
            ll_mqtt.getVisibility();
            // The body is built twice, once to send and once for its char-count length; a negative
            // send result disconnects the device index.
            if (NetCore.NMSendCmd(index, 760, SETPARA_FTP_CMD_BODY(et_ftp_server.getText() + "",
                    et_ftp_username.getText() + "", et_ftp_psw.getText() + "", et_ftp_port.getText() + "", et_ftp_prefix.getText() + ""),
                    SETPARA_FTP_CMD_BODY(et_ftp_server.getText() + "", et_ftp_username.getText() + "",
                            et_ftp_psw.getText() + "", et_ftp_port.getText() + "", et_ftp_prefix.getText() + "").length()) < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "send set FTP cmd fail");
            }

        }

    }

    class getThread extends Thread {
        @Override
        public void run() {
            ll_mqtt.getVisibility();
            // A negative send result disconnects the device index, and no 758 reply fills the
            // fields.
            if (NetCore.NMSendCmd(index, 758, GETPARA_FTP_CMD_BODY(),
                    GETPARA_FTP_CMD_BODY().length()) < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "get FTP cmd fail");
            }
        }

    }

    public String SETPARA_FTP_CMD_BODY(String serveraddr, String username, String password, String port,
                                       String prefix) {
        // Values are joined unquoted after their flags; (host, u, p, 21, cam) gives ftpserver -act
        // set -serveraddr host -username u -password p -port 21 -prefix cam.
        String str = "ftpserver -act set -serveraddr " + serveraddr + " -username " + username + " -password " + password
                + " -port " + port + " -prefix " + prefix;
        return str;
    }

    public String SETPARA_MQTT_CMD_BODY(String server) {
        // A server value s gives mqtt -act set -server s.
        String str = "mqtt -act set -server " + server;
        return str;
    }

    public String GETPARA_FTP_CMD_BODY() {
        return "ftpserver -act get";
    }

    public String GETPARA_MQTT_CMD_BODY() {
        return "mqtt -act get";
    }
}
