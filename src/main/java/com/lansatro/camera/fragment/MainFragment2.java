/*
 * Lists the alarm notices read from Utils.dbhelper and plays a notice's pushed clip in an overlay.
 * load() rereads the list whenever the fragment is resumed while shown or is un-hidden, and the
 * handler redraws it when NoticeAdapter reports thumbnails or a deletion. Whether a clip is open
 * is kept only in videoLayout's visibility: play() shows the overlay and starts it, and
 * stopVideo() stops and hides it for pause, hide, completion, error and the close button alike.
 */
package com.lansatro.camera.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lansatro.camera.R;
import com.lansatro.camera.adapter.NoticeAdapter;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.db.Notice;
import com.lansatro.camera.db.PushVideo;
import com.lansatro.camera.utils.Utils;

import java.util.ArrayList;

/**
 * Alarm-message tab: the notices DPS_Service stores in DBHelper, newest first, through
 * NoticeAdapter. Tapping a thumbnail plays the clip the camera pushed for that alarm; a row is
 * deleted from its swipe menu, and "Clear" empties the list. MainActivity only creates, hides and
 * shows this fragment, so the list is read again whenever it becomes visible.
 */
public class MainFragment2 extends Fragment implements View.OnClickListener {
	private String TAG = "MainFragment2notice";
	private Activity context;
	private View contentView;
	private ListView noticeList;
	private TextView emptyText;
	private View videoLayout;
	private VideoView videoView;
	private TextView videoTime;
	private NoticeAdapter noticeAdapter;
	/**
	 * The rows shown and tested by setEmpty(). load() replaces this field with a fresh list from
	 * the database and passes it to the adapter with setList.
	 */
	private ArrayList<Notice> list = new ArrayList<Notice>();

	/**
	 * Codes from NoticeAdapter: 2 thumbnails ready, -2 row deleted, 4 play a PushVideo, 6 the
	 * alarm has no clip.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failure while handling a message, such as a msg.obj that is not a PushVideo, is
			// logged instead of being thrown on the main thread.
			try {
				switch (msg.what) {
				case 2:
				// Both codes redraw the rows and recheck the empty text, because a deletion may
				// have left the list empty.
				case -2:
					if (noticeAdapter != null)
						noticeAdapter.notifyDataSetChanged();
					setEmpty();
					break;
				case 4:
					play((PushVideo) msg.obj);
					break;
				case 6:
					Toast.makeText(context, "No video for this alarm", Toast.LENGTH_SHORT).show();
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
	public void onAttach(Activity activity) {
		Utils.log(1, TAG, "onAttach()");
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.log(1, TAG, "onCreateView()");
		contentView = inflater.inflate(R.layout.fragment_main_fragment2, container, false);
		noticeList = (ListView) contentView.findViewById(R.id.notice_list);
		emptyText = (TextView) contentView.findViewById(R.id.notice_empty);
		videoLayout = contentView.findViewById(R.id.notice_video_layout);
		videoView = (VideoView) contentView.findViewById(R.id.notice_video);
		videoTime = (TextView) contentView.findViewById(R.id.notice_video_time);
		contentView.findViewById(R.id.notice_video_close).setOnClickListener(this);
		contentView.findViewById(R.id.notice_clear).setOnClickListener(this);
		videoView.setMediaController(new MediaController(context));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopVideo();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(context, "This video cannot be played", Toast.LENGTH_SHORT).show();
				stopVideo();
				// Returning true marks the error as handled, so VideoView does not show its own
				// error dialog on top of the toast.
				return true;
			}
		});
		// Pruning runs once for each view creation, before any load(). If it fails, the view is
		// still built and the old notices are listed.
		try {
			// Drops notices older than 3 days and those beyond the newest 200.
			Utils.dbhelper.NoticeDelete();
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.getMessage());
		}
		// The adapter starts on the empty field list, so rows appear only once load() runs from
		// onResume or onHiddenChanged.
		noticeAdapter = new NoticeAdapter(context, list, handler);
		noticeList.setAdapter(noticeAdapter);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.log(1, TAG, "onResume()");
		if (!isHidden())
			load();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopVideo();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			stopVideo();
		} else {
			load();
		}
	}

	/** Reads the notices again; new pushes arrive while the tab is hidden. */
	public void load() {
		// load() is public and can be called before onCreateView. With no adapter there are no
		// views to fill, so the call does nothing.
		if (noticeAdapter == null)
			return;
		try {
			list = Utils.dbhelper.GetAllNotices();
		} catch (Exception e) {
			Utils.log(4, TAG, "GetAllNotices " + e.getMessage());
			// On a read failure the tab shows an empty list with the empty text, not the old rows.
			list = new ArrayList<Notice>();
		}
		noticeAdapter.setList(list);
		noticeAdapter.notifyDataSetChanged();
		setEmpty();
	}

	private void setEmpty() {
		emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void play(PushVideo video) {
		videoTime.setText(video.getTime());
		videoLayout.setVisibility(View.VISIBLE);
		videoView.setVideoPath(video.getPath());
		videoView.start();
	}

	private void stopVideo() {
		// videoView is null before onCreateView. The visibility check makes the call do nothing
		// when no clip is open, so pause and hide can call it freely.
		if (videoView != null && videoLayout.getVisibility() == View.VISIBLE) {
			videoView.stopPlayback();
			videoLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_video_close:
			stopVideo();
			break;
		case R.id.notice_clear:
			if (list.isEmpty())
				break;
			final MyAlertDialog dialog = new MyAlertDialog(context, "Delete all alarm messages?",
					getResources().getString(R.string.yes), getResources().getString(R.string.no));
			dialog.setYesClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.getDialog().dismiss();
					try {
						// load() runs even when NoticeClear fails, so the list shows whatever rows
						// are left.
						Utils.dbhelper.NoticeClear();
					} catch (Exception e) {
						Utils.log(4, TAG, "NoticeClear " + e.getMessage());
					}
					load();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}
}
