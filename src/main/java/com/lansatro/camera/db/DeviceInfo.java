/*
 * Holds one camera's stored identity (table device_info) and its live link state, and turns the
 * camera's replies into queued media and Handler messages. The six-argument constructor starts a
 * SendCmd thread that waits on the shared muxerObj monitor: setCmd(1) makes it connect through
 * NetCore and send the login command, and setCmd(2) disconnects. Replies come back through the two
 * callBack overloads: the four-argument one queues video frames into frame_all, and the
 * two-argument one dispatches command replies by code, updates status, battery and video settings,
 * and posts Messages to the Handler. A successful login starts HeartThread, which sends a
 * heartbeat each second and forces a disconnect when replies stop. The Handler must be set before
 * replies arrive, because most branches post to it directly.
 */
package com.lansatro.camera.db;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.Engine.nsEngine.WebRtcNS;
import com.alibaba.fastjson.JSON;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.MainActivity;
import com.lansatro.camera.microcloud.bean.CloudInfo;
import com.lansatro.camera.microcloud.util.CloudUtils;
import com.lansatro.camera.mqtt.MqttManager;
import com.lansatro.camera.mqtt.MqttUtils;
import com.lansatro.camera.mqtt.bean.CloudMealInfoGet;
import com.lansatro.camera.mqtt.bean.CloudMealInfoGetBack;
import com.lansatro.camera.utils.CmdUtil;
import com.lansatro.camera.utils.Commond;
import com.lansatro.camera.utils.DevTypeUtil;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;
import com.melvilio.annotation.sqlite.Table;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "device_info")
public class DeviceInfo {
    /**
     * Used in logs and as the connect id; SendCmd trims it and may rewrite part of it before
     * NMConnect.
     */
    private String deviceId = "";
    private String devicePass = "";
    private String devicePic = "";
    private String deviceName = "";
    private String deviceIdType = "";
    private boolean encryptCardable = false;
    /**
     * Set from the m1_enable field of reply 578 and reset by setStatus; the login path forces it
     * false until that reply arrives.
     */
    public boolean status_md_detect = false;
    /**
     * Set from the enable field of reply 586, with the same reset rules as status_md_detect.
     */
    public boolean status_J07_md_detect = false;
    /**
     * Receives the raw buffers of replies 2180 and 2892 from the two-argument callBack; frameClear
     * empties it.
     */
    public ConcurrentLinkedQueue<byte[]> frames = new ConcurrentLinkedQueue<>();
    /**
     * Receives the buffers of reply code 65535.
     */
    public ConcurrentLinkedQueue<byte[]> frames_head = new ConcurrentLinkedQueue<>();
    public ConcurrentLinkedQueue<String> frames_head2 = new ConcurrentLinkedQueue<>();
    /**
     * Audio buffers from replies 2244 and 2906, already passed through noise reduction when
     * webRtcNS is set.
     */
    public ConcurrentLinkedQueue<byte[]> audio = new ConcurrentLinkedQueue<>();
    /**
     * Video frames queued by the four-argument callBack, which adds and notifies while holding
     * this queue's monitor. addIframe replaces this object with a new queue, so a reader should
     * fetch the field again rather than keep an old reference.
     */
    public ConcurrentLinkedQueue<Frame> frame_all = new ConcurrentLinkedQueue<>();
    public ConcurrentLinkedQueue<Frame> frame_audio = new ConcurrentLinkedQueue<>();
    public Boolean switch_audiorecord = false;
    public ConcurrentLinkedQueue<Frame> frame_audio_tolisten = new ConcurrentLinkedQueue<>();
    /**
     * Opened for each picture write in reply 2434 and closed in that branch's finally block.
     */
    private FileOutputStream devicePicfos;
    /**
     * Opened for each pushed clip in reply 2186 and closed in that branch's finally block.
     */
    private FileOutputStream devicePVfos;
    /**
     * When set, incoming audio is denoised into a new buffer before queuing; when null, audio is
     * queued unchanged.
     */
    private WebRtcNS webRtcNS;
    /**
     * NetCore connection index, -1 while not connected; SendCmd sets it from NMConnect and resets
     * it to -1 on any failure or disconnect, and every CmdUtil query and heartbeat uses it.
     */
    private int index = -1;
    private Handler m_handlerActivity;
    private int imageLiveType = 1;
    private int imageRecType = 1;
    /**
     * Starts at -1; login replies set 2, 3 or 5, and SendCmd skips a connect request while it is 3
     * or 4.
     */
    private int status;
    /**
     * Held by HeartThread around each heartbeat send; only the six-argument constructor creates
     * it, as it does r and sendThread.
     */
    private Lock lock;
    /**
     * Pending command for SendCmd: 0 none, 1 connect, 2 disconnect. While it is 2, the
     * four-argument callBack drops incoming frames.
     */
    private int cmd = 0;
    public HeartThread heartThread = null;
    boolean screenswich = false;
    public boolean isapmode = false;
    public SendCmd sendThread;
    /**
     * Monitor shared by setCmd, setThreadInterrupt and SendCmd; all reads and writes of cmd that
     * must not be missed happen while holding it.
     */
    muxerObj r;
    String TAG = "DeviceInfo";
    /**
     * Parsed from sdkver in reply 706; falls back to 0 when that value is not an integer.
     */
    private int deviceType = 0;
    /**
     * Type_Major, Type_Sub, Type_Dev and Version_Software come from the four dot-separated parts
     * of swver in reply 706, in that order, and stay -1 until it arrives.
     */
    private int Type_Major = -1;
    private int Type_Sub = -1;
    private int Type_Dev = -1;
    private int Version_Software = -1;
    /**
     * Replaced by the characters of hwver from reply 706.
     */
    private char Capability_Hardware[] = {'\0'};
    public String model = "";
    public String softVersion = "";
    /**
     * Parsed with fastjson from reply 868; a parse failure leaves the previous value in place.
     */
    public CloudInfo cloudInfo;
    public long getPushTime = 0;

    public CloudUtils.CloudMDayStatus[] cloudMDayStatuses;
    /**
     * Created once, on the first successful login while MQTT is connected, with the message id
     * current at that moment.
     */
    public CloudMealInfoGetBack cloudMealInfoGetBack;

    /**
     * Rebuilt from the xy entries of reply 136 each time that reply carries a vinfo array.
     */
    public ArrayList<String> resolution = new ArrayList<String>();
    public int fps = 15;
    /**
     * Re-parsed from every flags-1 frame; a change in its type clears the queues and restarts them
     * from IFframe.
     */
    public RecordConfigration recordConfigration = new RecordConfigration();

