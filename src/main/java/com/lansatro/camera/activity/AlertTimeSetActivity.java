/*
 * Lets the user view and edit an alert time window (start and end as hour:minute) and an on/off
 * switch for one device taken from MainActivity.list. On create it points the device's handler at
 * this activity and queries the current setting on a background thread. The handler's 880 response
 * fills the shared hour/minute fields, the label and the switch. Choosing a period in
 * PeriodTimePicker or toggling the switch sends a set command from a new thread, which reads those
 * same fields. Handler code 3 shows a disconnect toast and closes the screen.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.PeriodTimePicker;
import com.lansatro.camera.view.SwitchButton;

import java.util.HashMap;

public class AlertTimeSetActivity extends Activity {
	String TAG ="AlertTimeSetActivity";
    LinearLayout ll_time_set;
    TextView tv_time;
    SwitchButton sw;
    PeriodTimePicker pk;
    /**
     * hour1/minute1 hold the start and hour2/minute2 the end, as two-digit strings; the handler
     * and the picker write them, and setThread joins them into "HHMM".
     */
    String hour1= "00"; 
    String hour2 = "00";
    String minute1 = "00";
    String minute2 = "00";
    private int position;
    private int index;
    private DeviceInfo device;
    @SuppressLint("HandlerLeak")
    Handler  handler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
            super.handleMessage(msg); 
            try {
            	String resp = (String)msg.obj;
                Utils.log(1, TAG, "resp:" +resp );
   
                switch (msg.what) {
	                // alert time query response
	                case 880:
	                	// The reply is accepted only when both times are exactly four characters,
	                	// e.g. starttime "0830" gives hour1 "08" and minute1 "30".
	                	HashMap<String, String> keyValue = CmdUtil.getHashMap(resp);
	                	 if(keyValue.containsKey("starttime")
	                			 &&keyValue.containsKey("endtime")
		                		 &&keyValue.get("starttime").length()==4
		                		 &&keyValue.get("endtime").length()==4){
	                		 String starttime = keyValue.get("starttime");
	                		 String endTime = keyValue.get("endtime");
	                		 hour1= starttime.substring(0,2);
			                 minute1 = starttime.substring(2);
			                 hour2 = endTime.substring(0,2);
			                 minute2 = endTime.substring(2);
			                 tv_time.setText(hour1+":"+minute1+"-"+hour2+":"+minute2);
			                if(keyValue.containsKey("enabled")
			                		){
			                			// The switch is on only when the enabled value ends with
			                			// "1".
			                			sw.setState(keyValue.get("enabled").endsWith("1")?true:false);
			                   }
	                		 }
	                	break;
	                // alert time set response
	                case 878:
	                	break;
	                // link exception
	                case 3:
	                	Toast.makeText(AlertTimeSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
	                	finish();
	                	break;
                }
            } catch (Exception e) {
                // Any failure, such as a non-String obj or a missing key, is logged with the
                // command code and each stack frame instead of crashing the UI thread.
                Utils.log(4, TAG,"cmd:"+msg.what+"--resp:"+ (String)msg.obj+"----"+e.toString());
                for(int i=0;i<e.getStackTrace().length;i++){
                	Utils.log(4, TAG," " +e.getStackTrace()[i]);
                }
                e.printStackTrace();
            }
        } 
    }; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_time_set);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        device = MainActivity.list.get(position);
        // Routes this device's responses to this activity's handler; it has to be set before the
        // query on the last line of onCreate is sent.
        device.setHandlerActivity(handler);
        index  = device.getIndex();
        ll_time_set = (LinearLayout) findViewById(R.id.ll_time_set);
        tv_time = (TextView) findViewById(R.id.tv_time);
        sw = (SwitchButton) findViewById(R.id.sw);
        sw.setOnChangeListener(new SwitchButton.OnChangeListener() {
			
			@Override
			public void onChange(SwitchButton sb, boolean s) {
				// Each toggle resends the whole current period together with the new switch state.
				new Thread(new setThread()).start();
			}
		});
        pk =new PeriodTimePicker(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pk.getmDateDialog().dismiss();
				// An hour ending in "24" has its minutes forced to "00", so a pick of 24:30
				// becomes 24:00.
				if(pk.hour1.endsWith("24")){
					if(!pk.minute1.equals("00"))
						pk.minute1 = "00";
				}
				if(pk.hour2.endsWith("24")){
					if(!pk.minute2.equals("00"))
						pk.minute2 = "00";
				}
				hour1 = pk.hour1;
				hour2 = pk.hour2;
				minute1 = pk.minute1;
				minute2 = pk.minute2;
				tv_time.setText(hour1+":"+minute1+"-"+hour2+":"+minute2);
				// Choosing a period also turns the alert on before the set command goes out.
				sw.setState(true);
				new Thread(new setThread()).start();
				 Utils.log(1, TAG, "period:"+pk.getPeriod());
            }
		}, false);
        ll_time_set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pk.show();
				// The dialog is preset with the currently shown period.
				pk.setPeriod(hour1, hour2,minute1,minute2);
			}
		});
        // Initial query; its result comes back through the handler as code 880.
        new Thread(new getThread()).start();
        
	}
	class setThread extends Thread
	{
        @Override 
        public void run() { 
        	// For hour1 "08" and minute1 "30" this gives "0830", the same format the 880 reply is
        	// parsed from.
        	String time1 = hour1+minute1;
			String time2 = hour2+minute2;
			CmdUtil.CMD_Set_AlertTime_Info(device.getIndex(),sw.getState(), time1, time2);
		 	Utils.log(1, TAG, "发送设置命令:"+time1+"--"+time2);
        }
	}
	class getThread extends Thread
	{
        @Override 
        public void run() { 
			CmdUtil.CMD_Get_AlertTime_Info(device.getIndex());
        }
	}
}
