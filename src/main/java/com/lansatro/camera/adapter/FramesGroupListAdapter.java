/*
 * Lists frame groups as radio buttons whose checked state comes from each group's own flag, so one
 * is chosen at a time. A tap clears every flag, sets the tapped one and sends message 1 with the
 * position in arg1 to the handler. This happens only if more than clickgap milliseconds have
 * passed since the last accepted tap.
 */
package com.lansatro.camera.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.lansatro.camera.R;
import com.lansatro.camera.db.FramesGroup;
import com.lansatro.camera.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class FramesGroupListAdapter extends BaseAdapter {
	Context context;
	Handler handler;
	/**
	 * Minimum gap in milliseconds between accepted taps.
	 */
	int clickgap=1500;
	private long currenttiem;
	private long lasttime=0;
	/**
	 * Position of the last accepted tap, used to leave that button checked when a quick second tap
	 * is refused.
	 */
	private int count=0;
	ArrayList<FramesGroup> framesGroup;

	public FramesGroupListAdapter(Context context, Handler handler, ArrayList<FramesGroup> framesGroup) {
		this.context=context;
		this.framesGroup = framesGroup;
		this.handler = handler;
		// The first group starts checked, so the list must hold at least one entry or get(0)
		// throws.
		framesGroup.get(0).setChecked(true);
	}

	@Override
	public int getCount() {
		return framesGroup.size();
	}

	@Override
	public Object getItem(int position) {
		return framesGroup.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_fourframes_framesgrouplist, null);
			vh.rb = (RadioButton) convertView.findViewById(R.id.radioButton);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.rb.setText(framesGroup.get(position).getGroupName());
		vh.rb.setChecked(framesGroup.get(position).getChecked());
		vh.rb.setOnClickListener(new onClickOfRb(position));
		return convertView;
	}

	class onClickOfRb implements View.OnClickListener{
		int position;

		public onClickOfRb(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			//防止重复点击
			currenttiem=Calendar.getInstance().getTimeInMillis();
			Utils.log(1,"VideoWrite",currenttiem+"-"+lasttime+"="+(currenttiem-lasttime));
			if((currenttiem-lasttime)>clickgap){
				//单击时默认选中
				for (int i = 0; i < framesGroup.size(); i++) {
					framesGroup.get(i).setChecked(false);
				}
				framesGroup.get(position).setChecked(true);
				//通知表格页面更新数据
				Message msg=new Message();
				msg.what=1;
				msg.arg1=position;
				handler.sendMessage(msg);
				lasttime=currenttiem;
				count=position;
			}else{
				if(count!=position){
					((RadioButton)v).setChecked(false);
				}
			}

		}
	}

	class ViewHolder {
		RadioButton rb;

	}
}
