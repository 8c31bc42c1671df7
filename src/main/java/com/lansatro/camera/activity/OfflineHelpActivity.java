package com.lansatro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Utils;

/**
 * Help for a device that does not answer, opened from its row with extra "position". Besides the
 * checks to make, it offers a new connection attempt (DeviceInfo.setCmd(1): connect and log in)
 * and the edit screen, whose network setup is open while the device is offline.
 */
public class OfflineHelpActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "OfflineHelpActivity";
	private int position;
	private DeviceInfo device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_help);
		position = getIntent().getIntExtra("position", 0);
		// An index outside MainActivity.list closes the screen before any click listener is set.
		try {
			device = MainActivity.list.get(position);
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.toString());
			finish();
			return;
		}
		String name = device.getDeviceName();
		((TextView) findViewById(R.id.offline_device))
				.setText((name == null || name.length() == 0 ? "" : name + "\n") + device.getDeviceId());
		findViewById(R.id.offline_retry).setOnClickListener(this);
		findViewById(R.id.offline_network).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offline_retry:
			// The screen closes at once and does not wait for the connection to finish.
			device.setCmd(1);
			Toast.makeText(this, "Connecting " + device.getDeviceId(), Toast.LENGTH_SHORT).show();
			finish();
			break;
		case R.id.offline_network:
			Intent intent = new Intent(this, CameraEditActivity.class);
			intent.putExtra("position", position);
			startActivity(intent);
			// Closing this screen means Back from the edit screen skips the help page.
			finish();
			break;
		default:
			break;
		}
	}
}