    /**
     * HeartThread stops once more than this many heartbeats have gone out since the last reply.
     * With a one-second sleep between sends, 11 unanswered sends, about ten seconds, trigger the
     * disconnect.
     */
    private final static int HEART_TIMEOUT = 10;

    /**
     * -1 means unknown; reply 780 sets it from powerLevel, and setStatus(-1) or setStatus(2)
     * resets it.
     */
    private int battery = -1;
    private int batstate = 0;
    private int isomar = 0;
    private int countLost;
    /**
     * Replaced on every flags-1 frame; addIframe puts it twice after IFframe when rebuilding the
     * queue.
     */
    public Frame Iframe;// 最近一个 flags 为 1 的帧
    public Frame IFframe;// 视频流起始I帧

    public String getDeviceIdType() {
        return deviceIdType;
    }

    public void setDeviceIdType(String deviceIdType) {
        this.deviceIdType = deviceIdType;
    }

    public DeviceInfo() {
    }

    /**
     * The status argument is not stored; every instance built here starts at status -1 with index
     * -1. The send thread starts at once and blocks until the first setCmd.
     */
    public DeviceInfo(String deviceId, String devicePass, String devicePic,
                      String deviceName, int status, String deviceIdType)
            throws Exception {
        super();
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.devicePass = devicePass;
        this.devicePic = devicePic;
        // Keeps getDeviceIdType from returning null for instances built through this constructor.
        this.deviceIdType = deviceIdType != null ? deviceIdType : "";
        this.status = -1;
        lock = new ReentrantLock();
        r = new muxerObj();
        sendThread = new SendCmd(this, r);
        sendThread.start();
    }

    public int getBattery() {
        return battery;
    }

    public void setWebRtcNS(WebRtcNS webRtcNS) {
        this.webRtcNS = webRtcNS;
    }

    private void connectDev() {
    }

    /**
     * Stops both worker threads. setCmd(0) only notifies the monitor: the waiting sender wakes,
     * finds cmd 0, continues, sees it is no longer alive and runs its teardown, which disconnects
     * and sets status and index to -1. The heart thread ends after its current sleep.
     */
    public void close() {
        if (sendThread != null) {
            sendThread.setAlive(false);
            setCmd(0);
            sendThread = null;
        }
        if (heartThread != null) {
            heartThread.setAlive(false);
        }
    }

    @Override
    public String toString() {
        return "DeviceInfo [deviceId=" + deviceId + ", deviceName="
                + deviceName + ", devicePass=" + devicePass + ", devicePic="
                + devicePic + ", status=" + status +
                ", authLevel=" + "]";
    }

    public void setHandlerActivity(Handler m_handlerActivity) {
        this.m_handlerActivity = m_handlerActivity;
    }

    /**
     * Queues one video frame. Only reply codes 2892 and 2180 are queued, with frame_type 1 for
     * 2892 and 0 for 2180; any other code is logged and dropped. Frames are also dropped while a
     * disconnect is pending (cmd 2).
     */
    public void callBack(int cmd, byte[] buf, int flags, long timestamp) {
        // Counts consecutive flags-0 frames; any other flag resets the count. After 22 in a row
        // FPS becomes 30, and nothing in this method lowers it again.
        if (flags == 0) Frames++;
        else Frames = 0;
        if (Frames > 21) {
            FPS = 30;
        }
        if (this.cmd == 2) {
            return;
        }
        if (cmd != 2892 && cmd != 2180) {
            Utils.log(1, TAG, deviceId + "--" + "cmd:" + cmd);
            return;
        }
        boolean isHard = false;
        if (cmd == 2892) {
            isHard = true;
        }
        // Adds and notifies under the queue's own monitor, so a consumer waiting on frame_all
        // wakes for each frame.
        synchronized (frame_all) {
            frame_all.add(new Frame(isHard ? 1 : 0, buf, buf.length, timestamp, flags));
            // A flags-129 frame is queued three times in total: once above and twice in this loop.
            // The Message with what set to cmd goes out after the third copy.
            if (flags == 129) {
                Utils.log(1, TAG, "收到起始帧-------------1");
                for (int i = 0; i < 2; i++) {
                    frame_all.add(new Frame(isHard ? 1 : 0, buf, buf.length, timestamp, flags));
                    if (i == 1) {
                        Message msg = new Message();
                        msg.what = cmd;
                        m_handlerActivity.sendMessage(msg);
                    }
                }
            }
            frame_all.notify();
            // When Utils.triggerPTZ is set, the frames ahead of the first flags-1 frame are
            // dropped. The trigger is cleared only when clearToIFram actually removed something,
            // so it stays armed until a trim succeeds.
            if (Utils.triggerPTZ) {
                if (clearToIFram()) Utils.triggerPTZ = false;
            }
        }
        if (flags == 1) {
            Iframe = new Frame(isHard ? 1 : 0, buf, buf.length, timestamp, flags);
        }
        // Each flags-129 frame becomes the new IFframe, which later rebuilds reuse, and a separate
        // message 129 is posted.
        if (flags == 129) {
            Message msg = new Message();
            msg.what = 129;
            m_handlerActivity.sendMessage(msg);
            IFframe = new Frame(isHard ? 1 : 0, buf, buf.length, timestamp, flags);
            Log.i("==>", "=====================视屏流起始I帧");
        }
        // A flags-1 frame is also parsed into recordConfigration. If its type differs from the
        // previous one, every queue is emptied and IFframe is queued twice so the new stream
        // starts from a start frame, then message 9729 is posted.
        if (flags == 1) {// 判断码流类型是否变化
            int typeBefore = recordConfigration.getType();
            Utils.log(1, "RecordConfigration", "recordConfigration-------------1" + " isH264:" + typeBefore);
            recordConfigration.getRecordConfigration(buf);
            Utils.log(1, "RecordConfigration", "recordConfigration-------------2" + " isH264:" + typeBefore);
            if (typeBefore != recordConfigration.getType()) {
                frameClear(TAG);
                // 放一个起始I帧
                if (IFframe != null) {
                    frame_all.add(IFframe);//码流更换 添加i帧
                    frame_all.add(IFframe);
                    Message msg = new Message();
                    msg.what = 9729;
                    m_handlerActivity.sendMessage(msg);
                }
                Utils.log(1, "RecordConfigration", "recordConfigration-------decodeChange------码流变化");
            }
        }


        // Every accepted frame ends with a message whose what is the reply code. A flags-129 frame
        // therefore posts three messages: cmd inside the loop, 129, and this one.
        Message msg = new Message();
        msg.what = cmd;
        m_handlerActivity.sendMessage(msg);
    }

