/*
 * Lays out one video cell per device id of a FramesGroup in a grid, each cell sized to a 1/row
 * share of the given width and height. The constructor resolves the ids against MainActivity.list
 * once, in group order, to get the device names. getView binds each cell's FramesView to its id
 * and stores the cell's holder in the public holder array by position. Double taps on a cell
 * toggle its size through DbClick.
 */
package com.lansatro.camera.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.FramesGroup;
import com.lansatro.camera.view.FramesView;

import java.util.ArrayList;
import java.util.Calendar;

public class VideoAdapter extends BaseAdapter {
	Context context;
	Handler handler;
	FramesGroup framegroup;
	/**
	 * Ids with no match in MainActivity.list are left out, so this list can be shorter than the
	 * group.
	 */
	ArrayList<DeviceInfo>DvList=new ArrayList<DeviceInfo>();
	int width,height;
	int row=2;
	public ViewHolder []holder;
	public VideoAdapter(Context context, Handler handler,FramesGroup framegroup,int w,int h) {
		this.context=context;
		this.handler=handler;
		this.framegroup=framegroup;
		width=w;height=h;
		DvList.clear();
		for(int i=0;i<framegroup.getDevId().size();i++){
			for(int j=0;j<MainActivity.list.size();j++){
				if(framegroup.getDevId().get(i).equals(MainActivity.list.get(j).getDeviceId())){
					DvList.add(MainActivity.list.get(j));
					break;
				}
			}
		}
		holder=new ViewHolder [framegroup.getDevId().size()];
	}
	/**
	 * Takes a total cell count and keeps its truncated square root: 4 gives 2 rows, 9 gives 3, and
	 * 5 also gives 2. Only views inflated afterwards get the new size.
	 */
	public void setRow(int cols){
		row=(int)Math.sqrt(cols);
	}
	@Override
	public int getCount() {
		return framegroup.getDevId().size();
	}
	@Override
	public Object getItem(int position) {
		return framegroup.getDevId().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder[position]=null;
		if(convertView==null){
			holder[position]=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.grid_layout_frame, null);
			holder[position].rl=(RelativeLayout) convertView.findViewById(R.id.id_relayout_gridlayout);
			holder[position].fv=(FramesView) convertView.findViewById(R.id.framesview);
			holder[position].tv=(TextView) convertView.findViewById(R.id.tv_frameadapter_dvname);
			// Cell size is fixed when the view is inflated; with 1080 by 720 and row 2 each cell
			// is 540 by 360.
			holder[position].rl.setLayoutParams(new RelativeLayout.LayoutParams(width/row, height/row));
			holder[position].rl.setPadding(3, 3, 3, 3);
			convertView.setTag(holder[position]);
		}else{
			holder[position]=(ViewHolder)convertView.getTag();
		}
		// Names are matched by id. Ids that were not found in MainActivity.list leave their cell
		// with an old name or none.
		for(DeviceInfo dv:DvList){
			if(framegroup.getDevId().get(position).equals(dv.getDeviceId())){
				holder[position].tv.setText(dv.getDeviceName());
				break;
			}
		}
		holder[position].fv.setDevice(framegroup.getDevId().get(position));
		// A new listener per bind starts with fresh click timing and toggle state.
		holder[position].rl.setOnClickListener(new DbClick(position));
		return convertView;
	}
	public class ViewHolder{
		public FramesView fv;
		public RelativeLayout rl;
		public TextView tv;
	}
	/**
	 * Last position clicked, shared by all cells, so a tap on another cell breaks a double tap.
	 */
	int currentid=-1;
	// Double tap on the same cell toggles between full and half size
	private class DbClick implements View.OnClickListener{
		private long currentTime=0;
		private long lastClickTime=0;
		int position;
		Boolean click=false;
		DbClick(int position){
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			currentTime=Calendar.getInstance().getTimeInMillis();
	        // Two taps on the same cell less than 250 ms apart count as a double tap; taps at 1000
	        // and 1200 ms are 200 apart and toggle. The timings are then reset, so a third quick
	        // tap starts a new pair.
	        if(currentTime-lastClickTime<250&&currentTime-lastClickTime!=0
	        	  	&&currentid==position){
	        	// click starts false, so the first double tap applies width/row by height/row and
	        	// the next one halves both sides.
	        	if(click){
	        		v.setLayoutParams(new RelativeLayout.LayoutParams(width/2/row, height/2/row));
	    	        click=!click;
	        	}else{
	        		v.setLayoutParams(new RelativeLayout.LayoutParams(width/row, height/row));
		            click=!click;
	        	}
	        	currentTime=0;
	        	lastClickTime=0;
	        }else{
	        	lastClickTime=currentTime;
	        }
	        currentid=position;
		}

}
}
