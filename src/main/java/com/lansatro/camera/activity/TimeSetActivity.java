/*
 * Lets the user set a camera device's clock and time zone, either to the phone's current time
 * shifted into a chosen zone or to a date and time picked by hand. The device comes from
 * MainActivity.list at the intent's position, and the activity registers its handler on it.
 * onResume requests the device time, and a message with what 718 sets the checkbox from its asts
 * field, while 720 confirms a set and closes the screen. Either button fills the shared time and
 * timezone fields before a setThread sends them. Spinner selection updates OFFSET and the
 * on-screen clock, and a 10 second throttle on lastClickTime limits sends.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.AbCalendar;
import com.lansatro.camera.view.AbNumberClock;
import com.lansatro.camera.view.DateAndTimePicker;
import com.ndk.api.NetCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TimeSetActivity extends FragmentActivity implements View.OnClickListener {

	private SimpleDateFormat mFormatter = new SimpleDateFormat("MM-dd-yyyy HH:mm ");
	DeviceInfo device;
	Button time_set_quick_btn, time_set_btn;
	EditText date_editText;
	TextView date_now_text;
	/**
	 * Device time sent with the set command, as year.month.day.hour.minute.second; both set paths
	 * overwrite it before starting setThread, which reads it on another thread.
	 */
	String time = "2016.01.01.00.00.00";
	Spinner spinner;
	/**
	 * Time zone value sent to the device, taken from timezone_item; in the quick path it keeps its
	 * previous value when no entry matches.
	 */
	String timezone = "current/set";
	/**
	 * Values sent to the device; index i pairs with the label timezone_text[i] shown in the
	 * spinner, so both arrays must keep the same order and length.
	 */
	String[] timezone_item;
	String[] timezone_text;
	int position;
	/**
	 * Time in ms of the last accepted send; starting at 0 lets the first click through.
	 */
	long lastClickTime = 0;
	long currentTime = 10001;
	String TAG = "TimeSetActivity";
	int index;
	CheckBox cb_timezone;
	DateAndTimePicker DateAndTimePicker;
	RelativeLayout timezoomlayout;
	/**
	 * Milliseconds added to the current time for the quick set, computed by updateTime as the
	 * selected zone's offset minus the phone's raw offset; 0 until a zone is parsed.
	 */
	int OFFSET = 0;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:// 手机网络断开
				Toast.makeText(TimeSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				TimeSetActivity.this.finish();
				break;
			case 718:
				try {
					Utils.log(1, TAG, device.getDeviceId() + "  get time :" + msg.obj.toString());
					JSONObject js = CmdUtil.GET_CMD_RESULT(msg.obj.toString());
					try {
						// An asts of "1" checks the box and "0" clears it; any other value leaves
						// it unchanged, and a missing key makes getString throw, which is only
						// logged.
						if (js.getString("asts") != null) {
							switch (js.getString("asts")) {
							case "1":
								cb_timezone.setChecked(true);
								break;
							case "0":
								cb_timezone.setChecked(false);
								break;
							}
						}
					} catch (Exception e) {
						Log.d(TAG, " " + e.getMessage());
						e.printStackTrace();
					}
				} catch (Exception e) {
					// Reached when parsing or logging fails, for example if msg.obj is null; the
					// checkbox keeps its state.
					Utils.log(4, TAG, "js get error");
				}
				break;
			// A set-time reply counts as success whatever its content: it is logged, confirmed
			// with a toast and the screen closes.
			case 720:
				Utils.log(1, TAG, device.getDeviceId() + "  set time:" + msg.obj.toString());
				Toast.makeText(TimeSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_LONG).show();
				TimeSetActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_set);
		// addTime runs before init so numClock exists when spinner selection calls updateTime.
		addTime();
		init();
		position = getIntent().getIntExtra("position", 0);
		// The position extra must be a valid index into MainActivity.list; the default 0 picks the
		// first device.
		device = MainActivity.list.get(position);
		device.setHandlerActivity(handler);
		index = device.getIndex();
	}

	void init() {

		cb_timezone = (CheckBox) findViewById(R.id.cb_timezone);
		time_set_quick_btn = (Button) findViewById(R.id.time_set_quick_btn);
		time_set_quick_btn.setOnClickListener(this);
		time_set_btn = (Button) findViewById(R.id.time_set_btn);
		time_set_btn.setOnClickListener(this);
		date_editText = (EditText) findViewById(R.id.date_editText);
		date_now_text = (TextView) findViewById(R.id.date_now_text);
		date_now_text.setText("" + Utils.getCurrentTime(1));
		// Placeholder shown until the picker writes its value; the set button reads the picker's
		// fields, not this text.
		date_editText.setText("01-01-2016 00:00");
		date_editText.setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.spinner);
		timezone_text = getResources().getStringArray(R.array.timezone_text);
		timezone_item = getResources().getStringArray(R.array.timezone_item);
		spinner.setAdapter(new MySpinnerAdapter(this, timezone_text));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Parses the visible label for its GMT offset to shift the clock display; the
				// value sent is picked from timezone_item only when a button is pressed.
				updateTime(timezone_text[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The picker's confirm click closes its dialog and copies the chosen date and time into
		// the edit text.
		DateAndTimePicker = new DateAndTimePicker(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateAndTimePicker.getmDateDialog().dismiss();
				date_editText.setText(DateAndTimePicker.getString());
			}
		});
		timezoomlayout = (RelativeLayout) findViewById(R.id.timezoomlayout);
	}

	/**
	 * Shows each label as a plain TextView; item ids equal positions, which lets onClick turn
	 * getSelectedItemId into an index for timezone_item.
	 */
	class MySpinnerAdapter extends BaseAdapter {

		String[] list;
		Context context;

		public MySpinnerAdapter(Context c, String[] l) {
			list = l;
			context = c;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is made on every call and convertView is ignored; BaseAdapter's
			// default drop-down view reuses this method.
			TextView text = new TextView(context);
			text.setText(list[position]);
			return text;
		}

	}

	/**
	 * Builds a desk-calendar view from year digit, month and day digit images placed at fixed
	 * points and adds it to tailicontentLayout; the week image list is passed empty.
	 */
	void addTaili() {// 添加月历
		Drawable background = getResources().getDrawable(R.drawable.desk_calendar);
		Point point = new Point(60, 90);
		// 添加十个年份图片
		Drawable[] arr = { getResources().getDrawable(R.drawable.year0), getResources().getDrawable(R.drawable.year1),
				getResources().getDrawable(R.drawable.year2), getResources().getDrawable(R.drawable.year3),
				getResources().getDrawable(R.drawable.year4), getResources().getDrawable(R.drawable.year5),
				getResources().getDrawable(R.drawable.year6), getResources().getDrawable(R.drawable.year7),
				getResources().getDrawable(R.drawable.year8), getResources().getDrawable(R.drawable.year9) };
		List<Drawable> list_year = new ArrayList<Drawable>();
		for (int i = 0; i < arr.length; i++) {
			list_year.add(arr[i]);
		}

		// 设置位置
		Point point_Month = new Point(400, 90);
		// 12个月分的图片
		Drawable[] arr_m = { getResources().getDrawable(R.drawable.month1),
				getResources().getDrawable(R.drawable.month2), getResources().getDrawable(R.drawable.month3),
				getResources().getDrawable(R.drawable.month4), getResources().getDrawable(R.drawable.month5),
				getResources().getDrawable(R.drawable.month6), getResources().getDrawable(R.drawable.month7),
				getResources().getDrawable(R.drawable.month8), getResources().getDrawable(R.drawable.month9),
				getResources().getDrawable(R.drawable.month10), getResources().getDrawable(R.drawable.month11),
				getResources().getDrawable(R.drawable.month12) };
		List<Drawable> list_month = new ArrayList<Drawable>();
		for (int i = 0; i < arr_m.length; i++) {
			list_month.add(arr_m[i]);
		}
		// 日的位置设置
		Point point_Day = new Point(120, 220);
		// 0~9图片
		Drawable[] arr_d = { getResources().getDrawable(R.drawable.date0), getResources().getDrawable(R.drawable.date1),
				getResources().getDrawable(R.drawable.date2), getResources().getDrawable(R.drawable.date3),
				getResources().getDrawable(R.drawable.date4), getResources().getDrawable(R.drawable.date5),
				getResources().getDrawable(R.drawable.date6), getResources().getDrawable(R.drawable.date7),
				getResources().getDrawable(R.drawable.date8), getResources().getDrawable(R.drawable.date9) };
		List<Drawable> list_day = new ArrayList<Drawable>();
		for (int i = 0; i < arr_d.length; i++) {
			list_day.add(arr_d[i]);
		}
		// 星期的位置设置
		Point weekpoint = new Point(322, 235);
		List<Drawable> weeklist = new ArrayList<Drawable>();
		AbCalendar calendar = new AbCalendar(this, background, null, point, list_year, point_Month, list_month,
				point_Day, list_day, weekpoint, weeklist);

		LinearLayout tailicontentLayout = (LinearLayout) this.findViewById(R.id.tailicontentLayout);
		tailicontentLayout.addView(calendar);
	}

	/**
	 * Builds the digital clock from a background, a colon image and digit images 0 to 9, with an
	 * empty AM/PM list, and keeps it in numClock so updateTime can shift it.
	 */
	void addTime() {// 添加时钟

		Drawable background = getResources().getDrawable(R.drawable.timer_bg);
		Drawable colon = getResources().getDrawable(R.drawable.timer_colon);
		// 放置时钟图片
		List<Drawable> list_time = new ArrayList<Drawable>();
		List<Drawable> list_ap = new ArrayList<Drawable>();
		// 0~9图片
		Drawable[] arr_t = { getResources().getDrawable(R.drawable.time0), getResources().getDrawable(R.drawable.time1),
				getResources().getDrawable(R.drawable.time2), getResources().getDrawable(R.drawable.time3),
				getResources().getDrawable(R.drawable.time4), getResources().getDrawable(R.drawable.time5),
				getResources().getDrawable(R.drawable.time6), getResources().getDrawable(R.drawable.time7),
				getResources().getDrawable(R.drawable.time8), getResources().getDrawable(R.drawable.time9) };
		for (int i = 0; i < arr_t.length; i++) {
			list_time.add(arr_t[i]);
		}

		numClock = new AbNumberClock(this, background, colon, list_time, list_ap);
		LinearLayout timecontentLayout = (LinearLayout) this.findViewById(R.id.timecontentLayout);
		timecontentLayout.addView(numClock);
	}

	AbNumberClock numClock;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_editText:
			DateAndTimePicker.show();
			break;
		case R.id.time_set_quick_btn:
			// With the time-zone layout shown, the spinner choice is sent; otherwise the zone is
			// derived from the phone's own zone.
			if (timezoomlayout.getVisibility() == View.VISIBLE) {
				int selectedItemPosition = (int) spinner.getSelectedItemId();
				timezone = timezone_item[selectedItemPosition];
			} else {
				String timezoon = Utils.getCurrentTimeZone();
				// Only a nine-character zone such as GMT+08:00 is handled: head becomes GMT+08:
				// and foot 00. Any other length leaves timezone unchanged.
				if (timezoon.length() == 9) {
					String head = timezoon.substring(0, 7);
					String foot = timezoon.substring(7, 9);
					// With the checkbox set the zone moves one hour ahead: GMT+08: becomes GMT+09:
					// and GMT-05: becomes GMT-04:.
					if (cb_timezone.isChecked()) {
						try {
							String str = head.substring(4, 6);
							if (head.contains("+")) {
								int b = Integer.parseInt(str) + 1;
								if (b < 10) {
									head = "GMT+0" + b + ":";
								} else {
									head = "GMT+" + b + ":";
								}
							} else if (head.contains("-")) {
								int b = Integer.parseInt(str) - 1;
								if (b < 10) {
									head = "GMT-0" + b + ":";
								} else {
									head = "GMT-" + b + ":";
								}
							}
						} catch (Exception e) {
							Utils.log(4, TAG, " " + e.getMessage());
							e.printStackTrace();
						}
					}
					// Keeps the last label containing head but stops at the first that also
					// contains foot; with head GMT+05: and foot 30, a GMT+05:30 entry wins over a
					// GMT+05:00 one.
					for (int i = 0; i < timezone_text.length; i++) {
						if (timezone_text[i].contains(head)) {
							timezone = timezone_item[i];
							if (timezone_text[i].contains(foot)) {
								timezone = timezone_item[i];
								break;
							}
						}
					}
				}
			}
			currentTime = Calendar.getInstance().getTimeInMillis();
			// Accepts a send only if more than 10 s passed since the last accepted one, or the
			// clock went backwards; other clicks just show a repeat warning.
			if (currentTime - lastClickTime > 10 * 1000 || currentTime - lastClickTime < 0) {
				lastClickTime = currentTime;
				Toast.makeText(TimeSetActivity.this, R.string.alert_cmdsending, Toast.LENGTH_SHORT).show();
				Calendar calendar = Calendar.getInstance();
				// Calendar fields are read in the phone's zone, so adding OFFSET gives wall time
				// in the chosen zone: phone at GMT+08:00 and zone GMT-05:00 give OFFSET =
				// -18000000 - 28800000 = -46800000 ms, 13 hours back.
				calendar.setTimeInMillis(System.currentTimeMillis() + OFFSET);
				time = "";
				time += calendar.get(Calendar.YEAR);// 设置年份
				time += ".";
				// Each field below is zero-padded to two digits, so 5 March 2016 09:07:03 becomes
				// 2016.03.05.09.07.03.
				if (calendar.get(Calendar.MONTH) + 1 > 9) {// 设置月
					time += (calendar.get(Calendar.MONTH) + 1);
				} else {
					time += ("0" + (calendar.get(Calendar.MONTH) + 1));
				}
				time += ".";

				if (calendar.get(Calendar.DAY_OF_MONTH) > 9) {// 设置日
					time += (calendar.get(Calendar.DAY_OF_MONTH));
				} else {
					time += ("0" + calendar.get(Calendar.DAY_OF_MONTH));
				}
				time += ".";
				if (calendar.get(Calendar.HOUR_OF_DAY) > 9) {// 小时
					time += (calendar.get(Calendar.HOUR_OF_DAY));
				} else {
					time += ("0" + calendar.get(Calendar.HOUR_OF_DAY));
				}
				time += ".";
				if (calendar.get(Calendar.MINUTE) > 9) {// 分钟
					time += (calendar.get(Calendar.MINUTE));
				} else {
					time += ("0" + calendar.get(Calendar.MINUTE));
				}
				time += ".";
				if (calendar.get(Calendar.SECOND) > 9) {// 秒
					time += (calendar.get(Calendar.SECOND));
				} else {
					time += ("0" + calendar.get(Calendar.SECOND));
				}
				new setThread(TimeSetActivity.this).start();
			} else {
				Toast.makeText(TimeSetActivity.this, R.string.repeatalert, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.time_set_btn:
			currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime > 10 * 1000 || currentTime - lastClickTime < 0) {
				lastClickTime = currentTime;
				Toast.makeText(TimeSetActivity.this, R.string.alert_cmdsending, Toast.LENGTH_SHORT).show();
				// Seconds are fixed at 00; the other parts come straight from the picker's fields,
				// with no padding added here.
				time = DateAndTimePicker.years + "." + DateAndTimePicker.month + "." + DateAndTimePicker.day + "."
						+ DateAndTimePicker.hour + "." + DateAndTimePicker.min + ".00";

				// Item id equals position, so this indexes timezone_item for the label currently
				// shown.
				int selectedItemPosition = (int) spinner.getSelectedItemId();
				timezone = timezone_item[selectedItemPosition];
				new setThread(TimeSetActivity.this).start();
			} else {
				Toast.makeText(TimeSetActivity.this, R.string.repeatalert, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers the handler each time the screen returns, then requests the device time and
		// starts the heartbeat only for status 3 or 4; any other status closes the screen.
		device.setHandlerActivity(handler);
		if (device.getStatus() == 3 || device.getStatus() == 4) {
			new getThread(this).start();
			Utils.startHeartThread();
		} else {
			this.finish();
			return;
		}

	}

	/**
	 * Requests the device's time off the UI thread, using the device index.
	 */
	class getThread extends Thread {

		private TimeSetActivity timesetActivity;

		public getThread(TimeSetActivity timesetActivity) {
			this.timesetActivity = timesetActivity;
		}

		@Override
		public void run() {
			Utils.log(1, TAG, "into TimeSetActivity.getThread.run");
			CmdUtil.CMD_Get_Time(index);
		}

	}

	/**
	 * Sends the time and zone in the background; it reads time, timezone and the checkbox when it
	 * runs, so those must be set before start().
	 */
	class setThread extends Thread {

		private TimeSetActivity timesetActivity;

		public setThread(TimeSetActivity timesetActivity) {
			this.timesetActivity = timesetActivity;
		}

		@Override
		public void run() {
			Utils.log(1, TAG, "into TimeSetActivity.setThread.run");
			// Two set commands with id 720 go out: the first body holds only time and zone, the
			// second also carries the checkbox state. Only the first send's return value is
			// checked, and a negative value disconnects the device index.
			int ret = NetCore.NMSendCmd(index, 720,
					Commond.SET_DEV_TIME_CMD_BODY(time, timezone), Commond.SET_DEV_TIME_CMD_BODY(time, timezone).length());
			NetCore.NMSendCmd(index, 720,
					Commond.SET_DEV_TIME_CMD_BODY(time, timezone, cb_timezone.isChecked()),
					Commond.SET_DEV_TIME_CMD_BODY(time, timezone, cb_timezone.isChecked()).length());
			Utils.log(1, TAG, "set time: [" + Commond.SET_DEV_TIME_CMD_BODY(time, timezone, cb_timezone.isChecked())
					+ "]");
			if (ret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, TAG, "send set md cmd fail");
				return;
			}
		}
	}

	/**
	 * Reads the GMT offset from a label such as GMT-08:00, stores it relative to the phone's raw
	 * offset in OFFSET, then redraws the date text and clock with that shift. A label with no
	 * match gives 0, and with several matches the last one wins.
	 */
	private void updateTime(String s) {

		int offset = 0;
		// GMT(\-|\+)[0-9]{2,2}:[0-9]{2,2}
		try {
			Pattern pattern = Pattern.compile("GMT(\\-|\\+)[0-9]{2,2}:[0-9]{2,2}");
			Matcher matcher = pattern.matcher(s);
			while (matcher.find()) {
				int defultTimeZone = TimeZone.getDefault().getRawOffset();
				String str1 = matcher.group();
				// GMT-08:00
				String str = str1.substring(3, 4);
				String str3 = str1.substring(4, 6);
				String str4 = str1.substring(7, 9);

				if (str.equals("-")) {
					offset = -1 * (Integer.parseInt(str3) * 60 * 60 * 1000 + Integer.parseInt(str4) * 60 * 1000);
				} else if (str.equals("+")) {
					offset = 1 * (Integer.parseInt(str3) * 60 * 60 * 1000 + Integer.parseInt(str4) * 60 * 1000);
				}
				// Subtracting the phone's raw offset turns an absolute zone offset into a shift
				// from local time; getRawOffset leaves out daylight saving.
				offset = offset - defultTimeZone;
			}
			OFFSET = offset;
			date_now_text.setText("" + Utils.getCurrentDateTime("yyyy/MM/dd", offset));
			numClock.setTimeOffset(offset);
		} catch (Exception e) {
			Utils.log(1, TAG, " 时区转化：" + e.getMessage());
			e.printStackTrace();
		}
	}
}
