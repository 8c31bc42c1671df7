/*
 * Shows a live camera stream for one device taken from MainActivity.list, with recording,
 * screenshots with sharing, two kinds of talk, quality choice, image mode and flip settings, pinch
 * zoom and swipe-to-pan commands. Worker threads and the network receivers post coded messages to
 * one main-thread handler, which the device object is also given; that handler updates the views,
 * rebuilds playback or closes the activity. Playback runs in a PlayThread kept in mPlayer.
 * RtspPalyThread, RtspChangeThread and onSurfaceTextureAvailable replace it by stopping and
 * joining the old player and starting a new one on the TextureView's surface, and the two threads
 * do this under a shared lock. startvideo and onResume start playback only after NetStateReceiver
 * has set videoopen, while pauseViedo stops it and sends a stop request. Each orientation change
 * reloads the layout, so findId and uiSet must rebind every view before the new surface gets a
 * player.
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
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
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
import com.lansatro.camera.view.SwitchButton;
import com.lansatro.camera.view.TalkMic;
import com.ndk.api.NetCore;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activity that is also its own click listener and the TextureView's surface listener. UI changes
 * requested by worker threads go through handler, while network sends and player replacement run
 * on the nested Thread subclasses.
 */
public class PlayLivingActivity extends PermActivity implements View.OnClickListener, TextureView.SurfaceTextureListener {
    String TAG = "PlayLivingActivity";

    DeviceInfo device;
    /**
     * Device connection index, -1 until init copies it from the device. RtspPalyThread refreshes
     * it on every run, and onFling sends no pan command while it is still -1.
     */
    private int index = -1;

    View layouttop;
    View layoutbottom;
    ProgressBar pb;

    TextView tv_netspeed;
    TextView tv_playnum;

    TextView tv_storage;



    ImageView ScreenShotBtn;
    ImageView play_camera_image;
    CheckBox play_cameraBtn;
    CheckBox play_voiceBtn;
    TextView tv_record_time;
    ImageView play_speek_image;
    ImageButton play_speeker;
    ImageButton play_speekBtn;
    ImageView pg_speeker;

    ImageView playset;

    ImageView backBtn;
    ImageView btn_back;

    TextView spinnerquality;
    TextView image_quality_hd;
    TextView image_quality_nd;
    TextView image_quality_gd;
    ImageView image_up;
    ImageView image_down;
    ImageView image_left;
    ImageView image_right;

    RelativeLayout layout_ptz;

    private ImageView btn_reversal;
    private ImageView btn_attentionset;
    private ImageView btn_hue;

    private TextView tv_title;

    LinearLayout layout_right;
    RadioGroup mode_group;
    RadioButton mode_rh;
    RadioButton mode_bz;
    RadioButton mode_xy;
    TextView btn_set_attention;
    SwitchButton inversion_picture_switch;

    FrameLayout fl_cover;

    private LinearLayout layout_admin;

    AnimationDrawable animation;
    PopupWindow pwleft;
    PopupWindow pwright;
    GestureDetector detector;

    private SoundPool soundPool;

    private TextureView sfv_video;

    private PlayThread mPlayer = null;
    private PowerManager.WakeLock mWakeLock = null;

    NetStateReceiver receiver;
    ConnectivityManager cm;

    private TalkMic talk_mic;

    private Lock lock;

    private boolean bSurfaceOk = false;

    public static final int CHANGE_VIDEO = 1;

    /**
     * Cleared by closeclick and set by openclick. While it is false the hold-to-talk touch
     * listener returns at once, so talk cannot start before playback has reported frames through
     * message 2180.
     */
    boolean speakable = true;
    /**
     * Remembers whether the sound switch was on when hold-to-talk started; closetalk puts the
     * switch back to this value after the button is released.
     */
    boolean voiceable = false;
    /**
     * Each of these three flags vetoes the delayed menu hiding in message -5. layoutlock is held
     * while hold-to-talk is pressed and lockleft while the quality popup is open; lockright is
     * cleared when the settings panel closes and by a tap.
     */
    Boolean layoutlock = false;
    Boolean lockleft = false;
    Boolean lockright = false;
    /**
     * Half-second ticks since the last click or tap. DisappearThread adds one every 500 ms and
     * starts sending -5 once the value exceeds 10, so after a reset to 0 the bars hide after
     * eleven sleeps, about 5.5 s.
     */
    int count = 0;
    /**
     * Counts skipped single-finger move events while zoomed. onTouchTodo applies a pan only when
     * the count is above 3, which is every fifth move event, and then resets it to 0.
     */
    int count2 = 0;
    /**
     * Loop condition of DisappearThread. It is cleared in onStop and onDestroy, and set again in
     * onResume and at the start of each DisappearThread run.
     */
    boolean disappearstatus = true;
    /**
     * Set by NetStateReceiver when playback is allowed on the current network and cleared when the
     * user refuses mobile data. startvideo and onResume start playback only while it is true.
     */
    boolean videoopen = false;
    /**
     * Image mode 0, 1 or 2, matching radio buttons mode_rh, mode_bz and mode_xy. It is filled from
     * the device's 518 reply and sent back by setHue.
     */
    int playmode = 0;
    /**
     * 0 when the flip switch is on and 1 when it is off. The settings panel uses it to set
     * inversion_picture_switch, and btn_reversal toggles it.
     */
    int playflip = 0;

    /**
     * True while talk is open through the toggle button. clickSpeek uses it to choose between
     * opening and closing talk, and closetalk clears it.
     */
    boolean radiolock = false;
    /**
     * Time of the last accepted record click; onClick reverts record clicks that come less than
     * 3000 ms after it.
     */
    long lastClickTime = 0;// 上次点击的时间
    long currentTime = 3001;// 当前时间
    /**
     * Loop condition of GetNetSpeed. pauseViedo clears it, so the speed thread stops while the
     * activity is paused.
     */
    boolean StartGetNetSpeed = false;
    /**
     * Passed as true only to the first Utils.getTotalBytes call; message -1 clears it after that
     * first use.
     */
    boolean GetBytesInit = true;
    /**
     * Reconnect-wait flag. Message 3 sets it and polls while it stays true. Message -6 acts only
     * while it is true and then clears it, which also ends that poll loop. onResume sets it, and
     * onStop and onDestroy clear it.
     */
    boolean wait = false;

    /**
     * Display size, read in init from the default display.
     */
    int width = 0, height = 0;
    /**
     * Set to false right before a play request is sent. The next 130 message with arg1 2 is then
     * ignored once and sets it back to true, so one quality-change message arriving after a
     * request does not rebuild the player.
     */
    boolean isAutoChange = true;

    boolean sendplay = false;
    /**
     * Number of screenshot save threads running. scrennshot.run raises it on entry and lowers it
     * on exit, and getScreenShot does nothing while it is above ScreenShotMAX.
     */
    int ScreenShotcount = 0;
    final int ScreenShotMAX = 5;

    /**
     * Written by the save thread after the PNG is stored, and read by message -7 to open the share
     * popup.
     */
    private Bitmap share_img;
    private String share_path;

