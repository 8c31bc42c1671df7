/*
 * Binds each DeviceInfo in the shared list to a row of device_adapter_layout2, showing id, name,
 * stored picture and a status icon and text chosen from getStatus(), and enabling the play and
 * settings buttons only for statuses 3 and 4. Row taps start PlaybackActivity, CameraSetActivity,
 * CameraEditActivity, PlayActivity or OfflineHelpActivity with the row index as the "position"
 * extra, most of them guarded by the static Utils.workDev. Drag reordering works on mCopyList: the
 * caller snapshots data with copyList, moves items with exchangeCopy, sets setInvisiblePosition,
 * setLastFlag and setHeight so getView slides the neighbouring rows, and writes the order back
 * with pastList. Two thread classes switch Wi-Fi and then report to listhandler with messages -6
 * and -5.
 */
package com.lansatro.camera.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.CameraEditActivity;
import com.lansatro.camera.activity.CameraSetActivity;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.activity.OfflineHelpActivity;
import com.lansatro.camera.activity.PlayActivity;
import com.lansatro.camera.activity.PlaybackActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.db.MyWifiManager;
import com.lansatro.camera.utils.BitmapUtil;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeviceAdapter extends BaseAdapter{
	private List<DeviceInfo> data;
	private Context context;
	private LayoutInflater layoutInflater; 
	/**
	 * Time of the last accepted tap on rl_play; together with currentTime it keeps PlayActivity
	 * and the other row targets from opening twice within one second.
	 */
	private long lastClickTime=0;
	private long currentTime=1001;
	private ListView listview;
	/**
	 * Handler supplied by the owner; it receives the -5 and -6 messages from the threads and runs
	 * the scroll runnables.
	 */
	private Handler listhandler;
	
	/**
	 * Pixel distance a neighbouring row slides during a drag, set through setHeight.
	 */
	private int mHeight;
	private boolean dragable = false;
	/**
	 * Reads heigh when it runs, not when it is built, so it uses the field's 144 even though heigh
	 * is declared further down; the scroll takes 1000 ms.
	 */
	Runnable run_scroll_up = new Runnable() {
		public void run() {
			listview.smoothScrollBy(heigh, 1000);
		}
	};
	Runnable run_scroll_down = new Runnable() {
		public void run() {
			listview.smoothScrollBy(-heigh, 1000);
		}
	};
	/**
	 * Index of the row being dragged; -1 means no drag, so no row matches it in getView.
	 */
	private int mInvisilePosition = -1;
	/**
	 * Turned on by exchangeCopy and starts as true; getView only runs the slide animations while
	 * it is set.
	 */
	private boolean isChanged = true;
	private boolean mShowItem = false;
	/**
	 * Joins the device's own access point, whose quoted SSID is Utils.WIFIHEAD followed by the
	 * device id, then either restarts the device heartbeat or asks for command 1 and tells
	 * listhandler with -6.
	 */
	class connectApThread extends Thread{
    	DeviceInfo ondoIpc;
    	public connectApThread(DeviceInfo odo){
    		ondoIpc=odo;   		
    	}
    	@Override
    	public void run() { 
    	    MyWifiManager wm= new MyWifiManager(context);
    	    String ApSSID= "\""+Utils.WIFIHEAD+ondoIpc.getDeviceId()+"\"";
    	    // At most 6 attempts with a 6 s wait after each, so up to about 36 s; the loop stops
    	    // as soon as isNowConnecting reports the SSID.
    	    for(int i=0;(wm.isNowConnecting(ApSSID)==false)&&i<6;i++){
    		    wm.connectWifi(ApSSID);
    			try{
    				this.sleep(6000);
    			}catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    		}//for end
    	    try
    	    {
    		    // When the device is already in status 3 or 4, the heartbeat restarts and the
    		    // thread returns without sending -6.
    		    if (ondoIpc.getStatus() == 3 || ondoIpc.getStatus() == 4)
    		    {
    		    	ondoIpc.startHeartThread();		    	
    		    	return;
    		    }
    		    // Any exception from the status calls is swallowed, and -6 is still sent
    		    // afterwards.
    		    ondoIpc.setCmd(1);
    	    }
    	    catch(Exception e)
    	    {
    	    	
    	    }    	    
    	    listhandler.sendEmptyMessage(-6);
		}
	}
	/**
	 * Switches back to the Wi-Fi network stored in MainActivity.initWIFI, with up to 10 attempts
	 * of 6 s each (about 60 s), and then sends -5.
	 */
	class connectAllThread extends Thread{    	
    	public connectAllThread(){
    		    		
    	}
    	@Override
    	public void run() { 
    		MyWifiManager wm= new MyWifiManager(context); 
    		String ssid = MainActivity.initWIFI;
    		int t=0;
    		while((!wm.isNowConnecting(ssid)) && t<10)
    		{
    		  wm.connectWifi(ssid);
    		  try
    		  {
    			  //设置6秒钟的WiFi切换时间
    			  this.sleep(6000);
    		  }catch(InterruptedException e)
    		  {
    			  e.printStackTrace();
    		  }
    		  t++;
    		}
    		// Sent whether or not the connection succeeded, so the receiver has to check the
    		// network state itself.
    		listhandler.sendEmptyMessage(-5);
		}
	}
	/**
	 * data is kept by reference, so removals and pastList change the caller's list directly.
	 */
	public DeviceAdapter(Context context,List<DeviceInfo> data,ListView lv,Handler listhandler){
		this.context=context;
		this.data=data;
		this.layoutInflater=LayoutInflater.from(context);
		listview=lv;
		this.listhandler=listhandler;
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		final ViewHolder holder;
		// Rows are inflated once and reused through the ViewHolder tag; the click listeners below
		// are set again on every bind because a reused row can show a different position.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.device_adapter_layout2, null);
			holder.cameraImg=(RoundImageView) convertView.findViewById(R.id.cameraImg);
			holder.cameraID=(TextView) convertView.findViewById(R.id.cameraID);
			holder.cameraTxt=(TextView) convertView.findViewById(R.id.cameraTxt);
			holder.tv_help = (TextView) convertView.findViewById(R.id.tv_help);
			holder.stateImg=(ImageView) convertView.findViewById(R.id.stateImg);
			holder.img_bg_play=(ImageView) convertView.findViewById(R.id.img_bg_play);	
			holder.stateTxt=(TextView) convertView.findViewById(R.id.stateTxt);
			holder.playBtn=(RelativeLayout) convertView.findViewById(R.id.playBtn);
			holder.setBtn=(RelativeLayout) convertView.findViewById(R.id.setBtn);
			holder.editBtn=(RelativeLayout) convertView.findViewById(R.id.editBtn);
			holder.deleteBtn=(RelativeLayout) convertView.findViewById(R.id.deleteBtn);
			holder.menu=(ImageView) convertView.findViewById(R.id.menu);
			holder.deviceInfoLayout=(FrameLayout) convertView.findViewById(R.id.deviceInfoLayout);
			holder.setLayout=(LinearLayout) convertView.findViewById(R.id.setLayout);
			holder.aplayout=(LinearLayout) convertView.findViewById(R.id.aplayout);
			holder.ll_drag = (LinearLayout)convertView.findViewById(R.id.ll_drag);
			holder.drag_item_layout =(RelativeLayout) convertView.findViewById(R.id.drag_item_layout);
			holder.rl_play = (RelativeLayout) convertView.findViewById(R.id.rl_play);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		//播放按钮回调
		holder.playBtn.setOnClickListener(new playbtnClick(position));
		//设置按钮回调
		holder.setBtn.setOnClickListener(new setbtnClick(position));
		//编辑按钮回调
		holder.editBtn.setOnClickListener(new editbtnClick(position));
		//删除按钮回调
		holder.deleteBtn.setOnClickListener(new DeleteClick(position));
		//拖动标志显示
		if(dragable) {
			holder.ll_drag.setVisibility(View.VISIBLE);
		}else {
			holder.ll_drag.setVisibility(View.GONE);
		}
		//更多按钮回调
		holder.menu.setOnClickListener(new menuClick(holder,position));
		//进入播放按钮回调
		holder.rl_play.setOnClickListener(new intoplayClick(position));
		
		// Every string is built with "" + value, so a null id, name or picture name turns into the
		// text "null" and not into an exception.
		DeviceInfo oneitem = (DeviceInfo)data.get(position);//获取当前位置下msg
		
		String cmaraID = "" + oneitem.getDeviceId();
		String cmaraName = "" + oneitem.getDeviceName();
		String cmaraPic = "" + oneitem.getDevicePic();
		holder.cameraID.setText(cmaraID);
		if( cmaraName.equals("")|| cmaraName == null)
		{
			holder.cameraTxt.setText(R.string.MyDevices);
		}
		else
		{
			holder.cameraTxt.setText("" + cmaraName);
		}
		// Reset for each bind so a reused row does not keep the play overlay from an earlier
		// online device; only status 3 or 4 shows it again.
		holder.img_bg_play.setVisibility(View.GONE);
		holder.tv_help.setVisibility(View.VISIBLE);
		// Status -1, 2 and 5 each get their own icon and colour; any other value other than 3 or 4
		// leaves the icon and text from the row's last use.
		if(data.get(position).getStatus()==-1){
			holder.stateImg.setImageResource(R.drawable.offline_icon);
			holder.stateTxt.setTextColor(Color.rgb(218, 218, 218));
			holder.stateTxt.setText(context.getResources().getString(R.string.main_offline_text));	
		}else if(data.get(position).getStatus()==3||data.get(position).getStatus()==4){
			holder.stateImg.setImageResource(R.drawable.online_icon);
			holder.img_bg_play.setVisibility(View.VISIBLE);
			holder.tv_help.setVisibility(View.GONE);
			holder.stateTxt.setTextColor(Color.rgb(0, 180, 234));
			holder.stateTxt.setText(context.getResources().getString(R.string.main_online_text));
		}else if(data.get(position).getStatus()==2){
			holder.stateImg.setImageResource(R.drawable.logineorro_icon);
			holder.stateTxt.setTextColor(Color.RED);
			holder.stateTxt.setText(context.getResources().getString(R.string.main_invalid_text));	
		}
		else if(data.get(position).getStatus()==5)
		{
			holder.stateImg.setImageResource(R.drawable.logineorro_icon);
			holder.stateTxt.setTextColor(Color.RED);
			holder.stateTxt.setText(context.getResources().getString(R.string.main_busy_text));	
		}
		// Status 3 enables play and settings, status 4 enables play only, and any other status
		// dims both to 0.25 alpha and makes them unclickable.
		if (data.get(position).getStatus() == 3)
		{
			holder.playBtn.setAlpha(1f);holder.playBtn.setClickable(true);
			holder.setBtn.setAlpha(1f);holder.setBtn.setClickable(true);
		}else if (data.get(position).getStatus() == 4)
		{
			holder.playBtn.setAlpha(1f);holder.playBtn.setClickable(true);
			holder.setBtn.setAlpha(0.25f);holder.setBtn.setClickable(false);
			
		}else
		{
			holder.playBtn.setAlpha(0.25f);holder.playBtn.setClickable(false);
			holder.setBtn.setAlpha(0.25f);holder.setBtn.setClickable(false);
		}
		holder.aplayout.setVisibility(View.GONE);
		File fpic=new File(Manager.Path_pic+File.separator+cmaraPic);
		// A picture named by getDevicePic under Manager.Path_pic is used only when the file exists
		// and is not empty, and it is decoded with the sizes 500 and 375; otherwise the
		// temp_camera resource is shown.
		if (fpic.exists()&&fpic.length()>0) {
			Bitmap bmp=BitmapUtil.decodeBitmap( context,Manager.Path_pic+File.separator+cmaraPic, 500, 375);
			holder.cameraImg.setImageBitmap(bmp);
		}
		else {
			//没有图片就用默认的
			holder.cameraImg.setImageBitmap(
					BitmapFactory.decodeResource(
							context.getResources(), 
							R.drawable.temp_camera
							)
					);
		}	
		
		holder.menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu));
		// While dragging, rows between the hidden row and the pointer slide by mHeight. Example:
		// mInvisilePosition 2, mLastFlag 1 and mHeight 100 make rows 3 and 4 move 100 px up, while
		// with mLastFlag 0 rows 0 and 1 move 100 px down.
		if (isChanged) {
			if (position == mInvisilePosition&&mShowItem) {
				//拖动中的item不做位移动画
			} else if(mLastFlag != -1) {
				/*如果是下方的item在滑动，则只需要处理position在当前点击的item和当前拖动的item所在position之间即可
				 */
				if (mLastFlag == 1) {
					
					if (position > mInvisilePosition) {
						convertView.startAnimation(getFromSelfAnimation(0, -mHeight));
					}					
				} else if (mLastFlag == 0) {					
					
					if (position < mInvisilePosition) {
						convertView.startAnimation(getFromSelfAnimation(0, mHeight));
					}
				}				
			}	
		}
		return convertView;
		}

	class ViewHolder{
		
		ImageView stateImg;
		FrameLayout deviceInfoLayout;
		RoundImageView cameraImg;
		TextView cameraID,cameraTxt,stateTxt,tv_help;
		ImageView menu,img_bg_play;
		LinearLayout ll_drag,setLayout,aplayout;
		RelativeLayout playBtn,setBtn,editBtn,deleteBtn,drag_item_layout;
		RelativeLayout rl_play;
		
	}
	/**
	 * Opens PlaybackActivity only for status 3 or 4, and only while Utils.workDev is -1; it stores
	 * the position there first, so later taps return early for as long as it stays set.
	 */
	class playbtnClick implements OnClickListener {
		
		int position;
		public playbtnClick(int position) {
			this.position=position;
			 
		}
		public void onClick(View v) {
			if(data.get(position).getStatus()==3||data.get(position).getStatus()==4)
			{
				if(Utils.workDev != -1)return;
				{
					Utils.workDev = position;
					Intent intent=new Intent(context, PlaybackActivity.class);
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			}
		 
		} 
	}
	/**
	 * Opens CameraSetActivity only for status 3, with the card encryption flag as an extra, under
	 * the same Utils.workDev guard as playback.
	 */
	class setbtnClick implements OnClickListener {
		
		int position;
		public setbtnClick(int position) {
			this.position=position;
			 
		}
		public void onClick(View v) {
			if(data.get(position).getStatus()==3)
			{
				Intent intent=new Intent(context, CameraSetActivity.class);
				if(Utils.workDev != -1)return;
				{
					Utils.workDev = position;
					intent.putExtra("position", position);
					intent.putExtra("encryptCardable", data.get(position).isEncryptCardable());
					context.startActivity(intent);
				}
			}
			
		}
		
	}
	class editbtnClick implements OnClickListener {
		
		int position;
		public editbtnClick(int position) {
			this.position=position;
			 
		}
		
		 
		/**
		 * Status is not checked, so editing opens for a device in any state, as long as
		 * Utils.workDev is -1.
		 */
		public void onClick(View v) {
			
			int position_e=position;
			
			Intent intent=new Intent(context, CameraEditActivity.class);
			{
				if(Utils.workDev != -1)return;
				{
					Utils.workDev = position_e;
					intent.putExtra("position", position_e);
					context.startActivity(intent);
				}
			}
		
			
		} 
	}
	/**
	 * Toggles the row's action panel. When it opens, the menu icon flips, the list scrolls up 144
	 * px, and the play and settings buttons are enabled again from the status in MainActivity.list
	 * and not from data.
	 */
	class menuClick implements OnClickListener {
		
		ViewHolder holder;
		int position;
		public menuClick(ViewHolder holder,int position) {
			this.holder=holder;
			this.position=position;
			 
		}
		
		public void onClick(View v) {
			// findViewById also checks the view it is called on, so this returns holder.setLayout
			// itself.
			LinearLayout settingLayout=(LinearLayout) holder.setLayout.findViewById(R.id.setLayout);
			ImageView menuView=holder.menu;
			if (settingLayout.getVisibility()!=View.VISIBLE) {
				menuView.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_reverse));
				settingLayout.setVisibility(View.VISIBLE);
				listScrollUp();
			
			
				DeviceInfo info = MainActivity.list.get(position);
				
			if(info.getStatus() == 3)
			{
				View v2 = holder.setLayout.findViewById(R.id.playBtn);
				v2.setAlpha(1f);v2.setClickable(true);
				v2 = holder.setLayout.findViewById(R.id.setBtn);
				v2.setAlpha(1f);v2.setClickable(true);
			}else if (info.getStatus() == 4)
			{
				View v2 = holder.setLayout.findViewById(R.id.playBtn);
				v2.setAlpha(1f);v2.setClickable(true);
				v2 = holder.setLayout.findViewById(R.id.setBtn);
				v2.setAlpha(0.25f);v2.setClickable(false);
			}else
			{
				View v2 = holder.setLayout.findViewById(R.id.playBtn);
				v2.setAlpha(0.25f);v2.setClickable(false);;
				v2 = holder.setLayout.findViewById(R.id.setBtn);
				v2.setAlpha(0.25f);v2.setClickable(false);
			}
			}else {
				menuView.setImageDrawable(context.getResources().getDrawable(R.drawable.menu));
				settingLayout.setVisibility(View.GONE);
			}
		} 
	}
	
	/**
	 * Does the same show and hide toggle as menuClick, but leaves the play and settings buttons in
	 * the state they already have.
	 */
	class showlayoutClick implements OnClickListener {
		
		ViewHolder holder;
		int position;
		public showlayoutClick(ViewHolder holder,int position) {
			this.holder=holder;
			this.position=position;
			 
		}
		
		public void onClick(View v) {
			LinearLayout settingLayout=(LinearLayout) holder.setLayout.findViewById(R.id.setLayout);
			ImageView menuView=holder.menu;
			if (settingLayout.getVisibility()!=View.VISIBLE) {
				menuView.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_reverse));
				settingLayout.setVisibility(View.VISIBLE);		
				listScrollUp();
			}else {
				menuView.setImageDrawable(context.getResources().getDrawable(R.drawable.menu));
				settingLayout.setVisibility(View.GONE);		
			}	
			
		} 
	}
	/**
	 * Asks for confirmation, and on yes deletes the device from the database, sends message 2 to
	 * the device's activity handler, interrupts its threads through setThreadInterrupt and removes
	 * it from data.
	 */
	class DeleteClick implements OnClickListener{
		int position;
		public DeleteClick(int position) {
			this.position = position;
		}
	
		@Override
		public void onClick(View arg0) {
			final MyAlertDialog al=new MyAlertDialog(context, context.getResources().getString(R.string.alert_deletedevice), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
			al.setYesClickListener(new OnClickListener() {
				public void onClick(View v) {
					/*从数据库删除该设备*/
					if (Utils.dbhelper.DeviceIsFind(data.get(position).getDeviceId())) {
						Utils.dbhelper.DeviceDelete(data.get(position).getDeviceId());
						
						Message ms_main=new Message();
						ms_main.what=2;
						DeviceInfo info = data.get(position);
						info.getM_handlerActivity().sendMessage(ms_main);
						info.setThreadInterrupt();
						data.remove(position);
						al.getDialog().dismiss();
				    }//if 
				}//onClick
				
			});//al  end
			al.show();
		}
		
	}
	
	/**
	 * Example: a tap at 5000 ms after an accepted one at 4500 ms gives a 500 ms gap and is
	 * ignored. A negative gap, from a clock moved back, is accepted.
	 */
	class intoplayClick implements OnClickListener{
		int position;
		public intoplayClick(int position) {
			this.position=position;
		}
		public void onClick(View v) {
			currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime > 1000 
					||currentTime - lastClickTime<0) {
				lastClickTime=currentTime;
				/*判断该设备是不是可以点进去*/
				DeviceInfo info=(DeviceInfo)MainActivity.list.get(position);
				if (info.getStatus()==3||info.getStatus()==4) {//可以点击进入
					Intent intent=new Intent(context, PlayActivity.class);
					if(Utils.workDev != -1)return;
					{
						Utils.workDev = position;
						intent.putExtra("position", position);
						context.startActivity(intent);
					}
				}else if (info.getStatus()==2) {
					MyAlertDialog al=new MyAlertDialog(context,
							context.getResources().getString(R.string.dialog_pwderror),
							context.getResources().getString(R.string.yes),
							context.getResources().getString(R.string.no)
							);
					// This edit path skips the Utils.workDev guard that editbtnClick uses.
					al.setYesClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context, CameraEditActivity.class);
							intent.putExtra("position", position);
							context.startActivity(intent);
							al.getDialog().dismiss();
						}
					});
					al.show();
				}else{
					// Status -1, 5 and any other status outside 2, 3 and 4 lead to
					// OfflineHelpActivity.
					Intent intent =new Intent(context,OfflineHelpActivity.class);
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			}
		}
	}
	

	/**
	 * 向ListView发送滚动事件
	 */
	public void listScrollUp() {
		// A zero delay still queues the scroll on the handler's thread, so it runs after the
		// current click has been handled.
		this.listhandler.postDelayed(run_scroll_up, 0);
	}

	public void listScrollDown() {
		this.listhandler.postDelayed(run_scroll_down, 0);
	}

	/**
	 * Refreshes every row so the drag handle ll_drag is shown or hidden to match.
	 */
	public void setDragable(boolean isDrag) {
		this.dragable = isDrag;
		notifyDataSetChanged();
	}

	/**
	 * Fixed scroll distance in pixels used by both scroll runnables.
	 */
	int heigh = 144;
	/**
	 * 
	 * 拖动时使用的数据副本
	 * 
	 */
	private ArrayList<DeviceInfo> mCopyList = new ArrayList<DeviceInfo>();
	/**
	 * Row index that getView leaves out of the slide animation.
	 */
	public void setInvisiblePosition(int invisiPos) {
		this.mInvisilePosition = invisiPos;
	}
	/**
	 * Together with mInvisilePosition, selects the single row that gets no slide animation.
	 */
	public void showDropItem(boolean isShow) {
		this.mShowItem = isShow;
	}
	/**
	 * Moves one item inside mCopyList. Example: [A,B,C,D,E] with start 1 and end 3 first inserts B
	 * at 4 and then removes index 1, giving [A,C,D,B,E]; start 3 and end 1 inserts D at 1 and then
	 * removes index 4, giving [A,D,B,C,E].
	 */
	public void exchangeCopy(int startPosition, int endPosition) {
				
		Object sd = getCopyItem(startPosition);		
		if (startPosition < endPosition) {
			mCopyList.add(endPosition + 1, (DeviceInfo)sd);
			mCopyList.remove(startPosition);
		} else {
			mCopyList.add(endPosition, (DeviceInfo)sd);
			mCopyList.remove(startPosition + 1);
		}		
		this.isChanged = true;		
	}
	public Object getCopyItem(int postion) {
		return mCopyList.get(postion);		
	}
	/**
	 * Must be called before exchangeCopy; the copy holds the same DeviceInfo objects as data, not
	 * clones.
	 */
	public void copyList() {		
		mCopyList.clear();
		for (DeviceInfo it : data) {
			mCopyList.add(it);
		}		
	}
	/**
	 * Replaces the contents of the caller's list with the reordered copy while keeping the same
	 * list object.
	 */
	public void pastList() {
		data.clear();
		for (DeviceInfo it : mCopyList) {
			data.add(it);
		}		
	}	
	private boolean isSameDragDirection = true;
	public void setIsSameDragDirection(boolean is) {
		this.isSameDragDirection = is;
	}
	
	/**
	 * Drag direction read by getView: 1 slides rows below the hidden row up, 0 slides rows above
	 * it down, and -1 turns the animation off.
	 */
	private int mLastFlag = -1;	
	public void setLastFlag(int flag) {
		this.mLastFlag = flag;
	}
	private int mDragPosition = -1;
	public void setHeight(int height) {
		this.mHeight = height;
	}
	public void setCurrentDragPosition(int position) {
		this.mDragPosition = position;
	}
	/**
	 * Builds a 100 ms move from the view's own place to an absolute offset of x and y pixels, and
	 * keeps the view there once it ends.
	 */
	private Animation getFromSelfAnimation(int x, int y)
	{
		TranslateAnimation go = new TranslateAnimation(1, 0.0F, 0, x,
				1, 0.0F, 0, y);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100L);
		// This replaces the interpolator set above, so the motion speeds up without easing out.
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}
}
