/*
 * Plays live video from the first device in MainActivity.list on a SurfaceView. onAttach picks
 * that device and registers this fragment's handler with it; onCreateView registers the fragment
 * as the surface callback. When the surface is created, a background thread sends the device a
 * stop command, stops any running PlayThread and starts a new one drawing onto the surface. It
 * then requests the stream at the device's live type. Destroying the surface stops and joins the
 * player, so no thread keeps writing to a surface that is gone.
 */
package com.lansatro.camera.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.PlayThread;
import com.ndk.api.NetCore;

public class FramesFragment extends Fragment implements  SurfaceHolder.Callback{

	String TAG = "FramesFragment";
	
	private SurfaceHolder holder;
	private boolean bSurfaceOk = false;
	private SurfaceView sfv_video;
	private PlayThread mPlayer = null;
	DeviceInfo device;
	boolean videoopen = true;
	/**
	 * Device index used for NetCore calls; it is read again at the start of each play thread so
	 * the current value is used.
	 */
	private int index = -1;
	
	/**
	 * Passed to both the device and PlayThread; its handleMessage is empty, so messages posted to
	 * it are dropped.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		};
	};

	public FramesFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		Utils.log(1, TAG, "onAttach");
		// Assumes MainActivity.list holds at least one device by the time the fragment is
		// attached; an empty list throws here.
		device = MainActivity.list.get(0);
		device.setHandlerActivity(handler);
		index = device.getIndex();
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.log(1, TAG, "onCreate");
		
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.log(1, TAG, "onCreateView");
		
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.frameslayout, container, false);
			sfv_video = (SurfaceView) view.findViewById(R.id.sfv_video);
			holder = sfv_video.getHolder();
			holder.addCallback(this);
			return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		Utils.log(1, TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {
		Utils.log(1, TAG, "onStart");

		super.onStart();
	}

	@Override
	public void onResume() {
		Utils.log(1, TAG, "onResume");
		
		super.onResume();
	}

	@Override
	public void onPause() {
		Utils.log(1, TAG, "onPause");
		
		super.onPause();
	}

	@Override
	public void onStop() {
		Utils.log(1, TAG, "onStop");
	
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Utils.log(1, TAG, "onDestroyView");
		
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		
		Utils.log(1, TAG, "onDestroy");

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Utils.log(1, TAG, "onDetach");

		super.onDetach();
	}
	
	// 播放视频
	class RtspPalyThread extends Thread
	{
		public RtspPalyThread()
		{	
		}

		public void run()
		{
			// Runs off the UI thread because NMSendCmd, join and sleep all block.
			index = device.getIndex();
			String strStop = Commond.VIDEO_STOP();			
			// Command 134 with the stop string goes out first; if sending fails, the device's cmd
			// is set to 2 and nothing is started, leaving any old player in place.
			int ret =  NetCore.NMSendCmd(index, 134, strStop, strStop.length());
			if(ret < 0){
				device.setCmd(2);
				Utils.log(1, TAG, "NMConnect" + " send strStop fail");
				return;
			}
			// Stops the previous player and waits for it to finish, so two players never draw onto
			// the same surface.
			if(mPlayer != null){
				mPlayer.stopRecord();
				mPlayer.setThreadLive(false);
				try {
					mPlayer.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPlayer = null;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The new player is started before the play request is sent; if that request then
			// fails, the player is left running and only cmd is set to 2.
			mPlayer = new PlayThread(holder.getSurface(), device, 0, handler);
			mPlayer.start();
			int liveType = device.getImageLiveType();
			String str = Commond.VIDEO_REQ_CMD_BODY(liveType, 1);
			// Command 130 carries the request built from the device's live type and a fixed 1.
			ret =  NetCore.NMSendCmd(index, 130, str, str.length());
			Utils.log(1, TAG,  device.getDeviceId() + "-----------startPlayreq " + liveType);
			if(ret < 0){
				device.setCmd(2);
				Utils.log(1, TAG, "NMConnect" + " send strPlay fail");
				return;
			}
		}
	}

	/**
     * 初次创建surface时会调用这个方法
     */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// videoopen is never cleared in this class, so every surface creation starts a new play
		// thread.
		if(videoopen){
			RtspPalyThread rt = new RtspPalyThread();
			rt.start();
		}
		
		bSurfaceOk = true;
		Utils.log(1, TAG, "----------surfaceCreated-------------");
        
	}


	/**
	 * 窗口表面格式或尺寸发生变化时会调用这个方法
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Utils.log(1, TAG, "----------surfaceChanged-------------");
	}

	/**
	 * 销毁时会调用这个方法
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Runs on the UI thread and blocks it until the player thread has exited.
		if (mPlayer != null)
		{
			mPlayer.stopRecord();
			mPlayer.setThreadLive(false);
			try
			{
				mPlayer.join();
			} catch (InterruptedException e)
			{
				Utils.log(1, TAG, "----------InterruptedException-------------");
				e.printStackTrace();
			}
			mPlayer = null;
		}
		bSurfaceOk = false;
		Utils.log(1, TAG, "----------surfaceDestroyed-------------");
	}

}
