/*
 * Receives a downloaded cloud recording as per-frame callbacks and stores it in the device's frame
 * and audio lists, and can also feed it into an MP4 muxer. Video frames go through callBack, which
 * marks each as key or non-key, queues it on dc.frame_all and adds its offset in seconds from the
 * start of the hour to dc.frames_head. Audio goes through callAudioBack, which decodes G.711 A-law
 * before queueing. stateCallBack moves through the list given to setDownLoadList by asking
 * CloudService to switch to the next blob, and it resets first-frame tracking. Frames reach the
 * muxer only between startMuxer and stopMuxer.
 */
package com.lansatro.ieaglecam.gzcloud;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.lansatro.ieaglecam.cloudutils.Mp4Muxer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

public class Storage {
    private String Tag = "Storage";
    DeviceInfo dc ;
    G711Engine g711e;
    CloudService cs;
    ArrayList<String> fileList;
    String container;
    Handler handler;
    public Storage(DeviceInfo dc,G711Engine g711e ,CloudService cs,String container,Handler handler){
        this.dc= dc;
        this.g711e= g711e;
        this.cs= cs;
        this.container=container;
        this.handler= handler;
        Log.i("==>","============================container="+container);

    }
    private static String byte2hex(byte[] buffer) {
        String h = "";

        for(int i = 0; i < buffer.length; i++) {
            String temp = Integer.toHexString(buffer[i] & 255);
            if(temp.length() == 1) {
                temp = "0" + temp;
            }

            h = h + " "+ temp;
        }

        return h;
    }
    // scans the NAL start codes; type 5 (IDR) or 7 (SPS) marks a key frame
    public boolean checkIsIFrame(byte[] data){
        if (data==null|| data.length<5)
            return false;
        // The loop stops four bytes before the end so data[i+4] stays in bounds. A four-byte start
        // code whose NAL header has its high bits set, such as 0x65, fails the unmasked test here,
        // but one step later the same bytes match the three-byte branch, where the low five bits
        // are masked.
        for (int i = 0; i<(data.length-4); i++) {
            if (data[i] == 0x0 && data[i+1] == 0x0 && data[i+2] == 0x0 && data[i+3] == 0x1) {
                if (data[i+4] == 0x1)
                    return false;
                else if (data[i+4] == 0x5 || data[i+4] == 0x7) {
                    return true;
                }
            } else if (data[i] == 0x0 && data[i+1] == 0x0 && data[i+2] == 0x1) {
                if ((data[i+3]&0x1f) == 0x1) {
                    return false;
                } else if ((data[i+3]&0x1f) == 0x5 || (data[i+3]&0x1f) == 0x7)
                    return true;
            }
        }
        return false;
    }

    long fileStartPts=0 ;
    boolean fistFrame = true;

    String curentBlobNme="curentBlobNme";
    public void callBack(String blobName, int cmd, byte[] resp,int header, int flag, long presentationTimeUs,   int length, int fps){

        // fileStartPts holds the timestamp of the first frame after construction or after each
        // stateCallBack.
        if(fistFrame) {
            fileStartPts= presentationTimeUs;
            fistFrame= false;
        }
        // Raw flags 0 and 1 are sorted by scanning the payload: a key frame becomes 103 and
        // anything else becomes 97. Only 103 and 101 are then treated as key frames, both in the
        // Frame marker and in the muxer type (129 versus 0).
        if( flag==0  || flag == 1)
            if(checkIsIFrame(resp)) flag=103;
            else flag=97;
        if(flag == 103 || flag == 101) {
            dc.frame_all.add(dc.new Frame(2, resp, resp.length, presentationTimeUs, 1));
            if(muxering) {
                int vtype = 103 == flag ? 129 : 1;
                mp4Muxer.putVideo(resp,  vtype,  presentationTimeUs);
            }
        }
        else {
            dc.frame_all.add(dc.new Frame(2, resp, resp.length, presentationTimeUs, 0));
            if(muxering) {
                int vtype = 0;
                mp4Muxer.putVideo(resp,  vtype,  presentationTimeUs);
                Log.e(Tag," audio ==========2=cmd: " + cmd + "   resp: " + resp.length);
            }
        }
        String resTime = getSecFromHour(blobName, presentationTimeUs);
        dc.frames_head.add(resTime.getBytes());
        try{
            int s = Integer.parseInt(resTime);

            // The offset in seconds is formatted as minutes and seconds. For example, 125 becomes
            // "02:05/59:59".
            String timeText = new SimpleDateFormat("mm:ss").format(s * 1000) + "/59:59";

            Log.e(Tag, "video ===========cmd: " + cmd + " flags: " + flag
                    + " blobName：" + blobName + " length:" + header+" fps:"+fps
                    + "  presentationTimeUs: " + presentationTimeUs + "  head:" + resTime+"  time:"+timeText);
        }catch (NumberFormatException e){
            Utils.log(Log.INFO,Tag,"NumberFormatException int ignore: resTime["+resTime+"]");
        }


    }
    private long getSecFromHour2(String blobName){
        long sec=0;
        try {
            // The replacement removes every leading "dir/" segment and keeps the last path part,
            // read as whole seconds. Appending six zeros turns it into microseconds.
            String fileSec = blobName.replaceAll("(.*?)/", "");
            String b = "000000";
            long startSec = Long.parseLong(fileSec + b);
            // Each new blob restarts the synthetic clock at 0. Each further call on the same blob
            // adds 66667 µs, so the third frame of a blob named "1000" gives 1000000000 + 133334.
            if(!bn.equals(blobName)){
                bn=blobName;
                pts=0;
            }else{
                pts = pts + 66667;
            }
            sec = pts + startSec;
            Log.w(Tag,"getSecFromHour2  startSec:"+startSec + " ----pts:" + pts+ "------- sec:"+sec);

        }catch (Exception e){
            Log.d(Tag,"error "+e.getMessage());
            e.printStackTrace();
        }
        return sec;
    }

