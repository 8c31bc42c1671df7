/*
 * Plays back one hour of a camera's recordings stored in Azure blob storage. onCreate reads the
 * device and hour from the intent and builds the blob prefix. createBlob then opens a storage
 * client and lists that hour's blobs on a worker thread, which hands the list to the UI handler.
 * The handler draws a 180-slot timeline on the seek bar and starts streaming the first file
 * through CloudService into a Storage object, while freshList queues the next few files. A
 * PlayThread renders frames to the TextureView once its surface exists, and worker threads post
 * net-speed ticks, play times and file-change notices to the shared handler, which updates the UI.
 */
package com.lansatro.camera.microcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.mqtt.MqttUtils;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.PlayThread;
import com.lansatro.ieaglecam.gzcloud.CloudService;
import com.lansatro.ieaglecam.gzcloud.G711Engine;
import com.lansatro.ieaglecam.gzcloud.Storage;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CloudRecording3Activity extends Activity
		implements SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {
	/**
	 * Created by startPlayThread once a surface exists, and set back to null in
	 * onSurfaceTextureDestroyed so a later surface can start a new one.
	 */
	private PlayThread mPlayer = null; // define PlayThread

	ImageView play_cloud_back;
	LinearLayout play_cloud_layoutcover;

	SeekBar seekBar;
	TextView tv_nowtime, tv_netspeed;
	ProgressBar pb;
	RelativeLayout rr_video;

	private DeviceInfo ipcInfo;
	/**
	 * Loop flag for GetNetSpeed; onPause clears it, which ends the loop after its current
	 * one-second sleep.
	 */
	boolean StartGetNetSpeed = false;
	/**
	 * True only for the first net-speed tick: the handler passes it to Utils.getTotalBytes and
	 * then sets it false.
	 */
	boolean GetBytesInit = true;
	/**
	 * Color resource IDs, one per timeline slot, built from chs by updateSeekBarColor.
	 */
	int[] colors;
	/**
	 * Per-slot state: '1' is drawn green, '2' red, and anything else (the '0' fill) grey.
	 */
	char[] chs;

	String TAG = "CloudRecordingActivity3";
	CloudStorageAccount account;
	CloudBlobClient blobClient;
	/**
	 * Default only; onCreate replaces it with a name derived from the device ID.
	 */
	String containerName = "camera004040";
	String blobRef = "2018-11-19-12/";// 年-月-日-时/ 目录前缀
	CloudService cloudService;
	G711Engine g711Engine;
	Storage storage2;

	/**
	 * Replaced by getInfo with the listing result, in the order listBlobs returned it; indexes
	 * into this list are the file indexes used everywhere else.
	 */
	ArrayList<String> fileArr = new ArrayList<String>();
	/**
	 * Start offsets in seconds, appended by getSeekbarSta for each name that parses.
	 */
	ArrayList<Integer> fileArrStartSec = new ArrayList<Integer>();

	/**
	 * 180 slots of 20 seconds each cover 3600 seconds, one hour; a seek bar progress value is a
	 * slot number.
	 */
	int partNum = 180, dt = 20;
	/**
	 * These three arrays are indexed by slot and hold the start offset, blob name and fileArr
	 * index of the file that begins in that slot.
	 */
	int[] arrStartTime;
	String[] arrFileName;
	int[] arrFileIndex;

	/**
	 * While ignore is above zero, play-time messages are only logged and then counted down; with
	 * IGNORENUM at 0, none are skipped.
	 */
	int IGNORENUM = 0;
	int ignore = IGNORENUM;
	/**
	 * Each lock, while false, lets the play-time handler update the time label, the seek bar
	 * position or the buffering spinner.
	 */
	boolean videolock = false, seekbarlock = false, lockpb = false;
	private int index, position;
	private String hour, year, month, day;
	private TextureView sfv_video;

	DisplayMetrics outMetrics;
	private float screenWidth, bitmapWidth, unitWidth;
	boolean disappearstatus = true;

	boolean layoutlock = false;
	/**
	 * Seconds since the last user interaction, counted up by DisappearThread; once it passes time
	 * (10), the controls are hidden.
	 */
	int count = 0;
	int time = 10;

	/**
	 * One second before the UTC seconds of the hour's start; subtracting it from the number at the
	 * end of a blob name gives that file's offset in the hour.
	 */
	long startSec = 0;
	/**
	 * Shared by the UI handler and the download threads; those threads read it when they run, not
	 * when they are started.
	 */
	int currentFileIndex = 0;

	String did;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_recording2);
		Intent it = getIntent();
		position = it.getIntExtra("position", 0);
		// The device comes from MainActivity's shared list at the position passed in the intent.
		ipcInfo = MainActivity.list.get(position);
		// Registers this activity's handler with the device so that frames and status can be
		// posted to it.
		ipcInfo.setHandlerActivity(handler);
		index = ipcInfo.getIndex();
		did = ipcInfo.getDeviceId();
		// Uses the six characters at offsets 5 to 10 of the device ID; an ID shorter than 11
		// characters throws StringIndexOutOfBoundsException here.
		containerName = "camera" + did.substring(5, 11);
		// Concatenating with an empty string turns a missing extra into the text "null" rather
		// than a null reference.
		hour = "" + it.getStringExtra("hour");
		year = "" + it.getStringExtra("year");
		month = "" + it.getStringExtra("month");
		day = "" + it.getStringExtra("day");
		// Local start time, for example "2018" "11" "19" "12" followed by the fixed "0001" gives
		// "20181119120001".
		String starttime = year + month + day + hour + "0001";
		long starttimesec = Utils.getUTCSec(starttime);
		startSec = starttimesec - 1;

		String stime = Utils.getUTCTime(starttime);
		// The fields are replaced with the UTC values only when the conversion gives the expected
		// 14 characters; otherwise the local intent values are used for the prefix.
		if (stime.length() == 14) {
			year = stime.substring(0, 4);
			month = stime.substring(4, 6);
			day = stime.substring(6, 8);
			hour = stime.substring(8, 10);
		}
		// The prefix is built from the fields, so after a successful conversion it names the UTC
		// hour.
		blobRef = year + "-" + month + "-" + day + "-" + hour + "/";

		Utils.log(Log.INFO, TAG, "blobRef:" + blobRef);
		// Views must exist before createBlob, because the listing it starts ends in handler code
		// that draws on the seek bar.
		viewInit();
		createBlob();
		Utils.log(1, TAG, " ========onCreate out");
	}

	int port = 80;

	String accountname = " ", endpointStuffix = " ", hostname = " ", accoutKet = " ";

	private boolean createBlob() {
		Utils.log(1, TAG, " ========createBlob into");
		try {

			// A device with no entry in the cloud info map throws NullPointerException here; it is
			// caught below, so no listing, stream or Storage is set up.
			accountname = MqttUtils.cloudMealInfoGetBackHashMap.get(ipcInfo.getDeviceId()).getData().getAccountname();
			// Strips "<accountname>.blob." from the endpoint suffix, so "acct.blob.X" becomes "X",
			// which is the form the connection string's EndpointSuffix takes.
			endpointStuffix = MqttUtils.cloudMealInfoGetBackHashMap.get(ipcInfo.getDeviceId()).getData()
					.getEndpointsuffix()
					.replace(MqttUtils.cloudMealInfoGetBackHashMap.get(ipcInfo.getDeviceId()).getData().getAccountname()
							+ ".blob.", "");
			// The full endpoint value is kept as the host name passed to getAzureAVStream.
			hostname = MqttUtils.cloudMealInfoGetBackHashMap.get(ipcInfo.getDeviceId()).getData().getEndpointsuffix();
			// The account key is decoded from the stored public key and the device ID.
			accoutKet = new CloudService().decodeKey(
					MqttUtils.cloudMealInfoGetBackHashMap.get(ipcInfo.getDeviceId()).getData().getPublickey(),
					ipcInfo.getDeviceId());
			// Create the connection String
			final String storageConnectionString = "DefaultEndpointsProtocol=https;" + "AccountName=" + accountname
					+ ";" + "AccountKey=" + accoutKet + ";EndpointSuffix=" + endpointStuffix;
			Utils.log(1, TAG, "key:AccountName=" + accountname + ";EndpointSuffix=" + endpointStuffix);
			// parse throws on a malformed connection string, which lands in the catch and returns
			// false.
			account = CloudStorageAccount.parse(storageConnectionString);
			blobClient = account.createCloudBlobClient();

			// The blob listing runs off the UI thread and reports back through getInfo.
			new Thread(new CloudInfoRunnable()).start();
			cloudService = new CloudService();
			g711Engine = new G711Engine();
			g711Engine.initG711Engine();
			// Storage is given the handler along with the engine and service, and later receives
			// the download list from freshList.
			storage2 = new Storage(ipcInfo, g711Engine,cloudService,
					containerName,handler);
		} catch (Exception e) {
			// Output the stack trace.
			Utils.log(4, TAG, "ConnectionString parse error!");
			e.printStackTrace();
			return false;
		}

		Utils.log(1, TAG, " ========createBlob out");
		return true;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void viewInit() {
		Utils.log(1, TAG, " ========viewInit into");
		sfv_video = (TextureView) findViewById(R.id.surfaceView);
		// The surface callbacks below start and stop the player.
		sfv_video.setSurfaceTextureListener(this);
		rr_video = (RelativeLayout) findViewById(R.id.rr_video);
		play_cloud_back = (ImageView) findViewById(R.id.play_cloud_back);
		tv_nowtime = (TextView) findViewById(R.id.tv_nowtime);
		tv_netspeed = (TextView) findViewById(R.id.tv_netspeed);
		play_cloud_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		pb = (ProgressBar) findViewById(R.id.progressBar1);// 缓冲条

		play_cloud_layoutcover = (LinearLayout) findViewById(R.id.play_cloud_layoutcover);
		seekBar = (SeekBar) findViewById(R.id.play_cloud_seek);
		// One progress step per slot, so progress maps straight to an index into the slot arrays.
		seekBar.setMax(partNum);
		seekBar.setOnSeekBarChangeListener(this);

		// The listener returns false, so the seek bar still handles its own touches.
		seekBar.setOnTouchListener(seekbartouch);

		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);// 屏幕宽高像素

		// draw uses the screen width to size the timeline bitmap.
		screenWidth = outMetrics.widthPixels;
		rr_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Utils.log(1, TAG, "setOnClickListener====VISIBLE:" + play_cloud_layoutcover.getVisibility());
				if (play_cloud_layoutcover.getVisibility() == View.VISIBLE) {
					play_cloud_layoutcover.setVisibility(View.GONE);
				} else {
					play_cloud_layoutcover.setVisibility(View.VISIBLE);
				}
				// Any tap on the video restarts the auto-hide countdown.
				count = 0;
			}
		});

		new DisappearThread().start();

		Utils.log(1, TAG, " ========viewInit out");
	}

	public void startPlayThread(String from) {
		Utils.log(1, TAG, "--- PlayThread into " + from);
		SurfaceTexture ss = sfv_video.getSurfaceTexture();
		Utils.log(1, TAG, "from:" + from + "-ss null?:" + (ss == null));
		// With no surface yet this returns; onSurfaceTextureAvailable calls it again once one
		// exists.
		if (ss == null) {
			return;
		}
		Surface s = new Surface(ss);

		// Only one player is created; later calls while it exists do nothing.
		if (mPlayer == null) {
			mPlayer = new PlayThread(s, ipcInfo, 2, handler);
			mPlayer.setFPS(15);
			mPlayer.start();
			if (mPlayer != null)
				mPlayer.startPlay();
		}

		Utils.log(1, TAG, "--- PlayThread out");
	}
	/**
	 * Runs on the listing thread; it only stores the list and posts message 2, so the seek bar and
	 * download work happen on the UI thread.
	 */
	private void getInfo(ArrayList<String> list) {
		Utils.log(1, TAG, " ========getInfo into");
		try {
			fileArr = list;
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
			
			Utils.log(1, TAG, "fileArr size:" + fileArr.size());
		} catch (Exception e) {
			e.printStackTrace();
			Utils.log(4, TAG, e.toString());
		}
		Utils.log(1, TAG, " ========getInfo out");
	}

	private void getSeekbarSta() {
		Utils.log(1, TAG, " ========getSeekbarSta into");
		chs = new char[partNum];
		arrStartTime = new int[partNum];
		arrFileName = new String[partNum];
		arrFileIndex = new int[partNum];

		Arrays.fill(chs, '0');
		Arrays.fill(arrStartTime, 0);
		Arrays.fill(arrFileName, "");
		Arrays.fill(arrFileIndex, 0);

		for (int i = 0; i < fileArr.size(); i++) {
			try {
				// The regex removes everything up to each '/', leaving the last path segment,
				// which must parse as an integer; other names throw and are skipped. For example,
				// a name ending in startSec + 45 gives sTime 45, slot 2 and eTime 65, so only
				// chs[2] becomes '1'.
				int sTime = (int) (Integer.parseInt(fileArr.get(i).replaceAll("(.*?)/", "")) - startSec);
				fileArrStartSec.add(sTime);
				int eTime = (int) (sTime + dt);
				// Offsets of 3600 s or more, or below -19, are only logged; integer division
				// truncates toward zero, so offsets from -19 to -1 still fall into slot 0.
				if (sTime / dt < partNum && sTime / dt >= 0) {
					// When two files fall into the same slot, the later one in the list overwrites
					// the earlier one.
					arrStartTime[sTime / dt] = sTime;
					arrFileName[sTime / dt] = fileArr.get(i);
					arrFileIndex[sTime / dt] = i;
					// Marks every slot the 20-second file spans, up to but not including eTime /
					// dt; a file that starts on a slot boundary marks exactly one slot.
					for (int j = sTime / dt; j < eTime / dt; j++) {
						chs[j] = '1';
					}
				} else {
					Utils.log(4, TAG, "startSec:" + sTime + "--->" + sTime / dt);
				}
			} catch (Exception e) {
				Utils.log(4, TAG, e.toString());
				e.printStackTrace();
			}
		}

		updateSeekBarColor();
		Utils.log(1, TAG, " ========getSeekbarSta out");
	}

	void toDownFile(int idx) {
		Utils.log(1, TAG, " ========toDownFile into："+idx);
		currentFileIndex = idx;
		if (idx < fileArr.size()) {
			new Thread() {
				@Override
				public void run() {
					String c = fileArr.get(currentFileIndex);
					Utils.log(1, TAG, " ========down blob："+c);
					Utils.log(2, TAG, "=================getAzureAVStream-----------------");
					// The previous stream is closed before freshList queues the following files
					// and the new blob is opened.
					cloudService.closeAzureAVStream();
					freshList();
					Log.i("==>",
							"======1=========================hostname=" + hostname);
					Log.i("==>", "======1=========================port=" + port);
					Log.i("==>",
							"======1=========================accountname=" + accountname);
					Log.i("==>",
							"======1=========================containerName=" + containerName);
					Log.i("==>",
							"======1=========================blob=" + c);
					Log.i("==>",
							"======1=========================storage2=" + storage2);
					cloudService.getAzureAVStream(hostname, port, accoutKet, accountname, containerName, c, storage2);
				}
			}.start();

		}
		Utils.log(1, TAG, " ========toDownFile out");
	}

	View.OnTouchListener seekbartouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	private void updateSeekBarColor() {
		Utils.log(1, TAG, " ========updateSeekBarColor into");

		// Resyncs partNum with the slot array so that draw and the loop below use the same count.
		partNum = chs.length;

		colors = new int[partNum];
		try {
			for (int max = 0; max < chs.length && partNum == chs.length; max++) {
				if ('1' == chs[max]) {
					colors[max] = R.color.play_green;
				} else if ('2' == chs[max]) {
					colors[max] = R.color.play_red;
				} else {
					colors[max] = R.color.play_gay;
				}
			}
			draw();
		} catch (Exception e) {
			Utils.log(1, TAG, "updateSeekBarColor() error");
			e.printStackTrace();
		}

		Utils.log(1, TAG, " ========updateSeekBarColor out");
	}

	private void draw() {
		Utils.log(1, TAG, " ========draw into");
		// 20 dp rounded; at density 2.0 this is 40.5, and the bitmap gets an integer height of 40.
		float height = 20 * 1 * outMetrics.density + 0.5f;
		float addHeight = 20 * 1 * outMetrics.density + 0.5f;
		// The bar is the screen width less 20 dp; at 1080 px and density 2.0, 1039.5 px, giving
		// slots of about 5.78 px.
		bitmapWidth = (this.screenWidth - addHeight);
		unitWidth = bitmapWidth / partNum;
		int bitmapHeightInt = (int) height;
		Bitmap bitmap = Bitmap.createBitmap((int) (this.bitmapWidth), bitmapHeightInt, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		Paint rectPaint = new Paint();
		rectPaint.setStyle(Paint.Style.FILL);

		int i = 0;
		for (; i < partNum; i++) {
			int color = getResources().getColor(colors[i]);
			rectPaint.setColor(color);
			canvas.drawRect(i * unitWidth, 0, (i + 1) * unitWidth, height, rectPaint); // 左上右下
		}

		int color = 0XFF000000;
		rectPaint.setColor(color);
		int H3Scale = 10;// 刻度高度的分母，大刻度为 3 / H3Scale，小刻度为 1 / H3Scale

		// 60 ticks across the hour, one per minute; every tenth, one per ten minutes, is three
		// tenths of the bar high, and the others one tenth, drawn at both top and bottom.
		for (i = 0; i < 60; i++) {
			if (i % 10 == 0) // 每10格为大刻度，刻度线高一些，分别位于顶部和底部
			{
				canvas.drawRect(i * (bitmapWidth / 60) - 1, 0, i * (bitmapWidth / 60),
						3 * height / H3Scale, rectPaint);
				canvas.drawRect(i * (bitmapWidth / 60) - 1,
						height - 3 * height / H3Scale,
						i * (bitmapWidth / 60), height, rectPaint);
			} else {
				canvas.drawRect(i * (bitmapWidth / 60) - 1, 0,
						i * (bitmapWidth / 60),
						height / H3Scale, rectPaint);
				canvas.drawRect(i * (bitmapWidth / 60) - 1,
						height - height / H3Scale,
						i * (bitmapWidth / 60),
						height, rectPaint);
			}
		}

		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		seekBar.setProgressDrawable(drawable);

		// The thumb is 5 px per whole unit of density wide and three times the bar's height.
		int widht_thumb = 5 * (int) outMetrics.density;
		// 首先使用BitmapFactory加载图片
		Bitmap target = BitmapFactory.decodeResource(getResources(),
				R.drawable.seekbar_thumb2);
		// 调用其中的Bitmap.createScaledBitmap创建缩放后的图片
		Bitmap resized = Bitmap.createScaledBitmap(target, widht_thumb, bitmapHeightInt * 3, true);
		BitmapDrawable bd = new BitmapDrawable(resized);
		seekBar.setThumb(bd);

		Utils.log(1, TAG, " ========draw out");
	}

	long touch = 0;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Only user drags restart the auto-hide countdown; progress set by playback does not.
			count = 0;
		}
		Utils.log(Log.INFO, TAG, "进度条移动:" + fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Utils.log(Log.INFO, TAG, "进度条移动:onStartTrackingTouch");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 3秒内重复拖动不处理
		if (System.currentTimeMillis() - touch < 3 * 1000) {
			return;

		}
		touch = System.currentTimeMillis();
		int progress = seekBar.getProgress();
		// Only slots marked '1' can be played; any other slot shows the no-recording toast.
		if (chs != null && chs.length > progress && chs[progress] == '1') {
			Utils.log(Log.INFO, TAG, "进度条移动onStopTrackingTouch:color.size:" + colors.length + "---progress:" + progress
					+ "----chs[progress]:" + chs[progress]);

			// A slot marked '1' that holds no file name, because it is covered only by the span of
			// an earlier file, is ignored without a toast.
			if (arrFileIndex != null && arrFileIndex.length > progress && !arrFileName[progress].equals("")) {
				pb.setVisibility(View.VISIBLE);// 缓冲
				pb.setClickable(false);
				Utils.log(Log.INFO, TAG, "进度条移动 onProgressChanged progress to:" + arrFileName[progress]);
				currentFileIndex = arrFileIndex[progress];
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String c = fileArr.get(currentFileIndex);
						Utils.log(Log.INFO, TAG, "================进度条移动 重新下载-----------------blob:"+c);
						cloudService.closeAzureAVStream();
						// Clearing the record of queued files lets freshList queue the files that
						// follow the new position, even if they were queued before.
						alreadyAddList.clear();
						
						freshList();
						Log.i("==>",
								"===============================hostname=" + hostname);
						Log.i("==>", "===============================port=" + port);
						Log.i("==>",
								"===============================accountname=" + accountname);
						Log.i("==>",
								"===============================containerName=" + containerName);
						Log.i("==>",
								"===============================blob=" + c);
						Log.i("==>",
								"===============================storage2=" + storage2);
						cloudService.getAzureAVStream(hostname, port, accoutKet, accountname, containerName, c, storage2);
					}
				}).start();
			}
		} else
		{
			Toast.makeText(this, R.string.alert_norecordvideo, Toast.LENGTH_LONG).show();
			Utils.log(Log.INFO, TAG, "进度条移动  无渲染");
		}

	}

	ArrayList<String> alreadyAddList = new ArrayList<String>();

	/**
	 * Queues up to five files after currentFileIndex that have not been queued yet. With 10 files
	 * and current index 3 it takes indexes 4 to 8; at index 7 it takes 8 and 9; at the last index
	 * it returns without queuing.
	 */
	private void freshList() {
		Utils.log(Log.INFO, TAG, "--------freshList："+currentFileIndex);
		ArrayList<String> downLoadList = new ArrayList<String>();
		if(currentFileIndex >= fileArr.size()-1)
			return;
		// 每次最多追加后面5个文件
		int endIndex = currentFileIndex;
		if (fileArr.size() > endIndex + 5) {
			endIndex += 5;
		} else {
			endIndex = fileArr.size() - 1;
		}
		int startindex = 0;
		for (int i = currentFileIndex + 1; i <= endIndex; i++) {
			// alreadyAddList keeps a file from being handed to Storage twice; the list may still
			// be empty when it is passed on.
			if (!alreadyAddList.contains(fileArr.get(i))) {
				downLoadList.add(fileArr.get(i));
				alreadyAddList.add(fileArr.get(i));
				if (startindex <= 0)
					startindex = i;
			}
		}
		Utils.log(Log.INFO, TAG, startindex + " -> " + endIndex + " --------freshList:" + downLoadList.size());
		// 下载
		storage2.setDownLoadList(downLoadList);
	}

	@Override
	protected void onResume() {
		Utils.log(1, TAG, " ========onResume into");
		super.onResume();
		// Both loops restart each time the activity resumes; GetNetSpeed stops again in onPause.
		new GetNetSpeed().start();
		new DisappearThread().start();
		if (mPlayer != null)
			mPlayer.pause = false;
		Utils.log(1, TAG, " ========onResume out");
	}

	@Override
	protected void onPause() {
		Utils.log(1, TAG, " ========onPause into");
		super.onPause();
		StartGetNetSpeed = false;
		if (mPlayer != null)
			mPlayer.pause = true;
		Utils.log(1, TAG, " ========onPause out");
	}

	public void back() {
		Utils.log(1, TAG, "----back into");
		// Clearing the flag ends DisappearThread's loop within about a second.
		disappearstatus = false;
		finish();
		Utils.log(1, TAG, "----back out");
	}

	@Override
	protected void onDestroy() {

		Utils.log(1, TAG, " ========onDestroy into");
		super.onDestroy();
		disappearstatus = false;
		// Frame clearing and stream closing run on a worker thread, not on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ipcInfo.frameClear(TAG + "_" + "onDestroy");
				if (cloudService != null) {
					cloudService.closeAzureAVStream();
					Utils.log(1, TAG, " ========close1");
					
				}
				if (g711Engine != null) {
					Utils.log(1, TAG, " ========close2");
					
				}
				
			}
		}).start();
		Utils.log(1, TAG, " ========onDestroy out");
	}

	/**
	 * Posts message -1 once a second so the handler refreshes the net-speed label.
	 */
	class GetNetSpeed extends Thread {
		public void run() {

			Utils.log(1, TAG, "GetNetSpeed into");
			StartGetNetSpeed = true;
			while (StartGetNetSpeed) {
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(-1);
			}
			Utils.log(1, TAG, "GetNetSpeed out");
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:

				tv_netspeed.setText(" " + Utils.showNetSpeed(CloudRecording3Activity.this) + Utils.getTotalBytes(CloudRecording3Activity.this,GetBytesInit) + " ");
				GetBytesInit = false;
				break;

			case -99:
				break;

			// There is no break here, so a playback-start message also goes on to hide the
			// controls in the -5 case.
			case 1:
				Utils.log(1, TAG, "handler start play : \n receive:" + msg.obj.toString());
				Utils.log(1, TAG, "go to play: ");

				pb.setVisibility(View.GONE);
				// 继续执行控制器隐藏

			case -5:// 控制器

				// The countdown restarts either way, but the controls are hidden only while
				// layoutlock is false.
				if (layoutlock == false) {
					count = 0;
					play_cloud_layoutcover.setVisibility(View.GONE);
				} else {
					count = 0;
				}
				break;

			case 2:// 文件列表 处理
				// Builds the timeline from the new file list, then starts streaming the first
				// file.
				getSeekbarSta();

				toDownFile(0);

				break;

			case 65535:// 显示文件放映时间
				if (ignore > 0) {
					ignore--;

					String rt = (String) msg.obj;
					HashMap<String, String> fileParam = Commond.GET_REC_FTS(rt, rt.length());
					int min = 0, sec = 0;
					try {
						min = Integer.parseInt(fileParam.get("min"));
						sec = Integer.parseInt(fileParam.get("sec"));
					} catch (NumberFormatException e) {
						Utils.log(Log.INFO, TAG,
								"NumberFormatException int ignore: min[" + fileParam.get("min") + "]-sec["
										+ fileParam.get("sec") + "]");
					}
					Utils.log(1, TAG, "ignore:" + ignore + "-" + (min > 9 ? min : ("0" + min)) + ":"
							+ (sec > 9 ? sec : ("0" + sec)));
				} else {
					if (videolock == false) {
						String resTime = (String) msg.obj;
						try {
							// msg.obj is the play time in seconds within the hour; 125 shows
							// "02:05/59:59" and moves the thumb to slot 125 / 20 = 6. A time above
							// 3600 breaks out of the switch and also skips the spinner check
							// below.
							int time = Integer.parseInt(resTime);
							if (time > 3600) {
								break;
							} else {
								tv_nowtime.setText(new SimpleDateFormat("mm:ss").format(time * 1000) + "/59:59");// 运行的时间
								if (seekbarlock == false)
									seekBar.setProgress(time / dt);
							}

						} catch (NumberFormatException e) {
							Utils.log(Log.INFO, TAG, "NumberFormatException int ignore: resTime[" + resTime + "]");
						}
						if (lockpb == false) {
							if (mPlayer != null && mPlayer.bsend) {
								pb.setVisibility(View.GONE);
							}
						}
					}
				}
				// Any buffered frame hides the spinner; with none, the end toast shows once
				// currentFileIndex is past the list, and otherwise the spinner shows.
				if (ipcInfo.frame_all.size() > 0)
					pb.setVisibility(View.GONE);// 停止缓冲
				else {
					if (storage2 != null && currentFileIndex >= fileArr.size()) {
						Utils.log(1, TAG, " frame_all==11111111===================");
						Toast.makeText(CloudRecording3Activity.this, R.string.playrecord_videoend, Toast.LENGTH_SHORT).show();
					} else
					{
						pb.setVisibility(View.VISIBLE);// 缓冲条
						Utils.log(1, TAG, " frame_all==0===================");
					}

				}
				break;
				
			case -101:
				// The file being played is reported by name; the last list entry that contains it
				// sets currentFileIndex.
				String sfile = msg.obj + "";
				for (int i = 0; i < fileArr.size(); i++) {
					if (fileArr.get(i).contains(sfile)) {
						currentFileIndex = i;
						Utils.log(2, TAG, "===== currentFileIndex:" + currentFileIndex);
					}
				}
				// On the last file, the end toast shows and the stream is closed on a worker
				// thread.
				if(currentFileIndex >= fileArr.size()-1){
					pb.setVisibility(View.GONE);
					Toast.makeText(CloudRecording3Activity.this, R.string.playrecord_videoend, Toast.LENGTH_SHORT).show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							String c = fileArr.get(currentFileIndex);
							Utils.log(Log.INFO, TAG, "================文件尾----------------");
							
							cloudService.closeAzureAVStream();
						}
					}).start();
				}
				// More files are queued only while 900 or fewer frames are buffered.
				if(ipcInfo.frame_all.size()<=900){
					freshList();
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	class DisappearThread extends Thread {
		public void run() {
			disappearstatus = true;
			while (disappearstatus) {
				// Once count passes 10, about 11 s after the last interaction, this posts -5 every
				// second until something resets count.
				if (count > time) {
					Message msg = new Message();
					msg.what = -5;
					handler.sendMessage(msg);
				}
				try {
					Thread.sleep(1 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				count++;
			}

		}
	}

	// 列出该小时目录下的云录像文件
	class CloudInfoRunnable implements Runnable {
		public void run() {
			try {
				if (blobClient != null) {
					Utils.log(1, TAG, " ========to get blob status for month");
					CloudBlobContainer container = blobClient.getContainerReference(containerName);
					long startTime = System.currentTimeMillis();
					Utils.log(2, TAG, "start time:" + (System.currentTimeMillis() - startTime));
					int id = 0;
					ArrayList<String> list = new ArrayList<String>();
					// A flat listing of every blob under the hour prefix: block blobs add their
					// name, and any other item adds its full URI.
					for (ListBlobItem blobItem : container.listBlobs(blobRef, true)) {
						if (blobItem instanceof CloudBlockBlob) {
							CloudBlockBlob blob = (CloudBlockBlob) blobItem;
							id++;
							Utils.log(2, TAG, "id2:" + id + "---" + blob.getName());
							list.add(blob.getName());
							continue;
						}
						id++;
						Utils.log(2, TAG, "id1:" + id + "---" + blobItem.getUri().toString());
						list.add(blobItem.getUri().toString());
					}
					// If listing throws, the exception is only logged and getInfo is not called,
					// so the timeline is never built.
					getInfo(list);
					Utils.log(2, TAG, " ========to get blob status out");
				} else {
					Utils.log(1, TAG, " blobClient is null!");
				}
			} catch (Exception e) {
				Utils.log(4, TAG, " " + e.toString());
			}
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
		Utils.log(1, TAG, "onSurfaceTextureAvailable into");
		startPlayThread("onSurfaceTextureAvailable");
		Utils.log(1, TAG, "onSurfaceTextureAvailable out");
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
		Utils.log(1, TAG, "onSurfaceTextureSizeChanged into");
		Utils.log(1, TAG, "onSurfaceTextureSizeChanged out");
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Utils.log(1, TAG, "onSurfaceTextureDestroyed into");
		// Stops and joins the player thread before dropping it, so no thread keeps writing to a
		// dead surface.
		if (mPlayer != null) {
			mPlayer.stopRecord();
			mPlayer.setThreadLive(false);
			if (mPlayer != null)
				mPlayer.stopPlay();
			try {
				mPlayer.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPlayer = null;
		}
		Utils.log(1, TAG, "onSurfaceTextureDestroyed out");
		// Returning false tells TextureView not to release the SurfaceTexture itself.
		return false;
	}

}
