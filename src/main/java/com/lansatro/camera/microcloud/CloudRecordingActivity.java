/*
 * Plays one hour of a camera's cloud recordings. onCreate sends CMD_Get_Cloud_List for that hour
 * and builds an Azure blob client from the device's account. Handler message 866 then hands a JSON
 * list to getInfo, which turns each entry into an .avi name, marks the matching 10-second slots on
 * a drawn seek-bar timeline and starts downloading the first files. Downloads run one at a time
 * through CloudDownRunnable, which saves blobs under dir and posts message 1 with the saved path.
 * The handler plays a file only if that path ends with startFileName, and playback chains to the
 * next file while up to cacheNum files stay queued. Two background threads refresh a network-speed
 * label each second and hide the control overlay after about ten idle seconds.
 */
package com.lansatro.camera.microcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.microcloud.bean.RecordInfo;
import com.lansatro.camera.microcloud.blob.BlobGettingStartedTask;
import com.lansatro.camera.microcloud.util.VideoFileUtil;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.CloudVideoView;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Acts as its own seek-bar listener; only onStopTrackingTouch does work, the other two callbacks
 * just log.
 */
public class CloudRecordingActivity extends Activity implements SeekBar.OnSeekBarChangeListener {


    //访问密匙

    public static String storageConnectionString =
            "DefaultEndpointsProtocol=https;"
                    + "AccountName=YOUR_ACCOUNT_NAME;"
                    + "AccountKey=YOUR_ACCOUNT_KEY;"
                    + "EndpointSuffix=core.windows.net";

    /**
     * Loop flag for DisappearThread; back() clears it, so every running DisappearThread exits
     * after its current one-second sleep.
     */
    boolean disappearstatus = true;
    RelativeLayout rr_video;
    CloudVideoView mVideo;
    ImageView play_cloud_back;
    TextView tv_nowtime, tv_netspeed;
    /**
     * Cleared in onPause to end GetNetSpeed's loop; each GetNetSpeed sets it true again when it
     * starts.
     */
    boolean StartGetNetSpeed = false;
    /**
     * True only for the first speed refresh; it is passed to Utils.getTotalBytes and then cleared
     * by the handler.
     */
    boolean GetBytesInit = true;
    String TAG = "CloudRecordingActivity";
    String did;
    /**
     * Local folder for downloads, Manager.Path_cloud/cloud_<six characters of did>/. It ends with
     * a separator, so file names are appended directly.
     */
    String dir;
    private int index;
    DisplayMetrics outMetrics;
    private float screenWidth; // 屏幕宽度
    private float bitmapWidth; // 进度条宽度
    /**
     * bitmapWidth divided into partNum slots, set in draw().
     */
    private float unitWidth; //进度条上每个片段的宽度
    LinearLayout play_cloud_layoutcover;
    ProgressBar waitPb;
    RecordInfo shopInfo;

    CloudStorageAccount account;
    CloudBlobClient blobClient;

    /**
     * Both defaults are replaced in onCreate: the container name is built from did, and blobRef
     * from the requested date as year-month-day/. blobRef prefixes every blob name.
     */
    String blobName = "camera004040";
    String blobRef = "2018-11-19/";
    /**
     * Recording names in list order. It stays empty until getInfo fills it, so downFile queues
     * nothing before then.
     */
    String[] fileArr = new String[]{};//文件列表

    String cameraDir = "cloud_001";
    /**
     * Full path the handler waits for: a message-1 path ending with it triggers play(). It is set
     * by downFile when auto is false, and by play() while waiting on a download.
     */
    String startFileName = "";

    /**
     * Size of the download window: downFile queues at most this many files, starting at the
     * requested one.
     */
    int cacheNum = 5; //缓存文件数
    int partNum = 360; //将1小时分成360段，即每段10秒
    /**
     * 3600 / 360 = 10 seconds, so slot k covers seconds k*10 to k*10+9 of the hour.
     */
    int dt = 3600 / partNum; //每段的秒数
    ExecutorService threadPool;
    /**
     * Keyed by fileArr index. CloudDownRunnable adds an entry while its blob downloads and removes
     * it afterwards.
     */
    HashMap<Integer, String> downMap = new HashMap<>(); //正在下载的map
    /**
     * Indices whose download threw or produced an incomplete file; play() skips past them, and a
     * new attempt for the index removes the entry.
     */
    HashMap<Integer, String> downFailMap = new HashMap<>(); //下载失败的map

