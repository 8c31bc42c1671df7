/*
 * Shows up to four camera feeds in a two-by-two grid of FramesView cells, plus a fifth cell for
 * viewing one feed alone, with the devices taken from a saved frame group. On resume, getDate
 * loads the groups from the database and picks the one at PlayGroupIndex. It matches that group's
 * device ids against MainActivity.list to fill DvList, and setDevice binds those devices to the
 * grid cells in order. Double-tapping a grid cell loads its device into the fifth cell and posts
 * message 2, which switches to single view. Message 1 carries a group index in arg1; it restores
 * the grid and then reloads devices for that group through message 3.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.adapter.FramesGroupListAdapter;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.FramesGroup;
import com.lansatro.camera.db.VideoBean;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.FramesView;
import com.lansatro.camera.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Calendar;

public class FourFramesActivity extends Activity implements View.OnClickListener{
	
	ImageView fourframe_groupset;
	ImageView fourframe_allopselect;
	RelativeLayout fourframe_framelayout;
	RelativeLayout  view1,view2,view3,view4;
	HorizontalListView lv_framegroup_fourframe;
	Button fourframe_btn_centerselect;
	Button fourframe_btn_play;
	Button fourframe_btn_snap;
	Button fourframe_btn_voice;
	
	LinearLayout fourframely ;
	RelativeLayout fourframe_singleplay;
	TextView tv_singleplay;
	
	FramesGroupListAdapter groupadapter;
	
	int width;
	int height;
	
	ArrayList<VideoBean> videolist;
	
	ArrayList<FramesGroup> framesGroup=new ArrayList<FramesGroup>();
	/**
	 * Starts as an empty group, so DvList stays empty when the database holds no groups. When
	 * groups exist, getDate replaces it.
	 */
	FramesGroup PlayGroup=new FramesGroup("GROUP",new ArrayList<String>());
	public ArrayList<DeviceInfo> DvList=new ArrayList<DeviceInfo>();
	
	private long currentTime = 0;
	private long lastClickTime = 0;
	 
	int count=0;	
	/**
	 * Index into framesGroup of the group being shown; getDate resets it to 0 when it is out of
	 * range.
	 */
	int PlayGroupIndex=0;
	public class ViewHolder{
		public RelativeLayout rl;
		public FramesView fv;
		public TextView tv;
	}
	/**
	 * holder1 to holder4 are the grid cells that go into view1 to view4, in that order. holder5 is
	 * the single-view cell.
	 */
	ViewHolder holder1,holder2,holder3,holder4,holder5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_four_frames);
		
		// For example, a 1080-pixel display gives a width of 1068 and a height of (int)(1068*0.65)
		// = 694.
		width=getWindowManager().getDefaultDisplay().getWidth();
		width-=12;
		
		height=(int) (width*0.65);
		
		init();
		
	}
	
	void init(){
		fourframe_groupset=(ImageView) findViewById(R.id.fourframe_groupset);
		fourframe_allopselect=(ImageView) findViewById(R.id.fourframe_allopselect);
		fourframe_framelayout=(RelativeLayout) findViewById(R.id.fourframe_framelayout);
		lv_framegroup_fourframe=(HorizontalListView) findViewById(R.id.lv_framegroup_fourframe);
		fourframe_btn_centerselect=(Button) findViewById(R.id.fourframe_btn_centerselect);
		fourframe_btn_play=(Button) findViewById(R.id.fourframe_btn_play);
		fourframe_btn_snap=(Button) findViewById(R.id.fourframe_btn_snap);
		fourframe_btn_voice=(Button) findViewById(R.id.fourframe_btn_voice);
		
		
		
		fourframe_groupset.setOnClickListener(this);
		fourframe_btn_centerselect.setOnClickListener(this);
		fourframe_btn_play.setOnClickListener(this);
		fourframe_btn_snap.setOnClickListener(this);
		fourframe_btn_voice.setOnClickListener(this);
		
		
		fourframefind();
	}
	
	void fourframefind(){
		fourframely=(LinearLayout) findViewById(R.id.fourframely);
		view1=(RelativeLayout) findViewById(R.id.view1);
		view2=(RelativeLayout) findViewById(R.id.view2);
		view3=(RelativeLayout) findViewById(R.id.view3);
		view4=(RelativeLayout) findViewById(R.id.view4);
		fourframe_singleplay=(RelativeLayout) findViewById(R.id.fourframe_singleplay);
		
		// Each cell is inflated on its own from the same layout, so every holder gets its own
		// FramesView and label. Cells are inflated without a parent and added to their containers
		// at the end of this method.
		View viewcell1=LayoutInflater.from(this).inflate(R.layout.grid_layout_frame, null);
		View viewcell2=LayoutInflater.from(this).inflate(R.layout.grid_layout_frame, null);
		View viewcell3=LayoutInflater.from(this).inflate(R.layout.grid_layout_frame, null);
		View viewcell4=LayoutInflater.from(this).inflate(R.layout.grid_layout_frame, null);
		View viewcell5=LayoutInflater.from(this).inflate(R.layout.grid_layout_frame, null);
		
		holder1=new ViewHolder();
		holder2=new ViewHolder();
		holder3=new ViewHolder();
		holder4=new ViewHolder();
		holder5=new ViewHolder();
		
		holder1.fv=(FramesView) viewcell1.findViewById(R.id.framesview);
		holder2.fv=(FramesView) viewcell2.findViewById(R.id.framesview);
		holder3.fv=(FramesView) viewcell3.findViewById(R.id.framesview);
		holder4.fv=(FramesView) viewcell4.findViewById(R.id.framesview);
		holder5.fv=(FramesView) viewcell5.findViewById(R.id.framesview);
		
		holder5.fv.speed=1;
		
		holder1.tv=(TextView) viewcell1.findViewById(R.id.tv_frameadapter_dvname);
		holder2.tv=(TextView) viewcell2.findViewById(R.id.tv_frameadapter_dvname);
		holder3.tv=(TextView) viewcell3.findViewById(R.id.tv_frameadapter_dvname);
		holder4.tv=(TextView) viewcell4.findViewById(R.id.tv_frameadapter_dvname);
		holder5.tv=(TextView) viewcell5.findViewById(R.id.tv_frameadapter_dvname);
		
		
		
		//双击某一画面切换到单画面播放
		holder1.fv.setOnClickListener(new DoubleClick(0));
		// The index given to each listener is that cell's position in DvList. The single-view cell
		// has no DoubleClick; taps on it reach onClick through the fourframe_singleplay container.
		holder2.fv.setOnClickListener(new DoubleClick(1));
		holder3.fv.setOnClickListener(new DoubleClick(2));
		holder4.fv.setOnClickListener(new DoubleClick(3));
		
		fourframe_singleplay.setOnClickListener(this);
		view1.addView(viewcell1);
		view2.addView(viewcell2);
		view3.addView(viewcell3);
		view4.addView(viewcell4);
		fourframe_singleplay.addView(viewcell5);
		
		
		
	}

    Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		// Restores the grid, then queues message 3 with the same arg1, so the group reload
    		// runs on a later pass of the message loop.
    		case 1:
    			visiablechange(1);
    			Message msg2=new Message();
    			msg2.what=3;
    			msg2.arg1=msg.arg1;
    			handler.sendMessage(msg2);
    			break;
    		case 2:
    			visiablechange();
    			break;
    			
    		// Stores the chosen group index, rebinds the cells from that group and refreshes the
    		// group list.
    		case 3:
    			PlayGroupIndex=msg.arg1;
    			getDate();
    			groupadapter.notifyDataSetChanged();
    			break;
    			
    		}
    	}
    };
    
    
	/**
	 * Toggles between grid and single view; 8 is View.GONE and 0 is View.VISIBLE. Hiding the
	 * cell's FramesView along with its container keeps the hidden cells' views invisible as well.
	 */
	void visiablechange(){
		if(fourframe_singleplay.getVisibility()!=8){
			fourframe_singleplay.setVisibility(8);
			holder5.fv.setVisibility(8);
		    fourframely.setVisibility(0);
			holder1.fv.setVisibility(0);
			holder2.fv.setVisibility(0);
			holder3.fv.setVisibility(0);
			holder4.fv.setVisibility(0);
		}else {
			fourframely.setVisibility(8);
			holder1.fv.setVisibility(8);
			holder2.fv.setVisibility(8);
			holder3.fv.setVisibility(8);
			holder4.fv.setVisibility(8);
			
			fourframe_singleplay.setVisibility(0);
			holder5.fv.setVisibility(0);
			holder5.fv.setVisibility(8);
			holder5.fv.setVisibility(0); 
		} 
	}
	
	
	/**
	 * The argument is not read; this always forces grid mode, whatever the current state.
	 */
	void visiablechange(int index){
			fourframe_singleplay.setVisibility(8);
			holder5.fv.setVisibility(8);
		    fourframely.setVisibility(0);
			holder1.fv.setVisibility(0);
			holder2.fv.setVisibility(0);
			holder3.fv.setVisibility(0);
			holder4.fv.setVisibility(0);
	}
	
	/**
	 * Works as a cascade: each block binds cell i to DvList entry i and resets the later cells to
	 * their default device, and the next block then overrides the next cell. With two devices,
	 * cells 1 and 2 get DvList entries 0 and 1 and cells 3 and 4 keep defaults. With an empty
	 * DvList no cell is touched.
	 */
	void setDevice(){
		if(DvList.size()>0){
			holder1.fv.setDevice(DvList.get(0).getDeviceId());
			holder1.tv.setText(DvList.get(0).getDeviceName());
			holder2.fv.setDefaultDev(); 
			holder2.tv.setText(holder2.fv.getDevice().getDeviceName());
			holder3.fv.setDefaultDev();
			holder3.tv.setText(holder3.fv.getDevice().getDeviceName());
			holder4.fv.setDefaultDev();
			holder4.tv.setText(holder4.fv.getDevice().getDeviceName());
		}
		
		if(DvList.size()>1){
			holder2.fv.setDevice(DvList.get(1).getDeviceId());
			holder2.tv.setText(DvList.get(1).getDeviceName());
			holder3.fv.setDefaultDev();
			holder3.tv.setText(holder3.fv.getDevice().getDeviceName());
			holder4.fv.setDefaultDev();
			holder4.tv.setText(holder4.fv.getDevice().getDeviceName());
		}
		
		if(DvList.size()>2){
			holder3.fv.setDevice(DvList.get(2).getDeviceId());
			holder3.tv.setText(DvList.get(2).getDeviceName());
			holder4.fv.setDefaultDev();
			holder4.tv.setText(holder4.fv.getDevice().getDeviceName());
		}
		if(DvList.size()>3){
			holder4.fv.setDevice(DvList.get(3).getDeviceId());
			holder4.tv.setText(DvList.get(3).getDeviceName());
		}
	}
	
	
    /**
     * Walks the group's ids in order and, for each one, takes the first device in
     * MainActivity.list with an equal id. Ids with no match are skipped, so later devices move up
     * a cell.
     */
    void getDate(){
    	framesGroup=Utils.dbhelper.GetDevIdOfFramesGroup();
		if(framesGroup.size()>0){
			if(PlayGroupIndex>=framesGroup.size())PlayGroupIndex=0;
			PlayGroup=framesGroup.get(PlayGroupIndex);
		}
		
		DvList.clear();
		
		for (int i = 0; i < PlayGroup.getDevId().size(); i++) {
			for (int j = 0; j < MainActivity.list.size(); j++) {
				if(PlayGroup.getDevId().get(i).equals(MainActivity.list.get(j).getDeviceId())){
					DvList.add(MainActivity.list.get(j));
					break;
				}
			}
		}
		setDevice();
    }
    
    /**
     * The adapter is rebuilt on every resume, and only when at least one group exists; otherwise
     * groupadapter keeps its earlier value.
     */
    void standby(){
	if(framesGroup.size()>0){
			groupadapter=new FramesGroupListAdapter(this,handler,framesGroup);
			lv_framegroup_fourframe.setAdapter(groupadapter);
		}
    }
	
	@Override
		protected void onResume() {
			// getDate has to run before standby so framesGroup is loaded before the adapter is
			// built over it.
			getDate();
		    standby();
		    visiablechange(1);
			super.onResume();
		}
	
	@Override
		protected void onDestroy() {
			super.onDestroy();
		}
	
	@Override
		protected void onPause() {
			super.onPause();
		}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.fourframe_groupset:
			startActivity(new Intent(FourFramesActivity.this,FourFramesSetActivity.class));
			break;

		case R.id.fourframe_btn_centerselect:
			if(fourframe_allopselect.getVisibility()!=8){
				fourframe_allopselect.setVisibility(8);
			}else {
				fourframe_allopselect.setVisibility(0);
			}
			
			break;
			
		case R.id.fourframe_singleplay:
			// A second tap less than 250 ms after the first counts as a double tap, and a zero
			// difference is not accepted. Both times are cleared afterwards, so a third tap starts
			// a new pair. Taps at 1000 and 1200 toggle the view; a tap at 1400 then compares
			// against 0 and only records its time.
			currentTime = Calendar.getInstance().getTimeInMillis();
			if(currentTime-lastClickTime<250&&currentTime-lastClickTime!=0){
				currentTime=0;
				lastClickTime=0;
				visiablechange();
			}else {
			lastClickTime=currentTime;
			}
			break;
			
		// The voice button also toggles between grid and single view.
		case R.id.fourframe_btn_voice:
			visiablechange();
			
			break;
	
		default:
			break;
		}
		
	}
	
	/**
	 * Each grid cell has its own listener, so the tap timestamps are kept per cell.
	 */
	private class DoubleClick implements View.OnClickListener {
		int position ;
      
      private long currentTime = 0;
      private long lastClickTime = 0;
      private long formerclick = 0;
      
      DoubleClick(int p){
    	  position = p;
      }
      
      @Override
      public void onClick(View v) {
          currentTime = Calendar.getInstance().getTimeInMillis();
          
          // Uses a 350 ms double-tap window. After a double tap is accepted at time formerclick,
          // any further double tap on this cell within 5000 ms of it is ignored. With an accepted
          // double tap at 10000, taps at 12000 and 12200 return early, leaving lastClickTime at
          // 12000.
          if(currentTime-lastClickTime<350&&currentTime-lastClickTime!=0){           
        	  if(currentTime-formerclick<5000){
        		  return;  }
        	  
        	  formerclick =currentTime;
        	  currentTime=0;
        	  lastClickTime=0;
        	  Utils.log(1,"FourFramesActivity","双击："+DvList.size()+"-"+position);
        	  // The single-view cell is bound only if DvList has an entry for this cell. It is
        	  // bound before message 2 is posted, so it already shows the device when the view is
        	  // switched.
        	  if(DvList.size()>position){
        		  
        		  holder5.fv.setDevice(DvList.get(position).getDeviceId());
      			  holder5.tv.setText(DvList.get(position).getDeviceName());
        		  
      			Message message=new Message();
          		message.what=2;
          		handler.sendMessage(message);
        	  }
        	  
          }else {
        	  lastClickTime=currentTime;
          }
      }
      
  }
	
}
