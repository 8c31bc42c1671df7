/*
 * Pushes the router name and password to a camera while a countdown runs, and reports the outcome.
 * onCreate reads the device and Wi-Fi values from the intent and goes straight into nextstep,
 * which starts the animations, the one-second countdown on the handler and two worker threads.
 * setThread keeps broadcasting the Wi-Fi settings through NetCore while airkisssending is true.
 * connThread keeps asking ondoIpc to connect while connecting is true, until the status reaches 3
 * or 4. Both flags are shared between the UI thread and the workers, and clearing them (on
 * timeout, in the lifecycle callbacks and on a result) ends the loops.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.MyWifiManager;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.lansatro.zxing.encode.EncodingHandler;
import com.ndk.api.NetCore;

public class AirkissSendActivity extends Activity implements View.OnClickListener{

	ImageView centerimg;//中间的手机动画
	ImageView process_wait;//加载时转圈
	TextView tv_wait,tips_connfail;//剩余等待时间，提示连接失败
	Button nextstep_btn,skip_btn;//下一步按钮，跳过按钮
	ImageView listen ,qrcode;      

	String DeviceId,DevicePwd,WifiName,WifiPwd,formerwifi;        //路由器名，密码
	/**
	 * num is the countdown length in seconds; field initializers run in order, so wait also starts
	 * at 180 and is reset to num after each timeout.
	 */
	int num=180,num2= 1*60*1000,height=0,wait=num;         //等待时间
	int index = -1;
	LinearLayout layout,connecting_layout,toconnect_layout;
	Animation hyperspaceJumpAnimation;
	AnimationDrawable frameAnimation,rotateAnimation;
	
	WifiManager wifiMgr;
	
	//Wifi平台ipc变量
	Boolean connecting = false,airkisssending = false;
	/**
	 * Connection object for the target camera, built in init from the intent's id and password;
	 * its status decides when connThread stops and which branch the -6 message takes.
	 */
	DeviceInfo ondoIpc;

	String TAG = "AirkissSendActivity";
	private SoundPool soundPool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airkiss_send);
		
		DeviceId = getIntent().getStringExtra("DeviceId");
		DevicePwd = getIntent().getStringExtra("DevicePwd");
		WifiName = getIntent().getStringExtra("WifiName");
		WifiPwd = getIntent().getStringExtra("WifiPwd");
		index = getIntent().getIntExtra("index", 0);
		// init must run before nextstep, which uses the views and ondoIpc that init sets up.
		init();
		// Sending starts as soon as the screen opens, so the form layout shown by init is at once
		// replaced by the connecting layout.
		nextstep();
		
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.net, 1);
		new MyWifiManager(this); 
	}

	public void init() {
		this.connecting_layout = (LinearLayout) findViewById(R.id.connecting_layout);
		this.toconnect_layout = (LinearLayout) findViewById(R.id.toconnect_layout);
		centerimg = (ImageView) findViewById(R.id.centerimage);
		process_wait = (ImageView) findViewById(R.id.process_wait);
		listen = (ImageView)findViewById(R.id.listen);
		qrcode = (ImageView)findViewById(R.id.qrcode);
		nextstep_btn = (Button) findViewById(R.id.nextstep_btn);
		skip_btn = (Button)findViewById(R.id.skip_btn);
		tv_wait = (TextView) findViewById(R.id.tv_wait);
		tips_connfail = (TextView) findViewById(R.id.tips_connfail);
		
		nextstep_btn.setOnClickListener(this);
		skip_btn.setOnClickListener(this);
		listen.setOnClickListener(this);
		qrcode.setOnClickListener(this);
		
		//当前连接的手机wifi
		wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);		
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		formerwifi = wifiInfo.getSSID();		
	
		//-------初始化要连接的ipc对象		
		try {
			ondoIpc = new DeviceInfo(DeviceId, DevicePwd, DeviceId + ".jpg", DeviceId, -1, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//-------初始化显示界面
		toconnect_layout.setVisibility(0);
		// 0 and 8 are View.VISIBLE and View.GONE: the form is shown and the progress view hidden.
		connecting_layout.setVisibility(8);
		tv_wait.setText(wait + "");

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextstep_btn:// 下一步
			nextstep();
			break;
		case R.id.skip_btn://跳过
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case R.id.qrcode://显示二维码
			int lightsign;//连接方式
			// An empty password selects 1, and anything else, null included, selects 3; setThread
			// makes the same choice for the broadcast.
			if("".equals(WifiPwd))
				lightsign = 1;//连接无密码wifi
			else 
				lightsign = 3;//连接加密wifi
			String Type = ""+lightsign;

			// Each QR field is prefixed by one char whose code is that field's length: for Type
			// "3" and name "home" the text is ";", char 1, "3", ";", char 4, "home", ";" and so
			// on. The name length is a byte count in the default charset, not a char count.
			char salen,sslen,psslen;
			salen = (char) Type.length();
			sslen = (char) WifiName.getBytes().length;
			// A missing password counts as length 0; the null check below then leaves it out.
			psslen = (char) (WifiPwd != null ? WifiPwd.getBytes().length : 0);

			String content ="";
			if(WifiPwd!=null)	
				content = ";" + salen + Type + ";" + sslen +WifiName  + ";" + psslen + WifiPwd;
			else 
				content = ";" + salen + Type + ";" + sslen +WifiName  + ";";
			try {			
				WindowManager wm1 = (WindowManager) getSystemService(WINDOW_SERVICE);
				// Multiplying by 5 and then dividing by 5 leaves the full display width, so the QR
				// image spans the screen width.
				int screen_half_width = (int) wm1.getDefaultDisplay().getWidth() *5/ 5;//二维码的宽
				
				Utils.showPopupWindow(this, qrcode, R.string.text_tips_qrencoding, 
						EncodingHandler.createQRCode(content, screen_half_width ),true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.listen: //音频
			// Sound id 1 refers to the single sample loaded in onCreate; nothing plays if that
			// load has not finished.
			soundPool.play(1, 1, 1, 0, 0, 1);
			break;
		}
	}

	//----------------显示第二个界面
	public void  nextstep(){
		
		//手机转圈动画
		centerimg.setBackgroundResource(R.drawable.connectwait);
		frameAnimation = (AnimationDrawable) centerimg.getBackground();
		frameAnimation.start();
		//等待图标
		hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
		process_wait.startAnimation(hyperspaceJumpAnimation);
		
		// Starts the countdown; each message 1 re-posts itself one second later until wait reaches
		// zero.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
		//-------显示连接界面
		toconnect_layout.setVisibility(8);
		connecting_layout.setVisibility(0);
		//-------打开线程
		connecting = true;
		// Both loops test these flags on entry, so they are set before the threads start;
		// otherwise the loops would exit at once.
		airkisssending = true;
		new connThread().start();
		new setThread().start();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 等待跳转
				// Counts down once per second: from 180 the timeout fires after about 180 seconds,
				// then wait returns to 180 so a retry starts with a full count.
				if (wait >= 1) {
					tv_wait.setText(wait + "");
					wait--;
					Message msg1 = new Message();
					msg1.what = 1;
					handler.sendMessageDelayed(msg1, 1000);

				} else {
					msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
					wait = num;
					tv_wait.setText(wait + "");
				}
				break;

			case -1://失败
				// Timeout: stops the animations, shows the form again with the failure tip, and
				// clears both flags so the worker loops end; the relabelled button then restarts
				// everything through nextstep.
				frameAnimation.stop();
				hyperspaceJumpAnimation.cancel();
				
				toconnect_layout.setVisibility(0);
				connecting_layout.setVisibility(8);
				tips_connfail.setVisibility(0);
				nextstep_btn.setText(R.string.device_connect_again);
				connecting = false;
				airkisssending = false;
				break;

			// Posted 3 seconds after connThread sees status 3 or 4, and the status is read again
			// on delivery. Each listed status ends with MainActivity and finish and differs only
			// in the toast; any other status leaves the screen as it is with both flags cleared.
			case -6:// 收到连接成功的消息
				connecting = false;
				airkisssending = false;
				switch (ondoIpc.getStatus()) {
				case 4:
					Toast.makeText(AirkissSendActivity.this, R.string.visitor, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(AirkissSendActivity.this, MainActivity.class));
					finish();
					break;
				case 5:
					Toast.makeText(AirkissSendActivity.this, R.string.main_busy_text, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(AirkissSendActivity.this, MainActivity.class));
					finish();
					break;
					
				case 2:
					Toast.makeText(AirkissSendActivity.this, R.string.main_invalid_text, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(AirkissSendActivity.this, MainActivity.class));
					finish();
					break;

				case 3:
					Utils.log(1, TAG , "设置wifi成功");
					Toast.makeText(AirkissSendActivity.this, R.string.success_wifiset_wait, Toast.LENGTH_LONG).show();
					frameAnimation.stop();
					startActivity(new Intent(AirkissSendActivity.this, MainActivity.class));
					finish();
					break;
				}
				break;
			}
		}
	};

	class connThread extends Thread {
		public void run() {
			try {
				// Hands the handler to ondoIpc before the first connect command.
				ondoIpc.setHandlerActivity(handler);
				// Polls every 5 seconds, so after connecting is cleared the thread may sleep up to
				// 5 more seconds before the loop exits.
				while (connecting) {
					if ((ondoIpc.getStatus() == 3)|| 
							(ondoIpc.getStatus() == 4)) {
						
						// Heartbeats start only once status 3 or 4 is seen, and break then stops
						// the polling.
						ondoIpc.startHeartThread();
						Message msg = new Message();// 发送跳转消息
						msg.what = -6;
						handler.sendMessageDelayed(msg, 3000);
						
						Utils.log(1, TAG , "----LADMIN_GUEST");
						break;

					} else {
						ondoIpc.setCmd(1);
						Thread.sleep(5000);
						Utils.log(1, TAG , "----ondoIpc.setCmd(Commond.CONNECT)");
					}
				}
			} catch (Exception exception) {
				Utils.log(4, TAG , "airKissSend set conn error");
				exception.printStackTrace();
			}
		}
	}
	
	class setThread extends Thread {
		public void run() {
			try {
				
				while (airkisssending) {
					int lightsign;
					if("".equals(WifiPwd))
						lightsign = 1;
					else 
						lightsign = 3;
					// Rebroadcasts the Wi-Fi command body about three times a second until
					// airkisssending is cleared.
					NetCore.AirKissSendData(ondoIpc.getDeviceId(),ondoIpc.getDevicePass(), 
							Commond.SET_WIFI_CMD_BODY(lightsign, WifiName, WifiPwd, 3)); 
					Thread.sleep(300);
					Utils.log(1, TAG, "-------AirKissSendData");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Clears both flags before closing ondoIpc so that neither loop starts another round.
	 */
	protected void onDestroy() {//销毁
		connecting = false;
		airkisssending = false;
		ondoIpc.close();
		ondoIpc = null;
		
		super.onDestroy();
	}
	protected void onStop() {//停止
		connecting = false;
		airkisssending = false;
		super.onStop();
	}

	protected void onPause() {// 切换
		// Clearing the flags stops both loops while the screen is paused; the handler countdown
		// keeps running, and onResume restarts the threads only while wait is above zero.
		connecting = false;
		airkisssending = false;
		super.onPause();
	}

	protected void onResume() {// 切换回来
		// This only resumes sending if the countdown has time left and the connecting view is
		// shown. The threads stopped in onPause end at their next check, so new threads are started here.
		if (wait >= 1 && !connecting && connecting_layout.getVisibility() == View.VISIBLE) {
			connecting = true;
			airkisssending = true;
			new connThread().start();
			new setThread().start();
		}
		super.onResume();
	}

}
