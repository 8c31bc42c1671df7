/*
 * Fills a list with one ImageView per ImageType entry, taking its picture from the entry's
 * getSrcId drawable resource and inflating device_type only when no row can be reused.
 */
package com.lansatro.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lansatro.camera.R;
import com.lansatro.camera.db.ImageType;

import java.util.ArrayList;

public class DeviceImgAdapter extends BaseAdapter{

	private LayoutInflater layoutInflater; 
	private Context context;
	private ArrayList<ImageType> tpList;

	public DeviceImgAdapter(Context context,ArrayList<ImageType> tpList) {
		this.context=context;
		this.tpList=tpList;
		this.layoutInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tpList.size();
	}

	@Override
	public Object getItem(int position) {
		return tpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		// A reused row already has its ViewHolder as its tag, so only new rows run findViewById.
		ViewHolder vh=null;
		if (cv==null) {
			cv=layoutInflater.inflate(R.layout.device_type, null);
			vh=new ViewHolder();
			vh.img_type=(ImageView) cv.findViewById(R.id.img_type);
			cv.setTag(vh);
		}else {
			vh=(ViewHolder) cv.getTag();
		}
		// The image is set on every bind because a reused row may still show the picture of
		// another entry.
		vh.img_type.setImageResource(tpList.get(position).getSrcId());
		return cv;
	}
	
	class ViewHolder{
		public ImageView img_type;
	}
}
