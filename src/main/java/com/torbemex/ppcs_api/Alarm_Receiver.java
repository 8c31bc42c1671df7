package com.torbemex.ppcs_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lansatro.camera.utils.Utils;

/**
 * Target of the 30-second AlarmManager repeat set by DPS_Service.SetAlarm (extra msg="timer"). It
 * starts the push service again, the same way DPS_Service.onDestroy does, so the service comes
 * back when the system has stopped it. Starting a running service only calls onStartCommand.
 */
public class Alarm_Receiver extends BroadcastReceiver {
	private static final String TAG = "Alarm_Receiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts other than the timer are ignored.
		if (intent == null || !"timer".equals(intent.getStringExtra("msg")))
			return;
		Intent service = new Intent("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
		// The package makes the intent explicit. From API 21, startService throws for an implicit
		// service intent.
		service.setPackage(context.getPackageName());
		try {
			context.startService(service);
		} catch (Exception e) {
			// From API 26 a background app may not start a service; the next timer tries again.
			Utils.log(4, TAG, "restart DPS_Service: " + e.getMessage());
		}
	}
}
