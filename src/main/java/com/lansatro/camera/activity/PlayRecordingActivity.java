package com.lansatro.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.PlayThread;
import com.ndk.api.NetCore;

import java.util.HashMap;
import java.util.Locale;

/**
 * Plays one hour of the device's SD-card recordings, the hour tapped in PlaybackActivity (extras
 * "year", "month", "day", "hour" as Strings, "position"). It asks the device to replay from a
 * minute/second of that hour (REC_REQ); the replay frames (2892) are decoded by a PlayThread in
 * replay mode onto a TextureView. Pause/continue/stop use the replay commands of Commond, and the
 * seek bar restarts the replay at the chosen second.
 */
public class PlayRecordingActivity extends Activity implements View.OnClickListener, TextureView.SurfaceTextureListener {
	private static final String TAG = "PlayRecordingActivity";
	private int position;
	private DeviceInfo device;
	private String year, month, day, hour;
	private TextureView player;
	private ProgressBar progressBar;
	private TextView tvTime;
	private SeekBar seekBar;
	private Button pauseBtn;
	private CheckBox voiceBox;
	private PlayThread mPlayer = null;
	/**
	 * Guards mPlayer and audioOn, which the UI thread and the replay start thread both change.
	 */
	private final Object playerLock = new Object();
	/** The player is playing the replay sound. */
	private boolean audioOn = false;
	/** A replay request is running on the device. */
	private volatile boolean playing = false;
	private boolean paused = false;
	/** The user is dragging the seek bar, so replay times do not move it. */
	private boolean seeking = false;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// connection lost
				case 3:
					Toast.makeText(PlayRecordingActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
					finish();
					break;
				// first frame of the stream / replay frames
				case 129:
				case Commond.REC_VIDEO_TRNS:
					if (progressBar.getVisibility() == View.VISIBLE)
						progressBar.setVisibility(View.GONE);
					break;
				// replay status: 0 too many replays, 1 SD card busy, 2 end of recording
				case Commond.REC_REQ:
					if (msg.arg1 == 0) {
						Toast.makeText(PlayRecordingActivity.this, "Too many users are playing back this device", Toast.LENGTH_LONG).show();
						finish();
					} else if (msg.arg1 == 1) {
						Toast.makeText(PlayRecordingActivity.this, "The SD card is busy, try again later", Toast.LENGTH_LONG).show();
						finish();
					} else if (msg.arg1 == 2) {
						Toast.makeText(PlayRecordingActivity.this, "End of the recording", Toast.LENGTH_SHORT).show();
						// The end of the recording stops the replay but keeps the screen. Play
						// then starts again from the seek bar.
						stopReplay();
					}
					break;
				// replay time of the current frame
				case 65535:
					showTime(msg.obj);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Utils.log(4, TAG, " " + e.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_recording);
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		year = intent.getStringExtra("year");
		month = intent.getStringExtra("month");
		day = intent.getStringExtra("day");
		hour = intent.getStringExtra("hour");
		try {
			device = MainActivity.list.get(position);
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.toString());
			finish();
			return;
		}
		device.setHandlerActivity(handler);

