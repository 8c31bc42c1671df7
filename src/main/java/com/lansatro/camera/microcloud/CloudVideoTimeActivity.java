/*
 * Shows a month calendar grid and a scrolling row of 24 hour cells for one camera, marking the
 * days and hours that have cloud recordings. Tapping a marked hour opens a playback screen.
 * onCreate takes the device from MainActivity.list and builds a storage blob client from that
 * device's cloud plan data cached in MqttUtils; if no plan data is cached, it asks for it over
 * MQTT instead. A background CloudInfoRunnable then lists the blobs for the shown year-month and
 * turns them into per-day status through CloudUtils. It posts message 1 so that fresh repaints on
 * the main thread. The fields year, month, date, cloudMDayStatuses, chsmonth and chsday are shared
 * by the handler, the click listeners and the drawing methods: fresh and the 872/874 handler cases
 * write chsmonth and chsday, and the listeners read them.
 */
package com.lansatro.camera.microcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.microcloud.util.CloudUtils;
import com.lansatro.camera.mqtt.MqttManager;
import com.lansatro.camera.mqtt.MqttUtils;
import com.lansatro.camera.mqtt.bean.CloudMealInfoGet;
import com.lansatro.camera.mqtt.bean.CloudMealInfoGetBack;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Utils;
import com.lansatro.ieaglecam.gzcloud.CloudService;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * The lint warning is suppressed because m_handler is an anonymous inner Handler that holds a
 * reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class CloudVideoTimeActivity extends Activity implements android.view.View.OnClickListener {
	private HorizontalScrollView scroll;
	private TextView dateText;
	private ImageView preBtn;
	private ImageView nextBtn;
	/**
	 * Selected day of the month, 1-based. init sets it to today and DayClickListener changes it.
	 * It is used as index date - 1 into cloudMDayStatuses and as grid cell weekToday + date - 1.
	 */
	private int date = 1;
	private ImageView preHourBtn;
	private ImageView nextHourBtn;
	/** 日期布局 */
	private LinearLayout dateLayout;
	private LinearLayout hourLayout;
	private DayClickListener dayClickListener;
	/** 包含日期的组件 */
	private TextView[] dayText;
	/** 小时的组件 */
	private TextView[] hourText;
	/** 本月显示的日 */
	private String[] dayName;
	/** 上月和下月显示的日 */
	private String[] outDayName;
	private Calendar cal;
	private int year;
	private int month;
	private DisplayMetrics outMetrics;
	// 屏幕的宽度
	private int screenWidth;
	// 传过来的IPC列表位置
	private int position = 0;
	// 列表中的单个IPC信息
	private DeviceInfo ipcInfo;
	/**
	 * Status chars '0', '1' or '2', one per day of the shown month (chsmonth) and one per hour of
	 * the selected day (chsday). HourClickListener opens playback only for hours whose char is not
	 * '0'.
	 */
	char[] chsmonth, chsday;
	String resultmonth, resultday;
	/**
	 * Per-day status where index i is day i + 1, each entry carrying a per-hour array. It is set
	 * to null on every month change, so fresh paints an empty grid until a new listing finishes.
	 */
	CloudUtils.CloudMDayStatus[] cloudMDayStatuses;

	private String TAG = "CloudVideoTimeActivity";

	/**
	 * Built by createBlob. CloudInfoRunnable only logs and does nothing else while blobClient is
	 * still null.
	 */
	CloudStorageAccount account;
	CloudBlobClient blobClient;
	String storageConnectionString = "";
	String accountname = " ";
	String endpointStuffix = " ";
	String accoutKet = " ";

	/**
	 * 报警类型：无
	 */
	public final static int ALERT_TYPE_NULL = 0;
	/**
	 * 报警类型：普通
	 */
	public final static int ALERT_TYPE_NORMAL = 1;
	/**
	 * 报警类型：事件
	 */
	public final static int ALERT_TYPE_EVENT = 2;

	/**
	 * Created while the activity is constructed, so it runs on the main thread; background threads
	 * send messages here whenever views must change.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				JSONObject obj;
				switch (msg.what) {
				case 1:
					// Sent after cached or freshly listed month statuses are stored in
					// cloudMDayStatuses.
					fresh(date);
					break;
				case 103:
					// Rebuilds the client from plan data that is now cached and starts another
					// month listing. The MQTT request in createBlob set MqttUtils.handler to this
					// handler.
					createBlob();
					new Thread(new CloudInfoRunnable()).start();
					break;
				case 872:
					try {
						String resp2 = (String) msg.obj;
						Utils.log(1, TAG, "resp:" + resp2);

						obj = CmdUtil.GET_CMD_RESULT(resp2);

						// org.json getString throws when the key is absent; the inner catch then
						// logs and drawing is skipped.
						if (obj.getString("month") != null) {

							String month = obj.getString("month");
							if (month != null) {
								Utils.log(1, TAG, "month:" + month);
								char[] chs = month.toCharArray();
								resultmonth = month;
								chsmonth = chs;
								// Only a 31-char string is drawn, char i marking day i + 1; a
								// string of any other length leaves the grid unchanged. Example: a
								// string starting "201" marks day 1 as event, day 2 as empty and
								// day 3 as normal.
								for (int i = 0; i < month.length()
										&& month.length() == 31; i++) {
									if ('1' == chs[i]) {
										drawAlertDay(i, ALERT_TYPE_NORMAL);
									} else if ('2' == chs[i]) {
										drawAlertDay(i, ALERT_TYPE_EVENT);
									} else if ('0' == chs[i]) {
										drawAlertDay(i, ALERT_TYPE_NULL);
									}
								}
							}
						}
					} catch (Exception e) {
						Utils.log(4, TAG, "js get error");
					}

					break;
				// Same scheme as 872, but for the selected day's hours: the "day" string must be
				// exactly 24 chars, one per hour.
				case 874:
					try {
						String resp2 = (String) msg.obj;
						Utils.log(1, TAG, "resp:" + resp2);

						obj = CmdUtil.GET_CMD_RESULT(resp2);

						if (obj.get("day") != null) {

							String day = obj.getString("day");
							if (day != null) {
								Utils.log(1, TAG, "day:" + day);
								char[] chs = day.toCharArray();
								resultday = day;
								chsday = chs;
								for (int i = 0; i < day.length()
										&& day.length() == 24; i++) {
									if ('1' == chs[i]) {
										drawAlertHour(i, ALERT_TYPE_NORMAL);
									} else if ('2' == chs[i]) {
										drawAlertHour(i, ALERT_TYPE_EVENT);
									} else if ('0' == chs[i]) {
										drawAlertHour(i, ALERT_TYPE_NULL);
									}
								}
							}
						}
					} catch (Exception e) {
						Utils.log(4, TAG, "js get error");
					}
					break;
				}

			} catch (Exception e) {
				Utils.log(4, TAG, " " + e.getMessage());
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudback_activity_layout);
		// 初始化组件
		init();
		// 获取从列表传过来的Ipc位置信息
		Intent intent = getIntent();
		// Index into MainActivity.list chosen on the caller's list; it defaults to 0 when the
		// extra is absent.
		position = intent.getIntExtra("position", 0);
		// 获取当前选中的Ipc信息
		if (MainActivity.list != null) {
			ipcInfo = MainActivity.list.get(position);
			// 设置Ipc的Handler
			ipcInfo.setHandlerActivity(m_handler);
		} else {
			Utils.log(4, TAG, "----- Main list is null!");
			// 如果没有Ipc列表没有获取成功，直接退出
			this.finish();
			return;
		}

		// Statuses cached from an earlier visit are painted at once, while the listing started
		// below refreshes them.
		if (ipcInfo.cloudMDayStatuses != null
				&& ipcInfo.cloudMDayStatuses.length > 0) {
			cloudMDayStatuses = ipcInfo.cloudMDayStatuses;
			Message m = new Message();
			m.what = 1;
			m_handler.sendMessage(m);
		}
		createBlob();
		new Thread(new CloudInfoRunnable()).start();
	}

	/**
	 * Returns true both when the client was built and when a plan request was queued instead. It
	 * returns false only when building the string, decoding the key or parsing throws.
	 */
	private boolean createBlob() {
		try {
			// Retrieve storage account from connection-string.
			// Create the blob client.
			if (MqttUtils.cloudMealInfoGetBackHashMap.containsKey(ipcInfo
					.getDeviceId())) {
				accountname = MqttUtils.cloudMealInfoGetBackHashMap.get(
						ipcInfo.getDeviceId()).getData().getAccountname();
				// Removes "<accountname>.blob." from the stored suffix so that only the domain
				// part remains. Example: accountname "acct" and value "acct.blob.x.y" give "x.y".
				endpointStuffix = MqttUtils.cloudMealInfoGetBackHashMap.get(
						ipcInfo.getDeviceId()).getData().getEndpointsuffix()
						.replace(accountname + ".blob.", "");
				// The stored public key is passed with the device id through
				// CloudService.decodeKey before it goes into the connection string.
				accoutKet = new CloudService().decodeKey(
						MqttUtils.cloudMealInfoGetBackHashMap.get(
								ipcInfo.getDeviceId()).getData().getPublickey(),
						ipcInfo.getDeviceId());

				storageConnectionString = "DefaultEndpointsProtocol=https;AccountName="
						+ accountname
						+ ";AccountKey="
						+ accoutKet
						+ ";EndpointSuffix=" + endpointStuffix;

				Utils.log(1, TAG, "account:" + accountname);

				account = CloudStorageAccount.parse(storageConnectionString);
				blobClient = account.createCloudBlobClient();
			} else {
				// No plan data is cached yet, so the request is sent on a worker thread, and only
				// when the MQTT client is connected. blobClient stays null until a later
				// createBlob succeeds.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Utils.log(1, TAG, "createBlob===mqtt是否连接");
						if (MqttUtils.client != null
								&& MqttUtils.client.isConnected()) {
							Utils.log(1, TAG, "===发送云套餐请求");
							// Routes the MQTT reply, including message 103, to this activity's
							// handler.
							MqttUtils.handler = m_handler;
							CloudMealInfoGet cloudInfo = new CloudMealInfoGet();
							cloudInfo.setMsgid(MqttUtils.mqttMsgCount + "");
							// Makes sure the device holds a non-null plan object tagged with the
							// current message count.
							if (ipcInfo.cloudMealInfoGetBack == null) {
								// 初始化一个套餐信息
								ipcInfo.cloudMealInfoGetBack = new CloudMealInfoGetBack();
								ipcInfo.cloudMealInfoGetBack
										.setMsgid(MqttUtils.mqttMsgCount + "");
							}

							CloudMealInfoGet.DataBean dataBean = new CloudMealInfoGet.DataBean();
							dataBean.setCameraid(MqttManager.APPID);
							dataBean.setQuerryid(ipcInfo.getDeviceId());
							cloudInfo.setData(dataBean);
							MqttUtils.sentMessage(MqttManager.appTotic,
									cloudInfo);
						}
					}
				}).start();
				return true;
			}
			return true;
		} catch (Exception e) {
			Utils.log(4, TAG, "ConnectionString parse error!");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		// The order here matters: the arrays must exist before drawDayWidget fills dayText and
		// drawDayNumber reads dayName, and year and month must be set before drawDayNumber runs.
		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;// 屏幕宽(像素，如：480px)
		dateText = (TextView) findViewById(R.id.date_text);
		preBtn = (ImageView) findViewById(R.id.pre_btn);
		nextBtn = (ImageView) findViewById(R.id.next_btn);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		preHourBtn = (ImageView) findViewById(R.id.pre_hour_btn);
		nextHourBtn = (ImageView) findViewById(R.id.next_hour_btn);
		preHourBtn.setOnClickListener(this);
		nextHourBtn.setOnClickListener(this);
		// 创建日期点击监听器对象
		dayClickListener = new DayClickListener();
		dateLayout = (LinearLayout) findViewById(R.id.date_layout);
		hourLayout = (LinearLayout) findViewById(R.id.hour_layout);
		scroll = (HorizontalScrollView) findViewById(R.id.hour_scroll);
		// 42 cells = 6 rows × 7 columns, which is enough for any month whose 1st falls on any
		// weekday.
		dayText = new TextView[42];
		dayName = new String[42];
		outDayName = new String[42];
		hourText = new TextView[24];
		drawDayName();
		drawDayWidget();
		// 获取日历的一个实例
		cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		date = cal.get(Calendar.DATE);
		dateText.setText(year + "-" + (month + 1));
		drawDayNumber(year, month);
		drawHour();
	}

	/** 绘制周的名称 */
	private void drawDayName() {
		String[] nameArray = getResources().getStringArray(R.array.day_name);
		LinearLayout yeartitleLayout = new LinearLayout(this);
		yeartitleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		yeartitleLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < nameArray.length; i++) {
			TextView text = new TextView(this);
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A weight of 1 on every label splits the row width equally between the weekday names.
			para.weight = 1;
			text.setLayoutParams(para);
			text.setTextColor(this.getResources().getColor(R.color.day_name));
			text.setText(nameArray[i]);
			text.setGravity(Gravity.CENTER);
			yeartitleLayout.addView(text);
		}
		dateLayout.addView(yeartitleLayout);
	}

	/** 绘制日期组件 */
	private void drawDayWidget() {
		int count = 0;
		// 动态创建组件将其添加到布局中
		for (int i = 0; i < 6; i++) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < 7; j++) {
				TextView text = new TextView(this);
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				para.weight = 1;
				text.setLayoutParams(para);
				text.setBackgroundResource(R.drawable.in_day);
				text.setGravity(Gravity.CENTER);
				linearLayout.addView(text);
				dayText[count] = text;
				count++;
			}
			dateLayout.addView(linearLayout);
		}
	}

	/** 绘制月的组件 */
	private void drawDayNumber(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1); // 把日期设置为当月第一天
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so weekToday is the 0-based column of the 1st.
		// Example: a month starting on Wednesday gives 3.
		int weekToday = cal.get(Calendar.DAY_OF_WEEK) - 1;// 获取是当月1号位于周几
		int countDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH); // 获取当月最大天数
		// 获取上个月数
		Calendar proCal = Calendar.getInstance();
		proCal.set(Calendar.MONTH, month - 1);
		int countProDay = proCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 把上个月的页面清空
		for (int k = 0; k < dayName.length; k++) {
			dayName[k] = null;
			outDayName[k] = null;
		}
		int tmpDay = 1;
		for (int i = weekToday; i < weekToday + countDay; i++) {
			dayName[i] = String.valueOf(tmpDay);
			tmpDay++;
		}
		// 上个月留下日
		tmpDay = 0;
		// Fills the leading cells with the last weekToday days of the previous month. Example:
		// countProDay 30 and weekToday 3 put 28, 29 and 30 into cells 0 to 2.
		for (int i = countProDay - weekToday + 1; i <= countProDay; i++) {
			outDayName[tmpDay] = String.valueOf(i);
			tmpDay++;
		}
		// 下个月显示的日
		tmpDay = 1;
		// Trailing cells after the last day are numbered 1, 2, … up to cell 41.
		for (int i = weekToday + countDay; i < 42; i++) {
			outDayName[i] = String.valueOf(tmpDay);
			tmpDay++;
		}
		// The first pass styles the in-month cells and removes click listeners from all other
		// cells. The second pass greys out the cells of the neighbouring months, which therefore
		// stay unclickable.
		for (int i = 0; i < dayText.length; i++) {// 先设置本月的日
			String label = dayName[i];
			if (label != null) {
				// The zero padding is for display only; DayClickListener parses "05" back to 5.
				if (label.length() == 1)
					label = "0" + label; // 在日期小于10时前面补上0
				dayText[i].setText(label);
				dayText[i].setBackgroundResource(R.drawable.in_day);
				dayText[i].setTextColor(this.getResources().getColor(
						R.color.in_day_name));
				dayText[i].setOnClickListener(dayClickListener);
			} else {
				dayText[i].setText("");// 把上个月的页面清空
				dayText[i].setOnClickListener(null);
			}
		}
		for (int i = 0; i < dayText.length; i++) {// 设置显示上月留下和下月显示的日
			String label = outDayName[i];
			if (label != null) {
				if (label.length() == 1)
					label = "0" + label; // 在日期小于10时补0
				dayText[i].setText(label);
				dayText[i].setBackgroundResource(R.drawable.out_day);
				dayText[i].setTextColor(this.getResources().getColor(
						R.color.out_day_name));
			}
		}
	}

	private void drawHour() {
		for (int i = 0; i < 24; i++) {
			TextView text = new TextView(this);
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A 10-pixel right margin separates the hour cells inside the horizontal scroll view.
			para.setMargins(0, 0, 10, 0);
			text.setLayoutParams(para);
			text.setBackgroundResource(R.drawable.hour);
			text.setTextColor(this.getResources().getColor(R.color.in_day_name));
			text.setGravity(Gravity.CENTER);
			// Each listener keeps its own hour index 0 to 23, which matches the index into chsday.
			text.setOnClickListener(new HourClickListener(i));
			if (i < 10)
				text.setText("0" + i + ":00");
			else
				text.setText(i + ":00");
			hourLayout.addView(text);
			hourText[i] = text;
		}
	}

	/** 日期的点击监听器 */
	class DayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Paints the month and hour marks from the current chsmonth and chsday (or empty marks
			// when either is null). fresh then repaints from cloudMDayStatuses and rebuilds chsday
			// for the new date when statuses exist.
			Utils.log(1, TAG, "DayClickListener into");
			// This highlight lasts only until drawAlertDay replaces it with the matching select
			// drawable for the new date.
			v.setBackgroundResource(R.drawable.alert_day_select);
			TextView text = (TextView) v;
			date = Integer.parseInt((String) text.getText());
			if (chsmonth != null && chsday != null) {
				for (int i = 0; i < chsmonth.length; i++) {
					if ('1' == chsmonth[i]) {
						drawAlertDay(i, ALERT_TYPE_NORMAL);
					} else if ('2' == chsmonth[i]) {
						drawAlertDay(i, ALERT_TYPE_EVENT);
					} else if ('0' == chsmonth[i]) {
						drawAlertDay(i, ALERT_TYPE_NULL);
					}
				}
				for (int i = 0; i < chsday.length; i++) {
					if ('1' == chsday[i]) {
						drawAlertHour(i, ALERT_TYPE_NORMAL);
					} else if ('2' == chsday[i]) {
						drawAlertHour(i, ALERT_TYPE_EVENT);
					} else if ('0' == chsday[i]) {
						drawAlertHour(i, ALERT_TYPE_NULL);
					}
				}
			} else {
				for (int i = 0; i < 31; i++) {
					drawAlertDay(i, ALERT_TYPE_NULL);
				}

				for (int i = 0; i < 24; i++) {
					drawAlertHour(i, ALERT_TYPE_NULL);
				}
			}
			fresh(date);
		}
	}

	/** hour的点击监听器 */
	class HourClickListener implements View.OnClickListener {
		/**
		 * Stays -1 until the constructor sets it; negative values never launch playback.
		 */
		int Hour = -1;

		public HourClickListener(int hour) {
			super();
			Hour = hour;
		}

		@Override
		public void onClick(View v) {
			// Example: Hour 7, month index 2 and date 5 send "07", "03" and "05", with the year as
			// plain digits.
			if (Hour >= 0 && chsday != null && chsday.length > Hour
					&& chsday[Hour] != '0') {
				Intent it = new Intent(CloudVideoTimeActivity.this,
						CloudRecording3Activity.class);
				it.putExtra("hour",
						"" + (Hour < 10 ? ("0" + Hour) : ("" + Hour)));
				it.putExtra("year", Integer.toString(year));
				it.putExtra("month", (((month + 1) < 10 ? ("0" + (month + 1))
						: ("" + (month + 1)))));
				it.putExtra("day", ((date < 10 ? ("0" + date) : ("" + date))));
				it.putExtra("position", position);
				startActivity(it);
			}
		}
	}

	// 上月、下月按钮的点击监听
	@Override
	public void onClick(View v) {
		try {
		// Month changes wrap around the year boundary: month index 0 goes back to December of year
		// - 1. Statuses are cleared so the grid shows empty until the new listing posts message 1.
		switch (v.getId()) {
		case R.id.pre_btn:
			if (month == 0) { // 向上一月跳转
				year -= 1;
				month = Calendar.DECEMBER;
			} else {
				month -= 1;
			}
			dateText.setText(year + "-" + (month + 1));
			drawDayNumber(year, month);
			ipcInfo.cloudMDayStatuses = null;
			cloudMDayStatuses = null;
			fresh(date);
			new Thread(new CloudInfoRunnable()).start();
			break;
		case R.id.next_btn:// 向下一月跳转
			if (month == Calendar.DECEMBER) {
				year += 1;
				month = Calendar.JANUARY;
			} else {
				month += 1;
			}
			dateText.setText(year + "-" + (month + 1));
			drawDayNumber(year, month);// 绘制日期
			ipcInfo.cloudMDayStatuses = null;
			cloudMDayStatuses = null;
			fresh(date);
			new Thread(new CloudInfoRunnable()).start();
			break;
		case R.id.pre_hour_btn:
			// Each press scrolls the hour row by half the screen width.
			scroll.smoothScrollBy(-screenWidth / 2, 0);
			break;
		case R.id.next_hour_btn:
			scroll.smoothScrollBy(screenWidth / 2, 0);
			break;
		}
		}catch(Exception e) {
			
		}
	}

	/**
	 * 绘制日报警点
	 * 
	 * @param day
	 *            日
	 * @param type
	 *            报警点类型
	 */
	private void drawAlertDay(int day, int type) {
		// 绘制日报警点
		Calendar cal = Calendar.getInstance();
		// day is a 0-based day of the month; it is shifted by the column of the 1st to find its
		// grid cell. Example: weekToday 3 and day 0 give cell 3. Only the grid length bounds the
		// index.
		cal.set(year, month, 1); // 把日期设置为当月第一天
		int weekToday = cal.get(Calendar.DAY_OF_WEEK) - 1;
		day = day + weekToday;
		if (day < dayText.length) {
			if (type == ALERT_TYPE_NORMAL) {
				// Normal and event marks share one drawable; only empty days look different.
				dayText[day].setBackgroundResource(R.drawable.alert_event_day);
			} else if (type == ALERT_TYPE_EVENT) {
				dayText[day].setBackgroundResource(R.drawable.alert_event_day);
			} else if (type == ALERT_TYPE_NULL) {
				dayText[day].setBackgroundResource(R.drawable.alert_null_day);
			}
			// The selected date gets the select variant of the same mark type.
			if (day == (weekToday + date - 1)) {
				// select day
				switch (type) {
				case ALERT_TYPE_NULL:
					dayText[weekToday + date - 1]
							.setBackgroundResource(R.drawable.alert_null_day_select);
					break;
				case ALERT_TYPE_NORMAL:
					dayText[weekToday + date - 1]
							.setBackgroundResource(R.drawable.alert_event_day_select);
					break;
				case ALERT_TYPE_EVENT:
					dayText[weekToday + date - 1]
							.setBackgroundResource(R.drawable.alert_event_day_select);
					break;
				}
			}
		}
	}

	/**
	 * 绘制日小时报警点
	 * 
	 * @param hour
	 *            小时
	 * @param type
	 *            报警点类型
	 */
	private void drawAlertHour(int hour, int type) {
		// 绘制小时报警点
		if (type == ALERT_TYPE_NORMAL) {
			// hour must be 0 to 23 because it indexes hourText directly; normal and event share
			// one drawable.
			hourText[hour].setBackgroundResource(R.drawable.alert_event_hour);
		} else if (type == ALERT_TYPE_EVENT) {
			hourText[hour].setBackgroundResource(R.drawable.alert_event_hour);
		} else if (type == ALERT_TYPE_NULL) {
			hourText[hour].setBackgroundResource(R.drawable.alert_null_hour);
		}
	}

	private void fresh(int date) {
		// Clears every mark first, so days and hours missing from the status data show as empty.
		int i = 0;
		for (i = 0; i < 31; i++) {
			drawAlertDay(i, ALERT_TYPE_NULL);
		}

		for (i = 0; i < 24; i++) {
			drawAlertHour(i, ALERT_TYPE_NULL);
		}
		if (cloudMDayStatuses != null) {
			// chsmonth and chsday are rebuilt only when statuses exist; otherwise they keep their
			// previous values.
			chsmonth = new char[cloudMDayStatuses.length];
			for (i = 0; i < cloudMDayStatuses.length; i++) {
				switch (cloudMDayStatuses[i].status) {
				case 1:
					drawAlertDay(i, ALERT_TYPE_NORMAL);
					chsmonth[i] = '1';
					break;
				case 2:
					drawAlertDay(i, ALERT_TYPE_EVENT);
					chsmonth[i] = '2';
					break;
				default:
					drawAlertDay(i, ALERT_TYPE_NULL);
					chsmonth[i] = '0';
					break;
				}
			}

			// Example: date 5 reads cloudMDayStatuses[4].hour. A date outside the list leaves the
			// hour row empty.
			if (date > 0 && date <= cloudMDayStatuses.length) {
				// 根据 日期、报警状态，绘制小时报警点
				chsday = new char[cloudMDayStatuses[date - 1].hour.length];
				for (i = 0; i < cloudMDayStatuses[date - 1].hour.length; i++) {
					switch (cloudMDayStatuses[date - 1].hour[i]) {
					case 1:
						drawAlertHour(i, ALERT_TYPE_NORMAL);
						chsday[i] = '1';
						break;
					case 2:
						drawAlertHour(i, ALERT_TYPE_EVENT);
						chsday[i] = '2';
						break;
					default:
						drawAlertHour(i, ALERT_TYPE_NULL);
						chsday[i] = '0';
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers the handler again each time the screen comes back to the foreground, for
		// example after returning from playback.
		ipcInfo.setHandlerActivity(m_handler);
		Utils.startHeartThread();
		Utils.log(1, TAG, "onResume()");
	}

	class CmdThread extends Thread {
		@Override
		public void run() {
			int Index = ipcInfo.getIndex();
			// Builds "yyyyMMdd000001". Example: month index 2 and date 5 give year + "0305000001".
			// The same request is then sent with type 1 and type 2.
			String YMDTimes = "" + year
					+ ((month + 1) < 10 ? ("0" + (month + 1)) : ""+(month+1))
					+ ((date < 10 ? ("0" + date) : ""+date)) + "000001";

			CmdUtil.CMD_Get_CloudVideoData_Info(Index, YMDTimes, 1);
			CmdUtil.CMD_Get_CloudVideoData_Info(Index, YMDTimes, 2);
		}
	}

	class CloudInfoRunnable implements Runnable {
		@Override
		public void run() {
			try {
				if (blobClient != null) {
					Utils.log(1, TAG,
							" ========to get blob status for month");
					// The container is "camera" plus the six characters of the device id at
					// indexes 5 to 10. A shorter id throws, and the catch below only logs it.
					String cont = "camera"
							+ ipcInfo.getDeviceId().substring(5, 11);
					// Get a reference to a container.
					// The container name must be lower case
					CloudBlobContainer container = blobClient
							.getContainerReference(cont);

					List<String> mLlist = new ArrayList<String>();
					// The prefix is "yyyy-MM-", so only blobs for the shown month are listed.
					// Example: month index 2 gives year + "-03-".
					String start = "" + year
							+ "-"
							+ (((month + 1) < 10) ? ("0" + (month + 1))
									: (month + 1)) + "-";

					Log.e("aaa", "start time:" + start);
					int i = 0;
					// Passing false asks for a hierarchical listing. Block blobs contribute their
					// name and any other item contributes its full URI.
					for (ListBlobItem blobItem : container.listBlobs(start,
							false)) {
						if (blobItem instanceof CloudBlockBlob) {
							CloudBlockBlob blob = (CloudBlockBlob) blobItem;
							i++;
							Log.e("aaa", "id2:" + i + "---" + blob.getName());
							mLlist.add(blob.getName());
						} else {
							i++;
							Log.e("aaa", "id1:" + i + "---"
									+ blobItem.getUri().toString());
							mLlist.add(blobItem.getUri().toString());
						}
					}
					CloudUtils cloudUtils = new CloudUtils();
					cloudMDayStatuses = cloudUtils.getMonthStatus(mLlist, false);
					// The result is also stored on the device, so a later onCreate can paint it at
					// once.
					ipcInfo.cloudMDayStatuses = cloudMDayStatuses;
					Message m = new Message();
					m.what = 1;
					m_handler.sendMessage(m);

				} else {
					Utils.log(1, TAG, " blobClient is null!");
				}
			} catch (Exception e) {
				Utils.log(4, TAG, " " + e.toString());
			}
		}
	}
}
