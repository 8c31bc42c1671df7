/*
 * Broadcast receiver whose onReceive does nothing, plus a dialog click listener that finishes the
 * activity it was built with.
 */
package com.lansatro.camera.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 网络状态广播
 */

public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    class myonlick implements DialogInterface.OnClickListener {
        Context context;

        public myonlick(Context context) {
            super();
            this.context = context;
        }

        /**
         * The context must be an Activity, or the cast throws ClassCastException.
         */
        public void onClick(DialogInterface dialog, int which) {
            ((Activity) context).finish();
        }
    }

}