    /**
     * Trims frame_all so that it starts at the first flags-1 frame, by counting the frames before
     * it and polling that many from the head. Example: flags [0,0,1,0] give index 2, two polls,
     * and the queue starts at the flags-1 frame; the method returns true. If the head already has
     * flags 1 (index 0) or no flags-1 frame exists (index equals the size), nothing is removed and
     * it returns false.
     */
    public boolean clearToIFram() {
        int lostFram = frame_all.size();
        boolean isSuc = false;
        Utils.log(Log.INFO, TAG, "#####ptz  2 frame count :" + frame_all.size());
        int index = 0;
        for (Frame mFrame : frame_all) {
            if (mFrame.getFrameHeader().flags == 1) {
                break;
            }
            index++;
        }
        if (index > 0 && index < frame_all.size()) {
            isSuc = true;
            for (int i = 0; i < index; i++)
                frame_all.poll();
            Utils.log(Log.INFO, TAG, "#####ptz  del  frame count :" + (lostFram - frame_all.size()) + " size:" + frame_all.size());
            // Logs only the new head and stops after one pass.
            for (Frame mframe : frame_all) {
                Utils.log(Log.INFO, TAG, "###ptz frame_all frame count :" + frame_all.size() + "   flage: " + mframe.getFrameHeader().flags);
                break;
            }
        }
        return isSuc;
    }

    /**
     * Rebuilds frame_all as IFframe, then Iframe twice, then the old frames from the first one
     * with non-zero flags onward. Iframe is added only when IFframe exists. Example: old flags
     * [0,0,1,0,0] with both frames set give [IFframe, Iframe, Iframe, 1, 0, 0].
     */
    public void addIframe() {// 把I帧放到队列最前面
        ConcurrentLinkedQueue<Frame> old = frame_all;
        frame_all = new ConcurrentLinkedQueue<Frame>();
        // Locks and notifies the new queue object, which is the one consumers see once the field
        // is reassigned.
        synchronized (frame_all) {
            if (IFframe != null) {
                frame_all.add(IFframe);
                if (Iframe != null) {
                    frame_all.add(Iframe);
                    frame_all.add(Iframe);
                }
            }
            Frame frame;
            int oldSize = old.size();
            boolean flag = false;
            // Reads only as many entries as the old queue held when the rebuild began; frames
            // added to the old queue after that point are discarded by the clear below.
            for (int i = 0; i < oldSize; i++) {
                frame = old.poll();

                if (flag == false) {
                    if (frame == null) continue;
                    if (frame.getFrameHeader().flags == 0) continue;//遇到非0 flags的帧后，切换flag开始添加frame
                    frame_all.add(frame);
                    flag = true;
                } else {
                    frame_all.add(frame);
                }
            }
            Utils.log(Log.INFO, TAG, "frame_all.size():" + frame_all.size());
            Utils.log(Log.INFO, TAG, "add addIframe out");
            frame_all.notify();
        }
        old.clear();

    }

    /**
     * Empties all six media queues; the tag only marks the caller in the log.
     */
    public void frameClear(String tag) {
        Utils.log(1, TAG, tag + "===" + "frameClear()");
        frame_all.clear();
        frame_audio.clear();
        frames.clear();
        frames_head.clear();
        frames_head2.clear();
        audio.clear();
    }

    /**
     * Dispatches one command reply by its code. The whole switch runs inside one try, so an
     * exception from a malformed reply, such as a non-numeric first field, is logged with its
     * stack and only that reply is lost.
     */
    public void callBack(int cmd, byte[] buf) throws IOException {
        try {
            String Resstr = null;
            switch (cmd) {
                case 2:
                    Utils.log(1, TAG, ":" + "Commond.DISCONNECT:" + deviceId + "--" + (buf != null ? new String(buf) : "null"));
                    break;
                // The first result field decides the outcome: 257 gives status 2, and 258 or 259
                // give status 5. Otherwise the second field is read as err: 255 means logged in,
                // and 3 gives status 2. Any other err leaves status unchanged. Message -6 with the
                // device id goes out in every case.
                case 68: {// 登录返回
                    Utils.log(1, TAG, "LOGIN_CMD login:" + deviceId);
                    String strResp = new String(buf);
                    Utils.log(1, TAG, "LOGIN_CMD login:" + strResp);
                    ArrayList<String> reArr = Commond.GET_CMD_RESULT(strResp, strResp.length());
                    int err = -1;
                    if (Integer.parseInt(reArr.get(0)) == 257) {
                        setStatus(2);
                    } else if (Integer.parseInt(reArr.get(0)) == 258 || Integer.parseInt(reArr.get(0)) == 259) {
                        setStatus(5);
                    } else {
                        try {
                            err = Integer.parseInt(reArr.get(1));
                        } catch (Exception e) {
                            Utils.log(Log.INFO, TAG, "LOGIN_CMD Integer.parseInt:" + strResp);
                            e.printStackTrace();
                        }
                        if (err == 255) {
                            // setStatus(3) sets both motion-detection flags true, which is why
                            // they are forced false below until replies 578 or 586 report the real
                            // state.
                            setStatus(3);
                            startHeartThread();
                            // Queries sent after login: picture, system info, either the infrared
                            // or the motion-detection settings depending on the device type, video
                            // info, cloud info, then battery queries that differ for battery
                            // device types.
                            CmdUtil.CMD_Get_CurrentPicture(index, 20);
                            CmdUtil.CMD_Get_SysInfo(index);
                            if (DevTypeUtil.isInfraredMachine(getDeviceIdType())) {
                                CmdUtil.CMD_GET_Iradcfg(index);
                            } else {
                                CmdUtil.CMD_Get_MotionDetect_Info(index);
                            }
                            CmdUtil.CMD_Get_Video_Info(index);

                            status_md_detect = false;
                            status_J07_md_detect = false;
                            CmdUtil.CMD_Get_Cloud_Info(index);
                            if (DevTypeUtil.isBatteryDevtype(getDeviceIdType())) {
                                CmdUtil.CMD_Get_Batvalue_Info(index);
                                CmdUtil.GET_ACTIVE_CMD(index);
                            } else {
                                CmdUtil.CMD_Get_Battery_Info(index);
                            }

                            // The cloud plan request runs on its own thread, so this callback does
                            // not wait on MQTT. It is sent only while the MQTT client is
                            // connected, and it uses the current MqttUtils.mqttMsgCount as its
                            // message id.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("==>", "========================发送云套餐请求1=");
                                    if (MqttUtils.client != null && MqttUtils.client.isConnected()) {
                                        CloudMealInfoGet cloudMealInfoGet = new CloudMealInfoGet();
                                        cloudMealInfoGet.setMsgid(MqttUtils.mqttMsgCount + "");
                                        if (cloudMealInfoGetBack == null) {
                                            cloudMealInfoGetBack = new CloudMealInfoGetBack();
                                            cloudMealInfoGetBack.setMsgid(MqttUtils.mqttMsgCount + "");
                                        }
                                        CloudMealInfoGet.DataBean dataBean = new CloudMealInfoGet.DataBean();
                                        dataBean.setCameraid(getDeviceId());
                                        cloudMealInfoGet.setData(dataBean);
                                        cloudMealInfoGet.setSrctopic(MqttUtils.SRCTOPIC);
                                        cloudMealInfoGet.setDesttopic("minimal/mainserver/pullmsg");
                                        MqttUtils.sentMessage(MqttManager.appTotic, cloudMealInfoGet);
                                    }
                                }
                            }).start();
                        } else if (err == 3) {
                            setStatus(2);
                        }
                    }
                    Message msg = new Message();
                    msg.what = -6;
                    msg.obj = getDeviceId();
                    m_handlerActivity.sendMessage(msg);
                    break;
                }
                // Three reply shapes post message 130. A JSON playnum gives arg1 4 with playnum in
                // arg2 and returns early. A short reply of at most 20 characters gives arg1 1 for
                // 259 or arg1 3 for 3841. A longer reply gives arg1 2 with the first field in
                // arg2.
                case 130: {// 当前视频模式
                    Resstr = new String(buf);
                    JSONObject jsonObject = CmdUtil.GET_CMD_RESULT(buf);
                    ArrayList<String> arr_video = Commond.GET_CMD_RESULT(Resstr, Resstr.length());
                    try {
                        // getString throws when playnum is absent, and the catch then lets control
                        // fall through to the short and long reply checks.
                        if (jsonObject.getString("playnum") != null) {
                            int playnum = Integer.parseInt(jsonObject.getString("playnum"));
                            Message msgvideo = new Message();
                            msgvideo.what = 130;
                            msgvideo.arg1 = 4;
                            msgvideo.arg2 = playnum;
                            m_handlerActivity.sendMessage(msgvideo);
                            return;
                        }
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, "playnum" + " result of " + "video_mode" + " dispose error " + "strResp_video" + ":" + Resstr);
                    }

