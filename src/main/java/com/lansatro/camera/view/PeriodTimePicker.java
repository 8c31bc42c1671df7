/*
 * Wraps a dialog that picks a time range, with one tab for the start and one for the end, each
 * holding an hour picker and a minute picker. init builds the dialog and fills the hour and minute
 * lists. In quarter mode those are 00 to 24 and 00, 15, 30, 45; otherwise they are 00 to 23 and 00
 * to 59. Every picker selection calls getPeriod, which copies the four selections into the public
 * hour and minute fields. setPeriod preselects matching items. The confirm button runs the
 * caller's listener, and cancel only dismisses.
 */
package com.lansatro.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.lansatro.camera.R;
import com.lansatro.camera.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class PeriodTimePicker {
	Dialog mDateDialog;
	PickerView pickerView1;
	PickerView pickerView2;
	PickerView pickerView3;
	PickerView pickerView4;
	ArrayList<String> periodhour1;
	ArrayList<String> periodhour2;
	ArrayList<String> periodminute1;
	ArrayList<String> periodminute2;
	
	Context context;
	
	View.OnClickListener onclicklistener;
	Calendar calendar;
	String str_date;
	
	/**
	 * Hold "00" until getPeriod or setPeriod updates them, so a caller that reads them before any
	 * selection gets the defaults.
	 */
	public String hour1 = "00";
	public String hour2 = "00";	
	public String minute1 = "00";
	public String minute2 = "00";
	boolean init = false;
	public boolean isQuarter = true;
	//构造函数
	public PeriodTimePicker(Context context,View.OnClickListener listener)
	{
		this.context = context;
        this.onclicklistener = listener;
        init();
	}
	
	/**
	 * isQuarter is assigned before init, because init uses it to build the lists; the two-argument
	 * constructor keeps the default of true.
	 */
	public PeriodTimePicker(Context context,View.OnClickListener listener,boolean isQuarter)
	{
		this.context = context;
        this.onclicklistener = listener;
        this.isQuarter = isQuarter;
        init();
	}
	
	
	//初始化
	public void init(){

		// Each call builds a new dialog, new picker references and new lists, replacing those from
		// any earlier call.
		mDateDialog = new Dialog(context,R.style.mydialog);
		mDateDialog.setContentView(R.layout.period_dialog);		
		TabHost tab = (TabHost) mDateDialog.findViewById(R.id.tabhost);
		// setup() is required before addTab when the TabHost is found by id rather than provided
		// by a TabActivity.
		tab.setup();
		tab.addTab(tab.newTabSpec("tab1").setIndicator(context.getResources().getString(R.string.text_starttime)).setContent(R.id.period1));
		tab.addTab(tab.newTabSpec("tab2").setIndicator(context.getResources().getString(R.string.text_endtime)).setContent(R.id.period2));
		tab.setCurrentTab(0);
		mDateDialog.setCancelable(true);
		
		pickerView1 = (PickerView) mDateDialog.findViewById(R.id.pickerView1);
		pickerView2 = (PickerView) mDateDialog.findViewById(R.id.pickerView2);
		pickerView3 = (PickerView) mDateDialog.findViewById(R.id.pickerView3);
		pickerView4 = (PickerView) mDateDialog.findViewById(R.id.pickerView4);
		
		periodhour1 = new ArrayList<String>();
		periodhour2 = new ArrayList<String>();
		periodminute1 = new ArrayList<String>();
		periodminute2 = new ArrayList<String>();
		if(isQuarter)
		{
			for (int i = 0; i <= 24; i++) {
				// Values below 10 get a leading "0", so every entry has two digits, for example 7
				// becomes "07".
				if (i < 10) {
					periodhour1.add("0" + i);
					periodhour2.add("0" + i);
				} else {
					periodhour1.add("" + i);
					periodhour2.add("" + i);
				}
			}
			
			// Stepping by 15 gives the minute entries "00", "15", "30" and "45".
			for (int i = 0; i < 60; i+=15) {
				if (i < 10) {
					periodminute1.add("0" + i);
					periodminute2.add("0" + i);
				} else {
					periodminute1.add("" + i);
					periodminute2.add("" + i);
				}
			}
		}
		else
		{
			for (int i = 0; i <= 23; i++) {
				if (i < 10) {
					periodhour1.add("0" + i);
					periodhour2.add("0" + i);
				} else {
					periodhour1.add("" + i);
					periodhour2.add("" + i);
				}
			}
			
			for (int i = 0; i < 60; i++) {
				if (i < 10) {
					periodminute1.add("0" + i);
					periodminute2.add("0" + i);
				} else {
					periodminute1.add("" + i);
					periodminute2.add("" + i);
				}
			}
		}

		// pickerView1 and pickerView2 hold the first hour and minute; pickerView3 and pickerView4
		// hold the second hour and minute.
		pickerView1.setData(periodhour1);
		pickerView3.setData(periodhour2);

		pickerView2.setData(periodminute1);
		pickerView4.setData(periodminute2);
		Button ensure = (Button) mDateDialog.findViewById(R.id.ensure);
		Button cancel = (Button) mDateDialog.findViewById(R.id.cancel);
		
		// Any single selection refreshes all four fields; the returned string is not used here.
		pickerView1.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				getPeriod();		
			}
		});
		pickerView2.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				getPeriod();
			}
		});
		pickerView3.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				getPeriod();				
			}
		});
		pickerView4.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				getPeriod();				
			}
		});

		// The confirm button uses the caller's listener as given, so the dialog stays open unless
		// that listener dismisses it.
		ensure.setOnClickListener(onclicklistener);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.log(1, "Picker", pickerView1.getSelectItem() + "-" + pickerView2.getSelectItem());
				
				mDateDialog.dismiss();
			}
		});
		
	}
	
	public void show()
	{
		mDateDialog.show();
	}
	
	public Dialog getmDateDialog() {
		return mDateDialog;
	}

	public String getPeriod()
	{
		hour1 = pickerView1.getSelectItem();
		hour2 = pickerView3.getSelectItem();
		minute1 = pickerView2.getSelectItem();
		minute2 = pickerView4.getSelectItem();		
		
		// Example: selections 08, 30, 17 and 45 give "08:30~17:45".
		return hour1 + ":" + minute1 + "~" + hour2 + ":" + minute2;
	}
	
	public void setPeriod(String h1,String h2,String m1,String m2)
	{
		hour1 = h1;
		hour2 = h2;
		minute1 = m1;
		minute2 = m2;
		
		init = true;
		if(init)
		{
			int index = 0;
			
			// Matching is by exact string, so a value must be zero-padded like the list entries;
			// for example "8" does not match "08".
			if(periodhour1.contains(h1)){
				index = periodhour1.indexOf(h1);
				pickerView1.setSelected(index);
			}
			// A value that is not in the list leaves that picker where it was, while the field
			// still keeps the given value; for example "10" in quarter mode sets minute1 but does
			// not move pickerView2.
			if(periodminute1.contains(m1)){
				index = periodminute1.indexOf(m1);
				pickerView2.setSelected(index);
			}	
			
			if(periodhour2.contains(h2)){
				index = periodhour2.indexOf(h2);
				pickerView3.setSelected(index);
			}
			if(periodminute2.contains(m2)){
				index = periodminute2.indexOf(m2);
				pickerView4.setSelected(index);
			}
				
		}
		
	}
	
	
}
