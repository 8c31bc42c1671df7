/*
 * Runs the live-view screen for one camera taken from MainActivity.list. It decodes the stream
 * into a TextureView through a PlayThread and drives the device with NetCore.NMSendCmd commands.
 * The connectivity receiver, the lifecycle callbacks and the message codes in handler decide when
 * RtspPalyThread starts or restarts the stream. They also decide when RtspChangeThread swaps only
 * the decoder after an automatic quality change, and when the controls unlock again through
 * LOADING. Touch on the video area goes three ways: two fingers zoom, one finger pans once zoomed,
 * and flings send pan/tilt commands. mPlayer is read and replaced from both the UI thread and
 * worker threads, and the ReentrantLock guards each replacement.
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
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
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
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Engine.nsEngine.WebRtcNS;
import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.DevTypeUtil;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.PermActivity;
import com.lansatro.camera.utils.ShareUtil;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.PlayThread;
import com.lansatro.camera.view.SwitchButton;
import com.lansatro.camera.view.TalkMic;
import com.ndk.api.NetCore;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayActivity extends PermActivity implements View.OnClickListener, TextureView.SurfaceTextureListener {

	public static final int CHANGE_VIDEO = 1;
	
	ImageView image_down, image_up, image_left, image_right;
	CheckBox play_cameraBtn, play_voiceBtn, play_cameraBtn_out, play_voiceBtn_out;
	ImageView img, playset, play_shotBtn_out, play_shotBtn;
	TextView tv_netspeed, tv_playnum, tv_record_time;
	ProgressBar pb;
	TextView tv_storage;
	TextView image_quality_hd, image_quality_nd, image_quality_gd, image_quality, image_quality_out;
	LinearLayout play_layoutbottom_out;
	View play_layoutbottom;
	ImageView backBtn;
	RadioGroup mode_group;
	RadioButton mode_rh, mode_bz, mode_xy;
	RelativeLayout layout_ptz;
	LinearLayout layout_right;
	/**
	 * Connection index of the device, passed as the first argument of every NMSendCmd; init copies
	 * it from the device, RtspPalyThread refreshes it, and onFling sends nothing while it is -1.
	 */
	private int index = -1;
	/**
	 * Gates the push-to-talk touch listener; closeclick clears it while the stream is loading, and
	 * openclick and opentalk set it again.
	 */
	boolean speakable = true;
	/**
	 * Whether the user wants stream audio; openVoice sets it, closeVoice clears it, and opentalk
	 * snapshots the voice box into it so closetalk and stoptalk can restore that box after
	 * talking.
	 */
	boolean voiceable = false;
	/**
	 * layoutlock is held while push-to-talk is pressed, and lockleft while the quality popup is
	 * open; the UICOFF auto-hide runs only when all three flags are false.
	 */
	Boolean layoutlock = false, lockleft = false, lockright = false;
	/**
	 * Set by startvideo and cleared by stopvideo; onResume restarts the stream only when this and
	 * videoopen are both true.
	 */
	private boolean bSurfaceOk = false;
	/**
	 * Current decoder thread, or null. Worker threads stop and replace it while holding lock, and
	 * every teardown calls setThreadLive(false) and stopRecord before dropping the reference.
	 */
	private PlayThread mPlayer = null;
	private TalkMic talk_mic;
	private PowerManager.WakeLock mWakeLock = null;
	String TAG = "PlayActivity";
	DeviceInfo device = null;
	PopupWindow pwright, pwleft;
	/**
	 * count counts half-second ticks of DisappearThread since the last tap or click, and above 10
	 * the overlay auto-hides; count2 counts one-finger move events so that panning runs on every
	 * fifth move.
	 */
	int count = 0, count2 = 0;
	/**
	 * Loop flag of DisappearThread; onResume sets it, and onStop and onDestroy clear it so the
	 * thread ends within one 500 ms sleep.
	 */
	boolean disappearstatus = true;
	/**
	 * Becomes true only after the network receiver (or the user on a mobile network) allows
	 * streaming; startvideo and onResume request video only when it is set.
	 */
	boolean videoopen = false;
	/**
	 * Set by the FIRSTI message and cleared by closeclick; LOADING hides the spinner only after it
	 * is set again, so controls stay locked until a new first frame is reported.
	 */
	boolean getFirstI = false;
	/**
	 * Picture mode 0, 1 or 2, matching the radio buttons mode_rh, mode_bz and mode_xy; setHue
	 * sends it, and MODESET replies overwrite it.
	 */
	int playmode = 0;
	/**
	 * 0 means flip is on and 1 means off: setReversal(true) stores 0, and a FLIPSET reply of "on"
	 * also stores 0.
	 */
	int playflip = 0;
	/**
	 * True while toggle-style talk started by clickSpeek is active, so the next click closes talk
	 * instead of opening it again.
	 */
	boolean radiolock = false;
	/**
	 * Debounce for the record buttons: a click within 3000 ms of the last accepted one is undone
	 * instead of starting or stopping a recording.
	 */
	long lastClickTime = 0, currentTime = 3001;

	// 网络状态查看监听器
	NetStateReceiver receiver;
	/**
	 * Read by NetStateReceiver on each broadcast to find the active network; it is assigned right
	 * after registration in onCreateView.
	 */
	ConnectivityManager cm;

	/**
	 * Loop flag of GetNetSpeed; the thread sets it on start and pauseViedo clears it.
	 */
	boolean StartGetNetSpeed = false;
	/**
	 * Passed to Utils.getTotalBytes on the first NETSPEED update only, then cleared.
	 */
	boolean GetBytesInit = true;
	/**
	 * Two uses: it keeps the RECONNECT retry loop running, and RESUMEPLAY acts only while it is
	 * true. onResume sets it; RESUMEPLAY, onStop and onDestroy clear it.
	 */
	boolean wait = false;

	private TextView tv_title;
	ImageView btn_back;
	/**
	 * Bitmap and file path of the last saved snapshot, written by the scrennshot worker and read
	 * by the SHOWPIC message to show the share popup.
	 */
	private Bitmap share_img;
	private String share_path;
	ImageView pg_speeker;
	AnimationDrawable animation;
	RelativeLayout rl_speeker_out;
	FrameLayout fl_cover;
	SwitchButton inversion_picture_switch;
	RelativeLayout titleBar;

	ImageButton play_speekBtn, play_speeker, play_speekBtn_out, play_speeker_out;
	private TextView tv_zoom;// 显示手动放大的倍数
	ImageView play_camera_image, play_speek_image;

	int width = 0;
	int height = 0;

	/**
	 * RtspPalyThread clears this after each stream request, so the next QUALITYCHANGE notice is
	 * ignored once (and resets it) rather than starting a second restart.
	 */
	boolean isAutoChange = true;
	boolean sendplay = false;
	/**
	 * Holds one shutter sound loaded in onCreateView; screenshots and GETTIMEOUT play it as sample
	 * id 1.
	 */
	private SoundPool soundPool;

	private TextureView sfv_video;
	/**
	 * Viewer count from the last PLAYENUM notice; uiSet shows it only when it is above zero.
	 */
	private int playnum = 0;
	private int hue = 0;

	private ImageView btn_reversal;
	private ImageView btn_attentionset;
	private ImageView btn_hue;
	private LinearLayout layout_admin;

	TextView btn_set_attention;

	private ImageView btn_full, btn_full_title;

	/**
	 * Zoom limits and current zoom. A pinch changes scale by 0.02 per event within these bounds,
	 * and any scale above minScale turns one-finger drags into panning and stops flings from
	 * moving the camera.
	 */
	float maxScale = 4.99f;
	float minScale = 1.01f;
	float scale = 1f;
	boolean touchlock = true;
	// 直播请求线程是否正在执行
	boolean RtspPalyThread = false;

	/**
	 * Shared by both voice check boxes. openVoice or closeVoice2 mirrors the state to the twin
	 * box, which re-enters this listener once, and their isChecked guards stop further recursion.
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

	/**
	 * 
	 * 监控网络状态
	 */
	class NetStateReceiver extends BroadcastReceiver {
		/**
		 * Reacts to each connectivity broadcast, and is what first sets videoopen. Wi-Fi starts
		 * the stream at once; any other network type asks first unless the user already agreed
		 * once. With no active or connecting network it does nothing, and an already running
		 * stream is left alone.
		 */
		@Override
		public void onReceive(final Context context, Intent intent) {
			Utils.log(1, TAG, "NetStateReceiver onReceive into");
			// A null result means no active network, and the whole switch is skipped.
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnectedOrConnecting()) {
				switch (info.getType()) {
				// On Wi-Fi it requests the stream, turns on audio if both voice boxes are checked,
				// and allows later restarts through videoopen.
				case ConnectivityManager.TYPE_WIFI:
					Utils.log(1, TAG, "NetStateReceiver ====== 当前为wifi网络");
					new RtspPalyThread(PlayActivity.this, "ConnectivityManager.TYPE_WIFI").start();
					isVoiceOpen();
					videoopen = true;
					break;
				// Mobile data: the "alarm_wifi" preference defaults to true, which shows the
				// warning dialog. Yes stores false so the dialog is skipped next time and then
				// starts the stream; No leaves the screen.
				case ConnectivityManager.TYPE_MOBILE:
					Utils.log(1, TAG, "NetStateReceiver ====== 当前为TYPE_MOBILE未知网络:" + info.getSubtype());
					// Opened in mode 0 (MODE_PRIVATE) under the name "alarm"; the same preference
					// is read again in the default branch.
					final SharedPreferences sp1 = getSharedPreferences("alarm", 0);
					boolean isshow = sp1.getBoolean("alarm_wifi", true);
					if (isshow) {
						final MyAlertDialog alertDialog = new MyAlertDialog(context,
								context.getResources().getString(R.string.net_alert),
								context.getResources().getString(R.string.yes),
								context.getResources().getString(R.string.no));
						alertDialog.setYesClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// commit() writes synchronously, so the choice is on disk before
								// the stream request starts.
								sp1.edit().putBoolean("alarm_wifi", false).commit();
								new RtspPalyThread(PlayActivity.this,
										"ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
								isVoiceOpen();
								videoopen = true;
								alertDialog.getDialog().dismiss();
							}
						});
						alertDialog.setNoClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								videoopen = false;
								back();
								alertDialog.getDialog().dismiss();
							}
						});
						alertDialog.show();
					} else {
						new RtspPalyThread(PlayActivity.this,
								"ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
						isVoiceOpen();
						videoopen = true;
					}
					break;
				// Any other network type gets the same confirm-or-leave treatment as mobile data,
				// and shares the same remembered choice.
				default:
					Utils.log(1, TAG, "NetStateReceiver ====== 当前为未知网络:" + info.getSubtype());
					final SharedPreferences sp = getSharedPreferences("alarm", 0);
					boolean isshow1 = sp.getBoolean("alarm_wifi", true);
					if (isshow1) {
						final MyAlertDialog alertDialog = new MyAlertDialog(context,
								context.getResources().getString(R.string.net_alert),
								context.getResources().getString(R.string.yes),
								context.getResources().getString(R.string.no));
						alertDialog.setYesClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								sp.edit().putBoolean("alarm_wifi", false).commit();
								new RtspPalyThread(PlayActivity.this,
										"ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
								isVoiceOpen();
								videoopen = true;
								alertDialog.getDialog().dismiss();
							}
						});
						alertDialog.setNoClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								videoopen = false;
								back();
								alertDialog.getDialog().dismiss();
							}
						});
						alertDialog.show();
					} else {
						new RtspPalyThread(PlayActivity.this,
								"ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
						isVoiceOpen();
						videoopen = true;
					}
					break;
				}
			}
			Utils.log(1, TAG, "NetStateReceiver onReceive out");
		}

		/**
		 * Dialog button listener that leaves the screen through back() whatever button was
		 * pressed.
		 */
		class myonlick implements DialogInterface.OnClickListener {
			Context context;

			public myonlick(Context context) {
				this.context = context;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				back();
			}
		}
	}

	/**
	 * Builds the view, loads the shutter sound into a one-stream SoundPool, and registers the
	 * connectivity receiver. It also creates lock, which must exist before any RtspPalyThread or
	 * RtspChangeThread runs.
	 */
	@Override
	protected void onCreateView() {
		Utils.log(1, TAG, "onCreateView() into");
		setContentView(R.layout.play_activity_layout);
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(PlayActivity.this, R.raw.fw, 1);

		receiver = new NetStateReceiver();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		lock = new ReentrantLock();
		Utils.log(1, TAG, "onCreateView out");
	}

	/**
	 * 屏幕横竖屏切换时会回调此方法
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout for the new orientation comes from isLandscape, which reads the current
		// configuration rather than newConfig.
		super.onConfigurationChanged(newConfig);
		Utils.log(1, TAG, "onConfigurationChanged():" + getResources().getConfiguration().orientation);

		isLandscape();

		Utils.log(1, TAG, "onConfigurationChanged() out");
	}

	/**
	 * Switches between two layouts. Landscape hides the title bar and portrait bottom bar, shows
	 * the overlay bars and lets the video fill the screen. Portrait does the reverse and sets the
	 * video height to 0.7 × screen width. The quality popup is closed in both cases because its
	 * anchor may have moved or vanished.
	 */
	private void isLandscape() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Utils.log(1, TAG, "onConfigurationChanged:ORIENTATION_LANDSCAPE");
			titleBar.setVisibility(View.GONE);
			play_layoutbottom_out.setVisibility(View.GONE);
			layouttop.setVisibility(View.VISIBLE);
			play_layout.setVisibility(View.VISIBLE);
			play_layoutbottom.setVisibility(View.VISIBLE);
			fl_cover.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Utils.log(1, TAG, "onConfigurationChanged:ORIENTATION_PORTRAIT");
			titleBar.setVisibility(View.VISIBLE);
			play_layoutbottom_out.setVisibility(View.VISIBLE);
			layouttop.setVisibility(View.GONE);
			play_layout.setVisibility(View.GONE);
			play_layoutbottom.setVisibility(View.GONE);

			Point outSize = new Point();
			getWindowManager().getDefaultDisplay().getSize(outSize);
			int width = (int) (outSize.x);
			// Example: a screen 1080 px wide gives a video area 756 px high, whatever the screen
			// height.
			int height = (int) (width * 0.7);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			fl_cover.setLayoutParams(mParams);
		} else {
			Utils.log(1, TAG, "onConfigurationChanged:切换横竖屏异常");
		}

		if (pwleft != null) {
			pwleft.dismiss();
		}
	}

	/**
	 * Picks the device by the "position" extra (default 0), routes its messages to handler, then
	 * binds views, applies capability rules and prepares noise reduction. Any exception while
	 * fetching the device finishes the activity before anything else is set up.
	 */
	@Override
	protected void init() {
		Utils.log(1, TAG, "init() into");
		Intent intent = getIntent();
		try {
			// An out-of-range position throws here and is caught below, so the screen closes
			// instead of showing an empty player.
			device = MainActivity.list.get(intent.getIntExtra("position", 0));
			// From here on, device messages arrive in handler, which is how codes such as FIRSTI,
			// 130 and RESUMEPLAY reach this screen.
			device.setHandlerActivity(handler);
			index = device.getIndex();
			Utils.log(1, TAG, "-------frame_all:" + device.frame_all.size());
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.toString());
			for (int i = 0; i < e.getStackTrace().length; i++)
				Utils.log(4, TAG, " " + e.getStackTrace()[i]);
			e.printStackTrace();
			finish();
			return;
		}
		// Queries the current picture mode (518) and flip (514); the handler's MODESET and FLIPSET
		// cases use the same codes and parse the results into playmode and playflip.
		new Thread(new getThread()).start();
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// findId must run before uiSet, because uiSet hides views such as playset, play_speekBtn
		// and btn_set_attention that findId assigns.
		findId();
		uiSet();
		// Requests video only if videoopen is already true; in every case it marks bSurfaceOk so
		// onResume may restart later.
		startvideo("init()");
		isLandscape();
		webRtcNS = WebRtcNS.getWebRtcNS();
		// The WebRtcNS instance is handed to the device below and destroyed in onDestroy.
		webRtcNS.NoiseReductionCreate(8000);
		device.setWebRtcNS(webRtcNS);

		Utils.log(1, TAG, "init() out");
	}

	/**
	 * Applies per-device rules to the controls: status 4 hides settings and talk, sub-type 2 hides
	 * pan/tilt, and characters of the hardware capability array pick which talk button shows. It
	 * ends by scheduling the back buttons to become usable after 4 seconds.
	 */
	private void uiSet() {
		Utils.log(1, TAG, "uiSet() into");
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (device.getDeviceName() == null || device.getDeviceName().equals(""))
			tv_title.setText(R.string.tv_title_playliving);
		else
			tv_title.setText(device.getDeviceName());
		btn_reversal = (ImageView) findViewById(R.id.btn_reversal);
		btn_attentionset = (ImageView) findViewById(R.id.btn_attentionset);
		btn_hue = (ImageView) findViewById(R.id.btn_hue);
		layout_admin = (LinearLayout) findViewById(R.id.layout_admin);
		btn_reversal.setOnClickListener(this);
		btn_attentionset.setOnClickListener(this);
		btn_hue.setOnClickListener(this);
		// Status 4 removes the settings, admin row and every talk control; capability rules
		// further down can make some talk buttons visible again.
		if (device.getStatus() == 4) {
			playset.setVisibility(View.GONE);
			layout_admin.setVisibility(View.GONE);
			play_speekBtn.setVisibility(View.GONE);
			play_speekBtn_out.setVisibility(View.GONE);
			play_speeker.setVisibility(View.GONE);
			play_speeker_out.setVisibility(View.GONE);
			rl_speeker_out.setVisibility(View.GONE);
		}
		layout_ptz = (RelativeLayout) findViewById(R.id.layout_ptz);
		if (device.getType_Sub() == 2) {
			layout_ptz.setVisibility(View.GONE);
			btn_set_attention.setVisibility(View.GONE);
			btn_attentionset.setVisibility(View.GONE);
		}
		layout_ptz = (RelativeLayout) findViewById(R.id.layout_ptz);
		if (device.getType_Sub() == 2) {
			layout_ptz.setVisibility(View.GONE);
			btn_set_attention.setVisibility(View.GONE);
		}
		if (playnum > 0) {
			tv_playnum.setText(" " + getResources().getText(R.string.text_playnum) + playnum + " ");
		}
		// Character 6 picks the talk style: '0' hides talk, '1' shows the hold-to-talk buttons
		// (play_speeker), and any other value shows the toggle buttons (play_speekBtn). Arrays
		// shorter than 7 keep the layout defaults.
		if (device.getCapability_Hardware().length >= 7) {
			if (device.getCapability_Hardware()[6] == '0') {
				play_speekBtn.setVisibility(View.GONE);
				play_speekBtn_out.setVisibility(View.GONE);
				play_speeker.setVisibility(View.GONE);
				play_speeker_out.setVisibility(View.GONE);
				rl_speeker_out.setVisibility(View.GONE);
			} else if (device.getCapability_Hardware()[6] == '1') {
				play_speekBtn.setVisibility(View.GONE);
				play_speekBtn_out.setVisibility(View.GONE);
				play_speeker.setVisibility(View.VISIBLE);
				play_speeker_out.setVisibility(View.VISIBLE);
			} else {
				play_speekBtn.setVisibility(View.VISIBLE);
				play_speekBtn_out.setVisibility(View.VISIBLE);
				play_speeker.setVisibility(View.GONE);
				play_speeker_out.setVisibility(View.GONE);
			}
		}
		// Characters 3 and 4 are also checked by onFling for horizontal and vertical moves; when
		// both are '0' the preset (attention) controls are hidden.
		if (device.getCapability_Hardware().length >= 5) {
			if (device.getCapability_Hardware()[3] == '0' && device.getCapability_Hardware()[4] == '0') {
				btn_set_attention.setVisibility(View.GONE);
				btn_attentionset.setVisibility(View.GONE);
			}
		}

		// Message -8 is allbtnlock. findId made both back buttons unclickable, and onKeyDown
		// ignores Back until this fires 4 seconds later.
		handler.sendEmptyMessageDelayed(-8, 4 * 1000);
		Utils.log(1, TAG, "uiSet() out");
	}

	/**
	 * Binds all views and listeners: quality popup, mode radio group, flip switch, the fling
	 * gesture detector and the touch handler on the video frame. It also locks the buttons that
	 * need a running stream; openclick unlocks them after LOADING.
	 */
	private void findId() {
		pb = (ProgressBar) findViewById(R.id.progressBar);
		play_layoutbottom = findViewById(R.id.play_layoutbottom);
		tv_netspeed = (TextView) findViewById(R.id.tv_netspeed);
		tv_playnum = (TextView) findViewById(R.id.tv_playnum);
		tv_storage = (TextView) findViewById(R.id.tv_storage);
		layouttop = findViewById(R.id.play_layouttop);
		play_layout = findViewById(R.id.play_layout);
		play_shotBtn = (ImageView) findViewById(R.id.play_shotBtn);
		play_shotBtn_out = (ImageView) findViewById(R.id.play_shotBtn_out);
		backBtn = (ImageView) findViewById(R.id.play_back);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		// Back stays disabled until the allbtnlock message set up in uiSet.
		btn_back.setClickable(false);
		backBtn.setOnClickListener(this);
		backBtn.setClickable(false);
		play_cameraBtn = (CheckBox) findViewById(R.id.play_cameraBtn);
		play_cameraBtn_out = (CheckBox) findViewById(R.id.play_cameraBtn_out);
		play_voiceBtn = (CheckBox) findViewById(R.id.play_voiceBtn);
		play_voiceBtn_out = (CheckBox) findViewById(R.id.play_voiceBtn_out);
		play_voiceBtn_out.setOnCheckedChangeListener(voiceChangeLisetener);

		play_voiceBtn.setOnCheckedChangeListener(voiceChangeLisetener);

		play_camera_image = (ImageView) findViewById(R.id.play_camera_image);
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		play_speek_image = (ImageView) findViewById(R.id.play_speek_image);
		play_cameraBtn.setOnClickListener(this);
		play_cameraBtn_out.setOnClickListener(this);
		play_voiceBtn.setOnClickListener(this);
		play_voiceBtn_out.setOnClickListener(this);

		rl_speeker_out = (RelativeLayout) findViewById(R.id.rl_speeker_out);
		play_speekBtn = (ImageButton) findViewById(R.id.play_speekBtn);
		play_speekBtn_out = (ImageButton) findViewById(R.id.play_speekBtn_out);
		play_speeker = (ImageButton) findViewById(R.id.play_speeker);
		play_speeker_out = (ImageButton) findViewById(R.id.play_speeker_out);
		pg_speeker = (ImageView) findViewById(R.id.pg_speeker);
		pg_speeker.setBackgroundResource(R.drawable.dialog_speeker);
		animation = (AnimationDrawable) pg_speeker.getBackground();
		// The talk-level animation runs all the time; opentalk and closetalk only toggle the
		// visibility of pg_speeker.
		animation.start();
		play_speekBtn.setOnClickListener(this);
		play_speekBtn_out.setOnClickListener(this);
		play_speeker.setOnTouchListener(new speekerShort());
		play_speeker_out.setOnTouchListener(new speekerShort());
		play_shotBtn.setOnClickListener(this);
		play_shotBtn_out.setOnClickListener(this);
		image_quality = (TextView) findViewById(R.id.image_quality);
		image_quality_out = (TextView) findViewById(R.id.image_quality_out);
		// For one specific build package name the quality selector is never shown.
		if (Manager.packageName.equals("actiCAM")) {
			image_quality.setVisibility(View.GONE);
			image_quality_out.setVisibility(View.GONE);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.playalive_image_quality_layout, null);
		// 点击空白处的时候该PopupWin消失，默认false
		pwleft = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pwleft.setContentView(view);
		pwleft.setOutsideTouchable(true);
		pwleft.setFocusable(false);
		// A non-null background is needed on older Android versions for setOutsideTouchable to
		// dismiss the popup.
		pwleft.setBackgroundDrawable(new BitmapDrawable());
		// Live type 1, 2 and 3 map to the HD, ND and GD labels; any other value leaves the layout
		// text unchanged.
		switch (device.getImageLiveType()) {
		case 1:
			image_quality.setText(R.string.image_quality_HD);
			image_quality_out.setText(R.string.image_quality_HD);
			break;
		case 2:
			image_quality.setText(R.string.image_quality_ND);
			image_quality_out.setText(R.string.image_quality_ND);
			break;
		case 3:
			image_quality.setText(R.string.image_quality_GD);
			image_quality_out.setText(R.string.image_quality_GD);
			break;
		default:
			break;
		}
		image_quality.setOnClickListener(this);
		image_quality_out.setOnClickListener(this);
		image_quality_hd = (TextView) view.findViewById(R.id.image_quality_hd);
		image_quality_nd = (TextView) view.findViewById(R.id.image_quality_nd);
		image_quality_gd = (TextView) view.findViewById(R.id.image_quality_gd);
		image_quality_hd.setOnClickListener(this);
		image_quality_nd.setOnClickListener(this);
		image_quality_gd.setOnClickListener(this);
		playset = (ImageView) findViewById(R.id.play_setBtn);
		playset.setOnClickListener(this);
		layout_right = (LinearLayout) findViewById(R.id.layout_right);
		mode_group = (RadioGroup) findViewById(R.id.mode_group);
		mode_rh = (RadioButton) findViewById(R.id.mode_rh);
		mode_bz = (RadioButton) findViewById(R.id.mode_bz);
		mode_xy = (RadioButton) findViewById(R.id.mode_xy);
		btn_set_attention = (TextView) findViewById(R.id.btn_set_attention);
		btn_set_attention.setOnClickListener(this);
		
		mode_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Maps the checked button to playmode and sends it at once. This also fires when
				// the settings panel calls setChecked to sync the radios, which sends the current
				// mode again.
				switch (mode_group.getCheckedRadioButtonId()) {
				case R.id.mode_rh:
					playmode = 0;
					break;
				case R.id.mode_bz:
					playmode = 1;
					break;
				case R.id.mode_xy:
					playmode = 2;
					break;
				default:
					playmode = 0;
					break;
				}
				setHue();
			}
		});
		inversion_picture_switch = (SwitchButton) findViewById(R.id.inversion_picture_switch);
		inversion_picture_switch.setState(false);
		inversion_picture_switch.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				// The state is read back from the switch rather than taken from the callback
				// argument before it is sent.
				state = inversion_picture_switch.getState();
				setReversal(state);
			}
		});
		image_up = (ImageView) findViewById(R.id.play_up);
		image_down = (ImageView) findViewById(R.id.play_down);
		image_left = (ImageView) findViewById(R.id.play_left);
		image_right = (ImageView) findViewById(R.id.play_right);
		// Only single taps and flings are used; the other callbacks return false or do nothing,
		// and zoom and pan are handled separately in onTouchTodo.
		detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			// Clears both popup locks and, in landscape only, toggles the overlay bars; the
			// settings panel layout_right is hidden either way.
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				lockleft = false;
				lockright = false;
				count++;
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
					if (play_layoutbottom.getVisibility() == View.VISIBLE) {
						play_layoutbottom.setVisibility(View.GONE);
						layouttop.setVisibility(View.GONE);
						play_layout.setVisibility(View.GONE);
						layout_right.setVisibility(View.GONE);
					} else {
						play_layoutbottom.setVisibility(View.VISIBLE);
						layouttop.setVisibility(View.VISIBLE);
						play_layout.setVisibility(View.VISIBLE);
						layout_right.setVisibility(View.GONE);
					}
				}
				count = 0;
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			// Turns a fling into one pan/tilt command (code 772) carrying the fling speed. Nothing
			// is sent for sub-type 2, status 4, while zoomed, or without an index. The arrow shown
			// is hidden by runnablePTZ after 500 ms.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
				if (device.getType_Sub() == 2)
					return false;
				if (device.getStatus() == 4) {
					return false;
				}
				if (scale > minScale) { // 放大后滑动用于移动画面，不触发摄像头转动
					Utils.log(1, TAG, "----缩放不触发");
					return false;
				}

				if (index != -1) {
					// Horizontal test: moved more than 10 px, the vertical difference below 200,
					// mostly horizontal, and speed over 100 px/s. Example: x from 500 to 300, y
					// from 400 to 420, vx -900 gives 200 > 10, -20 < 200, 200 > 20 and 900 > 100,
					// so direction 4 (left) is sent.
					if ((e1.getX() - e2.getX()) > 10 && (e1.getY() - e2.getY()) < 200
							&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
							&& Math.abs(velocityX) > 100) {
						// Capability character 3 set to '0' blocks horizontal moves; shorter
						// arrays allow them.
						if (device.getCapability_Hardware().length >= 4) {
							if (device.getCapability_Hardware()[3] == '0')
								return false;
						}
						NetCore.NMSendCmd(index, 772,
								Commond.SET_MOTION_CMD_BODY(4, Math.abs(velocityX)),
								Commond.SET_MOTION_CMD_BODY(4, Math.abs(velocityX)).length());
						image_left.setVisibility(View.VISIBLE);
						handlerPTZ.postDelayed(runnablePTZ, 500);
						Utils.log(1, TAG, "----Fling left");

					} else if ((e2.getX() - e1.getX()) > 10 && (e2.getY() - e1.getY()) < 200
							&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
							&& Math.abs(velocityX) > 100) {
						if (device.getCapability_Hardware().length >= 4) {
							if (device.getCapability_Hardware()[3] == '0')
								return false;
						}
						NetCore.NMSendCmd(index, 772,
								Commond.SET_MOTION_CMD_BODY(6, Math.abs(velocityX)),
								Commond.SET_MOTION_CMD_BODY(6, Math.abs(velocityX)).length());
						image_right.setVisibility(View.VISIBLE);
						handlerPTZ.postDelayed(runnablePTZ, 500);
						Utils.log(1, TAG, "----Fling right");
					}
					// The vertical test mirrors the horizontal one, with character 4 gating it.
					// The "mostly vertical" condition cannot hold together with "mostly
					// horizontal", so a fling sends at most one command.
					if ((e1.getY() - e2.getY()) > 10 && (e1.getX() - e2.getX()) < 200
							&& Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())
							&& Math.abs(velocityY) > 100) {
						if (device.getCapability_Hardware().length >= 5) {
							if (device.getCapability_Hardware()[4] == '0')
								return false;
						}
						NetCore.NMSendCmd(index, 772,
								Commond.SET_MOTION_CMD_BODY(8, Math.abs(velocityY)),
								Commond.SET_MOTION_CMD_BODY(8, Math.abs(velocityY)).length());
						image_up.setVisibility(View.VISIBLE);
						handlerPTZ.postDelayed(runnablePTZ, 500);
					} else if ((e2.getY() - e1.getY()) > 10 && (e2.getX() - e1.getX()) < 200
							&& Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())
							&& Math.abs(velocityY) > 100) {
						if (device.getCapability_Hardware().length >= 5) {
							if (device.getCapability_Hardware()[4] == '0')
								return false;
						}
						NetCore.NMSendCmd(index, 772,
								Commond.SET_MOTION_CMD_BODY(2, Math.abs(velocityY)),
								Commond.SET_MOTION_CMD_BODY(2, Math.abs(velocityY)).length());
						image_down.setVisibility(View.VISIBLE);
						handlerPTZ.postDelayed(runnablePTZ, 500);
					}
				}
				return false;
			}
		});
		sfv_video = (TextureView) findViewById(R.id.playerView);
		sfv_video.setSurfaceTextureListener(this);

		play_shotBtn.setClickable(false);
		play_shotBtn_out.setClickable(false);
		closeclick();
		btn_full = (ImageView) findViewById(R.id.btn_full);
		btn_full_title = (ImageView) findViewById(R.id.btn_full_title);
		tv_zoom = (TextView) findViewById(R.id.tv_zoom);
		btn_full.setOnClickListener(this);
		btn_full_title.setOnClickListener(this);
		fl_cover = (FrameLayout) findViewById(R.id.fl_cover);
		fl_cover.setClickable(true);
		// Zoom and pan run on every event first, then the gesture detector sees the same event for
		// taps and flings.
		fl_cover.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchTodo(event, v);
				return detector.onTouchEvent(event);
			}
		});

		titleBar = (RelativeLayout) findViewById(R.id.titleBar);
		play_layoutbottom_out = (LinearLayout) findViewById(R.id.play_layoutbottom_out);
		
		// Battery devices keep the quality selectors hidden but still take up their space
		// (INVISIBLE).
		if (DevTypeUtil.isBatteryDevtype(device.getDeviceIdType())) {
			image_quality_out.setVisibility(View.INVISIBLE);
			image_quality.setVisibility(View.INVISIBLE);
		}
	}

	/** 设置关注 */
	long attentionPeriod = 0;

	/**
	 * Stores the current position as a preset (attention point) and then asks for a current
	 * picture. Taps within 2000 ms of the last accepted one are ignored.
	 */
	private void setAttention() {
		long curTime = System.currentTimeMillis();
		if (curTime - attentionPeriod < 2000)
			return;
		CmdUtil.CMD_Set_PTZ_Point(index);
		CmdUtil.CMD_Get_CurrentPicture(index, 50);
		attentionPeriod = System.currentTimeMillis();
		Utils.log(1, TAG, "点击事件  预置点设置");
	}

	// 设置镜像翻转
	private void setReversal(boolean state) {
		// Sends command 516. On failure device.setCmd(2) is called and playflip is left unchanged;
		// on success playflip stores 0 for flip on and 1 for off.
		if (NetCore.NMSendCmd(index, 516,
				Commond.SET_VIDEOFLIP_CMD_BODY(state), Commond.SET_VIDEOFLIP_CMD_BODY(state).length()) < 0) {
			device.setCmd(2);
			Utils.log(1, TAG, "NMConnect send SET_VIDEOFLIP_CMD_BODY fail");
		} else {
			playflip = state ? 0 : 1;
			Utils.log(1, TAG, "OnChangeListener事件  图像翻转");
		}
	}

	// 画质
	private void setHue() {
		// Sends two mode bodies under code 520; the second is sent only if the first succeeded,
		// and each failure calls device.setCmd(2).
		if (NetCore.NMSendCmd(index, 520,
				Commond.SET_VIDEOMODE_CMD_BODY(playmode), Commond.SET_VIDEOMODE_CMD_BODY(playmode).length()) < 0) {
			device.setCmd(2);
			Utils.log(1, TAG, "NMConnect send SET_VIDEOMODE_CMD_BODY fail");
		} else if (NetCore.NMSendCmd(index, 520,
				Commond.SET_VIDEOMODE_CMD_BODY2(playmode), Commond.SET_VIDEOMODE_CMD_BODY2(playmode).length()) < 0) {
			device.setCmd(2);
			Utils.log(1, TAG, "NMConnect send SET_VIDEOMODE_CMD_BODY2 fail");
		} else {
			Utils.log(1, TAG, "setOnCheckedChangeListener事件  画质");
		}
	}

	/**
	 * Resumes the action that asked for a permission. Only RECORD_AUDIO is mapped, and it
	 * continues the toggle-talk click that asked with request code 18.
	 */
	@Override
	protected void toDoAfterGetPermission(String permission) {
		int index = -1;
		switch (permission) {
		case Manifest.permission.RECORD_AUDIO:
			index = 0;
			break;
		}
		switch (index) {
		case 0:
			clickSpeek();
			break;
		}
	}

	// 当视频流打开并且开启语音按钮有效时才打开语音
	public void isVoiceOpen() {
		// Both voice boxes must be checked, so audio resumes after a stream restart only when the
		// user left sound on.
		if (play_voiceBtn.isChecked() && play_voiceBtn_out.isChecked()) {
			openVoice();
		}
	}

	/**
	 * Checks both boxes, records the wish in voiceable, and starts audio in the current player, if
	 * there is one.
	 */
	public void openVoice() {
		if (!play_voiceBtn.isChecked())
			play_voiceBtn.setChecked(true);
		if (!play_voiceBtn_out.isChecked())
			play_voiceBtn_out.setChecked(true);
		voiceable = true;
		if (mPlayer != null)
			mPlayer.startPlay();
		Utils.log(1, TAG, "openVoice()--------");
	}

	/**
	 * Clears both boxes; the player's audio is stopped only if voiceable was set, and voiceable is
	 * cleared so isVoiceOpen stays off.
	 */
	public void closeVoice() {
		if (play_voiceBtn.isChecked())
			play_voiceBtn.setChecked(false);
		if (play_voiceBtn_out.isChecked())
			play_voiceBtn_out.setChecked(false);
		if (voiceable) {
			voiceable = false;

			if (mPlayer != null) {
				mPlayer.stopPlay();
			}
			Utils.log(1, TAG, "closeVoice()--------");
		}
	}

	/**
	 * Used by the check box listener. It stops player audio like closeVoice but leaves voiceable
	 * set.
	 */
	public void closeVoice2() {
		if (play_voiceBtn.isChecked())
			play_voiceBtn.setChecked(false);
		if (play_voiceBtn_out.isChecked())
			play_voiceBtn_out.setChecked(false);
		if (voiceable) {
			if (mPlayer != null) {
				mPlayer.stopPlay();
			}
			Utils.log(1, TAG, "closeVoice2()--------");
		}
	}

	/**
	 * Toggle-style talk. The first click starts a TalkMic and, if recording starts, marks talk as
	 * open and sends talk request 258 with flag 1. If recording fails, a microphone permission
	 * prompt is shown. The next click calls closetalk.
	 */
	public void clickSpeek() {
		if (!radiolock) {
			talk_mic = new TalkMic(device.getIndex());
			if (talk_mic.startRecord()) {
				radiolock = true;
				play_speekBtn_out.setBackgroundResource(R.drawable.speak_open_portrait);
				play_speekBtn.setBackgroundResource(R.drawable.speek_open);
				play_speek_image.setVisibility(View.VISIBLE);
				// The request carries the current live quality type along with the on flag.
				String body = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 1);
				NetCore.NMSendCmd(device.getIndex(), 258, body, body.length());
			} else {
				Toast.makeText(this, R.string.speeker_close, Toast.LENGTH_SHORT).show();
				popAlterDialog(null, getResources().getString(R.string.text_permset_mic));
			}
			Utils.log(1, TAG, "点击事件  语音开启");
		} else {
			closetalk();
			Utils.log(1, TAG, "点击事件  语音关闭");
		}
	}

	GestureDetector detector;

	/**
	 * Screenshot workers counted in ScreenShotcount; getScreenShot refuses a new one once the
	 * count exceeds this limit.
	 */
	final int ScreenShotMAX = 5;

	int ScreenShotcount = 0;

	/**
	 * Time of the last accepted push-to-talk press, used to ignore presses closer than 500 ms.
	 */
	long period = 0;
	float des1 = 0;// 两点间横纵距离之和
	float des2 = 0;
	/**
	 * Used only on API levels below 21 to apply the zoom as a TextureView transform.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Scale reached by the previous pinch event, used as the start value of the next
	 * ScaleAnimation.
	 */
	float flastscale = 1f;

	/**
	 * Zoom and pan for the video frame. With two pointers it compares the pointer spread with the
	 * previous event and steps scale by 0.02. With one pointer, and only while zoomed, it moves
	 * the zoom pivot on every fifth move event. The zoom label shows the scale rounded to two
	 * places, or nothing at the minimum.
	 */
	private void onTouchTodo(MotionEvent event, View v) {
		int count = event.getPointerCount();
		if (count == 2) {
			midPoint = mid(event);
			// Spread is |dx| + |dy| between the two pointers. Example: des1 = 300 and des2 = 310
			// raises scale from 1.00 to 1.02.
			des2 = (float) (Math.abs((event.getX(0) - event.getX(1))) + Math.abs((event.getY(0) - event.getY(1))));
			if (des2 > des1 && scale < maxScale) {
				scale += 0.02f;
			}
			if (des2 < des1 && scale > minScale) {
				scale -= 0.02f;
			}

			// From API 21 the zoom is drawn with a fill-after ScaleAnimation from flastscale to
			// scale around the view centre; older versions post-scale the view matrix and set it
			// as the transform.
			if (Build.VERSION.SDK_INT >= 21) {
				ScaleAnimation scaleAnimation = new ScaleAnimation(flastscale, scale, flastscale, scale,
						v.getWidth() / 2, v.getHeight() / 2);
				scaleAnimation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
				sfv_video.startAnimation(scaleAnimation);
			} else {
				matrix.set(sfv_video.getMatrix());
				matrix.postScale(scale, scale, v.getWidth() / 2, v.getHeight() / 2);
				sfv_video.setTransform(matrix);
			}

			// Each pinch recentres the pan pivot on the view centre.
			x = v.getWidth() / 2;
			y = v.getHeight() / 2;

			des1 = des2;
			flastscale = scale;
			// Example: flastscale 1.0199999 rounds to 1.02, which is above 1.01, so the label
			// reads " 1.02x ".
			float value = new BigDecimal(flastscale).setScale(2, RoundingMode.HALF_UP).floatValue();
			if (value > minScale) {
				tv_zoom.setText(" " + value + "x ");
			} else {
				tv_zoom.setText("");
			}
			Utils.log(1, TAG, "onTouchEvent -" + flastscale);
		} else if (scale > minScale) {// 设置最小放大倍数minScale后才开启移动功能
			if (count == 1) {
				// Lifting the finger clears the anchor, so the next drag starts from its own first
				// touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					fx = 0;
					fy = 0;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE && count2 > 3) {
					if (fx == 0 && fy == 0) {
						fx = event.getX();
						fy = event.getY();
					}
					// The pivot moves against the finger and only if the new point stays inside
					// the view. Example: pivot x 540 and a finger move from 100 to 140 gives x
					// 500.
					if (x - (event.getX() - fx) >= 0 && y - (event.getY() - fy) >= 0
							&& x - (event.getX() - fx) <= v.getWidth() && y - (event.getY() - fy) <= v.getHeight()) {
						x -= (event.getX() - fx);
						y -= (event.getY() - fy);
					}
					if (Build.VERSION.SDK_INT >= 21) {
						ScaleAnimation scaleAnimation = new ScaleAnimation(flastscale, scale, flastscale, scale, x, y);
						scaleAnimation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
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
		}
	}

	/**
	 * Midpoint of the first two pointers; the caller stores it in midPoint.
	 */
	PointF mid(MotionEvent me) {
		float midx = (me.getX(1) + me.getX(0)) / 2;
		float midy = (me.getY(1) + me.getY(0)) / 2;
		return new PointF(midx, midy);
	}

	/**
	 * fx and fy hold the last finger position (0,0 means no anchor yet); x and y hold the zoom
	 * pivot; mx and my copy the pivot after each pan.
	 */
	float fx = 0, fy = 0, x = 0, y = 0, mx = 0, my = 0;

	/**
	 * Captures the current video frame on the UI thread and writes it as PNG on a worker thread.
	 * The file name is the current time, prefixed by Manager.modifyHead when the package name
	 * contains it. The success toast and sound come right away, before the file is written; write
	 * failures are only logged.
	 */
	private void getScreenShot() {
		Utils.log(1, TAG, "getScreenHot() into");
		// Too many pending writes makes the click do nothing, with no message.
		if (ScreenShotcount > ScreenShotMAX)
			return;
		try {
			String filename = Utils.getCurrentTime(0);
			if (Manager.packageName.contains(Manager.modifyHead)) {
				filename = Manager.modifyHead + filename;
			}

			Bitmap bitmap = sfv_video.getBitmap();
			new Thread(new scrennshot(bitmap, filename + ".PNG")).start();
		} catch (Exception e) {
			Toast.makeText(PlayActivity.this, "screenshot error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return;
		}
		Toast.makeText(PlayActivity.this, getResources().getString(R.string.save_succeeded), Toast.LENGTH_SHORT).show();
		soundPool.play(1, 1, 1, 0, 0, 1);
		Utils.log(1, TAG, "getScreenHot() out");
	}

	/**
	 * Back is always consumed. It finishes the screen only after both back buttons became
	 * clickable 4 seconds after uiSet.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (btn_back.isClickable() && backBtn.isClickable()) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Used by dialogs and the error path; it simply finishes the activity.
	 */
	public void back() {
		finish();
	}

	/** 关闭语音 */
	public void closetalk() {
		// Resets the toggle-talk UI when those buttons are shown, and restores the voice boxes to
		// voiceable when hold-to-talk is shown. Then it stops and drops the microphone and sends
		// talk stop (258, flag 0), even if no talk was active.
		if (play_speekBtn.getVisibility() == View.VISIBLE || play_speekBtn_out.getVisibility() == View.VISIBLE) {
			radiolock = false;
			play_speekBtn_out.setBackgroundResource(R.drawable.speak_close_portrait);
			play_speekBtn.setBackgroundResource(R.drawable.speek_close);
			play_speek_image.setVisibility(View.GONE);
		}
		if (play_speeker.getVisibility() == View.VISIBLE || play_speeker_out.getVisibility() == View.VISIBLE) {
			layoutlock = false;
			pg_speeker.setVisibility(View.GONE);
			play_voiceBtn.setChecked(voiceable);
			play_voiceBtn.setEnabled(true);
			play_voiceBtn_out.setChecked(voiceable);
			play_voiceBtn_out.setEnabled(true);
		}
		if (talk_mic != null) {
			talk_mic.stopRecord();
			talk_mic = null;
		}
		String body = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 0);
		NetCore.NMSendCmd(device.getIndex(), 258, body, body.length());
	}

	/** 停止语音 */
	public void stoptalk() {
		// Same UI reset as closetalk but keeps talk_mic recording, so the next hold-to-talk press
		// reuses it through opentalk; the touch listener clears inputframe itself.
		Utils.log(1, TAG, "closetalk() ======");
		if (play_speekBtn.getVisibility() == View.VISIBLE || play_speekBtn_out.getVisibility() == View.VISIBLE) {
			radiolock = false;
			play_speekBtn_out.setBackgroundResource(R.drawable.speak_close_portrait);
			play_speekBtn.setBackgroundResource(R.drawable.speek_close);
			play_speek_image.setVisibility(View.GONE);
		}
		if (play_speeker.getVisibility() == View.VISIBLE || play_speeker_out.getVisibility() == View.VISIBLE) {
			layoutlock = false;
			pg_speeker.setVisibility(View.GONE);
			play_voiceBtn.setChecked(voiceable);
			play_voiceBtn.setEnabled(true);
			play_voiceBtn_out.setChecked(voiceable);
			play_voiceBtn_out.setEnabled(true);
			Utils.log(1, TAG, "closetalk() voiceable:" + voiceable);
		}

		String body2 = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 0);
		NetCore.NMSendCmd(device.getIndex(), 258, body2, body2.length());

	}

	// 启动语音
	public void opentalk() {
		// Sends talk start, then locks the other controls with closeclick. closeclick also clears
		// speakable, so it is set again right after. Stream audio is muted while talking and
		// remembered in voiceable. talk_mic must already exist, because inputframe is set at the
		// end.
		String body2 = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 1);
		NetCore.NMSendCmd(device.getIndex(), 258, body2, body2.length());
		closeclick();
		speakable = true;
		voiceable = play_voiceBtn.isChecked();
		Utils.log(1, TAG, "opentalk() voiceable:" + voiceable);
		play_voiceBtn.setChecked(false);
		play_voiceBtn_out.setChecked(false);
		play_voiceBtn.setEnabled(false);
		play_voiceBtn_out.setEnabled(false);
		layoutlock = true;
		pg_speeker.setVisibility(View.VISIBLE);
		talk_mic.inputframe = true;
	}

	// 锁定功能按钮
	public void closeclick() {
		// Locks every control that needs a live stream; the shot buttons are locked separately in
		// findId.
		play_cameraBtn.setClickable(false);
		play_cameraBtn_out.setClickable(false);
		image_quality.setClickable(false);
		image_quality_out.setClickable(false);
		playset.setClickable(false);
		play_voiceBtn.setClickable(false);
		play_voiceBtn_out.setClickable(false);
		play_speekBtn.setClickable(false);
		play_speekBtn_out.setClickable(false);
		speakable = false;
		// Cleared so that the next LOADING waits for a fresh FIRSTI before unlocking.
		getFirstI = false;
	}

	// 解除锁定功能按钮
	public void openclick() {
		// Unlocks the controls once LOADING confirms playback, and re-arms push-to-talk.
		play_cameraBtn.setClickable(true);
		play_cameraBtn_out.setClickable(true);
		image_quality.setClickable(true);
		image_quality_out.setClickable(true);
		playset.setClickable(true);
		play_shotBtn.setClickable(true);
		play_shotBtn_out.setClickable(true);
		play_voiceBtn.setClickable(true);
		play_voiceBtn_out.setClickable(true);
		play_speekBtn.setClickable(true);
		play_speekBtn_out.setClickable(true);
		speakable = true;
	}

	
	@Override
	public void onClick(View v) {
		// Any click restarts the auto-hide countdown kept by DisappearThread.
		count = 0;
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.play_back:
			Utils.log(1, TAG, "返回点击");
			finish();
			break;
		case R.id.image_quality:
			lockleft = true;
			// Places the popup above the button by 4.5 button heights; example: a 40 px button
			// gives a y offset of -180 px.
			pwleft.showAsDropDown(image_quality, 0, -((int) (image_quality.getHeight() * 4.5)));
			Utils.log(1, TAG, "点击事件  画质按钮" + image_quality.getHeight());
			Utils.log(1, TAG, "点击事件  画质按钮" + pwleft.getHeight());
			Utils.log(1, TAG, "点击事件  画质按钮" + pwleft.getContentView().getMeasuredHeight());
			break;
		case R.id.image_quality_out:
			lockleft = true;
			pwleft.showAsDropDown(image_quality_out, 0, -((int) (image_quality_out.getHeight() * 4.5)));
			Utils.log(1, TAG, "点击事件  画质按钮2" + image_quality_out.getHeight());
			Utils.log(1, TAG, "点击事件  画质按钮2" + pwleft.getHeight());
			Utils.log(1, TAG, "点击事件  画质按钮2" + pwleft.getContentView().getMeasuredHeight());
			break;
		case R.id.image_quality_hd:
			pwleft.dismiss();
			lockleft = false;
			image_quality.setText(R.string.image_quality_HD);
			image_quality_out.setText(R.string.image_quality_HD);
			// A quality change happens only when a different type is picked. It stores the type,
			// restarts the stream, stops audio, closes talk for device types below 1, shows the
			// spinner and locks controls until LOADING.
			if (device.getImageLiveType() != 1) {
				device.setImageLiveType(1);
				Utils.log(1, TAG, "点击事件  请求高清");
				new RtspPalyThread(this, "gaoqing").start();
				closeVoice();
				if (device.getDeviceType() < 1)
					closetalk();
				pb.setVisibility(View.VISIBLE);
				closeclick();
			}
			Utils.log(1, TAG, "点击事件  高清");
			break;
		case R.id.image_quality_nd:
			pwleft.dismiss();
			lockleft = false;
			image_quality.setText(R.string.image_quality_ND);
			image_quality_out.setText(R.string.image_quality_ND);
			if (device.getImageLiveType() != 2) {
				device.setImageLiveType(2);
				Utils.log(1, TAG, "点击事件  请求普通");
				new RtspPalyThread(this, "putong").start();
				closeVoice();
				if (device.getDeviceType() < 1)
					closetalk();
				pb.setVisibility(View.VISIBLE);
				closeclick();
			}
			Utils.log(1, TAG, "点击事件  普通");
			break;
		case R.id.image_quality_gd:
			pwleft.dismiss();
			lockleft = false;
			image_quality.setText(R.string.image_quality_GD);
			image_quality_out.setText(R.string.image_quality_GD);
			if (device.getImageLiveType() != 3) {
				device.setImageLiveType(3);
				Utils.log(1, TAG, "点击事件  请求流畅");
				new RtspPalyThread(this, "liuchang").start();
				closeVoice();
				if (device.getDeviceType() < 1)
					closetalk();
				pb.setVisibility(View.VISIBLE);
				closeclick();
			}
			Utils.log(1, TAG, "点击事件  流畅");
			break;
		case R.id.play_speekBtn:
		case R.id.play_speekBtn_out:
			if (isPermissionGranted(Manifest.permission.RECORD_AUDIO, 18))
				clickSpeek();
			break;
		case R.id.play_cameraBtn:
		case R.id.play_cameraBtn_out:
			Utils.log(1, TAG,
					"play_cameraBtn.isChecked():" + play_cameraBtn.isChecked() + "-----play_cameraBtn_out.isChecked():"
							+ play_cameraBtn_out.isChecked());
			// A click 0–3000 ms after the last accepted one inverts both record boxes instead of
			// acting. A negative gap, such as after a clock change, counts as a new click.
			currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime <= 3000 && currentTime - lastClickTime >= 0) {
				play_cameraBtn.setChecked(!play_cameraBtn.isChecked());
				play_cameraBtn_out.setChecked(!play_cameraBtn_out.isChecked());
			} else {
				lastClickTime = currentTime;
				// Recording needs API 18 (JELLY_BEAN_MR2); older systems only get a toast.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					if (((CheckBox) v).isChecked()) {
						play_camera_image.setVisibility(View.VISIBLE);
						// Starts the elapsed-time display from 00:00:00; UICON keeps rescheduling
						// itself while a record box is checked.
						recordtime = 0;
						tv_record_time.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(UICON);
						play_cameraBtn_out.setChecked(true);
						play_cameraBtn.setChecked(true);
						play_cameraBtn_out.setBackgroundResource(R.drawable.btn_play_camera_on);
						play_cameraBtn.setBackgroundResource(R.drawable.play_camera_on_btn);
						// The file name is the current time. switch_audiorecord is set only when a
						// player exists, while stopping clears it and the buffered audio frames
						// unconditionally.
						if (mPlayer != null) {
							mPlayer.startRecord(Utils.getCurrentTime(0));
							device.switch_audiorecord = true;
						}
						Utils.log(1, TAG, "点击事件  录像开启");
					} else {
						play_cameraBtn_out.setChecked(false);
						play_cameraBtn.setChecked(false);
						play_cameraBtn_out.setBackgroundResource(R.drawable.btn_play_camera);
						play_cameraBtn.setBackgroundResource(R.drawable.play_camera_btn);
						play_camera_image.setVisibility(View.GONE);
						tv_record_time.setVisibility(View.GONE);
						if (mPlayer != null) {
							mPlayer.stopRecord();
							Toast.makeText(this, getResources().getString(R.string.save_succeeded), Toast.LENGTH_SHORT)
									.show();
						}

						device.switch_audiorecord = false;
						device.frame_audio.clear();
						Utils.log(1, TAG, "点击事件  录像关闭");
					}
				} else {
					Toast.makeText(this, R.string.system_version_low, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.play_setBtn:
			// Toggles the settings panel. Opening it hides the overlay bars and syncs the mode
			// radios and flip switch to playmode and playflip; checking a radio here resends that
			// mode through its listener.
			if (layout_right.getVisibility() == View.VISIBLE) {
				layout_right.setVisibility(View.GONE);
				lockright = false;
			} else {
				play_layoutbottom.setVisibility(View.GONE);
				layouttop.setVisibility(View.GONE);
				play_layout.setVisibility(View.GONE);
				layout_right.setVisibility(View.VISIBLE);
				switch (playmode) {
				case 0:
					mode_rh.setChecked(true);
					break;
				case 1:
					mode_bz.setChecked(true);
					break;
				case 2:
					mode_xy.setChecked(true);
					break;
				default:
					break;
				}
				switch (playflip) {
				case 0:
					inversion_picture_switch.setState(true);
					break;
				case 1:
					inversion_picture_switch.setState(false);
					break;
				default:
					break;
				}
			}
			Utils.log(1, TAG, "点击事件  设置");
			break;
		case R.id.play_shotBtn:
		case R.id.play_shotBtn_out:
			getScreenShot();
			Utils.log(1, TAG, "点击事件  截图");
			break;
		case R.id.btn_set_attention:
		case R.id.btn_attentionset:
			setAttention();
			break;
		case R.id.btn_full:
		case R.id.btn_full_title:
			// Forces the opposite orientation, then screenset returns control to the sensor after
			// 3 seconds so rotating the phone works again.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				Utils.log(1, TAG, "set SCREEN_ORIENTATION_LANDSCAPE");
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Utils.log(1, TAG, "set SCREEN_ORIENTATION_PORTRAIT");
			}
			handler.sendEmptyMessageDelayed(screenset, 3000);
			break;
		case R.id.btn_reversal:
			// Flips playflip and sends the matching state; setReversal writes the same value again
			// on success.
			playflip = playflip == 0 ? 1 : 0;
			switch (playflip) {
			case 0:
				setReversal(true);
				break;
			case 1:
				setReversal(false);
				break;
			default:
				break;
			}
			break;
		case R.id.btn_hue:
			// Sends the current mode first, then advances it 0→1→2→0, so each press sends the mode
			// chosen by the previous press; example: at 2 it sends 2 and moves to 0.
			setHue();
			playmode++;
			if (playmode > 2)
				playmode = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * The surface callbacks only log. Playback threads read the texture from sfv_video when
	 * needed, and RESENDPLAY retries while it is still null.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Utils.log(1, TAG, "----------onSurfaceTextureAvailable----into---------");
		Utils.log(1, TAG, "----------onSurfaceTextureAvailable-----out--------");
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Utils.log(1, TAG, "----------onSurfaceTextureSizeChanged-------------");
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Utils.log(1, TAG, "----------onSurfaceTextureDestroyed-------------");
		// Returning false means the view does not release the SurfaceTexture after this callback.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	/**
	 * Stops the decoder first, then ends the worker loops, unregisters the receiver and frees the
	 * sound and noise-reduction resources.
	 */
	@Override
	protected void onDestroy() {
		// After stopvideo clears bSurfaceOk, no later onResume path would restart playback.
		stopvideo();
		wait = false;
		disappearstatus = false;
		unregisterReceiver(receiver);
		if (soundPool != null) {
			soundPool.release();
		}
		if (webRtcNS != null) {
			webRtcNS.NoiseReductionDestroy();
		}
		Utils.log(1, TAG, "-----onDestroy-------");
		super.onDestroy();
	}

	/**
	 * Requests the stream only once the network was accepted (videoopen), but always marks the
	 * surface as usable for later restarts.
	 */
	private void startvideo(String from) {
		if (videoopen) {
			new RtspPalyThread(this, from).start();
			isVoiceOpen();
		}
		bSurfaceOk = true;
	}

	/**
	 * Stops the decoder and drops it without sending VIDEO_STOP; pauseViedo sends that.
	 */
	private void stopvideo() {
		if (mPlayer != null) {
			mPlayer.setThreadLive(false);
			mPlayer.stopRecord();
			mPlayer = null;
		}
		bSurfaceOk = false;
	}

	/**
	 * Continues only for device status 3 or 4; anything else closes the screen. It starts the
	 * speed and auto-hide threads, restarts the stream if it was running, and keeps the screen
	 * bright until pauseViedo.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Utils.log(1, TAG, "-----onResume------into-");
		wait = true;
		disappearstatus = true;
		if (device.getStatus() == 3
				|| device.getStatus() == 4) {
			// Each resume starts new threads. Their shared counters make an older thread that is
			// still sleeping exit once a newer one runs, so normally one of each survives.
			new GetNetSpeed().start();
			new DisappearThread().start();
			if (bSurfaceOk && videoopen) {
				new RtspPalyThread(this, "onResume").start();
				isVoiceOpen();
			}
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT_WAKE_LOCK keeps the display lit during viewing; pauseViedo releases
			// it.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG); // 获取点亮屏幕的锁
			mWakeLock.acquire(); // 点亮屏幕

			Utils.startHeartThread();
		} else {
			finish();
			return;
		}

		Utils.log(1, TAG, "-----onResume-----out--");
	}

	/**
	 * Both onPause and onStop call pauseViedo, so talk stop and VIDEO_STOP are sent twice when the
	 * activity goes to the background.
	 */
	@Override
	protected void onPause() {
		Utils.log(1, TAG, "-----onPause-----into--");
		super.onPause();
		pauseViedo();
		Utils.log(1, TAG, "-----onPause-----out--");

	}

	/**
	 * Stops the net-speed loop, releases the wake lock, closes audio and talk and ends the
	 * decoder. It then sends VIDEO_STOP (134) unless the device has no index; a failed send calls
	 * device.setCmd(2).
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
			mPlayer = null;
		}
		int index = device.getIndex();
		if (index == -1)
			return;
		String body = Commond.VIDEO_STOP();
		int flag = NetCore.NMSendCmd(index, 134, body, body.length());
		Utils.log(1, TAG, "----------Commond.VIDEO_STOP_CMD-------------");
		if (flag < 0) {
			device.setCmd(2);
			Utils.log(1, TAG, "ipc " + device.getDeviceId() + " send stop live wrong");
		}
		Utils.log(1, TAG, "-----pauseViedo-----out--");
	}

	/**
	 * Clearing wait here makes RESUMEPLAY ignored and ends any RECONNECT retry loop.
	 */
	@Override
	protected void onStop() {
		wait = false;
		disappearstatus = false;
		Utils.log(1, TAG, "-----onStop-------");
		pauseViedo();
		super.onStop();
	}

	/**
	 * Message codes for handler. The negative ones are posted inside this activity. The rest can
	 * also come from the device and the PlayThread, which both receive this handler. PALYMAX,
	 * QUALITYCHANGE and PLAYENUM are arg1 values under code 130, so they share numbers with
	 * FLMODECHANGE, DEVICECHANGE and RECONNECT.
	 */
	final int UICOFF = -5;
	final int RECONNECT = 3;
	final int ERRORFINISH = -3;
	final int RESUMEPLAY = -6;
	final int DEVICECHANGE = 4;
	final int RESENDPLAY = -9;
	final int FLMODECHANGE = 1;
	final int FLMODERELOAD = 9729;
	final int UICON = -2;
	final int SETRESULT = 776;
	final int QUALITYCHANGE = 2;
	final int PLAYENUM = 4;
	final int NETSPEED = -1;
	final int PALYMAX = 1;
	final int UIRESTART = -10;
	final int FIRSTI = 129;
	final int TALKNUM = 258;
	final int FLIPSET = 514;
	final int MODESET = 518;
	final int LOADING = 2180;
	final int screenset = 1001;
	final int SHOWPIC = -7;
	final int GETTIMEOUT = -4;
	final int allbtnlock = -8;

	/** 界面刷新及消息处理消息 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread and applies every UI change requested by worker threads, the
		// device and the player. An exception in any case is caught below, so one bad message
		// cannot crash the screen.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Rebinds the running decoder to a new Surface on the current texture, if both
				// exist.
				case UIRESTART: {
					SurfaceTexture ss = sfv_video.getSurfaceTexture();
					if (ss != null) {
						Surface av = new Surface(ss);
						if (mPlayer != null) {
							mPlayer.setSurface(av);
						}
					}
					break;
				}
				// Posted by RtspPalyThread 500 ms after it found no SurfaceTexture; it retries
				// through startvideo.
				case RESENDPLAY:
					startvideo("handler resend");
					break;
				case allbtnlock:
					btn_back.setClickable(true);
					backBtn.setClickable(true);
					break;
				case SHOWPIC:
					ShareUtil.showPopupWindow(PlayActivity.this, share_img, share_path);
					break;
				// After a login notice it resets quality to HD, clears the request guard so a
				// stuck request cannot block this one, and restarts the stream. It acts only while
				// wait is set, and clears wait so the RECONNECT loop stops.
				case RESUMEPLAY:
					Utils.log(1, TAG, "收到登录状态 准备发送直播请求");
					if (wait) {
						device.setImageLiveType(1);
						image_quality.setText(R.string.image_quality_HD);
						image_quality_out.setText(R.string.image_quality_HD);
						Utils.log(1, TAG, "自动重连请求");
						RtspPalyThread = false;
						new RtspPalyThread(PlayActivity.this, "chongliang").start();
						if (device.getDeviceType() < 1){
							closetalk();
							}
						wait = false;
					}
					break;
				// Hides the overlay bars only when no talk or popup lock is held; DisappearThread
				// sends this in landscape only.
				case UICOFF:
					if (!layoutlock && !lockleft && !lockright) {
						count = 0;
						play_layoutbottom.setVisibility(View.GONE);
						layouttop.setVisibility(View.GONE);
						play_layout.setVisibility(View.GONE);
					}
					Utils.log(0, TAG, "菜单延时消失时间响应");
					break;
				// Gives the same toast and sound as a finished snapshot.
				case GETTIMEOUT:
					Toast.makeText(PlayActivity.this, getResources().getString(R.string.save_succeeded),
							Toast.LENGTH_SHORT).show();
					soundPool.play(1, 1, 1, 0, 0, 1);
					Utils.log(1, TAG, "截图响应");
					break;
				case ERRORFINISH:
					Toast.makeText(PlayActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
					back();
					break;
				// Formats recordtime as HH:MM:SS; example: 3725 s gives 01:02:05. The counter
				// increases after it is shown, so the first tick reads 00:00:00.
				case UICON:
					String secBuilder, minBuilder;
					if (recordtime % 60 < 10) {
						secBuilder = "0" + (recordtime % 60);
					} else {
						secBuilder = "" + (recordtime % 60);
					}
					if (recordtime / 60 % 60 < 10) {
						minBuilder = "0" + recordtime / 60 % 60;
					} else {
						minBuilder = "" + recordtime / 60 % 60;
					}
					String hourBuilder;
					if (recordtime / 3600 < 10) {
						hourBuilder = "0" + (recordtime / 3600);
					} else {
						hourBuilder = (recordtime / 3600) + "";
					}
					tv_record_time.setText(hourBuilder + ":" + minBuilder + ":" + secBuilder);
					// The one-second loop continues only while a record box stays checked, so
					// unchecking ends the timer.
					if (play_cameraBtn.isChecked() || play_cameraBtn_out.isChecked()) {
						recordtime++;
						sendEmptyMessageDelayed(UICON, 1000);
					}
					break;
				// Shows the current speed and the byte total; the first call passes GetBytesInit
				// as true.
				case NETSPEED:
					tv_netspeed.setText(" " + Utils.showNetSpeed(PlayActivity.this)
							+ Utils.getTotalBytes(PlayActivity.this, GetBytesInit) + " ");
					GetBytesInit = false;
					break;
				// Shows the spinner, mutes audio, locks controls and starts a retry loop that
				// calls device.setCmd(1) once a second. RESUMEPLAY or onStop ends it by clearing
				// wait.
				case RECONNECT:
					Utils.log(1, TAG, "===网络断开");
					Toast.makeText(PlayActivity.this, R.string.network_undulate, Toast.LENGTH_SHORT).show();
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
								// i rises before this check, so the 31st pass (about 31 seconds)
								// sends ERRORFINISH, which closes the screen.
								if (i > 30) {
									handler.sendEmptyMessage(ERRORFINISH);
									wait = false;
								}
							}
						}
					}).start();
					break;
				// Resets the recording UI and shows the low-system-version message.
				case DEVICECHANGE:
					play_cameraBtn.setChecked(false);
					play_cameraBtn_out.setChecked(false);
					play_camera_image.setVisibility(View.GONE);
					tv_record_time.setVisibility(View.GONE);
					Toast.makeText(PlayActivity.this, R.string.system_version_low, Toast.LENGTH_LONG).show();
					Utils.log(1, TAG, "系统版本过低");
					break;
				// Arms LOADING so the spinner can hide and the controls unlock.
				case FIRSTI:
					getFirstI = true;
					break;
				case 130:// 直播状态通知，按 arg1 区分
					switch (msg.arg1) {
					// Too many viewers: it hides the spinner and finishes the activity from a
					// background thread after 3 seconds.
					case PALYMAX:
						Utils.log(1, TAG, "直播用户过多");
						Toast.makeText(PlayActivity.this, R.string.playliving_max, Toast.LENGTH_SHORT).show();
						pb.setVisibility(View.GONE);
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
					case QUALITYCHANGE:// 画质自动切换
						Utils.log(1, TAG, "画质切换");
						// One notice is skipped right after a stream request made here
						// (isAutoChange false), and the flag is set again.
						if (!isAutoChange) {
							isAutoChange = true;
							return;
						}
						pb.setVisibility(View.VISIBLE);
						// Only types 1–3 that differ from the current one switch. A smaller number
						// shows the quality-up message. Example: current 2 and arg2 1 show "up",
						// set type 1, swap the decoder and relabel as HD.
						if ((msg.arg2 == 1 || msg.arg2 == 2 || msg.arg2 == 3)
								&& device.getImageLiveType() != msg.arg2) {
						if (msg.arg2 < device.getImageLiveType()) {
								Toast.makeText(PlayActivity.this, R.string.alert_imagequalityup, Toast.LENGTH_LONG)
										.show();
						} else if (msg.arg2 > device.getImageLiveType()) {
								Toast.makeText(PlayActivity.this, R.string.alert_imagequalitydown, Toast.LENGTH_LONG)
										.show();
						}
						device.setImageLiveType(msg.arg2);
						Utils.log(1, TAG, "画质自动切换");
						new RtspChangeThread().start();
						// what = 1 is FLMODECHANGE, which resets the record and talk UI for the
						// new stream.
						Message msg2 = new Message();
						msg2.what = 1;
						handler.sendMessage(msg2);
						switch (msg.arg2) {
						case 1:
							image_quality.setText(R.string.image_quality_HD);
							image_quality_out.setText(R.string.image_quality_HD);
							break;
						case 2:
							image_quality.setText(R.string.image_quality_ND);
							image_quality_out.setText(R.string.image_quality_ND);
							break;
						case 3:
							image_quality.setText(R.string.image_quality_GD);
							image_quality_out.setText(R.string.image_quality_GD);
							break;
						default:
							break;
						}
						}
						break;
					case 3:// 网络过差，画质降级
						Toast.makeText(PlayActivity.this, R.string.alert_text_imagequalitydown, Toast.LENGTH_SHORT)
								.show();
						break;
					// arg2 carries the viewer count, shown and kept in playnum.
					case PLAYENUM:
						tv_playnum.setText(" " + getResources().getText(R.string.text_playnum) + msg.arg2 + " ");
						playnum = msg.arg2;
						break;
					default:
						break;
					}
					break;
				// Resets only the record buttons and timer display and, for device types below 1,
				// closes talk; it is sent on every stream restart and automatic quality switch.
				case FLMODECHANGE:
					play_cameraBtn.setChecked(false);
					play_cameraBtn_out.setChecked(false);
					play_cameraBtn_out.setBackgroundResource(R.drawable.btn_play_camera);
					play_cameraBtn.setBackgroundResource(R.drawable.play_camera_btn);
					play_camera_image.setVisibility(View.GONE);
					tv_record_time.setVisibility(View.GONE);
					if (device.getDeviceType() < 1){
						closetalk();
						}
					Utils.log(1, TAG, "画质变化更改录像按钮和说话按钮状态响应"+ device.getDeviceType());
					break;
				// arg1 1 means someone else holds talk; the local talk session is closed.
				case TALKNUM:
					Utils.log(1, TAG, "不支持多人开启对讲");
					if (msg.arg1 == 1) {
						Toast.makeText(PlayActivity.this, R.string.speech_max, Toast.LENGTH_SHORT).show();
						closetalk();
					}
					break;
				case FLIPSET:
					String flipresult = (String) msg.obj;
					// Only the first parsed value counts: "on" gives 0 and "off" gives 1, and any
					// other value leaves playflip unchanged.
					String result = (String) Commond.GET_CMD_RESULT(flipresult, flipresult.length()).get(0);
					if (result.equals("on") || result.equals("off")) {
						playflip = result.equals("on") ? 0 : 1;
					}
					Utils.log(1, TAG, "视频翻转事件响应");
					break;
				case MODESET:
					String vmresult = (String) msg.obj;
					// Adding "" turns a missing "videomode" key into the text "null", which fails
					// the check below instead of throwing.
					String mode = "" + (String) Commond.GET_VIDEOMODE_CMD_RESULT(vmresult,
							vmresult.length()).get("videomode");
					Utils.log(1, "Tag", "videomode:" + mode);
					// Only modes 0–2 are accepted, so parseInt never sees other text.
					if (mode.equals("0") || mode.equals("1") || mode.equals("2")) {
						playmode = Integer.parseInt(mode);
					}
					Utils.log(1, TAG, "画质模式设置事件响应");
					break;
				case SETRESULT:
					Toast.makeText(PlayActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
					break;
				case screenset:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
				// Unlocks controls only when a decoder exists, reports bsend, the spinner is still
				// shown and a first I-frame was flagged; otherwise the message is ignored.
				case LOADING:
					if (mPlayer != null && mPlayer.bsend && pb.getVisibility() == View.VISIBLE && getFirstI) {
						Utils.log(1, TAG, "======pb.setVisibility(View.GONE)");
						pb.setVisibility(View.GONE);
						openclick();
					}
					break;
				// Swaps the decoder through RtspChangeThread without sending a new stream request.
				case FLMODERELOAD:
					new RtspChangeThread().start();
					break;
				}
			} catch (Exception e) {
				Utils.log(4, TAG, "handler奔溃======");
				e.printStackTrace();
			}
		}
	};

	/**
	 * 延时隐藏云台方向箭头
	 */
	Handler handlerPTZ = new Handler();
	/**
	 * Hides all four pan/tilt arrows; each fling posts it with a 500 ms delay.
	 */
	Runnable runnablePTZ = new Runnable() {

		@Override
		public void run() {
			image_up.setVisibility(View.GONE);
			image_down.setVisibility(View.GONE);
			image_left.setVisibility(View.GONE);
			image_right.setVisibility(View.GONE);
		}
	};
	/**
	 * Landscape overlay bars, shown and hidden together with play_layoutbottom.
	 */
	View layouttop;
	View play_layout;

	// 显示获取网速的线程
	class GetNetSpeed extends Thread {
		/**
		 * Sends NETSPEED every 2 s while StartGetNetSpeed is set. Example: a first thread (id 1)
		 * still sleeping when a second starts (count 2, id 2) fails the count test and exits,
		 * dropping count to 1. The second then passes through id > 1 and takes id 1.
		 */
		private int id = 0;

		@Override
		public void run() {
			Utils.log(1, TAG, "GetNetSpeed into");
			GetNetSpeedCount++;
			id = GetNetSpeedCount;
			StartGetNetSpeed = true;
			while (StartGetNetSpeed && (GetNetSpeedCount <= 1 || id > 1)) {
				if (GetNetSpeedCount <= 1 && id > 1)
					id = GetNetSpeedCount;

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(NETSPEED);
			}
			GetNetSpeedCount--;
			Utils.log(1, TAG, "---------------GetNetSpeed out id-" + id + "-GetNetSpeedCount-" + GetNetSpeedCount);
		}
	}

	/**
	 * Counts of live DisappearThread and GetNetSpeed threads, used by the one-survivor rule in
	 * their loops.
	 */
	int DisappearThreadCount = 0, GetNetSpeedCount = 0;

	/**
	 * Ticks every 500 ms, raising count. Once count exceeds 10 (about 5.5 s without a tap) and
	 * talk is not held, it sends UICOFF on each tick in landscape only. It uses the same counter
	 * rule as GetNetSpeed so only the newest thread keeps running.
	 */
	class DisappearThread extends Thread {
		private int id = 0;

		@Override
		public void run() {
			Utils.log(1, TAG, "DisappearThread into");
			DisappearThreadCount++;
			id = DisappearThreadCount;
			disappearstatus = true;
			while (disappearstatus && (DisappearThreadCount <= 1 || id > 1)) {
				if (DisappearThreadCount <= 1 && id > 1)
					id = DisappearThreadCount;
				if (count > 10 && !layoutlock) {
					Message msg = new Message();
					msg.what = UICOFF;
					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
						handler.sendMessage(msg);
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

	// 查询画面模式和翻转状态
	class getThread extends Thread {
		public getThread() {
		}

		/**
		 * Runs once from init, and its failures only call device.setCmd(2).
		 */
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
	 * Requests the live stream. With no texture yet it retries through RESENDPLAY. Otherwise,
	 * under the RtspPalyThread flag and the lock, it stops the old decoder, resets the record UI
	 * and waits 500 ms. It then starts a new PlayThread and sends video request 130 for the
	 * current quality.
	 */
	class RtspPalyThread extends Thread {
		private String from;

		/**
		 * The activity argument is not stored; the inner class reaches the outer instance
		 * directly.
		 */
		public RtspPalyThread(PlayActivity rtsp, String from) {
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
				handler.sendEmptyMessageDelayed(RESENDPLAY, 500);
				return;
			}
			Utils.log(1, TAG, "重复请求直播数据RtspPalyThread：" + RtspPalyThread);
			// The field of the same name guards this block, so a request that is still running
			// makes later requests skip it entirely.
			if (!RtspPalyThread) {
				RtspPalyThread = true;
				// The lock is held for the 500 ms pause as well, so RtspChangeThread cannot
				// install a decoder in the meantime.
				lock.lock();
				Utils.log(1, TAG, "=====lock.lock() ==RtspPalyThread");
				if (mPlayer != null) {
					mPlayer.setThreadLive(false);
					mPlayer.stopRecord();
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
				Surface av = new Surface(ss);
				Utils.log(1, TAG, "====new PlayThread");
				// The decoder is created and published in mPlayer before unlocking, and started
				// only after.
				PlayThread player = mPlayer = new PlayThread(av, device, 0, handler);
				lock.unlock();
				Utils.log(1, TAG, "=====lock.unlock() ==RtspPalyThread");
				player.start();
				int NCliveType = device.getImageLiveType();
				// Ignores the next QUALITYCHANGE notice, since this request already sets the
				// quality.
				isAutoChange = false;
				String body = Commond.VIDEO_REQ_CMD_BODY(NCliveType, 1);
				// Old buffered frames are dropped before the new request, so the new decoder does
				// not get frames from the old stream.
				device.frameClear(TAG + "_RtspPalyThread");
				int flag = NetCore.NMSendCmd(index, 130, body, body.length());
				Utils.log(1, TAG, device.getDeviceId() + "-----------startPlayreq " + NCliveType);
				if (flag < 0) {
					device.setCmd(2);
					Utils.log(1, TAG, from + "--RtspPalyThread out NMConnect send strPlay fail");
					return;
				}
				// The guard is cleared only after a successful send.
				RtspPalyThread = false;
			}
			Utils.log(1, TAG, from + "--RtspPalyThread out");
		}
	}

	/**
	 * Swaps only the decoder, without a new stream request, for automatic quality changes and
	 * FLMODERELOAD. It releases and reacquires the lock between stopping and creating, so if
	 * another thread installed a decoder in that gap it returns without making a second one.
	 */
	class RtspChangeThread extends Thread {
		@Override
		public void run() {
			Utils.log(1, TAG, "RtspChangeThread into");
			SurfaceTexture ss = sfv_video.getSurfaceTexture();
			if (ss == null)
				return;
			lock.lock();
			Utils.log(1, TAG, "=====lock.lock() ==RtspChangeThread");
			if (mPlayer != null) {
				mPlayer.stopRecord();
				mPlayer.setThreadLive(false);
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
			Surface av = new Surface(ss);
			Utils.log(1, TAG, "====new PlayThread");
			PlayThread player = mPlayer = new PlayThread(av, device, 0, handler);
			Utils.log(1, "RecordConfigration", "decodeChange----自动切换");
			// Called on the new decoder before it starts; RtspPalyThread does not make this call.
			player.setVideoCodeType();
			lock.unlock();
			Utils.log(1, TAG, "=====lock.unlock() ==RtspChangeThread");
			player.start();
			Utils.log(1, TAG, "RtspChangeThread out");
		}
	}

	/**
	 * Serialises replacement of mPlayer between RtspPalyThread and RtspChangeThread; it is created
	 * in onCreateView.
	 */
	private Lock lock;
	private PointF midPoint;
	/**
	 * Created in init with NoiseReductionCreate, shared with the device, and destroyed in
	 * onDestroy.
	 */
	WebRtcNS webRtcNS;

	/**
	 * 将截图保存为文件
	 */
	private class scrennshot implements Runnable {
		/**
		 * Writes one snapshot bitmap to Manager.Path_ScreenShotpic under the given name, then asks
		 * the UI thread to show the share popup.
		 */
		Bitmap b;
		String strFileName;

		public scrennshot(Bitmap b, String strFileName) {
			super();
			this.b = b;
			this.strFileName = strFileName;
		}

		@Override
		public void run() {
			Utils.log(1, TAG, "scrennshot.run into");
			// The running-writer count that getScreenShot checks; it is lowered again at the end
			// even when writing fails.
			ScreenShotcount++;
			File file = new File(Manager.Path_ScreenShotpic);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(Manager.Path_ScreenShotpic + File.separator + strFileName);

				// PNG is lossless, so the quality value 90 does not change the output.
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);

				fos.flush();

				fos.close();

				share_img = b;
				share_path = Manager.Path_ScreenShotpic + File.separator + strFileName;
				// Time 0 is already past, so SHOWPIC is handled as soon as the main thread is
				// free.
				handler.sendEmptyMessageAtTime(SHOWPIC, 0);
			} catch (Exception e) {
				Utils.log(4, TAG, "scrennshot write file error!!!");
				e.printStackTrace();
			}
			ScreenShotcount--;
			Utils.log(1, TAG, "scrennshot.run out");
		}
	}

	/**
	 * Hold-to-talk. Pressing starts or resumes sending microphone frames; lifting or cancelling
	 * stops them and unlocks the controls. It returns false, so the button's own touch handling
	 * still runs.
	 */
	class speekerShort implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While controls are locked (stream loading or talk starting) touches are ignored.
			if (!speakable) {
				return false;
			}
			Utils.log(1, TAG, "按住事件===" + event.getAction());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// A press within 500 ms of the previous accepted press is ignored.
				if (System.currentTimeMillis() - period < 500)
					return false;
				// The first press creates and starts the microphone. Later presses reuse it,
				// because stoptalk on release leaves it recording.
				if (talk_mic == null) {
					talk_mic = new TalkMic(device.getIndex());
					if (talk_mic.startRecord()) {
						opentalk();
					} else {
						talk_mic = null;
						Toast.makeText(PlayActivity.this, R.string.speeker_close, Toast.LENGTH_SHORT).show();
						popAlterDialog(null, getResources().getString(R.string.text_permset_mic));
					}
				} else {
					opentalk();
				}
				period = System.currentTimeMillis();
				break;
			}
			// Release clears the overlay lock, sends talk stop, stops frame input and unlocks the
			// other buttons.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				layoutlock = false;
				stoptalk();
				if(talk_mic!=null)
				talk_mic.inputframe = false;
				openclick();
				Utils.log(1, TAG, "松开事件===" + event.getAction());
				break;
			}
			}
			return false;
		}
	}

	/**
	 * Elapsed recording seconds, reset when recording starts and advanced by the UICON tick.
	 */
	private int recordtime = 0;
}