                    if (Resstr.length() <= 20) {
                        try {
                            if (Integer.parseInt(arr_video.get(0)) == 259) {
                                Message msgvideo = new Message();
                                msgvideo.what = 130;
                                msgvideo.arg1 = 1;
                                m_handlerActivity.sendMessage(msgvideo);
                            }

                            if (Integer.parseInt(arr_video.get(0)) == 3841) {
                                Message msgvideo = new Message();
                                msgvideo.what = 130;
                                msgvideo.arg1 = 3;
                                m_handlerActivity.sendMessage(msgvideo);
                            }
                        } catch (Exception e) {
                            Utils.log(1, TAG, "VIDEO_REQ_CMD result of status_video dispose error");
                        }
                    } else {//大于20
                        try {
                            if (arr_video.size() >= 1) {
                                int paramitem = Integer.parseInt(arr_video.get(0));//更新码流
                                Message msg = new Message();
                                msg.what = 130;
                                msg.arg1 = 2;
                                msg.arg2 = paramitem;
                                m_handlerActivity.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            Utils.log(1, TAG, "VIDEO_REQ_CMD result of video_mode dispose error");
                        }
                    }
                    Utils.log(1, TAG, deviceId + "----" + "return " + cmd);
                    break;
                }
                case 134: {
                    Message msg = new Message();
                    msg.what = 134;
                    m_handlerActivity.sendMessage(msg);
                    Utils.log(1, TAG, deviceId + "----" + "return " + cmd);
                    break;
                }
                // Example: vinfo [{"xy":"1280x720","fps":"15"},{"xy":"640x360","fps":"25"}] leaves
                // resolution [1280x720, 640x360] and fps 25. Each entry overwrites fps in turn, so
                // the last non-empty value wins. An entry without xy or fps throws, and resolution
                // keeps only the entries read before it.
                case 136: {// 视频信息：分辨率和帧率
                    String strResp_videoinfo = new String(buf);
                    try {
                        JSONObject videoinfo = new JSONObject(strResp_videoinfo);
                        if (videoinfo.has("vinfo")) {
                            JSONArray jsonArrayx_array = videoinfo.getJSONArray("vinfo");

                            resolution.clear();
                            String tmpfps = "";
                            for (int i = 0; i < jsonArrayx_array.length(); i++) {
                                if (jsonArrayx_array != null && jsonArrayx_array.getJSONObject(i) != null) {
                                    JSONObject jsonObject2 = jsonArrayx_array.getJSONObject(i);
                                    String xy = (String) jsonObject2.get("xy");
                                    if (xy != null) resolution.add(xy);
                                    tmpfps = (String) jsonObject2.get("fps");
                                }
                                if (!"".equals(tmpfps))
                                    fps = Integer.parseInt(tmpfps);
                            }
                        }
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, deviceId + " GET_VIDEO_INFO_CMD js get error :" + e.toString());
                        for (int i = 0; i < e.getStackTrace().length; i++) {
                            Utils.log(Log.INFO, TAG, " " + e.getStackTrace()[i]);
                        }
                    }
                    break;
                }
                // Posts message 258 with arg1 1 only when the first result field is 1024; any
                // other value posts nothing.
                case 258: {
                    String strResp = new String(buf);
                    if (Integer.parseInt(Commond.GET_CMD_RESULT(strResp, strResp.length()).get(0)) == 1024) {
                        Message msg = new Message();
                        msg.what = 258;
                        msg.arg1 = 1;
                        m_handlerActivity.sendMessage(msg);
                    }
                    break;
                }
                // m1_enable "1" sets the flag true, any other value false, and a missing key
                // leaves it unchanged. The raw reply text is forwarded in every case.
                case 578: {// 移动侦测
                    try {
                        JSONObject jsonObject = CmdUtil.GET_CMD_RESULT(buf);
                        if (jsonObject.has("m1_enable")) {
                            if (jsonObject.getString("m1_enable").equals("1")) {
                                status_md_detect = true;
                            } else {
                                status_md_detect = false;
                            }
                        }
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, "GET_MD_CMD js get error");
                    }
                    Message msgMD = new Message();
                    msgMD.what = cmd;
                    msgMD.obj = new String(buf);
                    m_handlerActivity.sendMessage(msgMD);
                    break;
                }
                case 586: {
                    try {
                        JSONObject jsonObject = CmdUtil.GET_CMD_RESULT(buf);
                        if (jsonObject.has("enable")) {
                            if (jsonObject.getString("enable").equals("1")) {
                                status_J07_md_detect = true;
                            } else {
                                status_J07_md_detect = false;
                            }
                        }
                    } catch (Exception e) {

                    }
                    Message msgMDJ07 = new Message();
                    msgMDJ07.what = cmd;
                    msgMDJ07.obj = new String(buf);
                    m_handlerActivity.sendMessage(msgMDJ07);
                    break;
                }
                // Each field is read in its own try, so one bad field does not stop the others
                // from being applied.
                case 706: {// 系统信息
                    JSONObject jsonObject1 = CmdUtil.GET_CMD_RESULT(buf);
                    Log.i("==>", "==========js2=" + jsonObject1);
                    try {
                        if (jsonObject1.has("sdkver")) {
                            try {
                                deviceType = Integer.parseInt(jsonObject1.getString("sdkver"));
                            } catch (Exception e) {
                                deviceType = 0;
                                Utils.log(1, TAG, "deviceType set fail");
                            }
                        }
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, "GET_SYSINFO_CMD" + " " + " sdkver js get error");
                    }
                    try {
                        if (jsonObject1.has("swver")) {
                            try {
                                String JsonStr = jsonObject1.getString("swver");
                                String[] Arr = JsonStr.split("[.]");
                                setType_Major(Integer.parseInt(Arr[0]));
                                setType_Sub(Integer.parseInt(Arr[1]));
                                setType_Dev(Integer.parseInt(Arr[2]));
                                setVersion_Software(Integer.parseInt(Arr[3]));
                            } catch (Exception e) {
                                Utils.log(1, TAG, "swver set fail");
                            }
                        }
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, "GET_SYSINFO_CMD" + " swver js get error");
                    }
                    try {
                        if (jsonObject1.has("hwver")) {
                            try {
                                setCapability_Hardware(jsonObject1.getString("hwver").toCharArray());
                            } catch (Exception e) {
                                Utils.log(1, TAG, "hwver set fail");
                            }
                        }
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, "GET_SYSINFO_CMD" + " hwver js get error");
                    }

                    try {
                        if (jsonObject1.has("isomar")) {
                            try {
                                setDevIsomar(jsonObject1.getInt("isomar"));
                            } catch (Exception e) {
                                Utils.log(1, TAG, "isomar set fail");
                            }
                        }
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, "GET_SYSINFO_CMD" + " hwver js get error");
                    }
                    try {
                        if (jsonObject1.has("model")) {
                            model = jsonObject1.getString("model");
                        }
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, "GET_SYSINFO_CMD" + " model js get error");
                    }
                    try {
                        if (jsonObject1.has("softVersion")) {
                            softVersion = jsonObject1.getString("softVersion");
                        }
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, "GET_SYSINFO_CMD" + " softVersion js get error");
                    }
                    break;
                }
                case 754:// 查询激活
                    Log.i("==>", "查询激活=" + new String(buf));
                    new String(buf).contains("status=\"1\"");
                    break;
                case 756:
                    Log.i("==>", "激活=" + new String(buf));
                    break;
                // A parsable powerLevel updates battery and posts -6 so the device list refreshes.
                // Any exception sets battery back to -1 and posts nothing.
                case 780:// 电量
                    try {
                        JSONObject jsonObject = CmdUtil.GET_CMD_RESULT(buf);
                        Utils.log(Log.INFO, TAG, deviceId + " " + "battery get :" + jsonObject.toString());
                        if (jsonObject.has("powerLevel")) {
                            battery = Integer.parseInt(jsonObject.getString("powerLevel"));
                            Utils.log(Log.INFO, TAG, "battery :" + battery);
                            Message msg = new Message();
                            msg.what = -6;
                            msg.obj = getDeviceId();
                            m_handlerActivity.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        battery = -1;
                        Utils.log(Log.INFO, TAG, "battery get error");
                    }
                    break;
                // Only replies of at most 20 characters are examined. A first field of 265 posts
                // arg1 0, 3331 posts arg1 1 and 3330 posts arg1 2. An unparsable field leaves
                // status_record at 0, and nothing is posted.
                case 842: {// 录像状态
                    Utils.log(1, TAG, "DI:" + "Commond.REC_REQ");
                    String strResp_rec = new String(buf);
                    ArrayList<String> arr = Commond.GET_CMD_RESULT(strResp_rec, strResp_rec.length());
                    strResp_rec.contains("replay");

                    if (strResp_rec.length() <= 20) {
                        int status_record = 0;
                        try {
                            status_record = Integer.parseInt(arr.get(0));
                        } catch (Exception e) {
                            Utils.log(Log.INFO, TAG, "DI:" + "Commond.Commond.REC_REQ" + " <20-[0]:" + arr.get(0));
                        }
                        if (status_record == 265) {
                            Message message_rec = new Message();
                            message_rec.arg1 = 0;
                            message_rec.what = cmd;
                            m_handlerActivity.sendMessage(message_rec);
                        }

                        if (status_record == 3331) {
                            Message message_rec = new Message();
                            message_rec.what = cmd;
                            message_rec.arg1 = 1;
                            m_handlerActivity.sendMessage(message_rec);
                        }
                        if (status_record == 3330) {
                            Message message_rec = new Message();
                            message_rec.what = cmd;
                            message_rec.arg1 = 2;
                            m_handlerActivity.sendMessage(message_rec);
                        }
                    }
                    Utils.log(1, TAG, "DI:" + "Commond.REC_REQ");
                    break;
                }
                case 868:// 云信息
                    try {
                        String mString = new String(buf);
                        cloudInfo = JSON.parseObject(mString, CloudInfo.class);
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, deviceId + " " + "GET_CLOUD_INFO_CMD" + " js get error :" + new String(buf));
                        Utils.log(Log.INFO, TAG, deviceId + " " + "GET_CLOUD_INFO_CMD" + " js get error :" + e.toString() + "====" + new String(buf));
                    }
                    break;
                case 906: {
                    String cloudRespGetnewpushmsg = new String(buf);
                    Utils.log(1, TAG, getDeviceId() + "推送短视频:" + cloudRespGetnewpushmsg);
                    break;
                }
                case 2118:// 心跳返回
                    // The heartbeat reply resets the miss counter of the heart thread that sent it.
                    heartThread.setCount(0);
                    break;
                case 2180:
                    // Buffers arrive as reply code 2180 here and are posted with an empty Message
                    // whose what is 0.
                    frames.add(buf);
                    m_handlerActivity.sendMessage(new Message());
                    Utils.log(1, TAG, "DI:Commond.VIDEO_TRNS");
                    break;
                // The 14-byte name is parsed with pattern yyyyMMddHHmmss. A buffer shorter than 14
                // bytes fails on the array size and is dropped by the outer catch.
                case 2186: {// 推送短视频：前14字节为时间，其余为mp4数据
                    Utils.log(1, TAG, " 推送短视频" + getDeviceId() + "length:" + buf.length);
                    byte[] nameBytes = new byte[14];
                    byte[] videoBytes = new byte[buf.length - 14];
                    System.arraycopy(buf, 0, nameBytes, 0, 14);
                    System.arraycopy(buf, 14, videoBytes, 0, buf.length - 14);
                    String fileName = new String(nameBytes);
                    String path = Manager.Path_push + File.separator + fileName + ".mp4";
                    Utils.log(1, TAG, " 推送短视频:" + path);
                    // The file is written only when the resolved path sits directly in the push
                    // folder.
                    if (!isInPushFolder(path)) {
                        Utils.log(Log.INFO, TAG, " push video name rejected:" + fileName);
                        break;
                    }
                    try {
                        devicePVfos = new FileOutputStream(path);
                        devicePVfos.write(videoBytes);
                        Utils.log(1, TAG, deviceId + ":callBack()推送视频存储成功");
                        Message msg = new Message();
                        msg.what = cmd;
                        // The time label is reformatted to MM-dd HH:mm:ss. If the name does not
                        // parse, the exception comes after the file was written, so the file stays
                        // but no message is posted.
                        msg.obj = new PushVideo(path,
                                new SimpleDateFormat("MM-dd HH:mm:ss")
                                        .format(new Date(new SimpleDateFormat("yyyyMMddHHmmss").parse(fileName).getTime())));
                        m_handlerActivity.sendMessage(msg);
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, " " + e.getMessage());
                    } finally {
                        devicePVfos.close();
                    }
                    break;
                }
                case 2244:
                case 2906: {// 音频
                    if (webRtcNS != null) {
                        try {
                            // Noise reduction writes into a new buffer of the same length. If it
                            // throws, that audio buffer is dropped instead of being queued raw,
                            // but the message is still posted.
                            byte[] denoised = new byte[buf.length];
                            webRtcNS.NoiseReductionTransition(buf, buf.length, denoised);
                            audio.add(denoised);
                        } catch (Exception e) {
                            Log.e(TAG, " " + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        audio.add(buf);
                    }
                    Message msg = new Message();
                    msg.what = cmd;
                    m_handlerActivity.sendMessage(msg);
                    break;
                }
                // Overwrites Path_pic/devicePic with the reply bytes. The message is posted even
                // when the write failed.
                case 2434: {// 设备图片
                    try {
                        Utils.log(1, TAG, " 图片：" + getDeviceId());
                        devicePicfos = new FileOutputStream(Manager.Path_pic + File.separator + devicePic);
                        devicePicfos.write(buf);
                        Utils.log(1, TAG, deviceId + ":callBack()图片更新成功");
                    } catch (Exception e) {
                        Utils.log(Log.INFO, TAG, " " + e.getMessage());
                    } finally {
                        devicePicfos.close();
                    }
                    Message msg = new Message();
                    msg.what = cmd;
                    m_handlerActivity.sendMessage(msg);
                    break;
                }
                case 2892:
                    frames.add(buf);
                    m_handlerActivity.sendMessage(new Message());
                    Utils.log(1, TAG, "DI:Commond.REC_VIDEO_TRNS");
                    break;
                // Hands a disconnect to SendCmd instead of disconnecting on this callback's
                // thread.
                case 61440:
                    Utils.log(1, TAG, "Commond.DISCONNECT_CMD: 断开连接id：" + getDeviceId());
                    setCmd(2);
                    break;
                case 65535:
                    frames_head.add(buf);
                    break;
                // Logs the history list, then falls through to the generic branch below.
                case 856:
                    Utils.log(1, TAG, "Commond.GET_REC_HISTORY--回放列表获取:" + new String(buf));
                    // 继续按通用返回转发
                case 200:
                case 202:
                case 514:
                case 516:
                case 518:
                case 520:
                case 580:
                case 582:
                case 588:
                case 642:
                case 644:
                case 646:
                case 648:
                case 650:
                case 652:
                case 654:
                case 712:
                case 718:
                case 720:
                case 722:
                case 724:
                case 728:
                case 730:
                case 732:
                case 734:
                case 736:
                case 742:
                case 744:
                case 746:
                case 748:
                case 750:
                case 752:
                case 758:
                case 760:
                case 762:
                case 764:
                case 774:
                case 776:
                case 782:
                case 784:
                case 786:
                case 834:
                case 836:
                case 846:
                case 848:
                case 854:
                case 860:
                case 866:
                case 870:
                case 872:
                case 874:
                case 878:
                case 880:
                case 882:
                case 884:
                case 908:
                case 910:
                case 1106:
                case 1108:
                case 1110:
                case 1112:
                case 1114:
                case 1116: {
                    // Generic forwarding: the Handler receives the reply code as what and the
                    // reply text as obj.
                    Log.i("==>", "55555555555555555555555555555555555555555===" + new String(buf));
                    Message msg = new Message();
                    msg.what = cmd;
                    msg.obj = new String(buf);
                    m_handlerActivity.sendMessage(msg);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            Utils.log(Log.INFO, TAG, " " + e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(Log.INFO, TAG, " " + e.getStackTrace()[i]);
            }
            e.printStackTrace();
        }

    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. A file name
     * containing a separator or ".." resolves to a different parent folder, and the method returns
     * false. It returns true only when the parent is exactly the push folder.
     */
    private static boolean isInPushFolder(String path) throws IOException {
        File pushDir = new File(Manager.Path_push + File.separator).getCanonicalFile();
        File parent = new File(path).getCanonicalFile().getParentFile();
        return parent != null && parent.equals(pushDir);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDevicePass() {
        return devicePass;
    }

    public void setDevicePass(String devicePass) {
        this.devicePass = devicePass;
    }

    public String getDevicePic() {
        return devicePic;
    }

    public void setDevicePic(String devicePic) {
        this.devicePic = devicePic;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * -1 and 2 clear both motion-detection flags and reset battery to unknown. Every other status
     * sets both flags true, which callers such as the login path then override.
     */
    public void setStatus(int status) {
        if (status == -1 || status == 2) {
            status_md_detect = false;
            status_J07_md_detect = false;
            battery = -1;

        } else {
            status_md_detect = true;
            status_J07_md_detect = true;
        }
        this.status = status;
    }

    public FileOutputStream getDevicePicfos() {
        return devicePicfos;
    }

    public void setDevicePicfos(FileOutputStream devicePicfos) {
        this.devicePicfos = devicePicfos;
    }

    public boolean isEncryptCardable() {
        return encryptCardable;
    }

    public void setEncryptCardable(boolean encryptCardable) {
        this.encryptCardable = encryptCardable;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Handler getM_handlerActivity() {
        return m_handlerActivity;
    }

    public void setM_handlerActivity(Handler m_handlerActivity) {
        this.m_handlerActivity = m_handlerActivity;
    }

    public void setImageLiveType(int imageLiveType) {
        this.imageLiveType = imageLiveType;
    }

    public int getImageLiveType() {
        return imageLiveType;
    }

    public int getImageRecType() {
        return imageRecType;
    }

    public void setCmd(int cmd) {
        if (1 == cmd) {
            // A connect request re-enables automatic reconnects, which SendCmd schedules only
            // while apWill is set and the device is not paused.
            apWill = true;
        }
        // The command is set and notified under the monitor the sender waits on, so the sender
        // either sees it before it waits or is woken by the notify.
        synchronized (r) {
            this.cmd = cmd;
            r.notify();
        }
    }

    /**
     * Marks the sender not alive and wakes it. If a command is pending, the sender handles it once
     * more, then leaves its loop and runs its teardown.
     */
    public void setThreadInterrupt() {
        sendThread.setAlive(false);
        Utils.log(1, TAG, "---------0-------" + deviceId);
        synchronized (r) {
            r.notify();
        }
    }


    public int getBatstate() {
        return batstate;
    }

    public void setBatstate(int batstate) {
        this.batstate = batstate;
    }

    /**
     * Pausing disconnects and, because pause is set, blocks the automatic reconnect that a
     * disconnect would otherwise schedule. Resuming clears pause and connects.
     */
    public void setPause(boolean pause) {
        if (pause) {
            Log.i("==>", "============================================================getIndex()=" + getIndex() + "==did=" + deviceId);
            this.pause = true;
            setCmd(2);
        } else {
            this.pause = false;
            setCmd(1);
        }
    }

    /**
     * When the active network is connected or connecting but is not Wi-Fi, shows a confirmation
     * dialog. The context must be an Activity, because the "no" button finishes it.
     */
    public void getnetstatus(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conn.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            if (netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                al = new MyAlertDialog(context, context.getResources().getString(R.string.net_alert), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
                al.setNoClickListener(new myonlick(context));
                al.show();
            }
        }
    }

    MyAlertDialog al;

    public void ScreenOpen() {
        screenswich = true;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Handles the "no" button: finishes the activity that opened the dialog, then dismisses the
     * dialog held in al.
     */
    class myonlick implements View.OnClickListener {
        Context context;

        public myonlick(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            ((Activity) context).finish();
            al.getDialog().dismiss();
        }
    }

    /**
     * Reuses a running heart thread by resetting its miss count and alive flag. A thread that has
     * ended cannot be restarted, so a new one is created.
     */
    public void startHeartThread() {
        if (heartThread != null && heartThread.isAlive()) {
            heartThread.init();
        } else {
            heartThread = new HeartThread();
            heartThread.start();
        }
    }

    public void stopHeartThread() {
        if (heartThread != null) {
            heartThread.setAlive(false);
        }
    }

    /**
     * Sends heartbeat 2118 once a second. count holds the number of sends since the last reply,
     * and reply 2118 in callBack resets it to 0.
     */
    public class HeartThread extends Thread {
        private String hello = "hello";
        private boolean bLive;
        private int count;

        HeartThread() {
            init();
        }

        public void init() {
            setCount(0);
            setAlive(true);
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setAlive(boolean bLive) {
            this.bLive = bLive;
        }

        @Override
        public void run() {
            int ret = 0;
            Utils.log(1, TAG, deviceId + "----------------------heartThread is start ");
            while (bLive) {
                // The shared lock keeps each heartbeat send from interleaving with other users of
                // the same lock.
                lock.lock();
                ret = NetCore.NMSendCmd(getIndex(), 2118, hello, hello.length());
                if (ret >= 0) count++;
                lock.unlock();
                // Gives up after more than HEART_TIMEOUT unanswered sends or on a failed send. It
                // hands a disconnect to SendCmd and posts message 3 only when no device is
                // selected (workDev -1) or this device is the selected one.
                if (count > HEART_TIMEOUT || ret < 0) {

                    setCmd(2);
                    if (Utils.workDev == -1 || MainActivity.list.get(Utils.workDev).deviceId.equals(deviceId)) {
                        Message msg = new Message();
                        msg.what = 3;
                        m_handlerActivity.sendMessage(msg);
                    }
                    this.bLive = false;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Utils.log(1, TAG, deviceId + "----------------------heartThread is finish ");
        }
    }

    class muxerObj {
        boolean flag = false;

        muxerObj() {
            flag = false;
        }

    }

    /**
     * Runs commands posted through setCmd, one per pass, on its own thread so NetCore connects do
     * not block the caller. A Timer queues the retry connects.
     */
    public class SendCmd extends Thread {
        DeviceInfo ipc;
        boolean bAlive;
        muxerObj r;

        SendCmd(DeviceInfo ipc, muxerObj r) {
            this.ipc = ipc;
            bAlive = true;
            this.r = r;
        }

        public void setAlive(boolean alive) {
            bAlive = alive;
        }

        @Override
        public void run() {
            int ret;
            Timer timer = new Timer();
            while (bAlive) {
                synchronized (r) {
                    try {
                        // The sender parks here until setCmd or setThreadInterrupt calls notify on
                        // the same muxerObj. A command set during the last pass is handled at once.
                        if (cmd == 0) r.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (cmd == 0) {
                    Utils.log(1, TAG, "DVSendCmd__continue:=" + ipc.getDeviceId());
                    continue;
                }
                int handled = cmd;
                try {
                    switch (handled) {
                        case 1:// 连接
                            // A connect is skipped while status is 3 or 4; message -6 refreshes
                            // the device list instead.
                            if (status != 3 && status != 4) {
                                NetCore.NMDisConnect(getIndex());// 连接前先断开之前的连接
                                String id = getDeviceId().trim();
                                // For ids containing SST, the six characters at positions 5 to 10
                                // are read as a number, raised by 7700 and written back
                                // zero-padded to six digits. Example: "SSTAB001234" becomes
                                // "SSTAB008934". A non-numeric part is logged and the id is left
                                // unchanged.
                                if (getDeviceId().contains("SST")) {
                                    try {
                                        String devNum = id.substring(5, 11);
                                        int a = Integer.parseInt(devNum);
                                        a += 7700;
                                        DecimalFormat df = new DecimalFormat("000000");//使用DecimalFormat类的format()对数字a进行格式化
                                        id = id.replace(devNum, df.format(a));
                                    } catch (Exception e) {
                                        Utils.log(Log.INFO, TAG, "" + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                                int newIndex = NetCore.NMConnect(id, ipc);
                                Utils.log(1, TAG, "Index of NMConnect:" + newIndex + "----" + id);
                                // A failed connect resets status and index. A retry connect
                                // follows after 1500 ms while apWill is set and the device is not
                                // paused.
                                if (newIndex < 0) {
                                    setStatus(-1);
                                    setIndex(-1);
                                    if (apWill && (!pause)) {
                                        timer.schedule(new TimerTask() {
                                            public void run() {
                                                setCmd(1);
                                            }
                                        }, 1500);
                                    }
                                } else {
                                    setIndex(newIndex);
                                    Log.i("==>", "======================================index状态=" + getIndex());
                                    Utils.log(1, TAG, "Commond.LOGIN_CMD_BODY id:" + ipc.getDeviceId());
                                    // The login reply comes back through callBack with code 68,
                                    // which sets the final status and starts the heartbeat.
                                    String strReq = Commond.LOGIN_CMD_BODY(getDevicePass());
                                    ret = NetCore.NMSendCmd(newIndex, 68, strReq,
                                            strReq.length());
                                    Utils.log(1, TAG, "ret:" + ret);
                                    if (ret < 0) {
                                        stopHeartThread();
                                        NetCore.NMDisConnect(getIndex());// 登录请求发送失败则断开
                                        setStatus(-1);
                                        setIndex(-1);
                                    }
                                }
                            } else {
                                Utils.log(1, TAG, "已经在线。。。" + ipc.getDeviceId());
                                Message msg_disconnect = new Message();
                                msg_disconnect.what = -6;
                                msg_disconnect.obj = getDeviceId();
                                m_handlerActivity.sendMessage(msg_disconnect);
                            }
                            break;
                        case 2:// 断开
                            Utils.log(1, TAG, "NetCore.DISCONNECT id:" + ipc.getDeviceId());
                            stopHeartThread();
                            NetCore.NMDisConnect(getIndex());

                            // Status 2 and 5 come from login replies and survive the disconnect,
                            // so the UI can still read why the login ended.
                            if (status != 2 && status != 5) {
                                setStatus(-1);
                            }
                            setIndex(-1);
                            if (m_handlerActivity != null) {
                                Message msg_disconnect = new Message();
                                msg_disconnect.what = 3;
                                m_handlerActivity.sendMessage(msg_disconnect);
                            } else {
                                Utils.log(1, TAG, "DVSendCmd__m_handlerActivity is null:=" + ipc.getDeviceId());
                            }
                            // Schedules an immediate reconnect. Its setCmd(1) usually lands during
                            // this pass and is kept by the reset below.
                            if (apWill && (!pause)) {
                                timer.schedule(new TimerTask() {
                                    public void run() {
                                        Utils.log(1, TAG, "----TimerTask---disconnect--");
                                        setCmd(1);
                                    }
                                }, 0);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Utils.log(Log.INFO, TAG, "DVSendCmd into switch error:=" + ipc.getDeviceId() + "-----" + e.getMessage());
                    e.printStackTrace();
                }
                // The handled command is reset after its pass. A different command set during the
                // pass, such as the reconnect a disconnect queues, is kept for the next pass.
                synchronized (r) {
                    if (cmd == handled) cmd = 0;
                }
            }
            // Teardown after the loop: disconnects and resets the state. Cancelling the timer also
            // drops any retry connect still waiting.
            stopHeartThread();
            NetCore.NMDisConnect(getIndex());
            setStatus(-1);
            setIndex(-1);

            timer.cancel();
            Utils.log(1, TAG, "DVSendCmd thread end:" + ipc.getDeviceId());
        }
    }

    public int getType_Major() {
        return Type_Major;
    }

    public DeviceInfo setType_Major(int type_Major) {
        Type_Major = type_Major;
        return this;
    }

    public int getType_Sub() {
        return Type_Sub;
    }

    public DeviceInfo setType_Sub(int type_Sub) {
        Type_Sub = type_Sub;
        return this;
    }

    public int getType_Dev() {
        return Type_Dev;
    }

    public DeviceInfo setType_Dev(int type_Dev) {
        Type_Dev = type_Dev;
        return this;
    }

    public char[] getCapability_Hardware() {
        return Capability_Hardware;
    }

    public DeviceInfo setCapability_Hardware(char[] capability_Hardware) {
        Capability_Hardware = capability_Hardware;
        return this;
    }

    public int getVersion_Software() {
        return Version_Software;
    }

    public DeviceInfo setVersion_Software(int version_Software) {
        Version_Software = version_Software;
        return this;
    }

    public DeviceInfo setDevIsomar(int isomar) {
        this.isomar = isomar;
        return this;
    }

    public int getDevIsomar() {
        return isomar;
    }

    /**
     * Pairs a frame's bytes with a MediaCodec.BufferInfo holding offset 0, size, timestamp and
     * flags. The array is stored by reference, so the three copies queued for a flags-129 frame
     * share one buffer.
     */
    public class Frame {
        private MediaCodec.BufferInfo frameHeader;  //帧头
        private byte[] frameBuffer = null;             //帧body
        private int frame_type;

        public Frame(int frame_type, byte[] frameBuffer, int buff_szie, long timestamp, int flags) {
            frameHeader = new MediaCodec.BufferInfo();
            frameHeader.set(0, buff_szie, timestamp, flags);
            setFrameBuffer(frameBuffer);
            this.setFrame_type(frame_type);
        }

        public MediaCodec.BufferInfo getFrameHeader() {
            return frameHeader;
        }

        public byte[] getFrameBuffer() {
            return frameBuffer;
        }

        public void setFrameBuffer(byte[] frameBuffer) {
            this.frameBuffer = frameBuffer;
        }

        public int getFrame_type() {
            return frame_type;
        }

        public void setFrame_type(int frame_type) {
            this.frame_type = frame_type;
        }
    }

    /**
     * Number of consecutive flags-0 frames seen by the four-argument callBack.
     */
    private int Frames = 0;
    public int FPS = 15;
    /**
     * Automatic reconnects run only while this is true and pause is false; setCmd(1) sets it.
     */
    public boolean apWill = true;
    /**
     * Set by setPause; blocks the automatic reconnects in SendCmd while true.
     */
    public boolean pause = false;
}
