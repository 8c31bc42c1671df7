/*
 * Shows the video encoding of four camera channels on the device picked from MainActivity.list,
 * and lets the user switch each channel between H264 and H265. onCreate registers the Handler with
 * the DeviceInfo and sends the encode query through CmdUtil. A 784 message is parsed into
 * channel/encode pairs and shown through getEncode. Tapping a channel opens a two-item dialog that
 * sends a set command for that channel, and a 782 reply with status 0 shows a toast. A 3 message
 * closes the screen.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;

public class EncodeActivity extends Activity {
    TextView tv_encode_chn0, tv_encode_chn1, tv_encode_chn2, tv_encode_chn3;

    String TAG = "EncodeActivity";
    private DeviceInfo device;
    /**
     * Holds the most recently created picker, so the item callback can dismiss it; each tap
     * replaces it.
     */
    private AlertDialog alertDialog1; // 信息框

    /**
     * 处理设备返回消息：断开连接、设置结果、编码配置。
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 782:
                    // Success is detected by the substring var status="0" in the raw reply; any
                    // other reply shows nothing.
                    if (((String) msg.obj).contains("var status=\"0\"")) {
                        Toast.makeText(EncodeActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();

                    }
                    break;
                case 3:
                    Toast.makeText(EncodeActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 784:
                    try {
                        String cmdResult = (String) msg.obj;
                        Log.e(TAG, "-----------" + cmdResult);
                        ArrayList<KeyValue> encode_chn_list = CmdUtil.getKVList(cmdResult);

                        // 列表按 通道, 编码 成对排列
                        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
                        // Values are read as channel then encode, so an odd-length list is skipped
                        // and every channel shows NULL; values 0,4,1,8 give {0=4, 1=8}, and a
                        // repeated channel overwrites the earlier pair.
                        if (encode_chn_list.size() % 2 == 0) {
                            for (int i = 0; i < encode_chn_list.size(); i += 2) {
                                int key = Integer.parseInt(encode_chn_list.get(i).getValue() + ""); // channel
                                int value = Integer.parseInt(encode_chn_list.get(i + 1).getValue() + ""); // encode
                                map.put(key, value);

                            }
                        }
                        // A channel absent from the map passes -1, which getEncode shows as NULL;
                        // {0=4, 1=8} gives H264, H265, NULL, NULL.
                        tv_encode_chn0.setText(getEncode(map.containsKey(0) ? map.get(0) : -1));
                        tv_encode_chn1.setText(getEncode(map.containsKey(1) ? map.get(1) : -1));
                        tv_encode_chn2.setText(getEncode(map.containsKey(2) ? map.get(2) : -1));
                        tv_encode_chn3.setText(getEncode(map.containsKey(3) ? map.get(3) : -1));

                    } catch (Exception e) {
                        Log.e(TAG, " " + e.getMessage());
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode);
        try {
            int position = getIntent().getIntExtra("position", 0);
            device = MainActivity.list.get(position);
            device.setHandlerActivity(handler);
            int index = device.getIndex();
            // The query goes out before the views are looked up; this Handler was created on the
            // main thread, so any message posted to it is handled only after onCreate returns.
            CmdUtil.CMD_Get_VideoEncode_Info(index);
        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage());
            e.printStackTrace();
        }

        tv_encode_chn0 = (TextView) findViewById(R.id.tv_encode_chn0);
        tv_encode_chn1 = (TextView) findViewById(R.id.tv_encode_chn1);
        tv_encode_chn2 = (TextView) findViewById(R.id.tv_encode_chn2);
        tv_encode_chn3 = (TextView) findViewById(R.id.tv_encode_chn3);

        tv_encode_chn0.setOnClickListener(new myOnclicListener(0)); // 视频编码
        tv_encode_chn1.setOnClickListener(new myOnclicListener(1));
        tv_encode_chn2.setOnClickListener(new myOnclicListener(2));
        tv_encode_chn3.setOnClickListener(new myOnclicListener(3));

    }

    /**
     * Maps the device's encode code to a display name; only 1, 2, 4, 8 and 16 are known, and
     * anything else, including the -1 for a missing channel, shows NULL.
     */
    String getEncode(int code) {
        switch (code) {
            case 1:
                return "JPEG";
            case 2:
                return "MPEG4";
            case 4:
                return "H264";
            case 8:
                return "H265";
            case 16:
                return "MJPEG";
            default:
                return "NULL";
        }

    }

    /**
     * Remembers which channel (0 to 3) its view stands for, so the dialog callback can address the
     * set command to it.
     */
    class myOnclicListener implements View.OnClickListener {
        int chn = -1;

        public myOnclicListener(int chn) {
            this.chn = chn;

        }

        @Override
        public void onClick(View v) {
            // Item positions 0 and 1 map to the codes 4 and 8, the same codes getEncode names H264
            // and H265.
            final String[] items = new String[]{"H264", "H265"};
            final TextView textView = (TextView) v;
            AlertDialog.Builder builder = new AlertDialog.Builder(EncodeActivity.this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            int index = device.getIndex();
                            CmdUtil.CMD_Set_VideoEncode_Info(index, chn, 4);
                            // The label changes as soon as the command is sent, without waiting
                            // for the 782 result.
                            textView.setText(items[which]);
                            break;
                        case 1:
                            int index1 = device.getIndex();
                            CmdUtil.CMD_Set_VideoEncode_Info(index1, chn, 8);
                            textView.setText(items[which]);
                            break;
                    }
                    alertDialog1.dismiss();
                }
            });
            alertDialog1 = builder.create();
            alertDialog1.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the Handler again each time the screen returns, so that if another screen
        // registered its own in the meantime, replies come back here.
        device.setHandlerActivity(handler);
    }
}
