/*
 * Builds camera requests, sends them over a native connection, and parses the key/value text the
 * camera sends back. CMD_LoginAndConnect opens a connection and sends the login request. The id it
 * returns is what the other CMD_ methods take. Each of those methods asks CameraCommand for a
 * request body, sends it under a fixed numeric code through NetCore.NMSendCmd, and reports only
 * whether that send returned a non-negative value. When a send fails, the method passes the id to
 * CMD_Disconnect before returning false. GET_CMD_RESULT, getKVList, getHashMap and getMap turn
 * reply text into maps and keep no state of their own.
 */
package com.lansatro.camera.utils;

import android.util.Log;

import com.ndk.api.NetCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CmdUtil {
    /**
     * Minimum and maximum password lengths used by CheckDevicePassword, both inclusive. They are
     * public and not final, so a change made at run time affects every later check.
     */
    public static int PWDMINLENGTH = 3;
    public static int PWDMAXLENGTH = 31;

    /**
     * A device id must be exactly a fixed uppercase prefix, a dash, six digits, a dash and five
     * uppercase letters. String.matches tests the whole string, so surrounding spaces or lowercase
     * letters make the check fail.
     */
    public static  String DEVICEIDSYNTAX = "^INEW-[0-9]{6,6}-[A-Z]{5,5}$";
    /**
     * Letters and digits only. The star also accepts the empty string, so length is enforced
     * separately in CheckDevicePassword.
     */
    public static  String PWDSYNTAX = "^[0-9a-zA-Z]*$";

    /**
     * Returns whether the id fits DEVICEIDSYNTAX. A null id throws NullPointerException at the
     * length call, and an empty one returns false.
     */
    public static boolean CheckDeviceID(String deviceId)
    {
        if(deviceId.length()>0 && deviceId.matches(DEVICEIDSYNTAX))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Requires both the character rule and the length range: "abc" passes, "ab" is too short, and
     * "ab-c" fails on the hyphen. A null password throws at matches.
     */
    public static boolean CheckDevicePassword(String devicePwd)
    {
        if(devicePwd.matches(PWDSYNTAX))
        {
            if(devicePwd.length()>=PWDMINLENGTH&&devicePwd.length()<=PWDMAXLENGTH)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Pushes the Wi-Fi settings body repeatedly through NetCore.AirKissSendData, passing curDevId
     * as the first argument and cameraId as the second.
     */
    public static void CMD_Set_AirKiss(String curDevId,String cameraId,String deviceWlans,String devicePsw,int authmode,int sendcount)
    {
        String airkissip = curDevId;

        try
        {
            String strParams;
            // An empty password forces auth mode 1 and ignores authmode. A null password is not
            // equal to "", so it falls through to authmode.
            if("".equals(devicePsw))
            {
                strParams = CameraCommand.SET_WIFI_CMD_BODY(1,deviceWlans,devicePsw,2);
            }
            else
            {
                strParams = CameraCommand.SET_WIFI_CMD_BODY(authmode,deviceWlans,devicePsw,2);
            }

        // Ten sends per unit of sendcount, 300 ms apart. For example, sendcount 3 gives 30 sends
        // and blocks the calling thread for about 9 seconds. A zero or negative count sends
        // nothing.
        int cn = 10*sendcount;
        // send the configuration repeatedly
        for(int i=0;i<cn;i++)
        {
            NetCore.AirKissSendData(airkissip,cameraId,strParams);

            Thread.sleep(300);
        }
        }
        catch (Exception e) {
            // An interruption during sleep, or any exception from building or sending, ends the
            // loop early. The exception is only printed and the method returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Opens a connection for the device, then sends the login request (code 68) carrying pwd.
     * Returns the connection id for use with the other CMD_ methods, or -1.
     */
    public static int CMD_LoginAndConnect(String deviceId,String pwd,Object obj)
    {
        int connId = NetCore.NMConnect(deviceId,obj);
        // A negative id from NMConnect means no connection was made, so there is nothing to close.
        if(connId<0)
        {
            return -1;
        }
        String cmdParam = CameraCommand.LOGIN_CMD_BODY(pwd);
        // If the login send fails, the just-opened connection is closed before -1 is returned, the
        // same value as a failed connect.
        if(NetCore.NMSendCmd(connId,68,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return -1;
        }
        return connId;
    }

    /**
     * Closes a connection. The send helpers call this themselves when a send fails.
     */
    public static void CMD_Disconnect(int connId)
    {
        NetCore.NMDisConnect(connId);
    }

    /**
     * Requests system info with code 706. A true result only means the send returned a
     * non-negative value; the reply is not read here.
     */
    public static boolean CMD_Get_SysInfo(int connId)
    {
        String cmdParam = CameraCommand.GET_SYSINFO_CMD_BODY();

        if(NetCore.NMSendCmd(connId,706,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_Get_CurrentPicture(int connId,int quality)
    {
        // Clamps quality to the range 10 to 90 before building the body: 5 becomes 10, 95 becomes
        // 90, and 50 is sent unchanged.
        if(quality < 10)
        {
            quality = 10;
        }
        if(quality > 90)
        {
            quality = 90;
        }
        String cmdParam = CameraCommand.GET_CURRENTPIC3_CMD_BODY(quality);
        if(NetCore.NMSendCmd(connId,386,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }


    public static boolean CMD_Get_ImageTone(int connId)
    {
        String cmdParam = CameraCommand.GET_VIDEOMODE_CMD_BODY();

        if(NetCore.NMSendCmd(connId,518,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;

    }

    public static boolean CMD_Set_ImageTone(int connId,int videoMode)
    {
        // Only 0, 1 and 2 pass through. Any other mode, such as 7 or -1, is replaced by 1.
        if(videoMode != 0 && videoMode != 1 && videoMode != 2)
        {
            videoMode = 1;
        }

        String cmdParam = CameraCommand.SET_VIDEOMODE_CMD_BODY(videoMode);

        if(NetCore.NMSendCmd(connId,520,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

	
	
    /**
     * Image flip is read here with code 514 and written with code 516 through
     * CMD_Set_ImageInversionEnable.
     */
    public static boolean CMD_Get_ImageInversion(int connId)
    {
        String cmdParam = CameraCommand.GET_VIDEOFLIP_CMD_BODY();

        if(NetCore.NMSendCmd(connId,514,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_Set_ImageInversionEnable(int connId,boolean enabled)
    {
        String cmdParam = CameraCommand.SET_VIDEOFLIP_CMD_BODY(enabled);
        if(NetCore.NMSendCmd(connId,516,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }



    public static boolean CMD_Set_UserPassword(int connId,int nUserLevel,String cur_user_name,String pwd)
    {
        // User levels other than 0 and 1 are sent as 1, so 5 and -1 both become level 1.
        if(nUserLevel != 0 && nUserLevel != 1)
        {
            nUserLevel = 1;
        }

        String cmdParam = CameraCommand.SET_USRINFO_CMD_BODY(nUserLevel,cur_user_name,pwd);
        if(NetCore.NMSendCmd(connId,712,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }


    public static boolean CMD_Get_WIFI(int connId)
    {
        String cmdParam = CameraCommand.GET_WIFI_CMD_BODY();

        if(NetCore.NMSendCmd(connId,646,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    /**
     * Sends Wi-Fi settings to a connected camera with code 648, building the same body as
     * CMD_Set_AirKiss.
     */
    public static boolean CMD_Set_WIFI(int connId,String ssid,String password,int mode)
    {

        String strParams;
        // Same rule as in CMD_Set_AirKiss: an empty password selects auth mode 1 and ignores mode,
        // while null compares unequal to "" and uses mode.
        if("".equals(password))
        {
            strParams = CameraCommand.SET_WIFI_CMD_BODY(1,ssid,password,2);
        }
        else
        {
            strParams = CameraCommand.SET_WIFI_CMD_BODY(mode,ssid,password,2);
        }

        if(NetCore.NMSendCmd(connId,648,strParams,strParams.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }


    /**
     * SD info is read with code 722. CMD_Set_SDFormat sends code 724 and takes no argument beyond
     * the connection.
     */
    public static boolean CMD_Get_SDInfo(int connId)
    {
        String cmdParam = CameraCommand.GET_SD_INFO_CMD_BODY();

        if(NetCore.NMSendCmd(connId,722,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_Set_SDFormat(int connId)
    {
        String cmdParam = CameraCommand.SET_SD_FORMAT_CMD_BODY();

        if(NetCore.NMSendCmd(connId,724,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_Get_EmailInfo(int connId)
    {
        String cmdParam = CameraCommand.GET_EMAIL_CMD_BODY();

        if(NetCore.NMSendCmd(connId,728,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_Set_EmailInfo(int connId,String emailhost,String username,String password,String senderMail,String destMail,String subject,int sslport,boolean enable)
    {

        String strEnable;
        // The enable flag is sent inverted, as text: true becomes "0" and false becomes "1".
        if(enable)
        {
            strEnable = "0";
        }
        else
        {
            strEnable = "1";
        }

        // sslport is sent as its decimal text, so 465 becomes "465".
        String cmdParam = CameraCommand.SET_EMAIL_CMD_BODY(emailhost,username,password,senderMail,destMail,subject,sslport+"",strEnable);

        if(NetCore.NMSendCmd(connId,730,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    /**
     * Builds the same fields as CMD_Set_EmailInfo with the test body builder, and sends them under
     * code 732 instead of 730.
     */
    public static boolean CMD_Test_EmailInfo(int connId,String emailhost,String username,String password,String senderMail,String destMail,String subject,int sslport,boolean enable)
    {
        String strEnable;
        if(enable)
        {
            strEnable = "0";
        }
        else
        {
            strEnable = "1";
        }
        // Uses the same inverted enable text and decimal port text as CMD_Set_EmailInfo.
        String cmdParam = CameraCommand.SET_EMAIL_TEST_CMD_BODY(emailhost,username,password,senderMail,destMail,subject,sslport+"",strEnable);

        if(NetCore.NMSendCmd(connId,732,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;

    }



    /**
     * Shares request code 718 with CMD_Get_Time; the two differ only in the body builder.
     */
    public static boolean CMD_Get_DateTime(int connId)
    {
        String cmdParam = CameraCommand.GET_DEV_TIME_CMD_BODY();

        if(NetCore.NMSendCmd(connId,718,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    /**
     * newDate and newTime are passed to the body builder as given, with no format check here.
     */
    public static boolean CMD_Set_DateTime(int connId,String newDate,String newTime)
    {
        String cmdParam = CameraCommand.SET_DEV_TIME_CMD_BODY(newDate,newTime);
        if(NetCore.NMSendCmd(connId,720,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }


    public static boolean CMD_Set_PTZ_Info(int connId,int cruise,Boolean flip)
    {
        // Negative cruise values become 0. Larger values are not capped here.
        if(cruise<0)
        {
            cruise = 0;
        }
        // flip is a boxed Boolean and is passed on unchanged, including null.
        String cmdParam = CameraCommand.SET_PTZ_CMD_BODY(cruise,flip);
        // Code 776 is also used by CMD_Set_PTZ_Point, so only the body tells the two requests
        // apart.
        if(NetCore.NMSendCmd(connId,776,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_PTZ_Info(int connId)
    {
        String cmdParam = CameraCommand.GET_PTZ_CMD_BODY();

        if(NetCore.NMSendCmd(connId,774,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_Set_PTZ_Point(int connId)
    {
        String cmdParam = CameraCommand.SET_PTZ_POINT_CMD_BODY();
        if(NetCore.NMSendCmd(connId,776,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }


    /**
     * direction and cruise go to the body builder unchecked. cruise is a boxed Float.
     */
    public static boolean CMD_Set_Motion(int connId,int direction,Float cruise)
    {
        String cmdParam = CameraCommand.SET_MOTION_CMD_BODY(direction,cruise);
        if(NetCore.NMSendCmd(connId,772,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    /**
     * Codes 578 and 580 are shared by the motion-detect, motion-follow and region getters and
     * setters. The body decides which settings are read or written.
     */
    public static boolean CMD_Get_MotionDetect_Info(int connId)
    {
        String cmdParam = CameraCommand.GET_MD_CMD_BODY();

        if(NetCore.NMSendCmd(connId,578,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_Set_MotionDetect_Enabled(int connId,boolean enabled)
    {
        String cmdParam = CameraCommand.SET_MD_CMD_BODY(enabled);
        if(NetCore.NMSendCmd(connId,580,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;

    }

    public static boolean CMD_Set_MotionDetect_Sensitivities(int connId,int SenValue)
    {
        // Clamps sensitivity to the range 0 to 3: 9 becomes 3 and -2 becomes 0.
        if(SenValue>3)
            SenValue = 3;
        else if(SenValue<0)
            SenValue = 0;

        String cmdParam = CameraCommand.SET_MD_SCENE_CMD_BODY(SenValue);

        if(NetCore.NMSendCmd(connId,582,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }



    public static boolean CMD_Get_MotionFollow_Enabled(int connId)
    {
        String cmdParam = CameraCommand.GET_MF_CMD_BODY();
        if(NetCore.NMSendCmd(connId,578,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_Set_MotionFollow_Info(int connId,boolean enableMf)
    {
        String cmdParam = CameraCommand.SET_MF_CMD_BODY(enableMf);
        if(NetCore.NMSendCmd(connId,580,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    /**
     * Queries the five record/alarm switches by index 1 to 5, with one request each under code
     * 854.
     */
    public static boolean CMD_Get_MotionDetectAlarmSwitch(int connId)
    {
        String cmdParam = CameraCommand.GET_REC_MDREC_CMD_BODY(1);
        // Stops at the first failed send and disconnects. Requests already sent for lower indexes
        // are not undone.
        if(NetCore.NMSendCmd(connId,854,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        String cmdParam2 = CameraCommand.GET_REC_MDREC_CMD_BODY(2);
        if(NetCore.NMSendCmd(connId,854,cmdParam2,cmdParam2.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        String cmdParam3 = CameraCommand.GET_REC_MDREC_CMD_BODY(3);
        if(NetCore.NMSendCmd(connId,854,cmdParam3,cmdParam3.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        String cmdParam4 = CameraCommand.GET_REC_MDREC_CMD_BODY(4);
        if(NetCore.NMSendCmd(connId,854,cmdParam4,cmdParam4.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        String cmdParam5 = CameraCommand.GET_REC_MDREC_CMD_BODY(5);
        if(NetCore.NMSendCmd(connId,854,cmdParam5,cmdParam5.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    /**
     * Writes the same five switches that CMD_Get_MotionDetectAlarmSwitch reads, in index order 1
     * to 5. It stops and disconnects at the first failed send.
     */
    public static boolean CMD_Set_MotionDetectAlarmEnabled(int connId,boolean recType1,boolean recType2,boolean pushAlarm,boolean spker_alarm)
    {
        String cmdParam = CameraCommand.SET_REC_MDREC_CMD_BODY(1,recType1);
        if(NetCore.NMSendCmd(connId,854,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        String cmdParam2 = CameraCommand.SET_REC_MDREC_CMD_BODY(2,recType2);
        if(NetCore.NMSendCmd(connId,854,cmdParam2,cmdParam2.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        String cmdParam3 = CameraCommand.SET_REC_MDREC_CMD_BODY(3,pushAlarm);
        if(NetCore.NMSendCmd(connId,854,cmdParam3,cmdParam3.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        String cmdParam4 = CameraCommand.SET_REC_MDREC_CMD_BODY(4,spker_alarm);
        if(NetCore.NMSendCmd(connId,854,cmdParam4,cmdParam4.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        // Index 5 is derived rather than passed in. It is true only when recType1 and recType2 are
        // both true, so (true, false) sends false.
        String cmdParam5 = CameraCommand.SET_REC_MDREC_CMD_BODY(5,recType1&&recType2);
        if(NetCore.NMSendCmd(connId,854,cmdParam5,cmdParam5.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_Get_MotionDetect_Region(int connId)
    {
        String cmdParam = CameraCommand.GET_AREA_MDREC_CMD_BODY();

        if(NetCore.NMSendCmd(connId,578,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_Set_MotionDetect_Region(int connId,int[] ArrMd)
    {
        // Fewer than 30 cells returns false without sending or disconnecting, and a null array
        // throws NullPointerException. Any cells beyond 30 are passed to the body builder as they
        // are.
        if(ArrMd.length<30)
        {
            return false;
        }
        String cmdParam = CameraCommand.SET_AREA_MDREC_CMD_BODY(ArrMd);
        if(NetCore.NMSendCmd(connId,580,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    /**
     * Sends the same body and code as CMD_Get_MDRecord_Plan.
     */
    public static boolean CMD_Get_VideoRecord_Plan(int connId)
    {
        String cmdParam = CameraCommand.GET_REC_PLAN_CMD_BODY();
        if(NetCore.NMSendCmd(connId,834,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_Get_MDRecord_Plan(int connId)
    {
        String cmdParam = CameraCommand.GET_REC_PLAN_CMD_BODY();
        if(NetCore.NMSendCmd(connId,834,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }



    //0none,1normal,2prt,3sprt,0-96
    public static boolean CMD_Set_VideoRecord_Plan(int connId,int planType)
    {
        // Stays true to the end, because every failure path returns false directly.
        boolean result = true;

        // Holds one entry per day index, 0 to 6, filled according to planType. Each entry is later
        // sent as "-weekN <range>".
        String[] everyDayPlan = new String[7];
        switch (planType)
        {
            case 0://none
                for(int i=0; i<7;i++)
                {
                    everyDayPlan[i] = "none";
                }
                break;
            case 1://normal
                for(int i=0; i<7;i++)
                {
                    everyDayPlan[i] = "0~96";
                }
                break;
            // Indexes 0 and 6 get "none" and indexes 1 to 5 get "0~96". Case 3 is the exact
            // inverse.
            case 2://prt
                for(int i=0; i<7;i++)
                {
                    if(i==0||i==6)
                    {
                        everyDayPlan[i] = "none";
                    }
                    else
                    {
                        everyDayPlan[i] = "0~96";
                    }
                }
                break;
            case 3://sprt
                for(int i=0; i<7;i++)
                {
                    if(i==0||i==6)
                    {
                        everyDayPlan[i] = "0~96";
                    }
                    else
                    {
                        everyDayPlan[i] = "none";
                    }
                }
                break;
            // An unknown planType returns false before anything is sent, and the connection stays
            // open.
            default:
                return false;
        }
        // The SET_REC_PARA request (code 840) goes first. The plan itself is sent only if that
        // send succeeded.
        String cmdParam = CameraCommand.SET_REC_PARA_CMD_BODY();
        if(NetCore.NMSendCmd(connId,840,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        else
        {
            for(int i=0; i<7;i++)
            {
                // Prefixes each entry with its day index. For example, planType 2 gives "-week0
                // none" for day 0 and "-week1 0~96" for day 1.
                everyDayPlan[i]= "-week"+i+" " + everyDayPlan[i];
            }

            cmdParam = CameraCommand.SET_REC_PLAN_CMD_BODY(everyDayPlan[0],everyDayPlan[1],everyDayPlan[2],everyDayPlan[3],everyDayPlan[4],everyDayPlan[5],everyDayPlan[6]);
            // A failure here happens after the code 840 request was already sent, and that request
            // is not undone before disconnecting.
            if(NetCore.NMSendCmd(connId,836,cmdParam,cmdParam.length())<0)
            {
                CMD_Disconnect(connId);
                return false;
            }

        }

        return result;
    }

    /**
     * Same two-step send as the planType overload, but each day comes from the caller's flags.
     */
    public static boolean CMD_Set_VideoRecord_Plan(int connId,boolean[] timePlan)
    {
        boolean result = true;
        // Needs at least seven flags. Extra entries are ignored, and a null array throws
        // NullPointerException.
        if(timePlan.length<7)
        {
            return false;
        }

        String[] everyDayPlan = new String[7];
        for(int i=0; i<7;i++)
        {
            // true sends the range "0~96" for that day, and false sends "none".
            everyDayPlan[i] = timePlan[i] == true?"0~96":"none";
        }
        String cmdParam = CameraCommand.SET_REC_PARA_CMD_BODY();
        if(NetCore.NMSendCmd(connId,840,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        else
        {
            for(int i=0; i<7;i++)
            {
                everyDayPlan[i]= "-week"+i+" " + everyDayPlan[i];
            }

            cmdParam = CameraCommand.SET_REC_PLAN_CMD_BODY(everyDayPlan[0],everyDayPlan[1],everyDayPlan[2],everyDayPlan[3],everyDayPlan[4],everyDayPlan[5],everyDayPlan[6]);
            if(NetCore.NMSendCmd(connId,836,cmdParam,cmdParam.length())<0)
            {
                CMD_Disconnect(connId);
                return false;
            }

        }

        return result;
    }

    /**
     * Same two-step send, with each day's range text supplied by the caller.
     */
    public static boolean CMD_Set_VideoRecord_Plan(int connId,String[] scheduleString)
    {
        boolean result = true;
        if(scheduleString.length<7)
        {
            return false;
        }

        String cmdParam = CameraCommand.SET_REC_PARA_CMD_BODY();
        if(NetCore.NMSendCmd(connId,840,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        else
        {
            for(int i=0; i<7;i++)
            {
                // Rewrites the caller's array in place, and only after the code 840 send
                // succeeded. Passing the same array again adds a second "-weekN " prefix.
                scheduleString[i]= "-week"+i+" " + scheduleString[i];
            }

            cmdParam = CameraCommand.SET_REC_PLAN_CMD_BODY(scheduleString[0],scheduleString[1],scheduleString[2],scheduleString[3],scheduleString[4],scheduleString[5],scheduleString[6]);
            if(NetCore.NMSendCmd(connId,836,cmdParam,cmdParam.length())<0)
            {
                CMD_Disconnect(connId);
                return false;
            }

        }

        return result;
    }


    /**
     * Uses code 854, which it shares with the record/alarm switch requests, but builds its own
     * body.
     */
    public static boolean CMD_Get_AlarmVideoRecord_Time(int connId)
    {
        String cmdParam = CameraCommand.GET_ALERT_TIME_CMD_BODY();
        if(NetCore.NMSendCmd(connId,854,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    //0none,1normal,2prt,3sprt,0-96
    public static boolean CMD_Set_AlarmVideoRecord_Time(int connId,int timeType)
    {
        boolean result = true;

        String[] everyDayPlan = new String[7];
        switch (timeType)
        {
            case 0://none
                for(int i=0; i<7;i++)
                {
                    everyDayPlan[i] = "none";
                }
                break;
            case 1://normal
                for(int i=0; i<7;i++)
                {
                    everyDayPlan[i] = "0~96";
                }
                break;
            case 2://prt
                for(int i=0; i<7;i++)
                {
                    if(i==0||i==6)
                    {
                        everyDayPlan[i] = "none";
                    }
                    else
                    {
                        everyDayPlan[i] = "0~96";
                    }
                }
                break;
            case 3://sprt
                for(int i=0; i<7;i++)
                {
                    if(i==0||i==6)
                    {
                        everyDayPlan[i] = "0~96";
                    }
                    else
                    {
                        everyDayPlan[i] = "none";
                    }
                }
                break;
            default:
                // An unknown timeType returns false with nothing sent, and the connection stays
                // open.
                return false;
        }

        // Unlike CMD_Set_VideoRecord_Plan, there is no code 840 request first. The prefixed day
        // entries go straight into a single code 854 request.
        for(int i=0; i<7;i++)
        {
            everyDayPlan[i]= "-week"+i+" " + everyDayPlan[i];
        }

        String cmdParam = CameraCommand.SET_ALERT_TIME_CMD_BODY(everyDayPlan[0],everyDayPlan[1],everyDayPlan[2],everyDayPlan[3],everyDayPlan[4],everyDayPlan[5],everyDayPlan[6]);
        if(NetCore.NMSendCmd(connId,854,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return result;
    }

    public static boolean CMD_Set_AlarmVideoRecord_Time(int connId,boolean[] timePlan)
    {
        boolean result = true;
        // Needs at least seven flags. Extra entries are ignored.
        if(timePlan.length<7)
        {
            return false;
        }

        String[] everyDayPlan = new String[7];
        for(int i=0; i<7;i++)
        {
            // Builds the same day texts as the flag overload of CMD_Set_VideoRecord_Plan.
            everyDayPlan[i] = timePlan[i] == true?"0~96":"none";
        }

        for(int i=0; i<7;i++)
        {
            everyDayPlan[i]= "-week"+i+" " + everyDayPlan[i];
        }

        String cmdParam = CameraCommand.SET_ALERT_TIME_CMD_BODY(everyDayPlan[0],everyDayPlan[1],everyDayPlan[2],everyDayPlan[3],everyDayPlan[4],everyDayPlan[5],everyDayPlan[6]);
        if(NetCore.NMSendCmd(connId,854,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return result;
    }

    public static boolean CMD_Set_AlarmVideoRecord_Time(int connId,String[] scheduleString)
    {
        boolean result = true;
        if(scheduleString.length<7)
        {
            return false;
        }

        // Prefixes the caller's array in place before sending, whether or not the send then
        // succeeds, so reusing the array adds another prefix.
        for(int i=0; i<7;i++)
        {
            scheduleString[i]= "-week"+i+" " + scheduleString[i];
        }

        String cmdParam = CameraCommand.SET_ALERT_TIME_CMD_BODY(scheduleString[0],scheduleString[1],scheduleString[2],scheduleString[3],scheduleString[4],scheduleString[5],scheduleString[6]);
        if(NetCore.NMSendCmd(connId,854,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return result;
    }

    public static boolean CMD_LiveVideo_Start(int connId,int streamType,boolean audio)
    {
       // audio is sent as 1 when true and 0 when false.
       String cmdParam = CameraCommand.VIDEO_REQ_CMD_BODY(streamType,audio?1:0);
       if(NetCore.NMSendCmd(connId,130,cmdParam,cmdParam.length())<0)
       {
           CMD_Disconnect(connId);
           return false;
       }
       return true;
    }

    public static boolean CMD_LiveVideo_Stop(int connId)
    {
        String cmdParam = CameraCommand.VIDEO_STOP();
        if(NetCore.NMSendCmd(connId,134,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    /**
     * Opening and closing talk both send code 258 and differ only in the flag: 1 opens and 0
     * closes.
     */
    public static boolean CMD_LiveVideoTalk_Open(int connId,int streamType)
    {
        String cmdParam = CameraCommand.TALK_REQ_CMD_BODY(streamType,1);
        if(NetCore.NMSendCmd(connId,258,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_LiveVideoTalk_Close(int connId,int streamType)
    {
        String cmdParam = CameraCommand.TALK_REQ_CMD_BODY(streamType,0);
        if(NetCore.NMSendCmd(connId,258,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    /**
     * Sends exactly the same body and code as CMD_LiveVideoTalk_Close.
     */
    public static boolean CMD_LiveVideoTalk_Date(int connId,int streamType)
    {
        String cmdParam = CameraCommand.TALK_REQ_CMD_BODY(streamType,0);
        if(NetCore.NMSendCmd(connId,258,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_RecVideoInMonth(int connId,String year,String month,String day,String type)
    {
        // The date parts and type go to the body builder as given, without checks.
        String cmdParam = CameraCommand.GET_REC_HISTORY_CMD_BODY(year,month,day,type);
        if(NetCore.NMSendCmd(connId,856,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_RecordVideo_Get(int connId,int year,int month,int day,int hour,int second,int type)
    {
        // Numbers become plain decimal text without padding, so month 3 is sent as "3". The
        // parameter named second fills the fifth slot.
        String cmdParam = CameraCommand.REC_REQ_CMD_BODY(""+year,""+month,""+day,""+hour,""+second,type+"");
        if(NetCore.NMSendCmd(connId,842,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    /**
     * Stop, pause and continue use codes 846, 848 and 850 respectively, and take no argument
     * beyond the connection.
     */
    public static boolean CMD_RecordVideo_Stop(int connId)
    {
        String cmdParam = CameraCommand.REC_STOP();
        if(NetCore.NMSendCmd(connId,846,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_RecordVideo_Continue(int connId)
    {
        String cmdParam = CameraCommand.REC_CONTINUE();
        if(NetCore.NMSendCmd(connId,850,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_RecordVideo_Pause(int connId)
    {
        String cmdParam = CameraCommand.REC_PAUSE();
        if(NetCore.NMSendCmd(connId,848,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_RecQuality(int connId)
    {
        String cmdParam = CameraCommand.GET_REC_QUALITY_CMD_BODY();
        if(NetCore.NMSendCmd(connId,860,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_Set_RecQuality(int connId,int quality)
    {
        // quality is not clamped here, unlike in CMD_Get_CurrentPicture.
        String cmdParam = CameraCommand.SET_REC_QUALITY_CMD_BODY(quality);
        if(NetCore.NMSendCmd(connId,862,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_MdVideo(int connId,long time)
    {
        // time is passed to the body builder as a long, unchanged.
        String cmdParam = CameraCommand.GET_MD_VIDEO_CMD_BODY(time);
        if(NetCore.NMSendCmd(connId,906,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    /**
     * Uses the same code 718 as CMD_Get_DateTime, with a different body builder.
     */
    public static boolean CMD_Get_Time(int connId)
    {
        String cmdParam = CameraCommand.GET_TIME_CMD_BODY();
        if(NetCore.NMSendCmd(connId,718,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_Video_Info(int connId)
    {
        String cmdParam = CameraCommand.GET_VIDEOINFO_CMD_BODY();
        if(NetCore.NMSendCmd(connId,136,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }
    public static boolean GET_ACTIVE_CMD(int connId)
    {
        String cmdParam = CameraCommand.GET_ACTIVE_CMD_BODY();
        if(NetCore.NMSendCmd(connId,754,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }
    public static boolean SET_ACTIVE_CMD(int connId,String sec,String secKey)
    {
        // sec and secKey go to the body builder unchanged.
        String cmdParam = CameraCommand.SET_ACTIVE_CMD_BODYY(sec,secKey);
        if(NetCore.NMSendCmd(connId,756,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }
    public static boolean CMD_Get_Cloud_Info(int connId)
    {
        String cmdParam = CameraCommand.GET_CLOUDINFO_CMD_BODY();
        if(NetCore.NMSendCmd(connId,868,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_Get_Cloud_List(int connId,String startTime,String EndTime)
    {
        // startTime and EndTime are passed as given. No format or order check is made here.
        String cmdParam = CameraCommand.GET_GET_CLOUDLIST_CMD_BODY(startTime,EndTime);
        if(NetCore.NMSendCmd(connId,866,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    // type 1 and 2 select the request code; any other type disconnects and fails
    public static boolean CMD_Get_CloudVideoData_Info(int connId,String vid,int type)
    {
        // Logs the id at error level on every call, before type is checked.
        Log.e("Cloud", "======CMD_Get_CloudVideoData_Info:"+vid);
        String cmdParam = CameraCommand.GET_GET_CLOUDVIDEOSTA_CMD_BODY(vid);
        switch(type) {
            case 1:
                if (NetCore.NMSendCmd(connId, 872, cmdParam, cmdParam.length()) < 0) {
                    CMD_Disconnect(connId);
                    return false;
                }
                break;
            case 2:
                if (NetCore.NMSendCmd(connId, 874, cmdParam, cmdParam.length()) < 0) {
                    CMD_Disconnect(connId);
                    return false;
                }
                break;
            default:
                // An unsupported type closes the connection even though nothing was sent.
                CMD_Disconnect(connId);
                return false;
        }


        return true;
    }

    public static boolean CMD_Get_CloudMeal_Info(int connId)
    {
        String cmdParam = CameraCommand.GET_GET_CLOUDMEAL_CMD_BODY();
        if(NetCore.NMSendCmd(connId,870,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }


    /**
     * Alert-time settings are read with code 880. CMD_Set_AlertTime_Info writes them with code
     * 878.
     */
    public static boolean CMD_Get_AlertTime_Info(int connId)
    {
        String cmdParam = CameraCommand.GET_ALERTTIME_CMD_BODY();

        if(NetCore.NMSendCmd(connId,880,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_Set_AlertTime_Info(int connId,boolean enabled,String timeAlert,String timeAlertres)
    {
        String cmdParam = CameraCommand.SET_ALERTTIME_CMD_BODY(enabled,timeAlert,timeAlertres);

        // Code 878 is also used by CMD_Set_MD_Plan, so only the body tells the two apart.
        if(NetCore.NMSendCmd(connId,878,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }
    /**
     * Battery data uses two codes: 780 here and 764 in CMD_Get_Batvalue_Info, each with its own
     * body.
     */
    public static boolean CMD_Get_Battery_Info(int connId)
    {
        String cmdParam = CameraCommand.GET_BATEERY_CMD_BODY();

        if(NetCore.NMSendCmd(connId,780,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_Get_Batvalue_Info(int connId)
    {
        String cmdParam = CameraCommand.GET_BATVALUE_CMD_BODY();

        if(NetCore.NMSendCmd(connId,764,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_SET_NICKNAME(int connId,String nickname)
    {
        String cmdParam = CameraCommand.CMD_SET_NICKNAME(nickname);

        if(NetCore.NMSendCmd(connId,762,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    /**
     * Push-alarm parameters are read here with code 908 and written by CMD_SETPUSHALARM_PARAM with
     * code 910.
     */
    public static boolean CMD_GETPUSHALARM_PARAM(int connId)
    {
        String cmdParam = CameraCommand.CMD_GETPUSHALARM_PARAM();

        if(NetCore.NMSendCmd(connId,908,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_SETPUSHALARM_PARAM(int connId,String lang,String country,String content,String title,String randomcord)
    {
        String cmdParam = CameraCommand.CMD_SETPUSHALARM_PARAM(lang,country,content,title,randomcord);

        if(NetCore.NMSendCmd(connId,910,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_GET_PIR_SCENE(int connId)
    {
        String cmdParam = CameraCommand.CMD_GET_PIR_SCENE();

        if(NetCore.NMSendCmd(connId,652,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_SET_PIR_SCENE(int connId,int nSensitivity)
    {
        // nSensitivity is passed through without clamping, unlike the motion-detect sensitivity.
        String cmdParam = CameraCommand.CMD_SET_PIR_SCENE(nSensitivity);

        if(NetCore.NMSendCmd(connId,654,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    /**
     * The 4G getter uses code 788 and the matching setter uses code 786.
     */
    public static boolean CMD_Get_4G_Info(int connId)
    {
        String cmdParam = CameraCommand.GET_4G_CMD_BODY();

        if(NetCore.NMSendCmd(connId,788,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }
    public static boolean CMD_Set_4G_Info(int connId,boolean enable)
    {
        String cmdParam = CameraCommand.SET_4G_CMD_BODY(enable);

        if(NetCore.NMSendCmd(connId,786,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }
    /**
     * The encode getter uses code 784. The setter sends encode and dpi unchecked with code 782.
     */
    public static boolean CMD_Get_VideoEncode_Info(int connId)
    {
        String cmdParam = CameraCommand.GET_ENCODE_CMD_BODY();

        if(NetCore.NMSendCmd(connId,784,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }
    public static boolean CMD_Set_VideoEncode_Info(int connId,int encode,int dpi)
    {
        String cmdParam = CameraCommand.SET_ENCODE_CMD_BODY(encode,dpi);

        if(NetCore.NMSendCmd(connId,782,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }

        return true;
    }

    public static boolean CMD_Set_Record_Plan(int connId,int recshow,String time_sp,String time_sr,int nRecSwitch)
    {
        String cmdParam = CameraCommand.SET_RECORDPLAN_CMD_BODY(recshow,time_sp,time_sr,nRecSwitch);
        // Sends under code 836, the same code as the plan step in the CMD_Set_VideoRecord_Plan
        // overloads, but without their preceding code 840 request.
        if(NetCore.NMSendCmd(connId,836,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_Set_MD_Plan(int connId,int recMdShow,String time_sp_md,String time_sr_md,int nMDSwicth)
    {
        String cmdParam = CameraCommand.SET_MDPLAN_CMD_BODY(recMdShow,time_sp_md,time_sr_md,nMDSwicth);
        if(NetCore.NMSendCmd(connId,878,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    /**
     * Decodes the bytes with the platform default charset, then collects the pairs found by
     * getKVList into a JSONObject.
     */
    public static JSONObject GET_CMD_RESULT(byte[] cmdString) throws IllegalArgumentException{
        String str = new String(cmdString);

        JSONObject jo = new JSONObject();
        ArrayList<KeyValue> keyValueList = getKVList(str);

        try
        {
            // A later pair with the same key overwrites an earlier one. If put throws, the
            // exception is printed and the pairs added so far are returned.
            for (int i = 0; i < keyValueList.size(); i++) {
                jo.put(keyValueList.get(i).getKey(), keyValueList.get(i).getValue());
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return jo;
    }

    public static boolean CMD_GET_Iradcfg(int connId)
    {
        String cmdParam = CameraCommand.GET_IRADCFG_CMD_BODY();
        if(NetCore.NMSendCmd(connId,586,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    public static boolean CMD_SET_Iradcfg(int connId,int type,int sen,String TimeIn,String TimeReset,String TimeOut,String TimeAuto,String Other)
    {
        String cmdParam = CameraCommand.SET_IRADCFG_CMD_BODY(type,sen,TimeIn,TimeReset,TimeOut,TimeAuto,Other);
        if(NetCore.NMSendCmd(connId,588,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    /**
     * Sends only led under code 588. The other overload sends the full set of fields under the
     * same code.
     */
    public static boolean CMD_SET_Iradcfg(int connId,int led)
    {
        String cmdParam = CameraCommand.SET_IRADCFG_CMD_BODY(led);
        if(NetCore.NMSendCmd(connId,588,cmdParam,cmdParam.length())<0)
        {
            CMD_Disconnect(connId);
            return false;
        }
        return true;
    }

    /**
     * Same as the byte[] overload, but takes the text directly.
     */
    public static JSONObject GET_CMD_RESULT(String cmdString) throws IllegalArgumentException{

        JSONObject jo = new JSONObject();
        ArrayList<KeyValue> keyValueList = getKVList(cmdString);


        try
        {
            for (int i = 0; i < keyValueList.size(); i++) {
                jo.put(keyValueList.get(i).getKey(), keyValueList.get(i).getValue());
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return jo;
    }

    /**
     * Splits text such as var a="1";var b="x"; into key/value pairs, one per piece of text ending
     * in ';', and returns them in the order found.
     */
    public static ArrayList<KeyValue> getKVList(String inputStr) {

        ArrayList<KeyValue> kvList = new ArrayList<KeyValue>();
        // Each item runs up to and including the next ';'. Because '.' does not match line breaks,
        // an item spanning lines keeps only its last line, and text after the final ';' is
        // dropped.
        Pattern patternListPar = Pattern.compile("(.*?);");
        Matcher mListPar = patternListPar.matcher(inputStr);

        while (mListPar.find()){
            KeyValue kv = new KeyValue();
            String itemPar = mListPar.group();
            // An item with no '=' keeps the empty key and is still added to the list.
            String parKey = "";
            String parValue = "";

            // The key is the text before the first '=', with every "var", space and '=' removed.
            // For example, var alarm = "1"; gives the key "alarm".
            Pattern pKey = Pattern.compile("^[^=]*=");
            Matcher mKey = pKey.matcher(itemPar);

            while (mKey.find()){
                parKey = mKey.group().replace("var","").replace(" ","").replace("=","");
            }

            // The value is the last double-quoted run in the item, with the quotes removed. An
            // unquoted value, as in var n=5;, leaves the value empty.
            Pattern pValue = Pattern.compile("\"(.*?)\"");
            Matcher mValue = pValue.matcher(itemPar);

            while (mValue.find()){
                parValue = mValue.group().replace("\"","");
            }

            if(parKey != null)
            {
                kv.setKey(parKey);
                kv.setValue(parValue);
            }
            // Every item found becomes an entry, so the list has one entry per ';'-terminated
            // item.
            kvList.add(kv);

        }

        return kvList;
    }

    /**
     * Same parsing as getKVList, but into a HashMap, so a repeated key keeps only its last value
     * and the order is not kept.
     */
    public static HashMap<String,String> getHashMap(String inputStr) {

        HashMap<String,String> nvList = new HashMap<String,String>();
        Pattern patternListPar = Pattern.compile("(.*?);");
        Matcher mListPar = patternListPar.matcher(inputStr);

        while (mListPar.find()){
            String itemPar = mListPar.group();
            String parKey = "";
            String parValue = "";

            // As in getKVList, the key is everything up to the first '=' in the item, so an '='
            // inside a quoted value does not change the key.
            Pattern pKey = Pattern.compile("^[^=]*=");
            Matcher mKey = pKey.matcher(itemPar);

            while (mKey.find()){
                parKey = mKey.group().replace("var","").replace(" ","").replace("=","");
            }

            // As in getKVList, the last quoted run in the item wins, and an unquoted value leaves
            // the value empty.
            Pattern pValue = Pattern.compile("\"(.*?)\"");
            Matcher mValue = pValue.matcher(itemPar);

            while (mValue.find()){
                parValue = mValue.group().replace("\"","");
            }

            if(parKey != null)
            {
                nvList.put(parKey,parValue);
            }

        }

        return nvList;
    }
    /**
     * Extracts "key":"value" pairs where both sides are quoted. For example, {"name":"cam
     * 1","ch":2} yields only name mapped to "cam 1", because the unquoted ch value is skipped.
     */
    public static HashMap<String,String> getMap(String inputStr) {

        HashMap<String,String> nvList = new HashMap<String,String>();
        Pattern patternListPar = Pattern.compile("\"(.*?)\":\"(.*?)\"");
        Matcher mListPar = patternListPar.matcher(inputStr);

        while (mListPar.find()){
            String itemPar = mListPar.group();
            String parKey = "";
            String parValue = "";

            Pattern pKey = Pattern.compile("\"(.*?)\":");
            Matcher mKey = pKey.matcher(itemPar);

            while (mKey.find()){
                // Quotes, spaces and colons are stripped from the key, so "my key" is stored as
                // "mykey".
                parKey = mKey.group().replace("\"","").replace(" ","").replace(":","");
            }

            Pattern pValue = Pattern.compile(":\"(.*?)\"");
            Matcher mValue = pValue.matcher(itemPar);

            while (mValue.find()){
                // The value is taken as it appears between the quotes, so "12:30 PM" stays
                // "12:30 PM".
                parValue = mValue.group(1);
            }

            if(parKey != null)
            {
                // A repeated key keeps the last value found.
                nvList.put(parKey,parValue);
            }

        }
        return nvList;
    }
}
