/*
 * Broadcast receiver that reads the incoming intent's action and compares it with the
 * boot-completed action, taking no further step.
 */
package com.lansatro.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutomaticReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent _intent) {
		String action = _intent.getAction().toString();
				
		action.equals(Intent.ACTION_BOOT_COMPLETED);

	}

}