		((TextView) findViewById(R.id.rec_title)).setText(year + "-" + month + "-" + day + "  " + hour + ":00");
		player = (TextureView) findViewById(R.id.rec_player);
		player.setSurfaceTextureListener(this);
		progressBar = (ProgressBar) findViewById(R.id.rec_progress);
		tvTime = (TextView) findViewById(R.id.rec_time);
		seekBar = (SeekBar) findViewById(R.id.rec_seek);
		pauseBtn = (Button) findViewById(R.id.rec_pause);
		voiceBox = (CheckBox) findViewById(R.id.rec_voice);
		findViewById(R.id.rec_back).setOnClickListener(this);
		pauseBtn.setOnClickListener(this);
		voiceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				synchronized (playerLock) {
					// Without a player, or with no change, nothing happens here. startReplay reads
					// the box again, so the choice applies at the next start.
					if (mPlayer == null || audioOn == isChecked)
						return;
					if (isChecked)
						mPlayer.startPlay();
					else
						mPlayer.stopPlay();
					audioOn = isChecked;
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// While the bar is dragged only the label follows. The replay restarts on release.
				if (fromUser)
					tvTime.setText(formatTime(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				seeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				seeking = false;
				// The running replay is stopped on the device first; otherwise it would go on
				// beside the new request.
				stopReplay();
				startReplay(bar.getProgress());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (device == null)
			return;
		device.setHandlerActivity(handler);
		if (device.getStatus() == 3 || device.getStatus() == 4) {
			Utils.startHeartThread();
			// Starts only when no replay runs and the surface exists. Otherwise
			// onSurfaceTextureAvailable starts it.
			if (!playing && player.isAvailable())
				startReplay(seekBar.getProgress());
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback resumes in onResume from the seek bar's second.
		stopReplay();
	}

	private static String formatTime(int second) {
		// 754 seconds gives "12:34".
		return String.format(Locale.US, "%02d:%02d", second / 60, second % 60);
	}

	/**
	 * The replay time arrives as the device's quoted "hh";"mm";"ss" header, or as plain seconds
	 * into the hour.
	 */
	private void showTime(Object obj) {
		// Bytes are decoded with the platform default charset.
		String str = obj instanceof byte[] ? new String((byte[]) obj) : String.valueOf(obj);
		int second = -1;
		try {
			HashMap<String, String> fts = Commond.GET_REC_FTS(str, str.length());
			// min "12" and sec "34" give 754. The hour is fixed by this screen and is not read.
			second = Integer.parseInt(fts.get("min")) * 60 + Integer.parseInt(fts.get("sec"));
		} catch (Exception e) {
			try {
				second = Integer.parseInt(str.trim());
			} catch (NumberFormatException e2) {
				Utils.log(4, TAG, "replay time: " + str);
			}
		}
		// -1 (neither form parsed) and values past the bar's maximum are ignored.
		if (second < 0 || second > seekBar.getMax())
			return;
		tvTime.setText(formatTime(second));
		if (!seeking)
			seekBar.setProgress(second);
	}

	/** Starts a replay player and asks the device to replay from this second of the hour. */
	private void startReplay(final int second) {
		final SurfaceTexture texture = player.getSurfaceTexture();
		// With no texture nothing starts; onSurfaceTextureAvailable calls again later.
		if (texture == null)
			return;
		// Set on the UI thread before the thread runs, so onResume and onSurfaceTextureAvailable
		// cannot both start a replay.
		playing = true;
		paused = false;
		pauseBtn.setText("Pause");
		progressBar.setVisibility(View.VISIBLE);
		// Read here because the start thread must not touch views.
		final boolean voice = voiceBox.isChecked();
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (playerLock) {
					// stopReplay may have run while this thread was starting.
					if (!playing)
						return;
					// Ends any earlier player, so only one decoder draws onto the surface.
					stopPlayer();
					mPlayer = new PlayThread(new Surface(texture), device, Commond.PLAY_TYPE_REC, handler);
					mPlayer.start();
					if (voice) {
						mPlayer.startPlay();
						audioOn = true;
					}
				}
				// Frames of an earlier stream must not reach the new decoder.
				device.frameClear(TAG);
				// The second is split into minute and second, e.g. 754 gives "12" and "34".
				String body = Commond.REC_REQ_CMD_BODY(year, month, day, hour, "" + second / 60, "" + second % 60);
				Utils.log(1, TAG, "replay request: " + body);
				// A failed send calls setCmd(2) and posts message 3, which closes the screen.
				if (NetCore.NMSendCmd(device.getIndex(), Commond.REC_REQ, body, body.length()) < 0) {
					Utils.log(4, TAG, device.getDeviceId() + " send replay request failed");
					device.setCmd(2);
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	private void stopPlayer() {
		synchronized (playerLock) {
			if (mPlayer != null) {
				if (audioOn)
					mPlayer.stopPlay();
				audioOn = false;
				mPlayer.setThreadLive(false);
				mPlayer = null;
			}
		}
	}

	/** Stops the device replay and the player. */
	private void stopReplay() {
		// REC_STOP goes out only while a replay runs and the device has an index. The player is
		// stopped in every case.
		if (playing) {
			playing = false;
			int index = device.getIndex();
			if (index != -1) {
				String body = Commond.REC_STOP();
				if (NetCore.NMSendCmd(index, Commond.REC_STOP, body, body.length()) < 0)
					device.setCmd(2);
			}
		}
		stopPlayer();
		paused = false;
		// After a stop, a tap on this button starts a new replay from the seek bar.
		pauseBtn.setText("Play");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rec_back:
			finish();
			break;
		case R.id.rec_pause:
			if (!playing) {
				startReplay(seekBar.getProgress());
				break;
			}
			// paused flips only once the pause or continue command was sent.
			String body = paused ? Commond.REC_CONTINUE() : Commond.REC_PAUSE();
			int cmd = paused ? Commond.REC_CONTINUE : Commond.REC_PAUSE;
			if (NetCore.NMSendCmd(device.getIndex(), cmd, body, body.length()) < 0) {
				device.setCmd(2);
				handler.sendEmptyMessage(3);
				break;
			}
			paused = !paused;
			pauseBtn.setText(paused ? "Continue" : "Pause");
			break;
		default:
			break;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// A screen that is closing starts nothing.
		if (!playing && !isFinishing())
			startReplay(seekBar.getProgress());
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		stopReplay();
		// Returning true lets the TextureView release the SurfaceTexture. The replay is stopped
		// first so nothing draws onto it.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
