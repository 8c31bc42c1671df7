/*
 * Edits a device's schedule: either its recording plan plus a recording quality, or, when the
 * "activity" extra is "AlertSetActivity", its alarm time plan. onCreate takes the device from
 * MainActivity.list by the "position" extra, registers the handler with it and starts a background
 * thread that requests the current settings through CmdUtil. Replies arrive on the handler, which
 * fills hour1, minute1, hour2, minute2 and cycle, checks the matching radio buttons and refreshes
 * the time and day labels. Tapping a time row passes these fields to RTimeSetActivity and reads
 * the edited values back in onActivityResult. The confirm button turns the chosen radios into
 * numeric codes and sends them from another background thread, and a success reply closes the
 * screen.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class RecordTimeSet3Activity extends Activity  implements View.OnClickListener {
    TextView tx_time;
    TextView tx_day;
    RadioGroup radioGroup,recquality_group;
    RadioButton rb_none,rb_allday,rb_custom,rb_recquality_high,rb_recquality_low;
    RelativeLayout rl_endtime,rl_starttime;
    Button ensureBtn, cancelBtn;
    LinearLayout ll_manualset;
    LinearLayout ll_chekgroup2,ll_recquality;
    TextView tv_title,tv_title_sub;
    /**
     * Day names from R.array.day_text; getCycleStr reads indices 0 to 6, so the array needs at
     * least seven entries.
     */
    String[] items;
    int mode = 0;
    /**
     * Quality code sent by setThread: 1 when the low button is checked, otherwise 0.
     */
    int quality = 0;
    private DeviceInfo device;
    private int index;
    private String TAG = "RecordTimeSet3Activity";
    /**
     * Start and end hours and minutes are kept as two-character strings, because they are joined
     * directly into "HH:mm" labels and "HH:mm:00" command arguments.
     */
    String hour1 = "00";
    String hour2 = "00";
    String minute1 = "00";
    String minute2 = "00";
    /**
     * Seven '0'/'1' characters, one per weekday; getCycleStr and setThread both rely on exactly
     * seven characters.
     */
    String cycle =  "" + "0000000";
    /**
     * 1 selects the recording plan commands, 2 the alarm plan commands; set once in onCreate
     * before init reads it.
     */
    int activity = 1;
    private int position;    //视频流设备List的位置
    @SuppressLint("HandlerLeak")
    android.os.Handler handler = new android.os.Handler(){
        @Override
        public void handleMessage(Message msg) {
            Utils.log(1, TAG, "into RecordTimeSetActivity.Handler");
            String info = (String) msg.obj;
            Utils.log(1, TAG, "handleMessage :" + info);
            switch (msg.what) {
                // Any of these three codes is treated as a finished set command: confirm with a
                // toast and close the screen.
                case 836://///------record
                case 878://///------md
                case 882://///------alarm
                    Toast.makeText(RecordTimeSet3Activity.this, R.string.record_set_success, Toast.LENGTH_SHORT).show();
                    Utils.log(1, TAG, "record set success");
                    finish();
                    break;
                // Code 3 closes the screen after showing the disconnect message.
                case 3:
                    Toast.makeText(RecordTimeSet3Activity.this,R.string.network_disconnect, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 860:
                    try {
                        if (msg.obj != null) {
                            // Unlike the 834/880 branch, this reply is parsed through
                            // Commond.GET_CMD_RESULT and not with new JSONObject.
                            JSONObject jsonObject = Commond.GET_CMD_RESULT(msg.obj.toString());
                            if (jsonObject.has("rec_quality")) {
                                // The quality row is shown only once the device reports a value,
                                // so a reply without "rec_quality" leaves the row as it was.
                                ll_recquality.setVisibility(View.VISIBLE);
                                int qualitycode =  Integer.parseInt("" + jsonObject.get("rec_quality"));
                                // 11 checks high; 12 and 13 both check low; any other code leaves
                                // both buttons unchanged.
                                switch (qualitycode){
                                    case 11:
                                        rb_recquality_high.setChecked(true);
                                        break;
                                    case 12:
                                        rb_recquality_low.setChecked(true);
                                        break;
                                    case 13:
                                        rb_recquality_low.setChecked(true);
                                        break;
                                    default:
                                        break;
                                }
                                Utils.log(1, TAG, "mode_group has changed ");
                            }
                        }
                    } catch (Exception e) {
                        Utils.log(4, TAG, "GET_REC_QUALITY_CMD: " + e.getMessage());
                    }
                    break;
                case 880://///------get-alarm
                case 834://///------get
                    try {
                        if (msg.obj != null) {
                            JSONObject jsonObject = new JSONObject(info);
                            if (jsonObject.has("time")) {
                                int checked = 0;
                                int enable = 0;
                                // The "time" value may arrive as a nested object or as a string,
                                // so it is turned into text and parsed again.
                                JSONObject jsonObject2 = new JSONObject("" + jsonObject.get("time"));
                                if(jsonObject2.getInt("alldayenabled") == 1) checked = 1;
                                if(jsonObject2.has("timesection")){
                                    JSONObject jsonObject3 = new JSONObject("" + jsonObject2.get("timesection"));
                                    if (jsonObject3.getInt("enabled") == 1) enable = 1;
                                    int c1 = jsonObject3.getInt("cycle");
                                    // Setting bit 7 forces toBinaryString to give at least eight
                                    // digits, so bits 6 to 0 keep their leading zeros. Example:
                                    // cycle 5 becomes 0x85, "10000101", and dropping the first
                                    // character leaves "0000101".
                                    int c2 = 0x80;
                                    c2 = c2 | c1;
                                    cycle = Integer.toBinaryString(c2);
                                    // Exactly eight digits means the value fit into eight bits; a
                                    // larger or negative value gives a longer string and the days
                                    // reset to none.
                                    if(cycle.length() == 8){
                                        cycle = cycle.substring(1);
                                    }else {
                                        cycle =  "" + "0000000";
                                    }
                                    // Times are read as "HHmm" at the start of the string: "0830"
                                    // gives hour "08" and minute "30". A string shorter than four
                                    // characters throws and is caught below, leaving the rest of
                                    // this reply unapplied.
                                    String time1 = jsonObject3.getString("starttime");
                                    if(time1 != null){
                                        hour1 = time1.substring(0,2);
                                        minute1 = time1.substring(2,4);
                                    }
                                    String time2 = jsonObject3.getString("endtime");
                                    if(time2 != null){
                                        hour2 = time2.substring(0,2);
                                        minute2 = time2.substring(2,4);
                                    }
                                }
                                // All-day takes priority over a custom section; if neither flag is
                                // 1 the plan is shown as none. Checking a button fires the
                                // listener from init, which shows or hides the manual time rows.
                                if(checked != 0){
                                    radioGroup.check(R.id.rb_allday);
                                }else{
                                    if(enable != 0){
                                        radioGroup.check(R.id.rb_custom);
                                    }else{
                                        radioGroup.check(R.id.rb_none);
                                    }
                                }
                                tx_time.setText(hour1+":"+minute1+"-"+hour2+":"+minute2);
                                tx_day.setText(getCycleStr());
                                Utils.log(1, TAG, "record etm has changed :" + mode);
                            }
                        }
                    }
                    catch (Exception e){
                        Log.d(TAG, " " + e.getMessage());
                    }
                    Utils.log(1, TAG, "views have been refreshed");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_time_set3_activity_layout);
        Intent intent = getIntent();
        // With no "position" extra the first device in the list is used.
        position = intent.getIntExtra("position", 0);
        device = MainActivity.list.get(position);
        device.setHandlerActivity(handler);
        index = device.getIndex();
        // The "activity" extra is read with equals on its value, so the extra has to be present.
        if(intent.getStringExtra("activity").equals("AlertSetActivity")){
            activity = 2;
        }
        init();
        // getThread is used only as a Runnable here; its run method executes on the new Thread.
        new Thread(new getThread(this)).start();
    }

    protected void init(){
        // Binds all views and listeners; in alarm mode it also hides the quality row and the
        // subtitle and changes the title.
        items = getResources().getStringArray(R.array.day_text);
        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        ensureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        ll_recquality = (LinearLayout) findViewById(R.id.ll_recquality);
        recquality_group = (RadioGroup) findViewById(R.id.recquality_group);
        rb_recquality_high = (RadioButton) findViewById(R.id.rb_recquality_high);
        rb_recquality_low = (RadioButton) findViewById(R.id.rb_recquality_low);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_sub = (TextView) findViewById(R.id.tv_title_sub);
        if(activity == 2){
            ll_recquality.setVisibility(View.GONE);
            tv_title.setText(R.string.alarmtime_model_set_activity);
            tv_title_sub.setVisibility(View.GONE);
        }
        ll_chekgroup2 = (LinearLayout) findViewById(R.id.ll_chekgroup2);
        ll_manualset = (LinearLayout) findViewById(R.id.ll_manualset);
        rl_starttime = (RelativeLayout) findViewById(R.id.rl_starttime);//录像时间设置
        rl_endtime = (RelativeLayout) findViewById(R.id.rl_endtime);//录像时间设置
        tx_time = (TextView) findViewById(R.id.tx_time);
        tx_day = (TextView) findViewById(R.id.tx_day);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rb_none = (RadioButton) findViewById(R.id.rb_none);
        rb_allday = (RadioButton) findViewById(R.id.rb_allday);
        rb_custom = (RadioButton) findViewById(R.id.rb_custom);

        rl_starttime.setOnClickListener(this);
        rl_endtime.setOnClickListener(this);
        // Only the custom choice shows the manual start, end and day rows.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_none:
                        ll_manualset.setVisibility(View.GONE);
                        break;
                    case R.id.rb_custom:
                        ll_manualset.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_allday:
                        ll_manualset.setVisibility(View.GONE);
                        break;
                }
            }
        });

    }

    /**
     * Behaves like the base method and only adds a log line with the request code.
     */
    @Override
    public void startActivityForResult(Intent intent,
                                       int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        Utils.log(4, TAG, "startActivityForResult------requestCode:"+requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.log(4, TAG, "onActivityResult------requestCode:"+ requestCode+"---resultCode:"+ resultCode+"---Intent:"+ (data == null));
        if(data == null||data.getExtras() == null){
            return;
        }
        Bundle bd = data.getExtras();
        hour1 = bd.getString("hour1");
        hour2 = bd.getString("hour2");
        minute1 = bd.getString("minute1");
        minute2 = bd.getString("minute2");
        cycle = bd.getString("cycle");
        tx_time.setText(hour1+":"+minute1+"-"+hour2+":"+minute2);
        tx_day.setText(getCycleStr());
    }

    /**
     * Builds the day label from cycle. Character 0 maps to items[0], and character 7 - i maps to
     * items[i] for i from 1 to 6. Example: "0000101" has '1' at positions 6 and 4, giving " " +
     * items[1] + " " + items[3]; entries after the first get a leading space.
     */
    String getCycleStr(){
        char[] chars = cycle.toCharArray();
        String str = "";
        for(int i = 0; i < 7; i++){
            if (i == 0){
                if(chars[0] == '1')
                    str += items[0];
            }else{
                if(chars[7 - i] == '1')
                    str += (" "+items[i]);
            }
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ensureBtn:
                setTime();
                break;
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.rl_endtime:
            case R.id.rl_starttime:
                // Both rows open the same picker with all current values, so start, end and days
                // are edited together; request code 2 is not checked on return.
                Intent intent = new Intent(this, RTimeSetActivity.class);
                Bundle bd = new Bundle();
                bd.putString("hour1",hour1);
                bd.putString("hour2",hour2);
                bd.putString("minute1",minute1);
                bd.putString("minute2",minute2);
                bd.putString("cycle", cycle);
                intent.putExtras(bd);
                startActivityForResult(intent, 2);
                break;
        }
    }

    /**
     * Reads the quality choice here, while the action runs on the main thread; setThread then
     * reads the field.
     */
    private void setTime() {
        switch (recquality_group.getCheckedRadioButtonId()) {
            case R.id.rb_recquality_low:
                quality = 1;
                break;
            case R.id.rb_recquality_high:
                quality = 0;
                break;
            default:
                quality = 0;
                break;
        }
        new setThread(this).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        device.setHandlerActivity(handler);
        if ((device.getStatus() == 3) || (device.getStatus() == 4)){
            Utils.startHeartThread();
        }else {
            finish();
        }
    }

    /**
     * Requests the current settings: in recording mode it asks for both the plan and the quality,
     * so two replies (834 and 860) may arrive; in alarm mode it asks only for the alarm time.
     */
    class getThread extends Thread {
        private RecordTimeSet3Activity recordTimeSetActivity;
        public getThread(RecordTimeSet3Activity recordTimeSetActivity) {
            this.recordTimeSetActivity = recordTimeSetActivity;
        }
        @Override
        public void run() {
            if(recordTimeSetActivity.activity == 1){
                CmdUtil.CMD_Get_VideoRecord_Plan(index);
                CmdUtil.CMD_Get_RecQuality(index);
            }else{
                CmdUtil.CMD_Get_AlertTime_Info(index);
            }
        }
    }

    class setThread extends Thread {
        private RecordTimeSet3Activity recordTimeSetActivity;
        public setThread(RecordTimeSet3Activity recordTimeSetActivity) {
            this.recordTimeSetActivity = recordTimeSetActivity;
        }

        @Override
        public void run() {
                try {
                    // Radio codes sent to the device: all-day 1, custom 2, none 3; no selection
                    // falls back to 1.
                    int mode2 = 1;
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.rb_none:
                            mode2 = 3;
                            break;
                        case R.id.rb_custom:
                            mode2 = 2;
                            break;
                        case R.id.rb_allday:
                            mode2 = 1;
                            break;
                        default:
                            mode2 = 1;
                            break;
                    }
                    // The seven-character cycle is read back as base 2, so "0000101" is sent as 5,
                    // reversing the handler's conversion.
                    int cycle2 = Integer.parseInt(cycle, 2);
                    String time3 = hour1+":"+minute1+":00";
                    String time4 = hour2+":"+minute2+":00";
                    // In recording mode quality is sent as a second command after the plan; alarm
                    // mode sends only the plan.
                    if(activity == 1) {////录像计划
                        CmdUtil.CMD_Set_Record_Plan(index, mode2, time3, time4, cycle2);
                        CmdUtil.CMD_Set_RecQuality(index,quality);
                    }else{
                        CmdUtil.CMD_Set_MD_Plan(index, mode2, time3, time4, cycle2);
                    }
                } catch (Exception e) {
                    Utils.log(4, TAG, " " + e.getMessage());
                    e.printStackTrace();
                }
        }

    }

    /**
     * Formats a Date as "yyyy-MM-dd HH:mm" in the default time zone after logging its
     * milliseconds.
     */
    private String getTime(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    /**
     * Converts "yyyyMMddHHmm" text to "yyyy-MM-dd HH:mm"; on a parse failure it logs the stack
     * trace and returns an empty string.
     */
    private String getShowTimeString(String timeString) {
        String timeString2 = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            Date date = sdf.parse(timeString);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            timeString2 = sdf2.format(date);
            Utils.log(1, TAG, "getShowTimeString: " + timeString2);
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.toString());
            StackTraceElement[] as = e.getStackTrace();
            for (int i = 0; i < as.length; i++) {
                Utils.log(4, TAG, " " + as[i]);
            }
            e.printStackTrace();
        }
        return timeString2;
    }

    /**
     * Does the reverse of getShowTimeString: "yyyy-MM-dd HH:mm" to "yyyyMMddHHmm", returning an
     * empty string when parsing fails.
     */
    private String getSetTimeString(String timeString) {
        String timeString2 = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = sdf.parse(timeString);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmm");
            timeString2 = sdf2.format(date);
            Utils.log(1, TAG, "getSetTimeString: " + timeString2);
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.toString());
            StackTraceElement[] as = e.getStackTrace();
            for (int i = 0; i < as.length; i++) {
                Utils.log(4, TAG, " " + as[i]);
            }
            e.printStackTrace();
        }
        return timeString2;
    }

    /**
     * Parses "HH:mm" with no date, so the result is milliseconds from the epoch for that time on
     * the first day of 1970 in the default time zone; it returns 0 when parsing fails.
     */
    private long getTimeSec(String timeString){
        long timeString2 = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date date = sdf.parse(timeString);
            timeString2 = date.getTime();
            Utils.log(1, TAG, "getTimeSec: " + timeString2);
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.toString());
            StackTraceElement[] as = e.getStackTrace();
            for (int i = 0; i < as.length; i++) {
                Utils.log(4, TAG, " " + as[i]);
            }
            e.printStackTrace();
        }
        return timeString2;
    }
}
