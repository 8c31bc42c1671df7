package com.lansatro.camera.microcloud;

import android.app.Activity;
import android.os.Bundle;

import com.lansatro.camera.R;

/**
 * Help page of the cloud plan screen (CloudActivity): what the two kinds of plan record and how a
 * plan is bought and watched.
 */
public class CloudHelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A static page; all its content is in the layout.
		setContentView(R.layout.activity_cloud_help);
	}
}