    private String getSecFromHour(String blobName,long ts){
        String sec = "0";
        String a = blobName;
        try {
            // The first slash and everything after it become "-", and "0001" is then appended.
            // This yields minute 00, second 01 of the hour in getUTCSec's pattern, and subtracting
            // 1 gives the hour's start in epoch seconds.
            String hour = a.replaceAll("/(.*?)$", "-");//正则表达式
            String b = "0001";
            long hourStart = getUTCSec(hour + b)-1;
            long sunnxts = ts/1000000;
            long aJ;
            // A timestamp that falls before the hour start is not treated as absolute time, so a
            // time is built from the blob name instead.
            if(hourStart > sunnxts){
                aJ = getSecFromHour2(blobName);
            }else{
                aJ = ts;
            }
            sec = (int)(aJ/1000000 - hourStart)+"";
        } catch (Exception e) {
            Log.d(Tag, " " + e.getMessage());
            e.printStackTrace();
        }

        return sec;
    }
    private int getUTCPtsSec(String blobName,long pts){
        int sec = 0;
        String a = blobName;
        try {
            String fileSec = a.replaceAll(".*/", "");//正则表达式
            int startSec = Integer.parseInt(fileSec);
            sec = startSec + (int)((pts - fileStartPts)/1000000);
        } catch (Exception e) {
            Log.d(Tag, " " + e.getMessage());
            e.printStackTrace();
        }

        return sec;
    }
    String bn="";
    long pts =0;
    /**
     * Parses "yyyy-MM-dd-HH-mmss" as GMT and returns epoch seconds, or -1 if parsing fails.
     */
    public long getUTCSec(String time){
        long sec = -1;
        try{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mmss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            java.util.Date date = simpleDateFormat.parse(time);
            sec = date.getTime()/1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sec;
    }
    public void callAudioBack(String blobName, int cmd, byte[] resp,int header, int flag){
        try {
            byte[] buff=new byte[2048];
            if(g711e!=null) {
                // The decoder writes into a fixed 2048-byte buffer, and only the first out bytes
                // are kept. Any exception is logged and the chunk is dropped.
                int out = g711e.decodeG711Alaw(resp, resp.length, buff);
                byte[] bytes1s = Arrays.copyOfRange(buff, 0, out);
                dc.audio.add(bytes1s );
                if(muxering) {
                    Log.e(Tag," audio ===========cmd: " + cmd + "   bytes1: " + bytes1s.length);
                    mp4Muxer.putAudio(bytes1s );
                }
            }
        }catch (Exception e){
            Log.d(Tag," "+e.getMessage());
        }
    }

    public int getIndex(){
        return index;
    }
    int index = 0;
    public String stateCallBack(String blobName, int errorId, String errorStr){
        String req="";
        Log.e(Tag," stateCallBack ===========errorID: " + errorId +"   des: " + errorStr + " blobName : "+blobName );
        // Any positive errorId returns a fixed blob path string. Zero or negative returns an empty
        // string.
        if(errorId>0){
            req = "2018-12-17-11/1545046040" ;
        }

        if(errorId==10) {
            int ret = -1;
            // The loop advances index and requests the next blob. It repeats while updateBlobName
            // returns a non-negative value. Once the list runs out (or cs or fileList is null), it
            // posts message -101 carrying blobName to the handler and exits.
            do {

                index++;
                if (cs != null && fileList != null && index < fileList.size() ) {
                    ret = cs.updateBlobName(container, fileList.get(index));
                    Log.e(Tag," stateCallBack ===========download: " + fileList.get(index)+"---index:"+index + "----ret:"+ret);
                } else {
                    ret = -1;
                    Message   msg = new Message();
                    msg.what = -101;
                    msg.obj = blobName;
                    handler.sendMessage(msg);
                    Log.e(Tag," stateCallBack ===========blobName: " + blobName+"--is the last one" );
                }
            } while (ret >= 0);
        }
        // Clears first-frame tracking so the next callBack records a new fileStartPts.
        fistFrame = true;
        return req;
    }



    public void setDownLoadList(ArrayList<String> files){
        Log.e(Tag,"--------setDownLoadList:"+files.size() + "------index:"+index);
        // Starting at -1 makes the first increment in stateCallBack select element 0.
        index = -1;
        fileList=files;
        Log.e(Tag,"--------第一次设置列表");
    }

    public void setNextIndex(int i){
        // Negative values are ignored and leave the current index unchanged.
        if(i >= 0)
            index = i;
    }

    Mp4Muxer mp4Muxer;
    public void setMuxer(Mp4Muxer muxer){
        mp4Muxer=muxer;
    }
    boolean muxering = false;
    public void startMuxer(){
        if(mp4Muxer!=null){
            // Recording goes to Manager.Path_record_video with an 8000 Hz audio sample rate. The
            // flag is set only after open and start, so callbacks do not feed an unopened muxer.
            mp4Muxer.open(Manager.Path_record_video,true, 120000L, Mp4Muxer.SampleRate.SAMPLE_8000,1);
            mp4Muxer.start();
            muxering=true;
        }
    }

    public void stopMuxer(){
        if(mp4Muxer!=null){
            // The flag is cleared before stop so callbacks stop feeding frames. The muxer
            // reference is dropped, so setMuxer must be called again before the next startMuxer.
            muxering=false;
            mp4Muxer.stop();
            mp4Muxer=null;
        }
    }
}
