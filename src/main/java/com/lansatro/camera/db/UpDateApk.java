/*
 * Checks a server for a newer version of the app, then downloads and installs it. connectForInfo
 * fetches an XML descriptor over HTTP, and readString copies its fields into this object.
 * versionIsOld compares the parsed version code with the installed package's. showdialog shows the
 * details. Confirming starts a background download to Path, while showdownloaddialog shows a
 * progress dialog that a ticker thread refreshes through innerhandler. percentnum and
 * downloadEnded are shared between the download thread, the ticker thread and the UI. The outcome
 * reaches the caller's handler as a message with what 1.
 */
package com.lansatro.camera.db;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatro.camera.R;
import com.lansatro.camera.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class UpDateApk {
    
    String Url_version ;//版本信息地址
    String Url_apk;
    /**
     * Local file path the APK is written to and later handed to the installer.
     */
    String Path ;
    File file;
    Context context;
    TextView speed;
    TextView percent;
    ProgressBar progressBar;
    /**
     * Download percentage, written by the download thread and read by the ticker loop and
     * innerhandler. It stays 0 when the server gives no content length.
     */
    volatile int percentnum;
    /**
     * Set true when the download thread finishes or the cancel button is pressed; it ends the
     * ticker loop.
     */
    volatile boolean downloadEnded;
    /**
     * The result message has what 1 and arg1 set to 1 for success or 0 for failure.
     */
    Handler handler;// 用于通知下载结果
    AlertDialog m_progressDlg;
    String Description;
    String VersionName;
    String Time_update;
    String Size_apk;
    /**
     * Defaults to 1, so if no versioncode element is parsed, versionIsOld is true only for an
     * installed versionCode below 1.
     */
    int VersionCode=1;
    String TAG = "UpDateApk";  
    //获取网络下载的流量速率
    private long lastTotalRxBytes = 0L;
    /**
     * Previous sample for showNetSpeed. Both start at 0, so the first reading is taken against the
     * epoch and comes out near 0.
     */
    private long lastTimeStamp = 0L;
    
    public UpDateApk(Context context ,String Url_version, String path,Handler handler){
        this.context = context;
        this.Url_version = Url_version;
        this.Path = path;
        this.handler = handler;
    }
    /**
     * 链接网络获得文件信息
     * 
     */
    public boolean connectForInfo() throws Exception{

        // Blocking network call, so it has to run off the main thread. It returns true only for
        // HTTP 200, after parsing; any other status gives false, and I/O or parse errors
        // propagate. Only a connect timeout is set.
        URL url = new URL(Url_version);
            HttpURLConnection  xml =  (HttpURLConnection)url.openConnection();
            //设置请求方式
            xml.setRequestMethod("GET");
            //请求超时设置
            xml.setConnectTimeout(10000);
            //获得相应的状态码
            if(xml.getResponseCode()==200){
                InputStream Readertxt=  xml.getInputStream();
                //解析信息
                readString(Readertxt);
                return true;
            }
            return false;
    }
    /**
     * 解析版本信息
     * 
     */
    public void readString(InputStream Readertxt) throws Exception{
        // Walks the parser events. On a start tag with a known name, nextText reads the element's
        // text into the matching field; other tags are ignored. A repeated tag overwrites the
        // earlier value, and a non-numeric versioncode throws NumberFormatException.
        XmlPullParser parser = Xml.newPullParser(); 
        parser.setInput(Readertxt, "utf-8"); 
        //获取事件类型
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT ) {
            switch (type) {
            case XmlPullParser.START_TAG:
                    if("versioncode".equals(parser.getName())){
                        String version = parser.nextText();
                        setVersionCode(Integer.parseInt(version));
                    }
                    else if("versionname".equals(parser.getName())){
                        setVersionName(parser.nextText());               
                    }
                    else if("description".equals(parser.getName())){
                        setDescription(parser.nextText());
                    }
                    else if("url_apk".equals(parser.getName())){
                        setUrl_apk(parser.nextText());
                    }
                    else if("time_update".equals(parser.getName())){
                        setTime_update(parser.nextText());
                    }
                    else if("size_apk".equals(parser.getName())){
                        setSize_apk(parser.nextText());
                    }
                    break;
            }
            // After nextText the parser sits on the END_TAG, so next() moves past it.
            type = parser.next();
        }
    }
    /**
     * 获取应用包的信息，并且把版本间进行比较
     * 
     */
    public boolean versionIsOld() throws Exception{

            // True only when the installed code is strictly lower: installed 3 and remote 4 gives
            // true, equal codes give false. A missing package makes getPackageInfo throw, and the
            // exception propagates.
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            if(versionCode < VersionCode){
                return true;
            }
            return false;      
    }
    /**
     * 链接网络下载文件
     * 
     */
    public boolean connectForAPKDownload() throws Exception{
            // Url_apk is only set by readString from a url_apk element. If none was parsed, it is
            // still null here.
            URL url = new URL(Url_apk);
            HttpURLConnection  xml =  (HttpURLConnection)url.openConnection();
            xml.setConnectTimeout(10000);
            InputStream Reader =  xml.getInputStream();
            // -1 when the server sends no length; writeDate then leaves the bar maximum and
            // percentnum unchanged.
            int tmp =xml.getContentLength();
            if(writeDate(Reader,tmp)){
                return true;
            }
            return false;
                 
    }
    /**
     * 下载文件的数据存储到本地
     * 
     */
    private boolean writeDate(InputStream inputStream,int size) throws Exception{
        // Copies the stream in 1024-byte chunks, overwriting any file at Path, and feeds the byte
        // count to progressBar. It succeeds when at least one byte arrived and the count reaches
        // the declared size. For example, size 5000 with 5000 bytes read is true, 4096 read is
        // false, and size -1 with any bytes is true.
        int len=0; 
        int count=0;  
        file = new File(Path);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        BufferedInputStream bInputStream = new BufferedInputStream(inputStream);
        byte buffer[]=new byte[1024];
        if (size > 0)
            progressBar.setMax(size);
        while((len=bInputStream.read(buffer))!=-1){
            fileOutputStream.write(buffer, 0, len);
            count+=len ;
            progressBar.setProgress(count);
            // 用long计算，避免大文件时溢出
            if (size > 0)
                percentnum = (int) ((long) count*100/size);
        }
        fileOutputStream.close();
        bInputStream.close();
        inputStream.close();
        if(count > 0 && size <= count) 
            return true;
        return false; 
    }
    /**
     * 安装文件
     * 
     */
    public void installApk(){
        // m_progressDlg is created by showdownloaddialog, so this expects a download dialog to
        // have been shown.
        m_progressDlg.dismiss();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    /**
     * 显示基础信息的dialog
     * 
     */
    public void showdialog(){
        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        //赋值
        ((TextView)view.findViewById(R.id.versionname)).setText(getVersionName());
        ((TextView)view.findViewById(R.id.time_update)).setText(getTime_update());
        ((TextView)view.findViewById(R.id.size_apk)).setText(getSize_apk());
        TextView tv_desc = (TextView)view.findViewById(R.id.description_tv);
        tv_desc.setText(getDescription());
     //为textview设置滚动属性   
        tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The layout is set after show() because AlertDialog installs its own content when it is
        // first shown, which would replace a view set earlier.
        final AlertDialog mDialog = new AlertDialog.Builder(context).create(); 
        mDialog.show();
        mDialog.setContentView(view);

        view.findViewById(R.id.download_no).setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.download_yes).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Reset before the download starts so the ticker loop in showdownloaddialog runs
                // again.
                downloadEnded = false;
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        Message message = new Message();
                        message.what = 1;
                        try{
                            if(connectForAPKDownload()){
                                message.arg1 = 1;
                            }
                            else{
                                message.arg1 = 0;
                            }
                        }
                        catch(Exception e){
                            // Only the exception path closes the progress dialog here; after a
                            // normal return the handler's receiver decides what follows.
                            m_progressDlg.dismiss();
                            message.arg1 = 0;
                            e.printStackTrace();
                        }
                        // Set before sending the result so the ticker stops refreshing.
                        downloadEnded = true;
                        handler.sendMessage(message); 
                    }
                }).start();
                mDialog.dismiss();
                showdownloaddialog();
            }
        });
    }
    /**
     * 显示更新文件的dialog
     * 
     */
    public void showdownloaddialog() {
        // Binds speed, percent and progressBar, which writeDate and innerhandler use. The dialog
        // is not cancelable, so only the cancel button closes it.
        View view = LayoutInflater.from(context).inflate(
                R.layout.download_dialog, null);// 窗口布局
        ((TextView)view.findViewById(R.id.title_tv)).setText(R.string.text_downloading);
        speed = (TextView) view.findViewById(R.id.tv_speed);
        // 得到进度展示的TextView
        percent = (TextView) view.findViewById(R.id.tv_pencent);
        // 得到进度条
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Set to 100 here; writeDate replaces it with the byte size when that is known, so
        // progress is then counted in bytes.
        progressBar.setMax(100);
        m_progressDlg =  new AlertDialog.Builder(context).create();; // 进度条窗口。
        m_progressDlg.show();
        m_progressDlg.setContentView(view);
        m_progressDlg.setCancelable(false);
        m_progressDlg.setCanceledOnTouchOutside(false);
        // 新线程用于定时更新下载信息
        
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every 400 ms, posts message 1 to innerhandler from a short-lived thread. The
                // loop stops once percentnum passes 99 or downloadEnded is set; with an unknown
                // size it runs until downloadEnded.
                while( percentnum <= 99 && !downloadEnded ){
                    try {
                        Thread.sleep(400);
                        new Thread(new Runnable() {
                            public void run() {
                              
                                    // 发消息更新速度信息
                                    innerhandler.sendEmptyMessage(1);
                                }
                            
                        }).start();

                    } catch (InterruptedException e) {
                        Utils.log(1,TAG,"speed.setText error!!");
                        e.printStackTrace();
                    }
                }

            }
        }).start();
        // 取消的按钮
        view.findViewById(R.id.tv_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only ends the ticker and closes the dialog.
                        downloadEnded = true;
                        m_progressDlg.dismiss();// 关闭进度条窗口。
                    }
                });

    }

    /**
     * Built during construction with the no-argument Handler, so it binds to the constructing
     * thread's Looper. UpDateApk must therefore be created on a thread that has one, such as the
     * main thread, and the TextView updates run there.
     */
    Handler innerhandler = new Handler() {

        @Override  
        public void handleMessage(Message msg) {
            if (msg.what == 1) {// 通知显示网速的相关信息
                speed.setText("" + showNetSpeed());
                percent.setText("" + percentnum);
            }

        }
    };
    
    /**
     * 获取总的接收速度流量，我们根据当前流量速率和之前的进行计算而已
     * 
     */
    private long getTotalRxBytes() {
        // Checks per-app support, but returns the device-wide received total in KB: 2,048,000
        // bytes gives 2000, and 0 if unsupported.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes() / 1024);// 转为KB

    }
    /**
     * 显示网络下载的流量速率
     * 
     */
    private String showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();      
        // KB delta × 1000 / ms delta gives KB per second, e.g. 200 KB in 400 ms gives 500.
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));// 毫秒转换
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        return String.valueOf(speed) + "Kb/s";

    }
    //以下的是对象取值设置值的类  开始
    public int getVersionCode() {
        return VersionCode;
    }
    public String getTime_update() {
        return Time_update;
    }
    public void setTime_update(String time_update) {
        Time_update = time_update;
    }
    public String getSize_apk() {
        return Size_apk;
    }
    public void setSize_apk(String size_apk) {
        Size_apk = size_apk;
    }
    public void setVersionCode(int versionCode) {
        VersionCode = versionCode;
    }
    public String getVersionName() {
        return VersionName;
    }
    public void setVersionName(String versionName) {
        VersionName = versionName;
    }
    public String getDescription() {
        return Description;
    }
    public void setDescription(String description) {
        Description = description;
    }
    public String getUrl_version() {
        return Url_version;
    }
    public void setUrl_version(String url_version) {
        Url_version = url_version;
    }
    public String getUrl_apk() {
        return Url_apk;
    }
    public void setUrl_apk(String url_apk) {
        Url_apk = url_apk;
    }
    public String getPath() {
        return Path;
    }
    public void setPath(String path) {
        Path = path;
    }
    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }
    public File getFile() {
        return file;
    }
    public void setFile(File file) {
        this.file = file;
    }
    
    //以上的是对象取值设置值的类  结束
}
