/*
 * Shows one image per entry of a list of string maps, for a scrolling image flow. Each map's
 * "image" value is an Android resource id written as decimal text, and rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.lansatro.camera.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lansatro.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

class ViewFlowAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
	private Context context;
	private LayoutInflater inflater;
	private int screenWidth;

	public ViewFlowAdapter(Context context, ArrayList<HashMap<String, String>> data, int screenWidth) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.screenWidth = screenWidth;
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
		ViewHolder holder = null;

		// 返回的view为空时
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.system_set_viewflow_item, null);

			holder.img = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}
		// 返回的view不为空
		else {
			holder = (ViewHolder) convertView.getTag();
			holder.img.setImageBitmap(null);
		}

		HashMap<String, String> map = data.get(position);

		// parseInt throws NumberFormatException if the "image" entry is missing or not a number.
		holder.img.setImageResource(Integer.parseInt(map.get("image")));

		return convertView;
	}

	// 缓存列表项中的图片控件
	class ViewHolder {
		ImageView img;
	}
}
