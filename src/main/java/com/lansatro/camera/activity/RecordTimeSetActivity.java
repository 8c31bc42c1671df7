/*
 * Edits a device's weekly schedule, either the recording plan or the alarm time window depending
 * on the "activity" intent extra, offering all-day, workday or custom per-day periods. onCreate
 * picks the device from MainActivity.list, gives it this activity's handler and starts getThread
 * to request the current schedule; the reply arrives in handleMessage, which parses it and calls
 * getTime to fill the week list and select a mode. Confirm runs setTime, which stores mode and
 * time0..time6 in fields that setThread then reads to send the set command. The worker threads
 * only send; replies and the UI updates they trigger go through the handler.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.adapter.WeekAdapter;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.WeekDay;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.FilterPopupWindowTools;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//录像计划

public class RecordTimeSetActivity extends Activity implements View.OnClickListener
{
	ListView week_list;// 星期列表
	WeekAdapter weekAdapter;
	/**
	 * Seven WeekDay entries, index 0 to 6, one per day; rebuilt by getTime from the device reply
	 * and handed to weekAdapter.
	 */
	ArrayList<WeekDay> getweekdayList;// 星期集合
	ArrayList<WeekDay> setweekdayList;
	Button ensureBtn;
	Button cancelBtn; // 确定取消按钮

	TextView tv_title;

	/**
	 * Name of the calling screen from the intent; compared with fromactivity1 (record plan,
	 * commands 834, 836, 840) and fromactivity2 (alarm time, command 854) to pick the title and
	 * the commands.
	 */
	String activity = "CameraSetActivity";
	String fromactivity1 = "CameraSetActivity";
	String fromactivity2 = "AlertSetActivity";
	private int position;
	private DeviceInfo device;
	private int index;
	private FilterPopupWindowTools tools;

	private String TAG = "RecordTimeSetActivity";

	/**
	 * Per-day command arguments, time0 for index 0 through time6 for index 6, written by setTime
	 * on the UI thread and read by setThread when it builds the set command.
	 */
	String time0;
	String time1;
	String time2;
	String time3;
	String time4;
	String time5;
	String time6;

	RadioGroup radioGroup;
	RadioButton rb_allday;
	RadioButton rb_workday;
	RadioButton rb_custom;// 三个模式

	/**
	 * Schedule mode sent with the set command: 0 custom, 1 workday, 2 all day, the same values
	 * getTime finds as the quoted first field of a reply.
	 */
	int mode = 0;
	
	String[] list;// 星期文本

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_time_set_activity_layout);

		// The day labels must be loaded before init, because init builds the adapter from them.
		list = getResources().getStringArray(R.array.day_text);

		getweekdayList = new ArrayList<WeekDay>();

		// Seven placeholder days so the adapter has rows before the device reply replaces them.
		for (int i = 0; i < 7; i++)
		{
			WeekDay tweekday = new WeekDay(i);
			getweekdayList.add(i, tweekday);
		}

		init();
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		activity = intent.getStringExtra("activity");

		// The activity extra must be present; it picks the title here and the commands sent by
		// both threads.
		if (activity.equals(fromactivity1))
		{
			tv_title.setText(R.string.plan_model_set_activity);
		} else if (activity.equals(fromactivity2))
		{
			tv_title.setText(R.string.alarmtime_model_set_activity);
		}
		// position indexes the shared device list; the device is given handler, whose
		// handleMessage processes the replies to the commands below.
		device = MainActivity.list.get(position);
		device.setHandlerActivity(handler);
		index = device.getIndex();

		// Fetches the current schedule off the UI thread; the result comes back later through
		// handler.
		Thread thread = new getThread(this);
		thread.start();
	}

	protected void init()
	{
		// 实例化列表view
		week_list = (ListView) findViewById(R.id.week_list);

		// 实例化listview适配器
		weekAdapter = new WeekAdapter(this, list, getweekdayList);
		week_list.setAdapter(weekAdapter);

		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		ensureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// 实例化checkbox
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rb_allday = (RadioButton) findViewById(R.id.rb_allday);
		rb_workday = (RadioButton) findViewById(R.id.rb_workday);
		rb_custom = (RadioButton) findViewById(R.id.rb_custom);

		// 设置checkbox模式变换监听
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{// 模式变换监听
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{

						// Only custom mode shows per-day rows; all-day and workday are fixed
						// patterns built in setTime.
						switch (checkedId)
						{
							case R.id.rb_allday://全天
								week_list.setVisibility(View.GONE);
								break;
							case R.id.rb_workday://工作日
								week_list.setVisibility(View.GONE);
								break;
							case R.id.rb_custom://自定义
								week_list.setVisibility(View.VISIBLE);
								break;
						}
					}
				});
	}

	@Override
	public void onClick(View v)
	{// 触发点击监听
		switch (v.getId())
		{
			case R.id.ensureBtn:
				setTime();
				break;
			case R.id.cancelBtn:// 取消按钮触发事件
				finish();
				break;
		}
	}

	private void setTime()
	{
		// Slot ranges count quarter hours, so 0~96 spans a whole day (96 × 15 min = 24 h). In
		// workday mode indices 0 and 6 get none and 1 to 5 get the full range; custom mode takes
		// each WeekDay's own command string from the adapter.
		switch (radioGroup.getCheckedRadioButtonId())
		{
			case R.id.rb_allday:
				mode = 2;
				time0 = "-week0 0~96";
				time1 = "-week1 0~96";
				time2 = "-week2 0~96";
				time3 = "-week3 0~96";
				time4 = "-week4 0~96";
				time5 = "-week5 0~96";
				time6 = "-week6 0~96";
				break;
			case R.id.rb_workday:
				mode = 1;
				time0 = "-week0 none";
				time1 = "-week1 0~96";
				time2 = "-week2 0~96";
				time3 = "-week3 0~96";
				time4 = "-week4 0~96";
				time5 = "-week5 0~96";
				time6 = "-week6 none";
				break;
			case R.id.rb_custom:
				mode = 0;
				time0 = weekAdapter.getWeekday().get(0).getCmd();
				time1 = weekAdapter.getWeekday().get(1).getCmd();
				time2 = weekAdapter.getWeekday().get(2).getCmd();
				time3 = weekAdapter.getWeekday().get(3).getCmd();
				time4 = weekAdapter.getWeekday().get(4).getCmd();
				time5 = weekAdapter.getWeekday().get(5).getCmd();
				time6 = weekAdapter.getWeekday().get(6).getCmd();
				break;
		}

		// The send runs on a worker thread, which reads mode and time0..time6 as set above.
		Thread thread = new setThread(this);
		thread.start();
	}



	/**
	 * Turns a parsed reply into WeekDay rows. result.get(0) is the quoted mode; in custom mode the
	 * list itself is used and arr.get(1) to arr.get(7) hold the seven days' slot strings, while
	 * for workday and all day the day strings are built here. An unrecognized mode leaves arr
	 * empty, so arr.get(1) throws and the catch only logs.
	 */
	private void getTime(ArrayList<String> result){
		try {
			ArrayList<String> arr = result;

			if (result.size() >= 1 && result.get(0).equals("\"0\"")) {
				radioGroup.check(R.id.rb_custom);
			} else {
				arr = new ArrayList<String>();
				// Workday requires at least three fields; the built list keeps index 0 empty so
				// day i still sits at arr.get(i).
				if (result.size() >= 3 && result.get(0).equals("\"1\"")) {
					//设置value值经过重新编排后后用于显示
					arr.add("");
					arr.add("");
					arr.add("0~95,");
					arr.add("0~95,");
					arr.add("0~95,");
					arr.add("0~95,");
					arr.add("0~95,");
					arr.add("");

					radioGroup.check(R.id.rb_workday);
				} else if (result.size() >= 1 && result.get(0).equals("\"2\"")) {
					//设置value值经过重新编排后后用于显示
					arr.add("");
					arr.add("0~95,");
					arr.add("0~95,");
					arr.add("0~95,");
					arr.add("0~95,");
					arr.add("0~95,");
					arr.add("0~95,");
					arr.add("0~95,");
					radioGroup.check(R.id.rb_allday);
				}
			}
			getweekdayList = new ArrayList<WeekDay>();

			// Start and end slots of one day's periods, reused from day to day; only the first i2
			// entries belong to the current day.
			String []smins1 = new String[100]; //day plan mins list
			String []emins1 = new String[100]; //day plan mins list

			Utils.log(1, TAG, "===" + "getChildCount: " + week_list.getChildCount());
			Utils.log(1, TAG, "===" + "this.list.length: " + this.list.length);
			for (int i=1;i<this.list.length + 1;i++){
				Utils.log(1, TAG, "===for: " + i);

				String value = arr.get(i);
				String []list2 = new String[100];
				// Matches either a range such as 8~35 or a lone slot such as 40, each number one
				// or two digits; the value "0~95," yields one match.
				Pattern p1 = Pattern.compile("([0-9]{1,2}~[0-9]{1,2})|[0-9]{1,2}");
				Matcher m1 = p1.matcher(value);
				int i2 = 0;
				while(m1.find()) {
					list2[i2] = m1.group();
					i2++;
				}

				for (int i4 = 0;i4<i2;i4++){

					// A lone slot n becomes the period n to n, one quarter hour long once the end
					// is made exclusive below.
					if (!list2[i4].contains("~")){
						smins1[i4] = list2[i4];
						emins1[i4] = "" + Integer.parseInt(list2[i4]);
					} else {
						Pattern p3 = Pattern.compile("[0-9]{1,2}");
						String []list4 = new String[3];
						int i5 = 0;
						Matcher m3 = p3.matcher(list2[i4]);
						while(m3.find()) {
							list4[i5] = m3.group();
							i5++;
						}
						// A range is stored only when exactly two numbers are found in it.
						if (i5 == 2){
							smins1[i4] = list4[0];
							emins1[i4] = list4[1];
						}
					}
				}
				// Day i of the reply maps to WeekDay i-1. At most three periods are read; further
				// matches are ignored.
				WeekDay weekdayTemp = new WeekDay(i-1);
				if (i2 > 0){
					// Slot to clock time: start slot s gives hour s/4 and minute (s%4)*15, and the
					// end slot is incremented to make it exclusive. Example: 8~35 gives 2:00 to
					// 9:00 (36/4 = 9), and 0~95 gives 0:00 to 24:00.
					int initstartTime = Integer.parseInt(smins1[0]);
					int h = initstartTime/4;
					int m = (initstartTime%4)*15;
					int initendTime = Integer.parseInt(emins1[0]);
					initendTime = initendTime + 1;
					int hh = initendTime/4;
					int mm = (initendTime%4)*15;


					weekdayTemp.setPeriod1(h,m,hh,mm);
					Utils.log(1, TAG, "===" + h + ":" + m + "--" + hh + ":" + mm);
					// A day with at least one period is marked checked; a day with no matches
					// stays unchecked.
					weekdayTemp.setChecked(true);

				}
				if (i2 > 1){
					int initstartTime = Integer.parseInt(smins1[1]);
					int h = initstartTime/4;
					int m = (initstartTime%4)*15;
					int initendTime = Integer.parseInt(emins1[1]);
					initendTime = initendTime + 1;
					int hh = initendTime/4;
					int mm = (initendTime%4)*15;

					weekdayTemp.setPeriod2(h,m,hh,mm);
					Utils.log(1, TAG, "===" + h + ":" + m + "--" + hh + ":" + mm);
				}
				if (i2 > 2){
					int initstartTime = Integer.parseInt(smins1[2]);
					int h = initstartTime/4;
					int m = (initstartTime%4)*15;
					int initendTime = Integer.parseInt(emins1[2]);
					initendTime = initendTime + 1;
					int hh = initendTime/4;
					int mm = (initendTime%4)*15;

					weekdayTemp.setPeriod3(h,m,hh,mm);
					Utils.log(1, TAG, "===" + h + ":" + m + "--" + hh + ":" + mm);
				}

				getweekdayList.add(i-1, weekdayTemp);
			}
			// Setting the adapter again on the list makes the rows rebuild from the new days.
			weekAdapter.setWeekday(getweekdayList);
			week_list.setAdapter(weekAdapter);

			Toast.makeText(RecordTimeSetActivity.this, R.string.record_get_success,
					Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.getMessage());
			e.printStackTrace();
		}
	}


	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			Utils.log(1, TAG, "into RecordTimeSetActivity.Handler");
			String result = (String) msg.obj;
			// msg.what carries the command code of the reply and msg.obj its text.
			int size = msg.what;
			switch (size)
			{
				// 854 answers both the alarm-time get and set requests. A reply of 20 characters
				// or fewer is taken as the set acknowledgement and closes the screen; longer
				// replies hold the schedule.
				case 854:
					Utils.log(1, TAG, "AreaTime set success===" + result);
					ArrayList<String> list2 = Commond
							.GET_REC_PLAN_CMD_RESULT(result, result.length());
					if (result.length() <= 20)
					{
						Toast.makeText(RecordTimeSetActivity.this, R.string.record_set_success,
								Toast.LENGTH_SHORT).show();
						Utils.log(1, TAG, "record set success");
						finish();
					} else
					{
						// In custom mode the two fields after the mode are removed so the seven
						// day strings move to indices 1 to 7, where getTime reads them.
						if (list2.get(0).equals("\"0\"")) {
							list2.remove(1);
							list2.remove(1);
							radioGroup.check(R.id.rb_custom);
						} else if (list2.get(0).equals("\"1\"")) {
							radioGroup.check(R.id.rb_workday);
						} else if (list2.get(0).equals("\"2\"")) {
							radioGroup.check(R.id.rb_allday);
						}

						getTime(list2);

						Utils.log(1, TAG, "views have been refreshed-----" + list2.get(0));
					}
					break;
				case 834:
					ArrayList<String> list = Commond
							.GET_REC_PLAN_CMD_RESULT(result, result.length());
					getTime(list);
					Utils.log(1, TAG, "views have been refreshed");
					break;
				case 836:
					Toast.makeText(RecordTimeSetActivity.this, R.string.record_set_success,
							Toast.LENGTH_SHORT).show();
					Utils.log(1, TAG, "record set success");
					finish();
					break;
				// 3 reports a lost connection; after finish the case falls through to default,
				// which does nothing.
				case 3:
					Toast.makeText(RecordTimeSetActivity.this, R.string.network_disconnect,
							Toast.LENGTH_LONG).show();
					finish();
				default:
					break;
			}

		}
	};

	class getThread extends Thread
	{
		private RecordTimeSetActivity recordTimeSetActivity = null;

		public getThread(RecordTimeSetActivity recordTimeSetActivity)
		{

			this.recordTimeSetActivity = recordTimeSetActivity;
		}

		public void run()
		{
			// The request code depends on the caller: 834 asks for the record plan, 854 for the
			// alarm time. A negative send result drops the connection.
			if (activity.equals(fromactivity1))
			{// rec_plan_get
				int sendok = NetCore.NMSendCmd(index, 834,
						Commond.GET_REC_PLAN_CMD_BODY(), Commond.GET_REC_PLAN_CMD_BODY().length());
				if (sendok < 0)
				{
					NetCore.NMDisConnect(index);
					Utils.log(1, TAG, "send get rec_plan cmd fail");
				}
			} else if (activity.equals(fromactivity2))
			{
				int sendok = NetCore.NMSendCmd(index, 854,
						Commond.GET_ALERT_TIME_CMD_BODY(),
						Commond.GET_ALERT_TIME_CMD_BODY().length());
				if (sendok < 0)
				{
					NetCore.NMDisConnect(index);
					Utils.log(1, TAG, "send get rec_plan cmd fail");
				}
			}
		}
	};

	class setThread extends Thread
	{
		private RecordTimeSetActivity recordTimeSetActivity = null;

		public setThread(RecordTimeSetActivity recordTimeSetActivity)
		{

			this.recordTimeSetActivity = recordTimeSetActivity;
		}

		@Override
		public void run()
		{
			// Record plan: 840 is sent first, and 836 with the schedule only if that send
			// succeeded; the 836 reply is handled as success in handleMessage. Alarm time needs
			// only the 854 command, whose short reply closes the screen.
			if (activity.equals(fromactivity1))
			{
				int sendok = NetCore.NMSendCmd(index, 840,
						Commond.SET_REC_PARA_CMD_BODY(),
						Commond.SET_REC_PARA_CMD_BODY().length());
				Utils.log(1, TAG, "send set rec_open cmd");
				if (sendok < 0)
				{
					NetCore.NMDisConnect(index);
					Utils.log(1, TAG, "send set rec_open cmd fail");
				} else
				{
					int sendok1 = NetCore.NMSendCmd(index, 836,
							Commond.SET_REC_PLAN_CMD_BODY(mode, time0, time1, time2, time3, time4,
									time5, time6),
							Commond.SET_REC_PLAN_CMD_BODY(mode, time0, time1, time2, time3, time4,
									time5, time6).length());
					Utils.log(1, TAG, "send set rec_plan cmd");
					Utils.log(1, TAG, "SET_REC_PLAN_CMD_BODY【" + Commond
							.SET_REC_PLAN_CMD_BODY(mode, time0, time1, time2, time3, time4, time5,
									time6) + "】");
					if (sendok1 < 0)
					{
						NetCore.NMDisConnect(index);
						Utils.log(1, TAG, "send set rec_plan cmd fail");
					}
				}
			} else if (activity.equals(fromactivity2))
			{
				int sendok3 = NetCore.NMSendCmd(index, 854,
						Commond.SET_ALERT_TIME_CMD_BODY(mode, time0, time1, time2, time3, time4,
								time5, time6),
						Commond.SET_ALERT_TIME_CMD_BODY(mode, time0, time1, time2, time3, time4,
								time5, time6).length());
				Utils.log(1, TAG, "send set ALERT_TIME cmd ");
				Utils.log(1, TAG, "SET_ALERT_TIME_CMD_BODY【" + Commond
						.SET_ALERT_TIME_CMD_BODY(mode, time0, time1, time2, time3, time4, time5,
								time6) + "】");
				if (sendok3 < 0)
				{
					NetCore.NMDisConnect(index);
					Utils.log(1, TAG, "send set rec_plan cmd fail");
				}
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		// The handler is registered again on every resume; status 3 or 4 keeps the screen and
		// starts the heartbeat, any other status closes it.
		device.setHandlerActivity(handler);
		super.onResume();
		if (device.getStatus() == 3
				|| device.getStatus() == 4)
		{
			Utils.startHeartThread();
		} else
		{
			finish();
		}
	}
}
