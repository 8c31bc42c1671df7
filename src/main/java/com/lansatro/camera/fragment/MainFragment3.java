/*
 * Shows the files of one of two folders in a grid, newest first, and decodes their thumbnails in
 * the background. load() rebuilds the files list from the folder that showVideo selects and tints
 * the two tab labels to match. AlbumAdapter draws from that list and from the shared CMImageLoader
 * memory cache. On a cache miss, getView queues loadThumb() on a single-thread pool, which caches
 * the bitmap and posts what 1; the handler then redraws, and getView finds the bitmap. The pool is
 * created in onCreateView and shut down in onDestroy.
 */
package com.lansatro.camera.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.file.CMImageLoader;
import com.lansatro.file.OpenFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Album tab: the screenshots (Manager.Path_ScreenShotpic) and local recordings
 * (Manager.Path_record_video) taken in the live view, newest first. Tap opens a file in a viewer,
 * a long press deletes it. The folders are read again whenever the tab is shown.
 */
public class MainFragment3 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private String TAG = "MainFragment3album";
	private static final int THUMB_SIZE = 160;
	private Activity context;
	private View contentView;
	private TextView tabPic, tabVideo, emptyText;
	private GridView grid;
	private AlbumAdapter adapter;
	private ArrayList<File> files = new ArrayList<File>();
	/** true: recordings, false: pictures */
	private boolean showVideo = false;
	private ExecutorService pool;
	/**
	 * Paths that are queued or being decoded, so repeated redraws do not queue the same file
	 * twice. It is touched by getView and by the handler, never by the pool thread.
	 */
	private final HashSet<String> loading = new HashSet<String>();

	/** what 1: a thumbnail was decoded and cached. */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Removing the path lets it be queued again if its bitmap later leaves the cache.
				loading.remove((String) msg.obj);
				if (adapter != null)
					adapter.notifyDataSetChanged();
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
		contentView = inflater.inflate(R.layout.fragment_main_fragment3, container, false);
		tabPic = (TextView) contentView.findViewById(R.id.album_tab_pic);
		tabVideo = (TextView) contentView.findViewById(R.id.album_tab_video);
		emptyText = (TextView) contentView.findViewById(R.id.album_empty);
		grid = (GridView) contentView.findViewById(R.id.album_grid);
		tabPic.setOnClickListener(this);
		tabVideo.setOnClickListener(this);
		// There is one worker thread, so thumbnails decode one at a time, in the order getView
		// asks for them.
		pool = Executors.newSingleThreadExecutor();
		adapter = new AlbumAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		grid.setOnItemLongClickListener(this);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden())
			load();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden)
			load();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pool != null)
			pool.shutdownNow();
	}

	private void load() {
		if (adapter == null)
			return;
		// The chosen tab label gets one color and the other label gets the second; showVideo swaps
		// them.
		tabPic.setTextColor(showVideo ? 0xFF7F7F7F : 0xFF328FFF);
		tabVideo.setTextColor(showVideo ? 0xFF328FFF : 0xFF7F7F7F);
		File dir = new File(showVideo ? Manager.Path_record_video : Manager.Path_ScreenShotpic);
		files.clear();
		// listFiles() returns null when the folder does not exist or cannot be read, which leaves
		// the grid empty. Folders and zero-length files are skipped.
		File[] found = dir.listFiles();
		if (found != null) {
			for (File f : found) {
				if (f.isFile() && f.length() > 0)
					files.add(f);
			}
		}
		File[] sorted = files.toArray(new File[files.size()]);
		// Sorts newest first by modification time. With a at 100 and b at 200, compare returns a
		// positive value, so b comes before a.
		Arrays.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		// The sorted files go back into the same list object the adapter reads, so the adapter
		// never needs replacing.
		files.clear();
		files.addAll(Arrays.asList(sorted));
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_tab_pic:
			showVideo = false;
			load();
			break;
		case R.id.album_tab_video:
			showVideo = true;
			load();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The intent comes from OpenFileUtil. A failure there, or in startActivity when no app
			// handles the type, is shown as a toast.
			Intent intent = OpenFileUtil.openFile(context, files.get(position).getPath());
			startActivity(intent);
		} catch (Exception e) {
			Utils.log(4, TAG, "open " + e.getMessage());
			Toast.makeText(context, "No app can open this file", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The File is captured now, so Yes deletes the file that was pressed even if the list is
		// reloaded before the dialog is answered.
		final File file = files.get(position);
		final MyAlertDialog dialog = new MyAlertDialog(context, getResources().getString(R.string.alert_deletefile),
				getResources().getString(R.string.yes), getResources().getString(R.string.no));
		dialog.setYesClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.getDialog().dismiss();
				if (!file.delete())
					Utils.log(4, TAG, "delete failed " + file.getPath());
				load();
			}
		});
		dialog.show();
		// Returning true consumes the long press, so onItemClick does not also open the file.
		return true;
	}

	/** Decodes one thumbnail on the pool thread and caches it under the file path. */
	private void loadThumb(final String path, final boolean video) {
		// A path whose decode throws or gives null stays in loading and is never queued again
		// while this fragment lives.
		if (loading.contains(path))
			return;
		loading.add(path);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap;
					if (video) {
						Bitmap frame = Utils.getVideoThumbnail(path);
						// A video frame is cut to a THUMB_SIZE square by ThumbnailUtils. A picture
						// is decoded by CMImageLoader with THUMB_SIZE as its target.
						bitmap = frame == null ? null : ThumbnailUtils.extractThumbnail(frame, THUMB_SIZE, THUMB_SIZE);
					} else {
						bitmap = CMImageLoader.decodeSampledBitmapFromResource(path, THUMB_SIZE);
					}
					if (bitmap != null) {
						CMImageLoader.getInstance().addBitmapToMemoryCache(path, bitmap);
						// The bitmap is cached before the message is sent, so the redraw the
						// handler triggers finds it.
						handler.obtainMessage(1, path).sendToTarget();
					}
				} catch (Exception e) {
					Utils.log(4, TAG, "thumbnail " + e.getMessage());
				}
			}
		});
	}

	class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.album_grid_item, parent, false);
				holder = new ViewHolder();
				holder.img = (ImageView) view.findViewById(R.id.album_item_img);
				holder.play = (ImageView) view.findViewById(R.id.album_item_play);
				holder.name = (TextView) view.findViewById(R.id.album_item_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			File file = files.get(position);
			String path = file.getPath();
			holder.name.setText(file.getName());
			holder.play.setVisibility(showVideo ? View.VISIBLE : View.GONE);
			Bitmap bitmap = CMImageLoader.getInstance().getBitmapFromMemoryCache(path);
			// Setting null on a miss clears the image that a recycled cell showed for another
			// file, until this file's thumbnail arrives.
			holder.img.setImageBitmap(bitmap);
			if (bitmap == null)
				loadThumb(path, showVideo);
			return view;
		}

		class ViewHolder {
			ImageView img;
			ImageView play;
			TextView name;
		}
	}
}
