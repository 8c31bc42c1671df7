/*
 * Edits the FTP settings of the device picked from MainActivity.list, in one of two modes chosen
 * by the isUpdate intent extra. In the default mode, getThread sends the ftpcfg get command as 758
 * while a wait popup shows. The 758 reply fills the switch and the address, user, password and
 * port fields. Pressing ensure then checks the fields, and setThread sends an ftpcfg set as 760.
 * In update mode nothing is fetched, and ensure sends an ftpcmd set as 748 without checks. A reply
 * with status 0 closes the screen, and a 3 message closes it on disconnect.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.SwitchButton;
import com.ndk.api.NetCore;

import org.json.JSONObject;

/**
 * ftp设置
 */
public class FTPActivity extends Activity implements View.OnClickListener {
    Button ensureBtn;
    SwitchButton switch_ftp;
    EditText et_ip_address, et_port, et_username, et_password; // 表示依次是ip地址，端口，用户名，密码，
    EditText et_ip_address_update, et_username_update, et_password_update; // 表示依次是ip地址，用户名，密码
    LinearLayout ll_ftpdownload, ll_ftpupdate;
    EditText et_time;

    EditText et_remote;

    /**
     * Takes the switch state each time setThread builds a default-mode command.
     */
    boolean swich = true;
    String TAG = "FTPActivity";
    /**
     * Popup shown while the initial get is pending; it stays null in update mode, where no get is
     * sent.
     */
    private Dialog wait;
    private int index;
    private DeviceInfo device;
    private int position;

    /**
     * Read once in onCreate; it decides which layout shows, whether the get is sent, and which
     * command setThread builds.
     */
    boolean isUpdate = false;// 是否是ftpupdate 功能

