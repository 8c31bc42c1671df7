package com.lansatro.camera.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lansatro.camera.R;
import com.lansatro.camera.fragment.MainFragment2;

/**
 * "My notices" from the settings tab: the stored alarm notices as a screen of its own. It hosts
 * the alarm-message tab (MainFragment2), which lists, plays and deletes them.
 */
public class NoticeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		// After a re-creation the fragment manager has restored the fragment already.
		if (savedInstanceState == null) {
			// Adding again after a re-creation would put a second MainFragment2 over the restored
			// one.
			getFragmentManager().beginTransaction().add(R.id.notice_container, new MainFragment2()).commit();
		}
	}
}
