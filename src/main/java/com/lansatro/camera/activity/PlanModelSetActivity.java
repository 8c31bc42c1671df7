/*
 * Lets the user pick days in a grid and set a from-time and to-time by tapping separate hour and
 * minute fields, each of which opens a dropdown list. init copies the hour and minute string
 * arrays from resources into lists, then sets up the day grid and the four time fields with this
 * activity as their listener. onItemClick flips a day's "select" flag, which is kept in the
 * adapter's item map, and recolors that cell to match. onClick builds a popup as wide as the
 * tapped field and shows the hours list or the minutes list in it.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.utils.FilterPopupWindowTools;
import com.lansatro.camera.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class PlanModelSetActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener
{
	private NoScrollGridView dayGrid;
	private PlanModelDayGridAdapter dayAdapter;
	private TextView fromHour1, fromMin1;
	private TextView toHour1, toMin1;
	private FilterPopupWindowTools tools;
	private ArrayList<String> hours, minutes;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_model_set_activity_layout);
		init();
	}

	private void init()
	{
		// The resource arrays are copied into ArrayLists because showAsDropDown takes the options
		// as a list; the same two lists are shared by the from and to fields.
		hours = new ArrayList<String>();
		minutes = new ArrayList<String>();
		String[] hour = this.getResources().getStringArray(R.array.hours);
		String[] minute = this.getResources().getStringArray(R.array.minutes);
		for (int i = 0; i < hour.length; i++)
		{
			hours.add(hour[i]);
		}
		for (int i = 0; i < minute.length; i++)
		{
			minutes.add(minute[i]);
		}

		dayGrid = (NoScrollGridView) findViewById(R.id.day_grid);
		dayGrid.setOnItemClickListener(this);
		dayAdapter = new PlanModelDayGridAdapter(this);
		dayGrid.setAdapter(dayAdapter);

		fromHour1 = (TextView) findViewById(R.id.tv_fromhour1);
		fromMin1 = (TextView) findViewById(R.id.tv_fromminute1);
		toHour1 = (TextView) findViewById(R.id.tv_tohour1);
		toMin1 = (TextView) findViewById(R.id.tv_tominute1);

		fromHour1.setOnClickListener(this);
		fromMin1.setOnClickListener(this);
		toHour1.setOnClickListener(this);
		toMin1.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		RelativeLayout l = (RelativeLayout) view.findViewById(R.id.day_layout);
		TextView mTextView = (TextView) view.findViewById(R.id.day_name);
		// Each grid item is a map whose "select" value is the string "true" or "false"; the value
		// must be present, or the equals call below throws.
		HashMap<String, Object> map = (HashMap<String, Object>) dayAdapter.getItem(position);
		// Only the exact string "false" selects the day; any other value takes the else branch and
		// resets the day to the unselected colors and "false".
		if (((String) map.get("select")).equals("false"))
		{
			l.setBackgroundColor(getResources().getColor(R.color.app_title));
			mTextView.setTextColor(getResources().getColor(R.color.app_banner_bg));
			map.put("select", "true");
		}
		else
		{
			l.setBackgroundColor(getResources().getColor(R.color.app_banner_bg));
			mTextView.setTextColor(getResources().getColor(R.color.text));
			map.put("select", "false");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_fromhour1:
				// A new popup is built on every tap and replaces the one in tools; the measured
				// width makes the dropdown as wide as the tapped field.
				tools = new FilterPopupWindowTools(this, fromHour1.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
				tools.showAsDropDown(fromHour1,hours);
				break;
			case R.id.tv_fromminute1:
				tools = new FilterPopupWindowTools(this, fromMin1.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
				tools.showAsDropDown(fromMin1,minutes);
				break;
			case R.id.tv_tohour1:
				tools = new FilterPopupWindowTools(this, toHour1.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
				tools.showAsDropDown(toHour1,hours);
				break;
			case R.id.tv_tominute1:
				tools = new FilterPopupWindowTools(this, toMin1.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
				tools.showAsDropDown(toMin1,minutes);
				break;
		}
	}

}
