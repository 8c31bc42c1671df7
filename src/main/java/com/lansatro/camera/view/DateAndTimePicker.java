package com.lansatro.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lansatro.camera.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog with five wheels (year, month, day, hour, minute) for picking a date and time, the
 * counterpart of PeriodTimePicker. It opens on the phone's current date and time. The public
 * fields always hold the wheels' values, zero-padded to two digits (four for the year), and the
 * day wheel is cut to the length of the chosen month. The caller's listener handles OK.
 */
public class DateAndTimePicker {

	private static final int FIRST_YEAR = 2000;
	private static final int LAST_YEAR = 2037;

	Dialog mDateDialog;
	Context context;
	PickerView yearView, monthView, dayView, hourView, minView;

	public String years;
	public String month;
	public String day;
	public String hour;
	public String min;

	public DateAndTimePicker(Context context, View.OnClickListener onEnsure) {
		this.context = context;
		Calendar now = Calendar.getInstance();
		// The year is clamped into the wheel's range so the wheel can find it: 2040 opens on 2037.
		years = "" + Math.max(FIRST_YEAR, Math.min(LAST_YEAR, now.get(Calendar.YEAR)));
		month = pad(now.get(Calendar.MONTH) + 1);
		day = pad(now.get(Calendar.DAY_OF_MONTH));
		hour = pad(now.get(Calendar.HOUR_OF_DAY));
		min = pad(now.get(Calendar.MINUTE));

		mDateDialog = new Dialog(context, R.style.mydialog);
		mDateDialog.setCancelable(true);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		// years and month must be set before the day wheel, whose length daysInMonth takes from
		// them.
		yearView = addWheel(wheels, range(FIRST_YEAR, LAST_YEAR), years, 1.4f);
		monthView = addWheel(wheels, range(1, 12), month, 1f);
		dayView = addWheel(wheels, range(1, daysInMonth()), day, 1f);
		hourView = addWheel(wheels, range(0, 23), hour, 1f);
		minView = addWheel(wheels, range(0, 59), min, 1f);
		root.addView(wheels);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDateDialog.dismiss();
			}
		});
		Button ensure = new Button(context);
		ensure.setText(android.R.string.ok);
		// Only Cancel dismisses here; on OK the caller's listener decides.
		ensure.setOnClickListener(onEnsure);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		buttons.addView(cancel, lp);
		buttons.addView(ensure, new LinearLayout.LayoutParams(lp));
		root.addView(buttons);
		mDateDialog.setContentView(root);
	}

	private PickerView addWheel(LinearLayout parent, List<String> values, String value, float weight) {
		PickerView wheel = new PickerView(context);
		wheel.setData(values);
		// Must come after setData, which resets the selection to the middle. An index of -1 is
		// ignored.
		wheel.setSelected(values.indexOf(value));
		wheel.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Any wheel change rereads all five, because year and month decide the day wheel's
				// length.
				readWheels();
			}
		});
		parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		return wheel;
	}

	/** Copies the wheels into the fields, cutting the day wheel to the chosen month's length. */
	private void readWheels() {
		years = yearView.getSelectItem();
		month = monthView.getSelectItem();
		int days = daysInMonth();
		// The day is kept within the new month: the 31st in February 2023 becomes the 28th.
		int d = Math.min(Integer.parseInt(dayView.getSelectItem()), days);
		// setData moves the selection to the middle, so the clamped day is set again after it.
		dayView.setData(range(1, days));
		dayView.setSelected(d - 1);
		day = pad(d);
		hour = hourView.getSelectItem();
		min = minView.getSelectItem();
	}

	private int daysInMonth() {
		Calendar c = Calendar.getInstance();
		// clear() keeps leftover fields from the current time out of the result. February 2024
		// gives 29.
		c.clear();
		c.set(Integer.parseInt(years), Integer.parseInt(month) - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static List<String> range(int from, int to) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(pad(i));
		}
		return list;
	}

	private static String pad(int v) {
		return v < 10 ? "0" + v : "" + v;
	}

	public void show() {
		mDateDialog.show();
	}

	public Dialog getmDateDialog() {
		return mDateDialog;
	}

	/** The picked date and time as "MM-dd-yyyy HH:mm", e.g. "03-07-2024 09:05". */
	public String getString() {
		// The order is month, day, year.
		return month + "-" + day + "-" + years + " " + hour + ":" + min;
	}
}
