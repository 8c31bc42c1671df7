package com.lansatro.file;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 
 *         <pre>
 * ListView用的Adapter
 *         元素的绑定显示
 *         </pre>
 */
public class FileAdapter extends BaseAdapter{

	/**
	 * Message code that LoadImageToImageLoaderRunnable posts to mHandler once a thumbnail is
	 * decoded; handleMessage ignores any other code.
	 */
	private final int MSG_TYPE_DISPLAY_IMAGE = 0X2001;
	/**
	 * Every position passed to getView, click, the listeners and the runnables indexes into this
	 * list, so the list must not shrink while those callbacks or pool tasks are still pending.
	 */
	List<FileBean> mList;
	Context mContext;
	Handler contextHandler;
	private ExecutorService mPool = null ;
	private AbsListView mListView = null ;
	/**
	 * While true, onScroll counts calls in mCount; on the sixth call it resets mCount to 0 and
	 * clears this flag, and every later call goes through the else branch.
	 */
	private boolean mIsFirstLoad = true;
	private CMImageLoader mImageLoader = null ;
	private CMOnScrollListener mOnScrollListener = new CMOnScrollListener();
	/**
	 * Values above 2 select the fileitem2 layout and square cells; the value is also the divisor
	 * in the column width, so it must be positive.
	 */
	int columns = 0;
	String TAG = "FileAdapter";
	private int padding = 0;
	private int spacing = 0;

