/*
 * Runs a sticky foreground Android service that keeps a background thread polling DPS_API for push
 * messages, stores each new one through Utils.dbhelper and posts a system notification for it.
 * onCreate opens the database, starts native initialization on a separate thread, takes a partial
 * wake lock, loads the DPS_TOKEN preference and launches the DPS_RecvNotify loop. onStartCommand
 * restarts that loop if it has stopped and puts the service in the foreground. The lifecycle
 * methods and the loop share RUN_THREAD, DPS_token, lastpushtime and the database helper, and
 * onDestroy clears RUN_THREAD, releases the wake lock and starts the service again. A bound client
 * reaches the service through MyBinder and can register a Callback that is told after a record is
 * stored.
 */
package com.torbemex.ppcs_api;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DBHelper;
import com.lansatro.camera.utils.NoticeUtil;
import com.lansatro.camera.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DPS_Service extends Service
{

	/**
	 * Channel and id for per-message push notifications; on Android O and later each push is
	 * posted under notificationId 2, so a newer one replaces the older one.
	 */
	public static final String PUSH_CHANNEL_ID = "channel_id_2";
	public static final String PUSH_CHANNEL_NAME = "Device Notice";
	public static final String channelDescription = "channelDescription";
	public static final int notificationId = 2;

	/**
	 * Channel and id for the persistent foreground notification posted by setForegroundService.
	 */
	private static final String PUSH_CHANNEL_ID_MAIN = "channel_id_1";
	private static final String PUSH_CHANNEL_NAME_MAIN = "Application Notice";
	private static final String channelDescription_main = "channelDescriptionMain";
	private static final int notificationId_main = 1;

	private static final int PUSH_NOTIFICATION_ID = 1;
	Ringtone mRingtone;

	public static volatile Boolean reInitFlag = false;
	Thread readthread;
	/**
	 * Loop guard for DPS_RecvNotify: set true before readthread starts, cleared by onDestroy or by
	 * return code -12, and checked by onStartCommand to decide whether to start a new thread.
	 */
	Boolean RUN_THREAD = false;
	/**
	 * Token passed to DPS_API.DPS_RecvNotify; loaded from the DPS_TOKEN preference in onCreate and
	 * re-read by the loop while it is empty.
	 */
	String DPS_token;
	/**
	 * Last Intent handed to onStartCommand, possibly null; the pre-O notification path reuses it.
	 */
	Intent gIntent;
	private PowerManager.WakeLock wakeLock = null;
	String TAG = "DPS_Service";
	private Callback callback = null;
	/**
	 * Limits reinit log lines to one per 30 seconds; it starts at -1 so the first one is logged,
	 * and only the receive loop updates it, which also mutes DPS_Init's log for that window.
	 */
	private static long logtime = -1;
	/**
	 * Time of the last handled push, compared against 1000 ms and 2500 ms windows to suppress or
	 * silence the next notification.
	 */
	private long lastpushtime = 0;
	/**
	 * Start time of the current loop thread, printed in the insert log lines.
	 */
	private long threadTime = -1;
	public final int notifyID = (int) System.currentTimeMillis();
	NoticeUtil notice;


	/**
	 * Implemented by a bound client; doback is called on the loop thread, with null, after each
	 * new record is inserted.
	 */
	public interface Callback
	{
		public void doback(JSONObject obj);
	}

	/**
	 * Returns the single MyBinder instance so a client can call getService() and then setCallback.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		Utils.log(1, TAG, "onBind");
		return mybinder;
	}


	/**
	 * Initializes the native client on a new thread and returns at once, so callers cannot rely on
	 * initialization having finished; failures are only logged.
	 */
	public static void DPS_Init() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int ret = -100;
				try {
					ret = DPS_API.DPS_Initialize(NoticeUtil.dps_server, NoticeUtil.dps_port, NoticeUtil.dps_key, 0);
					if (System.currentTimeMillis() - logtime > 30000){
						Utils.log(1, "DPS_Service", "DPS_Init() ret:" + ret);
					}

				} catch (Exception e) {
					Utils.log(4, "DPS_Service", " " + e.getMessage());
					e.printStackTrace();
				}

			}
		}).start();
	}
	
	public void setCallback(Callback cb) {
		callback = cb;
	}
	
	public class MyBinder extends Binder
	{
		public DPS_Service getService()
		{
			return DPS_Service.this;
		}
	}

	private MyBinder mybinder = new MyBinder();

	/**
	 * Schedules an Alarm_Receiver broadcast every 30 seconds that wakes the device. The first
	 * trigger is the elapsed-realtime instant 30000 ms after boot, so on a device that has been up
	 * longer it fires at once. Repeated calls build an equal PendingIntent (request code 0, flags
	 * 0), so AlarmManager replaces the earlier alarm instead of adding one.
	 */
	public void SetAlarm(){

		Utils.log(1, "DPS_Service", "SetAlarm() into");
		Intent ialarm = new Intent(this, Alarm_Receiver.class);
		ialarm.putExtra("msg", "timer");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, ialarm, 0);

		long triggerAtTime = 1000 * 30;
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, 1000 * 30, sender);
		Utils.log(1, "DPS_Service", "SetAlarm() out");

	}


	@Override
	public void onCreate()
	{
		Utils.log(1, TAG, "onCreate into");

		// Order matters: the database must be open before the loop thread starts because the loop
		// reads Utils.dbhelper, and DPS_token must be loaded before the thread reads its length.
		// notice is assigned after the thread starts; the loop checks it for null before
		// unsubscribing.
		try {
			Utils.dbhelper = new DBHelper(DPS_Service.this);
			Utils.dbhelper.openDatabase();

			DPS_Init();


			acquireWakeLock();

			getToken();


			SharedPreferences pref = getSharedPreferences(NoticeUtil.gAPP_Name, 0);

			DPS_token = pref.getString("DPS_TOKEN", "");

			RUN_THREAD = true;
			readthread = new Thread(DPS_RecvNotify);
			readthread.start();
			notice = NoticeUtil.getInstance(DPS_Service.this,null);

			this.SetAlarm();//设置定时轮询器，轮询Service状态

			Utils.log(1, TAG, "onCreate out");
			
		} catch (Exception e) {
			// A failure is only logged and creation goes on; if it happened before RUN_THREAD was
			// set, onStartCommand will start the loop thread instead.
			Utils.log(4, TAG, " " + e.toString());
			for (int i = 0; i < e.getStackTrace().length; i++) {
				Utils.log(4, TAG, " " + e.getStackTrace()[i]);
			}
			e.printStackTrace();
		}
		
		super.onCreate();
	}

	/**
	 * Copies a previously stored, non-empty push token from preferences into NoticeUtil's static
	 * token field; the receive loop posts no local notification while that field is non-empty.
	 */
	private void getToken(){
		SharedPreferences pref = getSharedPreferences(NoticeUtil.gAPP_Name, 0);
		String token = pref.getString("HUAWEI_TOKEN", "");
		if (!TextUtils.isEmpty(token)) {
			Log.i("==>", "=======get token1:***");
			NoticeUtil.HuaweiToken = token;
		}

		new Thread() {
			@Override
			public void run() {
				try {
					String token = null;
					Log.i("==>", "=======get token:"+ token);
					if (!TextUtils.isEmpty(token)) {
						SharedPreferences pref = getSharedPreferences(NoticeUtil.gAPP_Name, 0);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("HUAWEI_TOKEN", token);
						editor.commit();
						NoticeUtil.HuaweiToken = token;
					}
				} catch (Exception e) {
					Log.e(TAG, "get token failed, " + e);
					Log.i("==>", "======================get token failed:" + e);
				}
			}
		}.start();
	}

	/**
	 * Restarts the loop thread when RUN_THREAD is false, for example after return code -12 stopped
	 * it, and puts the service in the foreground with a notification the user cannot clear.
	 * START_STICKY asks the system to recreate the service after it is killed, in which case
	 * intent can be null.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try {
			Utils.log(1, TAG, "onStartCommand");
			gIntent = intent;
			if(RUN_THREAD == false)
			{
				RUN_THREAD = true;
				readthread = new Thread(DPS_RecvNotify);
				readthread.start();
			}

			PackageManager pm = this.getApplication().getPackageManager();
			ApplicationInfo appInfo = this.getApplication().getApplicationInfo();
			this.getApplication().getApplicationInfo().loadIcon(getPackageManager());

			if(intent == null)
			{
				Utils.log(4, TAG, "intent==null");

			}
			// On O and later a foreground notification needs a channel, so setForegroundService
			// registers one; older versions use the channel-less builder below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				setForegroundService();
			} else {
				Intent notifyIntent = new Intent();
				notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notifyIntent.setClass(this, MainActivity.class);
				notifyIntent.putExtra("from", "DPS_Service");
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
				);
				PendingIntent contintent = PendingIntent.getActivity(
						this, 0, notifyIntent, 0);

				Notification.Builder notificationBuilder = new Notification.Builder(
						this);
				notificationBuilder.setContentIntent(contintent);
				notificationBuilder.setSmallIcon(appInfo.icon);
				notificationBuilder.setContentTitle(appInfo.loadLabel(pm).toString());
				notificationBuilder.setContentText("" + getResources().getString(R.string.text_notice_maintitle));

				Notification notobj = notificationBuilder.build();

				// Assigning FLAG_NO_CLEAR replaces any other flags, so the notification cannot be
				// swiped away.
				notobj.flags = Notification.FLAG_NO_CLEAR;

				this.startForeground(R.drawable.imgflow_3, notobj);

				Utils.log(1, TAG, "onStartCommand out");


			}
		} catch (Exception e) {
			Utils.log(4, TAG, "Error: " + e.getMessage());
			e.printStackTrace();
		}

		return START_STICKY;
	}


	/**
	 * Registers the high-importance main channel and promotes the service with a notification
	 * whose tap opens MainActivity, clearing activities above it or reusing it when it is already
	 * on top.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	public void setForegroundService() {
		PackageManager pm = this.getApplication().getPackageManager();
		ApplicationInfo appInfo = this.getApplication().getApplicationInfo();
		this.getApplication().getApplicationInfo().loadIcon(getPackageManager());

		NotificationChannel notificationChannel = new NotificationChannel(PUSH_CHANNEL_ID_MAIN, PUSH_CHANNEL_NAME_MAIN, NotificationManager.IMPORTANCE_HIGH);
		notificationChannel.setDescription(channelDescription_main);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(notificationChannel);

		Intent notifyIntent = new Intent();
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notifyIntent.setClass(this, MainActivity.class);
		notifyIntent.putExtra("from", "DPS_Service");
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
		);
		PendingIntent contintent = PendingIntent.getActivity(
				this, 0, notifyIntent, 0);

		Notification.Builder notificationBuilder = new Notification.Builder(
				this.getApplicationContext(), PUSH_CHANNEL_ID_MAIN);
		Notification notobj = null;
		notobj = notificationBuilder.setContentIntent(contintent)
				.setSmallIcon(appInfo.icon)
				.setContentTitle(appInfo.loadLabel(pm).toString())
				.setContentText("" + getResources().getString(R.string.text_notice_maintitle))
				.build();
		notobj.flags = Notification.FLAG_NO_CLEAR;
		this.startForeground(notificationId_main, notobj);
	}

	/**
	 * Stops the loop by clearing RUN_THREAD and interrupting readthread; an interrupt during
	 * Thread.sleep is caught per pass, after which the loop sees the cleared flag and exits. It
	 * then sends two start requests, one by the START_SERVICE action within this package and one
	 * explicit.
	 */
	@Override
	public void onDestroy()
	{
		Utils.log(1, TAG, "onDestroy() into");

		Utils.dbhelper.closeDatabase();
		RUN_THREAD = false;
		if (readthread != null) {
			readthread.interrupt();
			readthread = null;
		}

		releaseWakeLock();

		// 在Service结束的时候,重新启动自身,为了防真正退出
		Intent i = new Intent();
		i.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
		i.setPackage(getPackageName());
		startService(i);
		startService(new Intent(this, DPS_Service.class));
		Utils.log(1, TAG, "onDestroy() out");
		super.onDestroy();
	}
	/**
	 * Turns an implicit service Intent into an explicit one; returns null unless exactly one
	 * installed service matches, so an ambiguous or absent match is never guessed.
	 */
	public static Intent createExplicitFromImplicitIntent(Context context,
														  Intent implicitIntent) {
		// 根据Intent查询匹配的Service
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentServices(implicitIntent, 0);
		// 确保找到的唯一一个去匹配的服务
		if (resInfo == null || resInfo.size() != 1) {
			return null;
		}
		// 获得ComponentName，组合Intent
		ResolveInfo serviceInfo = resInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);
		// Copies the original so its action and extras are kept while the caller's Intent stays
		// unchanged.
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(component);
		return explicitIntent;
	}

	/**
	 * Lazily builds a Ringtone for the raw devicenotice resource and plays it unless it is already
	 * playing; synchronized so concurrent callers create a single instance and do not restart
	 * playback.
	 */
	public synchronized void playSound(Context context) {

		if (mRingtone == null)
		{
			Utils.log(1, TAG, "----------初始化铃声----------");
			Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
					+ getPackageName() + "/" +  R.raw.devicenotice );
			mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), soundUri);
		}
		if (!mRingtone.isPlaying())
		{
			Utils.log(1, TAG, "----------播放铃声----------");
			mRingtone.play();
		}
	}
	/**
	 * Builds a high-importance channel with red lights, a badge, a vibration pattern and Do Not
	 * Disturb bypass, and registers it with the given manager.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void createNotificationChannel(final Context context, final NotificationManager notificationManager) {
		final NotificationChannel channel = new NotificationChannel("ChannelID",
				"ChannelName", NotificationManager.IMPORTANCE_HIGH);
		channel.enableLights(true);
		channel.enableVibration(false);//震动
		channel.setLightColor(Color.RED);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		channel.setShowBadge(true);
		channel.setBypassDnd(true); //设置可以绕过，请勿打扰模式

		channel.setVibrationPattern(new long[]{100, 200, 300, 400});

		notificationManager.createNotificationChannel(channel);

	}


	//进行获取锁操作
	private void acquireWakeLock() {
		Utils.log(1, TAG, "acquireWakeLock()");
		// Creates and acquires the lock only while wakeLock is null, so repeated calls hold it
		// once until releaseWakeLock; PARTIAL_WAKE_LOCK keeps the CPU running with the screen off
		// so the loop can keep polling.
		if (null == wakeLock) {
			PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE,
					this.getClass().getCanonicalName());
			if (null != wakeLock) {
				Utils.log(1, TAG, "call acquireWakeLock");
				wakeLock.acquire();
			}
		}
	}

	//进行释放锁操作
	private void releaseWakeLock() {
		// Clearing wakeLock after release lets a later acquireWakeLock create a new lock.
		if (null != wakeLock && wakeLock.isHeld()) {
			Utils.log(1, TAG, "call releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
	}


	/**
	 * Body of readthread. It first resets the native client (deinit, then asynchronous init), then
	 * loops while RUN_THREAD is true, receiving one message per pass into a fresh 1408-byte
	 * buffer, and deinitializes once the loop ends or the setup throws.
	 */
	private Runnable DPS_RecvNotify = new Runnable()
	{
		
		@Override
		public void run()
		{
			try
			{
				threadTime = System.currentTimeMillis();
				// ret keeps its previous value when DPS_RecvNotify throws
				int ret = -99;
				Utils.log(1, TAG, "DPS_DeInitialize into");
				DPS_API.DPS_DeInitialize();
				DPS_Init();
				Utils.log(1, TAG, "DPS_DeInitialize out");

			while (RUN_THREAD) 
			{
				// a failing message only ends this iteration, the loop goes on
				try
				{
		        // dataLen is an in/out value: set to the buffer capacity before the call, then
		        // read as the received byte count when the message is copied out.
		        int[] dataLen = new int[1];
		        byte[] buf = new byte[1408*1];

				SharedPreferences pref;
				String push_switch;
				JSONObject json = null;

				Arrays.fill(buf, (byte) 0);
				dataLen[0] = buf.length;
					// Until a DPS token has been saved in preferences, the loop re-reads it once a
					// second and does not call the receiver.
					if (DPS_token.length() == 0) {
						pref = getSharedPreferences(NoticeUtil.gAPP_Name, 0);
						DPS_token = pref.getString("DPS_TOKEN", "");
						Utils.log(1, TAG, "Thread - Token: " + (DPS_token.length() == 0 ? "" : "***"));
						if (DPS_token.length() == 0){
							Thread.sleep(1000);
							continue;
						}
					}


					try {
						Utils.log(1, TAG, "DPS_RecvNotify DPS_RecvNotify");
						// A non-negative return means buf holds a message of dataLen[0] bytes; a
						// negative one is an error code handled in the else branch below.
						ret = DPS_API.DPS_RecvNotify(DPS_token,buf, dataLen, 30*1000);
						Utils.log(1, TAG, "DPS_RecvNotify ret:" + ret);
					} catch (Exception e) {
						Utils.log(4, TAG, " " +e.getMessage());
					}

					if (ret >= 0) {
						Utils.log(1, TAG, "DPS_RecvNotify  ---4");
						pref = getSharedPreferences(NoticeUtil.gAPP_Name, Context.MODE_PRIVATE);
						push_switch = pref.getString("PUSH_SWITCH", "");
						// When PUSH_SWITCH is "false" the message is dropped before parsing; any
						// other value, including an absent one, lets it through.
						if (push_switch.equals("false")){
							continue;
						}
						Utils.log(1, TAG, "DPS_RecvNotify  ---5");
						// Only the first dataLen[0] bytes are used, decoded with the platform
						// default charset.
						String str = new String(Arrays.copyOf(buf, dataLen[0]));
						Utils.log(1, TAG, str);
						json = new JSONObject(str);
						String content = json.getString("content");

						String title = json.getString("title");
						Log.i("==>","========尚云推送=="+json.toString());
						Utils.log(1, TAG, "DPS_RecvNotify  ---6");

						// custom_content carries the device record. If it holds a "payload" key,
						// the inner string is unwrapped first; then it is Base64-decoded twice and
						// parsed as JSON, and if that fails a single decode is tried. The parsed
						// object replaces json, so t, id, m, s and p or temp come from it, while
						// title and content stay from the outer message.
						String custom_content = json.getString("custom_content");
						try{
							if (custom_content.contains("\"payload\"")){
								Utils.log(4, TAG, "custom_content："+custom_content);
								JSONObject jsn = new JSONObject(custom_content);
								custom_content = jsn.getString("payload");
								Utils.log(4, TAG, "payload："+custom_content);
							}
							byte[] myByte = android.util.Base64.decode(custom_content,Base64.DEFAULT);//解码
							String dd = new String(android.util.Base64.decode(myByte,Base64.DEFAULT));
							JSONObject obj = new JSONObject(dd);
							json = obj;

						}catch (Exception es){
							try{
								Utils.log(4, TAG, "js error  ---2次解析错误  进行单次解析："+custom_content);
								byte[] myByte = android.util.Base64.decode(custom_content,Base64.DEFAULT);//解码
								String dd = new String(myByte);
								JSONObject obj = new JSONObject(dd);
								json = obj;
							}catch(Exception ess){
								Utils.log(4, TAG, "js error  ---"+custom_content);
								for(int i=0;i<es.getStackTrace().length;i++){
									Utils.log(4, TAG, es.getStackTrace()[i].toString());
								}
								es.printStackTrace();
								json = null;
							}
						}

						long t;
						Utils.log(1, TAG, "DPS_RecvNotify  ---7");
						// t is either Unix seconds or a 14-digit yyyyMMddHHmmss stamp read in the
						// device time zone. Example: 1234567890 has 10 digits and becomes
						// 1234567890000 ms; a 14-digit value goes through the date parser instead.
						String str_t = json.getLong("t") + "";
						Utils.log(1, TAG, "DPS_RecvNotify  ---str_t:" + str_t);
						if (str_t.length() != 14) {
							t = json.getLong("t") * 1000;
							Utils.log(1, TAG, "DPS_RecvNotify  -2--t:" + t);
						} else {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
							Date date = formatter.parse(str_t);
							t = date.getTime();        //时间戳
							Utils.log(1, TAG, "DPS_RecvNotify  -1--t:" + t);
						}
						// Messages older than 7 days (7 * 24 * 60 * 60 * 1000 = 604800000 ms) are
						// dropped; a t in the future gives a negative difference and is kept.
						if ((Calendar.getInstance().getTimeInMillis() - t) < 7L * 24L * 60L * 60L * 1000L) {

						} else {
							Utils.log(1, TAG, "DPS_RecvNotify  ---8 过期信息");
							continue;
						}
						Date date = new Date(t);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String alarmtime = sdf.format(date);
						// Device id, main type m and subtype s choose the text below; p is taken
						// from temp when present. A missing field throws, and the per-pass catch
						// then skips the message.
						String id = json.getString("id");
						int m = json.getInt("m");
						int s = json.getInt("s");
						String p;
						if(json.has("temp")) {
							p = json.getString("temp");
						}else{
							p = json.getString("p");
						}

						Utils.log(1, TAG, "--设备:" + id);

						Log.i("==>","================================" +
								"alarmtime=="+alarmtime+"====id="+id);
						// Only devices present in the local database are processed; others are
						// unsubscribed through NoticeUtil when notice is set.
						if(Utils.dbhelper.DeviceIsFind(id)){
							Utils.log(1, TAG, "DPS_RecvNotify  ---9 进入数据操作流程");
							// With no subscription row the message is stored; with local
							// subscription off it is skipped; with local on but far off, the row
							// is switched to both on before storing.
							if(Utils.dbhelper.findSubInfo(id)){
								if(Utils.dbhelper.getSubInfo(id).getLocalsub()){
									if(Utils.dbhelper.getSubInfo(id).getFarsub()){
										Utils.log(1, TAG, "--本地订阅打开远端打开 到推送保存:" + id + "--" +alarmtime);
									}else{
										Utils.log(1, TAG, "--本地订阅打开 远端关闭 未被保存 但收到推送保存:" + id + "--" +alarmtime);
										Utils.dbhelper.editSubInfo(id,true,true);
									}
								}else{
									Utils.log(1, TAG, "--本地订阅关闭 但未生效:" + id + "--" +alarmtime);
									continue;
								}
							}
							// NoticeFind on id, t, m, s and p filters repeats of the same event,
							// so a resent message is only logged.
							if(!Utils.dbhelper.NoticeFind(id, t, m, s, p)){
								try {

									// If the insert throws, the helper is reopened and the insert
									// retried once; a second failure ends the pass in the outer
									// catch, with no callback or notification.
									Utils.dbhelper.NoticeInsert(id, t, m, s, p);
									Utils.log(1, TAG, threadTime + "--正常添加:" + id + "--" + t);

								} catch (Exception e) {
									Utils.dbhelper = new DBHelper(DPS_Service.this);
									Utils.dbhelper.openDatabase();
									Utils.dbhelper.NoticeInsert(id, t, m, s, p);
									Utils.log(4, TAG, threadTime + "--异常添加" + id + "--" + t);
									e.printStackTrace();

								}
								// The message's own title and content are the default. Types 1 and
								// 2 replace the title with the device id plus a label, types 3 to
								// 5 append a label to the original title, and known subtypes
								// append the alarm time, with type 5 subtype 1 also appending p.
								// Example: m=2, s=2 gives the id, a colon and the SD card label,
								// with the format text and the time.
								String contentText = content;
								switch (m) {
									case 0:
										break;
									case 1:
										switch (s) {
											case 1:
												title = id + ":" + getResources().getString(R.string.text_push_md);
												contentText = getResources().getString(R.string.text_push_md_md);
												contentText += " " + alarmtime;
												break;
											case 2:
												title = id + ":" + getResources().getString(R.string.text_push_md);
												contentText = getResources().getString(R.string.text_push_md_md);
												contentText += " " + alarmtime;
												break;
											case 3:
												break;

											default:
												break;
										}
										break;
									case 2:
										switch (s) {
											case 1:
												title = id + ":" + getResources().getString(R.string.text_push_sdcard);
												contentText = getResources().getString(R.string.text_push_sdcard_lost);
												contentText += " " + alarmtime;
												break;
											case 2:
												title = id + ":" + getResources().getString(R.string.text_push_sdcard);
												contentText = getResources().getString(R.string.text_push_sdcard_format);
												contentText += " " + alarmtime;
												break;
											case 3:
												break;
											default:
												break;
										}
										break;
									case 3:
										switch (s) {
											case 1:
												title += ":" + getResources().getString(R.string.text_push_low_power_information);
												contentText = getResources().getString(R.string.text_push_low_power);
												contentText += " " + alarmtime;
												break;
											case 2:
												title += ":" + getResources().getString(R.string.text_push_battery_full_information);
												contentText = getResources().getString(R.string.text_push_battery_full);
												contentText += " " + alarmtime;
												break;
											default:
												break;
										}
										break;
									case 4:
										switch (s) {
											case 1:
												title += ":" + getResources().getString(R.string.text_push_motion_alarml_information);
												contentText = getResources().getString(R.string.text_push_motion_alarml);
												contentText += " " + alarmtime;
												break;
											default:
												break;
										}
										break;

									case 5:
										switch (s) {
											case 1:
												title += ":" + getResources().getString(R.string.text_push_high_temperature_information);
												contentText = getResources().getString(R.string.text_push_high_temperature);
												contentText += " " + alarmtime + "  " + p;
												break;
											case 2:
												title += ":" + getResources().getString(R.string.text_push_high_temperature_information);
												contentText = getResources().getString(R.string.text_push_high_temperature);
												contentText += " " + alarmtime;
												break;
											default:
												break;
										}
										break;
									default:
										break;

								}

								// Runs on this worker thread, not the main thread, and passes null
								// rather than the record.
								if (callback != null) {
									callback.doback(null);
								}
								Utils.log(1, TAG, "推送信息：" + id + "--" + t + "--" + m + "--" + s + "--" + p);

								// 增加发送Notification通知操作
								NotificationManager mNotifyManager = null;
								// Used as the id below O so each notification stays separate; on O
								// and later notificationId is used instead.
								int notifyID = (int)System.currentTimeMillis();
								// While NoticeUtil holds that token the record is stored and the
								// callback fires, but no local notification is posted and
								// lastpushtime is left unchanged.
								if (!TextUtils.isEmpty(NoticeUtil.HuaweiToken)) {
									continue;
								}
								// pushes within one second of the last one get no notification
								if (System.currentTimeMillis() - lastpushtime > 1000) {
									Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
									mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
									Intent intent = null;
									// On O and later the push channel is registered again on every
									// push before posting.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
										NotificationChannel notificationChannel = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
										notificationChannel.setDescription(channelDescription);
										notificationChannel.enableVibration(true);
										notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
										if (mNotifyManager != null) {
											mNotifyManager.createNotificationChannel(notificationChannel);
										}

										Notification notification = new Notification.Builder(getApplicationContext(), PUSH_CHANNEL_ID)
												.setSmallIcon(android.R.drawable.stat_notify_chat)
												.setSmallIcon(R.drawable.ic_launcher)
												.setContentTitle(title)
												.setContentText(contentText)
												.setSound(defaultSoundUri).build();
										intent = new Intent();
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.setClass(DPS_Service.this, MainActivity.class);
										intent.putExtra("from", "DPS_Service");
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										notification.contentIntent = PendingIntent.getActivity(DPS_Service.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
										Utils.log(1, TAG, "推送提示====");
										// Within 2.5 s of the previous push the notification is
										// posted without sound. Example: previous at 10000 ms,
										// current at 11800: 1800 > 1000 so it is shown, but 1800
										// <= 2500 so the sound is replaced with a blank URI.
										if ((System.currentTimeMillis() - lastpushtime > 2500)) {
											notification.defaults = Notification.DEFAULT_SOUND;
										} else {
											notification.sound = Uri.parse(" ");
										}
										notification.flags = Notification.FLAG_AUTO_CANCEL;
										mNotifyManager.notify(notificationId, notification);//更改为自定义id

										Utils.log(1, TAG, "8.0  推送提示====");
									} else {
										Utils.log(1, TAG, "<<<<<<8.0  推送提示====");
										Notification notification = new Notification.Builder(getApplicationContext())
												.setSmallIcon(R.drawable.ic_launcher)
												.setContentTitle(title)
												.setContentText(contentText)
												.setSound(defaultSoundUri).build();
										// Below O the Intent from the last onStartCommand is
										// altered in place and reused when there is one.
										intent = gIntent != null ? gIntent : new Intent();
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.setClass(DPS_Service.this, MainActivity.class);
										intent.putExtra("from", "DPS_Service");
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										notification.contentIntent = PendingIntent.getActivity(DPS_Service.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
										Utils.log(1, TAG, "推送提示====");
										if ((System.currentTimeMillis() - lastpushtime <= 2500)) {
											notification.sound = Uri.parse(" ");
										} else {
											notification.defaults = Notification.DEFAULT_SOUND;
										}
										mNotifyManager.notify(notifyID, notification);
									}
								}
								// Updated even when the notification was suppressed, so a steady
								// stream of pushes under 1 s apart keeps every one after the first
								// from being shown.
								lastpushtime = System.currentTimeMillis();

							}else{
								Utils.log(1, TAG, "DPS_RecvNotify  --- 信息重复");
							}
						}else{
							if (notice != null) {
								notice = NoticeUtil.getInstance(DPS_Service.this, id);
								notice.WiPN_UnSubscribe(id, NoticeUtil.DPS_token);
							}
							Utils.log(1, TAG, "--未找到设备:" + id + "--" +alarmtime);

						}

					} else {
						// -12 ends the loop until onStartCommand starts a new thread; -1, -8 and
						// -7 reset the native client and wait 2 s before retrying; any other
						// negative code just starts the next pass.
						if (ret == -12){
							RUN_THREAD = false;
						}else if (ret == -1 || ret == -8 || ret == -7){
								if (System.currentTimeMillis() - logtime > 30000){
									Utils.log(1, TAG, "to  DPS_DeInitialize -- DPS_Init");
									logtime = System.currentTimeMillis();
								}
								DPS_API.DPS_DeInitialize();
							DPS_Init();
							Thread.sleep(2000);

						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			// Cleared again so that onStartCommand knows to start a new thread.
			RUN_THREAD = false;

			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			// Runs on both exits of the thread: after the loop ends and after the setup before the
			// loop throws.
			DPS_API.DPS_DeInitialize();
		}
	};

}
