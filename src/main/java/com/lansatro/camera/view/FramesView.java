/*
 * Shows one camera's live video on this SurfaceView, for a device taken from MainActivity.list.
 * When the surface is created it stops playback, tears down any decoder thread and starts an
 * RtspPalyThread. That thread builds a PlayThread on the surface and sends a play request through
 * NetCore. The shared lock guards mPlayer between closeDecode and that thread, so at most one
 * PlayThread is kept. setDevice either asks the device to connect or, if it is already in status 3
 * or 4, starts its heartbeat and posts message -6, whose handler calls fresh().
 */
package com.lansatro.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FramesView extends SurfaceView implements SurfaceHolder.Callback {

	String TAG = "FramesView";
	// SurfaceView的surface
	private SurfaceHolder holder;

	private boolean bSurfaceOk = false;
	// 播放线程
	private PlayThread mPlayer = null;

	boolean videoopen = true;

	/**
	 * Only 1, 2 and 3 are sent; RtspPalyThread resets any other value to 3 before the play
	 * request.
	 */
	public int speed = 3;

	/**
	 * Connection index passed to NetCore.NMSendCmd; it is refreshed from the device by setDevice
	 * and stopPlay.
	 */
	private int index = -1;

	DeviceInfo device;

	/**
	 * Placeholder device built in the constructor, so device is never null; setDefaultDev switches
	 * back to it.
	 */
	DeviceInfo defaultdev;

	private Lock lock;

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the view, so
	 * fresh() and the PixelCopy callback run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -6) {
				Utils.log(1,TAG, "handler---(-6)login--" + device.getDeviceId() + "--");
				fresh();

			}

		};
	};

	/**
	 * Each constructor registers this view as its own surface callback, so the surface lifecycle
	 * drives playback.
	 */
	public FramesView(Context context) throws Exception {
		super(context);
		Utils.log(1,TAG, "FramesView1");
		holder = getHolder();
		holder.addCallback(this);
		device = new DeviceInfo("IPCamera", "IPCamera", "IPCamera", "IPCamera", -1, null);
		defaultdev = device;
		lock = new ReentrantLock();
	}

	public FramesView(Context context, AttributeSet attrs) throws Exception {
		super(context, attrs);
		Utils.log(1,TAG, "FramesView2");
		holder = getHolder();
		holder.addCallback(this);
		device = new DeviceInfo("IPCamera", "IPCamera", "IPCamera", "IPCamera", -1, null);
		defaultdev = device;
		lock = new ReentrantLock();
	}

	public FramesView(Context context, AttributeSet attrs, int defStyle) throws Exception {
		super(context, attrs, defStyle);
		Utils.log(1,TAG, "FramesView3");
		holder = getHolder();
		holder.addCallback(this);
		device = new DeviceInfo("IPCamera", "IPCamera", "IPCamera", "IPCamera", -1, null);
		defaultdev = device;
		lock = new ReentrantLock();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Utils.log(1,TAG, "onDraw");
		super.onDraw(canvas);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		Utils.log(1,TAG, "onVisibilityChanged:" + device.getDeviceId()+"--"+getVisibility());
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 当SurfaceView创建的时候，调用此函数
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// Statuses 3 and 4 get no setCmd(1), the same rule that sentConnectCMD applies.
		if (device.getStatus() == 3 || device.getStatus() == 4) {

		} else {
			device.setCmd(1);
		}
		// The result of stopPlay is ignored here; RtspPalyThread sends the stop again and gives up
		// if that fails.
		stopPlay();
		closeDecode();
		// Sending commands and joining the old player happen on a new thread, not on the caller's
		// thread.
		new RtspPalyThread().start();
		Utils.log(1,TAG, "----------surfaceCreated---------------"+ device.getDeviceId()+"--");
	}

	/**
	 * 当SurfaceView的surface大小改变时调用此函数
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Utils.log(1,TAG, "----------surfaceChanged---------------"+ device.getDeviceId()+"--");
	}


	public void surfaceDestroyed(SurfaceHolder holder) {
		// closeDecode joins the PlayThread, so this callback blocks until the thread exits.
		stopPlay();
		closeDecode();
		bSurfaceOk = false;
		Utils.log(1,TAG, "----------surfaceDestroyed---------------"
				+ device.getDeviceId()+"--");
	}

	public SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	public void setDevice(String did) {
		// Linear search by id where the first match wins; if no id matches, device and index stay
		// unchanged and only a log line is written.
		for (int i = 0; i < MainActivity.list.size(); i++) {
			if (MainActivity.list.get(i).getDeviceId().equals(did)) {
				device = MainActivity.list.get(i);
				index = device.getIndex();
				device.setHandlerActivity(handler);
				sentConnectCMD();
				Utils.log(1,TAG, "setDevice did:"+did+"success");
				return;
			}
		}
		Utils.log(1,TAG, "setDevice did:"+did+"fail");
	}

	public DeviceInfo getDevice() {
		return device;
	}

	public void setDefaultDev() {
		device = defaultdev;
		fresh();
	}

	public void setAtrribute(int width, int height) {
		Utils.log(1,TAG, "setAtrribute--"+device.getDeviceId()+"--");
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		lp.width = width;
		setLayoutParams(lp);
		invalidate();
	}

	public ViewGroup.LayoutParams getAtrribute() {
		Utils.log(1,TAG, "getAtrribute--"+device.getDeviceId()+"--");
		return getLayoutParams();
	}

	public void sentConnectCMD() {
		Utils.log(1,TAG, "sentConnectCMD--"+device.getDeviceId()+"--");
		if (device.getStatus() != 3 && device.getStatus() != 4) {
			device.setCmd(1);
		} else {
			device.startHeartThread();
			Message msg = new Message();
			msg.what = -6;
			handler.sendMessage(msg);
		}

	}

	public void fresh() {
		// Hiding and then showing the view runs onVisibilityChanged.
		setVisibility(View.INVISIBLE);
		setVisibility(View.VISIBLE);
	}

	public void sentSnapCMD() {
		Utils.log(1,TAG, "sentSnapCMD");
		String time = Utils.getCurrentTime(0);
		final String path = Manager.Path_ScreenShotpic + File.separator + time
				+ ".PNG";
		// PixelCopy needs API level 24, so older devices only get a log line.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			Utils.log(1,TAG, "sentSnapCMD fail--no PixelCopy");
			return;
		}
		try {
			// If the view has not been laid out yet, a zero width or height makes createBitmap
			// throw, and the outer catch logs it.
			final Bitmap screenShot = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			// The picture on the surface is copied into the bitmap, which is saved once the copy
			// is done.
			PixelCopy.request(this, screenShot, new PixelCopy.OnPixelCopyFinishedListener() {
				@Override
				public void onPixelCopyFinished(int copyResult) {
					try {
						if (copyResult != PixelCopy.SUCCESS) {
							Utils.log(1,TAG, "sentSnapCMD fail--PixelCopy " + copyResult);
							return;
						}
						FileOutputStream fileOutputStream;
						fileOutputStream = new FileOutputStream(path);
						screenShot.compress(Bitmap.CompressFormat.JPEG, 100,
								fileOutputStream);
						Toast.makeText(getContext(),
								getResources().getString(R.string.save_succeeded),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Utils.log(1,TAG, "sentSnapCMD fail--" + e);
						e.printStackTrace();
					}
				}
			}, handler);
		} catch (Exception e) {
			Utils.log(1,TAG, "sentSnapCMD fail--" + e);
			e.printStackTrace();
		}
	}

	public void sentStopCMD() {
		Utils.log(1,TAG, "sentStopCMD--"+device.getDeviceId()+"--");
		stopPlay();
		setVisibility(View.GONE);
	}

	public void closeDecode() {
		// The lock stays held through join, so RtspPalyThread cannot install a new player until
		// the old one has stopped.
		lock.lock();
		if (mPlayer != null) {
			mPlayer.stopRecord();
			mPlayer.setThreadLive(false);
			try {
				mPlayer.join();
			} catch (InterruptedException e) {
				Utils.log(1,TAG, "----------InterruptedException-------------");
				e.printStackTrace();
			}
			// mPlayer is cleared even when join is interrupted.
			mPlayer = null;
		}
		lock.unlock();
	}

	/**
	 * 内部类 play线程
	 * */
	class RtspPalyThread extends Thread {
		public void run() {
			// If the stop command cannot be sent, no new player is started.
			if (!stopPlay().booleanValue()) {
				return;
			}
			closeDecode();

			lock.lock();
			// Another thread may have installed a player between closeDecode and taking the lock;
			// returning keeps a single player.
			if (mPlayer != null) {
				lock.unlock();
				return;
			}

			// The player is assigned under the lock but started only after unlocking, so start()
			// never runs while the lock is held.
			PlayThread player = mPlayer = new PlayThread(holder.getSurface(), device, 0, handler);
			lock.unlock();
			
			player.start();

			// For example, a speed of 5 is replaced by 3 before the request body is built.
			if (speed != 1 && speed != 2 && speed != 3) {
				speed = 3;
			}
			String Strplay = Commond.VIDEO_REQ_CMD_BODY(speed, 1);
			// Command 130 carries the play body; a negative result sets device command 2, while
			// the started PlayThread keeps running.
			int res = NetCore.NMSendCmd(index, 130, Strplay,
					Strplay.length());
			Utils.log(1,TAG, device.getDeviceId()+"-----------startPlayreq "+speed);
			if (res < 0) {
				device.setCmd(2);
				Utils.log(1,TAG,"NMConnect send strPlay fail");
				return;
			}
		}

	}

	/**
	 * Returns false when device is null or when stop command 134 fails to send, and in that
	 * failure case sets command 2.
	 */
	public Boolean stopPlay() {
		if (device == null) {
			return Boolean.valueOf(false);
		}
		index = device.getIndex();
		String Strstop = Commond.VIDEO_STOP();
		int res = NetCore.NMSendCmd(index, 134, Strstop, Strstop.length());
		if (res < 0) {
			device.setCmd(2);
			Utils.log(1,TAG, "NMConnect send strStop fail--"+device.getDeviceId()+"--");
			return Boolean.valueOf(false);
		}
		return Boolean.valueOf(true);
	}
}
