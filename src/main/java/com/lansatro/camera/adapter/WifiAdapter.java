/*
 * Lists device IDs as rows, each with an icon chosen from a matching list of type codes and the
 * text "ID " followed by the ID. devices_Data sets the row count, and devices_Type is read at the
 * same position, so it needs at least as many entries. getView inflates available_device_list only
 * when there is no view to recycle.
 */
package com.lansatro.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.camera.R;

import java.util.ArrayList;

public class WifiAdapter extends BaseAdapter {

	ArrayList<String> devices_Data;
	/**
	 * Type code per device at the same index as devices_Data; 0 selects device_ap, and any other
	 * value selects device_route.
	 */
	ArrayList<Integer> devices_Type;
	private LayoutInflater layoutInflater;
	private Context context;

	public WifiAdapter(Context context, ArrayList<String> devices_Data,
			ArrayList<Integer> devices_Type) {
		this.context = context;
		this.devices_Data = devices_Data;
		this.layoutInflater = LayoutInflater.from(context);
		this.devices_Type = devices_Type;
	}

	@Override
	public int getCount() {
		return devices_Data.size();
	}

	@Override
	public Object getItem(int position) {
		return devices_Data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.available_device_list, null);
			holder = new ViewHolder();
			holder.deviceImg = ((ImageView) convertView
					.findViewById(R.id.device_img));
			holder.deviceTxt = ((TextView) convertView
					.findViewById(R.id.device_text));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The Integer is unboxed for the comparison, so a null entry would throw.
		if (devices_Type.get(position) == 0) {
			holder.deviceImg.setImageResource(R.drawable.device_ap);
		} else {
			holder.deviceImg.setImageResource(R.drawable.device_route);
		}
		// An ID of "A1" shows as "ID A1".
		holder.deviceTxt.setText("ID " + devices_Data.get(position));
		return convertView;
	}

	class ViewHolder {
		ImageView deviceImg;
		TextView deviceTxt;
	}

}
