/*
 * Plays back one hour of a camera's cloud recordings, which are stored as blobs in an Azure Blob
 * Storage container. onCreate turns the requested local hour into a UTC blob prefix and a base UTC
 * second, then builds a blob client; a background CloudInfoRunnable lists the blobs under that
 * prefix and hands the names to the UI thread through handler message 2. That message marks a
 * 180-slot coloured seek bar and starts streaming the first file through AzureService into a
 * shared Storage object, while PlayThread renders frames onto the TextureView surface. Messages
 * with code 65535 move the time label and seek bar, and releasing the seek bar re-targets the
 * Storage index. Background threads drive the net-speed label and the auto-hiding control bar
 * through the same handler.
 */
package com.lansatro.camera.microcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.mqtt.MqttUtils;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.PlayThread;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.BlobContainerPermissions;
import com.microsoft.azure.storage.blob.BlobContainerPublicAccessType;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;
import com.ndk.api.libazure.AzureService;
import com.ndk.api.libazure.Storage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

//云录像播放：支持seekbar拖动，彩色进度条显示本小时所有视频状态。

public class CloudRecording2Activity extends Activity implements SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {

    /**
     * Device entry taken from MainActivity.list at the passed position; its frame_all queue tells
     * the handler whether playback has run dry.
     */
    private DeviceInfo ipcInfo;
    private PlayThread mPlayer = null;
    /**
     * Loop flag for GetNetSpeed: set true when that thread starts and false in onPause, so each
     * onResume begins a fresh one-second loop.
     */
    boolean StartGetNetSpeed = false;
    /**
     * True only for the first net-speed message, which passes it to Utils.getTotalBytes; the
     * handler clears it afterwards.
     */
    boolean GetBytesInit = true;
    String TAG = "CloudRecordingActivity2";
    CloudStorageAccount account;    //云存储帐号
    CloudBlobClient blobClient;
    /**
     * Replaced in onCreate by "camera" followed by characters 5 to 10 of the device id.
     */
    String containerName="camera004040";
    /**
     * UTC "year-month-day-hour/" prefix used to list the hour's blobs; the default is overwritten
     * in onCreate.
     */
    String blobRef="2018-11-19-12/", did;
    private String day, month, year, hour;
    private int position;
    TextView tv_nowtime, tv_netspeed;
    /**
     * Blob names in listing order, replaced wholesale by getInfo; currentFileIndex and
     * arrFileIndex hold positions in this list.
     */
    ArrayList<String > fileArr = new ArrayList<>();
    /**
     * Offset in seconds from startSec for each file whose name parses, appended in getSeekbarSta
     * and handed to every new Storage.
     */
    ArrayList<Integer > fileArrStartSec = new ArrayList<>();
    //进度条
    SeekBar seekBar;

