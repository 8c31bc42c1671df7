package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.MenuItemWidget;

/**
 * Settings hub of one device, opened from the device row with extras "position" (index into
 * MainActivity.list) and "encryptCardable". Each row opens one device-settings screen with the
 * same position. DeviceAdapter/DeviceAdapter2 claim Utils.workDev before starting this screen, so
 * it is given back (-1) when the hub closes.
 */
public class CameraSetActivity extends Activity implements MenuItemWidget.OnMenuClickListener {
	private static final String TAG = "CameraSetActivity";
	private int position;
	private boolean encryptCardable;
	private DeviceInfo device;

	/**
	 * Every id here gets this activity as click listener and needs a case in onMenuClick, or the
	 * default branch makes its tap do nothing. An id missing from the layout makes the cast in
	 * onCreate fail with a NullPointerException.
	 */
	private static final int[] MENU_IDS = { R.id.set_alert, R.id.set_media, R.id.set_encode,
			R.id.set_record_time, R.id.set_plan_model, R.id.set_storage, R.id.set_ptz, R.id.set_time,
			R.id.set_wifi, R.id.set_dhcp, R.id.set_admin_pwd, R.id.set_guest_pwd, R.id.set_email,
			R.id.set_ftp, R.id.set_ftp_update, R.id.set_ftp_server, R.id.set_rtmp, R.id.set_http_url,
			R.id.set_alarm_server, R.id.set_push_server, R.id.set_aws };

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// connection lost (DeviceInfo heartbeat)
			case 3:
				Toast.makeText(CameraSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_set_activity_layout);
		Intent intent = getIntent();
		// A missing extra opens device 0.
		position = intent.getIntExtra("position", 0);
		// Passed by the device row; none of the settings screens reads it.
		encryptCardable = intent.getBooleanExtra("encryptCardable", false);
		// An index outside MainActivity.list throws here. The screen closes with device still
		// null, which onResume checks.
		try {
			device = MainActivity.list.get(position);
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.toString());
			finish();
			return;
		}
		// Message 3 from the device closes this screen.
		device.setHandlerActivity(handler);
		Utils.log(1, TAG, device.getDeviceId() + " encryptCardable:" + encryptCardable);

		TextView title = (TextView) findViewById(R.id.camera_set_title);
		String name = device.getDeviceName();
		// A null or empty name leaves only the id; otherwise the name and two spaces come before
		// it.
		title.setText((name == null || name.length() == 0 ? "" : name + "  ") + device.getDeviceId());

		for (int id : MENU_IDS) {
			((MenuItemWidget) findViewById(id)).setOnMenuClickListener(this);
		}
		// The PTZ return point is a pan/tilt feature: the live view hides PTZ for sub type 2 and
		// the preset buttons when neither axis (hwver[3], hwver[4]) is present.
		char[] hw = device.getCapability_Hardware();
		// The length check guards hw[3] and hw[4]. Null or short capabilities keep the PTZ row
		// visible.
		if (device.getType_Sub() == 2 || (hw != null && hw.length >= 5 && hw[3] == '0' && hw[4] == '0')) {
			findViewById(R.id.set_ptz).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (device == null)
			return;
		// Each settings screen takes the device handler; it comes back here on return.
		device.setHandlerActivity(handler);
		// Only statuses 3 and 4 keep the hub open. Any other status closes it, and onDestroy then
		// frees workDev.
		if (device.getStatus() == 3 || device.getStatus() == 4) {
			Utils.startHeartThread();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the single-device lock taken by the device row.
		Utils.workDev = -1;
	}

	/**
	 * hwver[8] == '1' marks the newer firmware with the single-period schedule (the same test
	 * AlertSetActivity uses for the alarm schedule).
	 */
	private boolean isNewSchedule() {
		char[] hw = device.getCapability_Hardware();
		// A null or short capability array counts as the older schedule.
		return hw != null && hw.length >= 9 && hw[8] == '1';
	}

	@Override
	public void onMenuClick(View view) {
		Class<?> target = null;
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.set_alert:
			target = AlertSetActivity.class;
			break;
		case R.id.set_media:
			target = MediaSetActivity.class;
			break;
		case R.id.set_encode:
			target = EncodeActivity.class;
			break;
		case R.id.set_record_time:
			// The record-time screen is chosen by firmware. The "activity" extra names this screen
			// as its caller.
			target = isNewSchedule() ? RecordTimeSet3Activity.class : RecordTimeSetActivity.class;
			intent.putExtra("activity", "CameraSetActivity");
			break;
		case R.id.set_plan_model:
			target = PlanModelSetActivity.class;
			break;
		case R.id.set_storage:
			target = StorageSetActivity.class;
			break;
		case R.id.set_ptz:
			target = PtzSetActivity.class;
			break;
		case R.id.set_time:
			target = TimeSetActivity.class;
			break;
		case R.id.set_wifi:
			target = NetSetActivity.class;
			break;
		case R.id.set_dhcp:
			target = DHCPActivity.class;
			break;
		case R.id.set_admin_pwd:
			target = ManagerPasswordActivity.class;
			break;
		case R.id.set_guest_pwd:
			target = GuestPasswordActivity.class;
			break;
		case R.id.set_email:
			target = EmailSetActivity.class;
			break;
		case R.id.set_ftp:
			target = FTPActivity.class;
			// Both FTP rows open FTPActivity; only isUpdate tells them apart.
			intent.putExtra("isUpdate", false);
			break;
		case R.id.set_ftp_update:
			target = FTPActivity.class;
			intent.putExtra("isUpdate", true);
			break;
		case R.id.set_ftp_server:
			target = FTPandMqttActivity.class;
			break;
		case R.id.set_rtmp:
			target = RTMPSetActivity.class;
			break;
		case R.id.set_http_url:
			target = HttpUrlSetActivity.class;
			break;
		case R.id.set_alarm_server:
			target = AlarmServerActivity.class;
			break;
		case R.id.set_push_server:
			target = SeviceInfoActivity.class;
			break;
		case R.id.set_aws:
			target = AWSSetActivity2.class;
			break;
		default:
			return;
		}
		intent.setClass(this, target);
		// Every settings screen finds its device by the same index into MainActivity.list.
		intent.putExtra("position", position);
		startActivity(intent);
	}
}
