/*
 * Shows a month calendar and 24 hour cells for the device at the given position in
 * MainActivity.list, and asks that device for its recording history with NetCore command 856. The
 * reply arrives on m_handler, which parses it into a 31-character month string and a 24-character
 * day string of '0', '1' and '2' flags that color the day and hour cells. year, month and date
 * hold the displayed month and the chosen day, and every request reads them, whether it comes from
 * CmdThread, the month buttons or a day tap. chsmonth and chsday keep the last reply so taps can
 * redraw from it, and a tapped hour with a nonzero flag opens PlayRecordingActivity. The handler
 * must be registered on the device before a request is sent, so that the reply reaches this
 * screen.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.DevTypeUtil;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

import java.util.Calendar;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class PlaybackActivity extends Activity implements View.OnClickListener
{

	/**
	 * These three values match the characters '2', '1' and '0' in the history strings, and they
	 * choose the background drawable for a day or hour cell.
	 */
	public final static int ALERT_TYPE_EVENT = 0x02;
	public final static int ALERT_TYPE_NORMAL = 0x01;
	public final static int ALERT_TYPE_NULL = 0x00;
	private Calendar cal;
	/**
	 * These fields hold the flags from the last 856 reply and stay null until the first reply
	 * arrives; DayClickListener and HourClickListener both check for that.
	 */
	char[] chsday;
	char[] chsmonth;
	private int year;
	private int month;
	/**
	 * This is the selected day of the month (1-based); drawDayNumber lowers it when the displayed
	 * month is shorter.
	 */
	private int date = 1;
	private TextView dateText;
	private ImageView nextBtn;
	private ImageView preBtn;
	private LinearLayout dateLayout;
	private LinearLayout hourLayout;
	private HorizontalScrollView scroll;
	private TextView[] dayText;
	private TextView[] hourText;
	private String[] dayName;
	private String[] outDayName;
	private DayClickListener dayClickListener;
	private ImageView nextHourBtn;
	private ImageView preHourBtn;
	private DisplayMetrics outMetrics;
	private int screenWidth;
	private LinearLayout ll_video;
	/**
	 * This is the index into MainActivity.list; it is passed on unchanged to
	 * PlayRecordingActivity.
	 */
	private int position = 0;
	private DeviceInfo ipcInfo;
	String resultday;
	String resultmonth;
    private String TAG = "PlaybackActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_activity_layout);
		init();
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);

		if (MainActivity.list != null)
		{
			ipcInfo = MainActivity.list.get(position);
			// The handler is set before CmdThread starts, so the 856 reply is delivered to
			// m_handler and not lost.
			ipcInfo.setHandlerActivity(m_handler);
			// The first history request, for the date init set from today, is sent on a background
			// thread.
			CmdThread cmd = new CmdThread(this);
			cmd.start();

		}
		else
		{
			Utils.log(4, TAG, "----- Main list is null!");
			finish();
			return;
		}

		Utils.log(1, TAG, "======onCreate");

		if (DevTypeUtil.isBatteryDevtype(ipcInfo.getDeviceIdType()))
		{
			ll_video.setVisibility(View.GONE);
		}

	}

	/**
	 * drawDayName and drawDayWidget must run before drawDayNumber, because drawDayNumber writes
	 * into the dayText cells that drawDayWidget creates.
	 */
	private void init()
	{

		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;

		dateText = (TextView) findViewById(R.id.date_text);
		preBtn = (ImageView) findViewById(R.id.pre_btn);
		nextBtn = (ImageView) findViewById(R.id.next_btn);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		preHourBtn = (ImageView) findViewById(R.id.pre_hour_btn);
		nextHourBtn = (ImageView) findViewById(R.id.next_hour_btn);
		preHourBtn.setOnClickListener(this);
		nextHourBtn.setOnClickListener(this);
		dayClickListener = new DayClickListener();
		dateLayout = (LinearLayout) findViewById(R.id.date_layout);
		hourLayout = (LinearLayout) findViewById(R.id.hour_layout);
		scroll = (HorizontalScrollView) findViewById(R.id.hour_scroll);

		ll_video = (LinearLayout) findViewById(R.id.ll_video);
		// 42 cells form the calendar grid: 6 rows of 7 days.
		dayText = new TextView[42];
		dayName = new String[42];
		outDayName = new String[42];

		hourText = new TextView[24];
		drawDayName();
		drawDayWidget();
		cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		date = cal.get(Calendar.DATE);
		// Calendar months are 0-based, so one is added for display; January (month 0) shows as
		// year-1.
		dateText.setText(year + "-" + (month + 1));
		drawDayNumber(year, month);
		drawHour();

	}

	/**
	 * Adds one header row with an equally weighted, centered cell for each name in the day_name
	 * array.
	 */
	private void drawDayName()
	{
		String[] name = this.getResources().getStringArray(R.array.day_name);
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < name.length; i++)
		{
			TextView text = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			text.setLayoutParams(params);
			text.setTextColor(this.getResources().getColor(R.color.day_name));
			text.setText(name[i]);
			text.setGravity(Gravity.CENTER);
			layout.addView(text);
		}
		dateLayout.addView(layout);
	}

	/**
	 * Adds 6 rows of 7 equally weighted cells; the cell at row j and column i is stored at
	 * dayText[j*7+i].
	 */
	private void drawDayWidget()
	{
		int index = 0;
		for (int j = 0; j < 6; j++)
		{
			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < 7; i++)
			{
				TextView text = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				text.setLayoutParams(params);
				text.setBackgroundResource(R.drawable.in_day);
				text.setGravity(Gravity.CENTER);
				layout.addView(text);
				dayText[index] = text;
				index++;
			}
			dateLayout.addView(layout);
		}
	}

	private void drawDayNumber(int year, int month)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		// DAY_OF_WEEK counts from 1 with Sunday first, so this is the grid column of the 1st; for
		// a month that starts on Wednesday it is 3.
		int firstIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int maxNumber = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Keeps the chosen day inside the new month; for example, day 31 becomes 30 when moving to
		// a 30-day month.
		if (date > maxNumber)
		{
			date = maxNumber;
		}
		Calendar cal2 = Calendar.getInstance();
		// month-1 can be -1 for January; the default lenient Calendar rolls that over to December
		// of the year before.
		cal2.set(year, month - 1, 1);
		int preMax = cal2.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Both arrays are cleared first, because a shorter month or a different first column would
		// otherwise leave names from the previous month.
		for (int i = 0; i < dayName.length; i++)
		{
			dayName[i] = null;
			outDayName[i] = null;
		}
		int k = 1;
		// Example: with firstIndex 3 and 30 days, dayName[3..32] gets 1 through 30.
		for (int i = firstIndex; i < (firstIndex + maxNumber); i++)
		{
			dayName[i] = k + "";
			k++;
		}

		// The leading cells show the last days of the previous month; with preMax 31 and
		// firstIndex 3, outDayName[0..2] gets 29, 30 and 31.
		k = preMax - firstIndex + 1;
		int outk = 0;
		for (int i = k; i <= preMax; i++, outk++)
		{
			outDayName[outk] = i + "";
		}
		k = 1;
		// The cells after the last day show 1, 2 and so on of the next month, up to cell 41.
		for (int i = firstIndex + maxNumber; i < 42; i++)
		{
			outDayName[i] = k + "";
			k++;
		}
		// The first pass draws days of this month and makes them tappable; cells without a day
		// lose their listener, so days from other months do nothing when tapped. The second pass
		// then styles those other-month cells.
		for (int i = 0; i < dayText.length; i++)
		{
			String name = dayName[i];
			if (name != null)
			{
				// Day numbers are padded to two digits; DayClickListener reads them back with
				// Integer.parseInt, which turns "05" into 5.
				if (name.length() == 1)
				{
					name = "0" + name;
				}
				dayText[i].setText(name);
				dayText[i].setBackgroundResource(R.drawable.in_day);
				dayText[i].setTextColor(this.getResources().getColor(R.color.in_day_name));
				dayText[i].setOnClickListener(dayClickListener);
			}
			else
			{
				dayText[i].setText("");
				dayText[i].setOnClickListener(null);
			}
		}
		for (int i = 0; i < dayText.length; i++)
		{
			String name = outDayName[i];
			if (name != null)
			{
				if (name.length() == 1)
				{
					name = "0" + name;
				}
				dayText[i].setText(name);
				dayText[i].setBackgroundResource(R.drawable.out_day);
				dayText[i].setTextColor(this.getResources().getColor(R.color.out_day_name));
			}
		}
	}

	/**
	 * Builds 24 hour cells in the horizontal scroll, labeled 00:00 to 23:00; each listener holds
	 * its own hour index.
	 */
	private void drawHour()
	{
		for (int i = 0; i < 24; i++)
		{
			TextView hour = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 10, 0);
			hour.setLayoutParams(params);
			hour.setBackgroundResource(R.drawable.hour);
			hour.setTextColor(this.getResources().getColor(R.color.in_day_name));
			hour.setGravity(Gravity.CENTER);
			hour.setOnClickListener(new HourClickListener(i));
			if (i < 10)
			{
				hour.setText("0" + i + ":00");
			}
			else
			{
				hour.setText(i + ":00");
			}
			hourLayout.addView(hour);
			hourText[i] = hour;
		}
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
				case R.id.pre_btn:
					// Going back from January moves to December of the year before; next_btn below
					// does the opposite. Both then redraw the grid and request history for the
					// clamped date.
					if (month == 0)
					{
						year -= 1;
						month = 11;
					}
					else
					{
						month -= 1;
					}
					dateText.setText(year + "-" + (month + 1));
					drawDayNumber(year, month);
					fresh(date);
					break;
				case R.id.next_btn:
					if (month == 11)
					{
						year += 1;
						month = 0;
					}
					else
					{
						month += 1;
					}
					dateText.setText(year + "-" + (month + 1));
					drawDayNumber(year, month);
					fresh(date);
					break;
				case R.id.pre_hour_btn:
					// The hour strip scrolls by half the screen width in either direction.
					scroll.smoothScrollBy(-screenWidth / 2, 0);
					break;
				case R.id.next_hour_btn:
					scroll.smoothScrollBy(screenWidth / 2, 0);
					break;
			}
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Records the tapped day, redraws day and hour flags from the last reply (or all as null when
	 * no reply has come yet), and then requests the history for the new date.
	 */
	class DayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Utils.log(1, TAG, "DayClickListener into");
			
			// The tapped cell gets the select background at once; the flag redraw below may
			// replace it with one of the alert select drawables.
			v.setBackgroundResource(R.drawable.alert_day_select);
			TextView text = (TextView) v;
			String n = (String) text.getText();
			date = Integer.parseInt(n);
			//draw alertday and alerthour first, after send request 
			if(chsmonth!=null && chsday!=null){
				//draw alertday and alerthour
				for (int i = 0; i < chsmonth.length; i++)
				{
					// Index i in chsmonth is the day of the month minus one; drawAlertDay adds the
					// grid offset.
					if ('1' == chsmonth[i])
						drawAlertDay(i, PlaybackActivity.ALERT_TYPE_NORMAL);
					else if ('2' == chsmonth[i])
						drawAlertDay(i, PlaybackActivity.ALERT_TYPE_EVENT);
					else if ('0' == chsmonth[i])
						drawAlertDay(i, PlaybackActivity.ALERT_TYPE_NULL);
				}
				// Hour drawing stops at whichever is shorter, the reply string or the 24 hour
				// cells.
				for (int i = 0; i < chsday.length && i < hourText.length; i++)
				{
					if ('1' == chsday[i])
						drawAlertHour(i, PlaybackActivity.ALERT_TYPE_NORMAL);
					else if ('2' == chsday[i])
						drawAlertHour(i, PlaybackActivity.ALERT_TYPE_EVENT);
					else if ('0' == chsday[i])
						drawAlertHour(i, PlaybackActivity.ALERT_TYPE_NULL);
				}
			}else{

				// With no reply yet, all 31 possible days and 24 hours are drawn in the null
				// style; days past the grid are skipped inside drawAlertDay.
				for(int i=0;i<31;i++)
				{
					drawAlertDay(i, ALERT_TYPE_NULL);
				}
				
				for(int i=0;i<24;i++)
				{
					drawAlertHour(i, ALERT_TYPE_NULL);
				}
				
			}
			
			fresh(date);

		}
	}

	/**
	 * Sends command 856 with the year, the 1-based month and the given day, on the calling UI
	 * thread; the answer comes back to m_handler as case 856. A negative return only sets command
	 * state 2 on the device and sends nothing more.
	 */
	private void fresh(int date)
	{
		int ret = 0;
		int nIndex = ipcInfo.getIndex();
		// command: get recording history
		int nCmdNo = 856;
		

		String sTemp = Commond.GET_REC_HISTORY_CMD_BODY(Integer.toString(year),Integer.toString(month+1),Integer.toString(date));

		ret = NetCore.NMSendCmd(nIndex, nCmdNo, sTemp, sTemp.length());

		if (ret < 0)
		{
			ipcInfo.setCmd(2);
			
			return;
		}
	}

	/**
	 * index is the 0-based day of the month, moved by the first column of the displayed month;
	 * with firstIndex 3, day index 0 goes to cell 3. Cells past 41 are ignored. The cell of the
	 * selected date gets the select variant of the same alert type.
	 */
	private void drawAlertDay(int index, int alertType)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		int firstIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
		index = index + firstIndex;
		if (index < dayText.length)
		{
			if (alertType == ALERT_TYPE_NORMAL)
			{
				dayText[index].setBackgroundResource(R.drawable.alert_normal_day);
			}
			else if (alertType == ALERT_TYPE_EVENT)
			{
				dayText[index].setBackgroundResource(R.drawable.alert_event_day);
			}
			else if (alertType == ALERT_TYPE_NULL)
			{
				dayText[index].setBackgroundResource(R.drawable.alert_null_day);
			}
			if(index == firstIndex+date-1)
			{
				switch(alertType)
				{
				case ALERT_TYPE_EVENT:
					dayText[firstIndex+date-1].setBackgroundResource(R.drawable.alert_event_day_select);
					break;
				case ALERT_TYPE_NORMAL:
					dayText[firstIndex+date-1].setBackgroundResource(R.drawable.alert_normal_day_select);
					break;
				case ALERT_TYPE_NULL:
					dayText[firstIndex+date-1].setBackgroundResource(R.drawable.alert_null_day_select);
					break;
				}
				
			}
		}

	}

	/**
	 * index is the hour from 0 to 23; callers keep it within hourText.
	 */
	private void drawAlertHour(int index, int alertType)
	{
		if (alertType == ALERT_TYPE_NORMAL)
		{
			hourText[index].setBackgroundResource(R.drawable.alert_normal_hour);
		}
		else if (alertType == ALERT_TYPE_EVENT)
		{
			hourText[index].setBackgroundResource(R.drawable.alert_event_hour);
		}
		else if (alertType == ALERT_TYPE_NULL)
		{
			hourText[index].setBackgroundResource(R.drawable.alert_null_hour);
		}
	}

	class HourClickListener implements View.OnClickListener
	{
		int Hour = -1;

		public HourClickListener(int i)
		{
			Hour = i;
		}

		@Override
		public void onClick(View v)
		{

			// Playback opens only after a reply has arrived and only when that hour's flag is not
			// '0'; otherwise the tap does nothing.
			if(Hour>= 0 && chsday!=null && chsday.length > Hour )
			{
				if(chsday[Hour] != '0')
				{
					Intent intent = new Intent(PlaybackActivity.this, PlayRecordingActivity.class);
					intent.putExtra("hour", "" + Hour);
					intent.putExtra("year", Integer.toString(year));
					intent.putExtra("month", Integer.toString(month + 1));
					intent.putExtra("day", Integer.toString(date));
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		}

	}

	/**
	 * Runs on the main thread. what 3 means sending failed, and the screen shows a toast and
	 * closes. what 856 carries the reply string, which is parsed and drawn. Any exception is
	 * logged, so a bad reply does not crash the activity.
	 */
	Handler m_handler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			try
			{
				
				
				int CmdType = msg.what;
				
				switch (CmdType)
				{
					// sending failed
					case 3:
					{
						Toast.makeText(PlaybackActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
						finish();
						break;
					}
					// recording history result
					case 856:
					{
						String resp = (String) msg.obj;
						Utils.log(1, TAG, "=========resp:" + resp);
						
						// The parsed map is read for the keys "month" and "day".
						HashMap<String,String> retstring = Commond.GET_REC_HISTORY_CMD_RESULT(resp,resp.length());
						String resultmonth = retstring.get("month");
						if(resultmonth != null)
						{			
							Utils.log(1, TAG, "month:"+resultmonth);
							
							// This local array shadows the field; it is copied into the field so
							// that later taps can redraw from it.
							char chsmonth[] = resultmonth.toCharArray();
							
							PlaybackActivity.this.resultmonth = resultmonth;
							
							PlaybackActivity.this.chsmonth = chsmonth;
							
							// Day cells are drawn only when the month string has exactly 31 flags;
							// a string of any other length is stored but not drawn.
							if(resultmonth.length() ==31)
							{
								for (int i = 0; i < resultmonth.length(); i++)
								{
									if ('1' == chsmonth[i])
										PlaybackActivity.this.drawAlertDay(i, ALERT_TYPE_NORMAL);
									else if ('2' == chsmonth[i])
										PlaybackActivity.this.drawAlertDay(i, ALERT_TYPE_EVENT);
									else if ('0' == chsmonth[i])
										PlaybackActivity.this.drawAlertDay(i, ALERT_TYPE_NULL);
								}
							}
							// The day string is read only when a month string is present, and it
							// is drawn only when it has exactly 24 flags.
							String resultday = retstring.get("day");
							if(resultday!= null)
							{							
								Utils.log(1, TAG, "day:"+resultday);
								
								char chsday[] = resultday.toCharArray();
								
								PlaybackActivity.this.resultday = resultday;
								
								PlaybackActivity.this.chsday = chsday;
								
								if(resultday.length()==24)
								{
									for (int i = 0; i < resultday.length(); i++)
									{
										if ('1' == chsday[i])
											PlaybackActivity.this.drawAlertHour(i, ALERT_TYPE_NORMAL);
										else if ('2' == chsday[i])
											PlaybackActivity.this.drawAlertHour(i, ALERT_TYPE_EVENT);
										else if ('0' == chsday[i])
											PlaybackActivity.this.drawAlertHour(i, ALERT_TYPE_NULL);
									}
								}
							}
						}
						break;
					}
				}
				
			}
			catch (Exception e)
			{
				Utils.log(4, TAG, " "+e.getMessage()) ;
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		// The handler is registered again on every resume so that replies come back here after
		// another screen has been shown. A device status other than 3 or 4 closes the screen;
		// otherwise the heartbeat thread is started.
		ipcInfo.setHandlerActivity(m_handler);
		if (ipcInfo.getStatus() != 3 && ipcInfo.getStatus() != 4)
		{
			finish();
		}
		else
		{
			Utils.startHeartThread();
			Utils.log(1, TAG, "onResume()");
		}
		
	}
	
	/**
	 * Sends the same command 856 as fresh, but off the UI thread; it is used for the first request
	 * from onCreate.
	 */
	class CmdThread extends Thread{
		public CmdThread(PlaybackActivity activity){
		}
		@Override
		public void run(){
			int ret = 0;
			int nIndex = ipcInfo.getIndex();
			// command: get recording history
			int nCmdNo = 856;

			// Reads year, month and date as set by init, so it asks for today's history.
			String sTemp = Commond.GET_REC_HISTORY_CMD_BODY(Integer.toString(year),Integer.toString(month+1),Integer.toString(date));

			ret = NetCore.NMSendCmd(nIndex, nCmdNo, sTemp, sTemp.length());

			if (ret < 0)
			{
				ipcInfo.setCmd(2);
				
				return;
			}
			
		}
	}

}
