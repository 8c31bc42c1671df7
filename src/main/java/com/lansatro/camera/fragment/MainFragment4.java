/*
 * Settings screen fragment that shows a one-page image banner above a column of menu rows, and
 * sends each row tap through onMenuClick to an activity launch, a confirm dialog or a background
 * job. The update check and the cloud-folder clear run on plain threads. They report back by
 * sending Message objects to the handler field, which runs on the Looper of the thread that built
 * the fragment and shows toasts or continues the update flow. The handler reads updateapk and
 * wait, so onMenuClick must assign them before starting the thread that will message it. context
 * comes from onAttach and must be set before onCreateView runs init.
 */
package com.lansatro.camera.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.AboutActivity;
import com.lansatro.camera.activity.FileManagerActivity;
import com.lansatro.camera.activity.NoticeActivity;
import com.lansatro.camera.activity.SupportCenterActivity;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.db.UpDateApk;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.utils.ViewManager;
import com.lansatro.camera.view.CircleFlowIndicator;
import com.lansatro.camera.view.MenuItemWidget;
import com.lansatro.camera.view.ViewFlow;
import com.lansatro.gusturelock.LockSetupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainFragment4 extends Fragment implements View.OnTouchListener,View.OnClickListener,AdapterView.OnItemClickListener,MenuItemWidget.OnMenuClickListener {

    private String TAG="MainFragment4set";
    private View contentView;
    /**
     * Host activity saved in onAttach and used for display metrics, starting activities, toasts,
     * preferences and finish() on exit.
     */
    private Activity context;
    private DisplayMetrics outMetrics;
    private int screenWidth;
    private int screenHeight;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indicator;
    private ViewFlowAdapter adapter;
    private ArrayList<HashMap<String, String>> viewFlowdata;
    private MenuItemWidget checkUpdateBtn;
    private MenuItemWidget aboutBtn;
    private MenuItemWidget exitBtn;
    private MenuItemWidget cloudclearBtn;
    private MenuItemWidget guestureLockSetBtn;
    private MenuItemWidget guestureCancelBtn;
    private MenuItemWidget fileManagerBtn;
    private MenuItemWidget noticeManagerBtn;
    private MenuItemWidget helpBtn;
    private String GuesturePwd;
    AlertDialog mDialog;


    @Override
    public void onAttach(Activity activity) {
        Utils.log(1, TAG, "onAttach()");
        super.onAttach(activity);
        // init reads the window manager through this field, so it must be assigned before
        // onCreateView runs.
        context=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      // attachToRoot is false because the fragment framework adds the returned view to the
      // container itself.
      contentView=inflater.inflate(R.layout.fragment_main_fragment4,container,false);
        init();
        return contentView;
    }

    /**
     * Builds the banner, then finds each menu row and registers this fragment as its
     * OnMenuClickListener; a row that is not registered never reaches onMenuClick.
     */
    private void init()
    {
        outMetrics=new DisplayMetrics();
        // Fills outMetrics with the default display size in pixels, which sizes the banner below.
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        screenWidth=outMetrics.widthPixels;
        screenHeight=outMetrics.heightPixels;

        viewFlow=(ViewFlow)contentView.findViewById(R.id.viewflow);
        // The banner height is 0.61 of the screen width, truncated to an int; a 1080-pixel-wide
        // screen gives (int)658.8 = 658.
        ViewManager.setFrameLayoutParams(viewFlow,screenWidth, (int) (screenWidth*0.61));
        viewFlow.setOnTouchListener(this);
        viewFlow.setOnItemClickListener(this);

        indicator=(CircleFlowIndicator)contentView.findViewById(R.id.viewflowindic);
        // Each map holds one "image" entry; only one map goes into the list, so the adapter
        // reports a count of 1 and the banner has one page.
        viewFlowdata=new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hashMap=new HashMap<String, String>();
        HashMap<String, String> mhashMap=new HashMap<String, String>();

        // The drawable id is stored as a decimal string because the adapter's maps hold strings;
        // getView turns it back into an int with Integer.parseInt.
        hashMap.put("image",String.valueOf(R.drawable.systemset_hong));
        mhashMap.put("image",String.valueOf(R.drawable.systemset_di));
        viewFlowdata.add(hashMap);

        // The page indicator stays hidden because there is only one page to indicate.
        indicator.setVisibility(View.GONE);

        adapter=new ViewFlowAdapter(context,viewFlowdata,screenWidth);
        viewFlow.setAdapter(adapter);
        viewFlow.setFlowIndicator(indicator);

        checkUpdateBtn=(MenuItemWidget)contentView.findViewById(R.id.checkUpdateBtn);
        aboutBtn=(MenuItemWidget)contentView.findViewById(R.id.aboutBtn);
        exitBtn=(MenuItemWidget)contentView.findViewById(R.id.exitBtn);
        guestureLockSetBtn=(MenuItemWidget)contentView.findViewById(R.id.guestureLockSetBtn);
        guestureCancelBtn=(MenuItemWidget)contentView.findViewById(R.id.guestureCancelBtn);
        fileManagerBtn=(MenuItemWidget)contentView.findViewById(R.id.fileManagerBtn);
        helpBtn=(MenuItemWidget)contentView.findViewById(R.id.helpBtn);
        noticeManagerBtn = (MenuItemWidget)contentView.findViewById(R.id.noticeManagerBtn);

        checkUpdateBtn.setOnMenuClickListener(this);
        aboutBtn.setOnMenuClickListener(this);
        exitBtn.setOnMenuClickListener(this);
        guestureLockSetBtn.setOnMenuClickListener(this);
        guestureCancelBtn.setOnMenuClickListener(this);
        fileManagerBtn.setOnMenuClickListener(this);
        noticeManagerBtn.setOnMenuClickListener(this);
        helpBtn.setOnMenuClickListener(this);

        cloudclearBtn=(MenuItemWidget)contentView.findViewById(R.id.cloudclearBtn);
        cloudclearBtn.setOnMenuClickListener(this);

        // When Manager.updateSwitch is false the update row is hidden, so the checkUpdateBtn case
        // in onMenuClick cannot be reached by tapping.
        if(!Manager.updateSwitch){  //不能自动更新
            checkUpdateBtn.setVisibility(View.GONE);
        }
    }

    /**
     * While a gesture is in progress on the banner, parent views are asked not to intercept it, so
     * horizontal swipes stay in the ViewFlow; on ACTION_UP interception is allowed again.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast holds because init registers this listener only on viewFlow.
        ViewFlow viewFlow=(ViewFlow)v;
        if(event.getAction()==MotionEvent.ACTION_UP)
        {
            viewFlow.requestDisallowInterceptTouchEvent(false);
        }
        else {
            viewFlow.requestDisallowInterceptTouchEvent(true);
        }
        // Returning false leaves the event unconsumed, so the ViewFlow still runs its own touch
        // handling.
        return false;
    }

    @Override
    public void onClick(View v) {
    }




    /**
     * Adapter for the banner: each position maps to one HashMap whose "image" value is a drawable
     * resource id stored as a string.
     */
    class ViewFlowAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<HashMap<String, String>> data;
        private int screenWidth;

        public ViewFlowAdapter(Context context,
                               ArrayList<HashMap<String, String>> data, int screenWidth) {
            this.context = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
            this.screenWidth = screenWidth;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern. A new row is inflated and its ImageView is cached in the
         * tag; a recycled row reuses the cached ImageView.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.system_set_viewflow_item,
                        null);
                holder.img = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                // Clears the recycled row's previous image before the new resource is set.
                holder.img.setImageBitmap(null);
            }
                HashMap<String, String> bean = data.get(position);
                // If a map has no "image" key, parseInt receives null and throws
                // NumberFormatException.
                holder.img.setImageResource(Integer.parseInt(bean.get("image")));
            return view;
        }

        class ViewHolder {
            ImageView img;
        }
    }


    /**
     * Message codes: what=0 is the update-check result, what=1 the download result, and what=2 the
     * end of the cloud clear. For codes 0 and 1, arg1 == 1 means success.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The body sits in a try block, so an exception from updateapk is printed and the
                // message is dropped without a toast.
                case 0: {
                    try {
                        if (msg.arg1 == 1) {// 获取设备版本号成功
                            if (updateapk.versionIsOld()) { // 需要升级
                                updateapk.showdialog(); // 提示用户升级
                            } else { // 不需要升级
                                Toast.makeText(context, R.string.update_no_need, Toast.LENGTH_SHORT).show();
                            }
                        } else {// 获取设备版本号失败
                            Toast.makeText(context, R.string.update_fail, Toast.LENGTH_SHORT).show();
                        }

                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                // This fragment itself sends only codes 0 and 2; the handler is also passed to the
                // UpDateApk constructor.
                case 1: {
                    if (msg.arg1 == 1) {// 下载成功
                        updateapk.installApk();
                    } else {// 下载失败
                        Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
                // This is the last case, so control leaves the switch without a break.
                case 2:
                {

                    // wait is set in the cloud-clear confirm listener before the clearing thread
                    // starts, so it is normally non-null here.
                    if (wait!=null) {
                        wait.dismiss();
                    }
                    Toast.makeText(context, R.string.cloud_clear_success, Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    /**
     * Replaced on every update-check tap; the handler's case 0 and case 1 act on the most recent
     * instance.
     */
    UpDateApk updateapk;
    private Dialog wait;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Dispatches on the id of the tapped row. An id with no matching case does nothing.
     */
    @Override
    public void onMenuClick(View v) {
        switch (v.getId())
        {
            case R.id.checkUpdateBtn:   //检查升级
                // Takes the version URL from a string resource and the local apk path from
                // Manager.Path_apk, and gives the fragment's handler for replies.
                updateapk = new UpDateApk(context, getResources()
                        .getString(R.string.url_version), Manager.Path_apk, handler);
                Toast.makeText(context, R.string.pleasewaitfordetecting,
                        Toast.LENGTH_SHORT).show();
                // The version request runs off the main thread because Android does not allow
                // network I/O there; the result comes back as a what=0 message.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 0;
                        try {
                            // A false return and a thrown exception both become arg1 = 0, which
                            // the handler shows as the update_fail toast.
                            if (updateapk.connectForInfo()) {
                                msg.arg1 = 1;
                            } else {
                                msg.arg1 = 0;
                            }
                        } catch (Exception e) {
                            msg.arg1 = 0;
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }
                }).start();
                break;
            case R.id.aboutBtn:     //关于
               startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.exitBtn:      //退出
                // Finishes the host activity, not just this fragment.
                context.finish();
                break;
            case R.id.cloudclearBtn:      //云盘清空

                // Deletion runs only after the user confirms; the no button has no listener set
                // here.
                final  MyAlertDialog clearDialog=new MyAlertDialog(context, getResources().getString(R.string.cloud_clear_ensure), getResources().getString(R.string.yes), getResources().getString(R.string.no));
                clearDialog .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearDialog.getDialog().dismiss();
                        // The wait popup is shown before the thread starts, so the what=2 message
                        // always finds it and dismisses it.
                        wait = Utils.showWaitPopupWindow(context);
                        new Thread(new fileClearRunnable(Manager.Path_cloud)).start();
                    }
                });
                clearDialog.show();

                break;
            case R.id.guestureLockSetBtn:    //手势解锁设置
                Intent intent=new Intent(context, LockSetupActivity.class);
                intent.putExtra("FromActivity","SystemSetActivity");
                startActivity(intent);
                break;
            case R.id.guestureCancelBtn:     //手势解锁取消

                    final  MyAlertDialog cancelDialog=new MyAlertDialog(context, getResources().getString(R.string.ensure_guesture_cancel), getResources().getString(R.string.yes), getResources().getString(R.string.no));
                cancelDialog.setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes every entry in the "lock" preferences file. commit() writes
                        // synchronously, and its boolean result is ignored.
                        context.getSharedPreferences("lock", context.MODE_PRIVATE)
                                 .edit().clear().commit();

                        cancelDialog.getDialog().dismiss();
                        Toast.makeText(context, R.string.guesture_cancel_success, Toast.LENGTH_SHORT).show();
                    }
                });
                cancelDialog.show();

                break;

            case R.id.fileManagerBtn:        //文件管理
                startActivity(new Intent(context, FileManagerActivity.class));
                break;
            case R.id.noticeManagerBtn:        //我的公告
                startActivity(new Intent(context, NoticeActivity.class));
                break;
            case R.id.helpBtn:        //帮助支持
                startActivity(new Intent(context, SupportCenterActivity.class));
                break;

        }
    }



    /**
     * Deletes the contents under path on a worker thread through Utils.fileClear, then sends
     * what=2 to the handler. The message is sent only if fileClear returns normally.
     */
    class fileClearRunnable implements Runnable
    {
        String path;

        fileClearRunnable(String path)
        {
            this.path=path;
        }

        @Override
        public void run() {

            Utils.fileClear(new File(path));

            Message msg=new Message();
            msg.what=2;
            handler.sendMessage(msg);
        }
    }
}
