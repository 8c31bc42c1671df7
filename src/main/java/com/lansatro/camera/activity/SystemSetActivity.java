/*
 * Settings screen that sizes a banner image flow to the screen and routes every menu item through
 * onMenuClick. The update check runs in two stages. onMenuClick stores a new UpDateApk in
 * updateapk and calls connectForInfo on a worker thread. The worker posts what=0 with arg1 set to
 * 1 or 0 to handler, which runs on the main thread and offers the update or shows a toast. The
 * same handler also goes to UpDateApk, and its what=1 case installs the download. The other items
 * open activities, close the task's activities, or clear the "lock" preferences after a confirm
 * dialog.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.db.UpDateApk;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.ViewManager;
import com.lansatro.camera.view.CircleFlowIndicator;
import com.lansatro.camera.view.MenuItemWidget;
import com.lansatro.camera.view.ViewFlow;
import com.lansatro.gusturelock.LockSetupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemSetActivity extends Activity implements View.OnTouchListener, View.OnClickListener,
		AdapterView.OnItemClickListener, MenuItemWidget.OnMenuClickListener {

	// 屏幕宽
	private int screenWidth;
	// 屏幕高
	private int screenHeight;

	private DisplayMetrics outMetrics;

	private MenuItemWidget checkUpdateBtn, aboutBtn, exitBtn, guestureLockSetBtn, guestureCancelBtn, 
	fileManagerBtn, noticeManagerBtn, helpBtn;
	
	private String GuesturePwd;

	private ViewFlow viewFlow;
	private CircleFlowIndicator indicator;
	private ArrayList<HashMap<String,String>> viewFlowdata;
	private ViewFlowAdapter adapter;

	UpDateApk updateapk;
	AlertDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_set_activity_layout);
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
		/**
		 * 布局viewflow
		 */
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		// The banner keeps a fixed aspect of 0.61 of the width; for a 1080 px wide screen, 1080 *
		// 0.61 = 658.8, and the int cast gives a height of 658.
		ViewManager.setFrameLayoutParams(viewFlow, screenWidth, (int)((double)screenWidth *0.61));
		viewFlow.setOnTouchListener(this);
		viewFlow.setOnItemClickListener(this);
		indicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlowdata = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> photo = new HashMap<String, String>();
		// The image value is a drawable resource id kept as a decimal string.
		photo.put("image", R.drawable.systemset_di + "");
		HashMap<String, String> photo2 = new HashMap<String, String>();
		photo2.put("image", R.drawable.systemset_hong + "");
		// Only this entry goes into the list, so the flow has a single page and the dot indicator
		// is hidden.
		viewFlowdata.add(photo);
		indicator.setVisibility(View.GONE);
		adapter = new ViewFlowAdapter(this, viewFlowdata, screenWidth);
		viewFlow.setAdapter(adapter);
		viewFlow.setFlowIndicator(indicator);

		checkUpdateBtn = (MenuItemWidget) findViewById(R.id.checkUpdateBtn);
		aboutBtn = (MenuItemWidget) findViewById(R.id.aboutBtn);
		exitBtn = (MenuItemWidget) findViewById(R.id.exitBtn);
		guestureLockSetBtn = (MenuItemWidget) findViewById(R.id.guestureLockSetBtn);
		guestureCancelBtn = (MenuItemWidget) findViewById(R.id.guestureCancelBtn);
		fileManagerBtn = (MenuItemWidget) findViewById(R.id.fileManagerBtn);
		helpBtn = (MenuItemWidget) findViewById(R.id.helpBtn);
		noticeManagerBtn = (MenuItemWidget) findViewById(R.id.noticeManagerBtn);

		checkUpdateBtn.setOnMenuClickListener(this);
		aboutBtn.setOnMenuClickListener(this);
		exitBtn.setOnMenuClickListener(this);
		guestureLockSetBtn.setOnMenuClickListener(this);
		guestureCancelBtn.setOnMenuClickListener(this);
		fileManagerBtn.setOnMenuClickListener(this);
		noticeManagerBtn.setOnMenuClickListener(this);
		helpBtn.setOnMenuClickListener(this);
		// Manager.updateSwitch is a static flag read once here; when it is false the update item
		// is gone, so the checkUpdateBtn case below cannot be reached by a tap.
		if(!Manager.updateSwitch){
			checkUpdateBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 取消touch事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The cast holds because this listener is registered only on viewFlow. While a gesture is
		// down or moving, parents are told not to intercept, so horizontal swipes stay with the
		// flow; ACTION_UP hands control back. Returning false lets ViewFlow still handle the event
		// itself.
		ViewFlow viewflow = (ViewFlow) v; 
		if (event.getAction() ==MotionEvent.ACTION_UP) { 
			viewflow.requestDisallowInterceptTouchEvent(false); 
		} else { 
			viewflow.requestDisallowInterceptTouchEvent(true); 
		} 
		return false;
	}
	
	/***
	 * 下载新版本apk
	 */
	Handler handler = new Handler(){
		// The handler is created while the activity is constructed on the main thread, so it is
		// bound to the main looper and may touch the UI. what=0 is the version check result posted
		// by the worker in onMenuClick; what=1 is a download result, with arg1 1 meaning success.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// An exception from versionIsOld or showdialog is only printed, so in that case
				// the user sees neither the dialog nor a toast.
				try {
					if(msg.arg1 == 1){
						if(updateapk.versionIsOld()){
							updateapk.showdialog();
						}else{
							Toast.makeText(SystemSetActivity.this, R.string.update_no_need, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(SystemSetActivity.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				if(msg.arg1 == 1){
					updateapk.installApk();
				}else{
					Toast.makeText(SystemSetActivity.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Menu items report through onMenuClick, so this listener and onItemClick below have no work
	 * to do.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onMenuClick(View view) {
		switch (view.getId()) {
		case R.id.checkUpdateBtn:
				// Each tap replaces updateapk. The worker thread and the handler both read this
				// field, so a second tap before the first result arrives makes both use the newest
				// instance.
				updateapk = new UpDateApk(this, getResources().getString(R.string.url_version), Manager.Path_apk, handler);
				Toast.makeText(this, R.string.pleasewaitfordetecting, Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {
					public void run() {
						// arg1 becomes 1 only when connectForInfo returns true; false or any
						// exception gives 0, which the handler turns into the update_fail toast.
						Message msg = new Message();
						msg.what = 0;
						try {
							msg.arg1 = updateapk.connectForInfo()?1:0;
						} catch (Exception e) {
							msg.arg1 = 0;
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}
				}).start();
			break;
		case R.id.aboutBtn:
			Intent intent_about = new Intent(SystemSetActivity.this, AboutActivity.class);
			startActivity(intent_about);
			break;
		case R.id.exitBtn:
			// finishAffinity closes this activity and every activity below it in the task that
			// shares its affinity, which exits the app's screens rather than just going back.
			finishAffinity();
			break;
		case R.id.guestureLockSetBtn:
			Intent intent_guest = new Intent(SystemSetActivity.this, LockSetupActivity.class);
			intent_guest.putExtra("FromActivity", "SystemSetActivity");
			startActivity(intent_guest);
			break;
		case R.id.guestureCancelBtn:
			final MyAlertDialog dialog1 = new MyAlertDialog(SystemSetActivity.this, 
					getResources().getString(R.string.ensure_guesture_cancel), 
					getResources().getString(R.string.yes), getResources().getString(R.string.no));
			dialog1.setYesClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 移除保存在本地的密码
					SharedPreferences sp = getSharedPreferences("lock", 0);
					sp.edit().clear().commit();
					dialog1.getDialog().dismiss();
					Toast.makeText(SystemSetActivity.this, R.string.guesture_cancel_success, Toast.LENGTH_SHORT).show();
				}
			});
			dialog1.show();
			break;
		case R.id.helpBtn:
			Intent intent = new Intent(SystemSetActivity.this, SupportCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.fileManagerBtn:
			Intent intent_manager = new Intent(SystemSetActivity.this, FileManagerActivity.class);
			startActivity(intent_manager);
			break;
		case R.id.noticeManagerBtn:
			Intent intent_notice = new Intent(SystemSetActivity.this, NoticeActivity.class);
			startActivity(intent_notice);
			break;
		default:
			break;
		}
	}

}