    TextView title; // 设置界面标题

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Utils.log(1, TAG, "into ftpSetActivity.Handler");
            String result = (String) msg.obj;
            switch (msg.what) {
                // In the default mode -1 arrives twice, once from the 758 reply and once from the
                // 6000 ms delay posted in onCreate; the first closes the popup, and the second
                // dismiss finds it already closed.
                case -1:// 超时处理
                    if (wait != null) wait.dismiss();
                    break;
                case 758:// 获取FTP配置
                    // Closes the popup as soon as the reply is in, instead of waiting for the
                    // timeout.
                    sendEmptyMessage(-1);
                    try {
                        JSONObject obj = CmdUtil.GET_CMD_RESULT(result);
                        // JSONObject.getString throws when a key is missing, so these null checks
                        // never skip an absent key; a missing key ends the filling there, and
                        // later fields keep their text.
                        if (obj.getString("enabled") != null) {
                            // An enabled value of 1 turns the switch on and locks the four fields;
                            // any other value unlocks them, as the switch listener does.
                            if (obj.getString("enabled").equals("1")) {
                                switch_ftp.setState(true);
                                setDisable();
                            } else {
                                switch_ftp.setState(false);
                                setEnable();
                            }

                        }
                        if (obj.getString("url") != null) {
                            String url = obj.getString("url");
                            et_ip_address.setText(url);
                        }
                        if (obj.getString("username") != null) {
                            String username = obj.getString("username");
                            et_username.setText(username);
                        }
                        if (obj.getString("password") != null) {
                            String password = obj.getString("password");
                            et_password.setText(password);
                        }
                        if (obj.getString("port") != null) {
                            String port = obj.getString("port");
                            et_port.setText(port);
                        }
                    } catch (Exception e) {
                        Utils.log(4, TAG, "js get error");
                        // Each stack frame is logged as a line of its own.
                        for (int i = 0; i < e.getStackTrace().length; i++) {
                            Utils.log(4, TAG, " " + e.getStackTrace()[i]);
                        }
                    }
                    break;
                case 760:// 设置FTP完成
                    // Any reply other than status 0 re-enables the ensure button that onClick
                    // disabled, so the user can retry.
                    if (result.contains("var status=\"0\"")) {
                        Toast.makeText(FTPActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
                        FTPActivity.this.finish();
                    } else {
                        ensureBtn.setClickable(true);
                        ensureBtn.setEnabled(true);
                        Utils.log(4, TAG, "fail  :" + result);
                        Toast.makeText(FTPActivity.this, R.string.failure_modify_toast, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:// 连接断开 事件
                    Toast.makeText(FTPActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
                    FTPActivity.this.finish();
                    break;
                case 748:// 设置ftp update 完成
                    // Update mode never disables the button, so a failure needs only the toast.
                    if (result.contains("var status=\"0\"")) {
                        Toast.makeText(FTPActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
                        FTPActivity.this.finish();
                    } else {
                        Utils.log(4, TAG, "fail  :" + result);
                        Toast.makeText(FTPActivity.this, R.string.failure_modify_toast, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Sends the fixed get command off the main thread; a negative send result disconnects this
     * device index.
     */
    class getThread extends Thread {
        @Override
        public void run() {
            if (NetCore.NMSendCmd(index, 758, GETPARA_FTP_CMD_BODY(),
                    GETPARA_FTP_CMD_BODY().length()) < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "get ftp cmd fail");
            }
        }

    }

    class setThread extends Thread {
        @Override
        public void run() {
            // The body is built twice, once to send and once for its length, which is the String's
            // char count; both builds read the same fields and switch.
            if (!isUpdate) {
                swich = switch_ftp.getState();
                int sendResult = NetCore.NMSendCmd(index, 760,
                        SETPARA_FTP_CMD_BODY(switch_ftp.getState(), et_ip_address.getText() + "",
                                et_username.getText() + "", et_password.getText() + "", et_port.getText() + ""),
                        SETPARA_FTP_CMD_BODY(switch_ftp.getState(), et_ip_address.getText() + "",
                                et_username.getText() + "", et_password.getText() + "", et_port.getText() + "")
                                .length());
                // This log line puts *** in place of the password.
                Utils.log(1, TAG, "send ftp cmd :" + SETPARA_FTP_CMD_BODY(switch_ftp.getState(),
                        et_ip_address.getText() + "", et_username.getText() + "", "***",
                        et_port.getText() + ""));
                // A negative send result disconnects the device index.
                if (sendResult < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "send set ftp cmd fail");
                }
            } else {
                // Same build-twice pattern for the 748 update command, using the three update
                // fields.
                int sendResult = NetCore.NMSendCmd(index, 748,
                        SETPARA_FTP_UPDATE_CMD_BODY(et_ip_address_update.getText() + "",
                                et_username_update.getText() + "", et_password_update.getText() + ""),
                        SETPARA_FTP_UPDATE_CMD_BODY(et_ip_address_update.getText() + "",
                                et_username_update.getText() + "", et_password_update.getText() + "").length());
                // This log line puts *** in place of the password.
                Utils.log(1, TAG, "send ftp update cmd :" + SETPARA_FTP_UPDATE_CMD_BODY(
                        et_ip_address_update.getText() + "", et_username_update.getText() + "",
                        "***"));
                if (sendResult < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "send set ftp update cmd fail");
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp);
        init();
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        device = MainActivity.list.get(position);
        device.setHandlerActivity(handler);
        index = device.getIndex();
        // The flag defaults to false, so an intent without it opens the default mode.
        isUpdate = intent.getBooleanExtra("isUpdate", false);// 获取是否是ftp update 标志

        if (!isUpdate) {// 如果是ftp_update，就没有必要获取ftp 信息
            title.setText(R.string.text_ftpandmqtt_set_title);
            ll_ftpdownload.setVisibility(View.VISIBLE);
            ll_ftpupdate.setVisibility(View.GONE);
            // The get runs on its own thread, and its reply comes back as a 758 message.
            new getThread().start();// 获取ftp 信息

            wait = Utils.showWaitPopupWindow(FTPActivity.this);
            // If no 758 reply comes within 6 seconds, -1 closes the popup anyway; the screen stays
            // open, and its fields keep whatever they held.
            handler.sendEmptyMessageDelayed(-1, 6000);
        } else {
            ll_ftpdownload.setVisibility(View.GONE);
            ll_ftpupdate.setVisibility(View.VISIBLE);
            title.setText(R.string.text_ftpupdate_title);
        }

    }

    /**
     * Looks up every view and wires the ensure button and the switch; it runs first in onCreate
     * because the code after it uses title and the layouts.
     */
    void init() {
        title = (TextView) findViewById(R.id.title);
        ll_ftpdownload = (LinearLayout) findViewById(R.id.ll_ftpdownload);
        ll_ftpupdate = (LinearLayout) findViewById(R.id.ll_ftpupdate);
        switch_ftp = (SwitchButton) findViewById(R.id.switch_ftp);
        et_ip_address = (EditText) findViewById(R.id.et_ip_address);
        et_port = (EditText) findViewById(R.id.et_port);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);

        et_ip_address_update = (EditText) findViewById(R.id.et_ip_address_update);
        et_username_update = (EditText) findViewById(R.id.et_username_update);
        et_password_update = (EditText) findViewById(R.id.et_password_update);

        et_time = (EditText) findViewById(R.id.et_time);

        et_remote = (EditText) findViewById(R.id.et_remote);
        ensureBtn = (Button) findViewById(R.id.ensureBtn);

        ensureBtn.setOnClickListener(this);
        switch_ftp.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // Switch on locks the connection fields and switch off unlocks them, the same rule
                // the 758 reply applies.
                if (state) setDisable();
                else setEnable();
            }
        });
    }

    private void setDisable() {
        et_ip_address.setEnabled(false);
        et_port.setEnabled(false);
        et_username.setEnabled(false);
        et_password.setEnabled(false);
    }

    private void setEnable() {
        et_ip_address.setEnabled(true);
        et_port.setEnabled(true);
        et_username.setEnabled(true);
        et_password.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ensureBtn:
                if (!isUpdate) {
                    // All four fields must be non-empty; the button then stays disabled until a
                    // failing 760 reply re-enables it, so one press sends one command.
                    if (et_ip_address.getText().length() > 0 && et_port.getText().length() > 0
                            && et_username.getText().length() > 0 && et_password.getText().length() > 0) {
                        Utils.log(1, TAG, "=============ensureBtn");
                        new setThread().start();
                        ensureBtn.setClickable(false);
                        ensureBtn.setEnabled(false);
                    } else {
                        Toast.makeText(this, R.string.alert_inputnotnulltext, Toast.LENGTH_LONG).show();
                    }
                } else {// 如果是ftp_update,不检查输入直接设置。
                    Utils.log(1, TAG, "=============ensureBtn:ftp update");
                    new setThread().start();
                }
                break;

            case R.id.cancelBtn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 设置 ftpcfg 命令
     */
    public String SETPARA_FTP_CMD_BODY(boolean enabled, String url, String username, String password, String port) {
        // Values are joined unquoted after their flags; (true, host, u, p, 21) gives ftpcfg -act
        // set -enabled 1 -url host -username u -password p -port 21.
        String str = "ftpcfg -act set -enabled " + (enabled ? "1" : "0") + " -url " + url + " -username " + username
                + " -password " + password + " -port " + port;
        return str;
    }

    public String SETPARA_FTP_UPDATE_CMD_BODY(String url, String username, String password) {
        // (host, u, p) gives ftpcmd -act set -url host -username u -password p.
        return "ftpcmd -act set -url " + url + " -username " + username + " -password " + password;
    }

    public String GETPARA_FTP_CMD_BODY() {
        return "ftpcfg -act get";
    }
}
