/*
 * Binds a list of WifiBean to rows with two text fields: the network name, and a line joining the
 * signal level, "secured" or "open", and the connection state when there is one. Rows are recycled
 * through the ViewHolder kept in their tag, so the child views are looked up only once per
 * inflated row.
 */
package com.lansatro.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.db.WifiBean;

import java.util.List;

/**
 * Rows of the phone's Wi-Fi scan in ConfigCamStepTwoActivity (realWifiList, already sorted
 * there): network name, signal level, whether the network is secured and its connection state.
 */
public class WifiListAdapter extends BaseAdapter {
	private List<WifiBean> list;
	private LayoutInflater inflater;

	public WifiListAdapter(Context context, List<WifiBean> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wifi_list_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.wifi_item_name);
			holder.level = (TextView) convertView.findViewById(R.id.wifi_item_level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WifiBean bean = list.get(position);
		holder.name.setText(bean.getWifiName());
		String caps = bean.getCapabilities();
		// A capabilities string such as "[WPA2-PSK-CCMP][ESS]" contains "WPA" and counts as
		// secured; a null one counts as open.
		boolean secured = caps != null && (caps.contains("WPA") || caps.contains("WEP"));
		String state = bean.getState();
		// For level -55, secured and state "Connected", this reads "-55  secured  Connected"; with
		// a null state the last part is left off.
		holder.level.setText(bean.getLevel() + (secured ? "  secured" : "  open") + (state == null ? "" : "  " + state));
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView level;
	}
}
