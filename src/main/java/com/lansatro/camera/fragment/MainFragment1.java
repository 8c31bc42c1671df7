/*
 * Shows the device list screen and keeps the device states up to date. init binds buttons, a
 * swipe-to-refresh control and a DeviceAdapter2 to the shared MainActivity.list, and passes
 * statushandler to the adapter. onResume, a -5 message and a pull refresh all start updateRunable.
 * That thread starts one MyRunable per device, which points the device's handler at statushandler
 * and either starts its heartbeat or sets its cmd to 1 by status. Devices report back through
 * statushandler, which refreshes the list and the empty-list background on every message.
 */
package com.lansatro.camera.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.activity.SystemSetActivity;
import com.lansatro.camera.adapter.DeviceAdapter2;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.pullfresh.AbPullToRefreshView;
import com.lansatro.swipemenulist.SwipeHorizontalMenuLayout;
import com.lansatro.swipemenulist.SwipeMenuListView;
import com.lansatro.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class MainFragment1 extends Fragment implements View.OnClickListener {
	private String TAG = "MainFragment1list";
	private RelativeLayout addDeviceBtn;// 添加设备按钮
	private RelativeLayout netSearchBtn;// 网络配置设备按钮
	private AnimationDrawable animation;
	private Activity context;
	private View contentView;// 内容视图
	private ImageView bg_nodev;
	private LinearLayout btn_adddev;
	private ImageButton systemSetBtn;// 设置按钮
	private ImageButton fourframes;// 四画面按钮
	public ArrayList<String> devicesData;// 设备数据
	private SwipeMenuListView devicesListView;// 设备列表
	private DeviceAdapter2 deviceAdapter;// 设备适配器
	/**
	 * The same list object as MainActivity.list, not a copy, so changes made there show up in the
	 * adapter after a notify call.
	 */
	public ArrayList<DeviceInfo> list = null;
	/**
	 * True while a drag gesture has already closed the swipe menus; it is reset by any touch event
	 * that is not a move.
	 */
	private boolean fresh = false;
	int wifialert = 1;
	
	Handler handler;
	public String initWIFI;
	SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * Every message first refreshes the adapter and the background, then acts on msg.what. All
	 * exceptions are caught and logged, so one bad message cannot crash the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler statushandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				if(deviceAdapter != null){
					deviceAdapter.notifyDataSetChanged();
				}
				setBg();
				switch(msg.what){
				case -6:
					Log.i("==>","======================结束下拉刷新="+msg.obj);
					// -6 comes from the delayed thread in onHeaderRefresh and stops the refresh
					// spinner.
					swipeRefreshLayout.setRefreshing(false);
					deviceAdapter.notifyDataSetChanged();
					break;

				case -5:
					// -5 restarts the status update for all devices on a new thread.
					Thread th = new Thread(new updateRunable());
					th.start();
					break;

				case 2:
					deviceAdapter.notifyDataSetChanged();
					break;

				case -2:
					deviceAdapter.notifyDataSetChanged();
					break;

				case 2434:
					deviceAdapter.getBitmap();
					break;

				default:
					break;

				}
			}catch(Exception e){
				Utils.log(4, TAG, " "+e.getMessage());
			}
		};
	};
	
	
	
	@Override
	public void onAttach(Activity activity) {
		Utils.log(1, TAG, "onAttach()");
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceStage) {
		Utils.log(1, TAG, "onCreateView()");
		contentView = layoutInflater.inflate(R.layout.fragment_main_fragment1, container, false);
		try {
			init();
		} catch (Exception e) {
			Utils.log(4, TAG, "error:" + e.toString());
			e.printStackTrace();
		}
		return contentView;
	}

	@SuppressLint("ClickableViewAccessibility")
	public void init() throws Exception {
		Utils.log(1, TAG, "init()");

		this.devicesData = new ArrayList<String>();
		this.addDeviceBtn = (RelativeLayout) this.contentView.findViewById(R.id.addDeviceBtn);

		this.addDeviceBtn.setOnClickListener(this);
		btn_adddev = (LinearLayout) this.contentView.findViewById(R.id.btn_adddev);
		this.btn_adddev.setOnClickListener(this);
		this.netSearchBtn = (RelativeLayout) this.contentView.findViewById(R.id.netSearchBtn);
		this.netSearchBtn.setOnClickListener(this);

		this.systemSetBtn = (ImageButton) this.contentView.findViewById(R.id.system_set_btn);
		this.systemSetBtn.setOnClickListener(this);
		fourframes = (ImageButton) this.contentView.findViewById(R.id.fourframes);
		fourframes.setOnClickListener(this);
		fourframes.setVisibility(View.GONE);
		bg_nodev = (ImageView) this.contentView.findViewById(R.id.bg_nodev);
		
		swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
					android.R.color.holo_red_light, android.R.color.holo_orange_light,
					android.R.color.holo_green_light);
		// A pull gesture runs the same path as onHeaderRefresh; the spinner stays on until the -6
		// message arrives about 10 s later.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
	            swipeRefreshLayout.setRefreshing(true);
				onHeaderRefresh(null);
			}
		});
		
		// Only the first init links the list; later calls keep the list already held.
		if (this.list == null) {

			this.list = MainActivity.list;
			Utils.log(1, this.TAG, "init do");
			
		}
		
		
		this.devicesListView = (SwipeMenuListView) contentView.findViewById(R.id.devicesListView);

		// Closes any open swipe menu once, on the first move of a drag, rather than on every move
		// event. Returning false leaves the event to the list, so scrolling still works.
		devicesListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                boolean isMove = false;
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        isMove = true;
                        break;

                    default:
                    	isMove = false;
                        break;
                }
                if(!isMove){
                    fresh = false;
                } else {
                    if(!fresh) {
                    	fresh = true;
                    	for(int i = 0; i < devicesListView.getChildCount(); i++){
                			 SwipeHorizontalMenuLayout item = (SwipeHorizontalMenuLayout) devicesListView.getChildAt(i);
                			 item.smoothCloseMenu(250);
                		}
                    }
                }
                return false;
            }
        });
		// The adapter gets statushandler so it can post updates, such as 2434 for bitmaps, back to
		// this fragment.
		deviceAdapter = new DeviceAdapter2(this.context, getActivity(), list, devicesListView, statushandler);
		devicesListView.setAdapter(deviceAdapter);
		setBg();
		Utils.log(1, TAG, "notice init()finish");
	}
	
	private void setBg(){
		// The no-device image is fully opaque only when the list exists and is empty. A null list
		// counts as non-empty and gets the dimmed alpha: 0.15, or 0.01 when Manager.customMade is
		// set.
		if(this.list != null && this.list.size()<=0){
			bg_nodev.setAlpha((float) 1);
		}else{
			bg_nodev.setAlpha((float) 0.15);
			if(Manager.customMade)
				bg_nodev.setAlpha((float) 0.01);
		}
	}

	public Handler getHandler(){
		return handler;
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.log(1, this.TAG, "onResume()");
		 Utils.workDev = -1;

		// Status is refreshed on a background thread each time the screen is shown again.
		Thread th = new Thread(new updateRunable());
		th.start();

		if (this.deviceAdapter != null) {
			this.deviceAdapter.notifyDataSetChanged();
			this.deviceAdapter.notifyDataSetInvalidated();
		}
		setBg();
		Utils.log(1, this.TAG, "onResume()finish");

	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.log(1, this.TAG, "onStart()");

	}

	@Override
	public void onStop() {
		super.onStop();
		Utils.log(1, this.TAG, "onStop()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.log(1, this.TAG, "onPause()");
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.addDeviceBtn:
		case R.id.addDeviceBtn_center:
			intent = new Intent(this.context, CaptureActivity.class);
			this.startActivity(intent);
			break;
			
		case R.id.btn_adddev:
			intent = new Intent(this.context, CaptureActivity.class);
			this.startActivity(intent);
			break;

		case R.id.netSearchBtn:

			// This button only closes the open swipe menus of the visible rows.
			for(int i = 0; i < devicesListView.getChildCount(); i++){
				SwipeHorizontalMenuLayout item = (SwipeHorizontalMenuLayout) devicesListView.getChildAt(i);
				item.smoothCloseMenu(250);
			}
			
			break;
			
		case R.id.system_set_btn:
			this.startActivity(new Intent(this.context, SystemSetActivity.class));
			break;

		default:
			break;

		}
	}
	
	/**
	 * Starts the update, then uses a second thread to wait 10 s before posting -6. The spinner
	 * therefore stops on that timer and not when the devices answer.
	 */
	public void onHeaderRefresh(AbPullToRefreshView view) {
		Thread th = new Thread(new updateRunable());
		th.start();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				statushandler.sendEmptyMessage(-6);
			}
		};
		new Thread(run).start();
	}

	class MyRunable implements Runnable {
		int index;
		ArrayList<DeviceInfo> list;
		DeviceInfo ondoIpc;

		/**
		 * The device is fetched here, on the updateRunable thread, so an index past the end throws
		 * in the constructor and is caught by updateRunable.
		 */
		public MyRunable(int index, ArrayList<DeviceInfo> list) {
			super();
			this.index = index;
			this.list = list;
			ondoIpc = list.get(index);
		}

		@Override
		public void run() {
			try {
				ondoIpc.setHandlerActivity(statushandler);
				// Status 3 or 4 starts the heartbeat, and the battery query is added only when the
				// package name contains Manager.modifyHead. Any other status only sets cmd to 1.
				// Exceptions are dropped without logging.
				if (ondoIpc.getStatus() == 3 || ondoIpc.getStatus() == 4) {
					ondoIpc.startHeartThread();
					if (Manager.packageName.contains(Manager.modifyHead)) {
						CmdUtil.CMD_Get_Battery_Info(ondoIpc.getIndex());
					}

				} else {
					ondoIpc.setCmd(1);
				}
			} catch (Exception e) {
			}
		}
	}

	//更新设备状态
	class updateRunable implements Runnable {

		@Override
		public void run() {
			int i = 0;
			try {
				Utils.log(1, TAG, "thread_updatelist is start");
				for (i = 0; i < list.size(); i++) {
					// One thread per device, so a slow device does not hold up the others; the
					// loop does not wait for them.
					Thread th = new Thread(new MyRunable(i, list));
					th.start();
					
					// Sets isapmode from whether devicesData holds the device's ID, after that
					// device's thread has already been started.
					if(devicesData.contains(list.get(i).getDeviceId())){
						list.get(i).isapmode = true;
					}else{
						list.get(i).isapmode = false;
					}
					
					Utils.log(1, TAG, "th"+i+" is start");
				}
				Utils.log(1, TAG, "thread_updatelist is over");
			} catch (Exception e) {
				// Logs the exception and each stack frame; devices after the failing index get no
				// update on this pass.
				Utils.log(4, TAG, " "+e.toString());
				for (i = 0; i < e.getStackTrace().length; i++) {
					Utils.log(4, TAG, " " + e.getStackTrace()[i]);
				}
				e.printStackTrace();
			}

		}
	}

}
