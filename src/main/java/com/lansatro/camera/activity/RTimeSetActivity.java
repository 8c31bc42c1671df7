/*
 * Lets the user pick a start and end time and a set of repeat days, then hands them back to the
 * calling screen as a result. onCreate fills the fields from the incoming extras. The
 * PeriodTimePicker callback updates the hours and minutes, and the multi-choice dialog edits check
 * and rebuilds cycle on OK. enSure returns the same five keys that onCreate reads, with result
 * code 1.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.PeriodTimePicker;

public class RTimeSetActivity extends Activity implements View.OnClickListener {
	LinearLayout ll_cycle, ll_time;
	TextView tv_cycle, tv_starttime, tv_endtime;
	private AlertDialog alertDialog3;

	String[] items;

	String TAG = "RTimeSetActivity";

	PeriodTimePicker pk;

	String hour1 = "";
	String hour2 = "";
	String minute1 = "";
	String minute2 = "";
	/**
	 * Seven '0'/'1' characters, where position j mirrors check[j]; the default selects no days.
	 */
	String cycle = "0000000";
	/**
	 * check[0] pairs with items[0], and check[k] for k from 1 to 6 pairs with items[7-k]. The
	 * dialog, its listener and getCycleStr all use this mapping.
	 */
	int check[] = new int[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rtime_set);

		ll_cycle = (LinearLayout) findViewById(R.id.ll_cycle);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		tv_cycle = (TextView) findViewById(R.id.tv_cycle);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);

		ll_cycle.setOnClickListener(this);
		ll_time.setOnClickListener(this);

		items = RTimeSetActivity.this.getResources().getStringArray(R.array.day_text);

		pk = new PeriodTimePicker(RTimeSetActivity.this, new View.OnClickListener() {
			public void onClick(View v) {
				pk.getmDateDialog().dismiss();

				// An hour of 24 is only kept with minute 00, so 24:30 becomes 24:00.
				if (pk.hour1.endsWith("24")) {
					if (!pk.minute1.equals("00"))
						pk.minute1 = "00";
				}
				if (pk.hour2.endsWith("24")) {
					if (!pk.minute2.equals("00"))
						pk.minute2 = "00";
				}
				hour1 = pk.hour1;
				hour2 = pk.hour2;
				minute1 = pk.minute1;
				minute2 = pk.minute2;
				tv_starttime.setText(hour1 + ":" + minute1);
				tv_endtime.setText(hour2 + ":" + minute2);

				Utils.log(1, TAG, "period:" + pk.getPeriod());

			}
		}, false);

		if (getIntent() != null && getIntent().getExtras() != null) {

			Bundle data = getIntent().getExtras();

			hour1 = data.getString("hour1");
			hour2 = data.getString("hour2");
			minute1 = data.getString("minute1");
			minute2 = data.getString("minute2");
			cycle = data.getString("cycle");
			tv_starttime.setText(hour1 + ":" + minute1);
			tv_endtime.setText(hour2 + ":" + minute2);
			// cycle must hold at least seven characters, or indexing temp below throws.
			char[] temp = cycle.toCharArray();

			// Both branches copy temp[j] into check[j] for every j, so "1000001" sets check[0] and
			// check[6].
			for (int i = 0; i < 7; i++) {
				if (i == 0) {
					if (temp[0] == '1') {
						check[i] = 1;
					} else {
						check[i] = 0;
					}
				} else {
					if (temp[7 - i] == '1') {
						check[7 - i] = 1;
					} else {
						check[7 - i] = 0;
					}
				}
			}
			tv_cycle.setText(getCycleStr());

		}

	}

	public void enSure(View v) {

		Intent intent = new Intent(this, RecordTimeSet3Activity.class);
		Bundle data = new Bundle();
		data.putString("hour1", hour1);
		data.putString("hour2", hour2);
		data.putString("minute1", minute1);
		data.putString("minute2", minute2);
		data.putString("cycle", cycle);
		intent.putExtras(data);
		setResult(1, intent);
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cycle:
			
			showMutilAlertDialog(v);
			
			break;
		case R.id.ll_time:

			pk.show();
			break;

		}
	}

	public void showMutilAlertDialog(View v) {// dialog for choosing the repeat days
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Row m of the dialog shows check[0] when m is 0 and check[7-m] otherwise, matching the
		// listener below.
		boolean[] a = new boolean[7];
		for (int i = 0; i < a.length; i++) {
			if (i == 0) {
				if (check[i] == 1) {
					a[i] = true;
				} else {
					a[i] = false;
				}
			} else {
				if (check[i] == 1) {
					a[7 - i] = true;
				} else {
					a[7 - i] = false;
				}
			}
		}
		builder.setMultiChoiceItems(items, a, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {

					// Toggles take effect only when the day array has exactly seven entries.
					if (items.length == 7) {
						if (which == 0)
							check[which] = 1;
						else
							check[7 - which] = 1;
					}

				} else {
					if (items.length == 7) {
						if (which == 0)
							check[which] = 0;
						else
							check[7 - which] = 0;
					}
				}
			}
		});
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog3.dismiss();

				// cycle is rebuilt from check only on OK, while check itself changes with every
				// toggle, including toggles made before Cancel.
				cycle = "";
				for (int i = 0; i < check.length; i++)
					cycle += check[i];

				tv_cycle.setText("" + getCycleStr());
				Utils.log(4, TAG, "--------cycle:" + cycle);
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog3.dismiss();
			}
		});
		alertDialog3 = builder.create();
		alertDialog3.show();
	}

	/**
	 * Joins the selected day names: items[0] first, then items[i] for each set check[7-i]. For
	 * example, cycle "1000001" gives items[0] + " " + items[1], and no selected days gives "None".
	 */
	String getCycleStr() {

		String str = "";

		for (int i = 0; i < 7; i++) {
			if (i == 0) {
				if (check[0] == 1) {
					str += items[0];
				}
				continue;
			}

			if (check[7 - i] == 1) {
				str += " " + items[i];
			}
		}

		if (str.equals(""))
			str = "None";

		return str;
	}

}
