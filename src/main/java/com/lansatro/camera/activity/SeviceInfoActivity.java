/*
 * Reads five service parameters from the device chosen in MainActivity.list, shows them in
 * editable fields, and sends the edited values back. onCreate attaches this screen's Handler to
 * the device and asks for the parameters. Replies come back through the handler: 908 fills the
 * fields, 910 closes the screen, and 3 reports a lost connection and closes it. The ensure button
 * sends the fields' current text from a separate thread, and its 910 reply ends the screen.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Commond;

import java.util.ArrayList;

public class SeviceInfoActivity extends Activity {
    private String TAG = "EncodeActivity";
    private DeviceInfo device;
    private EditText tv_encode_chn0;
    private EditText tv_encode_chn1;
    private EditText tv_encode_chn2;
    private EditText tv_encode_chn3;
    private EditText tv_encode_chn4;
    private Button ensureBtn;
    private Button cancelBtn;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            int requestId = msg.what;
            switch (requestId) {
                // connection failed
                case 3:
                    Toast.makeText(SeviceInfoActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                // service parameters received
                case 908: {
                    // The parsed list needs at least five entries, one for each field, in field
                    // order.
                    ArrayList<String> list = Commond.GET_REC_MDREC_CMD_RESULT(result, result.length());
                    tv_encode_chn0.setText(list.get(0));
                    tv_encode_chn1.setText(list.get(1));
                    tv_encode_chn2.setText(list.get(2));
                    tv_encode_chn3.setText(list.get(3));
                    tv_encode_chn4.setText(list.get(4));
                    // The first two values are logged as a name and a value.
                    String s = list.get(0);
                    String s1 = list.get(1);
                    Log.i("==>", "============name=" + s);
                    Log.i("==>", "============value=" + s1);
                    break;
                }
                // parameters saved
                case 910:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sevice_info_layout);
        try {
            // A failure here is logged; if no device could be found the screen closes.
            int position = getIntent().getIntExtra("position", 0);
            // With no "position" extra this falls back to the first device in the list.
            device = MainActivity.list.get(position);
            // The handler is attached before the request is sent, so the reply reaches this
            // screen.
            device.setHandlerActivity(handler);
            CmdUtil.CMD_GETPUSHALARM_PARAM(device.getIndex());
        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage());
            e.printStackTrace();
            // If the device was already found, a failure in the request is only logged and the
            // screen stays open.
            if (device == null) {
                finish();
                return;
            }
        }

        tv_encode_chn0 = (EditText) findViewById(R.id.tv_encode_chn0);
        tv_encode_chn1 = (EditText) findViewById(R.id.tv_encode_chn1);
        tv_encode_chn2 = (EditText) findViewById(R.id.tv_encode_chn2);
        tv_encode_chn3 = (EditText) findViewById(R.id.tv_encode_chn3);
        tv_encode_chn4 = (EditText) findViewById(R.id.tv_encode_chn4);
        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);

        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send runs off the UI thread; the device's answer comes back as message 910.
                new setThread(SeviceInfoActivity.this).start();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaches this screen's handler again each time it returns to the front.
        device.setHandlerActivity(handler);
    }

    class setThread extends Thread {
        private SeviceInfoActivity alertSetActivity;

        public setThread(SeviceInfoActivity alertSetActivity) {
            this.alertSetActivity = alertSetActivity;
        }

        @Override
        public void run() {

            // The five fields are sent in order chn0 to chn4, with their text taken as it is at
            // the moment of sending.
            CmdUtil.CMD_SETPUSHALARM_PARAM(device.getIndex(), tv_encode_chn0.getText().toString(), tv_encode_chn1.getText().toString(), tv_encode_chn2.getText().toString(),
                    tv_encode_chn3.getText().toString(), tv_encode_chn4.getText().toString());
        }
    }

}
