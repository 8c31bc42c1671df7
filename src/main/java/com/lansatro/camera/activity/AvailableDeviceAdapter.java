/*
 * Binds a caller-owned list of string maps to list rows, each showing a device picture and the
 * text "ID " followed by the map's "id". getView reuses a recycled row through the ViewHolder
 * stored in its tag, so the child views are looked up only when a row is first inflated.
 */
package com.lansatro.camera.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of AvailableDeviceActivity: each map holds the device "id" and its "image", a drawable id
 * written as a decimal string.
 */
public class AvailableDeviceAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public AvailableDeviceAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.available_device_list, parent, false);
			holder = new ViewHolder();
			holder.deviceImg = (ImageView) convertView.findViewById(R.id.device_img);
			holder.deviceTxt = (TextView) convertView.findViewById(R.id.device_text);
			convertView.setTag(holder);
		} else {
			// Rows created here always carry a ViewHolder tag, so this cast holds.
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> row = data.get(position);
		try {
			// A missing or non-numeric "image" makes parseInt throw, and the image is cleared so a
			// recycled row does not keep the previous row's picture.
			holder.deviceImg.setImageResource(Integer.parseInt(row.get("image")));
		} catch (NumberFormatException e) {
			holder.deviceImg.setImageDrawable(null);
		}
		// A missing "id" is shown as "ID null".
		holder.deviceTxt.setText("ID " + row.get("id"));
		return convertView;
	}

	class ViewHolder {
		ImageView deviceImg;
		TextView deviceTxt;
	}
}
