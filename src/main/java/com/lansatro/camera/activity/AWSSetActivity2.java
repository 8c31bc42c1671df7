/*
 * Shows and changes the TLS settings of one networked device, and uploads three certificate or key
 * files to it. onCreate takes the device from MainActivity.list at the "position" extra and
 * registers this activity's handler with it, so device replies arrive as messages keyed by command
 * id. It then starts getThread, which sends query 1114, and shows a wait dialog that message -1
 * closes, either when the reply comes or after 6 seconds. Reply 1114 fills the four fields;
 * ensureBtn sends them as command 1116, whose reply decides between finishing and retrying. The
 * other three buttons each read a file from external storage, Base64-encode it, and send it in
 * four chunks as commands 1118, 1120 and 1122.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AWSSetActivity2 extends Activity implements View.OnClickListener {

    String TAG = "AWSSetActivity2";
    /**
     * Index into MainActivity.list, taken from the launching intent and defaulting to 0.
     */
    private int position;
    private DeviceInfo device;
    /**
     * Connection index from the device, passed to every NetCore call to choose which link the
     * command travels on.
     */
    private int index;
    Button ensureBtn;
    private Dialog wait;
    EditText enable, serverenable, clientenable, clientpasswd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aws2);
        init();
        position = getIntent().getIntExtra("position", 0);
        device = MainActivity.list.get(position);
        device.setHandlerActivity(handler);
        index = device.getIndex();
        // The query is started before the wait dialog is shown, so a very quick reply can post -1
        // before wait is assigned, and the null check in the handler covers that case.
        new getThread().start();
        wait = Utils.showWaitPopupWindow(AWSSetActivity2.this);
        // Closes the dialog after 6 seconds even if reply 1114 never arrives; a second -1 after a
        // reply has no further effect.
        handler.sendEmptyMessageDelayed(-1, 6000);
    }

    void init() {
        enable = (EditText) findViewById(R.id.enable);
        serverenable = (EditText) findViewById(R.id.serverenable);
        clientenable = (EditText) findViewById(R.id.clientenable);
        clientpasswd = (EditText) findViewById(R.id.clientpasswd);
        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        ensureBtn2 = (Button) findViewById(R.id.ensureBtn2);
        ensureBtn3 = (Button) findViewById(R.id.ensureBtn3);
        ensureBtn4 = (Button) findViewById(R.id.ensureBtn4);

        ensureBtn.setOnClickListener(this);
        ensureBtn2.setOnClickListener(this);
        ensureBtn3.setOnClickListener(this);
        ensureBtn4.setOnClickListener(this);
    }


    /**
     * Runs on the main thread, so the worker threads' replies reach the views only through this
     * handler. The obj cast assumes a String payload; for -1 it is null and is only read by the
     * 1114 and 1116 cases.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Utils.log(1, TAG, "into RTMPSetActivity.Handler");
            String str = (String) msg.obj;
            switch (msg.what) {
                case -1:
                    if (wait != null) {
                        wait.dismiss();
                    }
                    break;
                case 3:
                    Toast.makeText(AWSSetActivity2.this,
                            R.string.network_disconnect, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                // tls information reply
                case 1114:
                    // Closes the wait dialog as soon as the settings reply arrives, without
                    // waiting for the 6 second timeout.
                    handler.sendEmptyMessage(-1);
                    try {
                        JSONObject js2 = CmdUtil.GET_CMD_RESULT(str);
                        Log.i("==>", "=============js2 received");

                        // org.json getString throws when a key is absent, so a missing key jumps
                        // to the catch below and leaves that field and every later field
                        // unchanged.
                        if (js2.getString("enable") != null) {
                            String mac = js2.getString("enable");
                            enable.setText(mac);
                        }
                        if (js2.getString("serverenable") != null) {
                            String mac = js2.getString("serverenable");
                            serverenable.setText(mac);
                        }
                        if (js2.getString("clientenable") != null) {
                            String mac = js2.getString("clientenable");
                            clientenable.setText(mac);
                        }
                        if (js2.getString("clientpasswd") != null) {
                            String mac = js2.getString("clientpasswd");
                            clientpasswd.setText(mac);
                        }

                    } catch (Exception e) {
                        Utils.log(4, TAG, "js get error");
                        for (int i = 0; i < e.getStackTrace().length; i++) {
                            Utils.log(4, TAG, " " + e.getStackTrace()[i]);
                        }
                    }

                    break;
                case 1116:
                    // The reply counts as success only if it contains the exact text var
                    // status="0"; any other reply keeps the screen open and lets the user send
                    // again.
                    if (str.contains("var status=\"0\"")) {
                        Toast.makeText(AWSSetActivity2.this,
                                R.string.success_modify_toast, Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else {
                        ensureBtn.setClickable(true);
                        ensureBtn.setEnabled(true);
                        Utils.log(4, TAG, "fail  :" + str);
                        Toast.makeText(AWSSetActivity2.this,
                                R.string.failure_modify_toast, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ensureBtn:
                // The password field may be empty, but the three enable fields must all hold text
                // before command 1116 is sent.
                if (enable.getText().length() > 0 && serverenable.getText().length() > 0
                        && clientenable.getText().length() > 0) {
                    Utils.log(1, TAG, "=============ensureBtn");
                    new setThread1().start();
                } else {
                    Toast.makeText(AWSSetActivity2.this, R.string.alert_inputnotnulltext, Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case R.id.ensureBtn2:
                new setThread2().start();
                break;

            case R.id.ensureBtn3:
                new setThread3().start();
                break;

            case R.id.ensureBtn4:
                new setThread4().start();
                break;

            case R.id.cancelBtn:
                finish();
                break;
        }
    }
    //是否存在 某个文件
    private boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    //2. set server certificate
    public String CMD_SET_SEVERCERTIFICATE(String severcertificate_text) {
        String cmd = "severcertificatecmd act set -SeverCertificate " + severcertificate_text;
        return cmd;
    }

    //3. set client certificate
    public String CMD_SET_CLIENTCERTIFICATE(String clientCertificate_text) {
        String cmd = "clientcertificatecmd act set -ClientCertificate " + clientCertificate_text;
        return cmd;
    }

    // 4. set client key
    public String CMD_SET_CLIENTKEY(String clientKey_text) {
        String cmd = "clientkeycmd act set -clientkey " + clientKey_text;
        return cmd;
    }

    //1. set tls information
    public String CMD_SET_TLS_INFO(String sm, String serverenable, String clientenable, String clientpasswd) {
        String cmd = "tlscmd act set -enable " + sm + " -serverenable " + serverenable +
                " -clientenable " + clientenable +
                " -clientpasswd " + clientpasswd;
        return cmd;
    }

    /**
     * Joins the file's lines without line separators. If an IOException occurs, it returns
     * whatever was read so far, which can be an empty string.
     */
    private String load(String path) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            FileInputStream fin = new FileInputStream(path);
            reader = new BufferedReader(new InputStreamReader(fin));
            String s = null;
            while ((s = reader.readLine()) != null) {
                sb.append(s);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 从流中读取数据
     *
     * @param fis file path
     * @return file content
     * @throws Exception
     */
    public static byte[] readStream(String fis) throws Exception {
        FileInputStream fis1 = new FileInputStream(fis);
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = fis1.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        fis1.close();
        return outSteam.toByteArray();
    }

    public String CMD_GET_TLS_INFO() {
        String cmd = "tlsget -act get";
        return cmd;
    }

    class getThread extends Thread {
        @Override
        public void run() {

            // Id 1114 is the same number that the handler's settings case matches. The length
            // passed is the command's character count.
            int ret = NetCore.NMSendCmd(index, 1114, CMD_GET_TLS_INFO(), CMD_GET_TLS_INFO().length());
            if (ret < 0) {
                // A negative return from sending drops the connection for this device index.
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "get dhcp cmd fail");
            }
        }
    }

    class setThread1 extends Thread {
        @Override
        public void run() {

            // The command is built twice from the fields, once as the text and once for its
            // length. The ""+ turns each field's Editable into a String.
            int ret = NetCore.NMSendCmd(index, 1116,
                    CMD_SET_TLS_INFO("" + enable.getText(), "" + serverenable.getText(), "" + clientenable.getText(), "" + clientpasswd.getText()),
                    CMD_SET_TLS_INFO("" + enable.getText(), "" + serverenable.getText(), "" + clientenable.getText(), "" + clientpasswd.getText()).length());
            if (ret < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "send set dhcp cmd fail");
                return;
            }
        }
    }

    /**
     * Assigned in init together with ensureBtn and routed to onClick.
     */
    Button ensureBtn2, ensureBtn3, ensureBtn4;

    class setThread2 extends Thread {
        @Override
        public void run() {
            // The file is looked up by fixed name at the root of external storage.
            String filePath = Environment.getExternalStorageDirectory() + File.separator + "AmazonRootCA1.pem";//文件所在路径以及文件名
            byte[] bt = null;
            String contant = null;
            try {
                bt = readStream(filePath);
                // Encoded URL-safe with no line breaks, so the result is a single line that can
                // sit inside a space-separated command.
                contant = Base64.encodeToString(bt, Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.log(1, TAG, "===文件没有");
                return;
            }
            // send the encoded file in four equal parts
            int len = contant.length();
            // Chunk size is a quarter of the encoded length, and chunk i covers [i*reply,
            // (i+1)*reply). For example, 1000 characters give chunks 0-250, 250-500, 500-750 and
            // 750-1000.
            int reply = len / 4;
            String sub1;
            for (int end = 0; end < 4; end++) {
                sub1 = contant.substring(end * reply, reply * (end + 1));
                Log.i(TAG, "=clientCertificate_text2=" + sub1);

                // Each chunk is sent as its own 1118 command, in order. If any send fails, the
                // connection is dropped and the remaining chunks are skipped.
                int ret = NetCore.NMSendCmd(index, 1118,
                        CMD_SET_SEVERCERTIFICATE(sub1), CMD_SET_SEVERCERTIFICATE(sub1).length());
                if (ret < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "send set dhcp cmd fail");
                    return;
                }

            }
        }
    }

    class setThread3 extends Thread {
        @Override
        public void run() {
            // Same read, encode and four-chunk steps as setThread2, but for this file and command
            // id 1120.
            String filePath = Environment.getExternalStorageDirectory() + File.separator + "c33fe1262a-certificate.pem.crt";//文件所在路径以及文件名
            byte[] bt = null;
            String contant = null;
            try {
                bt = readStream(filePath);
                contant = Base64.encodeToString(bt, Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.log(1, TAG, "===文件没有3");
                return;
            }
            int len = contant.length();
            int reply = len / 4;
            String sub1;
            for (int end = 0; end < 4; end++) {
                sub1 = contant.substring(end * reply, reply * (end + 1));
                Log.i(TAG, "=clientCertificate_text3=" + sub1);

                // Chunks go out in order as separate 1120 commands, and a failed send stops the
                // rest.
                int ret = NetCore.NMSendCmd(index, 1120,
                        CMD_SET_CLIENTCERTIFICATE(sub1), CMD_SET_CLIENTCERTIFICATE(sub1).length());
                if (ret < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "send set dhcp cmd fail");
                    return;
                }

            }

        }
    }

    class setThread4 extends Thread {
        @Override
        public void run() {
            // Same steps again for the key file, sent as command 1122. Only each chunk's length is
            // logged here, not its content.
            String filePath = Environment.getExternalStorageDirectory() + File.separator + "c33fe1262a-private.pem.key";//文件所在路径以及文件名
            byte[] bt = null;
            String contant = null;
            try {
                bt = readStream(filePath);
                contant = Base64.encodeToString(bt, Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.log(1, TAG, "===文件没有");
                return;
            }
            int len = contant.length();
            int reply = len / 4;
            String sub1;
            for (int end = 0; end < 4; end++) {
                sub1 = contant.substring(end * reply, reply * (end + 1));
                Log.i(TAG, "=clientCertificate_text4=" + sub1.length());

                // Chunks go out in order as separate 1122 commands, and a failed send drops the
                // connection and stops the loop.
                int ret = NetCore.NMSendCmd(index, 1122,
                        CMD_SET_CLIENTKEY(sub1), CMD_SET_CLIENTKEY(sub1).length());
                if (ret < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "send set dhcp cmd fail");
                    return;
                }
            }

        }
    }
}
