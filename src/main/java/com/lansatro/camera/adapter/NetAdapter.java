/*
 * Shows scanned networks as rows with a name, a lock icon, a signal icon and a connected label.
 * Each row is built from one VlanInfo: its encryption text decides the lock, and its signal text
 * is parsed into a level that picks one of five icons. Its id is matched against the SSID given to
 * the constructor. The public cputype chooses whether the signal value is scaled.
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
import com.lansatro.camera.db.VlanInfo;
import com.lansatro.camera.utils.Utils;

import java.util.ArrayList;

public class NetAdapter extends BaseAdapter {
	String TAG="NetAdapter";
    private LayoutInflater layoutInflater;
    private Context context;
    public int cputype = 0;
    private ArrayList<VlanInfo> VlanList;
    private String connectedSSID;
    
    public NetAdapter(Context context, ArrayList<VlanInfo> wifiList,String connectedSSID){
        this.context=context;
        this.VlanList = wifiList;
        this.connectedSSID=connectedSSID;
        this.layoutInflater= LayoutInflater.from(context);
    }
    public int getCount() {
        return VlanList.size();
    }
    
	public Object getItem(int position) {
        return VlanList.get(position);
    }
    
	public long getItemId(int position) {
        return position;
    }

	 class ViewHolder {
	    	ImageView wifi,lock;
	    	TextView netName, netState;
	    	
	}
    
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder holder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.net_list_layout, null);
			holder = new ViewHolder();
			holder.netName = (TextView) view.findViewById(R.id.net_name);
			holder.netState = (TextView) view.findViewById(R.id.net_state);
			holder.wifi = (ImageView) view.findViewById(R.id.wifi);
			holder.lock = (ImageView) view.findViewById(R.id.lock);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		VlanInfo sr = VlanList.get(position);
		String enc = sr.getEnc();
		// Any of these substrings in the encryption text counts as secured, and a network without
		// them hides the lock.
		if (enc.contains("PSK") || enc.contains("WPA") || enc.contains("WEP") || enc.contains("WPS")) {
			holder.lock.setVisibility(View.VISIBLE);
		} else {
			holder.lock.setVisibility(View.GONE);
		}
		// signal level: negative dBm, or a positive scale when cputype is 1
		int level = 0;
		try {
			level = Integer.parseInt(sr.getSig());
			if (cputype == 1) {
				// Compound assignment truncates the result back to int, so a raw 40 becomes 100.
				level *= 2.5;
			}
		} catch (Exception e) {
			Utils.log(4, TAG, " "+e.getMessage());
		}
		// Negative values are read as dBm, and positive values are split into bands of 51. For
		// example, -70 and 100 both fall in the second band and show wifi1. A level of 0, as left
		// when parsing fails, matches no band, so the icon is not set here.
		if (level <= -80 || (level <= 51 && level > 0)) {
			holder.wifi.setImageResource(R.drawable.wifi0);
		} else if ((level <= -65 && level > -80) || (level <= 102 && level > 51)) {
			holder.wifi.setImageResource(R.drawable.wifi1);
		} else if ((level <= -50 && level > -65) || (level <= 153 && level > 102)) {
			holder.wifi.setImageResource(R.drawable.wifi2);
		} else if ((level <= -40 && level > -50) || (level <= 204 && level > 153)) {
			holder.wifi.setImageResource(R.drawable.wifi3);
		} else if ((level < 0 && level > -40) || level > 204) {
			holder.wifi.setImageResource(R.drawable.wifi4);
		}
		String name = sr.getId();
		
		holder.netName.setText(name);
		if (connectedSSID != null) {
			// The stored SSID is expected to be wrapped in double quotes, so the name is quoted
			// before comparing.
			if (connectedSSID.equals("\"" + name + "\"")) {
				holder.netState.setText(context.getResources().getString(R.string.wifi_connect_text));
				holder.netState.setVisibility(View.VISIBLE);
				Utils.log(1, TAG, connectedSSID + "=====连接上了额=：" + name);
			} else {
				holder.netState.setText("");
				holder.netState.setVisibility(View.GONE);
			}
		}else{
		    // With no connected SSID the text is cleared, but the label keeps the visibility the
		    // recycled view already had.
		    holder.netState.setText("");  
		}
		return view;
	}



}
