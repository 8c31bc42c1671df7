/*
 * Shows a QR code carrying the Wi-Fi name and password from the intent, then waits for the camera
 * to come online. onCreate builds a DeviceInfo from the DeviceId and DevicePwd extras, and
 * setqrcode encodes the payload on a worker thread, handing the bitmap to myHandler with message
 * 99. btn_qecode switches to the wait view and runs timeRunnable on the pool. That countdown posts
 * message 1 each tick and polls the device status every fifth tick, posting -6 once it reads 3 or
 * 4, which opens MainActivity. tv_tip1 retries the countdown and tv_tip2 quits; onDestroy clears
 * tocon and closes the device.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Utils;
import com.lansatro.zxing.encode.EncodingHandler;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QRcodeSetActivity extends Activity implements View.OnClickListener {
	
	
	private LinearLayout ll_qrcode,ll_textbtn;
	private RelativeLayout ll_wait;
	private ImageView scanqrcode_help,img_qrcode;
	private Button btn_qecode;

	TextView tv_wait,tv_tip1,tv_tip2;
	ImageView process_wait;
	Animation hyperspaceJumpAnimation;
	Bitmap bitmap;
	DeviceInfo ondoIpc;
	AnimationDrawable rotateAnimation;
	String WifiPwd,WifiName,DeviceId,DevicePwd;
	/**
	 * The pool has one core thread and a bounded queue of 128, and extra threads start only when
	 * the queue is full. A retry submitted while a countdown is still running therefore waits
	 * behind it rather than running alongside it.
	 */
	public ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 2, 3, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(128));
	String TAG = "QRcodeSetActivity";
	/**
	 * The countdown runs from 60 down to 0 inclusive, which is 61 ticks of 1.2 s each, or about 73
	 * s.
	 */
	int WaitSeconds = 60;
	boolean tocon = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_set);
		try {
			DeviceId = getIntent().getStringExtra("DeviceId");
			DevicePwd = getIntent().getStringExtra("DevicePwd");
			WifiName = getIntent().getStringExtra("WifiName");
			WifiPwd = getIntent().getStringExtra("WifiPwd");
			ondoIpc = new DeviceInfo(DeviceId, DevicePwd, DeviceId+".jpg", DeviceId, -1, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		init();
		hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,R.anim.loading);		
		process_wait.startAnimation(hyperspaceJumpAnimation);
	}

	@Override
	protected void onDestroy() {
		Utils.log(1, TAG, "=====onDestroy");
		tocon = false;
		ondoIpc.close();
		ondoIpc = null;
		super.onDestroy();
	}

	private  void init(){
		ll_qrcode = (LinearLayout)findViewById(R.id.ll_qrcode);
		ll_textbtn = (LinearLayout)findViewById(R.id.ll_textbtn);
		ll_wait = (RelativeLayout)findViewById(R.id.ll_wait);
		
		btn_qecode = (Button)findViewById(R.id.btn_qecode);
		img_qrcode = (ImageView)findViewById(R.id.img_qrcode);
		scanqrcode_help = (ImageView)findViewById(R.id.scanqrcode_help);		
		
		btn_qecode.setOnClickListener(this);
		ll_qrcode.setVisibility(View.VISIBLE);
		ll_wait.setVisibility(View.GONE);
		
		process_wait = (ImageView)findViewById(R.id.process_wait);
		tv_wait = (TextView)findViewById(R.id.tv_wait);
		tv_tip1 = (TextView)findViewById(R.id.tv_tip1);
		tv_tip2 = (TextView)findViewById(R.id.tv_tip2);
		tv_tip1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_tip2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_tip1.setOnClickListener(this);
		tv_tip2.setOnClickListener(this);
		
		setqrcode();
		scanqrcode_help.setBackgroundResource(R.drawable.qrcode_help);
		// The background must be an AnimationDrawable or this cast throws; the local variable
		// shadows the field of the same name.
		AnimationDrawable rotateAnimation = (AnimationDrawable) scanqrcode_help
				.getBackground();
		rotateAnimation.start(); 
	}

	// QR payload: length-prefixed security type, SSID and password, separated by ';'
	private void setqrcode() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The type is 3 when a password is given and 1 for an empty password. A null
					// password is not equal to "", so it keeps type 3.
					int typeTmp = 3;
					if("".equals(WifiPwd)){typeTmp = 1;}
					// Each field is prefixed by one char whose code is the field's byte length.
					// For example, name "home" and password "abc12345" give ";" + (char)1 + "3" +
					// ";" + (char)4 + "home" + ";" + (char)8 + "abc12345". Lengths are in bytes of
					// the default charset, so a multibyte SSID counts more than its character
					// count.
					char typeChars = (char) (("" + typeTmp).length());
					char wifiNameChars = (char) WifiName.getBytes().length;
					char wifiPwdChars = WifiPwd != null ? (char) WifiPwd.getBytes().length : 0;
					String contentString;
					if(WifiPwd != null){
						contentString = ";" + typeChars + typeTmp + ";" + wifiNameChars + WifiName+ ";" + wifiPwdChars + WifiPwd;
					}else{
						contentString = ";" + typeChars + typeTmp + ";" + wifiNameChars + WifiName+ ";" ;
					}
					
					Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();	
					int curScreenWidth = display.getWidth();
					// The expression 5/5 makes the QR code exactly the screen width in pixels.
					int qrcodeSize = curScreenWidth * 5 / 5;
					try {
						bitmap = EncodingHandler.createQRCode(contentString,qrcodeSize);
						// The bitmap field is written here on the worker thread and read by the
						// handler when message 99 arrives.
						myHandler.sendEmptyMessage(99);
					} catch (Exception e) {
						Utils.log(4, TAG, "二维码生成错误："+e.toString());
						e.printStackTrace();
					}
				} catch (Exception e) {
					Utils.log(4, TAG, "setqrcode()："+e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			int time = WaitSeconds;
			tocon = true;
			// The loop ends when time drops below 0, when tocon is cleared by onDestroy or by the
			// -6 handler, or when a connected status is seen.
			while (true){
				if(time < 0){
					break;
				}
				if(!tocon){
					break;
				}
				try {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = time;
					myHandler.sendMessage(msg);
					ondoIpc.setHandlerActivity(myHandler);
					// The status is checked at times 60, 55, …, 0, which is 13 checks. Status 3 or
					// 4 starts the heart thread and posts -6; any other status issues setCmd(1),
					// logged as a connect command.
					if (time % 5 == 0) {
						
						
						if(ondoIpc.getStatus() == 3 || ondoIpc.getStatus() == 4){
							ondoIpc.startHeartThread();//已连接成功
							msg = new Message();
							msg.what = -6;
							myHandler.sendMessage(msg);
							break;
						}else{
							ondoIpc.setCmd(1);
							Utils.log(1, TAG, "----send CONNECT Command");
						}
					}
					time--;
					Thread.sleep(1200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 99:
				if(bitmap != null){
					img_qrcode.setImageBitmap(bitmap);
				}
				
				break;
			case 1:
				// The label shows remaining ticks, not real seconds. At 0 it reveals the retry and
				// quit links and stops the spinner.
				if (msg.arg1 > 0) {
					tv_wait.setText(msg.arg1 + "");
				} else {
					// 显示超时提示
					tv_wait.setText("0");
					ll_textbtn.setVisibility(View.VISIBLE);
					process_wait.clearAnimation();
				}
				break;
			// The status is read again here, so it may differ from the 3 or 4 seen by the loop.
			// Statuses 2 and 5 also show a toast. Every listed status opens MainActivity and
			// finishes; any other status leaves the screen as it is.
			case -6:
				tocon = false;
				Utils.log(1, TAG, "==============handler  未销毁");
				switch (ondoIpc.getStatus()) {
					
				
				case 2: // 无法连接
					Toast.makeText(QRcodeSetActivity.this, R.string.main_invalid_text, Toast.LENGTH_SHORT)
							.show();
					startActivity(new Intent(QRcodeSetActivity.this, MainActivity.class));
					finish();
					break;
				case 3: // 认证
					Utils.log(1, TAG, "设置wifi成功");
					startActivity(new Intent(QRcodeSetActivity.this, MainActivity.class));
					finish();
					break;
				case 4: // 在线
					startActivity(new Intent(QRcodeSetActivity.this, MainActivity.class));
					finish();
					break;
				case 5: // 忙碌
					Toast.makeText(QRcodeSetActivity.this, R.string.main_busy_text, Toast.LENGTH_SHORT)
							.show();
					// 返回主页
					startActivity(new Intent(QRcodeSetActivity.this, MainActivity.class));
					finish();
					break;
				default:
					break;
				}
				break;

			}
		};
	};
	
	
	int count = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_qecode:
			// The button is disabled so it starts only one countdown; later runs come from
			// tv_tip1.
			btn_qecode.setClickable(false);
			ll_qrcode.setVisibility(View.GONE);
			ll_wait.setVisibility(View.VISIBLE);
			threadPoolExecutor.execute(timeRunnable);
			break;
		case R.id.tv_tip1:
			ll_textbtn.setVisibility(View.GONE);
			// The same runnable restarts from WaitSeconds and sets tocon true again.
			threadPoolExecutor.execute(timeRunnable);
			process_wait.startAnimation(hyperspaceJumpAnimation);
			break;
		case R.id.tv_tip2:
			finish();
			break;
		}
	}
}
