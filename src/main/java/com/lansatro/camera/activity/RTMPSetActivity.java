/*
 * Lets the user view and change a device's RTMP streaming settings and, when the quality row is
 * visible, its recording quality. onCreate picks the device from MainActivity.list using the
 * "position" extra, points the device's handler at this screen, and starts getThread, which sends
 * the "rtmp -act get" command. Replies arrive on handler, which fills the switches, text fields
 * and resolution label. Tapping the ensure button runs setThread, which builds the set command
 * from the current widgets and sends it; the handler then either shows success and closes, or
 * shows failure. Both threads send through NetCore with the device's index and disconnect it when
 * a send returns a negative value.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.SwitchButton;
import com.ndk.api.NetCore;

import org.json.JSONObject;

public class RTMPSetActivity extends Activity implements View.OnClickListener {

	SwitchButton Switch_rtmp, Switch_abr;
	EditText et_rtmp_server, et_stream_name, et_user_name, et_password;
	ImageView img_menu;
	TextView tv_resolution;
	Button ensureBtn;
	
	boolean swich = true;
	/**
	 * Resolution labels offered in the popup; position i corresponds to stream channel i+1 in the
	 * set command.
	 */
	String[] resolution;
	
	private DeviceInfo device;
	private int position;
	/**
	 * Connection handle from device.getIndex(), passed to every NetCore and CmdUtil call.
	 */
	private int index;
	
	LinearLayout ll_recquality;
	RadioGroup recquality_group;
	RadioButton rb_recquality_high,rb_recquality_low;
	
	
	String TAG = "RTMPSetActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rtmpset);
		init();
		
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		
		// The handler is registered before getThread starts so that the reply to the get command
		// reaches this screen.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		new getThread().start();
		
		// When the device reported no resolutions, this falls back to a single "1280*720" entry,
		// so resolution[0] exists for the ABR switch listener in both branches.
		if (device.resolution.size() > 0) {
			resolution = new String[device.resolution.size()];
			for( int i = 0;i<device.resolution.size();i++){
				resolution[i] = device.resolution.get(i);
			}
		} else {
			resolution = new String[1];
			resolution[0] = "1280*720";
		}
	
	}

	void init() {
		Switch_rtmp = (SwitchButton) findViewById(R.id.Switch_rtmp);
		Switch_abr = (SwitchButton) findViewById(R.id.Switch_abr);
		et_rtmp_server = (EditText) findViewById(R.id.et_rtmp_server);
		et_stream_name = (EditText) findViewById(R.id.et_stream_name);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_resolution = (TextView) findViewById(R.id.tv_resolution);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		
		ensureBtn.setOnClickListener(this);
		img_menu.setOnClickListener(this);

		Switch_rtmp.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state == true)
					setEnable();
				else
					setDisable();

			}
		});
		Switch_abr.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				// With ABR on, the resolution label is blanked and the popup is disabled; turning
				// ABR off restores the first resolution. A blank label also makes setThread fall
				// back to channel 1.
				if (state == true){
					img_menu.setClickable(false);
					tv_resolution.setText("");
				}
				else{
					tv_resolution.setText(""
							+ resolution[0]);
					img_menu.setClickable(true);
				}
			}
		});
		
		ll_recquality = (LinearLayout)findViewById(R.id.ll_recquality);
		rb_recquality_high = (RadioButton)findViewById(R.id.rb_recquality_high);
		rb_recquality_low = (RadioButton)findViewById(R.id.rb_recquality_low);
		recquality_group = (RadioGroup)findViewById(R.id.recquality_group);
		
		
	}

	private void setDisable() {
		et_rtmp_server.setEnabled(false);
		et_stream_name.setEnabled(false);
		et_user_name.setEnabled(false);
		et_password.setEnabled(false);
	}

	private void setEnable() {
		et_rtmp_server.setEnabled(true);
		et_stream_name.setEnabled(true);
		et_user_name.setEnabled(true);
		et_password.setEnabled(true);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_menu:

			// The handler is passed in so the selection can come back here; case 1 below writes
			// resolution[msg.arg1] to the label.
			Utils.showPopupWindow(RTMPSetActivity.this, new resolutionAdapter(
					RTMPSetActivity.this, resolution), handler);

			break;
		case R.id.ensureBtn:
			Utils.log(1, TAG,"=============ensureBtn");
			new setThread().start();
			break;
		case R.id.cancelBtn:
			finish();
			break;
		}
	}

	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, TAG,"into RTMPSetActivity.Handler");
			String result = (String) msg.obj;

			switch (msg.what) {

			// Reply to the get command. org.json's getString throws on a missing key, so the null
			// checks never skip anything: a missing key jumps to the outer catch and leaves the
			// later fields unset.
			case 734:
				try {
					JSONObject json = CmdUtil.GET_CMD_RESULT(result);

					if (json.getString("enable") != null) {
						if (json.getString("enable").equals("1")) {
							Switch_rtmp.setState(true);
						} else {
							Switch_rtmp.setState(false);
						}
					}
					if (json.getString("servaddr") != null) {
						String servaddr = json.getString("servaddr");
						et_rtmp_server.setText(servaddr);
					}
					if (json.getString("streamurl") != null) {
						String streamurl = json.getString("streamurl");
						et_stream_name.setText(streamurl);
					}
					if (json.getString("name") != null) {
						String name = json.getString("name");
						et_user_name.setText(name);
					}
					if (json.getString("passwd") != null) {
						String passwd = json.getString("passwd");
						et_password.setText(passwd);
					}
					if (json.getString("streamchn") != null) {
						try {
							// Only the last character of streamchn is used, for example "12" gives
							// '2', and 50-48-1 = index 1, the second resolution. An index past the
							// array leaves the label unchanged.
							char[] c = json.getString("streamchn").toCharArray();
							int index = c[c.length-1]-48-1;
							if(index<resolution.length){
								tv_resolution.setText(resolution[index]);
							}	
						}catch(Exception e) {
							Utils.log(4, TAG," streamchn js get error :"+e.toString());
							for (int i = 0; i < e.getStackTrace().length; i++) {
								Utils.log(4, TAG," "+e.getStackTrace()[i]);
							}
						}
						
					}
					// abrenable is applied after streamchn, so an enabled ABR blanks any
					// resolution just written.
					if (json.getString("abrenable") != null) {
						if (json.getString("abrenable").equals("1")){
							Switch_abr.setState(true);
							img_menu.setClickable(false);
							tv_resolution.setText("");
						}
						else{
							Switch_abr.setState(false);
							img_menu.setClickable(true);
						}
					}
					

				} catch (Exception e) {

					Utils.log(4, TAG,"js get error");
					for (int i = 0; i < e.getStackTrace().length; i++) {

						Utils.log(4, TAG," "+e.getStackTrace()[i]);

					}
				}
				break;

			case 736:

				// Success is detected by the reply text containing var status="0"; only then does
				// the screen close.
				if (result.contains("var status=\"0\"")) {
					Toast.makeText(RTMPSetActivity.this,
							R.string.success_modify_toast, Toast.LENGTH_SHORT)
							.show();

					finish();

				} else {
					Toast.makeText(RTMPSetActivity.this,
							R.string.failure_modify_toast, Toast.LENGTH_SHORT)
							.show();
				}

				break;

			case 860:
				try {
					if (msg.obj == null)
						break;
					String back = msg.obj.toString();

					// rec_quality 13 or 12 checks the low button and 11 checks the high button;
					// any other value leaves the group unchanged.
					JSONObject json_resolution = Commond.GET_CMD_RESULT(back);
					if (json_resolution.has("rec_quality")) {
						int rec_quality = Integer.parseInt(""
								+ json_resolution.get("rec_quality"));
						switch (rec_quality) {
						case 13:
							rb_recquality_low.setChecked(true);
							break;
						case 12:
							rb_recquality_low.setChecked(true);
							break;
						case 11:
							rb_recquality_high.setChecked(true);
							break;
						}
						
						Utils.log(1,TAG,"mode_group has changed ");

					}
				} catch (Exception e) {
					Log.d(TAG, " " + e.getMessage());
				}

				break;

			// Shows the disconnect toast and closes the screen.
			case 3:

				Toast.makeText(RTMPSetActivity.this,
						R.string.network_disconnect, Toast.LENGTH_LONG).show();

				finish();

				break;
			case 1:

				tv_resolution.setText(resolution[msg.arg1]);

				break;
			}
		}
	};

	class getThread extends Thread {

		@Override
		public void run() {

			// The body is built twice, once for the text and once for its length. On failure the
			// device is disconnected, yet the recording-quality query below still runs.
			if (NetCore.NMSendCmd(index, 734, GETPARA_RTMPCFG_CMD_BODY(),
					GETPARA_RTMPCFG_CMD_BODY().length()) < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG,"get rtmp cmd fail");
			}
			if(ll_recquality.getVisibility()==View.VISIBLE){

				CmdUtil.CMD_Get_RecQuality(index);

			}
			
		}
	}

	class setThread extends Thread {

		@Override
		public void run() {

			swich = Switch_rtmp.getState();
			int channel = 1;

			// channel is the 1-based position of the shown label in resolution. For example, with
			// {"1920*1080","1280*720"} and "1280*720" shown, channel is 2. When nothing matches,
			// as with the blank label under ABR, channel stays 1.
			for (int i = 0; i < resolution.length; i++) {

				if (resolution[i].equals("" + tv_resolution.getText())) {
					channel = i + 1;
				}
			}

			int ret = NetCore.NMSendCmd(
					index,
					736,
					SETPARA_RTMPCFG_CMD_BODY(Switch_rtmp.getState(),
							Switch_abr.getState(), "" + et_rtmp_server.getText(),
							"" + et_stream_name.getText(),
							"" + et_user_name.getText(),
							"" + et_password.getText(), channel),
					SETPARA_RTMPCFG_CMD_BODY(Switch_rtmp.getState(),
							Switch_abr.getState(), "" + et_rtmp_server.getText(),
							"" + et_stream_name.getText(),
							"" + et_user_name.getText(),
							"" + et_password.getText(), channel).length());

			// the password is masked in the log
			Utils.log(1,TAG,"send rtmp cmd :"+SETPARA_RTMPCFG_CMD_BODY(Switch_rtmp.getState(),
					Switch_abr.getState(), "" + et_rtmp_server.getText(),
					"" + et_stream_name.getText(),
					"" + et_user_name.getText(),
					"***", channel));

			// A failed send disconnects the device and returns before the recording quality is
			// set.
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG,"send set rtmp cmd fail");
				return;
			}
			
			if(ll_recquality.getVisibility()==View.VISIBLE){
				// Maps the high button to 0 and the low button to 1; with neither checked, 0 is
				// sent.
				int recquality = 0;
				switch (recquality_group.getCheckedRadioButtonId()) {
				case R.id.rb_recquality_high:
					recquality = 0;
					break;
				case R.id.rb_recquality_low:
					recquality = 1;
					break;
				}
				
				CmdUtil.CMD_Set_RecQuality(index, recquality);

			}

		}
	}

	public String SETPARA_RTMPCFG_CMD_BODY(boolean enable, boolean abrenable,
			String servaddr, String streamurl, String name, String passwd,
			int streamchn) {
		StringBuffer body = new StringBuffer();
		body.append("rtmp -act set");
		body.append(" -enable ");
		body.append(enable ? 1 : 0);
		body.append(" -servaddr ");
		body.append(servaddr);
		body.append(" -streamurl ");
		body.append(streamurl);
		body.append(" -name ");
		body.append(name);
		body.append(" -passwd ");
		body.append(passwd);
		// The literal "1" comes before streamchn, so channel 2 becomes "-streamchn 12"; the get
		// handler reads back only the last digit.
		body.append(" -streamchn 1");
		body.append(streamchn);
		body.append(" -abrenable ");
		body.append(abrenable ? 1 : 0);

		return body.toString();
	

	}

	/**
	 * The get command carries only the action, with no parameters.
	 */
	public String GETPARA_RTMPCFG_CMD_BODY() {
		StringBuffer body = new StringBuffer();
		body.append("rtmp -act get");

		return body.toString();
	}
}
