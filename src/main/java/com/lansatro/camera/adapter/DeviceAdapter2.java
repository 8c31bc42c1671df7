/*
 * Backs a ListView of camera devices with swipeable cards. The constructor keeps the caller's
 * device list and starts a background thread that decodes each device's picture into a
 * synchronized cache, then posts message -2 to the list handler. getView fills each card from the
 * DeviceInfo at its position: name, status, battery, motion-detect icon and cloud button. It also
 * attaches fresh click listeners that open activities, toggle detection or delete the device. Drag
 * reordering edits a separate copy: copyList snapshots data, exchangeCopy moves entries and
 * pastList writes them back, while setLastFlag, setHeight and setInvisiblePosition drive the slide
 * animation that getView applies.
 */
package com.lansatro.camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.CameraEditActivity;
import com.lansatro.camera.activity.CameraSetActivity;
import com.lansatro.camera.activity.OfflineHelpActivity;
import com.lansatro.camera.activity.PlayActivity;
import com.lansatro.camera.activity.PlayActivityFisheye;
import com.lansatro.camera.activity.PlaybackActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.db.MyAlertDialog;
import com.lansatro.camera.db.MyWifiManager;
import com.lansatro.camera.microcloud.CloudVideoTimeActivity;
import com.lansatro.camera.mqtt.Mqtt;
import com.lansatro.camera.utils.BitmapUtil;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.DevTypeUtil;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.NoticeUtil;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.RoundImageView;
import com.lansatro.swipemenulist.SwipeHorizontalMenuLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceAdapter2 extends BaseAdapter {
    private List<DeviceInfo> data;
    private Context context;
    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * Together with currentTime, this holds the click debounce state for intoplayClick;
     * currentTime's start value is overwritten before it is ever compared.
     */
    private long lastClickTime = 0;
    private long currentTime = 1001;
    /**
     * Pixel distance that each listScrollUp or listScrollDown call scrolls the list.
     */
    int heigh = 144;

    private Handler listhandler;
    /**
     * Keys are full picture paths built as Manager.Path_pic + separator + getDevicePic(), plus the
     * "default" entry. The map is synchronized because the getBitmap thread writes while the UI
     * thread reads in getView.
     */
    private Map<String, Bitmap> bitmapHashMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private String TAG = "DeviceAdapter2";

    /*******拖动所需******/
    /**
     * 是否可拖动
     */
    private boolean dragable = false;
    /**
     * The list this adapter feeds; the scroll runnables move it directly.
     */
    private ListView listview;
    /**
     * 向下滚动
     */
    Runnable run_scroll_up = new Runnable() {
        // Scrolls by +heigh pixels over 1000 ms; a positive distance moves the list toward later
        // rows.
        public void run() {
            listview.smoothScrollBy(heigh, 1000);
        }
    };
    /**
     * 向上滚动
     */
    Runnable run_scroll_down = new Runnable() {
        // Same scroll with a negative distance, moving the list toward earlier rows.
        public void run() {
            listview.smoothScrollBy(-heigh, 1000);
        }
    };
    /**
     * 隐藏ITEM的位置
     */
    private int mInvisilePosition = -1;
    /**
     * list 是否改变
     */
    private boolean isChanged = true;
    /**
     * 是否设置了隐藏数据
     */
    private boolean mShowItem = false;
    /**
     * 数据复制层 可以直接在此处增删改
     */
    private ArrayList<DeviceInfo> mCopyList = new ArrayList<DeviceInfo>();
    /**
     * 拖动方向是否相同
     */
    private boolean isSameDragDirection = true;
    /**
     * 默认为未移动
     */
    private int mLastFlag = -1;
    /**
     * 正在拖动的Item的position
     */
    private int mDragPosition = -1;
    /**
     * Row height in pixels, set through setHeight and used by getView as the slide distance for
     * rows shifted during a drag.
     */
    private int mHeight;
    static final int VIEW_TYPE_ENABLE = 0;
    static final int VIEW_TYPE_DISABLE = 1;

    /**
     * data is stored by reference, so pastList and DeleteClick change the caller's list itself.
     */
    public DeviceAdapter2(Context context, Activity activity, List<DeviceInfo> data, ListView listview, Handler listhandler) {
        this.context = context;
        this.activity = activity;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
        this.listview = listview;
        this.listhandler = listhandler;

        // The fallback bitmap is stored before getBitmap starts, so getView always has an image to
        // show even before the background decode finishes.
        bitmapHashMap.put("default", BitmapFactory.decodeResource(context.getResources(),
                R.drawable.temp_camera));

        getBitmap();
    }

    /**
     * Runs on a new thread so decoding does not block the caller. Each picture path is built
     * exactly as getView builds its lookup key. Devices whose file is missing or empty get no
     * entry and fall back to "default".
     */
    public void getBitmap(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for(int i=0;i<data.size();i++){
						String bmpfile = Manager.Path_pic
								+ File.separator
								+ data.get(i).getDevicePic();
						File devbmp = new File(bmpfile);
						// The length check skips zero-byte files; decoding asks BitmapUtil for an
						// image bounded by 1080 by 720.
						if (devbmp.exists() && devbmp.length() > 0)
							bitmapHashMap.put(bmpfile, BitmapUtil.decodeBitmap(
									context, bmpfile, 1080, 720));
                    }
                    // Tells the list's handler the cache is filled; this adapter does not redraw
                    // itself here. An exception anywhere in the loop stops it, skips this message
                    // and is only logged.
                    listhandler.sendEmptyMessage(-2);
                }catch (Exception e){
                    Utils.log(4, TAG, " "+e.getMessage());
                }
            }
        }).start();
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
        // The position doubles as the id, so an id changes whenever rows are reordered or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.device_adapter_card_layout, null);

            holder = new ViewHolder(convertView);

            // 将holder与convertView进行绑定
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are created anew on each bind because a recycled view may now show a different
        // position. Each one captures the position at bind time.
        holder.playBtn.setOnClickListener(new playbtnClick(position));
        holder.setBtn.setOnClickListener(new setbtnClick(position));
        holder.editBtn.setOnClickListener(new editbtnClick(position));
        // Both delete controls share a listener that holds the swipe layout, so the menu can be
        // closed after a successful delete.
        holder.deleteBtn.setOnClickListener(new DeleteClick(position, holder.convertView));
        holder.delete.setOnClickListener(new DeleteClick(position, holder.convertView));
        holder.rl_play.setOnClickListener(new intoplayClick(position));
        holder.alertBtn.setOnClickListener(new setMDClick(position));

        holder.cloudBtn.setOnClickListener(new setCloudClick(position));

        // Battery devices hide the motion-detect button and pick a five-step battery icon. A
        // nonzero batstate selects the batstate images. For example, battery 30 with batstate 0
        // falls into the <50 branch and shows img_bettery2; with batstate 1 it shows
        // img_batstate2.
        if(DevTypeUtil.isBatteryDevtype(data.get(position).getDeviceIdType())){
            holder.alertBtn.setVisibility(View.GONE);
            int tmpBattery=data.get(position).getBattery();
            int tmpBatteryState=data.get(position).getBatstate();
            if(tmpBattery>0){
                holder.img_bettery.setVisibility(View.VISIBLE);
                if(tmpBattery < 10){
                    // The ternary order is reversed here compared with the branches below, but the
                    // mapping is the same: batstate 0 shows img_bettery0.
                    holder.img_bettery.setImageResource(tmpBatteryState==0 ?  R.drawable.img_bettery0 : R.drawable.img_batstate0);
                }else if(tmpBattery < 25){
                    holder.img_bettery.setImageResource(tmpBatteryState!=0 ? R.drawable.img_batstate1 : R.drawable.img_bettery1);
                }else if(tmpBattery < 50){
                    holder.img_bettery.setImageResource(tmpBatteryState!=0 ? R.drawable.img_batstate2 : R.drawable.img_bettery2);
                }else if(tmpBattery < 75){
                    holder.img_bettery.setImageResource(tmpBatteryState!=0 ?  R.drawable.img_batstate3 : R.drawable.img_bettery3);
                }else{
                    holder.img_bettery.setImageResource(tmpBatteryState!=0 ?  R.drawable.img_batstate4 : R.drawable.img_bettery4);
                }
            }else{
                holder.img_bettery.setVisibility(View.GONE);
            }

            // An offline battery device gets an MQTT wake-up request every time its row is bound,
            // including on each scroll or redraw.
            if(data.get(position).getStatus()==-1){
                Mqtt.batterydevicewakeup(data.get(position).getDeviceId());
            }
        }else{
            holder.alertBtn.setVisibility(View.VISIBLE);
            // For other devices the battery value is read as a level from 1 to 4. Any other
            // positive value leaves the image that the recycled view already had.
            if(data.get(position).getBattery()>0){
                holder.img_bettery.setVisibility(View.VISIBLE);
                switch(data.get(position).getBattery()){
                    case 1:
                        holder.img_bettery.setImageResource(R.drawable.img_bettery1);
                        break;
                    case 2:
                        holder.img_bettery.setImageResource(R.drawable.img_bettery2);
                        break;
                    case 3:
                        holder.img_bettery.setImageResource(R.drawable.img_bettery3);
                        break;
                    case 4:
                        holder.img_bettery.setImageResource(R.drawable.img_bettery4);
                        break;
                }
            }else{
                holder.img_bettery.setVisibility(View.GONE);
            }
        }

        // An empty or null name falls back to the device id, so a card never shows a blank title.
        if (data.get(position).getDeviceName() != null && !data.get(position).getDeviceName().equals("")) {
            holder.cameraTxt.setText(""+ data.get(position).getDeviceName());
        } else {
            holder.cameraTxt.setText(""+ data.get(position).getDeviceId());
        }

        // Infrared devices keep their detection state in status_J07_md_detect and use the _2 icon
        // set. All others use status_md_detect.
        if(DevTypeUtil.isInfraredMachine(data.get(position).getDeviceIdType())) {
            if(data.get(position).status_J07_md_detect) {
                holder.img_mdstatus.setImageResource(R.drawable.fangyu_blue_2);
            }else {
                holder.img_mdstatus.setImageResource(R.drawable.fangyu_gray_2);
            }
        }else {
            if (data.get(position).status_md_detect) {
                holder.img_mdstatus.setImageResource(R.drawable.fangyu_blue);
            } else {
                holder.img_mdstatus.setImageResource(R.drawable.fangyu_gray);
            }
        }

        // Resets the help text and play overlay to their defaults before the status branches
        // below, so recycled views start from a known state. Battery devices swap the two.
        holder.img_bg_play.setVisibility(View.GONE);
        holder.tv_help.setVisibility(View.VISIBLE);
        if(DevTypeUtil.isBatteryDevtype(data.get(position).getDeviceIdType())) {
            holder.tv_help.setVisibility(View.GONE);
            holder.img_bg_play.setVisibility(View.VISIBLE);
        }

        // Status -1 shows the offline string in grey and hides the battery icon of battery
        // devices. Statuses 3 and 4 show online, 2 shows invalid and 5 shows busy. Any other value
        // leaves the state icon and text from the recycled view.
        if (data.get(position).getStatus() == -1) {
            holder.stateImg.setImageResource(R.drawable.offline_icon);
            holder.stateTxt.setTextColor(Color.rgb(218, 218, 218));
            holder.stateTxt.setText(context.getResources().getString(
                    R.string.main_offline_text));
            if(DevTypeUtil.isBatteryDevtype(data.get(position).getDeviceIdType())){
                holder.img_bettery.setVisibility(View.GONE);
            }
        }  else if (data.get(position).getStatus() == 3|| data.get(position).getStatus() == 4) {
            holder.stateImg.setImageResource(R.drawable.online_icon);
            // An online device always shows the play overlay and hides the help text, overriding
            // the defaults set above.
            holder.img_bg_play.setVisibility(View.VISIBLE);
            holder.tv_help.setVisibility(View.GONE);
            holder.stateTxt.setTextColor(Color.rgb(0, 180, 234));
            holder.stateTxt.setText(context.getResources().getString(
                    R.string.main_online_text));
            if(DevTypeUtil.isBatteryDevtype(data.get(position).getDeviceIdType())){
                holder.img_bettery.setVisibility(View.VISIBLE);
            }
        } else if (data.get(position).getStatus() == 2) {
            holder.stateImg.setImageResource(R.drawable.logineorro_icon);
            holder.stateTxt.setTextColor(Color.RED);
            holder.stateTxt.setText(context.getResources().getString(
                    R.string.main_invalid_text));
            if(DevTypeUtil.isBatteryDevtype(data.get(position).getDeviceIdType())){
                holder.img_bettery.setVisibility(View.VISIBLE);
            }
        } else if (data.get(position).getStatus() == 5) {
            holder.stateImg.setImageResource(R.drawable.logineorro_icon);
            holder.stateTxt.setTextColor(Color.RED);
            holder.stateTxt.setText(context.getResources().getString(
                    R.string.main_busy_text));
            if(DevTypeUtil.isBatteryDevtype(data.get(position).getDeviceIdType())){
                holder.img_bettery.setVisibility(View.VISIBLE);
            }
        }

        // The cloud button appears only for device types ending in one of these suffixes.
        if (data.get(position).getDeviceIdType().endsWith("A2")||data.get(position).getDeviceIdType().endsWith("M2")||
                data.get(position).getDeviceIdType().endsWith("3H")||data.get(position).getDeviceIdType().endsWith("3S")||
                data.get(position).getDeviceIdType().endsWith("B2")|| data.get(position).getDeviceIdType().endsWith("S2")  ||
                data.get(position).getDeviceIdType().endsWith("BM1A2")) {
            holder.cloudBtn.setVisibility(View.VISIBLE);
        }else{
            holder.cloudBtn.setVisibility(View.GONE);
        }

        // Only status 3 enables the play, settings and alert buttons with their coloured icons.
        // Status 4 and every other status grey them out and make them unclickable.
        if (data.get(position).getStatus() == 3) {
            holder.img_playBtn.setImageResource(R.drawable.icon_recording_into);
            holder.playBtn.setClickable(true);
            holder.img_setBtn.setImageResource(R.drawable.icon_set_into_blue);
            holder.setBtn.setClickable(true);
            holder.alertBtn.setClickable(true);
        } else if (data.get(position).getStatus() == 4){
            holder.playBtn.setClickable(false);
            holder.img_playBtn.setImageResource(R.drawable.icon_recording_into_gray);
            holder.img_setBtn.setImageResource(R.drawable.icon_set_into_gray);
            holder.setBtn.setClickable(false);
            holder.alertBtn.setClickable(false);
        }else {
            holder.playBtn.setClickable(false);
            holder.img_playBtn.setImageResource(R.drawable.icon_recording_into_gray);
            holder.img_setBtn.setImageResource(R.drawable.icon_set_into_gray);
            holder.setBtn.setClickable(false);
            holder.alertBtn.setClickable(false);
        }

        // This key must match the path that getBitmap used when it filled the cache; otherwise the
        // default image is shown.
        String bmpfile = Manager.Path_pic + File.separator
                + data.get(position).getDevicePic();
        if(bitmapHashMap.containsKey(bmpfile)) {
            holder.cameraImg.setImageBitmap(bitmapHashMap.get(bmpfile));
        }
        else{
            holder.cameraImg.setImageBitmap(bitmapHashMap.get("default"));
        }

        if (isChanged&& position == mInvisilePosition&& mShowItem) {

        }
        // During a drag, rows past the hidden slot slide to close the gap. With flag 1, rows after
        // mInvisilePosition move up by mHeight; with flag 0, rows before it move down. For
        // example, with mInvisilePosition 2 and flag 1, rows 3 and later animate from 0 to
        // -mHeight.
        if (isChanged&&mLastFlag != -1){
            if (mLastFlag == 1){
                if (position > mInvisilePosition){
                    convertView.startAnimation(getFromSelfAnimation(0,
                            - mHeight));
                }
            }else if (mLastFlag == 0){
                if (position < mInvisilePosition){
                    convertView.startAnimation(getFromSelfAnimation(0,
                            mHeight));
                }
            }
        }

        return convertView;
    }
    
    /**
     * Stores the flag and rebinds every visible row.
     */
    public void setDragable(boolean dragable) {
        this.dragable = dragable;
        notifyDataSetChanged();
    }

    public void listScrollUp() {
        // Posting through the handler with no delay runs the scroll on the handler's thread
        // instead of the caller's.
        listhandler.postDelayed(run_scroll_up, 0);
    }

    public void listScrollDown() {
        listhandler.postDelayed(run_scroll_down, 0);
    }

    public void showDropItem(boolean showItem) {
        mShowItem = showItem;
    }


    /**
     * The row at this position is treated as the empty drag slot when getView chooses which rows
     * to animate.
     */
    public void setInvisiblePosition(int pos) {
        mInvisilePosition = pos;
    }

    /**
     * Moves one entry inside mCopyList; copyList must be called first. Inserting before removing
     * keeps the indices valid. For example, with [A,B,C,D], start 1 and end 3, B is added at index
     * 4 and index 1 is removed, giving [A,C,D,B]. With start 3 and end 1, D is added at index 1
     * and index 4 is removed, giving [A,D,B,C].
     */
    public void exchangeCopy (int start, int endPosition){
        Object obj = getCopyItem(start);
        if (start < endPosition){
            mCopyList.add(endPosition + 1, (DeviceInfo)obj);
            mCopyList.remove(start);
        }else {
            mCopyList.add(endPosition, (DeviceInfo)obj);
            mCopyList.remove(start + 1);
        }
        // Marks the list as changed so getView plays the slide animations on the next bind.
        isChanged = true;
    }

    public Object getCopyItem(int position){
        return mCopyList.get(position);
    }

    /**
     * Copies references only, so later edits to a DeviceInfo show up in both lists.
     */
    public void copyList (){
        mCopyList.clear();
        for (DeviceInfo t : data){
            mCopyList.add(t);
        }
    }

    /**
     * Replaces the contents of the shared data list with the reordered copy, in place.
     */
    public void pastList (){
        data.clear();
        for (DeviceInfo t : mCopyList ){
            data.add(t);
        }
    }

    public void setIsSameDragDirection (boolean sameDirection){
        isSameDragDirection = sameDirection;
    }

    /**
     * 1 and 0 select the slide direction in getView; -1 means no movement, so no row animates.
     */
    public void setLastFlag (int flag){
        mLastFlag = flag;
    }

    public void setHeight (int height){
        mHeight = height;
    }

    public void setCurrentDragPosition (int position) {
        mDragPosition = position;
    }

    /**
     * Builds a 100 ms translation from the row's own position to the absolute offset (x, y).
     * fillAfter keeps the row at the end offset. The AccelerateInterpolator set last replaces the
     * first interpolator, so that one is used.
     */
    private Animation getFromSelfAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }





    /**
     * Opens the playback screen, but only for status 3 or 4 and only while Utils.workDev is -1. It
     * stores the position there before starting the activity.
     */
    class playbtnClick implements View.OnClickListener {

        int position;

        public playbtnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Utils.log(1, TAG, "回放。。。。。。。。。。");

            if (data.get(position).getStatus() == 3||data.get(position).getStatus() == 4) {
                if (Utils.workDev != -1)
                    return;
                Utils.workDev = position;
                Intent intent = new Intent(context,
                        PlaybackActivity.class);
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        }

    }

    class intoplayClick implements View.OnClickListener {
        int position;

        public intoplayClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Ignores taps that come within 1000 ms of the last accepted one. For example, a last
            // click at 5000 and a tap at 5800 gives 800, which is ignored. A negative gap, from a
            // clock set backwards, is accepted so the button cannot lock up.
            currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > 1000
                    || currentTime - lastClickTime < 0) {
                lastClickTime = currentTime;
                DeviceInfo tmpDevInfo = (DeviceInfo) data.get(position);
                if (tmpDevInfo.getStatus() == 3||tmpDevInfo.getStatus() == 4) {
                    // The length check avoids an out-of-bounds read. A '2' at index 8 of the
                    // hardware capability array sends the device to the fisheye player.
                    if(tmpDevInfo.getCapability_Hardware().length>8 && tmpDevInfo.getCapability_Hardware()[8]=='2') {
                        // 鱼眼设备
                        Intent intent = new Intent(context, PlayActivityFisheye.class);
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, PlayActivity.class);
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                    // Here the activity is already started before the workDev check, so the check
                    // only decides whether the position is recorded. It does not block opening the
                    // player.
                    if (Utils.workDev != -1)
                        return;
                    Utils.workDev = position;
                } else if (data.get(position).getStatus() == 2) {
                    MyAlertDialog al = new MyAlertDialog(context, context
                            .getResources().getString(R.string.dialog_pwderror),
                            context.getResources().getString(R.string.yes),
                            context.getResources().getString(R.string.no));
                    al.setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    context, CameraEditActivity.class);
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                            al.getDialog().dismiss();
                        }
                    });
                    al.show();
                } else {
                    // Any other status counts as offline. Battery devices get a toast and a
                    // wake-up request, with tmpDevType set to 1. Other devices open the offline
                    // help screen, with tmpDevType staying 0.
                    int tmpDevType = 0;
                    if (DevTypeUtil.isBatteryDevtype(data.get(position).getDeviceIdType())) {
                        Toast.makeText(context, R.string.main_offline_text, Toast.LENGTH_SHORT).show();
                        tmpDevType=1;
                        Mqtt.batterydevicewakeup(tmpDevInfo.getDeviceId());
                    } else {
                        Intent intent = new Intent(context, OfflineHelpActivity.class);
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                    String  thisdevice;
                    thisdevice = Mqtt.getuuid(context);
            		// The link point and device model are reported over MQTT only when this
            		// phone's uuid is non-empty.
            		if (!TextUtils.isEmpty(thisdevice)) {
						Mqtt.setlinkpoint(thisdevice,tmpDevInfo.getDeviceId());
						Mqtt.setdevicemodel(tmpDevInfo.getDeviceId(),tmpDevType);
					}
                }
            }
        }
    }

    /**
     * Tries to join the device's access-point Wi-Fi, then starts its heartbeat or sends command 1.
     * The SSID is wrapped in quotes and attempts are limited by i_maxtry.
     */
    class connectApThread extends Thread {
        DeviceInfo ondoIpc;

        public connectApThread(DeviceInfo ondoIpc) {
            this.ondoIpc = ondoIpc;
        }

        final int i_maxtry = 6;

        @Override
        public void run() {
            int i = 0;
            MyWifiManager wm = new MyWifiManager(context);
            String targetSsid = "\"" + Utils.WIFIHEAD + ondoIpc.getDeviceId() + "\"";
            // Up to 6 connect attempts, 6 seconds apart, so about 36 seconds at most. An interrupt
            // is printed and the loop continues.
            while (!wm.isNowConnecting(targetSsid) && i < i_maxtry) {
                i++;
                wm.connectWifi(targetSsid);
                try {
                    sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                // A device at status 3 or 4 starts its heartbeat thread and returns without
                // notifying the handler. Otherwise command 1 is set; any exception is swallowed
                // and message -6 is still sent.
                if (ondoIpc.getStatus() == 3||ondoIpc.getStatus() == 4) {
                    ondoIpc.startHeartThread();
                    return;
                } else
                    ondoIpc.setCmd(1);
            } catch (Exception ex) {

            }
            listhandler.sendEmptyMessage(-6);
        }

    }

    /**
     * Caches the card's child views so each bind avoids repeated findViewById calls.
     */
    class ViewHolder {
        RoundImageView cameraImg;
        TextView cameraTxt;
        ImageView stateImg;
        TextView tv_help;
        ImageView img_mdstatus;
        ImageView img_bg_play;
        TextView stateTxt;
        RelativeLayout playBtn;
        RelativeLayout setBtn;
        ImageView img_playBtn;
        ImageView img_setBtn;
        RelativeLayout editBtn;
        RelativeLayout deleteBtn;
        RelativeLayout alertBtn;
        FrameLayout deviceInfoLayout;
        SwipeHorizontalMenuLayout convertView;
        LinearLayout setLayout;
        LinearLayout aplayout;
        RelativeLayout drag_item_layout;
        RelativeLayout rl_play;
        RelativeLayout cloudBtn;
        ImageView img_cloud;
        ImageView delete;
        ImageView img_bettery;

        ViewHolder(View v) {
            // The inflated root must be a SwipeHorizontalMenuLayout, or this cast throws.
            convertView=(SwipeHorizontalMenuLayout) v;
            cameraImg = (RoundImageView) v.findViewById(R.id.cameraImg);
            cameraTxt = (TextView) v.findViewById(R.id.cameraTxt);
            tv_help=(TextView) v.findViewById(R.id.tv_help);
            stateImg = (ImageView) v.findViewById(R.id.stateImg);
            img_mdstatus=(ImageView) v.findViewById(R.id.img_mdstatus);
            img_bg_play=(ImageView) v.findViewById(R.id.img_bg_play);
            stateTxt = (TextView) v.findViewById(R.id.stateTxt);
            playBtn = (RelativeLayout) v.findViewById(R.id.playBtn);
            setBtn = (RelativeLayout) v.findViewById(R.id.setBtn);
            img_playBtn= (ImageView) v.findViewById(R.id.img_playBtn);
            img_setBtn= (ImageView) v.findViewById(R.id.img_setBtn);
            editBtn = (RelativeLayout) v.findViewById(R.id.editBtn);
            deleteBtn = (RelativeLayout) v.findViewById(R.id.deleteBtn);
            alertBtn = (RelativeLayout) v.findViewById(R.id.alertBtn);
            deviceInfoLayout=(FrameLayout) v.findViewById(R.id.deviceInfoLayout);
            setLayout=(LinearLayout) v.findViewById(R.id.setLayout);
            aplayout=(LinearLayout) v.findViewById(R.id.aplayout);
            drag_item_layout=(RelativeLayout) v.findViewById(R.id.smContentView);
            rl_play=(RelativeLayout) v.findViewById(R.id.rl_play);
            cloudBtn=(RelativeLayout) v.findViewById(R.id.cloudBtn);
            img_cloud=(ImageView)v.findViewById(R.id.img_cloud);
            delete=(ImageView)v.findViewById(R.id.delete);
            img_bettery=(ImageView)v.findViewById(R.id.img_bettery);
        }
    }


    class menuClick implements View.OnClickListener{
        ViewHolder holder;
        int position;

        public menuClick(ViewHolder vh,int p){
            holder=vh;
            position=p;
        }

        @Override
        public void onClick(View view) {
            LinearLayout setLayout=(LinearLayout) holder.setLayout.findViewById(R.id.setLayout);
            // Toggles the help text between visible and gone on each tap.
            holder.tv_help.setVisibility(holder.tv_help.getVisibility()==View.GONE?View.VISIBLE:View.GONE);

        }
    }

    /**
     * Asks for confirmation and then removes the device everywhere it is held: the database, the
     * bitmap cache, its activity handler, its threads, two push subscriptions and the shared data
     * list.
     */
    class DeleteClick implements View.OnClickListener{
        int position;
        SwipeHorizontalMenuLayout convertView;

        public DeleteClick(int position,SwipeHorizontalMenuLayout convertView){
            this.position=position;
            this.convertView=convertView;
        }

        @Override
        public void onClick(View view) {
            MyAlertDialog al = new MyAlertDialog(context, context
                    .getResources().getString(R.string.alert_deletedevice),
                    context.getResources().getString(R.string.yes), context
                    .getResources().getString(R.string.no));
            al.setYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Nothing happens unless the database still has the device. In that case,
                        // or if any step throws, the dialog stays open.
                        if(Utils.dbhelper.DeviceIsFind(data.get(position).getDeviceId())) {

                            Utils.dbhelper.DeviceDelete(data.get(position)
                                    .getDeviceId());

                            // The cache key is built from data.get(position), so this must run
                            // before data.remove below.
                            bitmapHashMap.remove(Manager.Path_pic
                                    + File.separator
                                    + data.get(position)
                                    .getDevicePic());

                            // Sends what=2 to the handler held by the device's DeviceInfo.
                            Message msg = new Message();
                            msg.what = 2;
                            data.get(position)
                                    .getM_handlerActivity().sendMessage(msg);

                            data.get(position).setThreadInterrupt();
                            NoticeUtil noticeUtil=NoticeUtil.getInstance(context,NoticeUtil.gDID);
                            // Unsubscribes push notifications for both tokens kept in NoticeUtil.
                            noticeUtil.WiPN_UnSubscribe(data.get(position)
                                    .getDeviceId(),NoticeUtil.DPS_token);
                            noticeUtil.WiPN_UnSubscribe2(data.get(position)
                                    .getDeviceId(),NoticeUtil.HuaweiToken);
                            // Removing by the position captured at bind time; later rows shift
                            // down by one.
                            data.remove(position);
                            convertView.smoothCloseMenu(250);

                            al.getDialog().dismiss();
                        }
                    } catch (Exception ex) {
                        Utils.log(4, TAG, " "+ex.getMessage());
                    }
                }
            });
            al.show();
        }
    }

    class editbtnClick implements View.OnClickListener{

        int position;

        public editbtnClick(int position){
            this.position=position;
        }
        /**
         * Opens the edit screen only while Utils.workDev is -1, and records the position there
         * first.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, CameraEditActivity.class);
            if(Utils.workDev!=-1)
                return;
            Utils.workDev=position;
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }

    /**
     * 设置按键响应
     */
    class setbtnClick implements View.OnClickListener {

        int position;

        public setbtnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Utils.log(1, TAG, "设置。。。。。。。。。。");
            // Unlike playback, settings open only at status 3, not 4. The device's encryptCardable
            // flag is passed along with the position.
            if (data.get(position).getStatus() == 3) {
                Intent intent = new Intent(context,
                        CameraSetActivity.class);

                if(Utils.workDev!=-1)
                    return;
                Utils.workDev=position;
                intent.putExtra("position", position);
                intent.putExtra("encryptCardable", data.get(position).isEncryptCardable());
                context.startActivity(intent);
            }
        }
    }

    private void setUi(){
    }

    class setMDClick implements View.OnClickListener {
        int position;

        public setMDClick(int position) {
            this.position = position;
        }

        /**
         * Flips the detection flag first and redraws, so the icon changes at once, then sends the
         * new state to the device by its index. Infrared devices take 1 or 0, the others a
         * boolean.
         */
        @Override
        public void onClick(View v) {
            if(DevTypeUtil.isInfraredMachine(data.get(position).getDeviceIdType())) {
                data.get(position).status_J07_md_detect=!data.get(position).status_J07_md_detect;
                notifyDataSetChanged();
                CmdUtil.CMD_SET_Iradcfg(data.get(position).getIndex(),data.get(position).status_J07_md_detect ? 1 : 0);
            }else {
                data.get(position).status_md_detect = !data.get(position).status_md_detect;
                notifyDataSetChanged();
                CmdUtil.CMD_Set_MotionDetect_Enabled(data.get(position).getIndex(),
                        data.get(position).status_md_detect);
            }
        }
    }

    class setCloudClick implements View.OnClickListener {
        int position;

        public setCloudClick(int position) {
            this.position = position;
        }
        /**
         * Opens the cloud video timeline without checking status or Utils.workDev; visibility
         * alone is decided in getView.
         */
        @Override
        public void onClick(View v) {
            Utils.log(1, TAG, "云回放。。。。。。。。。。");

            Intent intent = new Intent(context, CloudVideoTimeActivity.class);
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }
}
