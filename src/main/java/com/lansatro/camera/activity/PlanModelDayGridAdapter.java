package com.lansatro.camera.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansatro.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The seven weekday cells of PlanModelSetActivity. Each item is a map with "name" (from
 * R.array.day_text) and "select" ("true"/"false"); the activity flips "select" and recolours the
 * cell on a tap, and getView draws the same colours when a cell is bound again.
 */
public class PlanModelDayGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> days = new ArrayList<HashMap<String, Object>>();

	public PlanModelDayGridAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// One cell per entry of R.array.day_text, all unselected at first, so the count follows
		// the array.
		String[] names = context.getResources().getStringArray(R.array.day_text);
		for (String name : names) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			// "select" holds the Strings "true"/"false". getView compares with "true".equals, so a
			// Boolean TRUE would draw as unselected.
			map.put("select", "false");
			days.add(map);
		}
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder here: the views are looked up on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.plan_model_day_item, parent, false);
		}
		View layout = convertView.findViewById(R.id.day_layout);
		TextView name = (TextView) convertView.findViewById(R.id.day_name);
		HashMap<String, Object> map = days.get(position);
		name.setText((String) map.get("name"));
		// Both branches set both colours, because a recycled cell still carries the colours of the
		// cell it showed before.
		if ("true".equals(map.get("select"))) {
			layout.setBackgroundColor(context.getResources().getColor(R.color.app_title));
			name.setTextColor(context.getResources().getColor(R.color.app_banner_bg));
		} else {
			layout.setBackgroundColor(context.getResources().getColor(R.color.app_banner_bg));
			name.setTextColor(context.getResources().getColor(R.color.text));
		}
		return convertView;
	}
}
