/*
 * Lists the files of a folder in a grid and lets the user delete them, either one at a time or in
 * a multi-select mode that only media folders offer. createFiles does every reload: it reads the
 * folder through FileService, resets the selection menu and installs a new FileAdapter with a
 * layout chosen by folder kind. The handler on the main thread drives navigation and refresh.
 * Message 2 opens a folder and records it in currentPath, and message 1 reloads currentPath after
 * a delete. Deletes run on plain threads, while a three-thread pool is handed to each adapter and
 * shut down in onDestroy.
 */
package com.lansatro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.file.FileAdapter;
import com.lansatro.file.FileBean;
import com.lansatro.file.FileService;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FileManagerActivity extends Activity implements View.OnClickListener {
	TextView tv_current;
	GridView gv_file;
	FileAdapter fileAdapter;
	FileService fs;
	LinearLayout ll_menu;
	ImageView menu_delete, menu_cancel;
	CheckBox menu_check;
	String currentPath = Manager.Path_sdcard_app;
	/**
	 * Holds the folder last passed to createFiles, and filetype tests it to decide whether a long
	 * press opens the multi-select menu. currentPath, not this field, is what onResume and delete
	 * refreshes reload.
	 */
	String path = "path";
	/**
	 * Set in onCreate; spacing and padding below are given in dp and multiplied by it, so 15 dp at
	 * density 2.0 becomes 30 px.
	 */
	private float density = 0;
	private ExecutorService mPool = null;
	/**
	 * Replaced on every createFiles call. check marks an entry as eligible for batch delete,
	 * select marks it as chosen, and a batch delete needs both.
	 */
	List<FileBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_manager);
		density = getResources().getDisplayMetrics().density;
		// Shared with every FileAdapter that createFiles builds, and kept until onDestroy.
		mPool = Executors.newFixedThreadPool(3);
		fs = new FileService(this);
		tv_current = (TextView) findViewById(R.id.tv_current_folder);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		gv_file = (GridView) findViewById(R.id.gv_file);
		menu_delete = (ImageView) findViewById(R.id.menu_delete);
		menu_cancel = (ImageView) findViewById(R.id.menu_cancel);
		menu_check = (CheckBox) findViewById(R.id.menu_check);

		menu_delete.setOnClickListener(this);
		menu_cancel.setOnClickListener(this);

		menu_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean select) {
				// Index 0 is the "back" entry FileService puts first, so every list and grid loop
				// here skips it; the delete loop is the one pass that does start at 0.
				for (int i = 1; i < list.size(); i++) {
					list.get(i).select = select;
				}
				// Only views currently laid out in the grid are touched; child i shows list
				// position getFirstVisiblePosition() + i. Off-screen rows get their state from
				// the list flags when they are bound.
				for (int i = 0; i < gv_file.getChildCount(); i++) {
					if (gv_file.getFirstVisiblePosition() + i == 0) continue;
					CheckBox cb = (CheckBox) gv_file.getChildAt(i)
							.findViewById(R.id.cb_edit);
					cb.setChecked(select);
				}

			}

		});

		gv_file.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// In media folders (those filetype accepts) a long press enters batch mode: every
				// file entry past the back entry gets check set, and visible file rows show their
				// checkbox, while folders never become eligible. Elsewhere a long press on a file
				// asks to delete just that file, and a long press on a folder does nothing.
				if (filetype(path)) {
					ll_menu.setVisibility(View.VISIBLE);
					for (int i = 1; i < list.size(); i++) {
						if (!list.get(i).isDirectory()) {
							list.get(i).check = true;
						}
					}
					for (int i = 0; i < gv_file.getChildCount(); i++) {
						int pos = gv_file.getFirstVisiblePosition() + i;
						if (pos > 0 && !list.get(pos).isDirectory()) {
							CheckBox cb = (CheckBox) gv_file.getChildAt(i)
									.findViewById(R.id.cb_edit);
							cb.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (list.get(position).isDirectory())
						return true;
					oneDelete(position);
				}
				return true;
			}
		});
		gv_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps go to the adapter, which was built with this activity's handler.
				if (fileAdapter != null)
					fileAdapter.click(position);

			}
		});
		createFiles(Manager.Path_sdcard_app);
		tv_current.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long-pressing the folder title clears FileService's logswitch; returning false
				// leaves the long press unconsumed.
				if (fs != null)
					fs.logswitch = false;
				return false;
			}
		});
	}

	/**
	 * A plain substring test, so any path that contains one of the four Manager names counts,
	 * wherever the name appears.
	 */
	private boolean filetype(String path) {
		if (path.contains(Manager.file_pic)
				|| path.contains(Manager.file_shot)
				|| path.contains(Manager.file_rec)
				|| path.contains(Manager.file_push)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Reloads on every resume so the grid matches the disk; because onCreate already loaded
		// the same start folder, the first launch reads it twice.
		if (currentPath != null)
			createFiles(currentPath);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (null != mPool) {
			try {
				mPool.shutdown();
				// Lets running adapter tasks finish for up to five seconds, then interrupts
				// whatever is left; an interrupt during the wait also forces shutdownNow.
				if (!mPool.awaitTermination(5000, TimeUnit.MILLISECONDS))
					mPool.shutdownNow();
			} catch (InterruptedException e) {
				Utils.log(4, "FileManAct",
						"awaitTermination interrupted: " + e);
				mPool.shutdownNow();
			}
		}
		super.onDestroy();
	}

	private void createFiles(String currentPath2) {
		// Only path is updated here, not currentPath, so a caller that changes folder must also
		// set currentPath, as handler message 2 does.
		path = currentPath2;
		tv_current.setText(currentPath2);
		fs.setCurrentPath(currentPath2);
		list = fs.getFileList(currentPath2);
		ll_menu.setVisibility(View.GONE);
		// If select-all was on, unchecking it fires its listener, which clears select on the newly
		// loaded list and on the grid rows still shown.
		menu_check.setChecked(false);
		if (filetype(currentPath2)) {
			// Media folders get three columns with 3 dp spacing and 2 dp side and top padding, and
			// the adapter receives the same 3, 2, 3. Other folders get two columns with 15 dp
			// spacing and 18 dp padding. Bottom padding is 0 in both cases.
			gv_file.setNumColumns(3);
			fileAdapter = new FileAdapter(list, this, handler, 3, 2, 3, mPool)
					.setOnScrollListenerToListView(gv_file).setFirstTimeLoad(
							true);
			gv_file.setAdapter(fileAdapter);
			gv_file.setHorizontalSpacing((int) (3 * density));
			gv_file.setVerticalSpacing((int) (3 * density));
			gv_file.setPadding((int) (2 * density), (int) (2 * density),
					(int) (2 * density), 0);
		} else {
			gv_file.setNumColumns(2);
			fileAdapter = new FileAdapter(list, this, handler, 2, 18, 15, mPool)
					.setOnScrollListenerToListView(gv_file).setFirstTimeLoad(
							true);
			gv_file.setAdapter(fileAdapter);
			gv_file.setHorizontalSpacing((int) (15 * density));
			gv_file.setVerticalSpacing((int) (15 * density));
			gv_file.setPadding((int) (18 * density), (int) (18 * density),
					(int) (18 * density), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_delete:
			MyAlertDialog al = new MyAlertDialog(FileManagerActivity.this,
					getResources().getString(R.string.alert_deletefile),
					getResources().getString(R.string.yes), getResources()
							.getString(R.string.no));
			al.setYesClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Deletion runs off the UI thread over the list as it stands here, so a
					// handler reload on the main thread does not change the entries it walks.
					// Each delete sends message 1, so the folder is rebuilt once per deleted file.
					final List<FileBean> items = list;
					new Thread(new Runnable() {

						public void run() {
							try {
								for (int i = 0; i < items.size(); i++) {
									FileBean fb = items.get(i);
									// Only entries made eligible by the long press and chosen
									// through select-all pass, and a path that is a directory on
									// disk is left alone. Message 1 is sent whatever delete
									// returns.
									if (fb.check && fb.select) {
										File f = new File(fb.getPath());
										if (f.isDirectory())
											continue;
										f.delete();
										Message msg = new Message();
										msg.what = 1;
										msg.obj = fb.getPath();
										handler.sendMessage(msg);
									}
								}

							} catch (Exception e) {
								Utils.log(4, "FileManagerActivity",
										"file delete error " + e.getMessage());
								e.printStackTrace();
							}
						}
					}).start();
					al.getDialog().dismiss();
				}
			});
			al.show();
			break;

		case R.id.menu_cancel:
			menuCancel();
			break;
		}
	}

	/**
	 * Leaves batch mode: turning off select-all clears the select flags through its listener when
	 * it was on, then check is cleared on every entry except the back entry, and visible
	 * checkboxes are hidden.
	 */
	private void menuCancel() {
		ll_menu.setVisibility(View.GONE);
		menu_check.setChecked(false);
		for (int i = 1; i < list.size(); i++) {
			list.get(i).check = false;
		}
		for (int i = 0; i < gv_file.getChildCount(); i++) {
			if (gv_file.getFirstVisiblePosition() + i == 0) continue;
			CheckBox cb = (CheckBox) gv_file.getChildAt(i).findViewById(
					R.id.cb_edit);
			cb.setVisibility(View.GONE);
		}

	}

	/**
	 * index is read against list only when the thread runs. If that entry is a directory, the
	 * thread returns without deleting anything and sends no refresh message.
	 */
	private void oneDelete(final int index) {
		final MyAlertDialog al = new MyAlertDialog(FileManagerActivity.this,
				getResources().getString(R.string.alert_deletefile),
				getResources().getString(R.string.yes), getResources()
						.getString(R.string.no));
		al.setYesClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {

					public void run() {
						try {
							FileBean fb = list.get(index);

							File f = new File(fb.getPath());
							if (f.isDirectory())
								return;
							f.delete();

							Message msg = new Message();
							msg.what = 1;
							msg.obj = fb.getPath();
							handler.sendMessage(msg);

						} catch (Exception e) {
							Utils.log(4, "FileManagerActivity",
									"file delete error " + e.getMessage());
							e.printStackTrace();
						}
					}
				}).start();
				al.getDialog().dismiss();
			}
		});
		al.setNoClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				al.getDialog().dismiss();
			}
		});
		al.show();
	}

	/**
	 * Created as a field, so it is bound to the main looper, and createFiles always runs on the UI
	 * thread even when a delete thread posts the message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// refresh after delete
				if (currentPath != null)
					createFiles(currentPath);
				break;
			case 2: // open the given folder
				// Both calls use msg.obj, so afterwards path and currentPath name the same folder.
				createFiles(msg.obj.toString());
				currentPath = msg.obj.toString();
				break;
			}

		}
	};
}
