/*
 * Keeps push-notification subscriptions for camera device IDs by talking to remote servers through
 * the NDT_API and DPS_API libraries. Construction starts a background thread that reloads the
 * saved DPS token and runs Initialize_All. That method initializes both libraries, acquires and
 * stores a token if none is saved, starts a service, asks a query server for the subscribe-server
 * list (parsed by Split_String into SubNum, SubDID and UTCTServerTime) and checks the current
 * subscription. Subscribe, unsubscribe and check calls build a key=value command, encrypt it with
 * iPNStringEncDec, send it to the listed servers in turn and parse the decrypted reply, reporting
 * to noticeHandler with what 0 for a check, 1 for subscribe and 2 for unsubscribe. Subscribe and
 * unsubscribe calls made before Split_String has run see SubNum 0 and report failure without
 * sending anything.
 */
package com.lansatro.camera.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.torbemex.ppcs_api.DPS_API;
import com.lansatro.file.TextUtil;
import com.ndt.ppcs_api.NDT_API;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;


/**
 * Most callers get the single shared instance through getInstance; several fields are static, so
 * the device ID, context and tokens are shared even between separately constructed objects.
 */
public class NoticeUtil {
    /**
     * Server address, port and key given to DPS_Initialize, both in the first initialization and
     * in the restart after a failed token request.
     */
    public static String dps_server = "203.0.113.10";
    public static int dps_port = 32750;
    public static String dps_key = "YOUR_DPS_KEY";
    /**
     * Loaded from the SharedPreferences key DPS_TOKEN by the constructor thread; when it is empty,
     * Initialize_All requests a new one and saves it there. It is the INFO value of the DPS-agent
     * commands sent from Initialize_All and checkSubscribe.
     */
    public static String DPS_token = "";
    /**
     * Device ID that Initialize_All queries and checks; the constructor, getInstance and setGdid
     * replace it only with non-null values.
     */
    public static String gDID = "INEW-000003-BYRYY";
    public static String gAPP_Name = "iEagleCam";
    /**
     * Push token sent as INFO by the methods whose names end in 2, each of which returns before
     * any network work while it is empty.
     */
    public static String HuaweiToken = "";
    private static String FILENAME = "DPS_Log.txt";
    /**
     * Static, so getInstance can swap in a new Context for the existing instance; Initialize_All
     * uses it for preferences and to start the service.
     */
    private static Context context;
    /**
     * volatile so that the double-checked locking in getInstance sees a fully built object.
     */
    private static volatile NoticeUtil instance=null;
    /**
     * When true, isHuaWei returns false without reading any system property.
     */
    private static boolean isGoogle = false;
    /**
     * Passed as the last argument of every NDT_PPCS_SendTo call.
     */
    private int mode = 1;
    String TAG = "NoticeUtil_DPS";
    public static boolean WRITE_LOG_TO_FILE = true;

    /**
     * Passed together with initString to NDT_PPCS_Initialize.
     */
    private String aes128key = "YOUR_DPS_KEY";
    private String initString = "EBGDEJBJKDJMGAJMEJGNFPEAHNMMHCJIGFEMBPHHBBNCLLOCCBEIHMOLCOKDJBPOALMOKCGBONJGBFHEJBIEMMAJJIPHAP";
    /**
     * Query servers tried by WiPN_Query; the first one is picked at random and the rest follow in
     * order, wrapping around at the end.
     */
    private final String QueryDID[] = {"INEW-000003-BYRYY", "INEW-000004-HMJZD", "INEW-000005-HTHEH", "INEW-000006-XCCEH",
            "INEW-000007-CEVKC", "INEW-000008-MJTFP"};

    /**
     * Encrypts each outgoing command and decrypts each reply with gEncDecKey.
     */
    private WiPN_StringEncDec iPNStringEncDec = new WiPN_StringEncDec();
    /**
     * The same key encrypts every command and decrypts every reply in this class, so both ends
     * must use it.
     */
    private String gEncDecKey = "YOUR_DPS_KEY";//安全连接秘钥-小于16字节
    /**
     * Sent as the CH field of every command and compared with the channel strings in
     * gSubscribed_DID_CH; nothing in this class assigns it, so it stays 0.
     */
    private long gEventCH = 0;//告警绑定通道
    /**
     * Rebuilt by the check methods from the List= field of a reply; the values are channel strings
     * that callers pass through Integer.parseInt, so a non-numeric channel throws there.
     */
    Map<String, String> gSubscribed_DID_CH = new HashMap<String, String>();//订阅成功的DID与通道信息
    int count = 0;//重复发送查询次数
    /**
     * Handle of the query in progress; WiPN_Query resets it to -1 on entry and returns its final
     * value.
     */
    private int QueryHandle = -1;//DPS查询句柄
    /**
     * Shared by every subscribe, unsubscribe and check request; the doOnError actions close
     * whatever handle it holds when the background work throws.
     */
    private int SubHandle = -1;//订阅句柄
    /**
     * Receives every result Message; each send is skipped while it is null, so without setHandler
     * the results only reach the log.
     */
    public Handler noticeHandler = null;

    private PowerManager.WakeLock wakeLock = null;
    /**
     * Decrypted reply of the last WiPN_Query; Initialize_All parses it only when "Subs=" is found
     * after its first character.
     */
    private String QSResponse = "";
    private String SubServerResponse = "";
    /**
     * Subscribe-server IDs and their announced count, both written by Split_String. SubNum comes
     * from the number in the reply and SubDID from the IDs listed after it, so the two can differ;
     * each request therefore checks index < SubDID.length before sending.
     */
    private String SubDID[] = null;
    private int SubNum = 0;
    /**
     * Server clock in seconds, parsed from the hex UTCT field of each reply, and the local time in
     * milliseconds at which the last reply arrived. Each command sends UTCTServerTime plus the
     * whole seconds elapsed since gRecvTime; for example 4096 with 7500 ms elapsed sends 4096 + 7
     * = 4103, written as 0x1007.
     */
    private long UTCTServerTime;
    private long gRecvTime;

    /**
     * ndtInitSuccess and dpsInitSuccess let a rerun of Initialize_All skip library setup that
     * already worked; querySuccess gates the subscription check; gDID_Subscribed is cleared when
     * each check starts and set when the DID is found; tokenRetrying limits the recursive rerun of
     * Initialize_All to one level.
     */
    private boolean ndtInitSuccess = false;
    private boolean dpsInitSuccess = false;
    private boolean querySuccess = false;
    private boolean gDID_Subscribed = false;
    private boolean tokenRetrying = false;

    /**
     * Stores the context in the static field and moves the slow startup work to a new thread, so
     * the constructor returns before initialization ends and callers can see an empty DPS_token or
     * SubNum 0 until it finishes.
     */
    public NoticeUtil(Context context,String did_thirdparty){
        if(did_thirdparty!=null){
            gDID  = did_thirdparty;
        }

        this.context = context;

        new Thread(new Runnable() {
            @Override
            public void run() {
                updateLog("init into");
                // Mode 0 is the private preferences mode; the file is named after gAPP_Name, the
                // same file Initialize_All writes the token into.
                SharedPreferences settings = NoticeUtil.context.getSharedPreferences(gAPP_Name, 0);
                // A missing key gives an empty token, which makes Initialize_All acquire a new
                // one.
                DPS_token = settings.getString("DPS_TOKEN",  "");
                showApi();
                // Runs the whole startup sequence on this thread, including its blocking network
                // waits.
                Initialize_All();
                updateLog("init out");
            }
        }).start();

    }

    /**
     * Only the first call constructs the object and starts initialization; later calls update gDID
     * when did is non-null and replace the context, but do not rerun Initialize_All.
     */
    public static NoticeUtil getInstance(Context context,String did){
        if(instance==null){
            synchronized (NoticeUtil.class){
                if(instance==null){
                    instance = new NoticeUtil(context,did);
                    Utils.log(1,"NoticeUtil_DPS","----------did:"+did);
                }
            }
        }else {
            if(did!=null){
                gDID = did;
            }
            NoticeUtil.context = context;
            Utils.log(1,"NoticeUtil_DPS","set--------did:"+did);
        }
        return instance;
    }

