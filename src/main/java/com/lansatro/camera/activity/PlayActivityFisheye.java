/*
 * Plays a live video stream from one device, picked by its position in MainActivity.list, on a
 * TextureView through a PlayThread. Pinch gestures zoom the picture, and one-finger drags or
 * flings send motion commands to the device through NetCore. A NetStateReceiver decides when
 * streaming may start: it sets videoopen and launches RtspPalyThread, which swaps mPlayer under a
 * lock and then sends the play request. A main-thread Handler is the hub that all parts share; the
 * device and player objects receive it, and background threads post numbered messages to it that
 * drive the progress bar, reconnects, quality changes and hiding the controls. onPause stops the
 * player and sends a stop command, and onResume starts the stream again.
 */
package com.lansatro.camera.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.PermActivity;
import com.lansatro.camera.utils.ShareUtil;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.PlayThread;
import com.lansatro.camera.view.TalkMic;
import com.ndk.api.NetCore;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayActivityFisheye extends PermActivity implements OnClickListener, TextureView.SurfaceTextureListener {
	String TAG = "PlayActivityFisheye";
	ProgressBar pb;
	TextView image_quality;
	/**
	 * Same what-code as handler case 1, which resets the record and talk controls; RtspPalyThread
	 * posts the literal 1 for the same effect.
	 */
	public static final int CHANGE_VIDEO = 1;
	GestureDetector detector;
	DeviceInfo device;
	/**
	 * Device channel passed to every NMSendCmd; stays -1 until init reads it, and onFling sends
	 * nothing while it is -1. RtspPalyThread refreshes it before each request.
	 */
	private int index = -1;
	ImageButton play_speeker;
	ImageView pg_speeker;
	TextView tv_playnum;
	TextView tv_netspeed;
	TextView tv_timeosd;
	TextView tv_storage;
	private TextView tv_zoom;
	ImageView play_shotBtn;
	CheckBox play_voiceBtn;
	CheckBox play_cameraBtn;
	ImageView backBtn;
	View layouttop;
	View play_layout;
	TextView tv_record_time;
	ImageView play_camera_image;
	ImageButton play_speekBtn;
	ImageView play_speek_image;
	/**
	 * Gates the hold-to-talk listener: closeclick clears it, while openclick and opentalk set it
	 * again.
	 */
	boolean speakable = true;
	/**
	 * Remembers whether sound was on before push-to-talk forced the voice checkbox off, so
	 * closetalk and stoptalk can restore it.
	 */
	boolean voiceable = false;
	/**
	 * Any of these three flags being true stops the -5 auto-hide. layoutlock is held while the
	 * speaker button is pressed, and lockleft while the quality popup is open.
	 */
	Boolean layoutlock = false;
	Boolean lockleft = false;
	Boolean lockright = false;
    AnimationDrawable animation;
	View play_layoutbottom;
	TextView image_quality_hd;
	TextView image_quality_nd;
	TextView image_quality_gd;
	PopupWindow pwleft;
	private TextureView sfv_video;
	RelativeLayout layout_ptz;
	private Bitmap share_img;
	private String share_path;
	/**
	 * Set by startvideo and cleared by stopvideo; onResume restarts the stream only while it is
	 * true.
	 */
	private boolean bSurfaceOk = false;
	private int hue = 0;
	/**
	 * Display density from onCreateView; scales the 15-unit edge band that flingPTZ uses to detect
	 * dragging past the view border.
	 */
	float density = 1.0f;
	/**
	 * Runs on the main thread and switches on msg.what; the whole body sits in a try block, so an
	 * exception in one case is logged and the message is dropped instead of crashing the activity.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					// Stream restart: any recording has stopped, so the record checkbox, icon and
					// timer are reset, and talk is also closed for device types below 1.
					case 1:
						play_cameraBtn.setChecked(false);
						play_cameraBtn.setBackgroundResource(R.drawable.icon_fea_record);
						play_camera_image.setVisibility(View.GONE);
						tv_record_time.setVisibility(View.GONE);
						if(device.getDeviceType()<1) {
							closetalk();
						}
						Utils.log(1, TAG, "画质变化更改录像按钮和说话按钮状态响应"+device.getDeviceType());
						break;
					// Recording is not possible on this system version, so the record checkbox and
					// indicators are put back to idle.
					case 4:
						play_cameraBtn.setChecked(false);
						play_camera_image.setVisibility(View.GONE);
						tv_record_time.setVisibility(View.GONE);
						Toast.makeText(PlayActivityFisheye.this, R.string.system_version_low, Toast.LENGTH_LONG).show();
						Utils.log(1, TAG, "系统版本过低");
						break;
					// Rebinds the existing player to a new Surface built on the current texture,
					// without restarting it; does nothing if the texture or the player is missing.
					case -10: {
						SurfaceTexture surface = sfv_video.getSurfaceTexture();
						if (surface != null) {
							Surface playSurface = new Surface(surface);
							if (mPlayer != null) {
								mPlayer.setSurface(playSurface);
							}
						}
						break;
					}
					// Sets getFirstI, which case 2180 needs before it hides the progress bar;
					// closeclick clears it again.
					case 129:
						getFirstI = true;
						break;
					// arg1 picks the sub-event: 4 carries a viewer count in arg2, 1 leaves the
					// activity, 2 asks for a quality change to arg2, 3 shows a notice.
					case 130:
						switch (msg.arg1) {
							case 4:
								tv_playnum.setText(" " + getResources().getText(R.string.text_playnum) + msg.arg2 + " ");
								playnum = msg.arg2;
								break;
							case 1:
								Utils.log(1, TAG, "直播用户过多");
								Toast.makeText(PlayActivityFisheye.this, R.string.playliving_max, Toast.LENGTH_SHORT).show();
								pb.setVisibility(View.GONE);
								// Waits 3 s on a separate thread before finish so the toast stays
								// readable and the UI thread is not blocked.
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(3000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										finish();
									}
								}).start();
								break;
							case 2:
								Utils.log(1, TAG, "画质切换");
								// RtspPalyThread clears isAutoChange after each play request, so
								// the first sub-event 2 that arrives after a request only re-arms
								// the flag and is otherwise ignored.
								if (!isAutoChange) {
									isAutoChange = true;
									return;
								}
								pb.setVisibility(View.VISIBLE);

								// Only qualities 1 to 3 are accepted, and a smaller number counts
								// as better: with a current value of 2 and arg2 of 1, the
								// quality-up toast is shown, the value 1 is stored and the label
								// becomes HD.
								if (msg.arg2 == 1 || msg.arg2 == 2 || msg.arg2 == 3) {
									if (device.getImageLiveType() == msg.arg2) {
										return;
									}
									if (msg.arg2 < device.getImageLiveType()) {
										Toast.makeText(PlayActivityFisheye.this, R.string.alert_imagequalityup, Toast.LENGTH_LONG).show();
									} else if (msg.arg2 > device.getImageLiveType()) {
										Toast.makeText(PlayActivityFisheye.this, R.string.alert_imagequalitydown, Toast.LENGTH_LONG).show();
									}
									device.setImageLiveType(msg.arg2);
									Utils.log(1, TAG, "画质自动切换");
									// RtspChangeThread replaces the player without sending a new
									// play request; message 1 then resets the record and talk
									// controls.
									new RtspChangeThread().start();
									Message msg1 = new Message();
									msg1.what = CHANGE_VIDEO;
									handler.sendMessage(msg1);
									switch (msg.arg2) {
										case 1:
											image_quality.setText(R.string.image_quality_HD);
											break;
										case 2:
											image_quality.setText(R.string.image_quality_ND);
											break;
										case 3:
											image_quality.setText(R.string.image_quality_GD);
											break;
									}
								}
								break;
							case 3:
								Toast.makeText(PlayActivityFisheye.this, R.string.alert_text_imagequalitydown, Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
						}
						break;
					// uiSet posts this 4 s after start; until then onKeyDown swallows the back key
					// and the back button stays unclickable.
					case -8:
						backBtn.setClickable(true);
						break;
					// Posted by scrennshot after the PNG is written, so the share popup gets a
					// bitmap and path that are both already set.
					case -7:
						ShareUtil.showPopupWindow(PlayActivityFisheye.this, share_img, share_path);
						break;
					// Acts only while wait is true (set by case 3 and by onResume). It falls back
					// to quality 2 and clears the RtspPalyThread guard so the new request is not
					// skipped. Clearing wait also ends the reconnect loop.
					case -6:
						Utils.log(1, TAG, "收到登录状态 准备发送直播请求");
						if (wait) {
							device.setImageLiveType(2);
							image_quality.setText(R.string.image_quality_ND);
							Utils.log(1, TAG, "自动重连请求");
							RtspPalyThread = false;
							new RtspPalyThread("chongliang").start();
							if (device.getDeviceType() < 1) {
								closetalk();
							}
							wait = false;
						}
						break;
					// When arg1 is 1 the talk attempt is rejected, so a toast is shown and the
					// local microphone and talk state are shut down.
					case 258:
						Utils.log(1, TAG, "不支持多人开启对讲");
						if (msg.arg1 == 1) {
							Toast.makeText(PlayActivityFisheye.this, R.string.speech_max, Toast.LENGTH_SHORT).show();
							closetalk();
						}
						break;
					case 776:
						Toast.makeText(PlayActivityFisheye.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
						break;
					// Hides the progress bar and re-enables the controls only once all of these
					// hold: the player exists, its bsend flag is set, the bar is still visible and
					// case 129 has set getFirstI. Repeats after that find the bar hidden and do
					// nothing.
					case 2180:
						if (mPlayer != null && mPlayer.bsend && pb.getVisibility() == View.VISIBLE) {
							if (getFirstI) {
								Utils.log(1, TAG, "======pb.setVisibility(View.GONE)");
								pb.setVisibility(View.GONE);
								openclick();
							}
						}
						break;
					case 1001:
						setRequestedOrientation(4);
						break;
					// Posted by the reconnect loop after its retries run out.
					case -3:
						Toast.makeText(PlayActivityFisheye.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
						back();
						break;
					// Connection loss: shows progress, turns sound off, disables the controls and
					// starts a loop that calls device.setCmd(1) once a second. On the 31st pass,
					// about 31 s later, it posts -3, which leaves the activity. A -6 message,
					// onStop or onDestroy clears wait and stops the loop sooner.
					case 3:
						Utils.log(1, TAG, "===网络断开");
						Toast.makeText(PlayActivityFisheye.this, R.string.network_undulate, Toast.LENGTH_SHORT).show();
						pb.setVisibility(View.VISIBLE);
						closeVoice();
						closeclick();
						wait = true;
						new Thread(new Runnable() {

							@Override
							public void run() {
								int i = 0;
								while (wait) {
									i++;
									device.setCmd(1);
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
									}
									Utils.log(1, TAG, "自动重连：" + i);
									if (i > 30) {
										handler.sendEmptyMessage(-3);
										wait = false;
									}
								}

							}

						}).start();

						break;
					// Posted every 2 s by GetNetSpeed; GetBytesInit is true only for the first
					// update and is then cleared.
					case -1:
						tv_netspeed.setText(" " + Utils.showNetSpeed(PlayActivityFisheye.this) + Utils.getTotalBytes(PlayActivityFisheye.this, GetBytesInit) + " ");
						GetBytesInit = false;
						break;
					// Formats recordtime seconds as hh:mm:ss, for example 75 gives 00:01:15, and
					// reposts itself every second while the record checkbox stays checked, so the
					// timer stops as soon as the checkbox is cleared.
					case -2:
						String second = recordtime % 60 < 10 ? "0" + (recordtime % 60) : (recordtime % 60) + "";
						String minute = recordtime / 60 < 10 ? "0" + (recordtime / 60) : (recordtime / 60) + "";
						String hour = recordtime / 3600 < 10 ? "0" + (recordtime / 3600) : (recordtime / 3600) + "";
						tv_record_time.setText(hour + ":" + minute + ":" + second);

						if (play_cameraBtn.isChecked()) {

							recordtime = recordtime + 1;
							sendEmptyMessageDelayed(-2, 1000);
						}
						break;
					case -4:
						Toast.makeText(PlayActivityFisheye.this, getResources().getString(R.string.save_succeeded), Toast.LENGTH_SHORT).show();
						soundPool.play(1, 1, 1, 0, 0, 1);
						Utils.log(1, TAG, "截图响应");
						break;
					// Auto-hide: hides the three control bars unless a lock flag is set, and
					// resets count so DisappearThread waits a full period again.
					case -5:
						if (!layoutlock && !lockleft && !lockright) {
							count = 0;
							play_layoutbottom.setVisibility(View.GONE);
							layouttop.setVisibility(View.GONE);
							play_layout.setVisibility(View.GONE);
						}
						Utils.log(0,TAG,"菜单延时消失时间响应");
						break;
					// RtspPalyThread posts this when the surface texture is not ready yet;
					// startvideo retries, and only does so while videoopen is true.
					case -9:
						startvideo("handler resend");
						break;
					// msg.obj holds a frame header string; GET_REC_FTS splits it into hour, min
					// and sec for the on-screen clock. Bad numbers are logged and the clock keeps
					// its last value.
					case 65535:
						String str = (String) msg.obj;
						try {
							HashMap<String, String> videoFrameHead = Commond.GET_REC_FTS(str, str.length());
							tv_timeosd.setText(" " + videoFrameHead.get("hour") + ":" + videoFrameHead.get("min") + ":" + videoFrameHead.get("sec") + " ");
						} catch (NumberFormatException e) {
							Utils.log(4, TAG, "NumberFormatException int VIDEO_TRNS_HEAD");
						}
						break;
				}
			} catch (Exception ex) {
				Utils.log(4, TAG, "handler奔溃======");
				ex.printStackTrace();
			}
		}
	};
	/**
	 * Created during field initialisation, so it posts to the main looper; runnablePTZ hides the
	 * direction arrows 500 ms after a fling shows one.
	 */
	Handler handlerPTZ = new Handler();
	Runnable runnablePTZ = new Runnable() {
		@Override
		public void run() {
			image_up.setVisibility(View.GONE);
			image_down.setVisibility(View.GONE);
			image_left.setVisibility(View.GONE);
			image_right.setVisibility(View.GONE);
		}
	};
	FrameLayout fl_cover;
	/**
	 * Used only below API 21, where zoom is applied with setTransform instead of a ScaleAnimation.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Pinch distance measured as |dx| + |dy| between the two pointers: des2 for the current event,
	 * des1 for the previous one.
	 */
	float des1 = 0f, des2 = 0f;
	/**
	 * fx and fy hold the last finger position of a drag, x and y the zoom pivot, and mx and my the
	 * pivot after the previous move.
	 */
	float fx = 0f, fy = 0f, x = 0f, y = 0f, mx = 0f, my = 0f;
	/**
	 * The view starts zoomed to minScale; each pinch event moves scale by 0.02 within the range
	 * minScale to maxScale, and flastscale records the scale the last animation ended at.
	 */
	float maxScale = 4.99f;
	float flastscale = 1.48f;
	float minScale = 1.48f;
	float scale = 1.48f;
	/**
	 * Fractions of the view height that bound the vertical pivot while panning; flingPTZ
	 * recomputes them from scale.
	 */
	float f1=1f,f2=1f;
	boolean touchlock = true;
	/**
	 * Motion direction chosen during a drag in flingPTZ and sent once on ACTION_UP; -1 means none
	 * is pending.
	 */
	int direction = -1;
	ImageView image_up;
	ImageView image_down;
	ImageView image_left;
	ImageView image_right;
	RelativeLayout btn_attentionset;
	private PointF midPoint;

	@Override
	protected void onCreateView() {

		Utils.log(1, TAG, "onCreateView() into");
		setContentView(R.layout.activity_play_fisheye);
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.fw, 1);
		receiver = new NetStateReceiver();
		IntentFilter it = new IntentFilter();
		it.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, it);
		cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		lock = new ReentrantLock();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wManager = getWindowManager();
		Display display = wManager.getDefaultDisplay();
		display.getMetrics(dm);
		// Cached for the edge-band checks in flingPTZ.
		density = dm.density;
		Utils.log(1, TAG, "onCreateView out");
	}

	/**
	 * Shows all three control bars, stretches fl_cover to fill its parent and closes the quality
	 * popup if it is open; called once at the end of init.
	 */
	private void isLandscape() {
		Utils.log(1, TAG, "onConfigurationChanged:" + "ORIENTATION_LANDSCAPE");
		layouttop.setVisibility(View.VISIBLE);
		play_layout.setVisibility(View.VISIBLE);
		play_layoutbottom.setVisibility(View.VISIBLE);
		fl_cover.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (pwleft != null) {
			pwleft.dismiss();
		}
	}

	@Override
	protected void init() {
		Utils.log(1, TAG, "init() into");
		Intent intent = getIntent();
		try {
			device = MainActivity.list.get(intent
					.getIntExtra("position", 0));
			// Hands the main handler to the device object.
			device.setHandlerActivity(handler);
			index = device.getIndex();
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.toString());
			for (int i = 0; i < e.getStackTrace().length; i++) {
				Utils.log(4, TAG, " " + e.getStackTrace()[i]);
			}
			e.printStackTrace();
			finish();
			return;
		}
		// Queries the video mode and flip settings in the background so the network calls stay off
		// the UI thread.
		new Thread(new getThread()).start();
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		findId();
		uiSet();
		startvideo("init()");
		isLandscape();
		Utils.log(1, TAG, "init() out");
	}

	/**
	 * Character 6 of the hardware capability array picks the talk control: '0' shows none, '1' the
	 * hold-to-talk speaker button, any other value the toggle speek button. Arrays shorter than 7
	 * leave the layout's defaults. Status 4 hides both, and sub-type 2 hides the motion pad and
	 * the attention button.
	 */
	private void uiSet() {
		Utils.log(1, TAG, "uiSet() into");
		if (device.getCapability_Hardware().length >= 7) {
			if (device.getCapability_Hardware()[6] == '0') {
				play_speekBtn.setVisibility(View.GONE);
				play_speeker.setVisibility(View.GONE);
			} else if (device.getCapability_Hardware()[6] == '1') {
				play_speekBtn.setVisibility(View.GONE);
				play_speeker.setVisibility(View.VISIBLE);
			} else {
				play_speekBtn.setVisibility(View.VISIBLE);
				play_speeker.setVisibility(View.GONE);
			}
		}
		if (device.getStatus() == 4) {
			play_speekBtn.setVisibility(View.GONE);
			play_speeker.setVisibility(View.GONE);
		}
		layout_ptz=(RelativeLayout)findViewById(R.id.layout_ptz);
		if (device.getType_Sub() == 2) {
			layout_ptz.setVisibility(View.GONE);
			btn_attentionset.setVisibility(View.GONE);
		}
		if (playnum > 0) {
			tv_playnum.setText(" " + getResources().getText(R.string.text_playnum) + playnum + " ");
		}
		// Keeps back unusable for 4 s, then hides the bars right away through -5 unless a lock is
		// set.
		handler.sendEmptyMessageDelayed(-8, 4000);
		handler.sendEmptyMessage(-5);
		Utils.log(1, TAG, "uiSet() out");
	}

	/**
	 * Looks up every view and wires its listener; it must run before any method that touches these
	 * fields. The back button starts unclickable until message -8 arrives.
	 */
	private void findId() {
		pb = (ProgressBar) findViewById(R.id.progressBar);
		play_layoutbottom = findViewById(R.id.play_layoutbottom);
		tv_netspeed = (TextView) findViewById(R.id.tv_netspeed);
		tv_playnum = (TextView) findViewById(R.id.tv_playnum);
		tv_timeosd = (TextView) findViewById(R.id.tv_timeosd);
		tv_storage = (TextView) findViewById(R.id.tv_storage);
		layouttop = findViewById(R.id.play_layouttop);
		play_layout = findViewById(R.id.play_layout);
		play_shotBtn = (ImageView) findViewById(R.id.play_shotBtn);
		backBtn = (ImageView) findViewById(R.id.play_back);
		backBtn.setOnClickListener(this);
		backBtn.setClickable(false);
		play_cameraBtn = (CheckBox) findViewById(R.id.play_cameraBtn);
		play_voiceBtn = (CheckBox) findViewById(R.id.play_voiceBtn);
		play_voiceBtn.setOnCheckedChangeListener(voiceChangeLisetener);
		play_camera_image = (ImageView) findViewById(R.id.play_camera_image);
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		play_speek_image = (ImageView) findViewById(R.id.play_speek_image);
		play_cameraBtn.setOnClickListener(this);
		play_voiceBtn.setOnClickListener(this);
		play_speekBtn = (ImageButton) findViewById(R.id.play_speekBtn);
		play_speeker = (ImageButton) findViewById(R.id.play_speeker);
		pg_speeker = (ImageView) findViewById(R.id.pg_speeker);
		pg_speeker.setBackgroundResource(R.drawable.dialog_speeker);
		 // The animated speaker drawable starts once here; later code only toggles pg_speeker's
		 // visibility to show or hide it.
		 animation = (AnimationDrawable) pg_speeker.getBackground();
        animation.start();
		play_speekBtn.setOnClickListener(this);
		play_speeker.setOnTouchListener(new speekerShort());
		play_shotBtn.setOnClickListener(this);
		image_quality = (TextView) findViewById(R.id.image_quality);
		// For this one package name the quality label is hidden, so quality cannot be chosen by
		// hand.
		if(Manager.packageName.equals("actiCAM")){
			image_quality.setVisibility(View.GONE);
		}
		View viewleft = LayoutInflater.from(PlayActivityFisheye.this).inflate(R.layout.playalive_fea_image_quality_layout, null);
		pwleft = new PopupWindow(viewleft, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pwleft.setContentView(viewleft);
		pwleft.setOutsideTouchable(true);
		pwleft.setFocusable(false);
		// A non-null background lets touches outside the popup dismiss it.
		pwleft.setBackgroundDrawable(new BitmapDrawable());
		// Maps stored quality 1, 2, 3 to the HD, ND and GD labels; any other value keeps the
		// layout's text.
		switch (device.getImageLiveType()) {
			case 1:
				image_quality.setText(R.string.image_quality_HD);
				break;
			case 2:
				image_quality.setText(R.string.image_quality_ND);
				break;
			case 3:
				image_quality.setText(R.string.image_quality_GD);
				break;
		}
		image_quality.setOnClickListener(this);
		image_quality_hd = (TextView) viewleft.findViewById(R.id.image_quality_hd);
		image_quality_nd = (TextView) viewleft.findViewById(R.id.image_quality_nd);
		image_quality_gd = (TextView) viewleft.findViewById(R.id.image_quality_gd);
		image_quality_hd.setOnClickListener(this);
		image_quality_nd.setOnClickListener(this);
		image_quality_gd.setOnClickListener(this);
		// 云台方向
		image_up = (ImageView) findViewById(R.id.play_up);
		image_down = (ImageView) findViewById(R.id.play_down);
		image_left = (ImageView) findViewById(R.id.play_left);
		image_right = (ImageView) findViewById(R.id.play_right);

		btn_attentionset = (RelativeLayout) findViewById(R.id.btn_attentionset);
		btn_attentionset.setOnClickListener(this);
		detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				lockleft = false;
				lockright = false;
				count++;
				if (play_layoutbottom.getVisibility() == View.VISIBLE) {
					play_layoutbottom.setVisibility(View.GONE);
					layouttop.setVisibility(View.GONE);
					play_layout.setVisibility(View.GONE);

				} else {
					play_layoutbottom.setVisibility(View.VISIBLE);
					layouttop.setVisibility(View.VISIBLE);
					play_layout.setVisibility(View.VISIBLE);

				}
				count = 0;
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			// Does nothing for sub-type 2, status 4, at or above the zoom threshold, or while
			// index is -1. A horizontal swipe needs more than 10 px of travel, more horizontal
			// than vertical movement, less than 200 px of drift the other way and more than 100
			// px/s of speed. For example, going from (500,400) to (300,380) at -900 px/s sends
			// direction 6 with speed 900 using command 772.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (device.getType_Sub() == 2) {
					return false;
				}
				if (device.getStatus() == 4) {
					return false;
				}
				if (scale > minScale - 0.01f) {
					Utils.log(1, TAG, "----缩放不触发");
					return false;
				}
				if (index != -1) {
					if (e1.getX() - e2.getX() > 10 && e1.getY() - e2.getY() < 200 && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY()) && Math.abs(velocityX) > 100) {
						// Character 3 of the capability array set to '0' disables horizontal
						// flings, and character 4 set to '0' disables vertical ones.
						if (device.getCapability_Hardware().length >= 4 && device.getCapability_Hardware()[3] == '0') {
							return false;
						}
						String imagenum2 = Commond.SET_MOTION_CMD_BODY(6, Math.abs(velocityX));
						NetCore.NMSendCmd(index, 772, imagenum2, imagenum2.length());
						image_right.setVisibility(View.VISIBLE);
						handlerPTZ.postDelayed(runnablePTZ, 500);
						Utils.log(1, TAG, "----Fling left");
					} else if (e2.getX() - e1.getX() > 10 && e2.getY() - e1.getY() < 200 && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY()) && Math.abs(velocityX) > 100) {
						if (device.getCapability_Hardware().length >= 4 && device.getCapability_Hardware()[3] == '0') {
							return false;
						}
						String imagenum3 = Commond.SET_MOTION_CMD_BODY(4, Math.abs(velocityX));
						NetCore.NMSendCmd(index, 772, imagenum3, imagenum3.length());
						image_left.setVisibility(View.VISIBLE);
						handlerPTZ.postDelayed(runnablePTZ, 500);
						Utils.log(1, TAG, "----Fling right");
					}

					if (e1.getY() - e2.getY() > 10 && e1.getX() - e2.getX() < 200 && Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX()) && Math.abs(velocityY) > 100) {
						if (device.getCapability_Hardware().length >= 5 && device.getCapability_Hardware()[4] == '0') {
							return false;
						}
						String imagenum1 = Commond.SET_MOTION_CMD_BODY(2, Math.abs(velocityY));
						NetCore.NMSendCmd(index, 772, imagenum1, imagenum1.length());
						image_down.setVisibility(View.VISIBLE);
						handlerPTZ.postDelayed(runnablePTZ, 500);
						handlerPTZ.postDelayed(runnablePTZ, 500);
					} else if (e2.getY() - e1.getY() > 10 && e2.getX() - e1.getX() < 200 && Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX()) && Math.abs(velocityY) > 100) {
						if (device.getCapability_Hardware().length >= 5 && device.getCapability_Hardware()[4] == '0') {
							return false;
						}
						String imagenum = Commond.SET_MOTION_CMD_BODY(8, Math.abs(velocityY));
						NetCore.NMSendCmd(index, 772, imagenum, imagenum.length());
						image_up.setVisibility(View.VISIBLE);
						handlerPTZ.postDelayed(runnablePTZ, 500);
					}
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		sfv_video = (TextureView) findViewById(R.id.playerView);
		sfv_video.setSurfaceTextureListener(this);
		// Screenshots stay disabled until openclick runs after the first frames arrive.
		play_shotBtn.setClickable(false);
		closeclick();
		tv_zoom = (TextView) findViewById(R.id.tv_zoom);
		fl_cover = (FrameLayout) findViewById(R.id.fl_cover);
		fl_cover.setClickable(true);
		// onTouchTodo handles zoom and panning first, then the gesture detector sees the same
		// event. fl_cover is clickable so the view itself consumes ACTION_DOWN when the listener
		// returns false, which keeps later MOVE and UP events coming here.
		fl_cover.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchTodo(event, v);
				return detector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Sends one-off requests for the video mode (518) and flip (514) settings; if either send
	 * returns a negative value, device.setCmd(2) is called.
	 */
	class getThread extends Thread {
		public getThread() {
		}

		@Override
		public void run() {
			Utils.log(1, TAG, "getThread into");
			Utils.log(1, TAG, "device:" + device);
			int index = device.getIndex();
			if (NetCore.NMSendCmd(index, 518, Commond.GET_VIDEOMODE_CMD_BODY(),
					Commond.GET_VIDEOMODE_CMD_BODY().length()) < 0) {
				device.setCmd(2);
				Utils.log(1, TAG, "get videoMode fail");

			}
			if (NetCore.NMSendCmd(index, 514, Commond.GET_VIDEOFLIP_CMD_BODY(),
					Commond.GET_VIDEOFLIP_CMD_BODY().length()) < 0) {
				device.setCmd(2);
				Utils.log(1, TAG, "get videoFlip fail");

			}
			Utils.log(1, TAG, "getThread out");
		}
	}
	/**
	 * Time of the last accepted attention press; setAttention ignores presses that come within 2 s
	 * of it.
	 */
	long attentionPeriod=0;
	private void setAttention() {
		if(System.currentTimeMillis()-attentionPeriod < 2000){
			return;
		}
		// Sends the preset command and then requests a picture with argument 50.
		CmdUtil.CMD_Set_PTZ_Point(index);
		CmdUtil.CMD_Get_CurrentPicture(index, 50);
		attentionPeriod=System.currentTimeMillis();
		Utils.log(1,TAG,"点击事件  预置点设置");
	}

	@Override
	protected void toDoAfterGetPermission(String permission) {
		int i = -1;
		// The hash case only narrows the choice; the equals check confirms it, so any other
		// permission leaves i at -1 and nothing runs.
		switch (permission.hashCode()) {
			case 1831139720:if (permission.equals(Manifest.permission.RECORD_AUDIO)) {	i = 0;}
			break;
		}
		switch (i) {
			case 0://麦克风权限回调
				clickSpeek();
				break;
		}
	}

	/**
	 * Restarts audio after a new stream is requested, but only if the user had left sound on.
	 */
	public void isVoiceOpen() {
		if (play_voiceBtn.isChecked()) {
			openVoice();
		}
	}

	public void openVoice() {
		play_voiceBtn.setChecked(true);
		voiceable = true;
		if (mPlayer != null)
			mPlayer.startPlay();
	}

	/**
	 * Unlike closeVoice2, this also clears voiceable, so closetalk will not turn sound back on
	 * afterwards.
	 */
	public void closeVoice() {
		play_voiceBtn.setChecked(false);
		voiceable = false;
		if (mPlayer != null)
			mPlayer.stopPlay();
		Utils.log(1, TAG, "closeVoice()--------");
	}

	/**
	 * Used by the checkbox listener: it leaves voiceable alone, so when opentalk forces the box
	 * off, the state it saved just before survives.
	 */
	public void closeVoice2() {
		play_voiceBtn.setChecked(false);
		if (mPlayer != null)
			mPlayer.stopPlay();
		Utils.log(1, TAG, "closeVoice()--------");
	}

	/**
	 * Toggle for the speek button, with radiolock showing whether talk is on. Starting creates a
	 * TalkMic and, only if recording starts, sends command 258 with flag 1 and the current
	 * quality; otherwise the user is shown the microphone-permission dialog.
	 */
	public void clickSpeek() {
		if (!radiolock) {
			talk_mic = new TalkMic(device.getIndex());
			if (talk_mic.startRecord()) {
				radiolock = true;
				play_speekBtn.setBackgroundResource(R.drawable.icon_fea_speek);
				play_speek_image.setVisibility(View.VISIBLE);
				String msg = Commond.TALK_REQ_CMD_BODY(device
						.getImageLiveType(), 1);
				NetCore.NMSendCmd(device.getIndex(),
						258, msg, msg.length());
			} else {
				Toast.makeText(PlayActivityFisheye.this, R.string.speeker_close, Toast.LENGTH_SHORT).show();
				popAlterDialog(null, getResources().getString(R.string.text_permset_mic));
			}
			Utils.log(1, TAG, "点击事件  语音开启");
		} else {
			closetalk();
			Utils.log(1, TAG, "点击事件  语音关闭");
		}
	}

	/**
	 * radiolock is the talk toggle state, lastClickTime is used for the record button's 3 s
	 * debounce, and ScreenShotcount counts save threads still running, with new shots refused once
	 * it exceeds ScreenShotMAX.
	 */
	boolean radiolock = false;
	long lastClickTime = 0;
	long currentTime = 3001;
	boolean StartGetNetSpeed = false;
	boolean GetBytesInit = true;
	boolean wait = false;
	int width = 0;
	int height = 0;
	boolean isAutoChange = true;
	int ScreenShotcount = 0;
	final int ScreenShotMAX = 5;

	/**
	 * The first call puts the pivot at the view centre. With exactly two pointers, each event
	 * compares the pinch distance with the previous one and steps scale by 0.02, so zoom speed
	 * depends on how many events arrive, not on how far the fingers move. des1 keeps its value
	 * between gestures, so the first event of a new pinch compares against the end of the last
	 * one.
	 */
	private void onTouchTodo(MotionEvent event, View v) {
		if (x == 0 && y == 0) {
			x = v.getWidth() / 2;
			y = v.getHeight() / 2;
		}

		if (event.getPointerCount() == 2) {
			midPoint = mid(event);
			des2 = Math.abs(event.getX(0) - event.getX(1))
					+ Math.abs(event.getY(0) - event.getY(1));
			if (des2 > des1) {
				if (scale < maxScale) {
					scale = scale + 0.02f;
				}
			}
			if (des2 < des1) {
				if (scale > minScale) {
					scale = scale - 0.02f;
				}
			}
			// fillAfter keeps the view at the new scale once the animation ends; below API 21 the
			// matrix transform is used instead.
			if (Build.VERSION.SDK_INT >= 21) {
				ScaleAnimation scaleAnimation = new ScaleAnimation(
						flastscale,
						scale,
						flastscale,
						scale,
						v.getWidth() / 2,
						v.getHeight() / 2);
				scaleAnimation.setFillAfter(true);
				sfv_video.startAnimation(scaleAnimation);
			} else {
				matrix.set(sfv_video.getMatrix());
				matrix.postScale(scale, scale, v.getWidth() / 2,
						v.getHeight() / 2);
				sfv_video.setTransform(matrix);
			}
			x = v.getWidth() / 2;
			y = v.getHeight() / 2;
			des1 = des2;
			flastscale = scale;
			// The label is rounded half-up to two places: a first pinch-out from 1.48 gives 1.50,
			// shown as " 1.5x ". At minScale the label is blank.
			BigDecimal b = new BigDecimal(flastscale);
			float temp = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			if (temp > minScale) {
				tv_zoom.setText(" " + temp + "x ");
			} else {
				tv_zoom.setText("");
			}

			Utils.log(1, TAG, "onTouchEvent -" + flastscale);
		} else if (scale > minScale - 0.01f && event.getPointerCount() == 1) {
			flingPTZ(event, v);
		}
	}

	int count2 = 0;
	boolean disappearstatus = true;

	/**
	 * A one-finger drag moves the zoom pivot against the finger at half the finger's speed. If a
	 * step would push the pivot outside the view while it already sits within 15 dp of an edge and
	 * did not move last time, a direction is chosen: left 4, right 6, top 8, bottom 2, each only
	 * when the matching capability character is '1'. On ACTION_UP that direction is sent once with
	 * speed 4000 and then cleared.
	 */
	private void flingPTZ(MotionEvent event, View v) {
		// Lifting the finger clears the anchor, so the next drag starts from its own first point.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			fx = 0;
			fy = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (fx == 0 && fy == 0) {
				fx = event.getX();
				fy = event.getY();
			}
			if (x - (event.getX() - fx) < 0 || y - (event.getY() - fy) < 0
					|| x - (event.getX() - fx) > v.getWidth()
					|| y - (event.getY() - fy) > v.getHeight()) {
				if (this.mx == x && this.mx < 15 * density) {
					Utils.log(1, TAG, "出界左移" + (event.getX() - fx));
					if (device.getCapability_Hardware().length > 3 && device.getCapability_Hardware()[3] == '1') {
						direction = 4;
					}
				} else if (this.mx == x && this.mx > v.getWidth() - 15 * density) {
					Utils.log(1, TAG, "出界右移" + (event.getX() - fx));
					if (device.getCapability_Hardware().length > 3 && device.getCapability_Hardware()[3] == '1') {
						direction = 6;
					}
				}

				if (this.my == y && this.my < 15 * density) {
					Utils.log(1, TAG, "出界上移");
					if (device.getCapability_Hardware().length > 4 && device.getCapability_Hardware()[4] == '1') {
						direction = 8;
					}
				} else if (this.my == y && this.my > v.getHeight() - 15 * density) {
					Utils.log(1, TAG, "出界下移");
					if (device.getCapability_Hardware().length > 4 && device.getCapability_Hardware()[4] == '1') {
						direction = 2;
					}
				}
			} else {
				x -= (event.getX() - fx) / 2;
				y -= (event.getY() - fy) / 2;
			}
			// The vertical pivot is clamped to a band that depends on scale. At scale 2.0, f1 is
			// 0.909 - 0.302*2 = 0.305 and f2 is 0.245 + 0.234*2 = 0.713, so on a 1000 px view y
			// stays between 305 and 713. Below 1.5, including the starting 1.48, the fixed band
			// 0.456 to 0.596 applies.
			if (scale > minScale - 0.01f)
			{
				if (scale >= 1.5 && scale <= 2) {
					f1 = 0.909f - 0.302f * scale;
					f2 = 0.245f + 0.234f * scale;
				} else if (scale > 2 && scale <= 3) {
					f1 = 0.441f - 0.070f * scale;
					f2 = 0.591f + 0.061f * scale;
				} else if (scale > 3 && scale <= 4) {
					f1 = 0.306f - 0.025f * scale;
					f2 = 0.681f + 0.031f * scale;
				} else if (scale > 4 && scale <= 5) {
					f1 = 0.242f - 0.009f * scale;
					f2 = 0.761f + 0.011f * scale;
				} else {
					f1 = 0.456f;
					f2 = 0.596f;
				}
				y = y > v.getHeight() * f1 ? y : v.getHeight() * f1;
				y = y < v.getHeight() * f2 ? y : v.getHeight() * f2;
			}
			if (Build.VERSION.SDK_INT >= 21) {
				ScaleAnimation scaleAnimation = new ScaleAnimation(
						flastscale, scale,
						flastscale, scale,
						x, y);
				scaleAnimation.setFillAfter(true);
				sfv_video.startAnimation(scaleAnimation);
			} else {
				matrix.set(sfv_video.getMatrix());
				matrix.postScale(scale, scale, x, y);
				sfv_video.setTransform(matrix);
			}
			Utils.log(4, TAG, "move:xy(" + x + "," + y + ")----<" + v.getWidth() + "," + v.getHeight() + ">--[" + f1 + "," + f2 + "]");
			fx = event.getX();
			fy = event.getY();
			mx = x;
			my = y;

			count2 = 0;

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			count2++;
		} else {
			count2 = 0;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (direction > 0) {
				String imagenum = Commond.SET_MOTION_CMD_BODY(direction, 4000f);
				NetCore.NMSendCmd(index, 772, imagenum, imagenum.length());
				Utils.log(1, "PlayActivityFisheye", " ptz send ----------------  start Commond.SET_MOTION_CMD: ");
				direction = -1;
			}
		}
	}
	/**
	 * A variant of the drag handler that sends motion while dragging instead of on release: at an
	 * edge it sends twice the finger step as the speed, so a 30 px move at the left edge sends
	 * direction 4 with 60. The pivot follows the finger at full speed and y is held between 20%
	 * and 70% of the height.
	 */
	private void flingPTZ2(MotionEvent event, View v) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			fx = 0;
			fy = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (fx == 0 && fy == 0) {
				fx = event.getX();
				fy = event.getY();
			}
			if (x - (event.getX() - fx) < 0 || y - (event.getY() - fy) < 0
					|| x - (event.getX() - fx) > v.getWidth()
					|| y - (event.getY() - fy) > v.getHeight()) {
				if (this.mx == x && this.mx < 15 * density) {
					Utils.log(1, TAG, "出界左移" + (event.getX() - fx));
					float a = Math.abs(event.getX() - fx);
					a=a*2;
					String imagenum2 = Commond.SET_MOTION_CMD_BODY(4, a);
					NetCore.NMSendCmd(index, 772, imagenum2, imagenum2.length());
				} else if (this.mx == x && this.mx > v.getWidth() - 15 * density) {
					Utils.log(1, TAG, "出界右移" + (event.getX() - fx));
					float a = Math.abs(event.getX() - fx);
					a=a*2;
					String imagenum3 = Commond.SET_MOTION_CMD_BODY(6, a);
					NetCore.NMSendCmd(index, 772, imagenum3, imagenum3.length());
				}
				if (this.my == y && this.my < 15 * density) {
					Utils.log(1, TAG, "出界上移");
					float a = Math.abs(event.getY() - fy);
					a=a*2;
					String imagenum = Commond.SET_MOTION_CMD_BODY(8, a);
					NetCore.NMSendCmd(index, 772, imagenum, imagenum.length());
				} else if (this.my == y && this.my > v.getHeight() - 15 * density) {
					Utils.log(1, TAG, "出界下移");
					float a = Math.abs(event.getY() - fy);
					a=a*2;
					String imagenum1 = Commond.SET_MOTION_CMD_BODY(2, a);
					NetCore.NMSendCmd(index, 772, imagenum1, imagenum1.length());
				}
			} else {
				x -= (event.getX() - fx);
				y -= (event.getY() - fy);
			}
			y = y > v.getHeight() * 0.2f ? y : v.getHeight() * 0.2f;
			y = y < v.getHeight() * 0.7f ? y : v.getHeight() * 0.7f;

			if (Build.VERSION.SDK_INT >= 21) {
				ScaleAnimation scaleAnimation = new ScaleAnimation(
						flastscale,
						scale,
						flastscale,
						scale,
						x,
						y);
				scaleAnimation.setFillAfter(true);
				sfv_video.startAnimation(scaleAnimation);
			} else {
				matrix.set(sfv_video.getMatrix());
				matrix.postScale(scale, scale, x, y);
				sfv_video.setTransform(matrix);
			}
			fx = event.getX();
			fy = event.getY();
			mx = x;
			my = y;
			count2 = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			count2++;
		} else {
			count2 = 0;
		}
	}

	/**
	 * Midpoint of the first two pointers.
	 */
	PointF mid(MotionEvent e) {
		float x = e.getX(1) + e.getX(0);
		float y = e.getY(1) + e.getY(0);
		return new PointF(x / 2, y / 2);
	}

	/**
	 * getBitmap copies the current frame on the UI thread, while PNG encoding and the file write
	 * run on a new thread. The toast and sound here follow starting that thread; a failed write is
	 * only logged by scrennshot.
	 */
	private void getScreenShot() {
		Utils.log(1, TAG, "getScreenHot() into");
		if (ScreenShotcount > ScreenShotMAX) {
			return;
		}
		Bitmap loadBitmap = null;
		try {
			String strFileName = Utils.getCurrentTime(0);
			loadBitmap = sfv_video.getBitmap();
			Thread t = new Thread(new scrennshot(loadBitmap, strFileName + ".PNG"));
			t.start();

		} catch (Exception ex) {
			Toast.makeText(this, "screenshot error", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
			return;
		}
		Toast.makeText(this, getResources().getString(R.string.save_succeeded), Toast.LENGTH_SHORT).show();
		soundPool.play(1, 1, 1, 0, 0, 1);
		Utils.log(1, TAG, "getScreenHot() out");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backBtn.isClickable()) {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	NetStateReceiver receiver;

	public void back() {
		finish();
	}

	/**
	 * Also stops and discards the TalkMic, unlike stoptalk. The voice checkbox is restored from
	 * voiceable only when the speaker button is showing. Command 258 with flag 0 is sent in every
	 * case.
	 */
	public void closetalk() {
		if (play_speekBtn.getVisibility() == View.VISIBLE) {
			radiolock = false;
			play_speekBtn.setBackgroundResource(R.drawable.icon_fea_nospeek);
			play_speek_image.setVisibility(View.GONE);
		}
		if (play_speeker.getVisibility() == View.VISIBLE) {
			layoutlock = false;
			pg_speeker.setVisibility(View.GONE);
			play_voiceBtn.setChecked(voiceable);
			play_voiceBtn.setEnabled(true);
		}
		if (talk_mic != null) {
			talk_mic.stopRecord();
			talk_mic = null;
		}
		String msg = Commond.TALK_REQ_CMD_BODY(device
				.getImageLiveType(), 0);
		NetCore.NMSendCmd(device.getIndex(),
				258, msg, msg.length());
	}

	/**
	 * Same as closetalk but keeps talk_mic, so the next hold-to-talk press can call opentalk
	 * directly without creating a new recorder.
	 */
	public void stoptalk() {
		Utils.log(1, TAG, "closetalk() ======");
		if (play_speekBtn.getVisibility() == View.VISIBLE) {
			radiolock = false;
			play_speekBtn.setBackgroundResource(R.drawable.icon_fea_nospeek);
			play_speek_image.setVisibility(View.GONE);
		}
		if (play_speeker.getVisibility() == View.VISIBLE) {
			layoutlock = false;
			pg_speeker.setVisibility(View.GONE);
			play_voiceBtn.setChecked(voiceable);
			play_voiceBtn.setEnabled(true);
			Utils.log(1, TAG, "closetalk() voiceable:" + voiceable);
		}

		String msg = Commond.TALK_REQ_CMD_BODY(device
				.getImageLiveType(), 0);
		NetCore.NMSendCmd(device.getIndex(),
				258, msg, msg.length());
	}

	/**
	 * Needs a non-null talk_mic, since it sets inputframe. closeclick clears speakable, so it is
	 * set again right after; otherwise the speaker listener would drop the matching ACTION_UP.
	 * Sound state is saved, then forced off and locked while talking.
	 */
	public void opentalk() {

		String msg = Commond.TALK_REQ_CMD_BODY(device
				.getImageLiveType(), 1);
		NetCore.NMSendCmd(device.getIndex(),
				258, msg, msg.length());

		closeclick();
		speakable = true;
		voiceable = play_voiceBtn.isChecked();
		Utils.log(1, TAG, "opentalk() voiceable:" + voiceable);
		play_voiceBtn.setChecked(false);
		play_voiceBtn.setEnabled(false);
		layoutlock = true;
		pg_speeker.setVisibility(View.VISIBLE);
		talk_mic.inputframe = true;

	}

	/**
	 * Also clears getFirstI, so case 2180 will not re-enable the controls until a new case 129
	 * arrives.
	 */
	public void closeclick() {
		play_cameraBtn.setClickable(false);
		image_quality.setClickable(false);
		play_voiceBtn.setClickable(false);
		play_speekBtn.setClickable(false);
		speakable = false;
		getFirstI = false;
	}

	public void openclick() {
		play_cameraBtn.setClickable(true);
		image_quality.setClickable(true);
		play_shotBtn.setClickable(true);
		play_voiceBtn.setClickable(true);
		play_speekBtn.setClickable(true);
		speakable = true;
	}

	@Override
	public void onClick(View v) {

		count = 0;
		switch (v.getId()) {
			case R.id.play_back:
				Utils.log(1, "===========", "返回点击");
				finish();
				break;
			case R.id.btn_attentionset:
				setAttention();
				break;
			case R.id.image_quality:
				lockleft = true;
				DisplayMetrics dm1 = new DisplayMetrics();
				WindowManager wManager1 = getWindowManager();
				Display display1 = wManager1.getDefaultDisplay();
				display1.getMetrics(dm1);
				int[] location = new int[2];
				image_quality.getLocationOnScreen(location);
				pwleft.showAsDropDown(image_quality, 0, 20);
				Utils.log(1, TAG, "点击事件  画质按钮");
				break;
			// Picking a different quality stores it on the device and starts RtspPalyThread, which
			// stops the old player and requests the new stream. Sound (and talk for types below 1)
			// is turned off and the controls stay disabled until case 2180. Picking the current
			// quality only closes the popup.
			case R.id.image_quality_hd:
				pwleft.dismiss();
				lockleft = false;
				image_quality.setText(R.string.image_quality_HD);
				if (device.getImageLiveType() == 1) {

				} else {
					device.setImageLiveType(1);
					Utils.log(1, TAG, "点击事件  请求高清");
					new RtspPalyThread("gaoqing").start();
					closeVoice();
					if (device.getDeviceType() < 1) {
						closetalk();
					}
					pb.setVisibility(View.VISIBLE);
					closeclick();
				}
				Utils.log(1, TAG, "点击事件  高清");
				break;
			case R.id.image_quality_nd:
				pwleft.dismiss();
				lockleft = false;
				image_quality.setText(R.string.image_quality_ND);
				if (device.getImageLiveType() == 2) {

				} else {
					device.setImageLiveType(2);
					Utils.log(1, TAG, "点击事件  请求普通");
					new RtspPalyThread("putong").start();
					closeVoice();
					if (device.getDeviceType() < 1) {
						closetalk();
					}
					pb.setVisibility(View.VISIBLE);
					closeclick();
				}
				Utils.log(1, TAG, "点击事件  普通");
				break;
			case R.id.image_quality_gd:
				pwleft.dismiss();
				lockleft = false;
				image_quality.setText(R.string.image_quality_GD);
				if (device.getImageLiveType() == 3) {

				} else {
					device.setImageLiveType(3);
					Utils.log(1, TAG, "点击事件  请求流畅");
					new RtspPalyThread("liuchang").start();
					closeVoice();
					if (device.getDeviceType() < 1) {
						closetalk();
					}
					pb.setVisibility(View.VISIBLE);
					closeclick();
				}
				Utils.log(1, TAG, "点击事件  流畅");
				break;
			case R.id.play_shotBtn:
				getScreenShot();
				Utils.log(1, TAG, "点击事件  截图");
				break;
			case R.id.play_cameraBtn_out:
			case R.id.play_cameraBtn:
				Utils.log(1, TAG, "play_cameraBtn.isChecked():" + play_cameraBtn.isChecked());
				currentTime = Calendar.getInstance().getTimeInMillis();
				// The CheckBox has already flipped itself before onClick runs, so a second click
				// within 3 s flips it back and returns. For example, a click 2000 ms after the
				// previous accepted one is reverted. A negative difference does not count as a
				// repeat.
				if (currentTime - lastClickTime <= 3000 && (currentTime - lastClickTime) >= 0) {
					play_cameraBtn.setChecked(!play_cameraBtn.isChecked());
					return;
				}
				lastClickTime = currentTime;
				if (Build.VERSION.SDK_INT >= 18) {

					if (((CheckBox) v).isChecked()) {
						play_camera_image.setVisibility(View.VISIBLE);
						recordtime = 0;
						tv_record_time.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(-2);
						play_cameraBtn.setChecked(true);
						play_cameraBtn.setBackgroundResource(R.drawable.icon_fea_recording);
						if (mPlayer != null) {
							// The recording is named by the current time;
							// device.switch_audiorecord is raised with it, and stopping clears the
							// flag and empties device.frame_audio.
							mPlayer.startRecord(Utils.getCurrentTime(0));
							device.switch_audiorecord = true;
						}
						Utils.log(1, TAG, "点击事件  录像开启");

					} else {
						play_cameraBtn.setChecked(false);
						play_cameraBtn.setBackgroundResource(R.drawable.icon_fea_record);
						play_camera_image.setVisibility(View.GONE);
						tv_record_time.setVisibility(View.GONE);
						if (mPlayer != null) {
							mPlayer.stopRecord();
							Toast.makeText(PlayActivityFisheye.this, getResources().getString(R.string.save_succeeded), Toast.LENGTH_SHORT).show();
						}
						device.switch_audiorecord = false;

						device.frame_audio.clear();

						Utils.log(1, TAG, "点击事件  录像关闭");
					}
				} else {
					Toast.makeText(this, R.string.system_version_low, Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case R.id.play_voiceBtn:
				if (((CheckBox) v).isChecked()) {
					openVoice();
					Utils.log(1, TAG, "点击事件  声音开启");
				} else {
					closeVoice();
					Utils.log(1, TAG, "点击事件  声音关闭");
				}
				break;
			case R.id.play_speekBtn:
			case R.id.play_speekBtn_out:
				// Request code 18 goes with the permission check; clickSpeek runs here only when
				// the permission is already granted.
				if (isPermissionGranted(Manifest.permission.RECORD_AUDIO, 18)) {
					clickSpeek();
				}

				break;
		}
	}

	/**
	 * Hold-to-talk: ACTION_DOWN is ignored within 500 ms of the last accepted press. The first
	 * press creates a TalkMic and later presses reuse it. UP or CANCEL stops talk, stops feeding
	 * frames and re-enables the controls. It returns false, so the button's own handling still
	 * runs.
	 */
	class speekerShort implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!speakable) {
				return false;
			}
			Utils.log(1, TAG, "按住事件===" + event.getAction());
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (System.currentTimeMillis() - period < 500L)
						return false;
					if (talk_mic == null) {
						talk_mic = new TalkMic(device.getIndex());
						if (talk_mic.startRecord()) {
							opentalk();
						} else {
							talk_mic = null;
							Toast.makeText(PlayActivityFisheye.this, R.string.speeker_close, Toast.LENGTH_SHORT).show();
							popAlterDialog(null, getResources().getString(R.string.text_permset_mic));
						}
					} else {
						opentalk();
					}
					period = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					layoutlock = false;
					stoptalk();
					if (talk_mic != null) {
						talk_mic.inputframe = false;
					}
					openclick();
					Utils.log(1, TAG, "松开事件===" + event.getAction());
					break;
			}
			return false;
		}

	}

	/**
	 * Applies the starting zoom around fl_cover's centre as soon as the texture exists. The stream
	 * itself comes from RtspPalyThread, which keeps retrying through -9 until a texture is
	 * available.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture arg0, int width,
										  int height) {
		Utils.log(1, TAG, "----------onSurfaceTextureAvailable----into---------");
		if (minScale > 1.1f) {
			if (Build.VERSION.SDK_INT >= 21) {
				ScaleAnimation scaleAnimation = new ScaleAnimation(
						flastscale,
						scale,
						flastscale,
						scale,
						fl_cover.getWidth() / 2,
						fl_cover.getHeight() / 2);
				scaleAnimation.setFillAfter(true);
				sfv_video.startAnimation(scaleAnimation);
			} else {
				matrix.set(sfv_video.getMatrix());
				matrix.postScale(scale, scale, fl_cover.getWidth() / 2,
						fl_cover.getHeight() / 2);
				sfv_video.setTransform(matrix);
			}
		}
		Utils.log(1, TAG, "----------onSurfaceTextureAvailable-----out--------");
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int width,
											int height) {
		Utils.log(1, TAG, "----------onSurfaceTextureSizeChanged-------------");
	}

	/**
	 * Returning false leaves releasing the SurfaceTexture to the app rather than to the
	 * TextureView.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		Utils.log(1, TAG, "----------onSurfaceTextureDestroyed-------------");
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
	}

	/**
	 * Creates the screenshot directory if needed and writes the bitmap as PNG. On success it
	 * stores the bitmap and path for sharing and posts -7. sendEmptyMessageAtTime with time 0 is
	 * already in the past, so the message is handled at the next chance. The counter brackets the
	 * write so getScreenShot can limit how many saves run at once.
	 */
	private class scrennshot implements Runnable {
		Bitmap bitmap;
		String strFileName;

		public scrennshot(Bitmap bitmap, String strFileName) {
			this.bitmap = bitmap;
			this.strFileName = strFileName;
		}

		@Override
		public void run() {
			Utils.log(1, TAG, "scrennshot.run into");
			ScreenShotcount++;// 计算连续截图的数量
			File file = new File(Manager.Path_ScreenShotpic);
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				FileOutputStream out = new FileOutputStream(Manager.Path_ScreenShotpic + File.separator + strFileName);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
				//分享图片的存储位置
				share_img = bitmap;
				share_path = Manager.Path_ScreenShotpic + File.separator + strFileName;
				handler.sendEmptyMessageAtTime(-7, 0);
			} catch (Exception e) {
				Utils.log(4, TAG, "scrennshot write file error!!!");
				e.printStackTrace();
			}
			ScreenShotcount--;
			Utils.log(1, TAG, "scrennshot.run out");
		}

	}

	/**
	 * Lets only one of RtspPalyThread and RtspChangeThread stop or create mPlayer at a time.
	 */
	private Lock lock;
	/**
	 * The active decoder thread; stopping it takes setThreadLive(false), stopRecord and a join.
	 */
	private PlayThread mPlayer = null;
	/**
	 * Held from onResume until pauseViedo so the screen stays bright while the stream plays.
	 */
	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * Ends the reconnect and auto-hide loops and releases the receiver and sound pool; stopvideo
	 * blocks until the player thread exits.
	 */
	@Override
	protected void onDestroy() {

		stopvideo();
		wait = false;
		disappearstatus = false;
		unregisterReceiver(receiver);
		if (soundPool != null) {
			soundPool.release();
		}
		Utils.log(1, TAG, "-----onDestroy-------");
		super.onDestroy();
	}

	/**
	 * A stream is requested only after the network receiver has set videoopen, but bSurfaceOk is
	 * set either way.
	 */
	private void startvideo(String from) {
		if (videoopen) {
			new RtspPalyThread(from).start();
			isVoiceOpen();
		}
		bSurfaceOk = true;
	}

	private void stopvideo() {
		if (mPlayer != null) {
			mPlayer.setThreadLive(false);
			mPlayer.stopRecord();
			try {
				mPlayer.join();
			} catch (InterruptedException e) {
				Utils.log(4, TAG, "----------InterruptedException-------------");
				e.printStackTrace();
			}
			mPlayer = null;
		}
		bSurfaceOk = false;
	}

	/**
	 * Any device status other than 3 or 4 closes the activity at once. Each resume starts new
	 * GetNetSpeed and DisappearThread instances, and their counters leave a single survivor of
	 * each. Setting wait means the next -6 login message triggers a reconnect request.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Utils.log(1, TAG, "-----onResume------into-");
		wait = true;

		disappearstatus = true;
		if (device.getStatus() == 3 || device.getStatus() == 4) {
		} else {
			finish();
			return;
		}
		(new GetNetSpeed()).start();

		(new DisappearThread()).start();
		// bSurfaceOk becomes true after init's startvideo, but a play request is sent only once the
		// network receiver has approved the connection. Later resumes restart the stream that onPause stopped.
		if (bSurfaceOk && videoopen) {
			new RtspPalyThread("onResume").start();
			isVoiceOpen();
		}

		PowerManager mgr = (PowerManager) this.getSystemService(POWER_SERVICE);
		mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, TAG);
		mWakeLock.acquire();

		Utils.startHeartThread();
		Utils.log(1, TAG, "-----onResume-----out--");
	}

	@Override
	protected void onPause() {
		Utils.log(1, TAG, "-----onPause-----into--");
		super.onPause();
		pauseViedo();
		Utils.log(1, TAG, "-----onPause-----out--");
	}

	/**
	 * Order matters: tickers and the wake lock go first, then sound and talk, then the player is
	 * joined so no frames arrive after stop. Finally command 134 with VIDEO_STOP is sent, unless
	 * the channel is -1. A failed send calls device.setCmd(2).
	 */
	private void pauseViedo() {
		Utils.log(1, TAG, "-----pauseViedo-----into--");

		StartGetNetSpeed = false;
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		closeVoice();
		closetalk();

		if (mPlayer != null) {
			mPlayer.setThreadLive(false);
			mPlayer.stopRecord();
			try {
				mPlayer.join();
			} catch (InterruptedException e) {
				Utils.log(4, TAG, "----------InterruptedException-------------");
				e.printStackTrace();
			}
			mPlayer = null;
		}

		int channel = device.getIndex();
		if (channel == -1) {
			return;
		}

		String msg = Commond.VIDEO_STOP();
		int res = NetCore.NMSendCmd(channel, 134,
				msg, msg.length());
		Utils.log(1, TAG, "----------Commond.VIDEO_STOP_CMD-------------");

		if (res < 0) {
			device.setCmd(2);
			Utils.log(1, TAG,"ipc " + device.getDeviceId() + " send stop live wrong");
		}

		Utils.log(1, TAG, "-----pauseViedo-----out--");
	}

	@Override
	protected void onStop() {
		// Ends the reconnect loop and the auto-hide loop.
		wait = false;
		disappearstatus = false;
		Utils.log(1, TAG, "-----onStop-------");
		super.onStop();
	}

	/**
	 * Becomes true once a network type is accepted; startvideo and onResume request a stream only
	 * while it is set.
	 */
	boolean videoopen = false;

	/**
	 * Wi-Fi starts the stream at once. Mobile and other types ask first while the "alarm_wifi"
	 * preference is true, and Yes stores false so later connections start without asking. No
	 * leaves the activity. A null or disconnected network does nothing. Each accepted broadcast
	 * starts another RtspPalyThread, which returns early while a request is already in flight.
	 */
	class NetStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.log(1, TAG, "NetStateReceiver onReceive into");
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnectedOrConnecting()) {
				switch (info.getType()) {
					case ConnectivityManager.TYPE_MOBILE: {
						Utils.log(1, TAG, "NetStateReceiver ====== 当前为TYPE_MOBILE未知网络:" + info.getSubtype());

						final SharedPreferences prefs = getSharedPreferences("alarm", 0);
						if (prefs.getBoolean("alarm_wifi", true)) {
							MyAlertDialog wifiDialog = new MyAlertDialog(
									context,
									context.getResources().getString(R.string.net_alert),
									context.getResources().getString(R.string.yes),
									context.getResources().getString(R.string.no)
							);
							wifiDialog.setYesClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									prefs.edit().putBoolean("alarm_wifi", false).commit();
									new RtspPalyThread("ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
									isVoiceOpen();
									videoopen = true;
									wifiDialog.getDialog().dismiss();
								}
							});
							wifiDialog.setNoClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									videoopen = false;
									back();
									wifiDialog.getDialog().dismiss();
								}
							});
							wifiDialog.show();

						} else {
							new RtspPalyThread("ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
							isVoiceOpen();
							videoopen = true;
						}
						break;
					}
					case ConnectivityManager.TYPE_WIFI:
						Utils.log(1,
								TAG,
								"NetStateReceiver ====== 当前为wifi网络");
						new RtspPalyThread("ConnectivityManager.TYPE_WIFI").start();
						isVoiceOpen();
						videoopen = true;
						break;
					default: {
						Utils.log(1,
								TAG,
								"NetStateReceiver ====== 当前为未知网络:"
										+ info.getSubtype());
						final SharedPreferences prefs = getSharedPreferences("alarm", 0);
						if (prefs.getBoolean("alarm_wifi", true)) {
							MyAlertDialog wifiDialog = new MyAlertDialog(
									context,
									context.getResources().getString(R.string.net_alert),
									context.getResources().getString(R.string.yes),
									context.getResources().getString(R.string.no)
							);
							wifiDialog.setYesClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									prefs.edit().putBoolean("alarm_wifi", false).commit();
									new RtspPalyThread("ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
									isVoiceOpen();
									videoopen = true;
									wifiDialog.getDialog().dismiss();
								}
							});
							wifiDialog.setNoClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									videoopen = false;
									back();
									wifiDialog.getDialog().dismiss();
								}
							});
							wifiDialog.show();

						} else {
							new RtspPalyThread("ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
							isVoiceOpen();
							videoopen = true;
						}
						break;
					}
				}
			}
			Utils.log(1, TAG, "NetStateReceiver onReceive out");
		}

		/**
		 * DialogInterface listener that leaves the activity through back().
		 */
		class myonlick implements DialogInterface.OnClickListener {
			Context context;

			public myonlick(Context context) {

				this.context = context;
			}

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				back();
			}

		}
	}

	/**
	 * Posts -1 every 2 s while StartGetNetSpeed is true. If a new instance starts before the old
	 * one exits, the count goes above 1: the old one, with id 1, fails the loop test and ends, and
	 * the new one renumbers itself to 1 so exactly one keeps running.
	 */
	class GetNetSpeed extends Thread {
		private int id = 0;

		public void run() {
			Utils.log(1, TAG, "GetNetSpeed into");
			GetNetSpeedCount++;
			id = GetNetSpeedCount;
			StartGetNetSpeed = true;
			while (StartGetNetSpeed && (GetNetSpeedCount <= 1 || id > 1)) {
				if (GetNetSpeedCount <= 1 && id > 1) {
					id = GetNetSpeedCount;
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(-1);
			}
			GetNetSpeedCount--;
			Utils.log(1,TAG,"---------------GetNetSpeed out id-" + id + "-GetNetSpeedCount-" + GetNetSpeedCount);

		}
	}

	/**
	 * Counted up by DisappearThread every 500 ms and reset to 0 by clicks, taps and the -5
	 * message.
	 */
	int count = 0;
	int GetNetSpeedCount = 0;

	/**
	 * Adds one to count every 500 ms and posts -5 once count exceeds 10 while talk is not held.
	 * From 0 that takes 11 sleeps, about 5.5 s without interaction. It uses the same id and
	 * counter scheme as GetNetSpeed to keep one instance.
	 */
	class DisappearThread extends Thread {
		private int id = 0;

		public void run() {
			Utils.log(1, TAG, "DisappearThread into");
			DisappearThreadCount++;
			id = DisappearThreadCount;
			disappearstatus = true;
			while (disappearstatus && (DisappearThreadCount <= 1 || id > 1)) {
				if (DisappearThreadCount <= 1 && id > 1) {
					id = DisappearThreadCount;
				}
				if (count > 10 && !layoutlock) {
					Message m = new Message();
					m.what = -5;
					handler.sendMessage(m);
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count++;
			}
			DisappearThreadCount--;
			Utils.log(1, TAG, "DisappearThread out");

		}
	}

	/**
	 * Time of the last accepted hold-to-talk press, used for the 500 ms debounce.
	 */
	long period = 0L;
	int DisappearThreadCount = 0;


	/**
	 * Starts a fresh stream. With no texture it posts -9 to retry after 500 ms. The RtspPalyThread
	 * flag turns away overlapping requests. Under the lock it joins any old player and posts 1 to
	 * reset the controls, waits 500 ms, builds the new PlayThread and then releases the lock. It
	 * clears isAutoChange and sends play command 130 with the current quality. A failed send calls
	 * device.setCmd(2) and leaves the flag set until -6 clears it.
	 */
	class RtspPalyThread extends Thread {
		private String from;

		public RtspPalyThread(String from) {
			this.from = from;
		}
		@Override
		public void run() {
			Utils.log(1, TAG, from + "--RtspPalyThread into");
			index = device.getIndex();

			SurfaceTexture ss = sfv_video.getSurfaceTexture();
			Utils.log(1, TAG, "from:" + from + "-ss null?:" + (ss == null));
			if (ss == null) {
				Utils.log(1, TAG, from + "--RtspPalyThread out  SurfaceTexture null");
				handler.sendEmptyMessageDelayed(-9, 500);
				return;
			}
			Utils.log(1, TAG, "重复请求直播数据RtspPalyThread：" + RtspPalyThread);
			if (!RtspPalyThread) {
				RtspPalyThread = true;
				lock.lock();
				Utils.log(1, TAG, "=====lock.lock() ==RtspPalyThread");

				if (mPlayer != null) {
					mPlayer.setThreadLive(false);
					mPlayer.stopRecord();
					try {
						Utils.log(1, TAG, "=====mPlayer.join()");
						mPlayer.join();
					} catch (InterruptedException e) {
						Utils.log(4, TAG, "mPlayer.stopRecord() error");
						e.printStackTrace();
					}
					mPlayer = null;
					Utils.log(1, TAG, "mPlayer.stopRecord() success");
				}
				Utils.log(1, TAG, "=====handler.sendMessage");
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

				if (mPlayer != null) {
					lock.unlock();
					Utils.log(1, TAG, "=====lock.unlock() ==RtspPalyThread");
					Utils.log(1, TAG, from + "--RtspPalyThread out mPlayer into");
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Surface surface = new Surface(ss);
				Utils.log(1, TAG, "====new PlayThread");
				PlayThread player = mPlayer = new PlayThread(surface, device, 0, handler);
				lock.unlock();
				Utils.log(1, TAG, "=====lock.unlock() ==RtspPalyThread");
				player.start();
				int livetype = device.getImageLiveType();
				isAutoChange = false;
				String body = Commond.VIDEO_REQ_CMD_BODY(livetype, 1);
				int res = NetCore.NMSendCmd(index,
						130, body, body.length());
				Utils.log(1, TAG, device.getDeviceId() + "-----------startPlayreq " + livetype);
				if (res < 0) {
					device.setCmd(2);
					Utils.log(1, TAG, from + "--RtspPalyThread out NMConnect send strPlay fail");
					return;
				}
				RtspPalyThread = false;
			}
			Utils.log(1, TAG, from + "--RtspPalyThread out");

		}
	}

	/**
	 * True from the moment a RtspPalyThread passes its guard until its play request is sent.
	 */
	boolean RtspPalyThread = false;

	/**
	 * Replaces the player without sending a play request, for quality changes that the device
	 * itself started. The lock is released between stopping and creating, so a RtspPalyThread may
	 * install a player in between; the second check then sees it and returns, leaving that player
	 * in place.
	 */
	class RtspChangeThread extends Thread {
		public void run() {
			Utils.log(1, TAG, "RtspChangeThread into");
			SurfaceTexture surface = sfv_video.getSurfaceTexture();
			if (surface == null) {
				return;
			}
			lock.lock();
			Utils.log(1, TAG, "=====lock.lock() ==RtspChangeThread");
			if (mPlayer != null) {
				mPlayer.stopRecord();
				mPlayer.setThreadLive(false);
				try {
					mPlayer.join();
				} catch (InterruptedException e) {
					Utils.log(4, TAG, "mPlayer.stopRecord() error");
					e.printStackTrace();
				}
				mPlayer = null;
				Utils.log(1, TAG, "mPlayer.stopRecord() success");
			}
			lock.unlock();
			Utils.log(1, TAG, "=====lock.unlock() ==RtspChangeThread");

			lock.lock();
			Utils.log(1, TAG, "=====lock.lock() ==RtspChangeThread");
			if (mPlayer != null) {
				lock.unlock();
				Utils.log(1, TAG, "=====lock.unlock() ==RtspChangeThread");
				return;
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Surface s = new Surface(surface);
			Utils.log(1, TAG, "====new PlayThread");
			PlayThread player = mPlayer = new PlayThread(s, device, 0, handler);
			lock.unlock();
			Utils.log(1, TAG, "=====lock.unlock() ==RtspChangeThread");
			player.start();
			Utils.log(1, TAG, "RtspChangeThread out");
		}
	}

	/**
	 * Set by message 129 and cleared by closeclick; case 2180 hides the progress bar only while it
	 * is true.
	 */
	boolean getFirstI = false;

	private SoundPool soundPool;
	private TalkMic talk_mic;
	/**
	 * Elapsed recording seconds, advanced by the -2 message; playnum is the last viewer count,
	 * which uiSet shows again.
	 */
	private int recordtime = 0;
	private int playnum = 0;

	ConnectivityManager cm;

	/**
	 * Also fires when the code calls setChecked. Unchecking goes through closeVoice2 so voiceable
	 * keeps whatever opentalk saved.
	 */
	CompoundButton.OnCheckedChangeListener voiceChangeLisetener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				openVoice();
				Utils.log(1, TAG, "voiceChangeLisetener  声音开启");
			} else {
				closeVoice2();
				Utils.log(1, TAG, "voiceChangeLisetener  声音关闭");
			}
		}
	};
}
