/*
 * Shows and edits a camera's media settings: video mode, picture flip, wide dynamic range (WDR),
 * output volume and recording quality. onCreate picks the device from MainActivity.list using the
 * "position" extra, hands it this activity's handler, and hides rows based on capability flags and
 * device type. It then starts getThread, which sends query commands through NetCore. The handler
 * switches on msg.what, whose values match those command numbers, and fills in the controls from
 * the replies. The confirm button starts setThread to send set commands, and the handler closes
 * the screen on the 516 reply.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.DevTypeUtil;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.SwitchButton;
import com.ndk.api.NetCore;

import java.util.ArrayList;

import org.json.JSONObject;

public class MediaSetActivity extends Activity implements SeekBar.OnSeekBarChangeListener,View.OnClickListener{
	private SeekBar volumeSeek;
	private TextView volumeSeekText;
	LinearLayout ll_volume,ll_recquality,ll_imgset;
	RadioGroup mode_group,recquality_group;
	RadioButton mode_rh,mode_bz,mode_xy,rb_recquality_high,rb_recquality_low;
	Button btn_ensure,btn_cancel;
	/**
	 * Index into MainActivity.list, taken from the "position" intent extra (0 when missing).
	 */
	private int position;
	String TAG="MediaSetActivity";
	private DeviceInfo device;
	/**
	 * index is the device's own index and is passed as the first argument of every
	 * NetCore.NMSendCmd call from both worker threads.
	 */
	int index,index2;
	SwitchButton inversion_picture_switch;
	private RelativeLayout rl_inversion,ll_wdr;
	/**
	 * WDR state last reported by the device in a 514 reply; it stays false until such a reply
	 * arrives, and the WDR switch is compared against it.
	 */
	private boolean swich_WDR=false;
	private SwitchButton alert_WDR_Switch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_set_activity_layout);
		init();
		position=getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		device.setHandlerActivity(handler);
		// Each check reads one character of the capability array and first tests the length, so a
		// short array skips the check instead of throwing. Character 8 set to '1' hides recording
		// quality, character 1 set to '0' hides volume, and character 11 set to '1' hides image
		// settings.
		if (device.getCapability_Hardware().length >= 9 && device.getCapability_Hardware()[8] == '1' ) {
			ll_recquality.setVisibility(View.GONE);
		}
		if (device.getCapability_Hardware().length >= 2 && device.getCapability_Hardware()[1] == '0' ) {
			ll_volume.setVisibility(View.GONE);
		}
		// Must be set before getThread starts, because the thread sends every query to this index.
		index=device.getIndex();
		if (device.getCapability_Hardware().length >= 12 && device.getCapability_Hardware()[11] == '1' ) {
			ll_imgset.setVisibility(View.GONE);
		}
		if(DevTypeUtil.isInfraredMachine(device.getDeviceIdType())){
			rl_inversion.setVisibility(View.INVISIBLE);
		}
		if (DevTypeUtil.isW2A3Device(device.getDeviceIdType())) {
			ll_wdr.setVisibility(View.VISIBLE);
		}
		
		// getThread is used only as a Runnable here; it reads ll_imgset's visibility, so the
		// capability checks above must run first.
		new Thread(new getThread()).start();
		
		alert_WDR_Switch.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, final boolean state) {
				Log.i("==>", "==========alert_WDR_Switch="+ state);
				// The prompt appears only when the new switch state differs from the state the
				// device last reported; choosing cancel puts the switch back to the opposite of
				// the new state.
				if (swich_WDR != state) {
					final MyAlertDialog alertDialog = new MyAlertDialog(
							MediaSetActivity.this,
							getResources().getString(R.string.success_wdr_toast), getResources()
							.getString(R.string.goon), getResources()
							.getString(R.string.button_cancel));
					alertDialog.setNoClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancelled: revert the switch to its previous state
							try {
								alert_WDR_Switch.setState(!state);
								alertDialog.getDialog().dismiss();
							}catch(Exception e){
								Utils.log(4, TAG, " "+e.getMessage());
							}
						}
					});
					alertDialog.show();
				}
			}
		});
	}
	/**
	 * Created during field initialisation on the UI thread, so replies are handled on that thread.
	 * Any exception, such as a null obj for 518 or 514, falls to the outer catch, which logs the
	 * stack trace frame by frame.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try{
				Utils.log(1, TAG, "into MediaSetActivity.Handler");
				String data= (String)msg.obj;
				switch (msg.what) {
					case 3:
						Toast.makeText(MediaSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
						finish();
						break;
					case 200:
						try{
							if (msg.obj != null) {						
								JSONObject jsonObject = Commond.GET_CMD_RESULT(msg.obj.toString());
								if(jsonObject.has("outputvol")){
									ll_volume.setVisibility(View.VISIBLE);
								int value= Integer.valueOf(""+jsonObject.get("outputvol"));
								// SeekBar notifies its listener only when progress changes.
								// Passing through 2 first usually makes the device value a change,
								// so onProgressChanged refreshes the percentage text.
								volumeSeek.setProgress(2);
								volumeSeek.setProgress(value);
								Utils.log(1, TAG, "volumeSeek has changed :"+value);
								}
							} 
							// These checks run after the reply and override the VISIBLE set above,
							// so a capability or battery device never shows the volume row.
							if (device.getCapability_Hardware().length >= 2 && device.getCapability_Hardware()[1] == '0' ) {
								ll_volume.setVisibility(View.GONE);
							}
							if (DevTypeUtil.isBatteryDevtype(device.getDeviceIdType())) {
								ll_volume.setVisibility(View.GONE);
							}
						}catch(Exception e){
							Log.d(TAG, " "+e.getMessage());
						}
						break;
					case 860:
						try{
							if (msg.obj != null) {						
								JSONObject jsonObject = Commond.GET_CMD_RESULT(msg.obj.toString());
								if(jsonObject.has("rec_quality")){
									ll_recquality.setVisibility(View.VISIBLE);
									if(Manager.packageName.equals("actiCAM")){
										ll_recquality.setVisibility(View.GONE);
									}
									if (device.getCapability_Hardware().length >= 9 && device.getCapability_Hardware()[8] == '1' ) {
										ll_recquality.setVisibility(View.GONE);
									}
								// Device codes map as 11 to high, and 12 or 13 to low; any other
								// code leaves the group as it was. The set path sends 0 and 1
								// instead.
								switch (Integer.parseInt(""+jsonObject.get("rec_quality"))) {
								case 11:
									rb_recquality_high.setChecked(true);
									break;
								case 12:
									rb_recquality_low.setChecked(true);
									break;
								case 13:
									rb_recquality_low.setChecked(true);
									break;
								}
								Utils.log(1, TAG, "mode_group has changed ");
								}
							} 
						}catch(Exception e){
							Log.d(TAG, " "+e.getMessage());
						}
						break;
					case 518:
						String videomode="" + Commond
								.GET_VIDEOMODE_CMD_RESULT(data,data.length()).get("videomode");
						Utils.log(1, TAG, "videomode:" + videomode);
						// Only "0", "1" and "2" are accepted. Anything else returns from
						// handleMessage with the radios unchanged.
						if(!videomode.equals("0") &&  !videomode.equals("1") && !videomode.equals("2")){
							return ;
						}
						
						switch (Integer.parseInt(videomode)) {
						case 0:
							mode_rh.setChecked(true);
							break;
						case 1:
							mode_bz.setChecked(true);
							break;
						case 2:
							mode_xy.setChecked(true);
							break;
						}
						Utils.log(1, TAG, "mode_group has changed ");
						break;
					case 516:
						Toast.makeText(MediaSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
						MediaSetActivity.this.finish();
						break;
					case 514:
						// Element 0 is the flip value, "on" or "off"; other text leaves the switch
						// alone. For W2A3 devices element 2 is read as WDR, so a shorter list
						// throws into the outer catch.
						ArrayList<String> list = Commond.GET_CMD_RESULT(data, data.length());
						String flip = list.get(0);
						Utils.log(1, TAG, "flip:" + flip);
						if(flip.equals("on") || flip.equals("off")){
						switch (flip.equals("on") ? 0 : 1) {
						case 0:
							//上下翻转
							inversion_picture_switch.setState(true);
							break;
						case 1:
							//不翻转
							inversion_picture_switch.setState(false);
							break;
						default:
							break;
						}
						Utils.log(1, TAG, "inversion_picture_switch has changed ");
						}
						
						if (DevTypeUtil.isW2A3Device(device.getDeviceIdType())) {
								String wdr = list.get(2);
								if (wdr.equals("1") || wdr.equals("0")) {
								switch (wdr.equals("1") ? 0 : 1) {
								case 0:
								// 开启
								alert_WDR_Switch.setState(true);
								// Recording the reported state lets the WDR listener and setThread
								// tell a user change from the device's current value.
								swich_WDR=true;
								break;
								case 1:
								// 关闭
								alert_WDR_Switch.setState(false);
								swich_WDR=false;
								break;
								default:
								break;
								}
								}
						}
						break;
					}
			}catch(Exception e){
				int count;
				Utils.log(4, TAG, " "+e.toString());
				count=e.getStackTrace().length;
				for(int i=0;i<count;i++){
					Utils.log(4, TAG, " "+e.getStackTrace()[i]);
				}
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Binds the views and listeners and must run before onCreate touches any view; the flip switch
	 * starts off until a 514 reply sets it.
	 */
	private void init() {
		volumeSeek = (SeekBar) findViewById(R.id.volume_seek);
		volumeSeekText=(TextView)findViewById(R.id.volume_seek_text);
		volumeSeek.setOnSeekBarChangeListener(this);
		ll_volume=(LinearLayout)findViewById(R.id.ll_volume);
		ll_recquality=(LinearLayout)findViewById(R.id.ll_recquality);
		ll_imgset=(LinearLayout)findViewById(R.id.ll_imgset);
		mode_group= (RadioGroup) findViewById(R.id.mode_group);
		recquality_group=(RadioGroup) findViewById(R.id.recquality_group);
		mode_rh=(RadioButton)findViewById(R.id.mode_rh);
		mode_bz=(RadioButton)findViewById(R.id.mode_bz);
		mode_xy=(RadioButton)findViewById(R.id.mode_xy);
		rb_recquality_high=(RadioButton)findViewById(R.id.rb_recquality_high);
		rb_recquality_low=(RadioButton)findViewById(R.id.rb_recquality_low);
		btn_ensure=(Button)findViewById(R.id.ensureBtn);
		btn_cancel=(Button)findViewById(R.id.cancelBtn);
		rl_inversion=(RelativeLayout)findViewById(R.id.rl_inversion);
		ll_wdr=(RelativeLayout)findViewById(R.id.ll_wdr);
		btn_ensure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		inversion_picture_switch=(SwitchButton)findViewById(R.id.inversion_picture_switch);
		inversion_picture_switch.setState(false);
		alert_WDR_Switch=(SwitchButton)findViewById(R.id.alert_WDR_Switch);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Shows progress as a truncated percentage of max. For example, progress 7 with max 15
		// gives 700/15 = 46.67, shown as "46".
		volumeSeekText.setText(""+(int)((double)(float)seekBar.getProgress()*100.0/(double)(float)seekBar.getMax()));
		Utils.log(1, TAG, "onProgressChanged()");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Utils.log(1, TAG, "onStartTrackingTouch()");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Utils.log(1, TAG, "onStopTrackingTouch()");		
	}
	
	/**
	 * Sends the queries in order: 518 (only while image settings are visible), 514, 200, then
	 * recording quality. A negative send result sets the device's cmd to 2 and logs, but the later
	 * queries are still sent.
	 */
	class getThread extends Thread {
		
		public getThread() {
		}

		@Override
		public  void run() {
			if (ll_imgset.getVisibility() == View.VISIBLE) {
			    //获取视频模式
				if (NetCore.NMSendCmd(index, 518, Commond.GET_VIDEOMODE_CMD_BODY(),
						Commond.GET_VIDEOMODE_CMD_BODY().length()) < 0) {
					device.setCmd(2);
					Utils.log(3, TAG, "get videoMode fail");
				}
			}
			//获取图像上下翻转
			if (NetCore.NMSendCmd(index, 514, Commond.GET_VIDEOFLIP_CMD_BODY(),
			Commond.GET_VIDEOFLIP_CMD_BODY().length())< 0) {
			device.setCmd(2);
			Utils.log(3, TAG, "get videoFlip fail");
			}
			
			//获取音量
			if (NetCore.NMSendCmd(index, 200, Commond.GET_VOLUME_CMD_BODY(),
			Commond.GET_VOLUME_CMD_BODY().length()) < 0) {
			device.setCmd(2);
			Utils.log(3, TAG, "get volume fail");
			}
			
			CmdUtil.CMD_Get_RecQuality(index);
			
		}
	}
	
	/**
	 * Sends the set commands in order: video mode, flip/WDR, volume, recording quality. A failed
	 * video-mode, volume or non-W2A3 flip send sets cmd to 2 and returns, so no later settings are
	 * sent. A failed W2A3 flip send sets cmd but carries on.
	 */
	class setThread extends Thread {
		
		private MediaSetActivity mediaSetActivity;

		public setThread(MediaSetActivity mediaSetActivity) {
			this.mediaSetActivity = mediaSetActivity;
		}

		@Override
		public  void run() {
			if (ll_imgset.getVisibility() == View.VISIBLE) {
				//设置视频模式
				int ss=0;
				// Radio ids map to the same 0/1/2 codes the 518 reply uses; ss stays 0 when no
				// button is checked.
				switch (mode_group.getCheckedRadioButtonId()) {
				case R.id.mode_rh:
					ss=0;
					break;
				case R.id.mode_bz:
					ss=1;
					break;
				case R.id.mode_xy:
					ss=2;
					break;
				}
				// Two different video-mode bodies go out under command 520, and the second is sent
				// only if the first succeeds.
				if (NetCore.NMSendCmd(index, 520,
						Commond.SET_VIDEOMODE_CMD_BODY(ss),
						Commond.SET_VIDEOMODE_CMD_BODY(ss).length())<0) {
					device.setCmd(2);
					Utils.log(3, TAG, "NMConnect send "+Commond.SET_VIDEOMODE_CMD_BODY(ss)+" fail");
					return;
				}
				else if (NetCore.NMSendCmd(index, 520, Commond.SET_VIDEOMODE_CMD_BODY2(ss),
						Commond.SET_VIDEOMODE_CMD_BODY2(ss).length())<0) {
					device.setCmd(2);
					Utils.log(3, TAG, "NMConnect send "+"SET_VIDEOMODE_CMD_BODY2"+" fail");
					return;
				}
			}
						
			if (DevTypeUtil.isW2A3Device(device.getDeviceIdType())) {
				//设置上下翻转及宽动态
				boolean ss=inversion_picture_switch.getState();
				boolean wdr=alert_WDR_Switch.getState();
				// When the WDR switch differs from the device's value, BODY4 sends flip and WDR
				// together; otherwise BODY3 sends flip alone.
				if (swich_WDR != wdr) {
				if (NetCore.NMSendCmd(index, 516, Commond.SET_VIDEOFLIP_CMD_BODY4(ss, wdr),
						Commond.SET_VIDEOFLIP_CMD_BODY4(ss, wdr).length())<0) {
						device.setCmd(2);
					}
				} else 	if (NetCore.NMSendCmd(index, 516, Commond.SET_VIDEOFLIP_CMD_BODY3(ss),
						Commond.SET_VIDEOFLIP_CMD_BODY3(ss).length())<0) {
						device.setCmd(2);
					}
				} else {
			        //设置上下翻转
					boolean flip = inversion_picture_switch.getState();
					if(NetCore.NMSendCmd(index, 516, Commond.SET_VIDEOFLIP_CMD_BODY(flip),
							Commond.SET_VIDEOFLIP_CMD_BODY(flip).length())<0) {
							device.setCmd(2);
							Utils.log(3, TAG, "NMConnect send "+Commond.SET_VIDEOFLIP_CMD_BODY(flip)+" fail");
							return;
					}
				}
			
			
			//设置音量
			if(NetCore.NMSendCmd(index, 202, Commond.SET_VOLUME_CMD_BODY(volumeSeek.getProgress()),
					Commond.SET_VOLUME_CMD_BODY(volumeSeek.getProgress()).length())<0){
				device.setCmd(2);
				Utils.log(3, TAG, "NMConnect send "+Commond.SET_VOLUME_CMD_BODY(volumeSeek.getProgress())+" fail");
				return;
			}
				
			// High maps to 0 and low to 1; recquality stays 0 when neither is checked.
			int recquality=0;
			switch (recquality_group.getCheckedRadioButtonId()) {
			case R.id.rb_recquality_high:
				recquality=0;
				break;
			case R.id.rb_recquality_low:
				recquality=1;
				break;
			}
			CmdUtil.CMD_Set_RecQuality(index,recquality);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensureBtn:
			// The screen stays open after this; it closes when the handler gets the 516 reply, or
			// when message 3 arrives.
			new setThread(MediaSetActivity.this).start();
			break;
		case R.id.cancelBtn:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//把当前的设备句柄传给Activity界面刷新
		device.setHandlerActivity(handler);
		// Only device status 3 or 4 keeps the screen open; any other status finishes it before the
		// heart thread starts. The handler is registered again on every resume.
		if (device.getStatus() != 3 && device.getStatus() != 4) {
			finish();
			return;
		}
		//开启保持设备连接的线程
		Utils.startHeartThread();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
