/*
 * Application subclass that keeps a static instance and the package name, and tracks whether the
 * app is in the foreground by counting started activities. When that count rises from zero after a
 * background period, battery-type devices in MainActivity.list are unpaused and sent an Mqtt
 * wakeup. When it drops to zero and isRun finds a task of this package, battery devices are
 * paused. It also reads and writes the server address in private preferences named after TAG.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.mqtt.Mqtt;
import com.lansatro.camera.utils.DevTypeUtil;
import com.lansatro.camera.utils.Manager;

import java.util.List;

public class CameraApplication extends Application {
	
	private static String TAG = "CameraApplication";
	
	public static CameraApplication instance;
	
	public static String packageName = "";
	
	/**
	 * Starts true, so the first activity start does not trigger a wakeup.
	 */
	public static boolean isForeground = true;
	public int onlyWifi = 0;	
	public int autoUpgrade = 0;	
	public int fourScreenPlay = 0;
	public int autoStart = 0;
	/**
	 * Number of activities started and not yet stopped; zero means none of this app's activities
	 * is visible.
	 */
	private int activityAount = 0;
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
        public void onActivityStarted(Activity activity) {
        	if(activityAount==0){//app 从后台唤醒，进入前台
                if(!isForeground){
                	isForeground = true;
                	if(MainActivity.list!=null){
                		for(DeviceInfo device:MainActivity.list){
                			if(DevTypeUtil.isBatteryDevtype(device.getDeviceIdType())){
                				device.setPause(false);
                				Mqtt.batterydevicewakeup(device.getDeviceId());
                			}
                		}	                		
                	}
                }
        	}
        	// Incremented after the check, so the check sees the count from before this start.
        	activityAount++;
        }
        public void onActivityResumed(Activity activity) {
        }
        public void onActivityPaused(Activity activity) {
        }
        public void onActivityStopped(Activity activity) {
        	activityAount--;
        	
        	if(activityAount==0){//app 进入后台
               if(isForeground){
            	   // The background state is recorded only when isRun finds a running task whose
            	   // top or base activity belongs to this package.
            	   if(isRun(activity)){
	            	   	isForeground = false;
	            	   	// Iteration errors are printed; isForeground has already been set to false
	            	   	// at this point.
	            	   	try{
	            	   	if(MainActivity.list!=null){
	            	   		for(DeviceInfo device:MainActivity.list){
	                			if(DevTypeUtil.isBatteryDevtype(device.getDeviceIdType())){
	                				 device.setPause(true);               				
	                			}
	                		}	
	            	   	}
	            	   	}
	            	   	catch(Exception e){
	            	   		e.printStackTrace();
	            	   	}
            	   }
               }
        	}
        }
        public void onActivitySaveInstanceState(Activity activity,
                Bundle outState) {
        }
        public void onActivityDestroyed(Activity activity) {
        }
    };

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so static callers can reach the application object.
		instance = this;	
		registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
		Log.d(TAG, "onCreate");
		// isRun compares against this value, so it has to be filled before any activity stops.
		CameraApplication.packageName = this.getPackageName();
	}
	/**
	 * 程序是否在前台运行  
	 * @param context
	 * @return
	 */
	public boolean isRun(Context context) {  
		  
        ActivityManager am = (ActivityManager) context  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);  
        String packagename = CameraApplication.packageName;  
  
        for (ActivityManager.RunningTaskInfo taskInfo : list) {  
            // top or base activity of a task belongs to this package
            if (taskInfo.topActivity.getPackageName().equals(packagename)  
                    || taskInfo.baseActivity.getPackageName().equals(  
                            packagename)) {  
                return true;
            }  
        }  
        return false;  
    }  

	@Override
	public void onTerminate() {
		Log.d(TAG, "onTerminate");
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.d(TAG, "onTrimMemory");
		super.onTrimMemory(level);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * application get saved server ip
	 */
	public String getServerIp( Context context )
	{
		// Preferences file named after TAG, i.e. "CameraApplication", shared with saveServerIp.
		SharedPreferences sp = context.getSharedPreferences( TAG, Context.MODE_PRIVATE );
		// With Manager.selectServer set, the default is empty; otherwise it is the built-in host
		// name.
		String defIp = Manager.selectServer?"":"minimal.camserver.example";
		return sp.getString( "ServerIp", defIp );
	}
	
	/*
	 * application save server ip
	 */
	public static void saveServerIp( Context context, String ip )
	{
		SharedPreferences sp = context.getSharedPreferences( TAG, Context.MODE_PRIVATE );
		SharedPreferences.Editor desEditor = sp.edit();
		desEditor.putString( "ServerIp", ip );
		// commit writes synchronously, so the next getServerIp call sees the new value.
		desEditor.commit();
	}
}
