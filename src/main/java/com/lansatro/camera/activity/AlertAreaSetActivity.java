/*
 * Lets the user edit a camera's motion-detection region as a grid of 240 on/off cells drawn over
 * the device's saved snapshot. onCreate takes the DeviceInfo from MainActivity.list, registers the
 * handler, and starts getThread, which sends command 578. A reply containing "MdRegion[" is
 * unpacked from 30 byte values into the cell array and shown through GridAdapter. Taps and drags
 * toggle single cells, and the select-all and clear buttons set every cell. Save packs the cells
 * back into 30 bytes and sends them as command 580 from setThread, after which the handler's -5
 * message closes the screen. Back navigation stays blocked until a -1 message arrives one second
 * after start.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.adapter.GridAdapter;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.BitmapUtil;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.NoScrollGridView;
import com.ndk.api.NetCore;

import java.io.File;
import java.util.ArrayList;

/*
 * 报警设置
 * */
public class AlertAreaSetActivity extends Activity implements View.OnClickListener{

	NoScrollGridView gv;
	TextView allselect,noselect,set_save;
	ImageView backBtn;
	GridAdapter GA;
	/**
	 * size is the side of one grid cell in pixels, the smaller of gridwidth (screen width / 20)
	 * and gridheigh (screen height / 15).
	 */
	int size,width,height,gridwidth,gridheigh;
	/**
	 * Holds one 0/1 flag per cell, 240 in all, in grid position order.
	 */
	int list[]=new int[16*15];
	int location19[] = {0,0};
	int location220[] = {0,0};
	int viewWidth = 0;
	int viewHeight = 0;
	/**
	 * id is the cell under the finger when the touch began or was last toggled during a drag; -1
	 * means no cell.
	 */
	int id = -1;
    String TAG = "AlertAreaSetActivity";
    private DeviceInfo device;
    private int index;
    private int position;
    /**
     * canback gates both the back key and the back button until the delayed -1 message sets it.
     */
    boolean canback=false;
	Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			Utils.log(1, "Tag", "into AlertAreaSetActivity.Handler");
			String resp = (String) msg.obj;
			switch (msg.what) {
			case 578:
				 if(resp.contains("MdRegion[")) {
					 ArrayList<String> items = Commond.GET_CMD_RESULT(resp, resp.length());
					 // The 30 region bytes are read from reply items 3 through 32.
					 int recbuf[] = new int[30];
					 int[] stt = new int[240];
					 for (int i = 3; i < 33; i++) {
						 try {
							 // A value that fails to parse, or an index past the end of items, is
							 // logged and leaves that byte 0, so its eight cells come out cleared.
							 recbuf[i - 3] = Integer.parseInt(items.get(i));
						 } catch (Exception e) {
							 Utils.log(4, TAG, " " + e.getMessage() + "--get(" + i + ")-" + (i < items.size() ? items.get(i) : null) + "--resp:" + resp);
							 e.printStackTrace();
						 }
					 }
					 // unpack 30 bytes into 240 cell flags, low bit first
					 int tmpp = 0;
					 for (int i = 0; i < 30; i++) {
						 for (int ii = 0; ii < 8; ii++) {
							 // Example: recbuf[0] = 5 (binary 101) yields cells 0 to 7 =
							 // 1,0,1,0,0,0,0,0.
							 int t=(recbuf[i]>>ii)&1;
							 stt[tmpp]=t;
							 tmpp++;
						 }
					 }
					 // The freshly unpacked array replaces list, which is then handed to the
					 // adapter.
					 list = stt;
				 GA.setList(list);
				 GA.notifyDataSetChanged();
				 }

                 break;
			case 3:
				Toast.makeText(AlertAreaSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
			default:
				break;
			}
			// -1 is the message posted one second after onCreate, which unblocks going back.
			if(msg.what == -1) {
				canback=true;
			}
			// -5 is posted by setThread only after the save command was sent successfully.
			if(msg.what== -5){
				Toast.makeText(AlertAreaSetActivity.this, R.string.success_modify_toast, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_area_set);
		init();
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		device = MainActivity.list.get(position);
		String picstr=device.getDevicePic();
        device.setHandlerActivity(handler);
		index = device.getIndex();

		File bitmap_file = new File(Manager.Path_pic + File.separator + picstr);
		// The snapshot is used as the grid background only if the file exists and is non-empty. It
		// is decoded at 20*size by 12*size, the grid's footprint.
		if (bitmap_file.exists() && bitmap_file.length() > 0) {
			gv.setBackground(new BitmapDrawable(BitmapUtil.decodeBitmap(this, Manager.Path_pic + File.separator + picstr, 20 * size, 12 * size)));
		}


		new Thread(new getThread(this)).start();
		// This delay keeps back navigation blocked during the first second.
		handler.sendEmptyMessageDelayed(-1, 1000);
	}

	/**
	 * 初始化
	 */
	void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Example: on a 1080 x 1920 screen, gridwidth = 54 and gridheigh = 128, so size = 54.
		gridwidth = width / 20;
		gridheigh = height / 15;
		if (gridwidth > gridheigh) {
			size = gridheigh;
		} else {
			size = gridwidth;
		}
		gv = (NoScrollGridView) findViewById(R.id.gridView1);
		allselect = (TextView) findViewById(R.id.allselect);
		noselect = (TextView) findViewById(R.id.noselect);
		set_save = (TextView) findViewById(R.id.set_save);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		allselect.setOnClickListener(this);
		noselect.setOnClickListener(this);
		set_save.setOnClickListener(this);
		// The grid is 20 cells wide; the height (size/2)*24 equals 12*size when size is even, and
		// is 12 pixels less when size is odd.
		gv.setLayoutParams(new LinearLayout.LayoutParams(20 * size, (size / 2) * 24));
		GA = new GridAdapter(this, size);
		gv.setAdapter(GA);
		gv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int p=0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					id = gv.pointToPosition((int) event.getX(), (int) event.getY());
                    Utils.log(1, TAG, " MotionEvent.ACTION_DOWN:" + id);
					break;
				case MotionEvent.ACTION_UP:
					 p = gv.pointToPosition((int) event.getX(), (int) event.getY());
					// A tap toggles a cell only when the finger lifts on the same cell it went
					// down on. pointToPosition gives -1 outside any cell, which the id >= 0 check
					// rejects.
					if (p == id && id >= 0) {
						list[id] = (list[id] == 1 ? 0 : 1);
						GA.notifyDataSetChanged();
					}
					id = -1;
                    Utils.log(1, TAG, "MotionEvent.ACTION_UP");
					break;
				case MotionEvent.ACTION_MOVE:
					p = gv.pointToPosition((int) event.getX(), (int) event.getY());
					// During a drag, the cell the finger leaves is toggled and tracking moves to
					// the new cell. Example: dragging over cells 5, 6 and 7 toggles 5 on entering
					// 6, 6 on entering 7, and 7 on lift.
					if (p >= 0 && p < 240) {
						if (id < 0) {
							id = p;
						} else {
							if (Math.abs(p - id) >= 1) {
								list[id] = (list[id] == 1 ? 0 : 1);
								GA.notifyDataSetChanged();
								id = p;
							}
						}
					}
                    Utils.log(1, TAG, "p[" + p + "]");
					break;
				default:
					break;
				}
				// Returning false lets the grid still receive the touch events.
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Until canback is set, the back key is consumed and the screen stays open.
			if (!canback) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
    protected void onResume() {
        super.onResume();
		device.setHandlerActivity(handler);
		// The screen stays open only while the device status is 3 or 4; otherwise it closes. When
		// it stays, the heartbeat thread is started.
		if (!(device.getStatus()==3 || device.getStatus()==4)) {
			this.finish();
		}else{
			Utils.startHeartThread();
		}
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allselect:
			for (int i = 0; i < list.length; i++) {
				list[i] = 1;
			}
			GA.setList(list);
			GA.notifyDataSetChanged();
			break;
		case R.id.noselect:
			for (int i = 0; i < list.length; i++) {
				list[i] = 0;
			}
			GA.setList(list);
			GA.notifyDataSetChanged();
			break;
		case R.id.set_save:
			new setThread(this).start();
			break;
		case R.id.backBtn:
			if(canback){
				finish();
			}

			break;
		default:
			break;
		}
	}



	class setThread extends Thread {

		private AlertAreaSetActivity alertareaSetActivity;

		public setThread(AlertAreaSetActivity alertareaSetActivity) {
			this.alertareaSetActivity = alertareaSetActivity;
		}

		@Override
		public void run() {
			Utils.log(1, "Tag", "into AlertAreaSetActivity.setThread.run");

			// The cells are read back from the adapter, so the packed bytes reflect what the grid
			// shows.
			list = GA.getList();
			// pack 240 cell flags into 30 bytes, low bit first
			int rebuf[] = new int[30];
			int tempp = 0;
			for (int i = 0; i < 30; i++) {
				for (int ii = 0; ii < 8; ii++) {
					// Example: if only cells 0 and 2 are set among the first eight, rebuf[0] = 1 |
					// 4 = 5, the inverse of the unpacking in the handler.
					rebuf[i] |= (list[tempp] & 0x1) << ii;
					tempp++;
				}
			}
			// The packed region is sent as command 580, along with the command string's length.
			int cmdret = NetCore.NMSendCmd(index, 580, Commond.SET_AREA_MDREC_CMD(rebuf),
					Commond.SET_AREA_MDREC_CMD(rebuf).length());
			Commond.SET_AREA_MDREC_CMD(rebuf);
			// On a send failure the connection is dropped and no -5 message is posted, so the
			// screen stays open.
			if (cmdret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "send set md cmd fail");
				return;
			}
			Message msg = new Message();
			msg.what = -5;
			handler.sendMessage(msg);

		}
	}
	class getThread extends Thread {

		private AlertAreaSetActivity alertareaSetActivity;

		public getThread(AlertAreaSetActivity alertareaSetActivity) {
			alertareaSetActivity = alertareaSetActivity;
		}

		@Override
		public void run() {
			// Requests the current region; the reply is handled as message 578.
			int cmdret = NetCore.NMSendCmd(index, 578, Commond.GET_AREA_MDREC_CMD(),
					Commond.GET_AREA_MDREC_CMD().length());
			if (cmdret < 0) {
				NetCore.NMDisConnect(index);
				Utils.log(1, "Tag", "get md cmd fail");
				return;
			}
		}
	}
}
