/*
 * Binds a list of notices to swipeable card rows, each showing a formatted time, a title and text
 * chosen by the notice's maintype and subtype, and a picture. The pictures are video thumbnails
 * that getBitmap builds on a background thread into a shared map keyed by file path. When the scan
 * finishes it sends message 2 through the handler so the list can be redrawn. Tapping a picture
 * asks the handler to play the video (message 4) or reports a missing file (message 6). The swipe
 * menu's delete button removes the notice from the database and the list, then sends message -2,
 * and the handler's owner redraws.
 */
package com.lansatro.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.db.Notice;
import com.lansatro.camera.db.PushVideo;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.RoundImageView;
import com.lansatro.swipemenulist.SwipeHorizontalMenuLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NoticeAdapter extends BaseAdapter {
    /**
     * Shared with the caller and changed here on delete; row positions index straight into it.
     */
    private ArrayList<Notice> list ;
    private Context context;
    private Handler handler;
    private LayoutInflater layoutInflater;
    private String TAG="NoticeAdapter";
    /**
     * Thumbnail cache keyed by the full video path, plus one entry "default" holding the fallback
     * image. It is filled on a background thread and read on the UI thread, always under its own lock.
     */
    private HashMap<String, Bitmap> bitmapHashMap =new HashMap<>();

    /**
     * The fallback image is stored before the first scan so getView always finds a "default"
     * entry, and the scan starts at once so thumbnails are ready for the first redraw.
     */
    public NoticeAdapter( Context context, ArrayList<Notice> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.layoutInflater = LayoutInflater.from(context);
        bitmapHashMap.put("default", BitmapFactory.decodeResource(context.getResources(), R.drawable.push_img1));
        getBitmap();
    }
    /**
     * Swaps the backing list and rescans it; thumbnails already cached for paths of the old list
     * stay in the map and are not rebuilt.
     */
    public void setList( ArrayList<Notice> list) {
        this.list = list;
        getBitmap();
    }
    /**
     * Each call starts a new thread, and the map lock is released while a thumbnail is decoded so
     * getView is not blocked during the slow step.
     */
    public void getBitmap(){
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for(int i=0;i<list.size();i++){
                        String name=list.get(i).getPath();
                        // The key must be built exactly as in getView and imgOnlick (folder,
                        // separator, path, ".mp4"), or cached thumbnails are never found.
                        String path = Manager.Path_push + File.separator + name+ ".mp4";
                        File f = new File(path);
                        boolean cached;
                        synchronized (bitmapHashMap){
                            cached=bitmapHashMap.containsKey(path);
                        }
                        // Missing or empty files, and paths already cached, are skipped, so those
                        // rows keep the default image and hide the play icon.
                        if(f.exists()&&f.length()>0&&!cached){
                            Bitmap thumb=Utils.getVideoThumbnail(path);
                            synchronized (bitmapHashMap){
                                bitmapHashMap.put(path,thumb);
                            }
                        }
                    }
                    // Sent only after the whole scan; an exception anywhere skips it and is only
                    // logged.
                    handler.sendEmptyMessage(2);
                }catch (Exception e){
                    Utils.log(4,TAG," "+e.getMessage());
                }
            }
        });
        thread.start();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position itself rather than the Notice.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.notice_adapter_card_layout, null);
            viewHolder.convertView = (SwipeHorizontalMenuLayout) view;
            viewHolder.tv_notice_time = (TextView) view.findViewById(R.id.tv_notice_time);
            viewHolder.tv_notice_temperature = (TextView) view.findViewById(R.id.tv_notice_temperature);
            viewHolder.tv_notice_title = (TextView) view.findViewById(R.id.tv_notice_title);
            viewHolder.tv_notice_content = (TextView) view.findViewById(R.id.tv_notice_content);
            viewHolder.tv_notice_plus = (TextView) view.findViewById(R.id.tv_notice_plus);
            viewHolder.push_img = (RoundImageView) view.findViewById(R.id.push_img);
            viewHolder.img_play = (ImageView) view.findViewById(R.id.img_play);
            viewHolder.deleteBtn = (RelativeLayout) view.findViewById(R.id.deleteBtn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Listeners are replaced on every bind because the view may be recycled from another
        // position; they capture that position, so rows must be rebound after a removal to point
        // at the right entry.
        viewHolder.push_img.setOnClickListener(new imgOnlick(i));
        viewHolder.deleteBtn.setOnClickListener(new delOnlick(i,viewHolder.convertView));
        String id=list.get(i).getId();
        String did=list.get(i).getId();
        int maintype=list.get(i).getMaintype();
        int subtype=list.get(i).getSubtype();
        String plus=list.get(i).getPlus();
        long time=list.get(i).getTime();
        // The stored time is treated as epoch milliseconds and shown in the default time zone as
        // month-day and 24-hour time, without the year.
        Date date=new Date(time);
        String strTimeFormat="MM-dd HH:mm:ss";
        SimpleDateFormat sdformat=new SimpleDateFormat(strTimeFormat);
        String text=sdformat.format(date);
        viewHolder.tv_notice_time.setText(text);
        // Clears values a recycled view may still hold from an earlier row; only maintype 5 with
        // subtype 1 fills the temperature again.
        viewHolder.tv_notice_plus.setVisibility(View.GONE);
        viewHolder.tv_notice_temperature.setText("");
        String vlpath = Manager.Path_push + File.separator+list.get(i).getPath()  + ".mp4";
        boolean hasThumb;
        Bitmap cachedThumb;
        // Check and read share one lock so an entry cannot appear between them.
        synchronized (bitmapHashMap){
            hasThumb=bitmapHashMap.containsKey(vlpath);
            cachedThumb=hasThumb?bitmapHashMap.get(vlpath):bitmapHashMap.get("default");
        }
        // Both branches show the picked bitmap; only a real thumbnail gets the play icon.
        if(hasThumb){
            viewHolder.push_img.setImageBitmap(cachedThumb);
            viewHolder.img_play.setVisibility(View.VISIBLE);
        }else {
            viewHolder.push_img.setImageBitmap(cachedThumb);
            viewHolder.img_play.setVisibility(View.GONE);
        }
        // The cached thumbnail set above may be replaced by a fixed icon, depending on maintype
        // and subtype. Pairs not handled here show an empty title and content.
        viewHolder.tv_notice_title.setText("");
        viewHolder.tv_notice_content.setText("");
        // For example maintype 3 with subtype 2 shows the push_img5 icon with the battery-full
        // title, while maintype 2 with subtype 3 shows the push_img2 icon with empty text.
        switch(maintype){
            case 1:{
                switch (subtype){
                    case 1:{
                        viewHolder.tv_notice_title.setText(R.string.text_push_md);
                        viewHolder.tv_notice_content.setText(id+":"+context.getResources().getString(R.string.text_push_md_md));
                    }
                    break;
                    default:
                        break;
                }
                break;
            }
            case 2:{
                Utils.log(1,TAG,"sd卡异常");
                // Set before the subtype check, so every maintype 2 row gets this icon, even when
                // its subtype leaves the text empty.
                viewHolder.push_img.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_img2));
                switch (subtype){
                    case 1:{
                        viewHolder.tv_notice_title.setText(R.string.text_push_sdcard);
                        viewHolder.tv_notice_content.setText(did+":"+context.getResources().getString(R.string.text_push_sdcard_lost));
                    }
                    break;
                    case 2:{
                        viewHolder.tv_notice_title.setText(R.string.text_push_sdcard);
                        viewHolder.tv_notice_content.setText(did+":"+context.getResources().getString(R.string.text_push_sdcard_format));
                    }
                    break;
                }
                break;
            }
            case 3:{
                switch (subtype){
                    case 1:{
                        viewHolder.push_img.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_img3));
                        viewHolder.tv_notice_title.setText(R.string.text_push_low_power_information);
                        viewHolder.tv_notice_content.setText(did+":"+context.getResources().getString(R.string.text_push_low_power));
                    }
                    break;
                    case 2:{
                        viewHolder.push_img.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_img5));
                        viewHolder.tv_notice_title.setText(R.string.text_push_battery_full_information);
                        viewHolder.tv_notice_content.setText(did+":"+context.getResources().getString(R.string.text_push_battery_full));
                    }
                    break;
                    default:
                        break;
                }
                break;
            }
            case 4:{
                // Set for every maintype 4 row; subtype 2 keeps this icon but leaves title and
                // content empty.
                viewHolder.push_img.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_img4));
                switch (subtype){
                    case 1:{
                        viewHolder.tv_notice_title.setText(R.string.text_push_motion_alarml_information);
                        viewHolder.tv_notice_content.setText(did+":"+context.getResources().getString(R.string.text_push_motion_alarml));
                    }
                    break;
                    case 2:{
                    }
                    break;
                    default:
                        break;
                }
                break;
            }
            case 5:{
                switch (subtype){
                    case 1:{
                        viewHolder.push_img.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_img6));
                        viewHolder.tv_notice_title.setText(R.string.text_push_high_temperature_information);
                        viewHolder.tv_notice_content.setText(did+":"+context.getResources().getString(R.string.text_push_high_temperature));
                        // The only place plus is shown; string concatenation turns a null plus
                        // into the text "null".
                        viewHolder.tv_notice_temperature.setText(""+plus);
                    }
                    break;
                    case 2:{
                        viewHolder.push_img.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_img7));
                        viewHolder.tv_notice_title.setText(R.string.text_push_no_mask_information);
                        viewHolder.tv_notice_content.setText(did+":"+context.getResources().getString(R.string.text_push_no_mask));
                    }
                    break;
                    default:
                        break;
                }
                break;
            }
            default:{
                break;
            }
        }
        return view;
    }
    /**
     * Holds the row's child views in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        SwipeHorizontalMenuLayout convertView;
        RoundImageView push_img;
        TextView tv_notice_time;
        TextView tv_notice_temperature;
        TextView tv_notice_title;
        TextView tv_notice_content;
        TextView tv_notice_plus;
        RelativeLayout deleteBtn;
        ImageView img_play;
    }
    /**
     * Handles taps on a row's picture, rebuilding the video path from the notice rather than using
     * the thumbnail map.
     */
    class imgOnlick implements View.OnClickListener{
        int position;

        imgOnlick(int position){
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            String path = Manager.Path_push  + File.separator+list.get(position).getPath()  + ".mp4";
            File f=new File(path);
            int maintype=list.get(position).getMaintype();
            // Maintypes 2, 3 and 4 ignore taps; every other maintype, including 1 and 5, goes to
            // playback.
            switch (maintype){
                case 2:{
                    ;
                }
                break;
                case 3:{
                    ;
                }
                break;
                case 4:{
                    ;
                }
                break;
                default:{
                    // Message 4 carries the path and the same time text shown in the row; message
                    // 6 carries only the position when the video file is missing or empty.
                    if(f.exists()&&f.length()>0){
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = new PushVideo(path,new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(list.get(position).getTime())));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = new Message();
                        msg.what = 6;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }
    /**
     * Deletes the notice behind a row's swipe-menu button, keeping the row's layout so its menu
     * can be closed.
     */
    class delOnlick implements View.OnClickListener{
        int position;
        SwipeHorizontalMenuLayout convertView;
        delOnlick(int position,SwipeHorizontalMenuLayout convertView){
            this.position = position;
            this.convertView = convertView;
        }
        @Override
        public void onClick(View view) {
            try{
                // The database row is removed first, matched on device id, time, both types and
                // plus; if that throws, the list is left unchanged and no message is sent.
                Utils.dbhelper.NoticeDel(list.get(position).getDevId(),list.get(position).getTime(),list.get(position).getMaintype(),
                        list.get(position).getSubtype(),list.get(position).getPlus());
                list.remove(position);
                // Closes the swipe menu over 250 ms so the recycled view is not left open for the
                // next item.
                convertView.smoothCloseMenu(250);
                Message msg = new Message();
                // Message -2 with the removed position lets the owner redraw; the adapter itself
                // does not notify the list.
                msg.what = -2;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }catch(Exception e){
                Utils.log(4,TAG,"数据库删除失败"+e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