    /**
     * Sends nothing; the new ID is used by later runs of Initialize_All.
     */
    public void setGdid(String did){
        if(did!=null){
            gDID = did;
        }
    }

    /**
     * Handler that receives the result Messages described for noticeHandler.
     */
    public void setHandler(Handler handler){
        noticeHandler = handler;
    }

    /*******************************************************************
     * Function name    : WiPN_Subscribe
     ** Return           : 0, the result is reported through noticeHandler (what = 1)
     *<p>
     ** Parameters       : DID: DeviceID
     *<p>
     * Description      : 订阅推送
     *******************************************************************/
    public int WiPN_Subscribe(final String did, final String dps_token) {
        // Returns 0 at once; the network exchange runs on an RxJava io thread and reports through
        // noticeHandler with what 1. arg1 is 1 on an OK reply and -1 on any other RET value. It is
        // 0, with arg2 holding the last result, once every server has been tried without an OK, so
        // a refusal can be followed by this final message.
        Log.i("==>","===============================推送订阅"+did);
        try{
            updateLog("WiPN_Subscribe into");
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // Fresh zeroed buffers for each request; the zero fill lets getAvailableString
                    // find where the decrypted text ends.
                    byte[] sendBuf = new byte[1280];
                    byte[] recvBuf = new byte[1280];
                    byte[] plainBuf = new byte[1280];
                    Arrays.fill(sendBuf, (byte) 0);
                    Arrays.fill(recvBuf, (byte) 0);
                    Arrays.fill(plainBuf, (byte) 0);
                    int[] sendLen = new int[1];
                    int[] recvLen = new int[1];
                    sendLen[0] = sendBuf.length;
                    recvLen[0] = recvBuf.length;

                    String str = "";
                    // INFO carries the DPS token; the UTCT field is appended separately for each
                    // attempt because it changes with time.
                    str = "DID=" + did + "&" + "CH=" + gEventCH + "&AG=DPS&APP=" + gAPP_Name + "&INFO=" + dps_token + "&ACT=Subscribe&";
                    updateLog("WiPN_Subscribe====" + str);
                    int index = -1;
                    // Picks a random starting server. The index is incremented before use, so with
                    // SubNum 3 and a masked random value of 7, index becomes 1 and the servers are
                    // tried in the order 2, 0, 1.
                    if (SubNum != 0) {
                        Random random = new Random();
                        random.setSeed(System.currentTimeMillis());
                        // Masking with 0x7FFFFFFF clears the sign bit, so the modulo result is
                        // never negative.
                        index = (random.nextInt() & 0x7FFFFFFF) % SubNum;
                    }

                    updateLog("==SubNum:" + SubNum);
                    int ret = 0;
                    int i;
                    // Each pass tries one server. An OK reply returns from call; a refusal,
                    // another receive error or three timeouts close the handle and move on to the
                    // next server.
                    for (i = 0; i < SubNum; i++) {
                        long time = System.currentTimeMillis();
                        printout(UTCTServerTime + "   " + gRecvTime);
                        // Recomputed for every server so that the estimate includes the time spent
                        // waiting on earlier ones.
                        String cmd = str + "UTCT=" + "0x" + Long.toHexString(UTCTServerTime + (time - gRecvTime) / 1000) + "&";
                        printout(cmd);
                        // The encrypted command goes into sendBuf, and the whole 1280-byte buffer
                        // is sent rather than the encrypted length alone.
                        iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), cmd.getBytes(), sendBuf, sendLen[0]);
                        index++;
                        index %= SubNum;
                        // Guards against SubNum being larger than the number of IDs Split_String
                        // found.
                        if (index < SubDID.length) {
                            // A non-negative result is the handle used for the reply and closed
                            // afterwards; a negative one is an error code.
                            SubHandle = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length, mode);
                            updateLog("===WiPN_Subscribe==NDT_PPCS_SendTo,SubHandle = " + SubHandle);
                            if (SubHandle >= 0) {
                                count = 0;
                                do {
                                    // Waits up to 5000 ms for each reply. The retry codes count
                                    // toward a limit of three. count is an instance field shared
                                    // by every request and is reset before each server is tried.
                                    ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, recvLen, 5000);
                                    // 0 means a reply arrived in recvBuf.
                                    if (ret == 0) {
                                        // Recorded before parsing so that the next UTCT estimate
                                        // counts from this reply.
                                        gRecvTime = System.currentTimeMillis();
                                        iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, plainBuf, plainBuf.length);
                                        SubServerResponse =getAvailableString(plainBuf);
                                        printout(SubServerResponse);
                                        // The UTCT value runs from after "UTCT=" to the last '&',
                                        // and its first two characters (0x) are dropped before hex
                                        // parsing; for "RET=OK&UTCT=0x5F00&" that gives 0x5F00,
                                        // which is 24320.
                                        int a1 = SubServerResponse.indexOf("UTCT=");
                                        int b1 = SubServerResponse.lastIndexOf("&");
                                        String utct = SubServerResponse.substring(a1 + 5, b1);
                                        printout(utct);
                                        UTCTServerTime = Long.parseLong(utct.substring(2), 16);

                                        // RET is read up to the first '&' in the reply, so this
                                        // works only when RET is the first field; the example
                                        // above yields "OK".
                                        int a = SubServerResponse.indexOf("RET=");
                                        int b = SubServerResponse.indexOf("&");
                                        String result = SubServerResponse.substring(a + 4, b);
                                        printout("str = " + result);
                                        if (result.equals("OK")) {
                                            updateLog("DID:" + did + ", EventCH:" + gEventCH + " subscribe success..");
                                            subscriber.onNext("DID:" + did + ", EventCH:" + gEventCH + " subscribe success..");
                                            // Closed here because the return below skips the close
                                            // that follows the receive loop.
                                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                            count = 0;

                                            // obj carries the DID so that the receiver can tell
                                            // which device the result belongs to.
                                            if(noticeHandler!=null){
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.arg1 = 1;
                                                msg.obj = did;
                                                noticeHandler.sendMessage(msg);
                                            }
                                            subscriber.onCompleted();
                                            return;
                                        } else {
                                            updateLog("DID:" + did + ", EventCH:" + gEventCH + " subscribe fail! plz check the error information follow");
                                            printout(SubServerResponse);
                                            if(noticeHandler!=null){
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.arg1 = -1;
                                                msg.obj = did;
                                                noticeHandler.sendMessage(msg);
                                            }
                                            subscriber.onNext("DID:" + did + ", EventCH:" + gEventCH + " 订阅失败！请看下面错误原因.");
                                            subscriber.onNext(SubServerResponse);
                                            count = 0;
                                            // Leaves only the receive loop; the handle is closed
                                            // below and the outer loop goes on to the next server.
                                            break;
                                        }
                                    } else if (ret == -27 || ret == -29 || ret == -3) {
                                        // timeout or closed session: retry up to 3 times
                                        count++;
                                    } else {
                                        // Any other receive error gives up on this server.
                                        count = 0;
                                        break;
                                    }

                                    if (count == 3) {
                                        break;
                                    }
                                }
                                while (true);
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                updateLog("===NDT_PPCS_CloseHandle");
                            } else {
                                // Keeps the send error so that the final failure message can carry
                                // it in arg2.
                                ret = SubHandle;
                                updateLog("Subscribe SendTo Fail,SubHandle = " + SubHandle);
                                subscriber.onNext("Subscribe SendTo Fail,SubHandle = " + SubHandle);
                            }
                        }
                    }
                    // i reaches SubNum only when no server gave an OK reply, including when SubNum
                    // is 0 and nothing was sent.
                    if (i == SubNum) {
                        if(noticeHandler!=null){
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = 0;
                            msg.arg2 = ret;
                            msg.obj = did;
                            noticeHandler.sendMessage(msg);
                        }
                        updateLog(did+"--subscribe fail!");
                        subscriber.onNext(did+"--订阅失败！");
                    }
                    subscriber.onCompleted();
                }
            }).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    updateLog(s);

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Errors from the background work end up here and are only logged; no handler
                    // message is sent for them.
                    updateLog("WiPN_Subscribe error: " + throwable);
                }
            });
            updateLog("WiPN_Subscribe out");
        }catch (Exception e){
            Log.d(TAG," "+e.toString());
            for(int i =0;i<e.getStackTrace().length;i++){
                Log.d(TAG," "+e.getStackTrace()[i]);
            }

            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same exchange as WiPN_Subscribe, but with HuaweiToken as INFO and the AG tag chosen by
     * isHuaWei(). It returns -1 without sending anything while HuaweiToken is empty; otherwise it
     * returns 0 and delivers the result through noticeHandler with what 1.
     */
    public int WiPN_Subscribe2(final String did, final String dps_token) {
        Log.i("==>","===============================推送订阅"+did);
        if(TextUtil.isEmpty(HuaweiToken)){
            return -1;//未获取到token不订阅
        }
        try{
            updateLog("WiPN_Subscribe into");
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    byte[] sendBuf = new byte[1280];
                    byte[] recvBuf = new byte[1280];
                    byte[] plainBuf = new byte[1280];
                    Arrays.fill(sendBuf, (byte) 0);
                    Arrays.fill(recvBuf, (byte) 0);
                    Arrays.fill(plainBuf, (byte) 0);
                    int[] sendLen = new int[1];
                    int[] recvLen = new int[1];
                    sendLen[0] = sendBuf.length;
                    recvLen[0] = recvBuf.length;

                    String str = "";
                    // isHuaWei() reads a system property on each call, so the agent tag is chosen
                    // for every request on the io thread.
                    if (isHuaWei()) {
                        str = "DID=" + did + "&" + "CH=" + gEventCH +"&AG=Huawei&APP=" + gAPP_Name + "&INFO=" + HuaweiToken+ "&ACT=Subscribe&";
                    } else {
                        str = "DID=" + did + "&" + "CH=" + gEventCH +"&AG=FCM&APP=" + gAPP_Name + "&INFO=" + HuaweiToken+ "&ACT=Subscribe&";
                    }
                    updateLog("WiPN_Subscribe====" + str);
                    int index = -1;
                    if (SubNum != 0) {
                        Random random = new Random();
                        random.setSeed(System.currentTimeMillis());
                        index = (random.nextInt() & 0x7FFFFFFF) % SubNum;
                    }

                    updateLog("==SubNum:" + SubNum);
                    int ret = 0;
                    int i;
                    // Same server rotation as WiPN_Subscribe: one attempt per listed server,
                    // starting after the random index.
                    for (i = 0; i < SubNum; i++) {
                        long time = System.currentTimeMillis();
                        printout(UTCTServerTime + "   " + gRecvTime);
                        String cmd = str + "UTCT=" + "0x" + Long.toHexString(UTCTServerTime + (time - gRecvTime) / 1000) + "&";
                        printout(cmd);
                        iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), cmd.getBytes(), sendBuf, sendLen[0]);
                        index++;
                        index %= SubNum;
                        if (index < SubDID.length) {
                            SubHandle = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length, mode);
                            updateLog("===WiPN_Subscribe==NDT_PPCS_SendTo,SubHandle = " + SubHandle);
                            if (SubHandle >= 0) {
                                count = 0;
                                do {
                                    // Same 5000 ms wait and three-timeout limit as WiPN_Subscribe,
                                    // with the shared count reset before each server.
                                    ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, recvLen, 5000);
                                    if (ret == 0) {
                                        gRecvTime = System.currentTimeMillis();
                                        iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, plainBuf, plainBuf.length);
                                        SubServerResponse =getAvailableString(plainBuf);
                                        printout(SubServerResponse);
                                        int a1 = SubServerResponse.indexOf("UTCT=");
                                        int b1 = SubServerResponse.lastIndexOf("&");
                                        String utct = SubServerResponse.substring(a1 + 5, b1);
                                        printout(utct);
                                        // Updates the shared server clock that later commands of
                                        // every kind build on.
                                        UTCTServerTime = Long.parseLong(utct.substring(2), 16);

                                        int a = SubServerResponse.indexOf("RET=");
                                        int b = SubServerResponse.indexOf("&");
                                        String result = SubServerResponse.substring(a + 4, b);
                                        printout("str = " + result);
                                        if (result.equals("OK")) {
                                            updateLog("DID:" + did + ", EventCH:" + gEventCH + " subscribe success..");
                                            subscriber.onNext("DID:" + did + ", EventCH:" + gEventCH + " subscribe success..");
                                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                            count = 0;

                                            if(noticeHandler!=null){
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.arg1 = 1;
                                                msg.obj = did;
                                                noticeHandler.sendMessage(msg);
                                            }
                                            subscriber.onCompleted();
                                            return;
                                        } else {
                                            updateLog("DID:" + did + ", EventCH:" + gEventCH + " subscribe fail! plz check the error information follow");
                                            printout(SubServerResponse);
                                            if(noticeHandler!=null){
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.arg1 = -1;
                                                msg.obj = did;
                                                noticeHandler.sendMessage(msg);
                                            }
                                            subscriber.onNext("DID:" + did + ", EventCH:" + gEventCH + " 订阅失败！请看下面错误原因.");
                                            subscriber.onNext(SubServerResponse);
                                            count = 0;
                                            break;
                                        }
                                    } else if (ret == -27 || ret == -29 || ret == -3) {
                                        // timeout or closed session: retry up to 3 times
                                        count++;
                                    } else {
                                        count = 0;
                                        break;
                                    }

                                    if (count == 3) {
                                        break;
                                    }
                                }
                                while (true);
                                // Closed after a refusal, an error or the third timeout; the OK
                                // path has already closed it and returned.
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                updateLog("===NDT_PPCS_CloseHandle");
                            } else {
                                ret = SubHandle;
                                updateLog("Subscribe SendTo Fail,SubHandle = " + SubHandle);
                                subscriber.onNext("Subscribe SendTo Fail,SubHandle = " + SubHandle);
                            }
                        }
                    }
                    // arg2 carries the last receive or send result, as in WiPN_Subscribe.
                    if (i == SubNum) {
                        if(noticeHandler!=null){
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = 0;
                            msg.arg2 = ret;
                            msg.obj = did;
                            noticeHandler.sendMessage(msg);
                        }
                        updateLog(did+"--subscribe fail!");
                        subscriber.onNext(did+"--订阅失败！");
                    }
                    subscriber.onCompleted();
                }
            }).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Closes the shared handle when the background work throws.
                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    updateLog(s);

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    updateLog("WiPN_Subscribe error: " + throwable);
                }
            });
            updateLog("WiPN_Subscribe out");
        }catch (Exception e){
            Log.d(TAG," "+e.toString());
            for(int i =0;i<e.getStackTrace().length;i++){
                Log.d(TAG," "+e.getStackTrace()[i]);
            }

            e.printStackTrace();
        }

        return 0;
    }

    /*******************************************************************
     * Function name    : WiPN_UnSubscribe
     ** Return           : 0, the result is reported through noticeHandler (what = 2)
     *<p>
     ** Parameters       : DID: DeviceID
     *<p>
     * Description      : 取消推送
     *******************************************************************/
    public int WiPN_UnSubscribe(final String did, final String dps_token) {
        // Mirror of WiPN_Subscribe that asks the servers to drop the DPS subscription. It returns
        // 0 at once and reports through noticeHandler with what 2: arg1 1 for OK, -1 for a
        // refusal, and 0 with arg2 set once every server has failed.
        try{
            updateLog("WiPN_UnSubscribe into");

            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    byte[] sendBuf = new byte[1280];
                    byte[] recvBuf = new byte[1280];
                    byte[] plainBuf = new byte[1280];
                    Arrays.fill(sendBuf, (byte)0);
                    Arrays.fill(recvBuf, (byte)0);
                    Arrays.fill(plainBuf, (byte)0);
                    int[] sendLen = new int[1];
                    int[] recvLen = new int[1];
                    sendLen[0] = sendBuf.length;
                    recvLen[0] = recvBuf.length;

                    String str = "";
                    // Unlike the subscribe command, ACT is added after UTCT on each attempt, so
                    // the fields go out in the order DID, CH, AG, APP, INFO, UTCT, ACT.
                    str = "DID=" + did + "&" + "CH=" + gEventCH + "&AG=DPS&APP=" + gAPP_Name + "&INFO=" + dps_token + "&";
                    updateLog("WiPN_UnSubscribe, Cmd:" + str);


                    int index = -1;
                    if (SubNum != 0) {
                        Random random = new Random();
                        random.setSeed(System.currentTimeMillis());
                        // Random start, incremented before use, exactly as in WiPN_Subscribe.
                        index = (random.nextInt() & 0x7FFFFFFF) % SubNum;
                    }

                    int ret = 0;
                    int i;

                    for (i = 0; i < SubNum; i++) {
                        long time = System.currentTimeMillis();
                        String cmd = str + "UTCT=" + "0x" + Long.toHexString(UTCTServerTime + (time - gRecvTime) / 1000) + "&";
                        cmd += "ACT=UnSubscribe&";

                        iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), cmd.getBytes(), sendBuf, sendLen[0]);

                        index++;
                        index %= SubNum;

                        if (index < SubDID.length) {
                            SubHandle = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length, mode);
                            updateLog("===WiPN_UnSubscribe==NDT_PPCS_SendTo,SubHandle = " + SubHandle);
                            if (SubHandle >= 0) {
                                count = 0;
                                do {
                                    // Same 5000 ms wait per receive as the subscribe path.
                                    ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, recvLen ,5000);
                                    if (ret == 0) {
                                        gRecvTime = System.currentTimeMillis();
                                        iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, plainBuf, plainBuf.length);
                                        SubServerResponse =getAvailableString(plainBuf);

                                        printout(SubServerResponse);
                                        int a1 = SubServerResponse.indexOf("UTCT=");
                                        int b1 = SubServerResponse.lastIndexOf("&");
                                        String utct = SubServerResponse.substring(a1 + 5, b1);

                                        printout(utct);
                                        // Keeps the shared server clock current for the next
                                        // command.
                                        UTCTServerTime = Long.parseLong(utct.substring(2), 16);

                                        int a = SubServerResponse.indexOf("RET=");
                                        int b = SubServerResponse.indexOf("&");
                                        printout(a+"");
                                        printout(b+"");

                                        // As in WiPN_Subscribe, the result is the text between
                                        // RET= and the first '&'.
                                        String result = SubServerResponse.substring(a + 4, b);
                                        printout("str = " + result);
                                        if (result.equals("OK")) {
                                            updateLog("DID:" + did + ", EventCH:" + gEventCH + " unsubscribe success!");
                                            subscriber.onNext("DID:" + did + ", EventCH:" + gEventCH + " 取消订阅成功.");
                                            // Closed here because the return below skips the close
                                            // that follows the loop.
                                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);

                                            count = 0;

                                            if(noticeHandler!=null){
                                                Message msg = new Message();
                                                msg.what = 2;
                                                msg.arg1 = 1;
                                                msg.obj = did;
                                                noticeHandler.sendMessage(msg);
                                            }
                                            subscriber.onCompleted();
                                            return;
                                        } else {
                                            updateLog("DID:" + did + ", EventCH:" + gEventCH + " unsubscribe fail!");
                                            printout(SubServerResponse);
                                            if(noticeHandler!=null){
                                                Message msg = new Message();
                                                msg.what = 2;
                                                msg.arg1 = -1;
                                                msg.obj = did;
                                                noticeHandler.sendMessage(msg);
                                            }

                                            subscriber.onNext("DID:" + did + ", EventCH:" + gEventCH + " 取消订阅失败.");
                                            subscriber.onNext(SubServerResponse);
                                            count = 0;
                                            // The outer loop then tries the next server, so a
                                            // refusal can be followed by more attempts and a final
                                            // arg1 0 message.
                                            break;
                                        }
                                    }
                                    else if(ret == -27 || ret == -29 || ret == -3)
                                        count++;// timeout or closed session: retry up to 3 times
                                    else
                                    {
                                        count = 0;
                                        break;
                                    }
                                    if(count == 3)
                                    {
                                        break;
                                    }
                                }while(true);
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                updateLog("---NDT_PPCS_CloseHandle");
                            }
                            else
                            {
                                // Negative send result kept for arg2 of the final message.
                                ret = SubHandle;
                                updateLog("UnSubscribe SendTo Fail,UnSubHandle = " + SubHandle);
                                subscriber.onNext("UnSubscribe SendTo Fail,UnSubHandle = " + SubHandle);
                            }
                        }

                    }
                    // Reached when no OK reply came, including when SubNum is 0.
                    if (i == SubNum) {
                        if(noticeHandler!=null){
                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = 0;
                            msg.arg2 = ret;
                            msg.obj = did;
                            noticeHandler.sendMessage(msg);
                        }
                        updateLog("unsubscribe fail!");
                        subscriber.onNext("取消订阅失败！");
                    }
                    subscriber.onCompleted();
                }
            }).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Closes the shared handle when the background work throws.
                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    updateLog(s);

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    updateLog("WiPN_UnSubscribe error: " + throwable);
                }
            });
            updateLog("WiPN_UnSubscribe out");
        }catch (Exception e){
            Log.d(TAG," "+e.toString());
            for(int j =0;j<e.getStackTrace().length;j++){
                Log.d(TAG," "+e.getStackTrace()[j]);
            }

            e.printStackTrace();
        }


        return 0;
    }


    /**
     * Unsubscribe counterpart of WiPN_Subscribe2. It returns -1 while HuaweiToken is empty;
     * otherwise it sends ACT=UnSubscribe with HuaweiToken as INFO and the AG tag from isHuaWei(),
     * and reports through noticeHandler with what 2.
     */
    public int WiPN_UnSubscribe2(final String did, final String dps_token) {
        if(TextUtil.isEmpty(HuaweiToken)){
            return -1;//未获取到token不取消订阅
        }
        try{
            updateLog("WiPN_UnSubscribe into");

            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    byte[] sendBuf = new byte[1280];
                    byte[] recvBuf = new byte[1280];
                    byte[] plainBuf = new byte[1280];
                    Arrays.fill(sendBuf, (byte)0);
                    Arrays.fill(recvBuf, (byte)0);
                    Arrays.fill(plainBuf, (byte)0);
                    int[] sendLen = new int[1];
                    int[] recvLen = new int[1];
                    sendLen[0] = sendBuf.length;
                    recvLen[0] = recvBuf.length;

                    String str = "";
                    // The AG tag comes from the same isHuaWei() test that WiPN_Subscribe2 and
                    // WiPN_ChkSubscribe2 use.
                    if (isHuaWei()) {
                        str = "DID=" + did + "&" + "CH=" + gEventCH +"&AG=Huawei&APP=" + gAPP_Name + "&INFO=" + HuaweiToken+ "&";
                    } else {
                        str = "DID=" + did + "&" + "CH=" + gEventCH +"&AG=FCM&APP=" + gAPP_Name + "&INFO=" + HuaweiToken+ "&";
                    }
                    updateLog("WiPN_UnSubscribe, Cmd:" + str);


                    int index = -1;
                    if (SubNum != 0) {
                        Random random = new Random();
                        random.setSeed(System.currentTimeMillis());
                        index = (random.nextInt() & 0x7FFFFFFF) % SubNum;
                    }

                    int ret = 0;
                    int i;

                    for (i = 0; i < SubNum; i++) {
                        long time = System.currentTimeMillis();
                        String cmd = str + "UTCT=" + "0x" + Long.toHexString(UTCTServerTime + (time - gRecvTime) / 1000) + "&";
                        // ACT appended after UTCT, as in WiPN_UnSubscribe.
                        cmd += "ACT=UnSubscribe&";

                        iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), cmd.getBytes(), sendBuf, sendLen[0]);

                        index++;
                        index %= SubNum;

                        if (index < SubDID.length) {
                            SubHandle = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length, mode);
                            updateLog("===WiPN_UnSubscribe==NDT_PPCS_SendTo,SubHandle = " + SubHandle);
                            if (SubHandle >= 0) {
                                count = 0;
                                do {
                                    // 5000 ms wait per receive; the retry codes share the count
                                    // limit of three.
                                    ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, recvLen ,5000);
                                    if (ret == 0) {
                                        gRecvTime = System.currentTimeMillis();
                                        iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, plainBuf, plainBuf.length);
                                        SubServerResponse =getAvailableString(plainBuf);

                                        printout(SubServerResponse);
                                        int a1 = SubServerResponse.indexOf("UTCT=");
                                        int b1 = SubServerResponse.lastIndexOf("&");
                                        String utct = SubServerResponse.substring(a1 + 5, b1);

                                        printout(utct);
                                        UTCTServerTime = Long.parseLong(utct.substring(2), 16);

                                        int a = SubServerResponse.indexOf("RET=");
                                        int b = SubServerResponse.indexOf("&");
                                        printout(a+"");
                                        printout(b+"");

                                        String result = SubServerResponse.substring(a + 4, b);
                                        printout("str = " + result);
                                        if (result.equals("OK")) {
                                            updateLog("DID:" + did + ", EventCH:" + gEventCH + " unsubscribe success!");
                                            subscriber.onNext("DID:" + did + ", EventCH:" + gEventCH + " 取消订阅成功.");
                                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);

                                            count = 0;

                                            if(noticeHandler!=null){
                                                Message msg = new Message();
                                                msg.what = 2;
                                                msg.arg1 = 1;
                                                msg.obj = did;
                                                noticeHandler.sendMessage(msg);
                                            }
                                            subscriber.onCompleted();
                                            return;
                                        } else {
                                            updateLog("DID:" + did + ", EventCH:" + gEventCH + " unsubscribe fail!");
                                            printout(SubServerResponse);
                                            if(noticeHandler!=null){
                                                Message msg = new Message();
                                                msg.what = 2;
                                                msg.arg1 = -1;
                                                msg.obj = did;
                                                noticeHandler.sendMessage(msg);
                                            }

                                            subscriber.onNext("DID:" + did + ", EventCH:" + gEventCH + " 取消订阅失败.");
                                            subscriber.onNext(SubServerResponse);
                                            count = 0;
                                            // The outer loop then goes on to the next server.
                                            break;
                                        }
                                    }
                                    else if(ret == -27 || ret == -29 || ret == -3)
                                        count++;// timeout or closed session: retry up to 3 times
                                    else
                                    {
                                        count = 0;
                                        break;
                                    }
                                    if(count == 3)
                                    {
                                        break;
                                    }
                                }while(true);
                                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                updateLog("---NDT_PPCS_CloseHandle");
                            }
                            else
                            {
                                ret = SubHandle;
                                updateLog("UnSubscribe SendTo Fail,UnSubHandle = " + SubHandle);
                                subscriber.onNext("UnSubscribe SendTo Fail,UnSubHandle = " + SubHandle);
                            }
                        }

                    }
                    // Reached when no server replied OK, including when SubNum is 0.
                    if (i == SubNum) {
                        if(noticeHandler!=null){
                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = 0;
                            msg.arg2 = ret;
                            msg.obj = did;
                            noticeHandler.sendMessage(msg);
                        }
                        updateLog("unsubscribe fail!");
                        subscriber.onNext("取消订阅失败！");
                    }
                    subscriber.onCompleted();
                }
            }).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Closes the shared handle when the background work throws.
                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    updateLog(s);

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    updateLog("WiPN_UnSubscribe error: " + throwable);
                }
            });
            updateLog("WiPN_UnSubscribe out");
        }catch (Exception e){
            Log.d(TAG," "+e.toString());
            for(int j =0;j<e.getStackTrace().length;j++){
                Log.d(TAG," "+e.getStackTrace()[j]);
            }

            e.printStackTrace();
        }


        return 0;
    }

    /**
     * Runs the startup steps in order and returns the result of the last library or network call,
     * or -99 if no call assigned it. It blocks on network waits and runs on the constructor
     * thread. Each step is gated by the flags of the steps before it, so a failed NDT or DPS
     * initialization skips both the query and the check.
     */
    public int Initialize_All() {
        updateLog("Initialize_All into");
        int ret = -99;

        try {
            try {
                // Cleared so that a failed query cannot leave an earlier reply to be parsed below.
                QSResponse = "";
                // Fallback device ID used when none has been set.
                if(gDID==null){
                    gDID = "INEW-002468-NYCLM";
                }

                if (ndtInitSuccess == false) {
                    // 0 means success.
                    ret = NDT_API.NDT_PPCS_Initialize(initString,0, null, aes128key);
                    // -1: already initialized
                    if (ret == 0 || ret == -1) {
                        updateLog("NDT_PPCS_Initialize Success");
                        ndtInitSuccess = true;
                    } else {
                        updateLog("NDT_PPCS_Initialize fail, ret:" + ret + ", plz check NDT error code");
                    }
                }
                if (dpsInitSuccess == false) {
                    // 0 means success.
                    ret = DPS_API.DPS_Initialize(dps_server, dps_port, dps_key, 0);
                    // -2: already initialized
                    if (ret == 0 || ret == -2) {
                        updateLog("DPS_Initialize Success");
                        dpsInitSuccess = true;
                    } else {
                        updateLog("Initialize_All==dps_server:" + dps_server + "--dps_port:" + dps_port + "--PortNo:" + 0);
                        updateLog("DPS_Initialize fail, ret:" + ret + ", plz check DPS error code");
                    }
                }
                // A token is requested only when none was loaded from preferences or acquired
                // earlier.
                if (DPS_token.length() == 0) {
                    byte[] buf = new byte[48];
                    Arrays.fill(buf, (byte)0);
                    printout("DPS Initialize, ret = " + ret);
                    printout("DPS Acquiring New Token!");
                    // A negative result is an error code.
                    ret = DPS_API.DPS_TokenAcquire(buf, buf.length);
                    if (ret < 0) {
                        updateLog("DPS_TokenAcquire fail, ret:" + ret + ", plz check DPS error code");
                        // On token failure, every flag is cleared, DPS is restarted, and the whole
                        // sequence runs again by recursion. The rerun happens only once, so a token
                        // request that keeps failing stops after the second attempt.
                        ndtInitSuccess = false;
                        dpsInitSuccess = false;
                        querySuccess = false;
                        DPS_API.DPS_DeInitialize();
                        // dpsInitSuccess stays false here, so the rerun below calls DPS_Initialize
                        // again, where -2 counts as success.
                        DPS_API.DPS_Initialize(dps_server, dps_port, dps_key, 0);
                        if (!tokenRetrying) {
                            tokenRetrying = true;
                            Initialize_All();
                            tokenRetrying = false;
                        }
                        updateLog("DPS_TokenAcquire fail, DPS_DeInitialize  =  DPS_Initialize");
                        // The outer call returns the token error code; the rerun's own result is
                        // not used.
                        return ret;
                    } else {
                        printout("DPS DPS_TokenAcquire:" + ret);
                        // Keeps the first 32 of the 48 bytes as the token text, decoded with the
                        // platform default charset.
                        DPS_token = new String(Arrays.copyOf(buf, 32));
                        printout("DPS Acquired Token");
                        // Saved so that the constructor can reload it and skip acquisition on the
                        // next start; commit writes synchronously.
                        SharedPreferences settings = context.getSharedPreferences(gAPP_Name, 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("DPS_TOKEN", DPS_token);
                        editor.commit();
                        updateLog("Acquired new DPS_Token");
                    }
                } else {
                    updateLog("DPS_Token present");
                    printout("Got saved Token");
                }
                // The explicit package keeps the start request inside this app; the service starts
                // only when DPS is up and a token exists.
                if (dpsInitSuccess && DPS_token.length() > 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
                    intent.setPackage(context.getPackageName());
                    context.startService(intent);
                    updateLog("Start Service now!");
                }

                // The query needs both libraries to be initialized.
                if (ndtInitSuccess && dpsInitSuccess) {
                    if (gDID.length() > 0) {
                        // A non-negative result only means a send succeeded; the reply itself is
                        // judged by the Subs= test below.
                        ret = WiPN_Query(gDID, QueryDID);
                        if (ret >= 0) {
                            // indexOf > 0 rejects a reply that lacks "Subs=" and also one that
                            // starts with it.
                            if (QSResponse.indexOf("Subs=") > 0) {
                                // Fills SubNum, SubDID and UTCTServerTime, which every later
                                // request uses.
                                Split_String(QSResponse);
                                querySuccess = true;
                                printout("==querySuccess==:" + QSResponse);
                            } else {
                                updateLog("gDID:" + gDID + "--QueryDID" + QueryDID);
                                updateLog("WiPN_Query fail, ret:" + ret + ", plz check error code");
                                printout("==QSResponse==:" + QSResponse);
                            }
                        } else {
                            updateLog("gDID:" + gDID + "--QueryDID" + QueryDID);
                            updateLog("WiPN_Query fail, ret:" + ret + ", plz check error code");
                        }
                    }
                }


                // The check runs only after a successful query because WiPN_ChkSubscribe sends to
                // the servers in SubDID.
                if (dpsInitSuccess && querySuccess) {
                    ret = WiPN_ChkSubscribe(gDID, DPS_token);
                    if (ret >= 0) {
                        boolean f = false;
                        // Looks for gDID with channel gEventCH among the subscriptions the server
                        // listed; unlike checkSubscribe, only the found case sends a Message (what
                        // 0, arg1 1).
                        Set keys = gSubscribed_DID_CH.keySet();
                        for (Iterator i =  keys.iterator(); i.hasNext();)
                        {
                            String a = (String)i.next();
                            String b = gSubscribed_DID_CH.get(a);
                            // Channels are compared as numbers, so a non-numeric entry throws into
                            // the catch below.
                            if (a.equals(gDID) && Integer.parseInt(b) == gEventCH)
                            {
                                if(noticeHandler!=null){
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.arg1 = 1;
                                    msg.obj = gDID;
                                    noticeHandler.sendMessage(msg);
                                }
                                updateLog("DID:" + gDID + ", EventCH:" + gEventCH + " Subscribed.");
                                f = true;
                                gDID_Subscribed = true;
                            }
                        }
                        if(!f){
                            updateLog("DID:" + gDID + ", EventCH:" + gEventCH + " haven't Subscribed.");
                        }
                    } else {
                        updateLog("WiPN_ChkSubscribe fail, ret:" + ret + ", plz check NDT error code");
                    }
                }

                updateLog("Initialize_All out");
            }catch(Exception e){
                Log.d(TAG,"============error============="+e.getMessage());
                e.printStackTrace();

                try{
                    // Any exception restarts initialization once from this catch; the rerun does
                    // not restart it again.
                    if (!tokenRetrying) {
                        tokenRetrying = true;
                        Initialize_All();
                        tokenRetrying = false;
                    }
                }catch (Exception e1){
                    Log.d(TAG,"========error============"+e1.getMessage());
                    e1.printStackTrace();
                }

            }
        } catch (Throwable t) {
            // any other failure is ignored and the last result returned
        }
        return ret;
    }

    /**
     * Runs the DPS check synchronously on the calling thread, so it blocks for the network waits
     * (up to 5000 ms per receive). It reports with what 0: arg1 1 when did is listed with channel
     * gEventCH, -1 when it is not, and 0 with arg2 set to the error when the check failed.
     */
    public void checkSubscribe(String did){
        updateLog("checkSubscribe into");
        if(did!=null){
            // Uses the DPS token loaded or acquired by Initialize_All.
            int ret = WiPN_ChkSubscribe(did, DPS_token);
            updateLog("checkSubscribe ret:"+ret);
            if (ret >= 0) {
                Set iDs = gSubscribed_DID_CH.keySet();
                updateLog("checkSubscribe keys.size:"+iDs.size());
                boolean f = false;
                for (Iterator i = iDs.iterator(); i.hasNext();)
                {
                    String a = (String)i.next();
                    String b = gSubscribed_DID_CH.get(a);

                    // Channels are compared as numbers; a non-numeric value throws
                    // NumberFormatException out of this method.
                    if (a.equals(did) && Integer.parseInt(b) == gEventCH)
                    {
                        if(noticeHandler!=null){
                            Message msg = new Message();
                            msg.what = 0;
                            msg.arg1 = 1;
                            msg.obj = did;
                            noticeHandler.sendMessage(msg);
                        }
                        updateLog("DID:" + did + ", EventCH:" + gEventCH + " Subscribed. handler=null?" + (noticeHandler!=null));
                        gDID_Subscribed = true;
                        f = true;
                    }
                }
                if(!f){
                    // Sent only when the map holds no matching entry, so the receiver gets exactly
                    // one result per successful check.
                    if(noticeHandler!=null){
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = -1;
                        msg.obj = did;
                        noticeHandler.sendMessage(msg);
                    }
                    updateLog("DID:" + did + ", EventCH:" + gEventCH + " haven't Subscribed.");
                }
            }

            else{
                // arg2 carries the negative code from the check.
                if(noticeHandler!=null){
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 0;
                    msg.arg2 = ret;
                    msg.obj = did;
                    noticeHandler.sendMessage(msg);
                }
                updateLog("WiPN_ChkSubscribe fail, ret:" + ret + ", plz check NDT error code");
            }
            updateLog("checkSubscribe out");
        }else{
            // A null did sends no Message at all.
            updateLog("did error!!!");
        }


    }


    /**
     * Same as checkSubscribe but checks the HuaweiToken subscription through WiPN_ChkSubscribe2;
     * while HuaweiToken is empty it returns at once and sends no Message.
     */
    public void checkSubscribe2(String did){
        if(TextUtil.isEmpty(HuaweiToken)){
            return;
        }
        updateLog("checkSubscribe into");
        if(did!=null){
            int ret = WiPN_ChkSubscribe2(did, HuaweiToken);
            updateLog("checkSubscribe ret:"+ret);
            if (ret >= 0) {
                Set iDs = gSubscribed_DID_CH.keySet();
                updateLog("checkSubscribe keys.size:"+iDs.size());
                boolean f = false;
                for (Iterator i = iDs.iterator(); i.hasNext();)
                {
                    String a = (String)i.next();
                    String b = gSubscribed_DID_CH.get(a);

                    // Numeric channel comparison, as in checkSubscribe.
                    if (a.equals(did) && Integer.parseInt(b) == gEventCH)
                    {
                        if(noticeHandler!=null){
                            Message msg = new Message();
                            msg.what = 0;
                            msg.arg1 = 1;
                            msg.obj = did;
                            noticeHandler.sendMessage(msg);
                        }
                        updateLog("DID:" + did + ", EventCH:" + gEventCH + " Subscribed. handler=null?" + (noticeHandler!=null));
                        gDID_Subscribed = true;
                        f = true;
                    }
                }
                if(!f){
                    if(noticeHandler!=null){
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = -1;
                        msg.obj = did;
                        noticeHandler.sendMessage(msg);
                    }
                    updateLog("DID:" + did + ", EventCH:" + gEventCH + " haven't Subscribed.");
                }
            }

            else{
                if(noticeHandler!=null){
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 0;
                    msg.arg2 = ret;
                    msg.obj = did;
                    noticeHandler.sendMessage(msg);
                }
                updateLog("WiPN_ChkSubscribe fail, ret:" + ret + ", plz check NDT error code");
            }
            updateLog("checkSubscribe out");
        }else{
            updateLog("did error!!!");
        }


    }

    /**
     * Sends ACT=ChkSubscribe to the subscribe servers and, on the first reply received, rebuilds
     * gSubscribed_DID_CH from its List= field and returns 0. Otherwise it returns the last receive
     * result; send failures do not change it, so when no server is reached (or SubNum is 0) 0
     * comes back with the map left as it was.
     */
    private int WiPN_ChkSubscribe(String did, String dps_token) {
        updateLog("WiPN_ChkSubscribe into");
        byte[] sendBuf = new byte[1280];
        byte[] recvBuf = new byte[1280];
        byte[] plainBuf = new byte[1280];
        int index = -1;
        int[] sendLen = new int[1];
        int[] recvLen = new int[1];
        sendLen[0] = sendBuf.length;
        recvLen[0] = recvBuf.length;

        if (did == null) {
            updateLog("did error!!!");
            return -1;
        }
        Arrays.fill(sendBuf, (byte)0);
        Arrays.fill(recvBuf, (byte)0);
        Arrays.fill(plainBuf, (byte)0);

        // Cleared before the request; only the callers set it again when the DID is found.
        gDID_Subscribed = false;
        String str = "DID=" + did + "&" + "CH=" + gEventCH + "&AG=DPS&APP=" + gAPP_Name + "&INFO=" + dps_token + "&ACT=ChkSubscribe&";
        updateLog(str);
        if (SubNum != 0) {
            Random random = new Random();
            random.setSeed(System.currentTimeMillis());
            index = (random.nextInt() & 0x7FFFFFFF) % SubNum;
        }
        int ret = 0;
        int i = 0;
        for (i = 0; i < SubNum; i++) {
            long time = System.currentTimeMillis();
            String cmd = str + "UTCT=" + "0x" + Long.toHexString(UTCTServerTime + (time - gRecvTime) / 1000) + "&";
            printout(cmd);
            // The whole 1280-byte buffer is sent, as in the subscribe path.
            iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), cmd.getBytes(), sendBuf, sendLen[0]);
            index++;
            index %= SubNum;
            if (index < SubDID.length) {
                SubHandle = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length, mode);
                updateLog("===WiPN_ChkSubscribe==NDT_PPCS_SendTo,SubHandle = " + SubHandle);
                if (SubHandle < 0) {
                    updateLog("ChkSubscribe SendTo Fail,DID="+ SubDID[index] +"---SubHandle = " + SubHandle);
                    // A refused send moves straight to the next server without touching ret.
                    continue;
                }
                count = 0;
                do {
                    ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, recvLen, 5000);
                    // There is no RET test here: any decrypted reply is taken as the list.
                    if (ret == 0) {
                        gRecvTime = System.currentTimeMillis();
                        iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, plainBuf, plainBuf.length);
                        SubServerResponse =getAvailableString(plainBuf);
                        printout("resp:"+SubServerResponse);

                        int a1 = SubServerResponse.indexOf("UTCT=");
                        int b1 = SubServerResponse.lastIndexOf("&");
                        String utct = SubServerResponse.substring(a1 + 5, b1);
                        UTCTServerTime = Long.parseLong(utct.substring(2), 16);

                        // List runs from "List=" to the first '&', so it must be the first field;
                        // "List=A:0,B:1&UTCT=0x10&" gives the entries A to "0" and B to "1".
                        int a = SubServerResponse.indexOf("List=");
                        int b = SubServerResponse.indexOf("&");
                        String list = SubServerResponse.substring(a + 5, b);
                        printout("str = " + list);
                        {
                            String[] sub_list = list.split(",");
                            // Cleared only after a reply arrives, so a failed check keeps the
                            // previous entries.
                            gSubscribed_DID_CH.clear();
                            for (int m = 0; m < sub_list.length; m++) {
                                String[] cell = sub_list[m].split(":");
                                // Entries without a ':' are skipped, and a repeated DID keeps the
                                // last channel listed.
                                if(cell.length>1){
                                    gSubscribed_DID_CH.put(cell[0], cell[1]);
                                    printout(cell[0] + ":" + cell[1]);
                                }

                            }
                            return 0;
                        }
                    } else if (ret == -27 || ret == -29 || ret == -3) {
                        // timeout or closed session: retry up to 3 times
                        count++;
                    } else {
                        count = 0;
                        break;
                    }

                    if (count == 3) {
                        break;
                    }
                }
                while (true);
                // Closed after giving up on this server, before the next one is tried.
                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
            }

        }
        // The loop finished without any reply.
        if (i == SubNum) {
            updateLog("ChkSubscribe fail");
        }
        updateLog("WiPN_ChkSubscribe out");
        return ret;
    }

    /**
     * Check for the HuaweiToken subscription with the AG tag from isHuaWei(); the reply handling
     * and return rules are the same as in WiPN_ChkSubscribe.
     */
    private int WiPN_ChkSubscribe2(String did, String dps_token) {
        updateLog("WiPN_ChkSubscribe into");
        byte[] sendBuf = new byte[1280];
        byte[] recvBuf = new byte[1280];
        byte[] plainBuf = new byte[1280];
        int index = -1;
        int[] sendLen = new int[1];
        int[] recvLen = new int[1];
        sendLen[0] = sendBuf.length;
        recvLen[0] = recvBuf.length;

        if (did == null) {
            updateLog("did error!!!");
            return -1;
        }
        Arrays.fill(sendBuf, (byte)0);
        Arrays.fill(recvBuf, (byte)0);
        Arrays.fill(plainBuf, (byte)0);

        gDID_Subscribed = false;
        String str = "";
        if(isHuaWei()){
            Log.i("==>","==是华为手机");
            str = "DID=" + did + "&" + "CH=" + gEventCH +"&AG=Huawei&APP=" + gAPP_Name + "&INFO=" + HuaweiToken+ "&ACT=ChkSubscribe&";
        }else{
            str = "DID=" + did + "&" + "CH=" + gEventCH +"&AG=FCM&APP=" + gAPP_Name + "&INFO=" + HuaweiToken+ "&ACT=ChkSubscribe&";
        }

        updateLog(str);
        if (SubNum != 0) {
            Random random = new Random();
            random.setSeed(System.currentTimeMillis());
            index = (random.nextInt() & 0x7FFFFFFF) % SubNum;
        }
        int ret = 0;
        int i = 0;
        for (i = 0; i < SubNum; i++) {
            long time = System.currentTimeMillis();
            // The time estimate is rebuilt for each server, as in the other requests.
            String cmd = str + "UTCT=" + "0x" + Long.toHexString(UTCTServerTime + (time - gRecvTime) / 1000) + "&";
            printout(cmd);
            iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), cmd.getBytes(), sendBuf, sendLen[0]);
            index++;
            index %= SubNum;
            if (index < SubDID.length) {
                SubHandle = NDT_API.NDT_PPCS_SendTo(SubDID[index], sendBuf, sendBuf.length, mode);
                updateLog("===WiPN_ChkSubscribe==NDT_PPCS_SendTo,SubHandle = " + SubHandle);
                if (SubHandle < 0) {
                    updateLog("ChkSubscribe SendTo Fail,DID="+ SubDID[index] +"---SubHandle = " + SubHandle);
                    continue;
                }
                count = 0;
                do {
                    ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvBuf, recvLen, 5000);
                    if (ret == 0) {
                        gRecvTime = System.currentTimeMillis();
                        iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, plainBuf, plainBuf.length);
                        SubServerResponse =getAvailableString(plainBuf);
                        printout("resp:"+SubServerResponse);

                        int a1 = SubServerResponse.indexOf("UTCT=");
                        int b1 = SubServerResponse.lastIndexOf("&");
                        String utct = SubServerResponse.substring(a1 + 5, b1);
                        // Hex server time after the 0x prefix; it updates the clock shared with
                        // every other request.
                        UTCTServerTime = Long.parseLong(utct.substring(2), 16);

                        int a = SubServerResponse.indexOf("List=");
                        int b = SubServerResponse.indexOf("&");
                        String list = SubServerResponse.substring(a + 5, b);
                        printout("str = " + list);
                        {
                            String[] sub_list = list.split(",");
                            // Replaces the map only once a reply has arrived.
                            gSubscribed_DID_CH.clear();
                            for (int m = 0; m < sub_list.length; m++) {
                                String[] cell = sub_list[m].split(":");
                                if(cell.length>1){
                                    gSubscribed_DID_CH.put(cell[0], cell[1]);
                                    printout(cell[0] + ":" + cell[1]);
                                }

                            }
                            return 0;
                        }
                    } else if (ret == -27 || ret == -29 || ret == -3) {
                        // timeout or closed session: retry up to 3 times
                        count++;
                    } else {
                        count = 0;
                        break;
                    }

                    if (count == 3) {
                        break;
                    }
                }
                while (true);
                // Closed after a receive error or three timeouts on this server.
                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
            }

        }
        if (i == SubNum) {
            updateLog("ChkSubscribe fail");
        }
        updateLog("WiPN_ChkSubscribe out");
        return ret;
    }

    /**
     * Asks a query server for the subscribe-server list of did and leaves the decrypted reply in
     * QSResponse. It returns QueryHandle, which is negative when every query server refused the
     * send and non-negative once a send succeeded, whether or not a reply arrived, so callers also
     * test QSResponse.
     */
    public int WiPN_Query(String did, String[] QueryDID) {
        updateLog("WiPN_Query into");
        int index = -1;
        QueryHandle = -1;
        String str = "DID=" + did + "&";

        printout("QueryCommand:" + str);

        // Sized at twice the command length plus 3, so a 22-character command gets 47 bytes; only
        // this buffer length is sent, unlike the 1280-byte subscribe buffers.
        byte[] Enc = new byte[str.length() * 2 + 3];
        Arrays.fill(Enc, (byte)0);
        iPNStringEncDec.iPN_StringEnc(gEncDecKey.getBytes(), str.getBytes(), Enc, Enc.length);

        if (QueryDID.length != 0) {
            Random random = new Random();
            random.setSeed(System.currentTimeMillis());
            // Random start, incremented before use, so the first server tried is the one after
            // this index.
            index = (random.nextInt() & 0x7FFFFFFF) % QueryDID.length;
        }
        // The shared timeout counter restarts for this query.
        count = 0;
        do {
            // If every query server refuses the send, QueryHandle stays negative and the query
            // ends with it.
            if (QueryHandle < 0) {
                // tries each query server once until one accepts the request
                for (int i = 0; i < QueryDID.length; i++) {
                    index++;
                    index %= QueryDID.length;
                    if (index < QueryDID.length) {
                        QueryHandle = NDT_API.NDT_PPCS_SendTo(QueryDID[index], Enc, Enc.length, mode);
                        printout("===WiPN_Query======NDT_PPCS_SendTo==QueryHandle:" + QueryHandle);
                        if (QueryHandle >= 0)
                            break;
                        else
                            printout("===Enc.length:" + Enc.length + "===" + Enc);
                    }
                }
                if (QueryHandle < 0)
                    break;
            } else {
                printout("inquiry...");
                printout("NDT_PPCS_SendTo() ret = " + QueryHandle);
                int ret = 0;
                byte[] recvBuf = new byte[1280];
                byte[] plainBuf = new byte[1280];
                int[] recvLen = new int[1];
                Arrays.fill(plainBuf, (byte)0);
                Arrays.fill(recvBuf, (byte)0);
                recvLen[0] = recvBuf.length;
                // Waits 10000 ms, twice the wait used by the subscribe requests.
                ret = NDT_API.NDT_PPCS_RecvFrom(QueryHandle, recvBuf, recvLen, 10000);
                if (ret == 0) {
                    gRecvTime = System.currentTimeMillis();
                    iPNStringEncDec.iPN_StringDnc(gEncDecKey.getBytes(), recvBuf, plainBuf, plainBuf.length);
                    // QSResponse is replaced only when a reply arrives; Initialize_All cleared it
                    // beforehand.
                    QSResponse = getAvailableString(plainBuf);
                    if (QSResponse != null) {
                        printout("QSResponse !=null:" + QSResponse);
                    }
                    printout("QSResponse:" + QSResponse);
                    // Reset so the next request using the shared counter starts from zero.
                    count = 0;
                    break;
                } else if (ret == -27 || ret == -29 || ret == -3) {
                    // timeout or closed session: retry up to 3 times
                    count++;
                } else {
                    // -36 stops the wait like other errors, but without resetting count or logging
                    // a failure.
                    if (-36 == ret)
                        ;
                    else {
                        count = 0;
                        printout("Query Fail! ret = " + ret);
                    }
                    break;
                }

                // Third timeout on the same handle ends the query without a reply.
                if (count == 3) {
                    printout("Query Fail! ret = " + ret);
                    break;
                }
            }
        }
        while (true);
        // Closed once whatever the outcome, including when QueryHandle is negative.
        NDT_API.NDT_PPCS_CloseHandle(QueryHandle);
        updateLog("WiPN_Query out");
        return QueryHandle;
    }


    /**
     * Parses a reply of the form "Subs=N,ID1,...,IDn&UTCT=0xH&": N becomes SubNum, the IDs become
     * SubDID and H becomes UTCTServerTime. For "Subs=2,S1,S2&UTCT=0x1A&" it sets SubNum 2, SubDID
     * {S1, S2} and UTCTServerTime 26. The character just before UTCT= is dropped as a separator,
     * and N must be followed by a comma.
     */
    public void Split_String(String srcString) {
        updateLog("Split_String:" + srcString);
        int a = srcString.indexOf("Subs=");
        String SubscribeServerString = srcString.substring(a);
        printout("SubscribeServerString = " + SubscribeServerString);

        a = SubscribeServerString.indexOf("=");
        int b = SubscribeServerString.indexOf(",");

        String str = SubscribeServerString.substring(a + 1, b);

        // Integer.valueOf throws for a non-numeric count, which the catch in Initialize_All
        // handles.
        int index = Integer.valueOf(str);
        SubNum = index;
        printout("SubNum = " + SubNum);
        int c = SubscribeServerString.indexOf("UTCT=");
        String subDidString = SubscribeServerString.substring(b + 1, c - 1);
        printout("subDidString = " + subDidString);
        String[] sub_list = subDidString.split(",");
        SubDID = sub_list;
        int UTCTIndex = SubscribeServerString.lastIndexOf("&");
        String utct = SubscribeServerString.substring(c + 5, UTCTIndex);
        printout("UTCT:" + utct);
        UTCTServerTime = Long.parseLong(utct.substring(2), 16);
    }

    /**
     * Both settings of WRITE_LOG_TO_FILE hand the text to Utils.log with the same arguments.
     */
    private  void  updateLog(String text){
        if(WRITE_LOG_TO_FILE){
            Utils.log(1,TAG,text);
        }else {
            Utils.log(1,TAG,text);
        }
    }

    /**
     * Debug output goes through the same log with a "println--" prefix.
     */
    private void printout(String string) {
        updateLog("println--"+string);
    }

    /**
     * Logs the version string returned by NDT_PPCS_GetAPIVersion; the one-element array is the
     * out-parameter that call takes.
     */
    private void showApi() {
        int pndRev[] = new int[1];
        String ver = NDT_API.NDT_PPCS_GetAPIVersion(pndRev);
        updateLog(ver);
    }
    /**
     * Decodes UTF-8 text up to the first zero byte; the buffers are zero-filled before decryption,
     * so the first zero marks the end of the reply. It returns null only if UTF-8 is unsupported.
     */
    private String getAvailableString(byte[] bytes){
        String str = null;
        int index = -1;
        for(int i = 0;i<bytes.length;i++){
            if(bytes[i]==0){
                index = i;
                break;
            }
        }
        try {
            str  = new String(bytes,0,index,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Reads the system property ro.build.hw_emui_api_level through reflection on the hidden
     * android.os.SystemProperties.get and returns true when it parses to a number above 5, such as
     * "9". Any failure, such as a missing class or a non-numeric value, is printed and gives
     * false.
     */
    public static boolean isHuaWei(){
        if(isGoogle){
            return false;
        }else{
            try{
                Class clazz = Class.forName("android.os.SystemProperties");
                Method method =  clazz.getDeclaredMethod("get",new Class[]{String.class});
                String name = (String) method.invoke(clazz,"ro.build.hw_emui_api_level");
                int apiLevel = Integer.parseInt(name);
                if(apiLevel>5){
                    return true;
                }else {
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }
    }
}