    /**
     * Main-thread handler for this activity's own timers and threads, and for the device, which
     * gets it through setHandlerActivity in init. Negative codes, CHANGE_VIDEO and 1001 are posted
     * from this class. Any exception inside a branch is logged and swallowed, so one bad payload
     * does not end the activity.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
            switch (msg.what) {
                // Rebinds the player to a new Surface over the TextureView's current texture. It
                // does nothing when the texture or the player is absent.
                case -10:
                    SurfaceTexture surfaceTexture = sfv_video.getSurfaceTexture();
                    if (surfaceTexture != null) {
                        Surface surface = new Surface(surfaceTexture);
                        if(mPlayer != null){
                            mPlayer.setSurface(surface);
                        }
                    }
                    break;
                // Posted by RtspPalyThread 500 ms after it found no surface texture, so the
                // playback start is retried until the TextureView is ready. startvideo restarts
                // playback only while videoopen is true.
                case -9:
                    startvideo("handler resend");
                    break;
                // Posted by uiSet 3 s after a layout. onKeyDown ignores back presses until the
                // back button of the current orientation becomes clickable here.
                case -8:
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        btn_back.setClickable(true);
                    } else {
                        backBtn.setClickable(true);
                    }
                    break;
                case -7: //分享
                    ShareUtil.showPopupWindow(PlayLivingActivity.this,share_img,share_path);
                    break;
                // Reconnect step that runs only while wait is set. It drops to quality 2 (labelled
                // ND), restarts the player together with its play request, and closes talk for
                // device types below 1. wait is cleared either way, which ends the poll loop
                // started by message 3.
                case -6: //直播过程中网络波动，请求重连
                    if (wait) {
                        device.setImageLiveType(2);
                        spinnerquality.setText(R.string.image_quality_ND);
                        Utils.log(1, TAG, "自动重连请求");

                        new RtspPalyThread(PlayLivingActivity.this, "chongliang").start();
                        if (device.getDeviceType() < 1) { //IPC 支持语音
                            closetalk();
                        }
                    }
                    wait = false;
                    break;
                // Hides the bars only when no lock is held, and then resets count so
                // DisappearThread waits another 5.5 s before asking again. While a lock is held,
                // count is not reset and the request keeps arriving every 500 ms.
                case -5: //菜单延时消失时间响应
                    if (!layoutlock && !lockleft && !lockright) {
                        count = 0;
                        layoutbottom.setVisibility(View.GONE);
                        layouttop.setVisibility(View.GONE);
                    }
                    Utils.log(0, TAG, "菜单延时消失时间响应");
                    break;
                // Shows the save toast and plays the loaded sound; getScreenShot does the same
                // inline.
                case -4: //截图
                    Toast.makeText(PlayLivingActivity.this, getResources().getString(R.string.save_succeeded), Toast.LENGTH_SHORT).show();
                    soundPool.play(1, 1, 1, 0, 0, 1);
                    Utils.log(1, TAG, "截图响应");
                    break;
                // Sent by the message 3 poll loop after 11 unanswered seconds; shows the
                // disconnect toast and closes the activity.
                case -3:
                    Toast.makeText(PlayLivingActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
                    back();
                    break;
                case -2: //计时器
                    // The elapsed seconds are split into hours, minutes and seconds, so
                    // recordtime 0 shows as 00:00:00 and 3661 as 01:01:01 in any time zone.
                    tv_record_time.setText(String.format(Locale.US, "%02d:%02d:%02d", recordtime / 3600, recordtime / 60 % 60, recordtime % 60));
                    // The timer reschedules itself only while the record box is checked, so this
                    // one-second tick chain stops when recording stops. recordtime is raised after
                    // it is shown, so the first tick reads 00:00:00.
                    if (play_cameraBtn.isChecked()) {
                        handler.sendEmptyMessageDelayed(-2, 1000);
                        recordtime++;
                    }
                    break;
                // Sent about once a second by GetNetSpeed; refreshes the label with the speed and
                // the byte total.
                case -1:  //获取网络速度
                    tv_netspeed.setText(" " + Utils.showNetSpeed(PlayLivingActivity.this) + Utils.getTotalBytes(PlayLivingActivity.this, GetBytesInit) + " ");
                    GetBytesInit = false;
                    break;
                // Sent by RtspPalyThread (what 1) and by the automatic quality switch. A new
                // player means the old recording has stopped, so the record button, icon and timer
                // are reset, and talk is closed for device types below 1.
                case CHANGE_VIDEO:
                    play_cameraBtn.setChecked(false);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        play_cameraBtn.setBackgroundResource(R.drawable.btn_play_camera);
                    } else {
                        play_cameraBtn.setBackgroundResource(R.drawable.play_camera_btn);
                    }
                    play_camera_image.setVisibility(View.GONE);
                    tv_record_time.setVisibility(View.GONE);
                    if (device.getDeviceType() < 1) { //Ipc 画质切换，录像失败，关闭说话按钮
                        closetalk();
                    }
                    Utils.log(1, TAG, "画质变化更改录像按钮和说话按钮状态响应");
                    break;
                // Network wobble: shows progress, locks the controls and starts a poll thread that
                // calls device.setCmd(1) once a second. If wait is still true after the 11th poll,
                // about 11 s, the thread sends -3 to leave. Message -6, onStop or onDestroy end it
                // sooner by clearing wait.
                case 3:
                    Toast.makeText(PlayLivingActivity.this, R.string.network_undulate, Toast.LENGTH_SHORT).show();
                    pb.setVisibility(View.VISIBLE);
                    closeclick();
                    wait = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int count = 0;
                            while (wait) {
                                count++;
                                device.setCmd(1);
                                try {
                                    Thread.sleep(1 * 1000);
                                } catch (InterruptedException e) {
                                }
                                if (count > 10) {
                                    handler.sendEmptyMessage(-3);
                                    wait = false;
                                }
                            }
                        }
                    }).start();
                    break;
                // Same record reset as CHANGE_VIDEO plus a system-version toast, but without
                // touching the button background.
                case 4:
                    play_cameraBtn.setChecked(false);
                    play_camera_image.setVisibility(View.GONE);
                    tv_record_time.setVisibility(View.GONE);
                    Toast.makeText(PlayLivingActivity.this, R.string.system_version_low, Toast.LENGTH_LONG).show();
                    Utils.log(1, TAG, "系统版本过低");
                    break;
                // Ends the loading state only when the player reports bsend and the progress bar
                // is still showing. openclick then re-enables the controls that closeclick locked.
                case 2180:
                    if (mPlayer != null && mPlayer.bsend && pb.getVisibility() == View.VISIBLE) {
                        Utils.log(4, TAG, "======pb.setVisibility(View.GONE)");
                        pb.setVisibility(View.GONE);
                        openclick();
                    }
                    break;
                // Reply to getThread's flip query. A first parsed field of "on" gives playflip 0
                // and "off" gives 1; any other value leaves playflip unchanged.
                case 514: //视频翻转结果
                    final String str = (String) msg.obj;
                    final String flip = (String) Commond.GET_CMD_RESULT(str, str.length()).get(0);
                    if (flip.equals("on") || flip.equals("off")) {
                        playflip = flip.equals("on") ? 0 : 1;
                    }
                    Utils.log(1, TAG, "视频翻转事件响应");
                    break;
                // arg1 selects the kind of notice: 1 for too many viewers, 2 for a quality change,
                // 3 for a quality-drop notice, and 4 for a viewer count carried in arg2.
                case 130:
                    switch (msg.arg1) {
                        // The 3 s delay runs on a plain thread so the toast stays visible; finish
                        // is then called from that thread.
                        case 1: //多人在线提醒响应
                            Utils.log(1, TAG, "直播用户过多");
                            Toast.makeText(PlayLivingActivity.this, R.string.playliving_max, Toast.LENGTH_SHORT).show();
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
                        case 2:
                            Utils.log(1, TAG, "画质切换");

                            // One-shot suppression set by the play-request paths in RtspPalyThread
                            // and onResume. It returns from handleMessage rather than only leaving
                            // the switch, so nothing below runs.
                            if (!isAutoChange) {
                                isAutoChange = true;
                                return;
                            }

                            pb.setVisibility(View.VISIBLE);
                            // Only qualities 1 to 3 are accepted. A number lower than the current
                            // one shows the "quality up" toast. For example, with current 2 and
                            // arg2 1 the toast shows, 1 is stored, RtspChangeThread rebuilds the
                            // player without a new play request, CHANGE_VIDEO resets the record
                            // UI, and the label reads HD.
                            if (msg.arg2 == 1 || msg.arg2 == 2 || msg.arg2 == 3) {
                                if (device.getImageLiveType() == msg.arg2) //如果当前相同，不切换，不处理
                                {
                                    break;
                                }

                                if (msg.arg2 < device.getImageLiveType()) {
                                    Toast.makeText(PlayLivingActivity.this, R.string.alert_imagequalityup, Toast.LENGTH_LONG).show();
                                } else if (msg.arg2 > device.getImageLiveType()) {
                                    Toast.makeText(PlayLivingActivity.this, R.string.alert_imagequalitydown, Toast.LENGTH_LONG).show();
                                }
                                device.setImageLiveType(msg.arg2);
                                Utils.log(1, TAG, "画质自动切换");

                                new RtspChangeThread().start();

                                Message newMsg = new Message();
                                newMsg.what = CHANGE_VIDEO;
                                handler.sendMessage(newMsg);

                                switch (msg.arg2) {
                                    case 1:
                                        spinnerquality.setText(R.string.image_quality_HD);
                                        break;
                                    case 2:
                                        spinnerquality.setText(R.string.image_quality_ND);
                                        break;
                                    case 3:
                                        spinnerquality.setText(R.string.image_quality_GD);
                                        break;
                                }
                            }
                            break;
                        case 3:
                            Toast.makeText(PlayLivingActivity.this, R.string.alert_text_imagequalitydown, Toast.LENGTH_SHORT).show();
                            break;
                        // playnum is kept so uiSet can show the count again after an orientation
                        // relayout.
                        case 4: //直播人数显示
                            tv_playnum.setText(" " + getResources().getText(R.string.text_playnum) + msg.arg2 + " ");
                            playnum = msg.arg2;
                            break;
                    }
                    break;
                // arg1 1 means talk was refused: shows the limit toast and closes talk locally.
                case 258:
                    Utils.log(1, TAG, "不支持多人开启对讲");
                    if (msg.arg1 == 1) {
                        Toast.makeText(PlayLivingActivity.this, R.string.speech_max, Toast.LENGTH_SHORT).show();
                        closetalk();
                    }
                    break;
                // Reply to getThread's mode query. Prefixing with "" turns a missing videomode
                // entry into the text "null", which fails all three equality tests, so playmode
                // changes only for "0", "1" or "2".
                case 518:
                    final String command = (String) msg.obj;
                    String videomode = "" + (String) Commond.GET_VIDEOMODE_CMD_RESULT(command, command.length()).get("videomode");

                    Utils.log(1, "Tag", "videomode:" + videomode);

                    if (videomode.equals("0") || videomode.equals("1") || videomode.equals("2")) {
                        playmode = Integer.parseInt(videomode);
                    }
                    Utils.log(1, TAG, "画质模式设置事件响应");

                    break;
                case 776: {
                    Toast.makeText(PlayLivingActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Posted by btn_full 3 s after it forced an orientation; hands orientation back to
                // the sensor so the device can be rotated again.
                case 1001:
                    PlayLivingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
            }
            } catch (Exception e) {
                Utils.log(4, TAG, "handler奔溃======");
                e.printStackTrace();
            }
        }
    };

    /**
     * Registers the connectivity receiver, whose onReceive starts playback and sets videoopen.
     * Because that broadcast is sticky, the receiver gets the current state right after
     * registration. Also registers the screen-off receiver that records orientation; onDestroy
     * unregisters both. The pool holds one stream, and its single sample is later played by id 1.
     * The lock is shared by RtspPalyThread and RtspChangeThread when they replace mPlayer.
     */
    @Override
    protected void onCreateView() {
        Utils.log(1,TAG,"onCreateView() into");
        setContentView(R.layout.activity_play_living);

        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(this, R.raw.fw, 1);
        receiver = new NetStateReceiver();
        registerReceiver(receiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        //监听屏幕关闭广播
        registerReceiver(mScreenEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        lock = new ReentrantLock();
        Utils.log(1,TAG,"onCreateView out");
    }

    //非全屏跟全屏的时候此方法都会进
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called on rotation while the activity stays alive. Stores the new orientation in
        // nowPortLand. If the screen-off receiver recorded an orientation that differs from the
        // new one, the relayout is skipped. Otherwise the layout is reloaded, findId and uiSet
        // rebind every view reference, and onConfigurationChanged is set so
        // onSurfaceTextureAvailable rebuilds the player on the new TextureView.
        super.onConfigurationChanged(newConfig);
        Utils.log(1, TAG, "onConfigurationChanged():" + getResources().getConfiguration().orientation);
        nowPortLand = getResources().getConfiguration().orientation;
        if (Portrait_Landscape != -1 && Portrait_Landscape != getResources().getConfiguration().orientation) {
            Utils.log(1, TAG, "onConfigurationChanged() return");
            return;
        }

        setContentView(R.layout.activity_play_living);
        findId();
        uiSet();
        onConfigurationChanged = true;
        Utils.log(1,TAG,"onConfigurationChanged() out");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Utils.log(1,TAG,"onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Set after a relayout and cleared by onSurfaceTextureAvailable once it has built the new
     * player. While it is false, that callback leaves the player alone.
     */
    boolean onConfigurationChanged;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Utils.log(1,TAG,"onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }


    @Override
    public Object onRetainNonConfigurationInstance() {
        Utils.log(1,TAG,"onRetainNonConfigurationInstance()");
        return super.onRetainNonConfigurationInstance();
    }


    @Nullable
    @Override
    public Object getLastNonConfigurationInstance() {
        Utils.log(1,TAG,"getLastNonConfigurationInstance()");
        return super.getLastNonConfigurationInstance();
    }

    /**
     * Takes the device from MainActivity.list at the "position" extra (0 when absent) and
     * registers handler with it so device events reach this activity. getThread then queries mode
     * and flip in the background, and their replies land in handler cases 518 and 514. findId must
     * run before uiSet, which uses the views it binds, and startvideo comes last.
     */
    @Override
    protected void init() {
        Utils.log(1,TAG,"init() into");
        Intent intent = getIntent();

        int position = intent.getIntExtra("position", 0);

        device = MainActivity.list.get(position);
        device.setHandlerActivity(handler);
        index = device.getIndex();


        Utils.log(1, TAG, "-------frame_all:" + device.frame_all.size());
        new Thread(new getThread()).start();

        WindowManager wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        findId();
        uiSet();
        startvideo("init()");
        Utils.log(1,TAG,"init() out");
    }

    /**
     * Applies device-dependent visibility to the views bound by findId. For hardware capability
     * char 6, '0' hides both talk controls, '1' shows only the hold-to-talk play_speeker, and any
     * other char shows only the toggle play_speekBtn. Strings shorter than 7 keep the layout's
     * choice. The back button is disabled here and enabled by message -8 three seconds later.
     */
    private void uiSet() {
        Utils.log(1,TAG,"uiSet() into");
        if (device.getCapability_Hardware().length >= 7)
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

        // The title, flip, attention and hue buttons and the admin row are looked up and wired
        // only in portrait; the landscape branch touches none of them.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            tv_title = (TextView) findViewById(R.id.tv_title);
            // A null or empty device name falls back to the generic title string.
            if (device.getDeviceName() != null && (!device.getDeviceName().equals(""))) {
                tv_title.setText(device.getDeviceName());
            } else {
                tv_title.setText(R.string.tv_title_playliving);
            }
            btn_reversal = (ImageView) findViewById(R.id.btn_reversal);
            btn_attentionset = (ImageView) findViewById(R.id.btn_attentionset);
            btn_hue = (ImageView) findViewById(R.id.btn_hue);
            layout_admin = (LinearLayout) findViewById(R.id.layout_admin);
            btn_reversal.setOnClickListener(this);
            btn_attentionset.setOnClickListener(this);
            btn_hue.setOnClickListener(this);

            // Status 4 hides the settings button and the admin row; onFling also refuses pan
            // commands for status 4.
            if (device.getStatus() == 4) {  //分享用户playset不显示
                playset.setVisibility(View.GONE);
                layout_admin.setVisibility(View.GONE);
            }

            layout_ptz = (RelativeLayout) findViewById(R.id.layout_ptz);
            // Sub-type 2 hides the pan arrow layout and the attention controls; onFling likewise
            // sends no pan command for it.
            if (device.getType_Sub() == 2) {
                layout_ptz.setVisibility(View.GONE);
                btn_set_attention.setVisibility(View.GONE);
                btn_attentionset.setVisibility(View.GONE);
            }


            btn_back = (ImageView) findViewById(R.id.btn_back);
            btn_back.setOnClickListener(this);
            btn_back.setClickable(false);
        } else {

            if (device.getStatus() == 4) {
                playset.setVisibility(View.GONE);
            }


            layout_ptz = (RelativeLayout) findViewById(R.id.layout_ptz);
            if (device.getType_Sub() == 2) {
                layout_ptz.setVisibility(View.GONE);
                btn_set_attention.setVisibility(View.GONE);
            }
            backBtn.setClickable(false);
        }
        // Restores the viewer count after a relayout; a count of 0 leaves the layout text.
        if (playnum > 0) {
            tv_playnum.setText(" " + getResources().getText(R.string.text_playnum) + playnum + " ");
        }
        handler.sendEmptyMessageDelayed(-8, 3 * 1000);
        Utils.log(1,TAG,"uiSet() out");

    }


    /**
     * Binds every view and listener of the current layout. It must run after each setContentView
     * because the old view objects are discarded. It also builds the quality popup, starts the
     * talk animation, and leaves the controls locked through closeclick until message 2180 reports
     * playback.
     */
    private void findId() {

        pb = (ProgressBar) findViewById(R.id.progressBar);
        layoutbottom = (View) findViewById(R.id.play_layoutbottom);
        tv_netspeed = (TextView) findViewById(R.id.tv_netspeed);
        tv_playnum = (TextView) findViewById(R.id.tv_playnum);


        tv_storage = (TextView) findViewById(R.id.tv_storage);

        layouttop = (View) findViewById(R.id.play_layouttop);
        ScreenShotBtn = (ImageView) findViewById(R.id.play_shotBtn);
        backBtn = (ImageView) findViewById(R.id.play_back);
        play_cameraBtn = (CheckBox) findViewById(R.id.play_cameraBtn);
        play_voiceBtn = (CheckBox) findViewById(R.id.play_voiceBtn);
        play_camera_image = (ImageView) findViewById(R.id.play_camera_image);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);

        play_speek_image = (ImageView) findViewById(R.id.play_speek_image);
        play_cameraBtn.setOnClickListener(this);
        play_voiceBtn.setOnClickListener(this);

        play_speekBtn = (ImageButton) findViewById(R.id.play_speekBtn);
        play_speeker = (ImageButton) findViewById(R.id.play_speeker);
        pg_speeker = (ImageView) findViewById(R.id.pg_speeker);
        pg_speeker.setBackgroundResource(R.drawable.dialog_speeker);
        animation = (AnimationDrawable) pg_speeker.getBackground();
        animation.start();
        play_speekBtn.setOnClickListener(this);

        // 按住说话，抬起或取消时关闭对讲
        play_speeker.setOnTouchListener(new View.OnTouchListener() {
            // Hold-to-talk. A press saves and mutes the sound switch, locks the menus, sends a
            // talk request with flag 1 and starts a new TalkMic. A release or cancel clears the
            // lock, and closetalk stops the mic and restores the switch. Returning false leaves
            // the event to the button itself.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!speakable)
                    return false;
                Utils.log(1,TAG,"按住事件：" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        voiceable = play_voiceBtn.isChecked();
                        play_voiceBtn.setChecked(false);
                        play_voiceBtn.setEnabled(false);
                        layoutlock = true;
                        pg_speeker.setVisibility(View.VISIBLE);
                        String str = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 1);
                        NetCore.NMSendCmd(device.getIndex(), 258, str, str.length());
                        talk_mic = new TalkMic(device.getIndex());
                        talk_mic.startRecord();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        layoutlock = false;
                        closetalk();
                        break;
                    }
                }
                return false;
            }

        });
        // -----------------------------------------------------------------------------
        // to set image quality
        //

        ScreenShotBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        spinnerquality = (TextView) findViewById(R.id.image_quality);
        View v = LayoutInflater.from(this).inflate(R.layout.image_quality_layout, null);
        pwleft = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pwleft.setContentView(v);
        pwleft.setOutsideTouchable(true);
        pwleft.setFocusable(false);
        pwleft.setBackgroundDrawable(new BitmapDrawable());
        // The label shows 1 as HD, 2 as ND and 3 as GD; any other value leaves the layout's text.
        switch (device.getImageLiveType()) {
            case 1:
                spinnerquality.setText(R.string.image_quality_HD);
                break;
            case 2:
                spinnerquality.setText(R.string.image_quality_ND);
                break;
            case 3:
                spinnerquality.setText(R.string.image_quality_GD);
                break;
        }
        spinnerquality.setOnClickListener(this);

        image_quality_hd = (TextView) v.findViewById(R.id.image_quality_hd);
        image_quality_nd = (TextView) v.findViewById(R.id.image_quality_nd);
        image_quality_gd = (TextView) v.findViewById(R.id.image_quality_gd);

        image_quality_hd.setOnClickListener(this);
        image_quality_nd.setOnClickListener(this);
        image_quality_gd.setOnClickListener(this);

        // -----------------------------------------------------------------------------
        playset = (ImageView) findViewById(R.id.play_setBtn);
        //
        playset.setOnClickListener(this);

