/*
 * Reads and changes a device's HTTP MJPEG URL and port over the NetCore command channel. onCreate
 * looks up the device by the "position" extra, gives it this screen's handler and starts
 * getThread, which sends command 752. A 752 reply fills the two fields. The confirm button starts
 * setThread, which sends command 750 with the typed values, and a 750 reply shows success and
 * closes the screen, or shows failure and keeps it open. A message with what 3 means the link
 * dropped and also closes the screen.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "HandlerLeak" })
public class HttpUrlSetActivity extends Activity implements View.OnClickListener {
	String TAG = "HttpUrlSetActivity";
	private DeviceInfo device;

	// NetCore connection index taken from the device; both send threads address commands with it.
	private int index;
	// Index into MainActivity.list from the "position" extra, 0 when the extra is absent.
	private int position;

	EditText et_url, et_port;
	Button ensureBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_http_url_set);
		Intent intent = getIntent();

		try {

			position = intent.getIntExtra("position", 0);
			device = MainActivity.list.get(position);
			// Registers this screen's handler with the device; handleMessage below expects the
			// reply text in msg.obj as a String.
			device.setHandlerActivity(handler);
			index = device.getIndex();

		} catch (Exception e) {
			Utils.log(4, TAG, " size:" + MainActivity.list.size());

			Utils.log(4, TAG, " " + e.toString());
			StackTraceElement[] ste = e.getStackTrace();
			for (int i = 0; i < ste.length; i++) {
				Utils.log(4, TAG, " " + ste[i]);
			}

			e.printStackTrace();
			finish();
		}
		// Views must be bound before the get request goes out so the 752 reply has fields to fill.
		init();
		new getThread().start();
	}

	void init() {
		et_url = (EditText) findViewById(R.id.et_url);
		et_port = (EditText) findViewById(R.id.et_port);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		ensureBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ensureBtn) {
			// Both fields must be non-empty; the port is sent as typed, with no numeric check.
			if( et_url.getText().length()>0&& et_port.getText().length() >0){
				Utils.log(1, TAG, "=============ensureBtn");
				new setThread().start();
			}else{
				Toast.makeText(this, R.string.alert_inputnotnulltext, Toast.LENGTH_LONG)
				.show();
			}
		} 
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread, so it can touch the EditTexts directly.
		public void handleMessage(Message msg) {
			Utils.log(1, TAG, "into AlARMSERVSetActivity.Handler");
			String data = (String) msg.obj;
			switch (msg.what) {
			case 752:
				try {
					Utils.log(1, TAG, "GET_CMD_RESULT:" + data);
					JSONObject js = CmdUtil.GET_CMD_RESULT(data);

					// JSONObject.getString throws when a key is absent, so a missing "url" jumps
					// to the catch and leaves the port field unfilled as well.
					if (js.getString("url") != null) {
						String val = js.getString("url");
						et_url.setText("" + val);;
					}

					if (js.getString("port") != null) {
						String val = js.getString("port");
						et_port.setText("" + val);;
					}

				} catch (Exception e) {
					Utils.log(4, TAG, "js get error");
					StackTraceElement[] ste = e.getStackTrace();
					for (int i = 0; i < ste.length; i++) {
						Utils.log(4, TAG, " " + ste[i]);
					}
				}
				break;
			case 750:
				// Success only when the reply text contains var status="0"; any other reply leaves
				// the screen open so the user can retry.
				if (data.contains("var status=\"0\"")) {
					Toast.makeText(HttpUrlSetActivity.this,
							R.string.success_modify_toast, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					Toast.makeText(HttpUrlSetActivity.this,
							R.string.failure_modify_toast, Toast.LENGTH_SHORT)
							.show();
					Utils.log(4, TAG, "fail  :" + data);
				}
				break;

			case 3:// 连接断开
				Toast.makeText(HttpUrlSetActivity.this,
						R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		};
	};

	// Builds the set command text; for url "/video" and port "8080" it gives "httpmjpeg -act set
	// -url /video -port 8080 ", and the trailing space is counted in the length sent.
	public String SETPARA_URLPORT_CMD_BODY(String url, String port) {
		return "httpmjpeg -act set -url " + url + " -port " + port+" ";
	}

	public String GETPARA_URLPORT_CMD_BODY() {
		return "httpmjpeg -act get ";
	}

	// On a negative return from NMSendCmd the connection at index is dropped.
	class getThread extends Thread {
		public void run() {
			int jn;
			jn = NetCore.NMSendCmd(index, 752, GETPARA_URLPORT_CMD_BODY(),
					GETPARA_URLPORT_CMD_BODY().length());
			if (jn < 0) {// 发送失败 断开连接
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "get httpurl cmd fail");
			}
		}
	}

	class setThread extends Thread {
		public void run() {
			int jn;

			// The body is rebuilt from the current field text for the payload, its length and the
			// log line.
			jn = NetCore.NMSendCmd(index, 750,
					SETPARA_URLPORT_CMD_BODY(""+et_url.getText(),""+et_port.getText()),
					SETPARA_URLPORT_CMD_BODY(""+et_url.getText(),""+et_port.getText()).length());

			Utils.log(1, TAG, "send httpurl cmd :"+SETPARA_URLPORT_CMD_BODY(""+et_url.getText(),""+et_port.getText()));

			if (jn < 0) {// 发送失败 断开连接
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "send set httpurl cmd fail");
			}
		}
	}

}