    SeekBar seekBar;
    /**
     * One entry per slot: colors holds the color resource id for the matching chs entry ('1' where
     * a recording starts, '0' otherwise).
     */
    int[] colors;
    char[] chs;
    /**
     * Per slot, the recording's start second and its file name, or 0 and empty.
     */
    int[] arrStartTime;//每段的开始时间
    String[] arrFileName;//每段的文件名


    private String hour;
    private String year;
    private String month;
    private String day;
    private DeviceInfo ipcInfo;
    /**
     * Index into MainActivity.list selecting the device.
     */
    private int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_recording);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        // This activity's handler is registered with the selected DeviceInfo.
        ipcInfo = MainActivity.list.get(position);
        ipcInfo.setHandlerActivity(handler);

        index = ipcInfo.getIndex();
        did = ipcInfo.getDeviceId();
        // Characters 5 to 10 of the device id name both the local folder and the blob container;
        // an id shorter than 11 characters throws here.
        cameraDir = "cloud_" + did.substring(5, 11);
        dir = Manager.Path_cloud + File.separator + cameraDir + File.separator;
        blobName = "camera" + did.substring(5, 11);

        // Appending "" turns a missing extra into the text "null" rather than a null reference.
        hour = intent.getStringExtra("hour") + "";
        year = intent.getStringExtra("year") + "";
        month = intent.getStringExtra("month") + "";
        day = intent.getStringExtra("day") + "";
        blobRef = year + "-" + month + "-" + day + "/";
        // The range sent with CMD_Get_Cloud_List runs from the digits 0001 to 5959 appended to the
        // hour.
        String start = year + month + day + hour + "0001";
        String end = year + month + day + hour + "5959";


        // Replaces the static default with the device's account name and key; createBlob and
        // message 868 both parse this string.
        storageConnectionString = "DefaultEndpointsProtocol=https;AccountName=" + ipcInfo.cloudInfo.getData().getAccountName() + ";AccountKey=" + ipcInfo.cloudInfo.getData().getAzureKey() + ";EndpointSuffix=core.windows.net";
        Utils.log(1, TAG, "key account:" + ipcInfo.cloudInfo.getData().getAccountName());
        CmdUtil.CMD_Get_Cloud_List(ipcInfo.getIndex(), start, end);
        viewInit();
        new BlobGettingStartedTask(storageConnectionString).execute();

        // Builds blobClient. If parsing fails it stays null, and every CloudDownRunnable then only
        // logs.
        createBlob(storageConnectionString);

        // A single worker thread, so downloads queued by downFile run one after another in queue
        // order. downFile is first reached through handler messages and UI events, which run after
        // onCreate returns.
        threadPool = Executors.newFixedThreadPool(1);
    }

    private void viewInit() {
        mVideo = (CloudVideoView) findViewById(R.id.vv_play);
        rr_video = (RelativeLayout) findViewById(R.id.rr_video);
        play_cloud_back = (ImageView) findViewById(R.id.play_cloud_back);
        tv_nowtime = (TextView) findViewById(R.id.tv_nowtime);
        tv_netspeed = (TextView) findViewById(R.id.tv_netspeed);
        play_cloud_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();

            }
        });


        waitPb = (ProgressBar) findViewById(R.id.progressBar1);
        play_cloud_layoutcover = (LinearLayout) findViewById(R.id.play_cloud_layoutcover);
        seekBar = (SeekBar) findViewById(R.id.play_cloud_seek);
        seekBar.setOnSeekBarChangeListener(this);
        // seekbartouch returns false, so the SeekBar still handles its own touches.
        seekBar.setOnTouchListener(seekbartouch);
        // 获取屏幕宽度用来设置seev的大小
        outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;


        // Tapping the video toggles the control overlay; count is reset so the idle timer starts
        // over.
        rr_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.log(1, TAG, "setOnClickListener====VISIBLE:" + play_cloud_layoutcover.getVisibility());
                if (play_cloud_layoutcover.getVisibility() == View.VISIBLE) {
                    play_cloud_layoutcover.setVisibility(View.GONE);
                } else {
                    play_cloud_layoutcover.setVisibility(View.VISIBLE);
                }
                count = 0;
            }
        });


        // Starts an idle timer; onResume starts another one, and both share count and
        // disappearstatus.
        DisappearThread dt = new DisappearThread();
        dt.start();
    }

    /*
     *
     * 下载视频文件到本地
     * */
    private void downFile(String startFile, boolean auto) {
        // With auto false, the requested file becomes the one to play once its download message
        // arrives; with auto true the call only prefetches.
        if (!auto) {
            startFileName = dir + startFile;
        }
        int startId = 0, toId = 0;

        int fileSize = fileArr.length;
        // startId and toId start at the list length, so every index is skipped until startFile is
        // found, and a name not in fileArr queues nothing.
        startId = fileSize;
        toId = fileSize;
        Utils.log(1, TAG, "=auto:" + auto + "======fileArr.length:" + fileArr.length);
        // The bound toId is re-read on each pass, so finding the file resizes the range during the
        // loop.
        for (int i = 0; i < toId; i++) {
            // == compares references; every caller passes an element of fileArr or arrFileName,
            // which hold the same String objects.
            if (fileArr[i] == startFile) {

                startId = i;
                // Window example with 8 files: a match at 2 queues indices 2 to 6, while a match
                // at 6 gives 6 to 11, clamped to 8, so only 6 and 7.
                toId = i + cacheNum;
                if (toId >= fileArr.length) toId = fileArr.length;
                Utils.log(1, TAG, "=======id is:" + i);
            }
            if (i < startId)
                continue;
            if (i >= toId)
                continue;
            Utils.log(1, TAG, "=from:" + startId + "===to:" + toId + "===do id:" + i);

            // Indices that a running CloudDownRunnable has put in downMap are not queued again; a
            // task that is queued but not yet started has no entry yet.
            if (!downMap.containsKey(i)) {
                threadPool.execute(new CloudDownRunnable(i, downMap, downFailMap, fileArr[i], fileArr[i]));
            } else {
                Utils.log(1, TAG, "==正在下载：" + i);
            }
        }
    }


    /*
     新建cloud 参数
   * */

    private boolean createBlob(String storageConnectionString) {
        // On a parse failure, account and blobClient keep their previous values and false is
        // returned.
        try {

            account = CloudStorageAccount.parse(storageConnectionString);

            blobClient = account.createCloudBlobClient();
            return true;
        } catch (Exception e) {
            Utils.log(4, TAG, "ConnectionString parse error!");
            e.printStackTrace();
        }
        return false;
    }

    /*
     新建录像文件
   * */
    private boolean creatFile(String fileName) {

        // Returns true when the blob should be downloaded, and false only for a file VideoFileUtil
        // reports complete, so a finished local copy is reused. It also returns true after an
        // exception or an unlisted status.
        try {
            // 判断文件是否存在
            Utils.log(1, TAG, "find dir:" + dir);
            if (!new File(dir).exists()) {
                // 不存在则重新建立文件夹
                Utils.log(4, TAG, "no device dir:" + dir);
                new File(dir).mkdirs();
                Utils.log(4, TAG, "create dir");
            }
            String path = dir + fileName;
            File file = new File(path);
            Utils.log(1, TAG, "find file:" + dir);

            int status = VideoFileUtil.aviFileComplete(path);
            switch (status) {
                case -2:///文件名不正确
                    Utils.log(4, TAG, "file name error ");
                    return true;
                // The empty file created here is overwritten by the download.
                case -1:
                    //不存在则创建文件
                    file.createNewFile();
                    Utils.log(1, TAG, "create file:" + path);
                    return true;
                case 0://不完整的文件
                    Utils.log(1, TAG, "not complete file:" + path);
                    return true;
                case 1://已存在该文件
                    Utils.log(1, TAG, "file already exists:" + path);
                    return false;
            }
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.toString());
            e.printStackTrace();
        }
        return true;
    }

    /*
     播放视频
   * */
    private void play(String fileName) {
        // fileName is a full path (dir + name). A complete file plays at once; otherwise play()
        // queues its download and waits for message 1.
        try {
            // A new hidden MediaController on each call, so no on-screen controls appear.
            MediaController mediaController = new MediaController(this, false);
            mediaController.setVisibility(View.GONE);
            mVideo.setMediaController(mediaController);
            Utils.log(4, TAG, "=status:" + VideoFileUtil.aviFileComplete(fileName) + "====will play fileName:" + fileName);
            if (1 == VideoFileUtil.aviFileComplete(fileName)) {
                mVideo.setVideoPath(fileName);
                mVideo.start();
                waitPb.setVisibility(View.GONE);
                // The name ends in MMSS.avi. For a path ending 3020.avi, mm is 30 and ss is 20, so
                // sec is 1820 and progress is 1820 / 10 = 182, the slot getSeekbarSta marked for
                // that file.
                String mm = fileName.substring(fileName.length() - 8, fileName.length() - 6);
                String ss = fileName.substring(fileName.length() - 6, fileName.length() - 4);

                int sec = Integer.parseInt(mm) * 60 + Integer.parseInt(ss);
                seekBar.setProgress(sec / dt);
                Utils.log(4, TAG, "=====fileName:" + fileName);
                Utils.log(4, TAG, "=====mm:" + mm);
                Utils.log(4, TAG, "=====ss:" + ss);
                Utils.log(4, TAG, "=====seek:" + sec / dt);
                //listener
                mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Finds the finished file by substring match on the path, starts the next
                        // file and queues a window from it; after the last file playback simply
                        // ends. play() runs first, so if the next file is incomplete, its own
                        // branch makes it the awaited file.
                        for (int i = 0; i < fileArr.length; i++) {
                            if (fileName.contains(fileArr[i])) {
                                if (i < fileArr.length - 1) {
                                    Utils.log(1, TAG, "=====连播:" + fileArr[i + 1]);
                                    play(dir + fileArr[i + 1]);
                                    downFile(fileArr[i + 1], true);
                                }
                                break;
                            }
                        }
                    }
                });
                mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Utils.log(4, TAG, "播放错误： " + fileName);
                        Toast.makeText(CloudRecordingActivity.this, "播放错误：" + fileName, Toast.LENGTH_LONG).show();
                        mVideo.stopPlayback();
                        return false;
                    }
                });

            } else {
                Utils.log(1, TAG, "=====连播异常:" + fileName);
                // Incomplete or missing file: its index is looked up, and nothing happens if it is
                // the last file in the list.
                for (int i = 0; i < fileArr.length; i++) {
                    if (fileName.contains(fileArr[i])) {
                        if (i < fileArr.length - 1) {

                            // A file whose download already failed is skipped: the next one is
                            // queued and played. This recurses until a complete file or one not
                            // yet tried is reached.
                            if (downFailMap.containsKey(i)) {
                                Utils.log(1, TAG, "===in fail map==连播:" + fileName);
                                downFile(fileArr[i + 1], true);
                                play(dir + fileArr[i + 1]);

                            } else {
                                // Otherwise playback waits: the path becomes startFileName, and
                                // the spinner stays until message 1 for this path calls play()
                                // again.
                                startFileName = fileName;
                                waitPb.setVisibility(View.VISIBLE);
                                Utils.log(4, TAG, "播放暂停等待下载");
                                downFile(fileArr[i], true);
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Utils.log(4, TAG, " " + e.getMessage());
            e.printStackTrace();
        }
    }

    /*
      云盘录像列表
   * */
    private void getInfo(String info) {
        try {
            // Parsing with org.json first makes malformed text throw before fastjson runs; the
            // exception is logged and fileArr keeps its old contents.
            JSONObject jb = new JSONObject(info);
            String jsonString = jb.toString();

            // 使用JSON解析
            shopInfo = JSON.parseObject(info, RecordInfo.class);
            if (shopInfo.getData().getRecordInfo().size() > 0) {
                fileArr = new String[shopInfo.getData().getRecordInfo().size()];
                for (int i = 0; i < shopInfo.getData().getRecordInfo().size(); i++) {
                    String n = shopInfo.getData().getRecordInfo().get(i).getN();
                    // Each n becomes "20" + its first six characters + "_" + the rest + ".avi".
                    // For a 12-character n, characters 11 to 14 of the name are the minute and
                    // second digits that getSeekbarSta and play() read.
                    fileArr[i] = "20" + n.substring(0, 6) + "_" + n.substring(6) + ".avi";
                }
                // The timeline is built before downloading starts; auto false makes the first file
                // the one to play.
                getSeekbarSta();

                downFile(fileArr[0], false);
                Utils.log(1, TAG, "fileArr size:" + fileArr.length + "-----string : " + jsonString);

            } else {
                Utils.log(1, TAG, "json list size <0 !");
                // An empty list closes the activity.
                back();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.log(4, TAG, e.toString());
        }
    }

    /**
     * Maps each recording to its 10-second slot. A name whose characters 11 to 14 are 3020 starts
     * at 30*60+20 = 1820 s, slot 182, so chs[182] becomes '1', arrStartTime[182] 1820 and
     * arrFileName[182] that name.
     */
    private void getSeekbarSta() {
        int num = partNum;
        chs = new char[num];
        arrStartTime = new int[num];
        arrFileName = new String[num];
        Arrays.fill(chs, '0');
        Arrays.fill(arrStartTime, 0);
        Arrays.fill(arrFileName, "");
        for (int i = 0; i < fileArr.length; i++) {
            try {
                int startTime = Integer.parseInt(fileArr[i].substring(11, 13)) * 60 + Integer.parseInt(fileArr[i].substring(13, 15));
                int endTime = startTime + dt;
                arrStartTime[startTime / dt] = startTime;
                arrFileName[startTime / dt] = fileArr[i];
                // endTime/dt is always startTime/dt + 1, so exactly one slot is marked per file;
                // if two files share a slot, the later name wins.
                for (int j = startTime / dt; j < endTime / dt; j++) {
                    chs[j] = '1';
                }
            } catch (Exception e) {
                Utils.log(4, TAG, e.toString());
                e.printStackTrace();
            }
        }
        updateSeekBarColor();
    }

    private void updateSeekBarColor() {
        // partNum is reset to the slot count so that draw() loops over the same length as colors.
        partNum = chs.length;
        colors = new int[partNum];
        try {
            for (int i = 0; i < chs.length; i++) {
                if (chs.length != partNum)
                    break;
                if ('1' == chs[i]) {
                    // colors holds resource ids, which draw() resolves through
                    // getResources().getColor.
                    colors[i] = R.color.play_green;
                } else if ('2' == chs[i]) {
                    colors[i] = R.color.play_red;
                } else {
                    colors[i] = R.color.play_gay;
                }

            }
            draw();
        } catch (Exception e) {
            Utils.log(1, TAG, "updateSeekBarColor() error");
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void draw() {

        float margin = 20;
        // The 20 dp margin in pixels, rounded. At density 2 it is 40.5, so on a 1080-pixel-wide
        // screen bitmapWidth is 1039.5 and each of the 360 slots is about 2.89 pixels wide.
        float m = outMetrics.density * margin + 0.5f;
        bitmapWidth = screenWidth - m;
        int num = partNum;
        unitWidth = (float) bitmapWidth / num;
        float y_end = 90.5f;
        // The bitmap is 90 pixels tall, while the rectangles use 90.5 as their bottom edge.
        int h = (int) y_end;
        Bitmap bitmap = Bitmap.createBitmap((int) bitmapWidth, h, Bitmap.Config.ARGB_4444);// 首先创建一个位图
        Canvas canvas = new Canvas(bitmap);// 画布
        Paint paint = new Paint();// 创建画笔
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < num; i++) {
            paint.setColor(getResources().getColor(colors[i]));
            canvas.drawRect(i * unitWidth, 0, (i + 1) * unitWidth, y_end, paint);
        }
        // 画刻度线
        paint.setColor(Color.BLACK);
        // One tick per minute across the hour. Every tenth minute gets ticks covering the top and
        // bottom 30 % of the bar, the others 10 %. Each tick is 1 pixel wide and sits left of its
        // mark, so minute 0's tick falls outside the bitmap.
        float unitMinuteWidth = bitmapWidth / 60;
        float lineThick = 1.0f;
        int minuteNum = 60;
        for (int j = 0; j < minuteNum; j++) {
            float unitLeft = unitMinuteWidth * j;
            if (j % 10 == 0) {
                canvas.drawRect(unitLeft - lineThick, 0, unitLeft, y_end * 3 / 10, paint);
                canvas.drawRect(unitLeft - lineThick, y_end * 7 / 10, unitLeft, y_end, paint);
            } else {
                canvas.drawRect(unitLeft - lineThick, 0, unitLeft, y_end / 10, paint);
                canvas.drawRect(unitLeft - lineThick, y_end * 9 / 10, unitLeft, y_end, paint);
            }
        }
        BitmapDrawable b = new BitmapDrawable(getResources(), bitmap);
        // The drawn timeline replaces the seek bar's progress drawable, so the slot colors show in
        // place of a normal track.
        seekBar.setProgressDrawable(b);
        Bitmap OriginalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb2);
        int w = 5;
        // The cast applies to density before multiplying: density 2.75 gives 2 * 5 = 10 pixels
        // wide. The thumb is 3 * 90 = 270 pixels tall.
        int width = (int) outMetrics.density * w;
        int height = h * 3;
        OriginalBitmap = Bitmap.createScaledBitmap(OriginalBitmap, width, height, true);
        BitmapDrawable bmpDraw = new BitmapDrawable(OriginalBitmap);
        seekBar.setThumb(bmpDraw);
        Utils.log(1, TAG, " ========draw out");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        Utils.log(4, TAG, "进度条移动:" + fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Utils.log(4, TAG, "进度条移动:onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // progress is used directly as a slot index. Only a slot marked '1' with a name pauses the
        // video and makes that file the one to play. If that file is already complete, its task
        // reports it at once and play() starts it.
        int progress = seekBar.getProgress();
        Utils.log(4, TAG, "进度条移动onStopTrackingTouch:color.size:" + (null == colors ? 0 : colors.length) + "---progress:" + progress + "----chs[progress]:" + (null != chs && chs.length > progress ? chs[progress] : ' '));
        if (null != chs && chs.length > progress && '1' == chs[progress]) {
            if (null != arrFileName && arrFileName.length > progress && !arrFileName[progress].equals("")) {
                mVideo.pause();
                waitPb.setVisibility(View.VISIBLE);
                Utils.log(4, TAG, "进度条移动 onProgressChanged progress to:" + arrFileName[progress]);

                downFile(arrFileName[progress], false);
            }
        } else {
            Utils.log(4, TAG, "进度条移动  无渲染");
        }

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // Posted by GetNetSpeed once a second.
                    tv_netspeed.setText(" " + Utils.showNetSpeed(CloudRecordingActivity.this) + Utils.getTotalBytes(CloudRecordingActivity.this, GetBytesInit) + " ");
                    GetBytesInit = false;
                    break;
                // Carries the JSON recording list as a String.
                case 866:
                    String info = (String) msg.obj;
                    Utils.log(1, TAG, "LIST : " + info);
                    getInfo(info);
                    break;
                // Only logs its text and rebuilds the blob client from the current connection
                // string.
                case 868:
                    String azureinfo = (String) msg.obj;
                    Utils.log(1, TAG, "info : " + azureinfo);
                    createBlob(storageConnectionString);
                    break;
                case 1:
                    // Posted by CloudDownRunnable with the saved path. Only the awaited file is
                    // played, so finished prefetches do not interrupt the current video.
                    Utils.log(1, TAG, "handler start play : \n start:" + startFileName + "\n receive:" + msg.obj.toString());
                    if (null != msg && msg.obj.toString().endsWith(startFileName)) {
                        Utils.log(1, TAG, "go to play: " + startFileName);
                        play(startFileName);
                    }
                    break;
                // Shows a disconnect notice and closes the activity.
                case 3:
                    Toast.makeText(CloudRecordingActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
                    back();
                    finish();
            }
            // 隐藏消息(-5)和播放消息(1)后：未锁定时隐藏控制层，计数器清零
            if (msg.what == -5 || msg.what == 1) {
                if (!layoutlock) {
                    count = 0;
                    play_cloud_layoutcover.setVisibility(View.GONE);
                } else {
                    count = 0;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returning false leaves the event to the SeekBar itself, so dragging and the listener
     * callbacks still work.
     */
    View.OnTouchListener seekbartouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh speed thread and idle timer start each time the activity returns; earlier ones
        // keep running while their flags stay true.
        new GetNetSpeed().start();
        DisappearThread dt = new DisappearThread();
        dt.start();
        if (null != mVideo)
            mVideo.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GetNetSpeed stops after its current sleep; DisappearThread runs on until back().
        StartGetNetSpeed = false;
    }

    public void back() {
        Utils.log(1, TAG, "----back into");
        // Ends every DisappearThread loop after its next sleep.
        disappearstatus = false;
        finish();
        Utils.log(1, TAG, "----back out");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets already queued downloads finish but accepts no new tasks.
        threadPool.shutdown();
        disappearstatus = false;
        back();
    }

    /**
     * Posts message -1 once a second until StartGetNetSpeed is cleared; the first post comes one
     * second after start.
     */
    class GetNetSpeed extends Thread {
        @Override
        public void run() {
            Utils.log(1, TAG, "GetNetSpeed into");
            StartGetNetSpeed = true;
            while (StartGetNetSpeed) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(-1);
            }
            Utils.log(1, TAG, "GetNetSpeed out");
        }
    }


    /**
     * count is the idle seconds counted by DisappearThread and reset by taps and by messages -5
     * and 1. time is the limit, and layoutlock, when true, stops those messages from hiding the
     * overlay.
     */
    int count = 0;
    int time = 10;
    boolean layoutlock = false;

    /**
     * Once count exceeds time (10), a -5 message is sent and the handler resets count. The overlay
     * therefore hides about 11 seconds after the last reset, and the message repeats only after
     * another idle period.
     */
    class DisappearThread extends Thread {
        @Override
        public void run() {
            disappearstatus = true;
            while (disappearstatus) {
                if (count > time) {
                    Message msg = new Message();
                    msg.what = -5;
                    handler.sendMessage(msg);
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                count++;
            }
        }
    }


    /**
     * flag is the file's index in fileArr and keys both maps. srcName is the blob name under
     * blobRef and fileName the local name; every call from downFile passes the same value for
     * both.
     */
    class CloudDownRunnable implements Runnable {
        String srcName;
        String fileName;
        int flag;
        HashMap map;
        HashMap failmap;

        CloudDownRunnable(int flag, HashMap map, HashMap failmap, String srcName, String fileName) {
            this.srcName = srcName;
            this.fileName = fileName;
            this.flag = flag;
            this.map = map;
            this.failmap = failmap;
        }

        @Override
        public void run() {
            try {
                // Without a blob client the task only logs and posts nothing, so a file awaited by
                // play() stays waiting.
                if (blobClient != null) {//先读取本地文件，本地存在时不下载

                    String path = dir + fileName;
                    Message msg;
                    if (creatFile(fileName)) {
                        Utils.log(1, TAG, " blob file down:" + blobName + "/" + blobRef + srcName);
                        // 初始化容器
                        CloudBlobContainer container = blobClient.getContainerReference(blobName);
                        CloudBlockBlob blob = container.getBlockBlobReference(blobRef + srcName);
                        // Opening the stream truncates the file, so a partial copy from an earlier
                        // attempt is overwritten.
                        DataOutputStream multi = new DataOutputStream(new FileOutputStream(path));
                        map.put(flag, srcName);
                        // A new attempt clears any earlier failure recorded for this index.
                        if (failmap.containsKey(flag)) failmap.remove(flag);
                        map.put(flag, srcName);
                        blob.download(multi);
                        multi.flush();
                        multi.close();
                        map.remove(flag);
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = path;
                        // Posted 500 ms later, by which time the completeness check below has
                        // usually run, so play() can find a failed file in downFailMap and skip
                        // ahead. It is posted even when the file proves incomplete.
                        handler.sendMessageDelayed(msg, 500);
                        Utils.log(1, TAG, "blob down file saved:" + fileName + "----文件状态：" + VideoFileUtil.aviFileComplete(path));
                        if (1 != VideoFileUtil.aviFileComplete(path)) {//下载失败，放入fail map
                            map.remove(flag);
                            failmap.put(flag, srcName);
                        }

                    } else {
                        // A complete local copy is reported at once without contacting the blob
                        // store.
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = path;
                        handler.sendMessage(msg);
                        Utils.log(1, TAG, "blob down file exist:" + fileName + "----文件状态：" + VideoFileUtil.aviFileComplete(path));
                    }
                } else {

                    Utils.log(1, TAG, " blobClient is null!");

                }
            } catch (Exception e) {
                // A thrown download is recorded in downFailMap and no message is posted.
                map.remove(flag);
                failmap.put(flag, srcName);
                Utils.log(4, TAG, " " + e.toString());
            }
        }

    }
}
