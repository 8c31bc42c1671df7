/*
 * Shows the SD card state and capacity of the device chosen in MainActivity.list, and offers to
 * format the card. onCreate attaches the Handler to the device and starts a thread that sends
 * request 722. The 722 reply sets the status text, the capacity views and whether the format
 * button works. The format button opens a confirmation dialog whose yes handler sends request 724,
 * at most once per 30 seconds. The 724 reply shows a success toast and closes the screen.
 */
package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StorageSetActivity extends Activity implements View.OnClickListener
{
	/**
	 * lastClickTime and currentTime drive the 30-second format cool-down in myOncick. Because
	 * lastClickTime starts at 0, the first request is always allowed.
	 */
	private long lastClickTime = 0;
	private long currentTime = 30001;
	/**
	 * Camera对象
	 */
	private DeviceInfo device;
	/**
	 * list索引
	 */
	private int position;
	/**
	 * Connection index of the device, copied in onCreate and used by both sender threads.
	 */
	private int index;
	/**
	 * 提示弹出框
	 */
	MyAlertDialog alertDialog;
	TextView storage_capacity_text;
	TextView storage_rest_capacity_text;
	TextView sdcard_status_text;
	LinearLayout sdcard_layout;
	/**
	 * Not clickable until a 722 reply reports "mount" or "exception".
	 */
	Button format_sdcart_btn;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Utils.log(1, "StorageSetActivity", "into StorageSetActivity.Handler");
			String result = (String) msg.obj;
			switch (msg.what)
			{
			// connection failed
			case 3:
				Toast.makeText(StorageSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			/**
			 * 获取存储信息
			 */
			case 722:
				// A reply containing "error" leaves every view unchanged.
				if (!result.contains("error"))
				{
					// Entry 0 is the status, 1 the free space and 2 the total space; the free and
					// total values are parsed as byte counts further down.
					ArrayList<String> list = Commond.GET_CMD_RESULT(result, result.length());
					String sdstatus = ""+list.get(0);
					String sdrestcapacity = ""+ list.get(1);
					String sdtotagecapacity = ""+list.get(2);
					// An unmounted card hides the capacity views, and no capacity is parsed for
					// it.
					if(sdstatus.equals("umount")){
						sdcard_status_text.setText(R.string.sdcard_out_text);
						//隐藏总容量和容量
						sdcard_layout.setVisibility(View.GONE);
					}else if(sdstatus.equals("Readonly")){
						// A read-only card hides the format button, and its capacity is not shown
						// either.
						sdcard_status_text.setText(R.string.sdcard_readonly_text);
						format_sdcart_btn.setVisibility(View.GONE);
					}else {	
						// Only these remaining states reach the capacity parsing below; "Ready"
						// changes the text but leaves the button's clickable state as it was.
						if(sdstatus.equals("Ready")){
							sdcard_status_text.setText(R.string.sdcard_ready_text);
						}
						if(sdstatus.equals("mount")){
							sdcard_status_text.setText(R.string.sdcard_mount_text);
							format_sdcart_btn.setClickable(true);
							format_sdcart_btn.setText(R.string.format_sdcard_text);
						}
						if(sdstatus.equals("exception"))
						{
							sdcard_status_text.setText(R.string.sdcard_exception_text);
							format_sdcart_btn.setClickable(true);
							format_sdcart_btn.setText(R.string.format_sdcard_text);
						}
					try {
						DecimalFormat df = new DecimalFormat("0.00#");  
						// Bytes are divided by 1024^3. Example: "1610612736" gives 1.5, which the
						// "0.00#" pattern prints as "1.50GB".
						float captity = Float.parseFloat(sdtotagecapacity)/(1024f*1024*1024);
						storage_capacity_text.setText(df.format(captity)+"GB");
						float  restcaptity =  Float.parseFloat(sdrestcapacity)/(1024f*1024*1024);
						storage_rest_capacity_text.setText(df.format(restcaptity)+"GB");
					} catch (Exception e) {//防止数据有非法的
						Utils.log(4, "StorageSetActivity", " " + e.toString());
						for (int i = 0; i < e.getStackTrace().length; i++)
							Utils.log(4, "StorageSetActivity", " " + e.getStackTrace()[i]);
						e.printStackTrace();
					}
					}
					Utils.log(1, "StorageSetActivity", "views have been refreshed");
					
				}
				break;
				/**
				 * 格式化SD卡成功
				 */
			case 724:
				Toast.makeText(StorageSetActivity.this, R.string.success_format_sdcard_text, Toast.LENGTH_SHORT).show();
				Utils.log(1, "StorageSetActivity", "sdcard format success");
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage_set_activity_layout);
		// The views must exist before the handler is attached and the request thread started,
		// because a reply writes to them.
		init();
		position = getIntent().getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		device.setHandlerActivity(handler);
		index = device.getIndex();
		new Thread(new getThread(StorageSetActivity.this)).start();
	}

	private void init()
	{
		sdcard_layout = (LinearLayout)findViewById(R.id.sdcard_layout);
		storage_capacity_text = (TextView) findViewById(R.id.storage_capacity_text);
		storage_rest_capacity_text = (TextView) findViewById(R.id.storage_rest_capacity_text);
		sdcard_status_text = (TextView)findViewById(R.id.sdcard_status_text);
		format_sdcart_btn = (Button)findViewById(R.id.format_sdcart_btn);
		format_sdcart_btn.setOnClickListener(this);
		format_sdcart_btn.setClickable(false);
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		/**
		 * 格式化存储卡
		 */
		case R.id.format_sdcart_btn:
			alertDialog = new MyAlertDialog(this, getResources().getString(R.string.ensure_format_sdcard_text),
					getResources().getString(R.string.yes), getResources().getString(R.string.no));
			alertDialog.setYesClickListener(new myOncick(StorageSetActivity.this));
			alertDialog.show();
			break;

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		device.setHandlerActivity(handler);
		// Any device status other than 3 or 4 closes the screen; this check also runs right after
		// onCreate.
		if (device.getStatus() == 3 || device.getStatus() == 4)
			Utils.startHeartThread();
		else
		{
			finish();
		}
	}

	/**
	 * 获取存储空间信息
	 */
	class getThread extends Thread
	{
		private StorageSetActivity storageSetActivity;

		public getThread(StorageSetActivity storageSetActivity)
		{
			this.storageSetActivity = storageSetActivity;
		}

		@Override
		public void run()
		{
			 // A send that returns a negative value closes the device connection and is logged; no
			 // message reaches the handler in that case.
			 if( NetCore.NMSendCmd(index, 722, Commond.GET_SD_INFO_CMD_BODY(), Commond.GET_SD_INFO_CMD_BODY().length()) <0)
     	    {
     		 	NetCore.NMDisConnect(index);
 				Utils.log(1, "StorageSetActivity", "send get sdinfo cmd fail");
     	    }
		}
	}

	/**
	 *  格式化SD卡
	 */
	class setThread extends Thread
	{
		private StorageSetActivity storageSetActivity;

		public setThread(StorageSetActivity storageSetActivity)
		{
			this.storageSetActivity = storageSetActivity;
		}

		@Override
		public void run()
		{
			 // Same failure handling as the 722 request: a negative result disconnects the index.
			 if( NetCore.NMSendCmd(index, 724, Commond.SET_SD_FORMAT_CMD_BODY(), Commond.SET_SD_FORMAT_CMD_BODY().length()) <0)
     	    {
     		 	NetCore.NMDisConnect(index);
 				Utils.log(1, "StorageSetActivity", "send set sdformat cmd fail");
     	    }
		}
	}

	/**
	 * 弹出框按钮点击事件
	 */
	class myOncick implements View.OnClickListener
	{

		StorageSetActivity storageSetActivity;

		public myOncick(StorageSetActivity storageSetActivity)
		{
			this.storageSetActivity = storageSetActivity;
		}

		@Override
		public void onClick(View arg0)
		{
			// Example: a yes tap 10000 ms after the last accepted one is refused with a toast,
			// while one 40000 ms later is sent. A negative gap, from a clock set back, is also
			// sent.
			currentTime = Calendar.getInstance().getTimeInMillis();
			// ignore repeated format requests within 30 seconds
			if ((currentTime - lastClickTime <= 30000L) && (currentTime - lastClickTime >= 0))
			{
				Toast.makeText(StorageSetActivity.this, R.string.repeatalert, Toast.LENGTH_SHORT).show();
			}
			else
			{
				lastClickTime = currentTime;
				new setThread(storageSetActivity).start();
				// The button text shows the busy string until the 724 reply closes the screen.
				format_sdcart_btn.setText(R.string.format_sdcard_busy);
			}
			// The dialog closes whether the request was sent or refused.
			alertDialog.getDialog().dismiss();
		}
	}
}