	/**
	 * contextHandler receives what=2 with a directory path to open and what=1 with the path of a
	 * deleted file; pool runs the thumbnail decodes.
	 */
	public FileAdapter(List<FileBean> list, Context context, Handler contextHandler,int columns, int padding, int spacing,ExecutorService pool) {
		this.mList = list;
		this.mContext = context;
		this.contextHandler = contextHandler;
		this.mImageLoader = CMImageLoader.getInstance();
		this.mPool = pool;
		this.columns = columns;
		this.padding = padding;
		this.spacing = spacing;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when a
		// new row is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			if( this.columns > 2 ){
				view = LayoutInflater.from(mContext).inflate(R.layout.fileitem2, null);
			}else{
				view = LayoutInflater.from(mContext).inflate(R.layout.fileitem, null);
			}
			holder.iv_icon = (ImageView) view.findViewById(R.id.iv_file_icon); // 图标
			holder.img_play = (ImageView) view.findViewById(R.id.img_play);
			holder.rl_img = (RelativeLayout) view.findViewById(R.id.rl_img);
			holder.rl_check = (RelativeLayout) view.findViewById(R.id.rl_check);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_file_name); // 文件名
			holder.tv_size = (TextView) view.findViewById(R.id.tv_file_size); // 文件大小
			holder.tv_time = (TextView) view.findViewById(R.id.tv_file_time); // 文件时间
			holder.cb_edit = (CheckBox) view.findViewById(R.id.cb_edit); // 选择框
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final FileBean fb = mList.get(position);
		holder.tv_name.setText(fb.getName());
		// Rows are recycled, so the play overlay is hidden first and shown again only for the
		// matching file types below.
		holder.img_play.setVisibility(View.GONE);
		// An entry named "GET_BACK" is the navigate-up row: it gets the back icon and no size or
		// time text.
		if( fb.getName().equals("GET_BACK") ){
			holder.tv_name.setText(mContext.getApplicationContext().getResources().getString(R.string.text_backup));
			holder.tv_name.setTextSize(15);
			holder.iv_icon.setImageResource(R.drawable.back_to_up);
			holder.tv_size.setVisibility(View.GONE);
			holder.tv_time.setVisibility(View.GONE);
		}else if (fb.isDirectory()) {
			holder.iv_icon.setImageResource(R.drawable.type_folder);
			holder.tv_size.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.GONE);
			holder.tv_size.setText( ""+fb.count );	
			
			// A folder's thumbnail is cached under getSubPath(), while its icon is tagged with
			// getPath() below, which is why loadBitmaps and the runnable look folder icons up by
			// path.
			Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(fb.getSubPath());
			if (bitmap == null){
				holder.iv_icon.setImageResource(R.drawable.bg_pic); 
			}else{
				holder.iv_icon.setImageBitmap(bitmap);
			}
		} else {
			holder.tv_size.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.VISIBLE);

			Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(fb.getPath());
			if (bitmap == null) {
				holder.iv_icon.setImageResource(R.drawable.bg_pic); // 默认图片
			} else {
				holder.iv_icon.setImageBitmap(bitmap);
			}

			holder.tv_size.setText(fb.getSize());
			holder.tv_time.setText(fb.getLastModifiedTime());
			// 可播放的文件类型显示播放图标
			if( FileType.getFileType(fb.getPath()) == 16
					|| FileType.getFileType(fb.getPath()) == 14
					|| FileType.getFileType(fb.getPath()) == 20
					|| FileType.getFileType(fb.getPath()) == 15 ){
				holder.img_play.setVisibility(View.VISIBLE);
			}else{
				holder.img_play.setVisibility(View.GONE);
			}
		}
		
		// check puts the row in selection mode; select is the stored checked state restored below,
		// so a recycled row shows its own item's state.
		if (fb.check) {
			holder.cb_edit.setVisibility(View.VISIBLE);
			holder.rl_check.setVisibility(View.VISIBLE);
		} else {
			holder.cb_edit.setVisibility(View.GONE);
			holder.rl_check.setVisibility(View.GONE);
		}
		holder.cb_edit.setChecked(fb.select);
		// Listeners are rebound on every call because a recycled view now stands for a different
		// position.
		holder.rl_check.setOnTouchListener(new onMyCheckTouch(holder.cb_edit));
		holder.cb_edit.setOnClickListener(new onMyCheckedClick(position));
		// handleMessage and loadBitmaps find this icon with findViewWithTag, so the tag must be
		// the same key they pass.
		holder.iv_icon.setTag(fb.getPath());
		
		DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
		float dens = metric.density;
		// Example: padding 4, spacing 2, columns 3 and density 2 give num 12 dp and numpx 24; on a
		// 1080 px screen the width is (1080-24)/3 = 352 and the height is also 352. With 2
		// columns, num is 10, (1080-20)/2 = 530 and the height is 530*9/10 = 477.
		float num = 2 * padding + spacing * (columns - 1);
		float numpx = num * dens;// 间隔对应的像素
		int screenWidth = (int)(mContext.getResources().getDisplayMetrics().widthPixels - numpx) / columns;//每一列的宽度
		int screenheight = screenWidth * 9/10 ;//每列的高度此处设高为宽的0.9倍
		if( columns > 2 ){
			screenheight = screenWidth;
		}
		ViewGroup.LayoutParams params =  holder.iv_icon.getLayoutParams();
		params.width = screenWidth;
		params.height = screenheight;
		holder.iv_icon.setLayoutParams(params);
		ViewGroup.LayoutParams params_rl =  holder.rl_img.getLayoutParams();
		// The image container is resized only in the multi-column layout; with 1 or 2 columns only
		// the icon itself is sized.
		if( columns > 2 ){
			params_rl.width = screenWidth;
			params_rl.height = screenheight;
			holder.rl_img.setLayoutParams(params_rl);
		}
		return view;
	}

	class ViewHolder {
		ImageView img_play;
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_size;
		TextView tv_time;
		CheckBox cb_edit;
		RelativeLayout rl_check;
		RelativeLayout rl_img;
	}

	/**
	 * An unreadable entry only shows a toast; a directory is sent to contextHandler as what=2; a
	 * path that is a regular file is opened with the intent from OpenFileUtil.
	 */
	public void click(int i) {
		final FileBean fb = mList.get(i);
		if (!fb.isCanRead()) {
			Toast.makeText(mContext,R.string.text_nopermission ,
					Toast.LENGTH_LONG).show();
			return;
		}
		if (fb.isDirectory()) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = fb.getPath();
			contextHandler.sendMessage(msg);
		} else {
			String filename = fb.getPath();
			File fl = new File(filename);
			if (fl.isFile()) { // 文件
				Intent intent = OpenFileUtil.openFile(mContext, filename);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Does the same as click(int) for the index captured when the listener was created.
	 */
	class onMyClickListener implements View.OnClickListener {
		int index = 0;

		public onMyClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			final FileBean fb = mList.get(index);
			if (!fb.isCanRead()) {
				Toast.makeText(mContext,R.string.text_nopermission ,
						Toast.LENGTH_LONG).show();
				return;
			}
			if (fb.isDirectory()) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = fb.getPath();
				contextHandler.sendMessage(msg);
			} else {
				String filename = fb.getPath();
				File fl = new File(filename);
				if (fl.isFile()) { // 文件
					Intent intent = OpenFileUtil.openFile(mContext, filename);
					mContext.startActivity(intent);
				}
			}
		}
	}

	class onMyLongClickListener implements View.OnLongClickListener {
		int index = 0;

		public onMyLongClickListener(int index) {
			this.index = index;
		}

		@Override
		public boolean onLongClick(View view) {
			final FileBean fb = mList.get(index);
			// Directories return before any dialog is built, so only files can be deleted this
			// way.
			if (fb.isDirectory) {
				return false;
			}
			final MyAlertDialog al = new MyAlertDialog(mContext,mContext.getResources().getString(R.string.alert_deletefile), 
					mContext.getResources().getString(R.string.yes), mContext.getResources().getString(R.string.no));
			al.setYesClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View dialogView) {
					File file=new File(fb.getPath());
					file.delete();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = fb.getPath();
					contextHandler.sendMessage(msg);
					al.getDialog().dismiss();
				}
			});
			al.show();
			// Returns false in both branches, so the long press is never reported as consumed.
			return false;
		}

	}

	class onMyCheckTouch implements View.OnTouchListener {
		CheckBox ch;

		public onMyCheckTouch(CheckBox ch) {
			this.ch = ch;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only ACTION_UP forwards a click, so one tap toggles the checkbox once; returning
			// true consumes every event on the check area.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				ch.performClick();
			}
			return true; // 消费触摸事件
		}
	}

	class onMyCheckedClick implements View.OnClickListener {
		int index;

		public onMyCheckedClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			// performClick has already toggled the box, so isChecked is the new state, stored in
			// select for getView to restore.
			CheckBox c = (CheckBox) view;
			boolean bc = c.isChecked();
			mList.get(index).select = bc;
		}
	}
	
	/**
	 * A null list is ignored; returning this lets calls such as setFirstTimeLoad be chained.
	 */
	public FileAdapter setOnScrollListenerToListView(AbsListView listView) {
		if (null != listView) {
			listView.setOnScrollListener(mOnScrollListener);
		}
		return this;
	}
	
	public class CMOnScrollListener implements AbsListView.OnScrollListener {
		private int mFirstVisibleItem = 0;
		private int mVisibleItemCount = 0;
		private int mCount = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Utils.log(1, TAG, "onScrollStateChanged()");
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;

			// mListView must be set before any decode is submitted, because handleMessage uses it
			// to find the icon; loadBitmaps runs only after this line.
			mListView = view;

			if (mIsFirstLoad) {
				loadBitmaps(view, firstVisibleItem, visibleItemCount);
				if (mCount < 5)
					mCount++;
				else {
					mCount = 0;
					mIsFirstLoad = false;
				}
			} else
				loadBitmaps(view, mFirstVisibleItem, mVisibleItemCount);

		}
		
		/**
		 * For each visible position, a thumbnailable file uses its path and a folder with a
		 * non-empty subPath uses that subPath. A cached bitmap is applied at once to the icon
		 * tagged with the item's path; otherwise a decode is submitted unless one is already
		 * pending.
		 */
		public void loadBitmaps(AbsListView view, int firstVisibleItem,int visibleItemCount) {
			for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
				if (i >= mList.size())
					return;

				int filetype = mList.get(i).getType();
				// 需要加载缩略图的文件类型
				if (i < mList.size() && (filetype == 1 
						|| filetype == 14
						|| filetype == 16
						|| filetype == 15
						|| filetype == 20)) {
					String url = mList.get(i).getPath();

					Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(url);
					// loadmap holds keys whose decode is in flight, so repeated onScroll calls for
					// the same visible rows submit a key only once.
					if (bitmap == null && loadmap.containsKey(url) == false) {
						LoadImageToImageLoaderRunnable runnable = new LoadImageToImageLoaderRunnable(
								url, i);
						mPool.execute(runnable);
						loadmap.put(url, url);
					} else {
						ImageView iv = (ImageView) view.findViewWithTag(url);
						if (iv != null && bitmap != null) {
							iv.setImageBitmap(bitmap);
						}
					}
				} else if(mList.get(i).isDirectory()&& !"".equals(mList.get(i).getSubPath())) {
					String url = mList.get(i).getSubPath();

					Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(url);
					if (bitmap == null && loadmap.containsKey(url) == false) {
						LoadImageToImageLoaderRunnable runnable = new LoadImageToImageLoaderRunnable(url, i);
						mPool.execute(runnable);
						loadmap.put(url, url);
					} else {
						// The folder's icon is tagged with its own path, not the subPath used as
						// the cache key.
						ImageView iv = (ImageView) view.findViewWithTag(mList.get(i).getPath());
						if (iv != null && bitmap != null) {
							iv.setImageBitmap(bitmap);
						}
					}

				}

			}
		}

	}

	class LoadImageToImageLoaderRunnable implements Runnable {
		private String mUrl = null;
		private int mIndex = 0;

		public LoadImageToImageLoaderRunnable(String url, int index) {
			mUrl = url;
			mIndex = index;
		}

		@Override
		public void run() {
			try {
				final Bitmap bitmap = CMImageLoader.decodeSampledBitmapFromResource(mUrl, 80);
				mImageLoader.addBitmapToMemoryCache(mUrl, bitmap);

				Message msg = new Message();
				msg.what = MSG_TYPE_DISPLAY_IMAGE;
				// For a folder the Holder carries the folder's path, so handleMessage searches by
				// the icon's tag and not by the cache key.
				if (mList.get(mIndex).isDirectory) {
					msg.obj = new Holder(mList.get(mIndex).getPath(), bitmap,
							mIndex);
				} else {
					msg.obj = new Holder(mUrl, bitmap, mIndex);
				}
				mHandler.sendMessage(msg);
				loadmap.remove(mUrl);
			} catch (Exception e) {
				Utils.log(4, TAG, " " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Carries the decoded bitmap from the pool thread to mHandler, together with the tag key of
	 * the icon to update.
	 */
	class Holder {
		String url = null;
		Bitmap bitmap = null;
		int index = 0;

		public Holder(String iurl, Bitmap bmp, int i) {
			url = iurl;
			bitmap = bmp;
			index = i;
		}
	}

	/**
	 * Created with no Looper argument, so messages are handled on the looper of the thread that
	 * builds the adapter, where views can be changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_DISPLAY_IMAGE:
				Holder holder = (Holder) msg.obj;
				// If the row has since been recycled for another item, its tag no longer matches,
				// so nothing is found and the bitmap waits in the cache for the next getView.
				ImageView iv = (ImageView) mListView.findViewWithTag(holder.url);
				if ((iv != null) && (holder.bitmap != null)) {
					Utils.log(1, TAG,
							"setImageBitmap mHandler：" + holder.url);
					iv.setImageBitmap(holder.bitmap);
					Animation alphaAction = AnimationUtils.loadAnimation(
							mContext, R.anim.alpha_action_long);
					iv.startAnimation(alphaAction);
				}
				break;

			default:

				break;
			}
		}
	};

    /**
     * Read and written by loadBitmaps and by LoadImageToImageLoaderRunnable, which runs on the
     * pool threads.
     */
    private HashMap<String,String> loadmap = new HashMap<String,String>(); 
	/**
	 * Passing true starts the six-call counting in onScroll again; mCount keeps whatever value it
	 * had.
	 */
	public FileAdapter setFirstTimeLoad(boolean isFirstTimeLoad) {
		Utils.log(1, TAG, "setFirstTimeLoad()");
		this.mIsFirstLoad = isFirstTimeLoad;
		return this;
	}

}
