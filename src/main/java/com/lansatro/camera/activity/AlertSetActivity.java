/*
 * Shows and edits one camera's alarm settings, with every read and write going through the native
 * NetCore connection at the device's index. onCreate takes the device from MainActivity.list,
 * registers this screen's Handler with it, and sends queries: the motion-detection set from
 * getThread, the PIR scene for battery devices, and the infrared temperature config for infrared
 * models. Replies arrive in handleMessage, keyed by the same numeric codes the requests use, and
 * fill the switches, seek bar and temperature fields. Confirm starts setThread, which writes the
 * settings back in a fixed order, and the 580 or 582 reply shows a toast and closes the screen.
 * Push subscription runs through NoticeUtil, and its results update the local subscription table.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.HighTemperatureAlarm;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.db.NoticeSubInfo;
import com.lansatro.camera.utils.BitmapUtil;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.DevTypeUtil;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.NoticeUtil;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.SwitchButton;
import com.ndk.api.NetCore;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 描述：报警设置Activity类
 */
public class AlertSetActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private LinearLayout motion_detection_layout,motion_detection_area_layout;
    private SeekBar motion_detection_seek;
    private ImageView motion_detection_seek_left_text;
    private ImageView motion_detection_seek_right_text;
    /**
     * Index into MainActivity.list, taken from the intent (default 0). It is passed on to the
     * area, time and scale screens so they open the same device.
     */
    private int position;
    private DeviceInfo device;
    private Button ensureBtn, cancelBtn;
    private ImageView Alert_area;
    private ImageView iv_down,iv_up,iv_control_down,iv_control_up;
    private TextView tv_temperature_excursion,tv_temperature_control;
    /**
     * Static, along with tv_alarm_temperature and tempdisplay, so the static switchTemperature can
     * reach them. init reassigns them, so they always point at the most recently created
     * instance's views.
     */
    private static TextView tv_du;
    private static EditText tv_alarm_temperature;
    /**
     * Unit flag: "0" means Celsius and anything else Fahrenheit. It is overwritten by the 586
     * reply, sent back in CMD_SET_Iradcfg, and handed to ScaleSwitchActivity.
     */
    private static String tempdisplay = "0";
    private TextView tv_line;
    /**
     * Limits and current values for temperature drift and control, filled from the 586 reply. They
     * stay 0 until that reply arrives, so each arrow's check fires first (for example 0 <= 0) and
     * only a toast appears.
     */
    private int tempdriftcaplevelmin, tempdriftcaplevelmax, tempcontrolcaplevelmin, tempcontrolcaplevelmax, tempdrift2, tempcontrol2;
    /**
     * Read from the 586 reply and passed back unchanged to CMD_SET_Iradcfg. It is null if that
     * reply never came.
     */
    private String osdenable;

    //用于记录开启状态
    boolean swich = true;
    /**
     * swich1 to swich4 hold the email, photo, video and whistle states read from their switches at
     * save time. swich itself holds the motion-detection state, which handler case 580 reads to
     * decide whether to close the screen.
     */
    boolean swich1 = true;
    boolean swich2 = true;
    boolean swich3 = true;
    boolean swich4 = true;

    private File file;
    private String devicePic;
    private String TAG = "AlertSetActivity";
    /**
     * Created only in uiSet's background thread when push is supported and hardware flag 7 is '1'.
     * In every other case it stays null, which is why the subscribe code checks it.
     */
    private NoticeUtil notice;
    private RelativeLayout ll_siren,layout_motionfollow;
    private SwitchButton alert_sentEmail_Switch, motion_detection_Switch, motion_detection_triggerphoto_Switch, motion_detection_triggervideo_Switch, motion_detection_triggerwhistle_Switch,motion_detectionfollow_Switch;//邮箱报警，触发拍照，触发录像，触发哨声开关，移动追踪开关
    private SwitchButton alert_WDR_Switch;
    private SwitchButton alert_high_temperature_monitoring_Switch;//温度检测开关
    private SwitchButton alert_maske_Switch;
    private RelativeLayout motion_detection_timeset, motion_scale_switch;//移动侦测时间设置，摄氏度切换设置

    private LinearLayout ll_push, ll_sensitivity, ll_sensitivity_track;//判断是否有推送
    private LinearLayout ll_cancelBtn;//取消、确定的布局
    private RelativeLayout rl_detection_Switch, rl_triggershot;//侦测开关隐藏
    private LinearLayout ll_jo7_alarm;//红外机警报 温度报警
    private SwitchButton switch_accept_push;
    private RelativeLayout rl_email;
    /**
     * NetCore connection index for this device, copied from DeviceInfo. Every NMSendCmd and
     * NMDisConnect call in this screen uses it.
     */
    private int index;
    private HighTemperatureAlarm highTemperatureAlarm;
    /**
     * The three PIR sensitivity choices, for levels 0, 1 and 2. They are shown only for battery
     * devices.
     */
    private TextView pirscene1, pirscene2, pirscene3;//pir设置灵敏度 1,2,3
    /**
     * Wires the screen to a device and picks what to query by device type. Battery devices get
     * only the PIR scene query. Other devices get the full getThread query set, and infrared
     * models also fetch their temperature config.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_set_activity_layout);
        position = getIntent().getIntExtra("position", 0);
        // No bounds check is made here; the caller must pass a valid position in
        // MainActivity.list.
        device = MainActivity.list.get(position);
        // Registers this screen's handler on the device so its command replies are delivered to
        // this screen's handleMessage.
        device.setHandlerActivity(handler);
        index = device.getIndex();
        devicePic = device.getDevicePic();
        // init must run before the lines below, because they use views (Alert_area,
        // rl_detection_Switch, ll_siren and others) that init and uiSet look up.
        init();

        file = new File(Manager.Path_pic + File.separator + devicePic);
        // Shows the cached thumbnail only if the file exists and is non-empty, decoded with a 675
        // by 510 size. The handler's 2434 case repeats this when a new image arrives.
        if (file.exists() && file.length() > 0) {
            Alert_area.setImageBitmap(BitmapUtil.decodeBitmap(this, Manager.Path_pic + File.separator + devicePic, 675, 510));
        }

        if(Manager.hasPush){
            switch_accept_push = (SwitchButton) findViewById(R.id.switch_accept_push);
            switch_accept_push.setOnChangeListener(new SwitchButton.OnChangeListener() {
                @Override
                public void onChange(SwitchButton sb, final boolean sta) {
                    Utils.log(1,TAG,"订阅按钮："+sta);
                    // Subscribing and unsubscribing make network calls, so they run on a new
                    // thread for each toggle.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (sta){
                                if(notice != null){
                                    // Registers the device with each of the two push tokens in
                                    // turn. Both calls are skipped while notice is still null.
                                    notice.WiPN_Subscribe(device.getDeviceId(),NoticeUtil.DPS_token);
                                    notice.WiPN_Subscribe2(device.getDeviceId(),NoticeUtil.HuaweiToken);
                                }
                                /*设置推送*/
                                SharedPreferences.Editor editor = getSharedPreferences(NoticeUtil.gAPP_Name,Activity.MODE_PRIVATE).edit();
                                editor.putString("PUSH_SWITCH", "true");
                                editor.commit();
                            }else {
                                if(notice != null){
                                    notice.WiPN_UnSubscribe(device.getDeviceId(),NoticeUtil.DPS_token);
                                    notice.WiPN_UnSubscribe2(device.getDeviceId(),NoticeUtil.HuaweiToken);
                                }
                            }
                        }
                    }).start();
                }
            });
            // 初始化本地订阅
            if(Utils.dbhelper.findSubInfo(this.device.getDeviceId())){
                NoticeSubInfo subinfo = Utils.dbhelper.getSubInfo(this.device.getDeviceId());
                if(subinfo != null){
                    switch_accept_push.setState(subinfo.getLocalsub());
                    Utils.log(1,TAG,"设置本地订阅信息："+subinfo.getId()+"---"+subinfo.getTime()+"---"+subinfo.getLocalsub()+"---"+subinfo.getFarsub());
                }
            }
        }
        // Battery devices hide the motion switch, its options and the confirm/cancel row, so
        // settings here are sent one tap at a time. The PIR scene query's reply (652) highlights
        // the current level.
        if(DevTypeUtil.isBatteryDevtype(device.getDeviceIdType())){
            rl_detection_Switch.setVisibility(View.GONE);
            motion_detection_layout.setVisibility(View.GONE);
            ll_cancelBtn.setVisibility(View.GONE);
            ll_sensitivity.setVisibility(View.VISIBLE);
            CmdUtil.CMD_GET_PIR_SCENE(device.getIndex());

            pirscene1.setVisibility(View.VISIBLE);
            // Each choice sends its level (0, 1 or 2) at once and highlights it without waiting
            // for the device to confirm.
            pirscene1.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    CmdUtil.CMD_SET_PIR_SCENE(device.getIndex(),0);
                    setbackground(0);
                }
            });
            pirscene2.setVisibility(View.VISIBLE);
            pirscene2.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    CmdUtil.CMD_SET_PIR_SCENE(device.getIndex(),1);
                    setbackground(1);
                }
            });
            pirscene3.setVisibility(View.VISIBLE);
            pirscene3.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    CmdUtil.CMD_SET_PIR_SCENE(device.getIndex(),2);
                    setbackground(2);
                }
            });
        }else {
            // getThread is used here only as a Runnable, so its run body executes on this new
            // thread.
            new Thread(new getThread(this)).start();
        }

        highTemperatureAlarm = new HighTemperatureAlarm();
        // Infrared models show the whistle, temperature and unit rows, hide the motion switch row,
        // and force the motion options open.
        if(DevTypeUtil.isInfraredMachine(device.getDeviceIdType())){
            //红外机
            ll_sensitivity_track.setVisibility(View.GONE);
            rl_triggershot.setVisibility(View.VISIBLE);
            ll_jo7_alarm.setVisibility(View.VISIBLE);

            motion_detection_layout.setVisibility(View.VISIBLE);

            rl_detection_Switch.setVisibility(View.GONE);
            tv_line.setVisibility(View.GONE);

            ll_siren.setVisibility(View.VISIBLE);
            motion_scale_switch.setVisibility(View.VISIBLE);
            //拉取高温报警配置信息
            CmdUtil.CMD_GET_Iradcfg(device.getIndex());
        }
    }

    /**
     * Looks up the views and attaches listeners, then calls uiSet, which relies on ll_push already
     * being found. The PIR buttons get this class as their click listener here, and onCreate
     * replaces those listeners for battery devices.
     */
    private void init(){
        motion_detection_layout = (LinearLayout) findViewById(R.id.motion_detection_layout);
        motion_detection_seek = (SeekBar) findViewById(R.id.motion_detection_seek);
        motion_detection_seek_left_text = (ImageView) findViewById(R.id.motion_detection_seek_left_text);
        motion_detection_seek_right_text = (ImageView) findViewById(R.id.motion_detection_seek_right_text);
        motion_detection_seek_right_text.setOnClickListener(this);
        motion_detection_seek_left_text.setOnClickListener(this);
        motion_detection_Switch = (SwitchButton) findViewById(R.id.motion_detection_Switch);
        alert_sentEmail_Switch = (SwitchButton) findViewById(R.id.alert_sentEmail_Switch);
        motion_detection_triggerphoto_Switch = (SwitchButton) findViewById(R.id.motion_detection_triggerphoto_Switch);
        motion_detection_triggervideo_Switch = (SwitchButton) findViewById(R.id.motion_detection_triggervideo_Switch);
        motion_detection_triggerwhistle_Switch = (SwitchButton) findViewById(R.id.motion_detection_triggerwhistle_Switch);
        motion_detectionfollow_Switch = (SwitchButton) findViewById(R.id.motion_detectionfollow_Switch);
        motion_detection_timeset = (RelativeLayout) findViewById(R.id.motion_detection_timeset);
        rl_detection_Switch = (RelativeLayout) findViewById(R.id.rl_detection_Switch);
        ll_cancelBtn = (LinearLayout) findViewById(R.id.ll_cancelBtn);
        motion_detection_timeset.setOnClickListener(this);
        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        Alert_area = (ImageView) findViewById(R.id.Alert_area);
        Alert_area.setOnClickListener(this);
        motion_detection_seek.setOnSeekBarChangeListener(this);
        ensureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        ll_push = (LinearLayout) findViewById(R.id.ll_push);
        ll_sensitivity = (LinearLayout) findViewById(R.id.ll_sensitivity);
        rl_triggershot = (RelativeLayout) findViewById(R.id.rl_triggershot);
        ll_jo7_alarm = (LinearLayout) findViewById(R.id.ll_jo7_alarm);
        ll_sensitivity_track = (LinearLayout) findViewById(R.id.ll_sensitivity_track);
        alert_high_temperature_monitoring_Switch = (SwitchButton) findViewById(R.id.alert_high_temperature_monitoring_Switch);

        alert_WDR_Switch=(SwitchButton) findViewById(R.id.alert_WDR_Switch);
        alert_maske_Switch=(SwitchButton) findViewById(R.id.alert_maske_Switch);


        iv_down= (ImageView) findViewById(R.id.iv_down);
        iv_up= (ImageView) findViewById(R.id.iv_up);
        iv_control_down = (ImageView) findViewById(R.id.iv_control_down);
        iv_control_up = (ImageView) findViewById(R.id.iv_control_up);
        tv_temperature_excursion=(TextView) findViewById(R.id.tv_temperature_excursion);
        tv_temperature_control=(TextView) findViewById(R.id.tv_temperature_control);
        tv_alarm_temperature= (EditText) findViewById(R.id.tv_alarm_temperature);

        tv_line = (TextView) findViewById(R.id.tv_line);
        motion_scale_switch=(RelativeLayout)findViewById(R.id.motion_scale_switch);
        tv_du = (TextView) findViewById(R.id.tv_du);
        iv_down.setOnClickListener(this);
        iv_up.setOnClickListener(this);

        iv_control_down.setOnClickListener(this);
        iv_control_up.setOnClickListener(this);
        motion_scale_switch.setOnClickListener(this);

        // Showing and hiding the options is all this does; nothing is sent until the confirm
        // button is pressed.
        motion_detection_Switch.setOnChangeListener(new SwitchButton.OnChangeListener() {

            @Override
            public void onChange(SwitchButton sb, boolean state) {
                if (state) {
                    motion_detection_layout.setVisibility(View.VISIBLE);
                } else {
                    motion_detection_layout.setVisibility(View.GONE);
                }

            }
        });

        uiSet();
        pirscene1 = (TextView)findViewById(R.id.pirscene1);
        pirscene1.setOnClickListener(this);
        pirscene2 = (TextView)findViewById(R.id.pirscene2);
        pirscene2.setOnClickListener(this);
        pirscene3 = (TextView)findViewById(R.id.pirscene3);
        pirscene3.setOnClickListener(this);

        // Compares the toggle with swich_WDR, the last state the device reported. When they
        // differ, a warning dialog opens, and its negative button puts the switch back to !state
        // and dismisses the dialog.
        alert_WDR_Switch.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, final boolean state) {
                Log.i("==>", "==========alert_WDR_Switch=" + state);
                if (swich_WDR != state) {
                    final MyAlertDialog al = new MyAlertDialog(AlertSetActivity.this, getResources().getString(R.string.success_wdr_toast), getResources().getString(R.string.goon),getResources().getString(R.string.button_cancel));
                    al.setNoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                alert_WDR_Switch.setState(!state);
                                al.getDialog().dismiss();
                            } catch (Exception e) {
                                Utils.log(4, TAG, " " + e.getMessage());
                            }
                        }
                    });
                    al.show();

                }
            }
        });
    }
    /**
     * Sets row visibility from the device type and from getCapability_Hardware(), a char array
     * read position by position as '0' or '1'. A position is read only after a length check, so
     * short arrays never throw here.
     */
    void uiSet(){//各种布局显示设置
        layout_motionfollow = (RelativeLayout) findViewById(R.id.layout_motionfollow);
        // The next two checks can override this one. The check on position 10 always sets the
        // visibility in both its branches, so it decides the final state: for example, a length of
        // 8 gives VISIBLE, and a length of 11 with '0' at position 10 gives GONE.
        if (device.getType_Sub() == 1) {
            layout_motionfollow.setVisibility(View.VISIBLE);
        } else {
            layout_motionfollow.setVisibility(View.GONE);
        }
        if (this.device.getCapability_Hardware().length >= 5) {
            if (this.device.getCapability_Hardware()[3] == '0'
                    && this.device.getCapability_Hardware()[4] == '0') {
                layout_motionfollow.setVisibility(View.GONE);
            }else{
                layout_motionfollow.setVisibility(View.VISIBLE);
            }

        }
        if (this.device.getCapability_Hardware().length >= 11) {
            if(this.device.getCapability_Hardware()[10]=='1'){
                layout_motionfollow.setVisibility(View.VISIBLE);
            }else{
                layout_motionfollow.setVisibility(View.GONE);
            }
        } else {
            layout_motionfollow.setVisibility(View.VISIBLE);
        }


        ll_siren = (RelativeLayout) findViewById(R.id.ll_siren);
        // Hidden only when position 1 is '0'. Otherwise the siren row keeps its layout default,
        // which onCreate then sets to visible for infrared models.
        if (this.device.getCapability_Hardware().length >= 2) {
            if(this.device.getCapability_Hardware()[1] == '0'){
                ll_siren.setVisibility(View.GONE);
            }
        }

        if(Manager.hasPush){
            if (device != null) {
                // The push row is shown only when flag 7 is '1'. With fewer than 8 flags its
                // visibility is left unchanged.
                if (this.device.getCapability_Hardware().length >= 8) {//大于等于8才校验
                    if(this.device.getCapability_Hardware()[7]=='1'){
                        ll_push.setVisibility(View.VISIBLE);
                        // Creating NoticeUtil and checking subscription status run off the main
                        // thread. Passing this handler lets the results arrive as messages 0 to 2.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                notice = NoticeUtil.getInstance(AlertSetActivity.this,device.getDeviceId());
                                notice.setHandler(handler);
                                notice.checkSubscribe(device.getDeviceId());//查询订阅结果
                                notice.checkSubscribe2(device.getDeviceId());//查询订阅结果
                            }
                        }).start();
                    }else {
                        ll_push.setVisibility(View.GONE);
                    }
                }
            }
        }



        // Hides the alarm-area preview for the device whose major, sub and dev types are 1, 3 and
        // 1.
        if (device.getType_Major() == 1 && device.getType_Sub() == 3 && device.getType_Dev() == 1) {
            //摄像头没有布防区域
            motion_detection_area_layout = (LinearLayout) findViewById(R.id.motion_detection_area_layout);
            motion_detection_area_layout.setVisibility(View.GONE);
        }

        // Flag 8 set to '1' changes behaviour in several places: the email row and area are hidden
        // here, getThread and setThread skip the email commands, the 854 reply ignores "email",
        // and the time button opens a different screen.
        if (this.device.getCapability_Hardware().length >= 9) {
            if(this.device.getCapability_Hardware()[8]=='1'){
                rl_email = (RelativeLayout) findViewById(R.id.rl_email);
                rl_email.setVisibility(View.GONE);
                motion_detection_area_layout = (LinearLayout) findViewById(R.id.motion_detection_area_layout);
                motion_detection_area_layout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Static so another screen can push a converted temperature here; it writes the static views
     * of the latest instance. mode "0" means Celsius, anything else Fahrenheit, and the value is
     * shown with one decimal, e.g. 37.25 becomes "37.3" (format always uses a dot separator).
     */
    public static void switchTemperature(double temperature, String mode) {//转换温度
        Log.i("==>", "====str=" + temperature + "==mode=" + mode);
        String str = String.format(Locale.US, "%.1f", Double.valueOf(temperature));
        tv_alarm_temperature.setText(str);//保留一位小数
        tempdisplay =mode;
        tv_du.setText(tempdisplay.equals("0")?"℃":"℉");
    }
    /**
     * Dispatches every click that uses this activity as its listener: navigation, confirm/cancel,
     * the four temperature arrows, the seek bar arrows, the time setting and the unit switch.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Alert_area:
                Intent intent = new Intent(this, AlertAreaSetActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.ensureBtn:
                // setThread is a Thread started directly. It reads the switches and sends all the
                // set commands, so none of this blocks the UI.
                new setThread(this).start();
                break;
            case R.id.iv_down:
                // Drift and control change by 1 per tap within the limits the device reported. For
                // example, with min -3, max 3 and a value of 3, "up" shows only the toast. Nothing
                // is sent until confirm.
                if (tempdrift2 <= tempdriftcaplevelmin) {
                    Toast.makeText(this, "Already minimum !", Toast.LENGTH_SHORT).show();
                } else {
                    tempdrift2 --;
                    tv_temperature_excursion.setText(tempdrift2 + "");
                }
                break;
            case R.id.iv_up:
                if (tempdrift2 >= tempdriftcaplevelmax) {
                    Toast.makeText(this, "Already maximum !", Toast.LENGTH_SHORT).show();
                } else {
                    tempdrift2 ++;
                    tv_temperature_excursion.setText(tempdrift2 + "");
                }
                break;
            case R.id.iv_control_down:
                if (tempcontrol2 <= tempcontrolcaplevelmin) {
                    Toast.makeText(this, "Already minimum !", Toast.LENGTH_SHORT).show();
                } else {
                    tempcontrol2 --;
                    tv_temperature_control.setText(tempcontrol2 + "");
                }
                break;
            case R.id.iv_control_up:
                if (tempcontrol2 >= tempcontrolcaplevelmax) {
                    Toast.makeText(this, "Already maximum !", Toast.LENGTH_SHORT).show();
                } else {
                    tempcontrol2 ++;
                    tv_temperature_control.setText(tempcontrol2 + "");
                }
                break;
            case R.id.motion_detection_seek_left_text:
                // SeekBar clamps setProgress to its range, so pressing left at 0 or right at the
                // maximum makes no change.
                motion_detection_seek.setProgress(motion_detection_seek.getProgress() - 1);

                break;
            case R.id.motion_detection_seek_right_text:
                motion_detection_seek.setProgress(motion_detection_seek.getProgress() + 1);

                break;
            //时间设置
            case R.id.motion_detection_timeset:
                // With flag 8 '1', a custom build whose package name contains "SOWC" opens
                // AlertTimeSetActivity, and every other build opens RecordTimeSet3Activity.
                // Without that flag, or with fewer than 9 flags, RecordTimeSetActivity opens. Each
                // screen gets the position and this screen's name.
                if (!(this.device.getCapability_Hardware().length < 9)) {
                    if (this.device.getCapability_Hardware()[8] == '1') {
                        Intent recordintent = null;
                        if (Manager.customMade) {
                            if(Manager.packageName.contains("SOWC")){
                                //三网  一个星期
                                recordintent = new Intent(this, AlertTimeSetActivity.class);
                            }else{
                                //二网  一整天
                                recordintent = new Intent(this, RecordTimeSet3Activity.class);
                            }
                        } else {
                            recordintent = new Intent(this, RecordTimeSet3Activity.class);
                        }
                        recordintent.putExtra("position", position);
                        recordintent.putExtra("activity", "AlertSetActivity");
                        startActivity(recordintent);
                    }else{
                        Intent recordintent = new Intent(this, RecordTimeSetActivity.class);
                        recordintent.putExtra("position", position);
                        recordintent.putExtra("activity", "AlertSetActivity");
                        startActivity(recordintent);
                    }
                }else{
                    Intent recordintent = new Intent(this, RecordTimeSetActivity.class);
                    recordintent.putExtra("position", position);
                    recordintent.putExtra("activity", "AlertSetActivity");
                    startActivity(recordintent);
                }
                break;
            case R.id.motion_scale_switch://摄氏度切换设置
                // Passes the current unit flag and the text now in the alarm temperature field, so
                // the scale screen starts from what is shown here.
                Intent scaleintent = new Intent(this, ScaleSwitchActivity.class);
                scaleintent.putExtra("position", position);
                scaleintent.putExtra("tempdisplay", tempdisplay);
                scaleintent.putExtra("temperature", tv_alarm_temperature.getText() + "");
                startActivity(scaleintent);
                break;
        }

    }
    /**
     * Highlights the chosen PIR level (0, 1 or 2) with the blue drawable and white text, and greys
     * the other two. Any other value changes nothing, so an unexpected level from the 652 reply
     * leaves the buttons as they were. getColor(int) needs API 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setbackground(int sceen) {//sceen=0,1,2 标示pir灵敏度的3个级别
        switch (sceen) {
            case 0:
                pirscene1.setTextColor(getColor(R.color.white));
                pirscene2.setTextColor(getColor(R.color.app_text_gray));
                pirscene3.setTextColor(getColor(R.color.app_text_gray));
                pirscene1.setBackgroundResource(R.drawable.btn_blue_xml);
                pirscene2.setBackgroundResource(R.color.white);
                pirscene3.setBackgroundResource(R.color.white);
                break;
            case 1:
                pirscene1.setTextColor(getColor(R.color.app_text_gray));
                pirscene2.setTextColor(getColor(R.color.white));
                pirscene3.setTextColor(getColor(R.color.app_text_gray));
                pirscene1.setBackgroundResource(R.color.white);
                pirscene2.setBackgroundResource(R.drawable.btn_blue_xml);
                pirscene3.setBackgroundResource(R.color.white);
                break;
            case 2:
                pirscene1.setTextColor(getColor(R.color.app_text_gray));
                pirscene2.setTextColor(getColor(R.color.app_text_gray));
                pirscene3.setTextColor(getColor(R.color.white));
                pirscene1.setBackgroundResource(R.color.white);
                pirscene2.setBackgroundResource(R.color.white);
                pirscene3.setBackgroundResource(R.drawable.btn_blue_xml);
                break;
        }
    }
    /**
     * Sends the read queries one after another, without waiting for replies. A failed send
     * (NMSendCmd < 0) disconnects and logs, but the later sends are still tried. Replies come back
     * through the handler.
     */
    class getThread extends Thread {

        private AlertSetActivity alertSetActivity;

        public getThread(AlertSetActivity alertSetActivity) {
            this.alertSetActivity = alertSetActivity;
        }

        @Override
        public void run() {

            if (NetCore.NMSendCmd(index, 578, Commond.GET_MD_CMD_BODY(), Commond.GET_MD_CMD_BODY().length()) < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "get md cmd fail");
            }
            //获取移动跟踪开关
            if (device.getType_Sub()==1) {

                    // Motion-follow is queried only for sub type 1. Its short reply is told apart
                    // from the detection reply in the handler's 578 case by length.
                    if (NetCore.NMSendCmd(index, 578, Commond.GET_MF_CMD_BODY(), Commond.GET_MF_CMD_BODY().length()) < 0) {
                        NetCore.NMDisConnect(index);
                        Utils.log(1, TAG, "get mf cmd fail");
                    }

            }

            // Sub-commands 1, 2 and 5 (logged as email, snap and emailsnap) are queried only when
            // flag 8 is not '1' or the array has fewer than 9 flags. Record (3) and playaudio (4)
            // are always queried.
            if (device.getCapability_Hardware().length < 9 || device.getCapability_Hardware()[8] != '1') {//硬件位第9位为1时邮箱报警只做开关使用，不查询
                if (NetCore.NMSendCmd(index, 854, Commond.GET_REC_MDREC_CMD_BODY(1), Commond.GET_REC_MDREC_CMD_BODY(1).length()) < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "get email md cmd fail");
                }
                if (NetCore.NMSendCmd(index, 854, Commond.GET_REC_MDREC_CMD_BODY(2), Commond.GET_REC_MDREC_CMD_BODY(2).length()) < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "get snap md cmd fail");
                }
                if (NetCore.NMSendCmd(index, 854, Commond.GET_REC_MDREC_CMD_BODY(5), Commond.GET_REC_MDREC_CMD_BODY(5).length()) < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "get emailsnap md cmd fail");
                }
            }
            if (NetCore.NMSendCmd(index, 854, Commond.GET_REC_MDREC_CMD_BODY(3), Commond.GET_REC_MDREC_CMD_BODY(3).length()) < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "get record cmd fail");
            }
            if (NetCore.NMSendCmd(index, 854, Commond.GET_REC_MDREC_CMD_BODY(4), Commond.GET_REC_MDREC_CMD_BODY(4).length()) < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "get playaudio md cmd fail");
            }
            // A failed video-flip query does not disconnect; it only marks the device with command
            // state 2. The reply (514) carries the WDR state.
            if (NetCore.NMSendCmd(index, 514, Commond.GET_VIDEOFLIP_CMD_BODY(), Commond.GET_VIDEOFLIP_CMD_BODY().length()) < 0) {
                device.setCmd(2);
                Utils.log(3, TAG, "get videoFlip fail");
            }

        }
    }

    /**
     * Writes the settings in a fixed order and returns at the first failed send, so later settings
     * are then not written. The motion-detection on/off always goes first, and the remaining
     * motion commands are sent only when it is on.
     */
    class setThread extends Thread {

        private AlertSetActivity alertSetActivity;

        public setThread(AlertSetActivity alertSetActivity) {
            this.alertSetActivity = alertSetActivity;
        }

        @Override
        public void run() {
            Utils.log(1, TAG, "into AlertSetActivity.setThread.run"
            );
            swich = motion_detection_Switch.getState();
            // The cached flag on the device is updated before the send, so it holds the new value
            // even if the send fails.
            device.status_md_detect = swich;
            if (NetCore.NMSendCmd(index, 580, Commond.SET_MD_CMD_BODY(swich), Commond.SET_MD_CMD_BODY(swich).length()) < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "send set md cmd fail");
                return;
            }
            // Infrared models send the temperature config (switches as 1/0, alarm text, drift,
            // control, osdenable, unit) and the whistle flag, then query the config again so the
            // 586 case refreshes the fields.
            if(DevTypeUtil.isInfraredMachine(device.getDeviceIdType())){
                String currentTemperature= tv_alarm_temperature.getText()+"";
                CmdUtil.CMD_SET_Iradcfg(device.getIndex(),alert_high_temperature_monitoring_Switch.getState() ? 1 : 0,alert_maske_Switch.getState() ? 1 : 0,currentTemperature,tempdrift2+"",tempcontrol2+"",osdenable, tempdisplay);//红外机设置

                //触发哨声发送到服务器
                swich4 = motion_detection_triggerwhistle_Switch.getState();
                if (NetCore.NMSendCmd(index, 854, Commond.SET_REC_MDREC_CMD_BODY(4,swich4), Commond.SET_REC_MDREC_CMD_BODY(4,swich4).length()) < 0) {
                    NetCore.NMDisConnect(index);
                    return;
                }
                CmdUtil.CMD_GET_Iradcfg(index);
                //宽动态
                boolean wdr = alert_WDR_Switch.getState();
                // WDR is written only when the switch differs from the last state the device
                // reported; otherwise no 516 command is sent.
                if (swich_WDR != wdr) {
                    if (NetCore.NMSendCmd(index, 516, Commond.SET_VIDEOFLIP_CMD_BODY2(wdr), Commond.SET_VIDEOFLIP_CMD_BODY2(wdr).length()) < 0) {
                        device.setCmd(2);
                        Utils.log(3, TAG, "NMConnect send " + Commond.SET_VIDEOFLIP_CMD_BODY2(wdr) + " fail");
                        return;
                    }
                }
            }

            // Only when motion detection is on are sensitivity, follow, email, record and whistle
            // sent. When it is off, the 580 reply alone closes the screen.
            if (swich) {
                // The seek bar is inverted relative to the command value: progress 3 sends 0 and
                // progress 0 sends 3. The 578 reply maps device values back onto progress.
                int sensitivity = 3 - motion_detection_seek.getProgress();
                if (NetCore.NMSendCmd(index, 582, Commond.SET_MD_SCENE_CMD_BODY(sensitivity), Commond.SET_MD_SCENE_CMD_BODY(sensitivity).length()) < 0) {
                    NetCore.NMDisConnect(index);
                    Utils.log(1, TAG, "send set md scene cmd fail");
                    return;
                }
                //发送移动跟踪指令到服务器
                if (device.getType_Sub() != 1) {
                    boolean mf = motion_detectionfollow_Switch.getState();
                        if (NetCore.NMSendCmd(index, 580, Commond.SET_MF_CMD_BODY(mf), Commond.SET_MF_CMD_BODY(mf).length()) < 0) {
                            NetCore.NMDisConnect(index);
                            return;
                        }
                } else {
                    boolean mf = motion_detectionfollow_Switch.getState();
                        if (NetCore.NMSendCmd(index, 580, Commond.SET_MF_CMD_BODY(mf), Commond.SET_MF_CMD_BODY(mf).length()) < 0) {
                            NetCore.NMDisConnect(index);
                            return;
                        }
                }
                //邮箱报警发送到服务器
                if (device.getCapability_Hardware().length < 9 || device.getCapability_Hardware()[8] != '1') {//如果硬件位没有或者硬件小于9都发给服务器，主要用于区分三网的邮箱报警和移动侦测是同一个开关
                    // One switch drives two sub-commands, 1 and 5, with the same value. Both are
                    // skipped when flag 8 is '1', because there motion detection and email share a
                    // single switch.
                    swich1 =  alert_sentEmail_Switch.getState();
                    if (NetCore.NMSendCmd(index, 854, Commond.SET_REC_MDREC_CMD_BODY(1,swich1), Commond.SET_REC_MDREC_CMD_BODY(1,swich1).length()) < 0) {
                        NetCore.NMDisConnect(index);
                        return;
                    }

                    if (NetCore.NMSendCmd(index, 854, Commond.SET_REC_MDREC_CMD_BODY(5,swich1), Commond.SET_REC_MDREC_CMD_BODY(5,swich1).length()) < 0) {
                        NetCore.NMDisConnect(index);
                        return;
                    }
                }
                //触发录像发送至服务器
                swich3 = motion_detection_triggervideo_Switch.getState();
                if (NetCore.NMSendCmd(index, 854, Commond.SET_REC_MDREC_CMD_BODY(3,swich3), Commond.SET_REC_MDREC_CMD_BODY(3,swich3).length()) < 0) {
                    NetCore.NMDisConnect(index);
                    return;
                }
                Utils.log(1,TAG,""+swich3);
                //触发哨声发送到服务器
                swich4 = motion_detection_triggerwhistle_Switch.getState();
                if (NetCore.NMSendCmd(index, 854, Commond.SET_REC_MDREC_CMD_BODY(4,swich4), Commond.SET_REC_MDREC_CMD_BODY(4,swich4).length()) < 0) {
                    NetCore.NMDisConnect(index);
                    return;
                }
            }
        }
    }

    /**
     * Last WDR state reported by the device (514 reply), false until then. The WDR dialog and
     * setThread compare the switch against it.
     */
    private boolean swich_WDR = false;

    /**
     * Created when the activity is built, so messages run on the main thread and can touch views.
     * All parsing is inside one try/catch, so a malformed reply is logged and the rest of that
     * case is skipped. For cases 0 to 2, msg.obj is the device id used as the subscription table
     * key.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void handleMessage(Message msg) {
            try {
                Utils.log(1, TAG, "into AlertSetActivity.Handler");

                String json = (String) msg.obj;
                switch (msg.what) {
                    case 0://推送订阅查询接口回调
                        Utils.log(1, TAG, "推送查询结果：" + msg.arg1);
                        // Query result. -1 (not subscribed) stores the second flag false and keeps
                        // the first flag from an existing record, or false if there is none. 1
                        // (subscribed) stores the second flag true and keeps the existing first
                        // flag, or true for a new record. 0 changes nothing.
                        switch (msg.arg1) {
                            case -1:
                                // 未订阅
                                if(Utils.dbhelper.findSubInfo(""+msg.obj)){
                                    if (Utils.dbhelper.getSubInfo(""+msg.obj).getLocalsub()){
                                        Utils.dbhelper.editSubInfo(""+msg.obj,true,false);
                                    }else {
                                        Utils.dbhelper.editSubInfo(""+msg.obj,false,false);
                                    }
                                }else {
                                    Utils.dbhelper.editSubInfo(""+msg.obj,false,false);
                                }
                                Utils.log(1, TAG, "推送查询结果：未订阅" + msg.obj);
                                break;
                            case 0:
                                // 操作失败
                                Utils.log(1, TAG, "推送查询结果：操作失败" + msg.obj);
                                break;
                            case 1:
                                // 已经订阅
                                Utils.log(1, TAG, "推送查询结果：已经订阅" + msg.obj);
                                if(Utils.dbhelper.findSubInfo(""+msg.obj)){
                                    if (Utils.dbhelper.getSubInfo(""+msg.obj).getLocalsub()){
                                        Utils.dbhelper.editSubInfo(""+msg.obj,true,true);
                                    }else {
                                        Utils.dbhelper.editSubInfo(""+msg.obj,false,true);
                                    }
                                }else{
                                    Utils.dbhelper.editSubInfo(""+msg.obj,true,true);
                                }
                        }
                        break;

                    case 1://推送订阅接口回调
                        Utils.log(1, TAG, "推送订阅结果：" + msg.arg1);
                        // Subscribe result: -1 or 0 stores (true, false), while 1 turns the switch
                        // on and stores (true, true).
                        switch (msg.arg1) {
                            case -1:
                                // 订阅未完全成功
                                Utils.log(1, TAG, "hander推送订阅失败：" + msg.arg1);
                                Utils.dbhelper.editSubInfo(""+msg.obj,true,false);
                                break;
                            case 0:
                                // 订阅操作失败
                                Utils.log(1, TAG, "hander推送订阅失败：" + msg.arg1);
                                Utils.dbhelper.editSubInfo(""+msg.obj,true,false);
                                break;
                            case 1:
                                // 订阅成功
                                switch_accept_push.setState(true);
                                Utils.log(1, TAG, "hander推送订阅成功：" + msg.arg1);
                                Utils.dbhelper.editSubInfo(""+msg.obj,true,true);
                                break;
                        }
                        break;

                    case 2://推送取消接口回调
                        Utils.log(1, TAG, "推送取消结果：" + msg.arg1);
                        // Unsubscribe result: -1 or 0 stores (false, true), and 1 stores (false,
                        // false).
                        switch(msg.arg1){
                            case -1:
                                // 取消订阅失败
                                Utils.log(1, TAG, "hander推送取消订阅操作失败");
                                Utils.dbhelper.editSubInfo(""+msg.obj,false,true);
                                break;
                            case 0:
                                // 取消订阅操作未成功
                                Utils.log(1, TAG, "hander推送取消订阅操作未成功");
                                Utils.dbhelper.editSubInfo(""+msg.obj,false,true);
                                break;
                            case 1:
                                // 取消订阅操作成功
                                Utils.log(1, TAG, "hander推送取消订阅操作成功");
                                Utils.dbhelper.editSubInfo(""+msg.obj,false,false);
                                break;
                        }
                        break;

                    case 578://移动侦测
                        // Ignored for infrared models. A reply of 20 characters or fewer is read
                        // as the motion-follow state (item 0 equal to "1"). A longer one is read
                        // as the detection config, with item 0 as on/off and item 6 as
                        // sensitivity.
                        if (!DevTypeUtil.isInfraredMachine(device.getDeviceIdType())) {
                            Log.i("==>","==="+json);
                            int len = json.length();
                            ArrayList<String> resultList = Commond.GET_CMD_RESULT(json, len);
                            if (json.length() <= 20) {

                                boolean result = resultList.get(0).equals("1") ? true : false;
                                motion_detectionfollow_Switch.setState(result);//返回移动跟踪开关
                                Utils.log(1, TAG, "移动跟踪:" + result);
                            } else {

                                String result = resultList.get(0);
                                int progress1 = 0;
                                int progress = Integer.parseInt(resultList.get(6));
                                // Maps the device sensitivity onto the seek bar: 90 and above give
                                // 3, 80 to 89 give 2, 70 to 79 give 1, and anything lower gives 0.
                                // For example, 85 sets progress 2, which setThread would send back
                                // as 3 - 2 = 1.
                                if (progress >= 90) {
                                    progress1 = 3;

                                } else if (progress >= 80) {
                                    progress1 = 2;

                                } else if (progress >= 70) {
                                    progress1 = 1;

                                }

                                //显示移动侦测和显示开关和灵敏度
                                if (result.equals("1")) {
                                    motion_detection_Switch.setState(true);//移动侦测开
                                    motion_detection_layout.setVisibility(View.VISIBLE);
                                    motion_detection_seek.setProgress(progress1);
                                    Utils.log(1, TAG, "移动侦测:" + result + "-progress:" + progress1);
                                } else {
                                    motion_detection_Switch.setState(false);
                                    motion_detection_layout.setVisibility(View.GONE);
                                    Utils.log(1, TAG, "移动侦测:" + result);
                                }
                                Utils.log(1, TAG, "motion_detection_layout has changed ");
                            }
                        }
                        break;
                    case 580://设置移动侦测

                        // Closes the screen here only when detection was saved as off. When it was
                        // on, the 582 reply closes it. swich starts true, so a 580 reply that
                        // arrives before any save leaves the screen open.
                        if (!swich) {//false才提示
                            Toast.makeText(AlertSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        Utils.log(1, TAG, "SET_MD_CMD return 关 返:" + swich);
                        break;

                    case 582://设置移动侦测灵敏度

                        Toast.makeText(AlertSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
                        Utils.log(1, TAG, "SET_MD_SCENE_CMD return");
                        finish();
                        break;

                    case 854:
                        // Item 0 names the sub-command and item 1 is "on" or anything else (off).
                        // The matching switch is set, and "email" is ignored when flag 8 is '1'.
                        ArrayList<String> resultList = Commond.GET_REC_MDREC_CMD_RESULT(json, json.length());
                        String subcmd = resultList.get(0);
                        String mdrechistate = resultList.get(1);
                        boolean mdrechresult;
                        if (device.getCapability_Hardware().length < 9 || device.getCapability_Hardware()[8] != '1') {//硬件位第9位为1时邮箱报警和移动侦测是同一个开关
                            if (subcmd.equals("email")) {
                                mdrechresult = mdrechistate.equals("on") ? true : false;
                                alert_sentEmail_Switch.setState(mdrechresult);//发送开关
                                Utils.log(1, TAG, "alert_sentEmail_Switch:" + mdrechresult);
                            }
                        }

                        if (subcmd.equals("snap")) {
                            //触发拍照
                            mdrechresult = mdrechistate.equals("on") ? true : false;
                            motion_detection_triggerphoto_Switch.setState(mdrechresult);
                            Utils.log(1, TAG, "motion_detection_triggerphoto_Switch:" + mdrechresult);
                        }

                        if (subcmd.equals("record")) {
                            //触发录像
                            mdrechresult = mdrechistate.equals("on") ? true : false;
                            motion_detection_triggervideo_Switch.setState(mdrechresult);
                            Utils.log(1, TAG, "motion_detection_triggervideo_Switch:" + mdrechresult);
                        }

                        if (subcmd.equals("playaudio")) {
                            //触发哨声
                            mdrechresult = mdrechistate.equals("on") ? true : false;
                            motion_detection_triggerwhistle_Switch.setState(mdrechresult);
                            Utils.log(1, TAG, "motion_detection_triggerwhistle_Switch:" + mdrechresult);
                        }

                        // "emailsnap" can only turn the email switch on, never off. It is ignored
                        // for devices whose major and sub types are 1 and 1 with dev type 5 or 6.
                        if (!(device.getType_Major() == 1 && device.getType_Sub() == 1 && (device.getType_Dev() == 5 || device.getType_Dev() == 6))) {
                            if (subcmd.equals("emailsnap")) {
                                //2网 触发拍照（报警邮件同时发照片）
                                mdrechresult = mdrechistate.equals("on") ? true : false;
                                if (mdrechresult){
                                    alert_sentEmail_Switch.setState(mdrechresult);//发送开关(手机报警可以关)
                                }
                                Utils.log(1, TAG, "emailsnap_Switch:" + mdrechresult);
                            }
                        }
                        break;

                    case 514:
                        ArrayList<String> list = Commond.GET_CMD_RESULT(json, json.length());
                        //宽动态状态
                        if (list.size() > 1) {
                            // Item 2 holds the WDR state. Only "1" or "0" change the switch and
                            // swich_WDR; any other value is ignored.
                            String mystr = list.get(2);
                            Utils.log(1, TAG, "wdr:" + mystr);
                            boolean result1 = (mystr.equals("1") || mystr.equals("0"));
                            if (result1) {
                                switch (mystr.equals("1") ? 0	//开启
                                        : 1) {//关闭
                                    case 0:
                                        alert_WDR_Switch.setState(true);
                                        swich_WDR = true;
                                        break;
                                    case 1:
                                        alert_WDR_Switch.setState(false);
                                        swich_WDR = false;
                                        break;
                                }
                                Utils.log(1, TAG, "inversion_picture_switch has changed ");

                            }
                        }

                        break;

                    case 2434:
                        //缩略图
                        file = new File(Manager.Path_pic + File.separator + devicePic);

                        if (file.exists()) {
                            if (file.length() > 0) {
                                Alert_area.setImageBitmap(BitmapUtil.decodeBitmap(AlertSetActivity.this, Manager.Path_pic + File.separator + devicePic, 675, 510));
                            }
                        }
                        break;
                    case 586://红外机高温报警配置
                        Log.i("==>", "=============CMD_GET_IRADCFG11111111=" + json);
                        String currentTemperature, wenshuzhi, temppdrift, tempcontrol;
                        JSONObject jsonObject1 = CmdUtil.GET_CMD_RESULT(json);
                        // Ignored unless the reply has "enable". getString throws for any missing
                        // key, so the fields assigned after that key keep their old values.
                        if (jsonObject1.has("enable")) {
                            String enable = jsonObject1.getString("enable");
                            String maskenable = jsonObject1.getString("maskenable");
                            String alarmtemp = jsonObject1.getString("alarmtemp");

                            tempdriftcaplevelmin = Integer.parseInt(jsonObject1.getString("tempdriftcaplevelmin"));
                            tempdriftcaplevelmax = Integer.parseInt(jsonObject1.getString("tempdriftcaplevelmax"));
                            tempcontrolcaplevelmin = Integer.parseInt(jsonObject1.getString("tempcontrolcaplevelmin"));
                            tempcontrolcaplevelmax = Integer.parseInt(jsonObject1.getString("tempcontrolcaplevelmax"));
                            temppdrift = jsonObject1.getString("tempdrift");
                            tempcontrol = jsonObject1.getString("tempcontrol");
                            osdenable = jsonObject1.getString("osdenable");
                            // The unit is updated only when the reply carries it; otherwise the
                            // last known flag is kept.
                            if (jsonObject1.has("tempdisplay")) {
                                tempdisplay = jsonObject1.getString("tempdisplay");
                                tv_du.setText(tempdisplay.equals("0")?"℃":"℉");
                            }
                            currentTemperature = alarmtemp;
                            tv_alarm_temperature.setText(currentTemperature + "");
                            tempdrift2 = Integer.parseInt(temppdrift);
                            tempcontrol2 = Integer.parseInt(tempcontrol);
                            wenshuzhi = temppdrift;
                            tv_temperature_excursion.setText("" + wenshuzhi);
                            tv_temperature_control.setText("" + tempcontrol);
                            alert_high_temperature_monitoring_Switch.setState(enable.equals("1"));
                            alert_maske_Switch.setState(maskenable.equals("1"));
                            Log.i("==>", "=============alarmtemp=" + currentTemperature);
                        }


                        break;
                    case 652://pir灵敏度获取返回
                        JSONObject jsonObject2 = CmdUtil.GET_CMD_RESULT(json);
                        if (jsonObject2.has("sensitivity")) {
                            // Expected to be 0, 1 or 2; setbackground ignores any other value.
                            int sensitivity = Integer.parseInt(jsonObject2.getString("sensitivity"));
                            setbackground(sensitivity);
                        }

                        break;

                    case 3:
                        // The device reported a lost connection, so the screen shows a notice and
                        // closes.
                        Toast.makeText(AlertSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
                        finish();
                        break;
                }
            } catch (Exception e) {
                Log.d(TAG, " " + e.getMessage());
                e.printStackTrace();
            }
        }

    };


    /**
     * Left empty: the seek bar's progress is read only when setThread saves.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.log(1, TAG, "onDestroy()");
    }

    /**
     * Registers the handler again each time the screen comes to the front, so replies come here
     * again. Device status 3 or 4 keeps the screen and starts the heartbeat thread; any other
     * status closes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        device.setHandlerActivity(handler);
        device.setHandlerActivity(handler);
        if (device.getStatus() == 3 || device.getStatus() == 4) {
            Utils.startHeartThread();
        } else {
            finish();
        }
    }
}