        layout_right = (LinearLayout) findViewById(R.id.layout_right);
        mode_group = (RadioGroup) findViewById(R.id.mode_group);
        mode_rh = (RadioButton) findViewById(R.id.mode_rh);
        mode_bz = (RadioButton) findViewById(R.id.mode_bz);
        mode_xy = (RadioButton) findViewById(R.id.mode_xy);
        btn_set_attention = (TextView) findViewById(R.id.btn_set_attention);
        // to set play image mode
        // -----------------------------------------------------------------------------
        btn_set_attention.setOnClickListener(new View.OnClickListener() {

            // Same action as btn_attentionset in portrait: stores a preset and asks for the
            // current picture.
            @Override
            public void onClick(View v) {
                setAttention();
            }
        });

        // Maps the checked radio button to playmode 0, 1 or 2 (unknown ids fall back to 0) and
        // sends it at once. When the play_setBtn handler checks a button and the check actually
        // changes, it also lands here and resends the mode.
        mode_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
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

        // to set picture reverse left right up down
        // -----------------------------------------------------------------------------
        inversion_picture_switch = (SwitchButton) findViewById(R.id.inversion_picture_switch);
        // Reset before the listener is attached, so this initial state sends no flip command.
        inversion_picture_switch.setState(false);

        // Sends the switch's current state on every change; setReversal updates playflip only when
        // the send succeeds.
        inversion_picture_switch.setOnChangeListener(new SwitchButton.OnChangeListener() {

            @Override
            public void onChange(SwitchButton sb, boolean state) {
                boolean state_result = inversion_picture_switch.getState();
                setReversal(state_result);
            }
        });

        image_up = (ImageView) findViewById(R.id.play_up);
        image_down = (ImageView) findViewById(R.id.play_down);
        image_left = (ImageView) findViewById(R.id.play_left);
        image_right = (ImageView) findViewById(R.id.play_right);

