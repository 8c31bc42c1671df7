package com.lansatro.gusturelock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Records a new unlock pattern: drawn once, then again to confirm. The confirmed pattern is stored
 * in prefs "lock"/"lock_key" (LockPatternView.patternToString, the form LockActivity reads back
 * with stringToPattern), with a fresh "lock_count" of 5 attempts.
 */
public class LockSetupActivity extends Activity implements LockPatternView.OnPatternListener {
	private static final String TAG = "LockSetupActivity";
	/** Fewest dots a pattern must join. */
	private static final int MIN_CELLS = 4;
	/** Attempts LockActivity allows before it wipes the devices. */
	private static final int LOCK_COUNT = 5;
	private LockPatternView lockPatternView;
	private TextView tip;
	/** The first drawing, null while the first one is awaited. */
	private List<LockPatternView.Cell> firstPattern;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setup);
		tip = (TextView) findViewById(R.id.lock_setup_tip);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_setup_pattern);
		lockPatternView.setOnPatternListener(this);
		findViewById(R.id.lock_setup_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restart("Draw an unlock pattern");
			}
		});
	}

	private void restart(String text) {
		handler.removeCallbacks(clearRunnable);
		firstPattern = null;
		lockPatternView.clearPattern();
		tip.setTextColor(0xFF7F7F7F);
		tip.setText(text);
	}

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			lockPatternView.clearPattern();
		}
	};

	/** Shows a wrong pattern for one second, then clears it. */
	private void showWrong(String text) {
		tip.setTextColor(0xFFFF0000);
		tip.setText(text);
		lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		handler.removeCallbacks(clearRunnable);
		handler.postDelayed(clearRunnable, 1000);
	}

	@Override
	public void onPatternStart() {
		handler.removeCallbacks(clearRunnable);
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (pattern.size() < MIN_CELLS) {
			showWrong("Join at least " + MIN_CELLS + " dots, try again");
			return;
		}
		if (firstPattern == null) {
			firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
			lockPatternView.clearPattern();
			tip.setTextColor(0xFF7F7F7F);
			tip.setText("Draw the pattern again to confirm");
			return;
		}
		if (!pattern.equals(firstPattern)) {
			firstPattern = null;
			showWrong("The patterns differ, draw a new pattern");
			return;
		}
		SharedPreferences preferences = getSharedPreferences("lock", MODE_PRIVATE);
		preferences.edit().putString("lock_key", LockPatternView.patternToString(pattern))
				.putInt("lock_count", LOCK_COUNT).commit();
		Utils.log(1, TAG, "gesture lock set");
		Toast.makeText(this, "Unlock pattern saved", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(clearRunnable);
		super.onDestroy();
	}
}