    /**
     * With 3600 seconds per hour, 180 slots give 20-second slots; a file starting 125 s into the
     * hour falls in slot 125/20 = 6.
     */
    int partNum = 180; //分180块
    /**
     * Computed once from the initial partNum; updateSeekBarColor later reassigns partNum to
     * chs.length, which is also 180, so dt stays 20.
     */
    int dt = 60*60/partNum; //每块的秒数
    int[] colors; //设置一个颜色数组
    /**
     * Per-slot state: '0' means no recording and '1' means a file starts there; updateSeekBarColor
     * also maps '2' to red.
     */
    char[] chs; //重画时的状态
    /**
     * These three arrays are indexed by slot and record the start offset, blob name and list
     * position of the file starting in that slot.
     */
    int[] arrStartTime;
    int[] arrFileIndex;
    String[] arrFileName;
    int IGNORENUM = 0;
    /**
     * Counts how many 65535 messages are only logged, not shown; it starts at IGNORENUM, so with 0
     * that branch is skipped.
     */
    int ignore = IGNORENUM; //忽略前IGNORENUM组数据
    ProgressBar pb;
    private int index;
    /**
     * When true, these flags suppress the time-label update, the seek bar following playback, and
     * hiding the spinner, in that order.
     */
    boolean videolock = false;
    boolean seekbarlock = false;
    boolean lockpb = false;
    /**
     * Loop flag for DisappearThread; back() and onDestroy clear it to end the loop.
     */
    boolean disappearstatus = true;
    ImageView play_cloud_back;
    LinearLayout play_cloud_layoutcover;
    RelativeLayout rr_video;
    /**
     * When true, messages 1 and -5 only reset the idle counter and leave the control bar visible.
     */
    boolean layoutlock=false;
    /**
     * count is the number of idle seconds, incremented by DisappearThread and reset by taps and
     * drags; once it exceeds time (10), the control bar is hidden.
     */
    int count=0, time=10;
    /**
     * Base subtracted from each blob's trailing seconds value to get the file's offset within the
     * hour.
     */
    long startSec=0; //本小时起始的UTC秒数
    //视频显示
    private TextureView sfv_video;
    @SuppressLint("HandlerLeak")
    Handler handler =new Handler(){
        @Override

        public void handleMessage(Message msg) {
            switch(msg.what){
                // Sent once per second by GetNetSpeed.
                case -1://显示网络速度
                    tv_netspeed.setText(" "+Utils.showNetSpeed(CloudRecording2Activity.this)+Utils.getTotalBytes(CloudRecording2Activity.this,GetBytesInit)+" ");
                    GetBytesInit = false;
                    break;
                // The first frame is playing: hide the spinner and fold the control bar unless it
                // is locked.
                case 1: //开始播放
                    Utils.log(1, TAG, "handler start play : \n receive:"+msg.obj.toString());
                    Utils.log(1, TAG, "go to play: ");
                    pb.setVisibility(View.GONE);
                    //同时收起控制栏
                    if(!layoutlock){
                        count=0;
                        play_cloud_layoutcover.setVisibility(View.GONE);
                    }else{
                        count=0;
                    }
                    break;
                case 2: //文件列表获取完成 开始预拉
                    // The slot arrays must exist before streaming starts, because seeking reads
                    // them; streaming then begins with the first listed file.
                    getSeekbarSta();
                    toDownFile(0);
                    break;
                // The message carries the playback position as a string of seconds within the
                // hour.
                case 65535: //播放时间
                    if(ignore>0){
                        ignore--;
                        String wl=(String) msg.obj;
                        // Commond.GET_REC_FTS splits the string into a map with "min" and "sec"
                        // entries, which are used here only for logging.
                        HashMap tempHashMap = Commond.GET_REC_FTS(wl,wl.length());
                        int min = 0,sec = 0;
                        try{
                            min = Integer.parseInt((String) tempHashMap.get("min"));
                            sec = Integer.parseInt((String) tempHashMap.get("sec"));
                        }catch (NumberFormatException e){
                            Utils.log(4,TAG,"NumberFormatException int ignore: min[" + tempHashMap.get("min") +"]-sec["+ tempHashMap.get("sec")+"]");
                        }
                        Utils.log(1, TAG, "ignore:"+ignore+"-"+(min>9?min:"0"+min)+":"+(sec>9?sec:"0"+sec));
                    }
                    else if(!videolock){
                        String wl=(String) msg.obj;
                        try{
                            int resTime= Integer.parseInt(wl);
                            // Positions past 3600 are outside the hour; break leaves the whole
                            // case, so the empty-queue check below is also skipped.
                            if(resTime>3600){
                                break;
                            }
                            // Seconds are turned into milliseconds for "mm:ss", so 125 shows as
                            // "02:05/59:59".
                            tv_nowtime.setText(new SimpleDateFormat("mm:ss").format(resTime*1000)+"/59:59");
                            if(!seekbarlock){
                                // The slot is the position divided by dt, so 125 s puts the thumb
                                // on slot 6; this is skipped while seekbarlock is set.
                                seekBar.setProgress(resTime/dt);
                            }
                        }catch (NumberFormatException e){
                            Utils.log(4,TAG,"NumberFormatException int ignore: resTime[" + wl +"]");
                        }

                        // Once the player reports that it is sending frames, the buffering spinner
                        // is hidden.
                        if(!lockpb && mPlayer!=null && mPlayer.bsend){ //play
                            pb.setVisibility(View.GONE);
                        }
                    }
                    // An empty frame queue means either that the Storage index has moved past the
                    // last file, which shows the end toast, or that data is still arriving, which
                    // shows the spinner.
                    if(ipcInfo.frame_all.size()<=0){
                        if(storage!=null && storage.getIndex()>=fileArr.size()){
                            Utils.log(1, TAG, " frame_all==11111111===================");
                            Toast.makeText(CloudRecording2Activity.this,R.string.playrecord_videoend,Toast.LENGTH_SHORT).show();
                        }else{
                            pb.setVisibility(View.VISIBLE);
                            Utils.log(1, TAG, " frame_all==0===================");
                        }
                    }

                    break;
                case -5: //关闭控制栏
                    if(!layoutlock){
                        count=0;
                        play_cloud_layoutcover.setVisibility(View.GONE);
                    }else{
                        count=0;
                    }
                    break;
             case -99:
                 //断开重新连
                 new Thread() {
                     public void run() {
                         if(storage!=null && storage.error){
                             Utils.log(4, TAG, "closeAzureAVStream+getAzureAVStream===");
                             String fileName = fileArr.get(currentFileIndex);
                             storage.error = false;
                             azureService.closeAzureAVStream();
                             azureService.getAzureAVStream(containerName, fileName, storage);
                         }
                     }
                 }.start();
                 break;
            }
            super.handleMessage(msg);
        }
    };
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_recording2);
        Intent intent = getIntent();
        //传入视频相关参数
        position = intent.getIntExtra("position",0);
        // MainActivity.list must hold an entry at this position, or this throws.
        ipcInfo = MainActivity.list.get(position);
        // Routes the device's frame and status messages to this activity's handler.
        ipcInfo.setHandlerActivity(handler);
        index =ipcInfo.getIndex();
        did = ipcInfo.getDeviceId();
        // A device id shorter than 11 characters makes substring throw here, before any view is
        // set up.
        containerName="camera"+did.substring(5,11);
        // Concatenating with "" turns a missing extra into the text "null" rather than a null
        // reference.
        hour = "" + intent.getStringExtra("hour");
        year ="" + intent.getStringExtra("year");
        month ="" + intent.getStringExtra("month");
        day="" + intent.getStringExtra("day");

        String time2 = year+month+day+hour+"0001";
        // Each blob's trailing number minus this value gives its offset within the hour.
        startSec=(long) Utils.getUTCSec(time2)-1;

        String timeStamp2 =  Utils.getUTCTime(time2);
        // Only a 14-character UTC result replaces the date parts; otherwise the local values
        // passed in go into the prefix.
        if(timeStamp2.length()==14){
            year=timeStamp2.substring(0,4);
            month=timeStamp2.substring(4,6);
            day=timeStamp2.substring(6,8);
            hour=timeStamp2.substring(8,10);
        }
        blobRef=year+"-"+month+"-"+day+"-"+hour+"/";
        Utils.log(4, TAG, "blobRef:"+blobRef);

        // Views must exist first, because the listing result that createBlob starts leads to
        // seekBar and outMetrics being used in draw.
        viewInit();
        createBlob();
        Utils.log(1, TAG, " ========onCreate out");
    }
    AzureService azureService;
    private boolean createBlob(){
        Utils.log(1, TAG, " ========createBlob into");
        try {
            // Assembles an Azure connection string from this device's entry in
            // MqttUtils.cloudMealInfoGetBackHashMap; the account key comes from
            // AzureService.DecodeKey, and the endpoint suffix has "accountname.blob." removed. If
            // there is no entry, the exception is caught and no listing starts.
            String storageConnectionString = "DefaultEndpointsProtocol=https;"+   //连接字符串;
                    "AccountName="+ MqttUtils.cloudMealInfoGetBackHashMap.get(ipcInfo.getDeviceId()).getData().getAccountname()+";"+
                    "AccountKey="+ new AzureService().DecodeKey(MqttUtils.cloudMealInfoGetBackHashMap.get(ipcInfo.getDeviceId()).getData().getPublickey(), ipcInfo.getDeviceId())+";"+
                    "EndpointSuffix="+ MqttUtils.cloudMealInfoGetBackHashMap.get(ipcInfo.getDeviceId()).getData().getEndpointsuffix().replace(MqttUtils.cloudMealInfoGetBackHashMap.get(ipcInfo.getDeviceId()).getData().getAccountname()+".blob.","");
            // Logged with the account key masked out.
            Utils.log(1, TAG, "key:"+storageConnectionString.replaceAll("AccountKey=[^;]*", "AccountKey=***"));
            account= CloudStorageAccount.parse(storageConnectionString);
            blobClient = account.createCloudBlobClient();

            // Listing is a network call, so it runs on its own thread and reports back through
            // getInfo.
            CloudInfoRunnable cloudinfo = new CloudInfoRunnable();
            new Thread(cloudinfo).start();
        }
        catch (Exception e1)
        {
            Utils.log(4, TAG, "ConnectionString parse error!");
            e1.printStackTrace();
            return false;
        }
        Utils.log(1, TAG, " ========createBlob out");
        return true;
    }
    @SuppressLint("ClickableViewAccessibility")
    private void viewInit(){
        Utils.log(1, TAG, " ========viewInit into");
        sfv_video = (TextureView) findViewById(R.id.surfaceView);
        sfv_video.setSurfaceTextureListener(this);
        rr_video = (RelativeLayout) findViewById(R.id.rr_video);
        play_cloud_back =(ImageView) findViewById(R.id.play_cloud_back);
        tv_nowtime =(TextView) findViewById(R.id.tv_nowtime);
        tv_netspeed = (TextView)findViewById(R.id.tv_netspeed);
        play_cloud_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        pb = (ProgressBar) findViewById(R.id.progressBar1);

        play_cloud_layoutcover = (LinearLayout) findViewById(R.id.play_cloud_layoutcover);
        //进度条
        seekBar = (SeekBar) findViewById(R.id.play_cloud_seek);
        // The maximum equals partNum, so the progress value is the slot index directly.
        seekBar.setMax(partNum);//设置最大进度
        seekBar.setOnSeekBarChangeListener(this);//设置监听
        // The listener returns false, so SeekBar still receives every touch.
        seekBar.setOnTouchListener(seekbartouch);
        // Screen width and density are kept for sizing the bar bitmap in draw.
        outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels; //获取屏幕宽度

        // Tapping the video toggles the control bar and restarts the idle count.
        rr_video.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.log(1, TAG, "setOnClickListener====VISIBLE:"+play_cloud_layoutcover.getVisibility());
                if(play_cloud_layoutcover.getVisibility()==View.VISIBLE){
                    play_cloud_layoutcover.setVisibility(View.GONE);
                }else{
                    play_cloud_layoutcover.setVisibility(View.VISIBLE);
                }
                count=0;
            }
        });
        // Starts the idle counter that sends message -5 once the user has been idle too long.
        DisappearThread thread = new DisappearThread();
        thread.start();
        Utils.log(1, TAG, " ========viewInit out");
    }

    public void startPlayThread(String f){
        Utils.log(1, TAG, "--- PlayThread into "+f);
        // Returns null until the TextureView has a surface; onSurfaceTextureAvailable calls this
        // again when it does.
        SurfaceTexture s = sfv_video.getSurfaceTexture();
        Utils.log(1, TAG, "from:"+f+"-ss null?:"+(s==null));
        if(s==null){
            return;
        }
        Surface surface = new Surface(s);
        // Only one player is created; while one exists, later calls do nothing further.
        if (mPlayer == null) {
            // Mode 2 with this handler, so the player's messages reach the switch above; it is
            // capped at 15 fps.
            mPlayer = new PlayThread(surface, ipcInfo,2,handler);
            mPlayer.setFPS(15);
            mPlayer.start();
            if(mPlayer!=null){
                mPlayer.startPlay();
            }
        }
        Utils.log(1, TAG, "--- PlayThread out");
    }

    class CloudInfoRunnable implements Runnable
    {
        @Override
        public void run() {
            try
            {
                if (blobClient!=null)
                {
                    Utils.log(1, TAG, " ========to get blob status for month");
                    CloudBlobContainer container = blobClient.getContainerReference(containerName);
                    BlobContainerPermissions containerPermissions = new BlobContainerPermissions();
                    containerPermissions.setPublicAccess(BlobContainerPublicAccessType.OFF);
                    // Sets the container's public access to off on the service before listing.
                    container.uploadPermissions(containerPermissions);

                    final ArrayList<String> cloudInfos=new ArrayList<>();
                    long start=System.currentTimeMillis();
                    Log.e("aaa","start time:"+(System.currentTimeMillis()-start));
                    int id=0;
                    // A flat listing (true) returns every blob under the hour prefix instead of
                    // virtual directories; block blobs add their name, and other items add their
                    // full URI.
                    for (ListBlobItem blobItem : container.listBlobs(blobRef, true)) {
                        if (blobItem instanceof CloudBlockBlob) {
                            CloudBlockBlob blob2 = (CloudBlockBlob) blobItem;

                            id++;
                            Log.e("aaa","id2:"+id+"---"+blob2.getName());
                            cloudInfos.add(blob2.getName());
                        }
                        else
                        {
                            id++;
                            Log.e("aaa","id1:"+id+"---"+blobItem.getUri().toString());
                            cloudInfos.add(blobItem.getUri().toString());
                        }
                    }
                    getInfo(cloudInfos);
                    Utils.log(1, TAG, " ========to get blob status out");
                } else  Utils.log(1, TAG," blobClient is null!");
            } catch (Exception t) {
                Utils.log(4,TAG," "+t.toString());
            }
        }
    }

    private void getInfo(ArrayList<String> fileArra){
        Utils.log(1, TAG, " ========getInfo into");
        try{
            // Assigned on the listing thread; the handler reads it only after message 2 arrives on
            // the main thread.
            fileArr = fileArra;
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
            Utils.log(1,TAG, "fileArr size:"+fileArr.size() );
        }catch (Exception e){
            e.printStackTrace();
            Utils.log(4,TAG,e.toString());
        }

        Utils.log(1, TAG, " ========getInfo out");

    }

    private void getSeekbarSta(){
        Utils.log(1, TAG, " ========getSeekbarSta into");
        //状态数组初始化
        chs = new char[partNum];
        arrStartTime = new int[partNum];
        arrFileName = new String[partNum]; //下载文件用
        arrFileIndex = new int[partNum];
        // Every slot starts empty, so a repeat call fully resets the bar state.
        Arrays.fill(chs,'0');
        Arrays.fill(arrStartTime,0);
        Arrays.fill(arrFileName,"");
        Arrays.fill(arrFileIndex,0);

        for (int i = 0; i < fileArr.size(); i++) {
            try {
                // The lazy pattern removes each "segment/" in turn, leaving the last segment, e.g.
                // "a/b/1250" becomes "1250".
                String timeStamp2 = fileArr.get(i).replaceAll("(.*?)/","");//取最后的秒数
                // If the parse fails, the file is skipped and no offset is appended for it.
                int startSec=(int)(Integer.parseInt(timeStamp2)-this.startSec); //记录列表中每个视频的开始时间
                fileArrStartSec.add(startSec);
                // Each file is treated as lasting dt seconds, so the loop marks one slot: for an
                // offset of 125, j runs from 6 to before 145/20 = 7.
                int endSec=startSec+this.dt;
                //把视频信息放进去
                if(startSec/dt<partNum && startSec/dt >=0){
                    arrStartTime[startSec/dt]=startSec;
                    arrFileName[startSec/dt]= fileArr.get(i);
                    arrFileIndex[startSec/dt]=i;
                    for(int j=startSec/dt;j<endSec/dt;j++){
                        chs[j]='1';
                    }
                }else{
                    Utils.log(4,TAG,"startSec:"+startSec+"--->"+startSec/dt);
                }
            }catch (Exception e1){
                Utils.log(4, TAG, e1.toString());
                e1.printStackTrace();
            }
        }
        updateSeekBarColor();
        Utils.log(1, TAG, " ========getSeekbarSta out");
    }
    Storage storage;
    //下载文件
    void toDownFile(final int progress){

        Utils.log(1, TAG, " ========toDownFile into："+progress);
        // The worker thread reads this field, not the argument, so it opens whichever index is
        // current when it runs; an index past the list, such as 0 on an empty listing, starts
        // nothing.
        currentFileIndex=progress;
        if (progress < fileArr.size()) {
            new Thread() {
                public void run() {
                    final String fileName = fileArr.get(currentFileIndex);
                    Utils.log(1, TAG, " ========down blob："+fileName);
                    // Each call builds a fresh AzureService and Storage, resets the G711 engine
                    // and closes any earlier stream before opening the new blob.
                    azureService=new AzureService();
                    azureService.releaseG711Engine();
                    azureService.initG711Engine();
                    azureService.closeAzureAVStream();
                    storage=new Storage(ipcInfo, handler,fileArrStartSec,azureService);
                    storage.setList(fileArr);
                    // Storage receives the whole list and the start index, so it can move on to
                    // later files itself; handler code reads its index to detect the end.
                    storage.setIndex(currentFileIndex);

                    azureService.getAzureAVStream(containerName, fileName, storage);
                }
            }.start();
        }

        Utils.log(1, TAG, " ========toDownFile out");
    }


    //对于进度条的操作
    /**
     * 更新进度条
     */
    private void updateSeekBarColor() {
        Utils.log(1, TAG, " ========updateSeekBarColor into");
        //源数据转化成 数组,颜色数组
        partNum = chs.length; //改变进度条宽度
        colors = new int[partNum];
        try {
            for (int k = 0; k < chs.length && chs.length ==partNum; k++) {
                if ('1' == chs[k]) {
                    // The array holds colour resource ids; draw resolves them through
                    // getResources.
                    colors[k]=R.color.play_green;
                } else if ('2' == chs[k]) {
                    colors[k]=R.color.play_red;
                } else {
                    colors[k]=R.color.play_gay;
                }
            }
            draw();
        } catch (Exception e) {
            Utils.log(1, TAG, "updateSeekBarColor() error");
            e.printStackTrace();
        }

        Utils.log(1, TAG, " ========updateSeekBarColor out");
    }

    DisplayMetrics outMetrics;
    private float screenWidth;
    private float bitmapWidth;//位图区域
    private float unitWidth; //单位长度宽度

    /**
     * canvas画图
     */
    private void draw() {
        Utils.log(1, TAG, " ========draw into");
        //画一个图片，把颜色数组传进去
        float bitmapHeight = outMetrics.density * 20 + 0.5f;//像素计算
        float left = outMetrics.density * 20 + 0.5f;
        bitmapWidth = screenWidth - left; //减去边距
        unitWidth = bitmapWidth / partNum; //分隔宽度，平分
        Bitmap bitmap = Bitmap.createBitmap((int) bitmapWidth,(int) bitmapHeight, Bitmap.Config.ARGB_4444); //新建一个bitmap
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL); //画各块颜色
        for (int i = 0; i < partNum; i++) {
            paint.setColor(this.getResources().getColor(colors[i]));
            canvas.drawRect(unitWidth * i, 0, unitWidth * (i + 1), bitmapHeight, paint); //在这一块画一个矩形
        }

        //画时间刻度线
        paint.setColor(0xff000000); //黑色刻度线
        //先算一分钟的宽度
        float min = bitmapWidth / 60; //每分钟的长度是多少个像素
        float timeline = 1f;
        // One 1-pixel tick per minute, ending at that minute's x position: ticks on each tenth
        // minute reach 30% of the height from the top and bottom edges, and the others reach 10%.
        for (int len = 0; len < 60; len++) {
            if (len % 10 == 0) { //整10分钟
                canvas.drawRect(len * (min) - timeline, 0, len * (min), 3 * bitmapHeight / 10, paint); //在这一块画一个矩形
                canvas.drawRect(len * (min) - timeline, bitmapHeight - 3 * bitmapHeight / 10, len * (min), bitmapHeight, paint); //在这一块画一个矩形
            } else {
                canvas.drawRect(len * (min) - timeline, 0, len * (min), bitmapHeight / 10, paint); //在这一块画一个矩形
                canvas.drawRect(len * (min) - timeline, bitmapHeight - bitmapHeight / 10, len * (min), bitmapHeight, paint); //在这一块画一个矩形
            }
        }

        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // The coloured bitmap replaces the progress drawable, so the bar shows recording slots
        // rather than a filled track.
        seekBar.setProgressDrawable(drawable);//设置进度条背景
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb2);//滑钮图片
        //设置图标的大小
        bitmap1 = Bitmap.createScaledBitmap(bitmap1, (int) outMetrics.density * 5, (int) bitmapHeight * 3, true);
        BitmapDrawable drawable2 = new BitmapDrawable(bitmap1);
        seekBar.setThumb(drawable2);//设置滑钮
        Utils.log(1, TAG, " ========draw out");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { //进度改变时触发
        // Only user drags count as activity; progress set from playback does not keep the control
        // bar open.
        if(fromUser){
            count=0;
        }
        Utils.log(4, TAG,  "进度条移动:"+fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { //手触摸时触发
        Utils.log(4, TAG,  "进度条移动:onStartTrackingTouch");
    }

    int currentFileIndex=0;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { //手离开时触发

        // A release within 3 seconds of the last accepted one is ignored; touch is updated only
        // when a release is accepted.
        if(System.currentTimeMillis()-touch<3000){
            return;
        }
        touch=System.currentTimeMillis();
        int position = seekBar.getProgress(); //改变下进度所选的值，下载或者播放

        // Only slots where a file starts are marked '1'; any other slot shows a toast and does
        // nothing.
        if(chs!=null && chs.length>position && '1' == chs[position]){  //所选块有录像
            Utils.log(4,TAG, "进度条移动onStopTrackingTouch:color.size:"+colors.length+"---progress:"+position+"----chs[progress]:"+chs[position]);
        }else {
            Toast.makeText(CloudRecording2Activity.this,R.string.alert_norecordvideo,Toast.LENGTH_LONG).show();
            Utils.log(4,TAG, "进度条移动  无渲染");
            return;
        }
        if(arrFileIndex!=null && arrFileIndex.length>position && !arrFileName[position].equals("")){
            pb.setVisibility(View.VISIBLE);
            pb.setClickable(false);// 耗时时候设为false
            Utils.log(4,TAG, "进度条移动 onProgressChanged progress to:" + arrFileName[position]);
            // Also read by the -99 reconnect, which reopens the stream at this file.
            currentFileIndex = arrFileIndex[position];
            // Seeking reuses the current Storage: setNewStart and setIndex move it to the chosen
            // file, and after an error, message -99 also reopens the stream. With no Storage yet,
            // only the spinner appears.
            if(storage!=null){
                if(storage.error){
                    storage.setNewStart();
                    storage.setIndex(currentFileIndex);
                    handler.sendEmptyMessage(-99);
                }else{
                    storage.setNewStart();
                    storage.setIndex(currentFileIndex);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        Utils.log(1, TAG, " ========onResume into");
        super.onResume();
        // The net-speed loop and idle counter restart on every resume, and the player resumes
        // through its pause flag.
        new GetNetSpeed().start();
        DisappearThread thread = new DisappearThread();
        thread.start();
        if (mPlayer!=null){
            mPlayer.pause=false;
        }
        Utils.log(1, TAG, " ========onResume out");
    }

    @Override
    protected void onPause() {
        Utils.log(1, TAG, " ========onPause into");
        super.onPause();
        // Stops the net-speed loop after its current sleep, so one more update can follow.
        StartGetNetSpeed = false;
        if (mPlayer!=null){
            mPlayer.pause=true;
        }
        Utils.log(1, TAG, " ========onPause out");
    }

    class GetNetSpeed extends Thread {

        @Override
        public void run() {
            Utils.log(1, TAG, "GetNetSpeed into");
            StartGetNetSpeed = true;
            // Wakes once a second and asks the handler to refresh the speed label until onPause
            // clears the flag.
            while(StartGetNetSpeed) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(-1);
            }
            Utils.log(1, TAG, "GetNetSpeed out");
        }

    }
    public void back() {
        Utils.log(1, TAG, "----back into");
        // Ending this loop stops further auto-hide messages before the activity finishes.
        disappearstatus=false;//停止线程
        finish();
        Utils.log(1, TAG, "----back out");
    }

    @Override
    protected void onDestroy() {
        Utils.log(1, TAG, " ========onDestroy into");
        super.onDestroy();
        disappearstatus = false;
        back();
        // The last AzureService is released off the main thread, and the device's buffered frames
        // are cleared with a tag naming this activity.
        new Thread(new Runnable(){
            public void run(){
                if(azureService!=null){
                    azureService.releaseG711Engine();
                    azureService.closeAzureAVStream();
                    ipcInfo.frameClear(TAG+"_onDestroy");
                }
            }
        }).start();


        Utils.log(1, TAG, " ========onDestroy out");
    }
    class DisappearThread extends Thread {
        @Override
        public void run() {
            disappearstatus =true;
            Message message;
            while(disappearstatus ){
                // Posts -5 every second once count passes time, so the bar folds after about 11
                // idle seconds and keeps being told to hide while idle.
                if(count> time){ //超过time秒无操作，关闭控制栏
                    message=new Message();
                    message.what= -5;
                    handler.sendMessage(message);
                }
                try {
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //累加
                count++;
            }
        }
    }
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Utils.log(1, TAG, "onSurfaceTextureAvailable into");
        // Playback can only start once the surface exists; the listing and streaming run
        // separately.
        startPlayThread("onSurfaceTextureAvailable");
        Utils.log(1, TAG, "onSurfaceTextureAvailable out");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Utils.log(1, TAG, "onSurfaceTextureSizeChanged into");
        Utils.log(1, TAG, "onSurfaceTextureSizeChanged out");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Utils.log(1, TAG, "onSurfaceTextureDestroyed into");
        // The player thread is stopped and joined, which blocks the main thread until it exits;
        // mPlayer is then cleared so a new surface creates a new player.
        if (mPlayer!=null){
            mPlayer.stopRecord();
            mPlayer.setThreadLive(false);
            if(mPlayer!=null){
                mPlayer.stopPlay();
            }
            try {
                mPlayer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mPlayer=null;
        }
        Utils.log(1, TAG, "onSurfaceTextureDestroyed out");
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Time in milliseconds of the last accepted seek release; it starts at 0, so the first release
     * always passes the 3-second check.
     */
    long touch=0;
    //进度条触摸监听
    View.OnTouchListener seekbartouch =new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };


}
