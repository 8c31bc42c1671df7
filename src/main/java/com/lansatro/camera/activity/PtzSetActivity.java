/*
 * Lets the user view and change one camera's md_enable switch and PTZ reset interval. onCreate
 * picks the device from MainActivity.list by the "position" extra and registers this activity's
 * handler with it. If a cached snapshot is non-empty, onCreate shows it, then sends command 774 on
 * a background thread. Replies reach the handler: 774 fills the switch and spinner from the JSON
 * result, 776 confirms a save and closes, and 3 reports a lost network and closes. The ensure
 * button sends command 776, built from the current switch state and spinner position.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.BitmapUtil;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.SwitchButton;
import com.ndk.api.NetCore;

import java.io.File;

import org.json.JSONObject;

public class PtzSetActivity extends Activity implements View.OnClickListener {

	SwitchButton Switch_attentionpoint;
	LinearLayout layout_attentionpoint_now;
	ImageView img_attentionpoint;
	Spinner spinner_adjusttime;
	Button ensureBtn,cancelBtn;
	
	private DeviceInfo device;
	private File file;
	private int index,position;
	boolean swich = true;
	private String devicePic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ptz_set);
		init();
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		// This runs before getThread starts at the end of onCreate, so the handler is in place
		// before the 774 request goes out.
		device.setHandlerActivity(handler);
		index = device.getIndex();
		
		devicePic = device.getDevicePic();
		file = new File(Manager.Path_pic + File.separator + devicePic);
		// A missing or zero-length snapshot file leaves the layout's default image in place.
		if (file.exists() && file.length() > 0) {
			img_attentionpoint.setImageBitmap(BitmapUtil.decodeBitmap(
					PtzSetActivity.this, Manager.Path_pic + File.separator
							+ devicePic, 225,170));
		} 
		
		
		new getThread().start();
	}
	
	void init(){
		Switch_attentionpoint = (SwitchButton) findViewById(R.id.Switch_attentionpoint);
		layout_attentionpoint_now = (LinearLayout) findViewById(R.id.layout_attentionpoint_now);
		img_attentionpoint = (ImageView) findViewById(R.id.img_attentionpoint);
		spinner_adjusttime = (Spinner) findViewById(R.id.spinner_adjusttime);
		ensureBtn=(Button) findViewById(R.id.ensureBtn);
		cancelBtn=(Button) findViewById(R.id.cancelBtn);
		ensureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		Switch_attentionpoint.setOnChangeListener(new SwitchButton.OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state) {
					layout_attentionpoint_now.setVisibility(View.VISIBLE);
				} else {
					layout_attentionpoint_now.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:

			new setThread().start();

			break;
		case R.id.cancelBtn:
			
			finish();
			
			break;
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.log(1, "Tag", "into PtzSetActivity.Handler");
			String s_body;
			s_body = (String) msg.obj;
			switch (msg.what) {
			case 3:
				Toast.makeText(PtzSetActivity.this, R.string.network_disconnect,
						Toast.LENGTH_LONG).show();

				finish();

				break;

			case 774:
				try {
					// A body shorter than 20 characters counts as a failed read, and the screen
					// closes.
					if (s_body.length() < 20) {
						Toast.makeText(PtzSetActivity.this, R.string.fail_getmsg,
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						JSONObject mRet = CmdUtil.GET_CMD_RESULT(s_body);
						
						
						boolean bSet_md_enable = false;
						boolean bSet_ptzResetEnable = false;
						int interval = 0;
						
						
						if (mRet.getString("md_enable") != null) {
							String ck_md_enable = mRet.getString("md_enable");

							if (ck_md_enable.equals("1")) {
								bSet_md_enable = true;
							} else {
								bSet_md_enable = false;
							}
						}
						Switch_attentionpoint.setState(bSet_md_enable);
						if(bSet_md_enable){
							layout_attentionpoint_now.setVisibility(View.VISIBLE);
							
						}else {
							layout_attentionpoint_now.setVisibility(View.GONE);
						}
						
						
						if (mRet.getString("ptz_reset_enable") != null) {
							String ck_ptzresetenable = mRet.getString("ptz_reset_enable");

							if (ck_ptzresetenable.equals("1")) {
								bSet_ptzResetEnable = true;
							} else {
								bSet_ptzResetEnable = false;
							}
						}
						
						if(bSet_ptzResetEnable){
							if (mRet.getString("interval") != null) {
								// A non-numeric interval throws, which skips to the catch block
								// below; the switch has already been set by then, but the spinner
								// has not.
								interval = Integer.parseInt(mRet
										.getString("interval"));
								// anything longer than a week counts as disabled
								if(interval>60*60*24*7){
									interval = 0;
								}
								// Maps seconds to spinner rows: 0→0, 3600→1, 21600→2, 86400→3,
								// 604800→4. Any other value, such as 7200, matches no case and
								// leaves the spinner on its current row.
								switch (interval) {
								case 0:
									spinner_adjusttime.setSelection(0);
									break;
								case 3600:
									spinner_adjusttime.setSelection(1);
									break;
								case 3600 * 6:
									spinner_adjusttime.setSelection(2);
									break;
								case 60 * 60 * 24:
									spinner_adjusttime.setSelection(3);
									break;
								case 60 * 60 * 24 * 7:
									spinner_adjusttime.setSelection(4);
									break;
								}
							}
						}else{
							
							spinner_adjusttime.setSelection(0);
						}
					}
				} catch (Exception e) {

					// The activity stays open after a parse error, and every stack frame is logged
					// on its own line.
					Utils.log(4, "PTZActivity", "js get error");
					for (int i = 0; i < e.getStackTrace().length; i++)
						Utils.log(4, "PTZActivity", " "
								+ e.getStackTrace()[i]);
				}
				break;
			case 776:
				Toast.makeText(PtzSetActivity.this, R.string.success_modify_toast,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
				
			default:
				break;
			}
		}
	};
	
	
	class setThread extends Thread {

		@Override
		public void run() {
			
			
			// The widgets are read from this worker thread at click time, and the raw spinner
			// position, not a number of seconds, goes to the body builder.
			swich = Switch_attentionpoint.getState();
			int pos = spinner_adjusttime.getSelectedItemPosition();
			// The body is built twice, once for its content and once for its length. A negative
			// result drops the connection for this device index; success is confirmed later by the
			// 776 reply in the handler.
			if (NetCore.NMSendCmd(
					index,
					776,
					Commond.SETPARA_PTZ_CMD_BODY(pos,
							swich), Commond.SETPARA_PTZ_CMD_BODY(
							pos, swich).length()) < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send set ptz cmd fail");
			}
		}
	}
	class getThread extends Thread {

		@Override
		public void run() {
			// A send failure disconnects the index, and no 774 reply arrives to fill the form.
			if (NetCore.NMSendCmd(index, 774,
					Commond.GETPARA_PTZ_CMD_BODY(),
					Commond.GETPARA_PTZ_CMD_BODY().length()) < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "get ptz cmd fail");
			}
		}
	}
}
