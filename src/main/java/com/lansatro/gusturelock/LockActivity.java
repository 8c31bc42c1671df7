/*
 * Gates the app behind a saved pattern: the pattern string is read from the "lock" preferences,
 * each drawn pattern is compared with it, and a match closes the screen. Each mismatch lowers a
 * persisted attempt counter. When the counter reaches zero, or the user confirms the
 * forgot-pattern dialog, the preferences are cleared, every stored device is deleted and the
 * in-memory device list emptied. A wrong pattern is shown in red and cleared one second later by a
 * worker thread that posts message -7 to the handler.
 */
package com.lansatro.gusturelock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.utils.Utils;

import java.util.List;

public class LockActivity extends Activity implements LockPatternView.OnPatternListener {
	private static final String TAG = "LockActivity";
	private LockPatternView lockPatternView;
	private TextView TextView;
	SharedPreferences preferences;
	private List<LockPatternView.Cell> lockPattern;
	private TextView forgotbtn;
	/**
	 * Remaining attempts. With no saved count it starts at 0, so a first wrong pattern gives -1
	 * and triggers the wipe.
	 */
	private int lock_count;
	private String activity = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Only the value "MainActivity" shows the forgot-pattern button below; null or any other
		// value leaves it hidden.
		activity = intent.getStringExtra("FromActivity");
		preferences = getSharedPreferences("lock", MODE_PRIVATE);
		String pattern = preferences.getString("lock_key", null);

		lock_count = preferences.getInt("lock_count", 0);
		// Without a saved pattern there is nothing to check, so the screen closes before any
		// layout is set.
		if (pattern == null) {
			this.finish();
			return;
		} else {
			lockPattern = LockPatternView.stringToPattern(pattern);
		}
		setContentView(R.layout.activity_lock);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		TextView = (TextView) findViewById(R.id.TextView1);
		lockPatternView.setOnPatternListener(this);
		forgotbtn = (TextView) findViewById(R.id.forget_pwd);
		if ("MainActivity".equals(activity)) {
			forgotbtn.setVisibility(View.VISIBLE);
			forgotbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// show make sure dialog----start
					final MyAlertDialog al = new MyAlertDialog(
							LockActivity.this, LockActivity.this.getResources().getString(
									R.string.forgot_pwd_clearinfo), LockActivity.this
									.getResources().getString(R.string.yes),
							LockActivity.this.getResources().getString(R.string.no));
					al.setYesClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SharedPreferences prefs = getSharedPreferences(
									"lock", MODE_PRIVATE);
							// Clearing removes the pattern and the attempt count together, so the
							// next launch finds no pattern and closes at once.
							prefs.edit().clear().commit();
							// wipe all stored devices
							Utils.dbhelper.DeviceAllDelete();
							MainActivity.list.clear();
							al.getDialog().dismiss();
							finish();
						}
					});
					al.show();
					// show make sure dialog----end
				}
			});

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing Back stops the user from leaving without drawing the pattern.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the delay thread in onPatternDetected; the handler runs on the thread that
			// created it, so the view is touched on the UI thread.
			case -7:
				lockPatternView.clearPattern();
				break;
			}
		}
	};

	@Override
	public void onPatternStart() {
		Utils.log(1, TAG, "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Utils.log(1, TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Utils.log(1, TAG, "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Utils.log(1, TAG, "onPatternDetected");
		// List equality compares the cells element by element in drawing order, using Cell's
		// equals.
		if (pattern.equals(lockPattern)) {
			finish();
			// reset remaining attempt count
			preferences.edit().putInt("lock_count", 5).commit();
		} else {
			// record remaining attempt count
			lock_count = lock_count - 1;
			preferences.edit().putInt("lock_count", lock_count).commit();
			// Example: with a count of 2, a wrong pattern leaves 1 and shows a warning; a second
			// wrong pattern leaves 0 and runs the wipe below.
			if (lock_count <= 0) {
				SharedPreferences prefs = getSharedPreferences("lock",
						MODE_PRIVATE);
				prefs.edit().clear().commit();
				// wipe all stored devices
				Utils.dbhelper.DeviceAllDelete();
				MainActivity.list.clear();
				finish();
				return;
			}
			// ARGB opaque red.
			TextView.setTextColor(0xFFFF0000);
			TextView.setText(R.string.lockpattern_error_alert);
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// The remaining count is appended after the two error strings.
			Toast.makeText(
					LockActivity.this,
					this.getResources().getString(R.string.lockpattern_error)
							+ this.getResources().getString(
									R.string.lockpattern_error_time)
							+ lock_count, Toast.LENGTH_SHORT).show();
			// clear the wrong pattern after a short delay
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Sleeping on a worker thread keeps the wrong pattern visible for one
						// second without blocking the UI.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = -7;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
}
