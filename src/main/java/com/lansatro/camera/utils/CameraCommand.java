/*
 * Builds the text command lines sent to the camera and turns the camera's quoted replies back into
 * Java values. Integer constants give each request or stream type its opcode, and the matching
 * *_BODY method returns the command text that goes with that opcode. Replies come back as text
 * with values in quotes. The *_RESULT methods pull out the first n values through one of four
 * private parse helpers, then return them as a list or as a map with fixed keys. Every member is
 * static and no state is shared, so calls can come in any order.
 */
package com.lansatro.camera.utils;

import android.graphics.Rect;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraCommand {
    public static final int NET_DISCONNECT = 3;
    public static final int CONNECT  = 1;
    public static final int DISCONNECT = 2;

	/**
	 * VIDEO_CLOSE to VIDEO_GD are the stream quality levels; GET_PIC_RECT turns the three open
	 * levels into the pixel sizes declared with the *_WIDTH and *_HEIGHT constants.
	 */
	public static final int VIDEO_CLOSE=0;
    public static final int VIDEO_HD=1;            //(1280*720)
    public static final int VIDEO_ND=2;            //(640*360)
    public static final int VIDEO_GD=3;             //(320*180)

    public static final int	CHECK_ADMIN 	= 	0xff;			//CKADMIN
    public static final int	CHECK_GUEST 	= 	0x3;		//CKGUEST
    
	public static final int NOT_SUPPORT = 4;

    public static final int SET_MOTION_CMD = 0x0304;

    /**
     * Maps a direction key and a distance to a "ptzctrl" move command. The distance is reduced to
     * a step from a fixed ladder, and that step is halved for vertical moves.
     */
    public static String SET_MOTION_CMD_BODY(int cmd,Float y) {
    	String ACTION ="up";
    	String controloption="";
    	String body ="";
    	Float Y =y;
    	Boolean yy=false;
    	// Only 2, 4, 6 and 8 are handled; any other cmd keeps the initial "up" with yy false, so
    	// it becomes a vertical up move with the halved step.
    	switch (cmd)
		{
		case 2:
			ACTION = "down";
			yy=false;
			break;
		case 4:
			ACTION = "left";
			yy=true;
			break;
		case 6:
			ACTION = "right";
			yy=true;
			break;
		case 8:
			ACTION = "up";
			yy=false;
			break;
		}
    	// Each bound is inclusive and the first match wins. For example, y = 750 fails 100 and 500
    	// but passes 1000, giving "30"; negative values give "10" and anything above 10000 gives
    	// "800". A null y throws NullPointerException here when it is unboxed for the comparison.
    	if(Y<=100){
    		controloption ="10";
    	}else if(Y<=500){
    		controloption ="20";
    	}else if(Y<=1000){
    		controloption ="30";
    	}else if(Y<=2000){
    		controloption ="50";
    	}else if(Y<=3000){
    		controloption ="60";
    	}else if(Y<=4000){
    		controloption ="100";
    	}else if(Y<=5000){
    		controloption ="200";
    	}else if(Y<=6000){
    		controloption ="300";
    	}else if(Y<=7000){
    		controloption ="400";
    	}else if(Y<=8000){
    		controloption ="500";
    	}else if(Y<=9000){
    		controloption ="600";
    	}else if(Y<=10000){
    		controloption ="700";
    	}else {
    		controloption ="800";
    	}
    	// vertical moves use half the horizontal step
    	if(!yy){
    		// The order matters. Each line runs after the line that checks for its output value,
    		// so "20" becomes "10" only after the "10" check has already run. Reordering would
    		// halve a value twice, for example 20 to 10 to 5.
    		controloption = controloption.equals("10")?"5":controloption;
    		controloption = controloption.equals("20")?"10":controloption;
    		controloption = controloption.equals("30")?"15":controloption;
    		controloption = controloption.equals("50")?"25":controloption;
    		controloption = controloption.equals("60")?"30":controloption;
    		controloption = controloption.equals("100")?"50":controloption;
    		controloption = controloption.equals("200")?"100":controloption;
    		controloption = controloption.equals("300")?"150":controloption;
    		controloption = controloption.equals("400")?"200":controloption;
    		controloption = controloption.equals("500")?"250":controloption;
    		controloption = controloption.equals("600")?"300":controloption;
    		controloption = controloption.equals("700")?"350":controloption;
    		controloption = controloption.equals("800")?"400":controloption;
    	}
    	// Example: cmd 4 with y 750 gives "ptzctrl -act left -step 30", and cmd 2 with the same y
    	// gives "ptzctrl -act down -step 15".
    	body ="ptzctrl" + " " + "-act" + " " +  ACTION + " "  +  "-step" + " " + controloption;
    	return body;
    }
  public static final int REBOOT_CMD          = 0x30a;
  
  public static final int CURRENTPIC_TRNS      =  0x0982 ;   
  public static final int GET_CURRENTPIC_CMD 	=  0x182 ;   //GETCURRENTPIC  
  
  public static String GET_CURRENTPIC_CMD_BODY ()
  {
	  return "snapcfg -act snap -qval 10";
  }	
  // strips the 24-byte header in front of the picture data
  public static byte[] GET_CURRENTPIC_CMD_RESULT (byte[] pic) 
  {  
	  
	  // A null input returns null. An array shorter than 24 bytes throws
	  // NegativeArraySizeException when the new array is sized; for example, 1024 input bytes give
	  // a 1000-byte result.
	  if(pic!=null){
		  
		  byte pic_new[]=new byte[pic.length-24];
		  int j=0;
		  // i walks the source from offset 24 and j walks the destination from 0, so every byte
		  // after the header is copied in order.
		  for(int i=24;i<pic.length;i++)
		  {
			  pic_new[j]=pic[i];
			  j++;
		  }
		  return pic_new;
	  }else{
		  return null;
	  }
		
  }	  
  
  public static String GET_CURRENTPIC2_CMD_BODY ()
  {
	  return "snapcfg -act snap -qval 50";
  }

  /**
   * Same snapshot request as GET_CURRENTPIC_CMD_BODY and GET_CURRENTPIC2_CMD_BODY, which fix the
   * quality at 10 and 50. Here any int is passed through without a range check.
   */
  public static String GET_CURRENTPIC3_CMD_BODY (int quality)
  {
	  return "snapcfg -act snap -qval " + quality;
  }

  public static final int ND_WIDTH = 640;
  public static final int ND_HEIGHT = 360;
  public static final int HD_WIDTH = 1280;
  public static final int HD_HEIGHT =720;
  public static final int GD_WIDTH = 320;
  public static final int GD_HEIGHT =180;
  public static final int FRAME_SEND_START = 0x80;
  
  public static final int VIDEO_FRAME_LINE = 10;
  public static final int FRAME_SYNC = 0x01 ;
  public static final int VIDEO_REQ_CMD = 0x82;
  public static final int VIDEO_STOP_CMD = 0x86;
  public static final int GET_VIDEO_INFO_CMD = 0x88;
  public static final int GET_VIDEOMODE_CMD = 0x0206; //获取视频模式
  public static final int SET_VIDEOMODE_CMD = 0x0208; //设置视频模式

  // 获取宽窄动态
  public static String GET_VIDEOMODE_CMD_BODY ()
  {
	return "ispcfg -act list -videomode";    
  }
  
   /**
    * Only the first quoted value is kept, under the key "videomode". Values beyond the first still
    * count toward n, and any other values are dropped.
    */
   public static HashMap<String, String> GET_VIDEOMODE_CMD_RESULT (String videomode,int n) throws IllegalArgumentException
  { 
	    String[] pars = null; 
	    pars = parse(videomode, n);

		// If the reply holds more than n quoted values, parse throws
		// ArrayIndexOutOfBoundsException before this check is reached. If it holds fewer, the
		// array is returned with trailing nulls.
		if (pars == null || pars.length != n) {
			throw new IllegalArgumentException();
		}
		HashMap<String, String> result=new HashMap<String, String>();
		result.put("videomode", pars[0]);
		return result;
    
  }
    
  public static String SET_VIDEOMODE_CMD_BODY (int videomode)
  { 
	  return "ispcfg -act set -videomode" + " " + videomode;  
  } 
  
  public static String SET_VIDEOMODE_CMD_BODY2 (int videomode)
  { 
	  // Modes 0, 1 and 2 send fixed hue, brightness, saturation and contrast presets on channel 0
	  // instead of a videomode value.
	  if(videomode==0){
		  return "ispcfg -chn 0 -act set  -hue 40 -brightness 40 -saturation 40 -contrast 45";
	  }else if(videomode==1){
		  return "ispcfg -chn 0 -act set  -hue 50 -brightness 50 -saturation 50 -contrast 50";
	  }else if(videomode==2){
		  return "ispcfg -chn 0 -act set  -hue 70 -brightness 70 -saturation 65 -contrast 60";
	  }
	  // Any other mode falls back to the same text SET_VIDEOMODE_CMD_BODY produces.
	  return "ispcfg -act set -videomode" + " " + videomode;  
  } 
 
  
  //视频翻转
  public static final int GET_VIDEOFLIP_CMD = 0x0202;
  
  public static final int SET_VIDEOFLIP_CMD = 0x0204;
  
  public static String GET_VIDEOFLIP_CMD_BODY (){   
	  
	  return "vicfg -act list -flip"; 

  }
  
  public static String SET_VIDEOFLIP_CMD_BODY (Boolean zj){   
	  // One flag drives both -flip and -mirror, so they are always on or off together. A null zj
	  // throws NullPointerException when it is unboxed.
	  String isCheck = (zj)?"on":"off";
	  return "vicfg -act set -flip" + " " + isCheck + " " + "-mirror" + " " +isCheck;
  }
  
  //编码
  public static String GET_ENCODE_CMD_BODY (){   
	  
	  return "videocfg -act get"; 

  }
  
  /**
   * chnl and type are placed into the command as given, with no mapping or checks.
   */
  public static String SET_ENCODE_CMD_BODY (int chnl,int type){   
	  
	  return "videocfg -act set -chn "+chnl+" -encode "+type; 
  }
  
  
  public static final int SET_USRINFO_CMD     =  0x02c8;
  
  /**
   * Type 0 changes the admin password and needs the current one; type 1 changes only the guest's
   * new password, so pwd is not sent.
   */
  public static String SET_USRINFO_CMD_BODY (int type,String pwd,String newpwd)
  {  
	  switch(type)
	  {
	   case 0:  return "authcfg -act modify -name admin -passwd" + " " + pwd+ " "+"-newpwd"+ " " +newpwd;
	   case 1:  return "authcfg -act modify -name guest -newpwd" + " " + newpwd;
	  }
	  
	// Any other type returns an empty string rather than a command.
	return "";
  } 
  
 public static final int GET_SYSINFO_CMD   = 0x2c2;
  
  public static String GET_SYSINFO_CMD_BODY ()
  {
	return "sysinfo -act list"; 
  }
  
  public static final int GET_SD_INFO_CMD = 0x2d2;
  
  public static String GET_SD_INFO_CMD_BODY ()
  {
	  return "sdcfg -act list"; 
  }
  
  public static final int SET_SD_FORMAT_CMD = 0x2d4;
  
  public static String SET_SD_FORMAT_CMD_BODY ()
  {
	  return "sdcfg -act setformat "; 
  }
  
  public static final int GET_DEV_TIME_CMD    =           0x02ce;      //获得设备时间
  public static final int SET_DEV_TIME_CMD    =           0x02d0;
  
  public static String GET_TIME_CMD_BODY ()
  {
	return "date -act list"; 
  }
  
  /**
   * time and timezone are sent as given. Note the two spaces before -timezone.
   */
  public static String SET_DEV_TIME_CMD_BODY (String time,String timezone)
  {
	return "date -act set -time" + " " + time + "  " + "-timezone" + " " + timezone; 
  }
  
  /**
   * Produces the same text as GET_TIME_CMD_BODY.
   */
  public static String GET_DEV_TIME_CMD_BODY ()
  {
	return "date -act list"; 
  }
  
  /**
   * A general reply parser: it returns the first n quoted values, in reply order and without their
   * quotes, as a list.
   */
  public static ArrayList<String> GET_CMD_RESULT (String sysinfo,int n) throws IllegalArgumentException { 

		String[] pars = null; 
		pars = parse(sysinfo, n);
		
		if (pars == null || pars.length != n) {
			throw new IllegalArgumentException();
		}
		
		ArrayList<String> result = new ArrayList<String>();
		for(int i=0;i<pars.length;i++){
			result.add(pars[i]);	
		}
		
		return result;
 }
  
  public static final int REC_AUDIO_TRNS          = 0x0b5a;
  public static final int REC_VIDEO_TRNS          = 0x0b4c;
  public static final int VIDEO_TRNS              = 0x0884;
  public static final int AUDIO_TRNS              =0x08c4;

  public static final int MDVIEDO_TRNS    = 0x088a;
  public static final int GET_MD_VIDEO_CMD    =0x038a;
  
  /**
   * time is in milliseconds since the epoch, as java.util.Date expects.
   */
  public static String GET_MD_VIDEO_CMD_BODY (long time){   //"pushvideo -time + time"
 
	  String timeStamp = "";  
          // Formats as 14 digits running from year to seconds, in the device's default time zone.
          SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");     
          try {
		timeStamp = sdf.format(new Date(time));
		return "pushvideo -time " + timeStamp; 
	} catch (Exception e) {
		 Utils.log(4, "CameraCommand", " "+e.getMessage());
		e.printStackTrace();
		// Reached only when formatting fails, and timeStamp is still empty then, so the caller
		// gets "" instead of a command.
		return timeStamp;
	} 
  }
  
  
  public static final int VIDEO_TRNS_HEAD         = 0xFFFF;
  
  public static final int SPEECH_MAX              = 1024;
  public static final int PLAY_TYPE_LIVE = 0;
  public static final int PLAY_TYPE_REC  = 1;
  /**
   * mode goes into -speed and permanence into -audio.
   */
  public static String VIDEO_REQ_CMD_BODY(int mode ,int permanence)
  {
    return "vlive -act set -speed" + " " + mode + " " + "-audio" + " " +permanence;
  }  
  
  /**
   * Reads the first two values as "speed" and "audio"; n must be at least 2 or the second lookup
   * fails.
   */
  public static HashMap<String, String> VIDEO_REQ_CMD_RESULT (String message,int n) throws IllegalArgumentException { 

	  String[] pars = null; 
	  pars = parse( message, n);
	
	  if (pars == null || pars.length != n) {
		throw new IllegalArgumentException();
	  }
	
	  HashMap<String, String> result=new HashMap<String, String>();
	  result.put("speed", pars[0]);
	  result.put("audio", pars[1]);
	  	  	
	  return result;
 }
  
  /**
   * Stops the stream by sending speed 0 and audio 0 through the same vlive set command.
   */
  public static String VIDEO_STOP()
  {
     return "vlive -act set -speed 0 -audio 0"; 
  }
  
  public static final int TALK_REQ = 0x0102;
  public static final int TALK_DATA_TRANS         = 0x0904;
  
  public static String TALK_REQ_CMD_BODY(int speech ,int audio)
  {
	 // speech fills -speed and audio fills -speech, in that order.
	 return "talkcfg -act set -speed" + " " + speech + " " + "-speech" + " " +audio;  
  } 

  public static final int HELLO_CMD        =      0x0846;
  
  public static final int DISCONNECT_CMD     =    0xf000;
  
  public static final int SLEEP_CMD    =          0xfff0;
  
  public static final int WORK_CMD     =       0xfff1;
  
  public static final int LOGIN_CMD     =         0x44;
  
  public static String LOGIN_CMD_BODY(String password)
  {
   // The password is appended unescaped, so a space in it would split into separate tokens.
   return "authcfg -act checkuser -passwd" + " " + password;  
  }	  
  /**
   * The first two values go under "check" and "level"; n must be at least 2.
   */
  public static HashMap <String,String> LOGIN_CMD_RESULT(String message, int n) throws IllegalArgumentException
  {
	  String[] pars = null; 
	  pars = parse( message,n);
	
	  if (pars == null || pars.length != n) {
		throw new IllegalArgumentException();
	  }
	
      HashMap<String, String> result = new HashMap<String, String>();
      result.put("check", pars[0]);
      result.put("level", pars[1]);
		
	  return result;
  }	  
  
  public static final int DO_OPEN     =               1;
  public static final int DO_CLOSE     =              0;
  
  public static final int INVAL_VALUE     =             -1;
  
  public static final int GET_AWS_INFO    =           0X02fa;  
  public static final int SET_AWS_INFO    =           0X02fc;  
  
  public static final int	LOGIN_PWDERR      =             0x101;
  public static final int	LOGIN_USRMAX    =          0x102;
  public static final int	LOGIN_VODMAX   =           0x103;
  
  public static final int NO_CMD = 0;
  public static final int LOGIN_STATUS_ONLINE = 1;
  public static final int LOGIN_STATUS_PSWERR = 2;
  public static final int LOGIN_STATUS_ADMIN = 3;
  public static final int LOGIN_STATUS_GUEST = 4;
  public static final int LOGIN_STATUS_BUSY = 5;
  public static final int LOGIN_STATUS_OFFLINE = -1;
  
  public static final int	PLAY_RECMAX           =  0x109;
  
  public static final int GET_AlARMSERV_PARA            =0x02ea;           //AlARMSERV
  public static final int SET_AlARMSERV_PARA            =0x02ec;           //AlARMSERV
  
  /**
   * Has the same value as SET_AlARMSERV_PARA, so both cannot be case labels in one switch, and the
   * two cannot be told apart by code alone.
   */
  public static final int SET_FTP_UPDATE            =0x02ec;
  
  public static final int GET_HTTPURL_PARA           =  0x02f0;
  
  public static final int SET_HTTPURL_PARA            =0x02ee;
  
  public static final int GET_DHCP_PARA           =  0x0282;
  
  public static final int SET_DHCP_PARA           =  0x0284;
 
  public static final int GET_WIFI_CMD           =  0x0286;
  public static String GET_WIFI_CMD_BODY()
  {
	return "wificfg -act list"; 
  }
  
 /**
  * Uses parse4, which keeps quotes that appear inside a value, so SSIDs containing quote marks
  * survive parsing.
  */
 public static ArrayList<String> GET_WIFI_CMD_RESULT (String wifiinfo,int n) throws IllegalArgumentException {

		String[] pars = null; 
		pars = parse4(wifiinfo, n);
		
		if (pars == null || pars.length != n) {
			throw new IllegalArgumentException();
		}
		
		ArrayList<String> result = new ArrayList<String>();
		for(int i=0;i<pars.length;i++){
			result.add(pars[i]);	
		}
		
		return result;
 }
  
  public static final int SET_WIFI_CMD           = 0x0288;               
  /**
   * Both the SSID and the key are percent-encoded so they contain no spaces, which separate tokens
   * in the command string.
   */
  public static String SET_WIFI_CMD_BODY(int wktype,String ssid123,String key456,int wepid)
  {
	String ssid=Uri.encode(ssid123);
	String key=Uri.encode(key456);
	  
	// Uri.encode leaves '-' and '\'' as they are, so they are escaped by hand to %2D and %27 after
	// encoding.
	return "wificfg -act set -wktype" + " " + wktype + "  " + "-enable 1 -ssid" + " " + ssid.replace("+", "%20").replace("-", "%2D").replace("'", "%27") + " "+ "-key"+" "+key.replace("+", "%20").replace("-", "%2D").replace("'", "%27")+" "+"-wepid 0";  
  }
  
  public static final int GET_FTP                =            0x02f6;
  public static final int SET_FTP                =            0x02f8;
  
  public static final int	CMD_GET_TLS_INFO    =        0x045A;
  public static final int	CMD_SET_TLS_INFO    =          0x045C;     

  public static final int	CMD_SET_SEVERCERTIFICATE    =        0x045E;
  public static final int	CMD_SET_CLIENTCERTIFICATE    =          0x0460;     

  public static final int	CMD_SET_CLIENTKEY    =        0x0462;

  public static final int GET_MQTT_INFO = 0x0452;
  public static final int SET_MQTT_INFO = 0x0454;
  public static final int GET_ALARMTIME_INFO = 0x0456;
  public static final int SET_ALARMTIME_INFO = 0x0458;
  
  public static final int REC_PAUSE        =         0x0350;
  
  public static final int REC_CONTINUE    =           0x0352;
  
  /**
   * Shares its name with the int constant above. Java keeps fields and methods in separate
   * namespaces, so REC_CONTINUE and REC_CONTINUE() are different members; the same holds for
   * REC_STOP and REC_PAUSE.
   */
  public static String REC_CONTINUE ()
  {
	 return "replay -act cont"; 
  }	  
  
  public static final int REC_STOP        =           0x034e;
  
  public static String REC_STOP ()
  {
	 return "replay -act stop"; 
  }	   
  
  public static String REC_PAUSE ()
  {
	 return "replay -act pause"; 
  }	  
  
  public static final int REC_REQ        =            0x034a ;
  
  public static String REC_REQ_CMD_BODY (String year,String month,String day,String hour,String min,String sec)
  {
   // Date parts are passed as strings and sent unchanged. -buffmode and -duration are always 0.
   return "replay -act play " + " " + "-year" +" "+ year + " " + "-month" + " " + month + " " + "-day" + " " + day + " " + "-hour" + " " + hour + " " + "-min" + " " + min + " " + "-sec" + " " + sec + " "+"-buffmode 0 -duration 0"  ;
  }

  public static final int GET_REC_HISTORY = 0x0358;
  
 /**
  * The query narrows with each non-null argument: without day and hour it lists a month, with day
  * only it lists a day, and with hour it lists an hour. If hour is set but day is null, the string
  * "null" is sent as the day.
  */
 public static String GET_REC_HISTORY_CMD_BODY(String year,String month,String day ,String  hour)
  {
	if(hour==null&&day==null)	{
		return "replay -act list -year" + " " + year + " " + "-month" + " " + month;
	} else if(hour==null) {
		return "replay -act list -year" + " " + year + " " + "-month" + " " +  month + " " + "-day" + " " + day ;
	} else {
	    return "replay -act list -year" + " " + year + " " + "-month" + " " +  month + " " + "-day" + " " + day + " " + "-hour" + " " + hour;
	}
  }
  
 /**
  * The first two values become "month" and "day".
  */
 public static HashMap<String, String> GET_REC_HISTORY_CMD_RESULT (String history,int n) throws IllegalArgumentException { 

	 	String[] pars = null; 
		pars = parse( history,n);

		if (pars == null || pars.length != n) {
			throw new IllegalArgumentException();
		}
		
		HashMap<String, String> result=new HashMap<String, String> ();
		result.put("month", pars[0]);
		result.put("day", pars[1]);
		
		
		return result;
 }	 

  
 /**
  * The first three values become "hour", "min" and "sec"; n must be at least 3.
  */
 public static HashMap<String, String> GET_REC_FTS (String myDate,int n) throws IllegalArgumentException { 

	  String[] pars = parse(myDate, n);
		
		if (pars == null || pars.length != n) {
			throw new IllegalArgumentException();
		}
		HashMap<String, String> result = new HashMap<String, String>();

		result.put("hour", pars[0]);
		result.put("min", pars[1]);
		result.put("sec", pars[2]);
		
		return result;
}
  
  public static final int	PLAY_REC_VIDEOEND =            0xd02  ;
  
  public static final int PLAY_REC_SDCARDOP =             0xd03;
  
  public static final int	SET_EMAIL_CMD          =        0x02da;
  
  public static final int	SET_EMAIL_TEST_CMD             = 0x02dc;
  
  public static final int	GET_EMAIL_CMD             =      0x02d8;
  
  public static String GET_EMAIL_CMD_BODY()
  {
	  return "email -act list"; 
  }	  
  
  
  public static String SET_EMAIL_CMD_BODY(String server ,String from,String password, String to0, String to1,String to2,String port,String ssl)
  {
	  // Recipients are joined with commas and the from address is reused as the login name. The
	  // "+" after -subject and -text is sent literally.
	  return "email -act set -emailserver" + " " +server+ " " + "-from" + " " + from + " " + "-to" + " " +to0+"," +to1+","+to2+ " " + "-subject + -text + -logintype 1" +" "+ "-emailusername" + " " + from + " " + "-emailpassword" + " " + password + " "+ "-emailport" + " " + port +" "+"-ssl"+" "+ssl; 
  }  
  
  
  public static String SET_EMAIL_TEST_CMD_BODY(String server ,String from,String password, String to0, String to1,String to2,String port,String ssl)
  {
	  // Unlike SET_EMAIL_CMD_BODY, this joins recipients with semicolons and uses a fixed subject
	  // and text. Null or empty recipients leave empty slots between separators.
	  return "email -act test  -emailserver" + " "+server+ " " + "-from" + " " +from+ " " + "-to" + " " + to0+";"+to1+";"+to2+" " + "-subject ipc_email_test -text test_email_function" + " " + "-emailusername" + " " + from + " "+"-emailpassword" + " " + password + " "+"-logintype 1"+" "+"-ssl"+" "+ssl+" "+ "-emailport" + " " + port; 
  }  
  
  public static final int	SET_OSD_CMD                =          0x02e8;
  
  public static final int	GET_OSD_CMD                 =         0x02e6;

  public static final int GET_AREA_MDREC_CMD             =0x242 ;
  
  public static final int SET_AREA_MDREC_CMD             =0x244 ;
  
	/**
	 * arr must hold at least 30 entries or this throws ArrayIndexOutOfBoundsException. Entries 0
	 * to 29 fill region0 to region29, and region30 and region31 are always 0.
	 */
	public static String SET_AREA_MDREC_CMD_BODY(int[] arr){

		return "vdacfg -act set -type md -chn 1 -enable 1 -s 1 -name 1 "
				+ "-region0" + " " + arr[0] + " " + "-region1" + " " + arr[1] + " " + "-region2" + " " + arr[2] + " " + "-region3" + " " + arr[3] + " " + "-region4" + " " + arr[4] + " " + "-region5" + " " + arr[5] + " " + "-region6" + " " + arr[6] + " " + "-region7" + " " + arr[7] + " " + "-region8" + " " + arr[8] + " " + "-region9" + " " + arr[9] + " "
				+ "-region10" + " " + arr[10] + " " + "-region11" + " " + arr[11] + " " + "-region12" + " " + arr[12] + " " + "-region13" + " " + arr[13] + " " + "-region14" + " " + arr[14] + " " + "-region15" + " " + arr[15] + " " + "-region16" + " " + arr[16] + " " + "-region17" + " " + arr[17] + " " + "-region18" + " " + arr[18] + " " + "-region19" + " " + arr[19] + " "
				+ "-region20" + " " + arr[20] + " " + "-region21" + " " + arr[21] + " " + "-region22" + " " + arr[22] + " " + "-region23" + " " + arr[23] + " " + "-region24" + " " + arr[24] + " " + "-region25" + " " + arr[25] + " " + "-region26" + " " + arr[26] + " " + "-region27" + " " + arr[27] + " " + "-region28" + " " + arr[28] + " " + "-region29" + " " + arr[29] + " "
				+ "-region30 0 -region31 0";
	}

  /**
   * GET_MF_CMD, GET_AREA_MDREC_CMD and GET_MD_CMD all equal 0x242, and the SET_ counterparts all
   * equal 0x244. Only the body text tells these requests apart.
   */
  public static final int GET_MF_CMD             =0x242 ;
  
  public static final int SET_MF_CMD             =0x244 ;
  
  
	/**
	 * Sends 1 or 0 as the -motionf value.
	 */
	public static String SET_MF_CMD_BODY(boolean isOpen){
		String action = isOpen?"1":"0";
		
		return "vdacfg -act set -type md -name 1 -motionf "+action;
	}
  
  public static String GET_AREA_MDREC_CMD_BODY(){
	  return "vda -type md -act list -chn 1 -name 1";
  }

  public static final int GET_MD_CMD = 0x242;

  public static final int SET_MD_CMD = 0x244;

  public static final int SET_MD_SCENE_CMD = 0x246;
  
  public static String GET_MD_CMD_BODY(){
	  return "vda -act list -type md -name 1";
  }

  /**
   * Unlike SET_MF_CMD_BODY, the on or off state goes in the -act verb itself ("enable" or
   * "disable").
   */
  public static String SET_MD_CMD_BODY(boolean isOpen){
	  String action = isOpen?"enable":"disable";
	  return "vdacfg -act "+action+" -type md -name 1";
  }

  public static String SET_MD_SCENE_CMD_BODY(int scene){
	  return "vdacfg -act set -type md -name 1 -s "+scene;
  }
  
  public static String GET_MF_CMD_BODY(){
	  return "vda -act motionf -type md -name 1";
  }
  
  public static final int SET_REC_PARA_CMD = 0x348;
  
  public static String SET_REC_PARA_CMD_BODY()
  {
	return "recpara rec -act start -chn 11 -triger 1";
  }
  
 /**
  * GET_REC_MDREC_CMD, SET_REC_MDREC_CMD, GET_ALERT_TIME_CMD and SET_ALERT_TIME_CMD all share
  * 0x0356.
  */
 public static final int GET_REC_MDREC_CMD           =       0x0356;            //GET
 public static final int SET_REC_MDREC_CMD           =     0x0356;        //SET
  
 
 /**
  * whick 1 to 5 picks the action name. Any other value leaves it empty, so the command ends with
  * "-aname ".
  */
 public static String GET_REC_MDREC_CMD_BODY(int whick){
	 String cmd="";
	 
		switch(whick){
		case 1:
			cmd = "email";
			break;
		case 2:
			cmd = "snap";
			break;
		case 3:
			cmd = "record";
			break;
		case 4:
			cmd = "playaudio";
			break;
		case 5:
			cmd = "emailsnap";
			break;
	}
	 
	 return "emngcfg -act list -type relation -ename md -aname"+" "+cmd;
 }
 
 /**
  * Uses parse3, so values wrapped in underscores come first and quoted values after them, together
  * filling n slots.
  */
 public static ArrayList<String> GET_REC_MDREC_CMD_RESULT (String mdrec,int n) throws IllegalArgumentException {

		String[] pars = null; 
		pars = parse3( mdrec,n);

		if (pars == null || pars.length != n) {
			throw new IllegalArgumentException();
		}
		
		ArrayList<String> result=new ArrayList<String>();
		for(int i=0;i<pars.length;i++){
			result.add(pars[i]);	
		}
		
		return result;
 }	 
 
 /**
  * Uses the same 1 to 5 mapping as GET_REC_MDREC_CMD_BODY; other values send an empty action name.
  */
 public static String SET_REC_MDREC_CMD_BODY(int which,Boolean state){
	 String cmd="";
	 
	 switch(which){
	 		case 1:
	 			cmd = "email";
	 			break;
	 		case 2:
	 			cmd = "snap";
	 			break;
	 		case 3:
	 			cmd = "record";
	 			break;
	 		case 4:
	 			cmd = "playaudio";
	 			break;
	 		case 5:
	 			cmd = "emailsnap";
	 			break;
	 	}
	 // Unboxes state, so a null Boolean throws NullPointerException here.
	 state = (state)?true:false;
	 String action = state?"on":"off";
	 return "emngcfg -act set -type relation -ename md -aname"+" "+cmd+" "+"-switch"+" "+action;
 }

 public static final int GET_REC_PLAN_CMD = 0x0342;

 public static final int SET_REC_PLAN_CMD = 0x0344;
 
 public static String GET_REC_PLAN_CMD_BODY()
 {
	return "schedule -act list -timesheetname timesheet1"; 
 }
 
 /**
  * Uses parse2, so each entry keeps its surrounding quotes and loses every '=' and ';'.
  */
 public static ArrayList<String> GET_REC_PLAN_CMD_RESULT(String message, int n) throws IllegalArgumentException
 {
	String[] pars = null; 
	pars = parse2( message,n);	
	if (pars == null || pars.length != n) {
		throw new IllegalArgumentException();
	    }
	ArrayList<String> result=new ArrayList<String>();
	for(int i=0;i<pars.length;i++){
		result.add(pars[i]);	
	}			
	return result;
 }
 //SCHEDULE 
 public static String SET_REC_PLAN_CMD_BODY(String date1,String date2,String date3,String date4,String date5,String date6,String date7)
 {
	// The seven day strings are appended in order after "-etm 0", separated by single spaces.
	return "schedule -act set -timesheetname timesheet1 -etm 0 "+date1+" "+date2+" "+date3+" "+date4+" "+date5+" "+date6+" "+date7;
 }

 public static final int GET_ALERT_TIME_CMD = 0x0356;

 public static final int SET_ALERT_TIME_CMD = 0x0356;
 
 public static String GET_ALERT_TIME_CMD_BODY()
 {
	return "emngcfg -act list -type event -ename md";
 } 

	public static String SET_ALERT_TIME_CMD_BODY(String date1, String date2, String date3, String date4,
			String date5, String date6, String date7) {
		// Same seven-slot layout as SET_REC_PLAN_CMD_BODY, but sent to the md event through
		// emngcfg.
		return "emngcfg -act set -type event -ename md -etm 0 " + date1 + " " + date2 + " " + date3 + " " + date4 + " "
				+ date5 + " " + date6 + " " + date7;
	}

  public static final int GET_MD_TIME_CMD = 0x0370;

  public static final int SET_MD_TIME_CMD = 0x036e;
  
  public static final int GET_REC_QUALITY_CMD          = 0x035c ;
  
  public static final int SET_REC_QUALITY_CMD          = 0x035e ;
  
  public static String GET_REC_QUALITY_CMD_BODY(){
	  return "rec_quality -act get";
  }
  
  /**
   * Maps 0, 1 and 2 to 11, 12 and 13. Any other value sends the default 12.
   */
  public static String SET_REC_QUALITY_CMD_BODY(int type){
    int typeToSend =12;
  	switch(type)
  	{
  	case 0:  typeToSend=11;break;
  	case 1:  typeToSend=12;break;
  	case 2:  typeToSend=13;break;
  	}
  	
	  return "rec_quality -act set -quality" + " " + typeToSend;
  }

  public static final int GET_CLOUD_LIST_CMD = 0x0362;
  public static final int GET_CLOUD_INFO_CMD = 0x0364;
  public static final int GET_CLOUD_MEAL_CMD = 0x0366;
  public static final int GET_CLOUD_MONTH_CMD = 0x0368;
  public static final int GET_CLOUD_DAY_CMD = 0x036a;

  public static final int GET_PTZ_CMD = 0X0306;
  
  public static final int SET_PTZ_CMD = 0X0308;    

  	public static String GET_VIDEOINFO_CMD_BODY(){
  	      return "vlive -act list -para 0";   	
  	}
  	
  	public static String GET_PTZ_CMD_BODY(){
        return "ptzctrl -act get -reset -md_enable";    	   
  	}
  	
	/**
	 * Types 1 to 4 set -reset 1 with intervals 3600, 21600 (6 × 3600), 86400 (24 × 3600) and
	 * 604800 (168 × 3600). Type 0 and any unknown type send -reset 0 with the default interval
	 * 3600. isJc becomes -md_enable 1 or 0, and a null isJc throws NullPointerException.
	 */
	public static String SETPARA_PTZ_CMD_BODY(int type,Boolean isJc){
		int patrol = 3600;
		int reval = 1;
		int md_enable = 0;
		
		switch(type){
		case 0:
			reval = 0;
			break;
		case 1:
			patrol = 3600;
			break;
		case 2:
			patrol = 21600;
			break;
		case 3:
			patrol = 86400;
			break;
		case 4:
			patrol = 604800;
			break;
		default:
			reval = 0;
			break;
		}
		md_enable = isJc?1:0;
        return "ptzctrl -act set -reset "+reval+" -interval "+patrol+" -md_enable "+md_enable;    	   
	}  	
	
	public static String SET_PTZ_CMD_BODY(int Time,Boolean isJc){
		int patrol = 0;
		int reval = 1;
		int md_enable = 0;
		
		// A negative Time switches the reset off with interval 0. Zero or more sends reset 1 with
		// that exact interval, so 0 gives "-reset 1 -interval 0".
		if(Time<0){
			reval = 0;
			patrol = 0;
		}else{
			reval = 1;
			patrol = Time;
		}
		md_enable = isJc?1:0;

        return "ptzctrl -act set -reset "+reval+" -interval "+patrol+" -md_enable "+md_enable;    	   
	} 
	
  	 public static String SET_PTZ_POINT_CMD_BODY(){
         return "ptzctrl -act set -preset 1";    	   
   	}
  	 
  	 public static String REBOOT_CMD_BODY(){
         return "reboot";    	   
   	}
  	
  	public static final int GET_RTMP_CMD = 0x2de;
  	
  	public static final int  SET_RTMP_CMD = 0x2e0;

  	/**
  	 * VIDEO_HD, VIDEO_ND and VIDEO_GD give a rectangle from the origin to the matching width and
  	 * height. VIDEO_CLOSE and any other value return an all-zero Rect.
  	 */
  	public static Rect GET_PIC_RECT(int type)
  	{
  		Rect rect = new Rect();
  		switch(type){
  		case VIDEO_HD:
  			rect.set(0, 0, HD_WIDTH, HD_HEIGHT);
  			break;
  		case VIDEO_ND:
  			rect.set(0, 0, ND_WIDTH, ND_HEIGHT);
  			break;
  		case VIDEO_GD:
  			rect.set(0, 0, GD_WIDTH, GD_HEIGHT);
  			break;
  		}
  		return rect;
  	}
  	
  	public static String CMD_GETPUSHALARM_PARAM()
  	{
  		return "pushcfg -act get";
  	}
  	/**
  	 * The five arguments fill -ip, -port, -url, -tokenurl and -password in that order, unescaped.
  	 */
  	public static String CMD_SETPUSHALARM_PARAM(String mToken,String mToken2,String mToken3,String mToken4,String mUrl)
  	{
  		return "pushcfg -act set -ip "+mToken+" -port "+mToken2+" -url "+mToken3+" -tokenurl "+mToken4+" -password "+mUrl;
  	}

	public static String GET_BATEERY_CMD_BODY() {
		return "batterycfg -act get";
	}

	/**
	 * Same request as GET_BATEERY_CMD_BODY apart from the doubled space after batterycfg.
	 */
	public static String GET_BATVALUE_CMD_BODY() {
		return "batterycfg  -act get";
	}
	
	public static String CMD_GET_PIR_SCENE()
	{
		return "pircfg -act get";
	}
	
	public static String CMD_SET_PIR_SCENE(int scene)
	{
		return "pircfg -act set -sensitivity "+scene;
	}
	
	
	public static String GET_IRADCFG_CMD_BODY()
	{
		return "iradcfg -act get";
	}
	
	public static String SET_IRADCFG_CMD_BODY(int enable,int maskenable,String alarmtemp,String tempdrift,String tempcontrol,String osdenable,String tempdisplay)
	{
		// Every '-' is replaced by "10", so "-3" is sent as "103".
		tempdrift=tempdrift.replace("-", "10");
		return "iradcfg -act set -enable "+enable+" -maskenable "+maskenable+" -alarmtemp "+alarmtemp+" -tempdrift "+tempdrift+" -tempcontrol "+tempcontrol+" -osdenable "+osdenable+" -tempdisplay "+tempdisplay;
	}
	
	/**
	 * This overload sends only the enable flag.
	 */
	public static String SET_IRADCFG_CMD_BODY(int enable)
	{
		return "iradcfg -act set -enable "+enable;
	}
	
	public static String GET_4G_CMD_BODY()
	{
		return "4gcfg -act get";
	}
	
	public static String SET_4G_CMD_BODY(boolean enabled)
	{
		// The boolean is sent as 1 or 0.
		return "4gcfg -act set -enabled "+(enabled?1:0);
	}
	
	public static String GET_GET_CLOUDLIST_CMD_BODY(String starttime,String endtime)
	{
		return "cloudreccfg -act get -starttime "+starttime+" -endtime "+endtime;
	
	}
	
	public static String SET_ACTIVE_CMD_BODYY(String mToken,String mToken2)
	{
		return "active -act set -servaddr "+mToken+" -servuuid "+mToken2;
	}
	public static String GET_ACTIVE_CMD_BODY()
	{
		return "active -act get";
	}
	
	public static String SET_RECORDPLAN_CMD_BODY(int enable,String starttime,String endtime,int weekday)
	{
		// The enable argument is sent as -type; weekday is sent as -cycle.
		return "recplan -act set -type "+enable+" -starttime "+starttime+" -endtime "+endtime+" -cycle " +weekday;
	}
	
	public static String SET_MDPLAN_CMD_BODY(int enable,String starttime,String endtime,int weekday)
	{
		// Same layout as SET_RECORDPLAN_CMD_BODY, aimed at mdtime.
		return "mdtime -act set -type "+enable+" -starttime "+starttime+" -endtime "+endtime+" -cycle " +weekday;
	}
	
	
	public static String GET_CLOUDINFO_CMD_BODY()
	{
		return "cloud -act keylist";
	}
	
	public static String GET_GET_CLOUDVIDEOSTA_CMD_BODY(String mToken)
	{
		return "cloud -time "+mToken;
	}
	
	public static String GET_GET_CLOUDMEAL_CMD_BODY()
	{
		return "cloud -act paylist";
	}
	
	public static String GET_ALERTTIME_CMD_BODY()
	{
		return "mdtime -act list";
	}
	
	public static String SET_ALERTTIME_CMD_BODY(boolean isok,String starttime,String endtime)
	{
		// Has no "-act" option, unlike the other mdtime command built by SET_MDPLAN_CMD_BODY.
		return "mdtime -enabled "+(isok?1:0)+" -starttime "+starttime+" -endtime "+endtime;
	
	
	}
	
	public static String CMD_SET_NICKNAME(String nickName)
	{
		// Encoded like the Wi-Fi values, so the nickname carries no spaces, dashes or apostrophes.
		return "nickcfg " + " -act set -nickname " + Uri.encode(nickName).replace("-", "%2D").replace("'", "%27");
	}

	// collects the quoted values, dropping the quotes
	private static String[] parse(String message, int n)
	{
		// The array is always length n. Fewer matches leave trailing nulls, and more than n throws
		// ArrayIndexOutOfBoundsException.
		String[] pars = new String[n];
		// The lazy ".*?" ends each match at the next quote, so a="1" b="2" yields 1 and 2 as two
		// values.
		Matcher matcher = Pattern.compile("\"(.*?)\"").matcher(message);
		int i = 0;
		while (matcher.find()) {
			// group() includes the quotes, so they are stripped here; quotes are the only
			// characters removed.
			pars[i] = matcher.group().replaceAll("\"", "");
			i++;
		}
		return pars;
	}

	// collects the quoted values, dropping '=' and ';' (the quotes stay)
	private static String[] parse2(String message, int n)
	{
		String[] pars = new String[n];
		Matcher matcher = Pattern.compile("\"(.*?)\"").matcher(message);
		int i = 0;
		while (matcher.find()) {
			// For example, "a=1;b" becomes "a1b" with its quotes still in place.
			pars[i] = matcher.group().replaceAll("=", "");
			pars[i] = pars[i].replaceAll(";", "");
			i++;
		}
		return pars;
	}

	// collects the _underscored_ values first, then the quoted ones
	private static String[] parse3(String message, int n)
	{
		String[] pars = new String[n];
		// Both matchers scan the whole message independently, so underscores inside a quoted value
		// are also picked up as an underscore pair.
		Matcher underscoreMatcher = Pattern.compile("_(.*?)_").matcher(message);
		Matcher quoteMatcher = Pattern.compile("\"(.*?)\"").matcher(message);
		int i = 0;
		while (underscoreMatcher.find()) {
			pars[i] = underscoreMatcher.group().replaceAll("_", "");
			i++;
		}
		// i carries on from the underscore loop, so quoted values fill the slots after all
		// underscore values; for example, _on_ x="3" gives on, then 3.
		while (quoteMatcher.find()) {
			pars[i] = quoteMatcher.group().replaceAll("\"", "");
			i++;
		}
		return pars;
	}

	// greedy match from the first to the last quote, so quotes inside the value are kept
	private static String[] parse4(String message, int n)
	{
		String[] pars = new String[n];
		// The greedy ".*" runs to the last quote, and since '.' stops at line breaks, each line
		// gives at most one value; for example, ssid="my"net" gives my"net.
		Matcher matcher = Pattern.compile("\"(.*)\"").matcher(message);
		int i = 0;
		while (matcher.find()) {
			// Drops only the first and last character, so any inner quotes stay in the value.
			pars[i] = matcher.group().substring(1, matcher.group().length() - 1);
			i++;
		}
		return pars;
	}

}
