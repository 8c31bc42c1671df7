package com.lansatro.camera.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lansatro.camera.R;

/**
 * Help and support page of the settings tab: answers to the common questions about adding,
 * connecting and using the cameras.
 */
public class SupportCenterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_center);
	}
}