        // Gesture detector fed from fl_cover's touch listener. A single tap toggles the bars in
        // landscape, and a fling sends a pan command.
        detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            // Clears the quality and settings locks and resets count; in portrait nothing else
            // happens. In landscape the top and bottom bars flip visibility together, and the
            // settings panel is hidden in both cases.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lockleft = false;
                lockright = false;
                count++;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                } else {
                    if (layoutbottom.getVisibility() == View.VISIBLE) {
                        layoutbottom.setVisibility(View.GONE);
                        layouttop.setVisibility(View.GONE);
                        layout_right.setVisibility(View.GONE);
                    } else {
                        layoutbottom.setVisibility(View.VISIBLE);
                        layouttop.setVisibility(View.VISIBLE);
                        layout_right.setVisibility(View.GONE);
                    }
                }
                count = 0;

                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // Pans are refused for sub-type 2, for status 4, while zoomed (scale above 1, where
            // one finger pans the zoom instead) and before the device index is known.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {

                if(device.getType_Sub()== 2)
                {
                    return false;
                }

                if (device.getStatus() == 4) { //分享用户不可操作云台
                    return false;
                }

                if (scale > 1) {
                    return false;
                }
                // The horizontal and vertical pairs are tested separately, but one needs |dx| >
                // |dy| and the other |dy| > |dx|, so at most one command is sent per fling.
                // Example: from (500,400) to (300,420) at velocityX -800, dx 200 > 10, dy -20 <
                // 200, 200 > 20 and 800 > 100 pick the left branch, while the vertical test fails
                // on 20 > 200.
                if (index != -1) {
                    // 从右向左滑动
                    if (e1.getX() - e2.getX() > 10
                            && e1.getY() - e2.getY() < 200
                            && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
                            && Math.abs(velocityX) > 100) {

                        // Command 772 carries code 4 and the absolute horizontal speed. The
                        // matching arrow is shown, and runnablePTZ hides it 500 ms later.
                        NetCore.NMSendCmd(index, 772, Commond.SET_MOTION_CMD_BODY(4, Math.abs(velocityX)),
                                Commond.SET_MOTION_CMD_BODY(4, Math.abs(velocityX)).length());
                        image_left.setVisibility(View.VISIBLE);
                        handlerPTZ.postDelayed(runnablePTZ, 500);
                    }
                    // 从左向右滑动
                    else if (e2.getX() - e1.getX() > 10
                            && e2.getY() - e1.getY() < 200
                            && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
                            && Math.abs(velocityX) > 100) {

                        NetCore.NMSendCmd(index, 772, Commond.SET_MOTION_CMD_BODY(6, Math.abs(velocityX)),
                                Commond.SET_MOTION_CMD_BODY(6, Math.abs(velocityX)).length());
                        image_right.setVisibility(View.VISIBLE);
                        handlerPTZ.postDelayed(runnablePTZ, 500);
                    }

                    // 从下向上滑动
                    if (e1.getY() - e2.getY() > 10
                            && e1.getX() - e2.getX() < 200
                            && Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())
                            && Math.abs(velocityY) > 100) {

                        // Same thresholds on the y axis: an upward swipe sends code 8 with the up
                        // arrow, and a downward swipe sends code 2 with the down arrow.
                        NetCore.NMSendCmd(index, 772, Commond.SET_MOTION_CMD_BODY(8, Math.abs(velocityY)),
                                Commond.SET_MOTION_CMD_BODY(8, Math.abs(velocityY)).length());
                        image_up.setVisibility(View.VISIBLE);
                        handlerPTZ.postDelayed(runnablePTZ, 500);
                    }
                    // 从上向下滑动
                    else if (e2.getY() - e1.getY() > 10
                            && e2.getX() - e1.getX() < 200
                            && Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())
                            && Math.abs(velocityY) > 100) {

                        NetCore.NMSendCmd(index, 772, Commond.SET_MOTION_CMD_BODY(2, Math.abs(velocityY)),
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

        // The screenshot button stays off and the other controls stay locked until openclick runs
        // from message 2180.
        ScreenShotBtn.setClickable(false);
        closeclick();// 关闭按键点击事件


        btn_full = (ImageView) findViewById(R.id.btn_full);
        btn_full.setOnClickListener(this);

        tv_zoom = (TextView) findViewById(R.id.tv_zoom);

        fl_cover = (FrameLayout) findViewById(R.id.fl_cover);
        fl_cover.setClickable(true);

        // Every touch on the cover goes first to onTouchTodo for pinch and pan, then to the
        // gesture detector, whose result decides whether the touch is consumed.
        fl_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.log(1, TAG, "===fl_cover onTouch");
                onTouchTodo(event, v);
                return detector.onTouchEvent(event);
            }
        });
    }

    /**
     * Asks CmdUtil to set a pan preset for this device and then to fetch the current picture; no
     * reply is handled here.
     */
    private void setAttention() {
        CmdUtil.CMD_Set_PTZ_Point(index);
        CmdUtil.CMD_Get_CurrentPicture(index, 50);
        Utils.log(1, TAG, "点击事件  " + "预置点设置");
    }

    /**
     * Sends the flip state under command 516. If the send returns a negative result, the device
     * gets setCmd(2) and playflip is kept; otherwise true maps to 0 and false to 1.
     */
    private void setReversal(boolean state_result) {
        if (NetCore.NMSendCmd(index, 516,
                Commond.SET_VIDEOFLIP_CMD_BODY(state_result),
                Commond.SET_VIDEOFLIP_CMD_BODY(state_result).length()) < 0) {
            device.setCmd(2);
            Utils.log(1, TAG, "NMConnect send SET_VIDEOFLIP_CMD_BODY fail");
            return;
        }
        playflip = state_result ? 0 : 1; //播放主界面翻转真实开关变量
        Utils.log(1, TAG, "OnChangeListener事件  " + "图像翻转");
    }

    /**
     * Sends the mode as two bodies under command 520. If the first send fails, the device is
     * marked with setCmd(2) and the second body is not sent.
     */
    private void setHue() {
        if (NetCore.NMSendCmd(index, 520,
                Commond.SET_VIDEOMODE_CMD_BODY(playmode),
                Commond.SET_VIDEOMODE_CMD_BODY(playmode).length()) < 0) {
            device.setCmd(2);
            Utils.log(1, TAG, "NMConnect send SET_VIDEOMODE_CMD_BODY fail");
            return;
        }
        if (NetCore.NMSendCmd(index, 520,
                Commond.SET_VIDEOMODE_CMD_BODY2(playmode),
                Commond.SET_VIDEOMODE_CMD_BODY2(playmode).length()) < 0) {
            device.setCmd(2);
            Utils.log(1, TAG, "NMConnect send SET_VIDEOMODE_CMD_BODY2 fail");
            return;
        }
        Utils.log(1, TAG, "setOnCheckedChangeListener事件  " + "画质");
    }


    /**
     * Continues a talk click once RECORD_AUDIO has been granted. onClick calls clickSpeek directly
     * when isPermissionGranted returns true.
     */
    @Override
    protected void toDoAfterGetPermission(String permission) {
        switch (permission) {
            case Manifest.permission.RECORD_AUDIO:
                clickSpeek();
                break;
        }

    }

    /**
     * Resumes player audio only when the sound switch is checked and a player exists. It is called
     * after each playback start so sound comes back with the new player.
     */
    public void openTalk() {
        if (play_voiceBtn.isChecked())
            if (mPlayer != null) {
                mPlayer.startPlay();
            }
    }

    /**
     * Toggles talk from the button. Opening requires TalkMic.startRecord to succeed; then
     * radiolock is set, the button shows the open icon for the current orientation, and a talk
     * request with flag 1 is sent. If recording is refused, a toast and a permission dialog appear
     * and radiolock stays false, so the next click tries again.
     */
    public void clickSpeek() {

        if (!radiolock) { //开启对讲
            talk_mic = new TalkMic(device.getIndex());
            if (talk_mic.startRecord()) { //如果允许录音，对讲设置为开启
                radiolock = true;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    play_speekBtn.setBackgroundResource(R.drawable.speak_open_portrait);
                } else {
                    play_speekBtn.setBackgroundResource(R.drawable.speek_open);
                }
                play_speek_image.setVisibility(View.VISIBLE);
                String str = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 1);
                NetCore.NMSendCmd(device.getIndex(), 258, str, str.length());
            } else {
                Toast.makeText(PlayLivingActivity.this, R.string.speeker_close, Toast.LENGTH_SHORT).show();
                popAlterDialog(null, getResources().getString(R.string.text_permset_mic));
            }
            Utils.log(1, TAG, "点击事件" + "  语音开启");
        } else {
            closetalk();
            Utils.log(1, TAG, "点击事件" + "  语音关闭");
        }
    }

    /**
     * Zoom and pan of the video view. With two pointers, the Manhattan distance between them is
     * compared with the previous one. A wider distance adds 0.02 to scale while scale is at most
     * 4.99, and a narrower one subtracts 0.02 while scale is at least 1.01. Example: at scale
     * 1.00, distances 300 then 320 give 1.02 and the label " 1.02x ".
     */
    private void onTouchTodo(MotionEvent event, View v) {
        int action = event.getPointerCount();
        if (action == 2) {
            midPoint = mid(event);
            des2 = Math.abs(event.getX(0) - event.getX(1)) + Math.abs(event.getY(0) - event.getY(1));

            if (des2 > des1 && scale <= 4.99f) {
                scale = scale + 0.02f;
            }
            if (des2 < des1 && scale >= 1.01f) {
                scale = scale - 0.02f;
            }

            // From Lollipop on, the view is scaled with a filled-after ScaleAnimation from the
            // previous scale to the new one about the view centre. Older versions set a scaled
            // transform matrix on the TextureView instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ScaleAnimation scaleAnimation = new ScaleAnimation(flastscale, scale,
                        flastscale, scale, v.getWidth() / 2, v.getHeight() / 2);
                scaleAnimation.setFillAfter(true); // 保持动画转换后的状态
                sfv_video.startAnimation(scaleAnimation);
            } else {
                matrix.set(sfv_video.getMatrix());
                matrix.postScale(scale, scale, v.getWidth() / 2, v.getHeight() / 2);
                sfv_video.setTransform(matrix);
            }
            // Each pinch re-centres the pan pivot on the middle of the view.
            x = v.getWidth() / 2;
            y = v.getHeight() / 2;
            des1 = des2;
            flastscale = scale;

            // The label is rounded half-up to two decimals and cleared at a scale of 1 or below.
            BigDecimal bd = new BigDecimal(flastscale);
            float scale_real = bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); //小数点两位
            if (scale_real > 1) {
                tv_zoom.setText(" " + scale_real + "x ");
            } else {
                tv_zoom.setText("");
            }

            Utils.log(1, TAG, "onTouchEvent -" + flastscale);
        } else if (scale > 1 && action ==1 ){
            if (event.getAction() == MotionEvent.ACTION_UP) {
                fx = 0;
                fy = 0;
            }else if (event.getAction() == MotionEvent.ACTION_MOVE){
                if (count2 > 3) {

                    if (fx == 0 && fy == 0) {
                        fx = event.getX();
                        fy = event.getY();
                    }
                    // The pivot moves opposite to the finger, and only when both new coordinates
                    // stay inside the view. With x at 540 and the finger 30 px right of the
                    // anchor, x becomes 510.
                    if (x - (event.getX() - fx) >= 0
                            && x - (event.getX() - fx) <= v.getWidth()
                            && y - (event.getY() - fy) >= 0
                            && y - (event.getY() - fy) <= v.getHeight()) {
                        x = x - (event.getX() - fx);
                        y = y - (event.getY() - fy);
                    }


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ScaleAnimation scaleAnimation = new ScaleAnimation(flastscale, scale,
                                flastscale, scale, x, y);
                        scaleAnimation.setFillAfter(true); // 保持动画转换后的状态
                        sfv_video.startAnimation(scaleAnimation);
                    } else {
                        matrix.set(sfv_video.getMatrix());
                        matrix.postScale(scale, scale, x, y);
                        sfv_video.setTransform(matrix);
                    }

                    fx = event.getX();
                    fy = event.getY();
                    count2 = 0;

                } else {
                    count2++;
                }
            } else {
                count2 = 0;
            }
        }
    }

    /**
     * Midpoint of the first two pointers; it is only called when exactly two pointers are down.
     */
    PointF mid(MotionEvent event) {
        float xPoint = (event.getX(1) + event.getX(0)) / 2;
        float yPoint = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(xPoint, yPoint);
    }

    /**
     * des1 keeps the previous pinch distance and des2 the current one.
     */
    float des1 = 0, des2 = 0;
    /**
     * Target zoom. flastscale holds the zoom of the last animation, so each ScaleAnimation starts
     * where the previous one ended.
     */
    float scale = 1;
    float flastscale = 1;
    private PointF midPoint;
    private Matrix matrix = new Matrix();

    /**
     * fx and fy are the finger anchor of a pan, with 0,0 meaning none; x and y are the scale pivot
     * in view coordinates, reset to the centre by each pinch.
     */
    float fx = 0, fy = 0;
    float x = 0, y = 0;

    /**
     * 延迟隐藏方向图标
     */
    Handler handlerPTZ = new Handler();
    /**
     * Hides all four arrows, whichever fling showed one. Each fling posts another run, so arrows
     * from overlapping flings clear together.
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
    private ImageView btn_full;
    private TextView tv_zoom;


    /**
     * Grabs the current frame from the TextureView on the UI thread and hands it to a scrennshot
     * thread. That thread writes it as a PNG named by the current time, prefixed with
     * Manager.modifyHead when the package name contains it. The success toast and sound come right
     * after the thread is started, not after the write. Any exception while grabbing shows an
     * error toast and returns.
     */
    private void getScreenShot() {
        Utils.log(1,TAG,"getScreenHot() into");
        if (ScreenShotcount > ScreenShotMAX) {
            return;
        }

        try {
            String string_time = Utils.getCurrentTime(0);
            if (Manager.packageName.contains(Manager.modifyHead)) {
                string_time = Manager.modifyHead + string_time;
            }
            final String cameraName = string_time + ".PNG";
            new Thread(new scrennshot(sfv_video.getBitmap(),
                    cameraName)).start();
        } catch (Exception e) {
            Toast.makeText(this, "screenshot error", 0).show();
            e.printStackTrace();
            return;
        }

        Toast.makeText(PlayLivingActivity.this,
                PlayLivingActivity.this.getResources().getString(
                        R.string.save_succeeded), Toast.LENGTH_SHORT).show();
        Toast.makeText(PlayLivingActivity.this,
                PlayLivingActivity.this.getResources().getString(
                        R.string.save_succeeded), Toast.LENGTH_SHORT).show();
        soundPool.play(1, 1, 1, 0, 0, 1);
        Utils.log(1,TAG,"getScreenHot() out");
    }

    /**
     * Writes one bitmap into Manager.Path_ScreenShotpic, creating the folder if needed, then
     * stores the image and path and sends -7 so the share popup opens on the main thread. PNG is
     * lossless, so the quality 90 passed to compress has no effect. ScreenShotcount is lowered
     * again on exit, including after a failed write.
     */
    private class scrennshot implements Runnable {
        Bitmap bitmap;
        String strFileName;

        public scrennshot(Bitmap bitmap, String s) {
            this.bitmap = bitmap;
            this.strFileName = s;
        }

        @Override
        public void run() {
            Utils.log(1, TAG, "scrennshot.run into");
            ScreenShotcount++;
            File dir = new File(Manager.Path_ScreenShotpic);
            if (!dir.exists())
                dir.mkdirs();
            try {
                FileOutputStream fos = new FileOutputStream(
                        Manager.Path_ScreenShotpic + File.separator
                                + strFileName);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();

                share_img = bitmap;
                share_path = Manager.Path_ScreenShotpic + File.separator
                        + strFileName;

                // A target time of 0 is already in the past, so -7 is queued ahead of pending
                // messages with later times.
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
     * Back is always consumed. It closes the activity only once the back button of the current
     * orientation is clickable, which message -8 enables 3 s after each layout.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (btn_back.isClickable()) {
                    finish();
                }
            } else {
                if (backBtn.isClickable())
                    finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void back() {
        finish();
    }

    /**
     * Undoes both talk styles. For the toggle button it clears radiolock and shows the closed
     * icon; for hold-to-talk it releases the menu lock, hides the animation and restores the sound
     * switch saved in voiceable. The mic is stopped if one was created, and a talk request with
     * flag 0 is sent in every case, even when talk was not open.
     */
    public void closetalk() {
        if (play_speekBtn.getVisibility() == View.VISIBLE) {
            radiolock = false;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                play_speekBtn.setBackgroundResource(R.drawable.speak_close_portrait);
            } else {
                play_speekBtn.setBackgroundResource(R.drawable.speek_close);
            }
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
        }
        String str = Commond.TALK_REQ_CMD_BODY(device.getImageLiveType(), 0);
        NetCore.NMSendCmd(device.getIndex(), 258, str, str.length());
    }

    /**
     * Locks the controls while a stream is loading. openclick undoes this and also enables the
     * screenshot button, which closeclick leaves as it is.
     */
    public void closeclick() {
        play_cameraBtn.setClickable(false);
        spinnerquality.setClickable(false);
        playset.setClickable(false);
        play_voiceBtn.setClickable(false);
        play_speekBtn.setClickable(false);
        speakable = false;
    }

    public void openclick() {
        play_cameraBtn.setClickable(true);
        spinnerquality.setClickable(true);
        playset.setClickable(true);
        ScreenShotBtn.setClickable(true);
        play_voiceBtn.setClickable(true);
        play_speekBtn.setClickable(true);
        speakable = true;
    }

    /**
     * Last viewer count from message 130 with arg1 4.
     */
    private int playnum = 0;
    /**
     * Seconds shown by the -2 timer; reset to 0 when recording starts.
     */
    private int recordtime = 0;

    /**
     * Every click resets count, so the bars stay up for another 5.5 s.
     */
    @Override
    public void onClick(View v) {
        count = 0;
        switch (v.getId()) {
            case R.id.play_back:
                finish();
                break;
            case R.id.play_shotBtn:
                getScreenShot();
                Utils.log(1, TAG, "点击事件" + "  截图");
                break;
            case R.id.play_cameraBtn:// 录像按钮
            {

                // 防止重复点击开启或者关闭录像
                currentTime = Calendar.getInstance().getTimeInMillis();
                // Debounce: a click within 3000 ms of the last accepted one flips the checkbox
                // back and does nothing else, while a negative gap counts as a normal click. If a
                // click was accepted at 10000 ms, a click at 12000 ms is reverted and one at 13001
                // ms goes through.
                if (currentTime - lastClickTime <= 3000
                        && currentTime - lastClickTime >= 0) {
                    play_cameraBtn.setChecked(!play_cameraBtn.isChecked());
                    return;
                }
                lastClickTime = currentTime;
                // Recording needs API 18 or above; older systems only get a toast, and the
                // checkbox keeps its new state.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (play_cameraBtn.isChecked()) {
                        play_camera_image.setVisibility(View.VISIBLE);
                        recordtime = 0;
                        tv_record_time.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(-2);
                        if (getResources().getConfiguration()
                                .orientation == Configuration.ORIENTATION_PORTRAIT) {
                            play_cameraBtn.setBackgroundResource(R.drawable.btn_play_camera_on);
                        } else {
                            play_cameraBtn.setBackgroundResource(R.drawable.play_camera_on_btn);
                        }
                        // The recording is named by the current time, and the device's
                        // switch_audiorecord flag is set alongside it.
                        if (mPlayer != null) {
                            mPlayer.startRecord(Utils.getCurrentTime(0));
                            device.switch_audiorecord = true;
                        }
                        Utils.log(1, TAG, "点击事件" + "  录像开启");
                    } else {
                        if (getResources().getConfiguration()
                                .orientation == Configuration.ORIENTATION_PORTRAIT) {
                            play_cameraBtn.setBackgroundResource(R.drawable.btn_play_camera);
                        } else {
                            play_cameraBtn.setBackgroundResource(R.drawable.play_camera_btn);
                        }
                        play_camera_image.setVisibility(View.GONE);
                        tv_record_time.setVisibility(View.GONE);
                        if (mPlayer != null) {
                            mPlayer.stopRecord();
                            Toast.makeText(PlayLivingActivity.this, getResources()
                                            .getString(R.string.save_succeeded),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // On stop, the device's audio flag is cleared and its queued audio frames
                        // are discarded.
                        device.switch_audiorecord = false;

                        device.frame_audio.clear();

                        Utils.log(1, TAG, "点击事件" + "  录像关闭");
                    }
                } else {
                    Toast.makeText(PlayLivingActivity.this,
                            R.string.system_version_low, Toast.LENGTH_SHORT).show();
                }
            }
            break;

            // Opening the settings panel hides the bars and syncs its radio buttons and switch
            // from playmode and playflip, which the device replies set. A second press closes it
            // and clears lockright.
            case R.id.play_setBtn:
                if (layout_right.getVisibility() != View.VISIBLE) {
                    layoutbottom.setVisibility(View.GONE);
                    layouttop.setVisibility(View.GONE);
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
                    }
                    switch (playflip) {
                        case 0:
                            inversion_picture_switch.setState(true);
                            break;
                        case 1:
                            inversion_picture_switch.setState(false);
                            break;
                    }

                } else {
                    layout_right.setVisibility(View.GONE);
                    lockright = false;
                }
                Utils.log(1, TAG, "点击事件" + "  设置");
                break;


            case R.id.play_speekBtn:
                if (isPermissionGranted(Manifest.permission.RECORD_AUDIO, 18))
                    clickSpeek();
                break;

            // Sound switch: turning it on resumes player audio through openTalk, and turning it
            // off stops it.
            case R.id.play_voiceBtn:// 声音总开关
                if (play_voiceBtn.isChecked()) {
                    openTalk();
                    Utils.log(1, TAG, "点击事件" + "  声音开启");
                } else {
                    if (mPlayer != null) {
                        mPlayer.stopPlay();
                    }
                    play_voiceBtn.setChecked(false);
                    Utils.log(1, TAG, "点击事件" + "  声音关闭");
                }

                break;

            // 画质设置时的，画质选择栏
            case R.id.image_quality:
                // The popup is shown above the label, 3.5 label heights higher, and lockleft keeps
                // the bars from hiding while it is open.
                lockleft = true;
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                int width = metric.widthPixels;
                int height = metric.heightPixels;
                int[] location = new int[2];
                spinnerquality.getLocationOnScreen(location);
                pwleft.showAtLocation(sfv_video, Gravity.NO_GRAVITY,
                        location[0], location[1]
                                - (int) (spinnerquality.getHeight() * 3.5));
                Utils.log(1, TAG, "点击事件" + "  画质按钮--spinnerquality：" + "(" + location[0] + ","
                        + location[1] + ")");
                Utils.log(1, TAG, "点击事件" + "  画质按钮--spinnerquality.getHeight()：" + spinnerquality.getHeight());
                break;

            // Choosing a quality different from the current one stores it, restarts the player
            // with a new play request through RtspPalyThread, mutes sound, and closes talk for
            // device types below 1. The progress bar and control lock follow in every case, so
            // even the same choice waits for message 2180.
            case R.id.image_quality_hd:// 画质之高清
                pwleft.dismiss();
                lockleft = false;
                spinnerquality.setText(R.string.image_quality_HD);

                if (device.getImageLiveType() != 1) {
                    device.setImageLiveType(1);
                    Utils.log(1, TAG, "点击事件" + "  请求高清");
                    new RtspPalyThread(this, "gaoqing").start();
                    play_voiceBtn.setChecked(false);
                    if (device.getDeviceType() < 1) { //Ipc 画质切换，关闭语音
                        closetalk();
                    }
                }
                pb.setVisibility(View.VISIBLE);
                closeclick();
                Utils.log(1, TAG, "点击事件" + "  高清");
                break;
            case R.id.image_quality_nd: // 画质之普通
                pwleft.dismiss();
                lockleft = false;
                spinnerquality.setText(R.string.image_quality_ND);

                if (device.getImageLiveType() != 2) {
                    device.setImageLiveType(2);
                    Utils.log(1, TAG, "点击事件" + "  请求普通");

                    new RtspPalyThread(this, "putong").start();
                    play_voiceBtn.setChecked(false);
                    if (device.getDeviceType() < 1) { //Ipc 画质切换，关闭语音
                        closetalk();
                    }
                }
                pb.setVisibility(View.VISIBLE);
                closeclick();
                Utils.log(1, TAG, "点击事件" + "  普通");
                break;
            case R.id.image_quality_gd:// 画质之流畅
                pwleft.dismiss();
                lockleft = false;
                spinnerquality.setText(R.string.image_quality_GD);

                if (device.getImageLiveType() != 3) {
                    device.setImageLiveType(3);
                    Utils.log(1, TAG, "点击事件" + "  请求流畅");

                    new RtspPalyThread(this, "liuchang").start();
                    play_voiceBtn.setChecked(false);
                    if (device.getDeviceType() < 1) { //Ipc 画质切换，关闭语音
                        closetalk();
                    }
                }
                pb.setVisibility(View.VISIBLE);
                closeclick();
                Utils.log(1, TAG, "点击事件" + "  流畅");
                break;

            case R.id.btn_back:
                Utils.log(1, "===========", "返回点击");
                finish();
                break;
            // Forces the other orientation, mutes sound and posts 1001 so the sensor takes over
            // again after 3 s.
            case R.id.btn_full:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    PlayLivingActivity.this
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Utils.log(1, TAG, "set SCREEN_ORIENTATION_LANDSCAPE");
                } else {
                    PlayLivingActivity.this
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Utils.log(1, TAG, "set SCREEN_ORIENTATION_PORTRAIT");
                }

                play_voiceBtn.setChecked(false);
                handler.sendEmptyMessageDelayed(1001, 3000);
                break;
            // Toggles playflip first, then sends the matching state: 0 sends true and 1 sends
            // false.
            case R.id.btn_reversal:
                playflip = playflip == 0 ? 1 : 0;
                switch (playflip) {
                    case 0:
                        setReversal(true);
                        break;
                    case 1:
                        setReversal(false);
                        break;
                }
                break;

            case R.id.btn_attentionset:
                setAttention();
                break;

            // Sends the current playmode and then advances it through 0, 1, 2 and back to 0, so
            // each press sends the value the previous press prepared. With playmode 2, it sends 2
            // and leaves 0.
            case R.id.btn_hue:
                setHue();
                playmode++;
                if (playmode > 2) {
                    playmode = 0;
                }
                break;
        }
    }


    /**
     * Acts only after a relayout. It stops the old player, waiting at most 500 ms for it, then
     * wraps the new texture in a Surface and starts a PlayThread built with the extra false
     * argument. Otherwise the first surface is picked up by RtspPalyThread, which retries through
     * message -9 until the texture exists.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Utils.log(1,TAG,"----------onSurfaceTextureAvailable----into---------");
        if(onConfigurationChanged){
            Utils.log(1, TAG, "====to lock");
            Utils.log(1, TAG, "====lock.lock()");
            Utils.log(1, TAG, "====addIframe()");
            SurfaceTexture ss = surface;
            if (mPlayer != null) {
                mPlayer.stopRecord();
                mPlayer.setThreadLive(false);
                try {
                    Utils.log(1, TAG, "====mPlayer.join()");
                    mPlayer.join(500);
                } catch (InterruptedException e1) {
                    Utils.log(4, TAG, "onSurfaceTextureAvailable==mPlayer.stopRecord() error");
                    e1.printStackTrace();
                }
                mPlayer = null;
                Utils.log(1, TAG, "onSurfaceTextureAvailable==mPlayer.stopRecord() success");
            }
            // The texture is read again from sfv_video, the view just inflated by the relayout.
            ss = sfv_video.getSurfaceTexture();
            Surface s = new Surface(ss);
            Utils.log(1, TAG, "onSurfaceTextureAvailable====new PlayThread");
            mPlayer = new PlayThread(s, device, 0, handler,false);
            Utils.log(1, TAG, "=====lock.unlock() ==onSurfaceTextureAvailable");
            mPlayer.start();
            onConfigurationChanged = false;
        }
        Utils.log(1,TAG,"----------onSurfaceTextureAvailable-----out--------");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Utils.log(1,TAG,"----------onSurfaceTextureSizeChanged-------------");
    }

    /**
     * Returning false means the SurfaceTexture is not released automatically when the view
     * destroys it; TextureView then leaves its release to the application.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Utils.log(1,TAG,"----------onSurfaceTextureDestroyed-------------");
        return false;
    }

    /**
     * Stops the player and waits for it without a time limit, clears wait and disappearstatus so
     * the poll and menu threads end, and unregisters both receivers registered in onCreateView.
     */
    @Override
    protected void onDestroy() {
        stopvideo();
        wait = false;
        disappearstatus = false;
        unregisterReceiver(receiver);
        unregisterReceiver(mScreenEventReceiver);
        Utils.log(1,TAG,"-----onDestroy-------");
        super.onDestroy();
    }

    /**
     * Orientation last seen by onConfigurationChanged; the screen-off receiver copies it into
     * Portrait_Landscape.
     */
    int nowPortLand = -1;
    /**
     * Starts a player through RtspPalyThread only while videoopen is set, with from used only in
     * logs. bSurfaceOk is set regardless, and onResume needs both before restarting.
     */
    private void startvideo(String from) {
        if (videoopen) {
            new RtspPalyThread(this, from).start();
            openTalk(); //播放时调用，不然对讲不播放
        }
        bSurfaceOk = true;
    }

    /**
     * Ends recording, tells the player thread to stop and joins it, then clears mPlayer and
     * bSurfaceOk.
     */
    private void stopvideo() {
        if (mPlayer != null) {
            mPlayer.stopRecord();
            mPlayer.setThreadLive(false);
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
     * Leaves unless the device status is 3 or 4. It starts one GetNetSpeed and one
     * DisappearThread, and their counters make older copies from earlier resumes exit. A paused
     * player is restarted only if startvideo has run and videoopen is set. Afterwards a
     * bright-screen wake lock is held until pauseViedo, and the heartbeat thread is started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.log(1, TAG, "-----onResume------into-");

        wait = true;
        disappearstatus = true;
        if (device.getStatus()!=3 && device.getStatus()!=4){
            finish();
            return;
        }

        new GetNetSpeed().start();
        new DisappearThread().start();

        if (bSurfaceOk && videoopen) {
            // If the screen went off in a different orientation from the current one, only the
            // play request is resent, with isAutoChange cleared; otherwise RtspPalyThread rebuilds
            // the player. A failed send marks the device with setCmd(2) and returns before the
            // wake lock is taken.
            if (Portrait_Landscape != -1) {
                if (Portrait_Landscape != getResources().getConfiguration().orientation) {
                    Utils.log(1, TAG, "onConfigurationChanged() return");

                    int type = device.getImageLiveType();
                    isAutoChange = false;
                    String StrPlay = Commond.VIDEO_REQ_CMD_BODY(type, 1);

                    int i = NetCore.NMSendCmd(index, 130, StrPlay,
                            StrPlay.length());
                    Utils.log(1, TAG, device.getDeviceId() + "-----------startPlayreq " + type);
                    if (i < 0) {
                        device.setCmd(2);
                        Utils.log(1, TAG, "resume --RtspPalyThread out NMConnect send strPlay fail");
                        return;
                    }
                } else {
                    new RtspPalyThread(this, "onResume").start();
                }

                // The recorded orientation is dropped once used, so the next resume takes the
                // plain restart path.
                Portrait_Landscape = -1;
            } else {
                new RtspPalyThread(this, "onResume").start();
            }


            openTalk();
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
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
     * Stops the speed loop, releases the wake lock, mutes sound, closes talk, and stops and joins
     * the player. Then, if the device has an index, it sends the stop body under command 134; a
     * failed send marks the device with setCmd(2).
     */
    private void pauseViedo() {
        StartGetNetSpeed = false;
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (play_voiceBtn.isChecked()) { // 关闭声音
            // Guarded by the sound switch; mPlayer may be null, e.g. during a restart.
            if (mPlayer != null) {
                mPlayer.stopPlay();
            }
            play_voiceBtn.setChecked(false);
        }
        closetalk(); //退出关闭对讲
        if (mPlayer != null) {
            mPlayer.stopRecord();
            // pause时停止录像
            mPlayer.setThreadLive(false);
            try {
                mPlayer.join();
            } catch (InterruptedException e) {
                Utils.log(4, TAG, "----------InterruptedException-------------");
                e.printStackTrace();
            }
            mPlayer = null;
        }
        int index = device.getIndex();
        if (index == -1)
            return;

        final String stopplay = Commond.VIDEO_STOP();
        int i = NetCore.NMSendCmd(index, 134, stopplay, stopplay.length());

        Utils.log(1, TAG, "----------Commond.VIDEO_STOP_CMD-------------");
        if (i < 0) {
            device.setCmd(2);
            Utils.log(1, TAG, "ipc " + device.getDeviceId() + " send stop live wrong");
        }
    }

    /**
     * Clears wait and disappearstatus so the reconnect poll and DisappearThread end; GetNetSpeed
     * has already been stopped by pauseViedo.
     */
    @Override
    protected void onStop() {
        wait = false;
        disappearstatus = false;
        Utils.log(1,TAG,"-----onStop-------");
        super.onStop();
    }

    /**
     * Counts of live DisappearThread and GetNetSpeed threads. Each run raises its counter on start
     * and lowers it on exit, and the loop conditions use these counters so only the newest copy
     * keeps running.
     */
    int DisappearThreadCount = 0;
    int GetNetSpeedCount = 0;


    /**
     * Asks the device once for its video mode (518) and flip state (514), marking it with
     * setCmd(2) when a send fails. The handler's 518 and 514 cases then update playmode and
     * playflip.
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
            if (NetCore.NMSendCmd(index, 514,
                    Commond.GET_VIDEOFLIP_CMD_BODY(),
                    Commond.GET_VIDEOFLIP_CMD_BODY().length()) < 0) {
                device.setCmd(2);
                Utils.log(1, TAG, "get videoFlip fail");
            }
            Utils.log(1, TAG, "getThread out");
        }


    }

    /**
     * Hides the bars after idle time. Each run takes its id from the raised counter.
     */
    class DisappearThread extends Thread {

        private int id = 0;

        @Override
        public void run() {
            Utils.log(1, TAG, "DisappearThread into");
            DisappearThreadCount++;
            id = DisappearThreadCount;
            disappearstatus = true;
            // The loop runs while the counter is at most 1 or the thread's own id is above 1. A
            // first thread (id 1) exits once a second one raises the counter to 2. The second
            // thread (id 2) keeps going and takes id 1 when the counter drops back to 1.
            while (disappearstatus && (DisappearThreadCount <= 1 || id > 1)) {
                if (DisappearThreadCount <= 1 && id > 1)
                    id = DisappearThreadCount;
                // -5 is sent only in landscape and not while holding talk, and it repeats every
                // 500 ms until a hide resets count.
                if (count > 10) {
                    if (!layoutlock) {
                        Message msg = new Message();
                        msg.what = -5;
                        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                            handler.sendMessage(msg);
                        }
                    }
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
     * Same single-survivor counting as DisappearThread; sends -1 about once a second while
     * StartGetNetSpeed holds.
     */
    class GetNetSpeed extends Thread {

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
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(-1);
            }
            GetNetSpeedCount--;
            Utils.log(1, TAG, "---------------GetNetSpeed out id-" + id + "-GetNetSpeedCount-" + GetNetSpeedCount);
        }
    }

    /**
     * Guard flag against two play-starts at once; it is cleared once the play request has been
     * sent, whether or not the send succeeded.
     */
    boolean RtspPalyThread = false;

    /**
     * Rebuilds the player and sends the play request. The constructor keeps only from, a label for
     * logs. A run that finds the RtspPalyThread flag already set does nothing, and the lock orders
     * player replacement with RtspChangeThread.
     */
    class RtspPalyThread extends Thread {
        private String from;

        public RtspPalyThread(PlayLivingActivity playLivingActivity, String from) {
            this.from = from;
        }

        @Override
        public void run() {
            Utils.log(1, TAG, from + "--RtspPalyThread into");
            // Refreshes the field index used by later pan and settings commands.
            index = device.getIndex();
            SurfaceTexture ss = sfv_video.getSurfaceTexture();
            Utils.log(1, TAG, "from:" + from + "-ss null?:" + (ss==null));
            // Without a texture there is nothing to draw on, so -9 retries through startvideo in
            // 500 ms.
            if (ss==null) {
                Utils.log(1, TAG, from + "--RtspPalyThread out  SurfaceTexture null");
                handler.sendEmptyMessageDelayed(-9, 500);
                return;
            }
            if (!RtspPalyThread) {
                RtspPalyThread = true;

                lock.lock();
                Utils.log(1, TAG, "=====lock.lock() ==RtspPalyThread");
                if (mPlayer != null) {
                    mPlayer.stopRecord();
                    mPlayer.setThreadLive(false);
                    try {
                        Utils.log(1, TAG, "=====mPlayer.join()");
                        mPlayer.join();
                    } catch (InterruptedException e1) {
                        Utils.log(4, TAG, "mPlayer.stopRecord() error");
                        e1.printStackTrace();
                    }
                    mPlayer = null;
                    Utils.log(1, TAG, "mPlayer.stopRecord() success");
                }
                Utils.log(1, TAG, "=====handler.sendMessage");

                // CHANGE_VIDEO resets the record UI because the old player, and any recording with
                // it, has just been stopped.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

                // onSurfaceTextureAvailable sets mPlayer without taking the lock, so a player may
                // have appeared in the meantime; if one has, it is kept.
                if (mPlayer != null) {
                    lock.unlock();
                    Utils.log(1, TAG, "=====lock.unlock() ==RtspPalyThread");
                    Utils.log(1, TAG, from + "--RtspPalyThread out mPlayer into");
                    return;
                }

                // After a 500 ms pause, the new player is built on the same texture, published in
                // mPlayer before the lock is released, and started outside the lock.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Surface s = new Surface(ss);
                Utils.log(1, TAG, "====new PlayThread");
                PlayThread player = mPlayer = new PlayThread(s, device, 0, handler);
                lock.unlock();
                Utils.log(1, TAG, "=====lock.unlock() ==RtspPalyThread");
                player.start();


                // isAutoChange is cleared before the request so that one quality-change message
                // following it is ignored rather than rebuilding this player again. A failed send
                // marks the device with setCmd(2).
                int type = device.getImageLiveType();
                isAutoChange = false;
                int i;
                String StrPlay = Commond.VIDEO_REQ_CMD_BODY(type, 1);
                i = NetCore.NMSendCmd(index, 130, StrPlay,
                        StrPlay.length());
                Utils.log(1, TAG, device.getDeviceId() + "-----------startPlayreq " + type);
                if (i < 0) {
                    device.setCmd(2);
                    Utils.log(1, TAG, from + "--RtspPalyThread out NMConnect send strPlay fail");
                    RtspPalyThread = false;
                    return;
                }

                RtspPalyThread = false;
            }
            Utils.log(1, TAG, from + "--RtspPalyThread out");
        }
    }

    /**
     * Rebuilds the player after an automatic quality switch, without sending a play request and
     * without the RtspPalyThread flag. It leaves without doing anything when there is no texture.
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
                try {
                    mPlayer.join();

                } catch (InterruptedException e1) {
                    Utils.log(4, TAG, "mPlayer.stopRecord() error");
                    e1.printStackTrace();
                }
                mPlayer = null;
                Utils.log(1, TAG, "mPlayer.stopRecord() success");
            }
            // The lock is dropped between stopping and building, so the check below keeps any
            // player another path installed in between.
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

            Surface s = new Surface(ss);
            Utils.log(1, TAG, "====new PlayThread");
            PlayThread player = mPlayer = new PlayThread(s, device, 0, handler);
            lock.unlock();
            Utils.log(1, TAG, "=====lock.unlock() ==RtspChangeThread");
            player.start();
            Utils.log(1, TAG, "RtspChangeThread out");
        }
    }

    // 判断手机是否有网络连接
    class NetStateReceiver extends BroadcastReceiver {
        /**
         * Runs on each connectivity change; with no active connection nothing happens. Wi-Fi
         * starts playback at once. Mobile and any other type first ask the user while the
         * "alarm_wifi" preference is true, which is the default. Yes stores the opposite value,
         * false, so later changes start without asking, then starts playback. No clears videoopen
         * and closes the activity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.log(1, TAG, "NetStateReceiver onReceive into");
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                switch (activeNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        activeNetworkInfo.getSubtype(); //获取当前网络类型
                        final SharedPreferences sp = getSharedPreferences("alarm", MODE_PRIVATE);
                        final boolean alarm_wifi = sp.getBoolean("alarm_wifi", true);
                        if (alarm_wifi) {
                            String msg = context.getResources().getString(R.string.net_alert);
                            String yes = context.getResources().getString(R.string.yes);
                            String no = context.getResources().getString(R.string.no);
                            final MyAlertDialog al = new MyAlertDialog(context, msg, yes, no);
                            al.setYesClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    sp.edit().putBoolean("alarm_wifi", !alarm_wifi).commit();
                                    new RtspPalyThread(PlayLivingActivity.this, "ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
                                    openTalk();
                                    videoopen = true;
                                    al.getDialog().dismiss();
                                }
                            });
                            al.setNoClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    videoopen = false;
                                    back();
                                    al.getDialog().dismiss();
                                }
                            });
                            al.show();
                        } else {
                            new RtspPalyThread(PlayLivingActivity.this, "ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
                            openTalk();
                            videoopen = true;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        new RtspPalyThread(PlayLivingActivity.this, "ConnectivityManager.TYPE_WIFI").start();
                        openTalk();
                        videoopen = true;
                        break;
                    default:
                        final SharedPreferences sp1 = getSharedPreferences("alarm", MODE_PRIVATE);
                        final boolean alarm_wifi1 = sp1.getBoolean("alarm_wifi", true);
                        if (alarm_wifi1) {
                            String msg = context.getResources().getString(R.string.net_alert);
                            String yes = context.getResources().getString(R.string.yes);
                            String no = context.getResources().getString(R.string.no);
                            final MyAlertDialog al = new MyAlertDialog(context, msg, yes, no);
                            al.setYesClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    sp1.edit().putBoolean("alarm_wifi", !alarm_wifi1).commit();
                                    new RtspPalyThread(PlayLivingActivity.this, "ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
                                    openTalk();
                                    videoopen = true;
                                    al.getDialog().dismiss();
                                }
                            });
                            al.setNoClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    videoopen = false;
                                    back();
                                    al.getDialog().dismiss();
                                }
                            });
                            al.show();
                        } else {
                            new RtspPalyThread(PlayLivingActivity.this, "ConnectivityManager.TYPE_MOBILE==TelephonyManager.default").start();
                            openTalk();
                            videoopen = true;
                        }
                        break;
                }
            }
            Utils.log(1, TAG, "NetStateReceiver onReceive out");
        }

        /**
         * Dialog button listener that closes the activity through back().
         */
        class myonlick implements android.content.DialogInterface.OnClickListener {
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
     * On screen off it records the orientation at that moment. onConfigurationChanged uses it to
     * skip a relayout for a rotation to a different orientation, and onResume uses it to choose
     * between resending the play request and a full restart.
     */
    private BroadcastReceiver mScreenEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.log(1, TAG, "BroadcastReceiver onReceive into");
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Portrait_Landscape = nowPortLand;
                Utils.log(1, TAG, "Portrait_Landscape :" + Portrait_Landscape);
            }
            Utils.log(1, TAG, "BroadcastReceiver onReceive out");
        }
    };
    /**
     * -1 means nothing is recorded; onResume resets it after use.
     */
    int Portrait_Landscape = -1;

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
