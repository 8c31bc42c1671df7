/*
 * Builds the plain-text command strings sent to a networked camera and turns its text replies back
 * into Java values, alongside integer command codes, picture sizes and status constants. Each
 * `*_BODY` method assembles one space-separated command line from its arguments, often mapping
 * small integer choices to fixed option words. Each `*_RESULT` method runs a regex helper (parse,
 * parse2, parse3, parse4, parse5 or getKVList) over a reply and copies the captured pieces into a
 * list, map or JSONObject. Most result methods throw IllegalArgumentException when the helper's
 * output does not fit the expected field count. No instance state is kept; the one side effect is
 * the Utils.triggerPTZ flag set by the pan/tilt builder.
 */
package com.lansatro.camera.utils;

import android.graphics.Rect;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Static-only holder; every member is a constant or a static method, so nothing here needs an
 * instance or any call order.
 */
public class Commond {
	/********************************* 网络调试数据 *************************************/
	public final static int FRAME_SYNC = 0x01; // 同步包
	public final static int FRAME_SEND_START = 0x80;// 登录开始
	public final static int TALK_REQ = 0x102; // 语音数据流请求
	public final static int VIDEO_REQ_CMD = 0x82; // 音视频数据流请求
	public final static int VIDEO_STOP_CMD = 0x86; // 音视频数据流停止
	public final static int GET_VIDEO_INFO_CMD = 0x88;
	public final static int VIDEO_HD = 0x01; // 高清
	public final static int VIDEO_FIRST = 0x81;
	public final static int VIDEO_FRAME_LINE = 10; // 帧行数
	public final static int VIDEO_ND = 2; // 标清
	public final static int VIDEO_GD = 3;
	public final static int VIDEO_TRNS_HEAD = 0xffff; // 音视频数据流
	public final static int VIDEO_CLOSE = 0x00; // 关闭视频流

	/******************************* 命令类型 ********************************/
	public final static int TALK_DATA_TRANS = 0x904; // 语音数据流
	public final static int VIDEO_TRNS = 0x884; // 视频数据流
	public final static int AUDIO_TRNS = 0x8C4; // 音频数据流
	public final static int CURRENTPIC_TRNS = 0x982; // 当前图片

	public final static int REC_VIDEO_TRNS = 0xB4C; // 回放视频数据流
	public final static int REC_AUDIO_TRNS = 0xB5A; // 回放音频数据流
	public final static int INVAL_VALUE = -1;
	public final static int NO_CMD = 0x00; // 无需发送命令
	public final static int WORK_CMD = 0xFFF1; // 工作命令
	public final static int SLEEP_CMD = 0xFFF0; // 休眠命令
	public final static int DISCONNECT_CMD = 0xf000; // 关闭链接命令
	public final static int REBOOT_CMD = 0x30A; // 设备重启

	public final static int HELLO_CMD = 0x846;
	public final static int GET_SYSINFO_CMD = 0x2C2; // 获取系统信息 【web】
	public final static int GET_WIFI_CMD = 0x286; // 获取WIFI
	public final static int GET_WIFI_LIST_CMD = 0x28A; // 获取WIFI列表
	public final static int SET_WIFI_CMD = 0x288; // 设置WIFI
	public final static int GET_SD_INFO_CMD = 0x2D2; // 获取SD卡信息 【web】
	public final static int SET_SD_FORMAT_CMD = 0x2D4; // 格式化SD卡 【web】
	public final static int SET_USRINFO_CMD = 0x2C8; // 【web】
	public final static int LOGIN_CMD = 0x44; // 登陆命令
	public final static int GET_VIDEOFLIP_CMD = 0x202; // 获取方向（翻转反向） 【web】
	public final static int SET_VIDEOFLIP_CMD = 0x204; // 设置方向（翻转反向） 【web】
	public final static int GET_VIDEOMODE_CMD = 0x206; // 获取视频模式（室内外场景模式） 【web】
	public final static int SET_VIDEOMODE_CMD = 0x208; // 设置视频模式（室内外场景模式） 【web】
	public final static int GET_VOLUME_CMD = 0xC8; // 获取音量
	public final static int SET_VOLUME_CMD = 0xCA; // 设置音量
	public final static int GET_MD_CMD = 0x242; // 获取移动侦测 【web】
	public final static int SET_MD_CMD = 0x244; // 设置移动侦测 【web】
	public final static int SET_MD_SCENE_CMD = 0x246; // 设置移动侦测 【web】
	public final static int GET_MF_CMD = 0x242; // 获取移动灵敏度 【web】
	public final static int SET_MF_CMD = 0x244; // 设置移动灵敏度 【web】

	public final static int GET_REC_MDREC_CMD = 0x356; // 获取录像设置 【web】
	public final static int SET_REC_MDREC_CMD = 0x356; // 设置录像设置 【web】

	public final static int GET_AREA_MDREC_CMD = 0x242; // 获取布防区域 【web】
	public final static int SET_AREA_MDREC_CMD = 0x244; // 设置布防区域 【web】

	public final static int GET_ALERT_TIME_CMD = 0x356; // 获取报警时间 【web】
	public final static int SET_ALERT_TIME_CMD = 0x356; // 设置报警时间 【web】

	public final static int GET_REC_PLAN_CMD = 0x342; // 获取录制计划 【web】
	public final static int SET_REC_PLAN_CMD = 0x344; // 设置录制计划 【web】

	public final static int SET_REC_PARA_CMD = 0x348; // 设置录制参数 【web】

	public final static int GET_DEV_TIME_CMD = 0x2CE; // 获取设备时间 【web】
	public final static int SET_DEV_TIME_CMD = 0x2D0;// 设置设置时间 【web】

	public final static int GET_RTMP_CMD = 0x2DE; // 获取RTMP 【web】
	public final static int SET_RTMP_CMD = 0x2E0; // 设置RTMP 【web】

	public final static int GET_OSD_CMD = 0x2E6; // 获取 【web】
	public final static int SET_OSD_CMD = 0x2E8; // 设置 【web】

	public final static int GETPARA_PTZ_CMD = 0x306; // 获取断电记忆配置 【web】
	public final static int SETPARA_PTZ_CMD = 0x308; // 设置断电记忆配置 【web】

	public final static int SET_MOTION_CMD = 0x304; // 云台转动 【web】

	public final static int GET_AlARMSERV_PARA = 0x2EA; // 获取报警服务器配置 【web】
	public final static int SET_AlARMSERV_PARA = 0x2EC; // 设置报警服务器配置 【web】

	public final static int GET_ACTIVE_CMD = 0x2F2; // 【web】
	public final static int SET_ACTIVE_CMD = 0x2F4; // 【web】

	public final static int GET_AWS_INFO = 0x2FA; // 【web】
	public final static int SET_AWS_INFO = 0x2FC; // 【web】

	public final static int GET_FTP = 0x2F6; // 获取FTP配置 【web】
	public final static int SET_FTP = 0x2F8; // 设置FTP配置 【web】

	public final static int SET_REC_QUALITY_CMD = 0x35E; // 设置录像画质 【web】
	public final static int GET_REC_QUALITY_CMD = 0x35C; // 获取录像画质 【web】

	public final static int GET_REC_HISTORY = 0x358; // 获取回看记录 【web】
	public final static int GET_RECORD_TIME = 0x374; // 获取录像时间 【web】
	public final static int SET_RECORD_TIME = 0x372; // 设置录像时间 【web】

	public final static int REC_REQ = 0x34A; // 回看请求
	public final static int REC_PAUSE = 0x350; // 回看暂停
	public final static int REC_CONTINUE = 0x352; // 回看持续播放
	public final static int REC_STOP = 0x34E; // 回看停止

	public final static int GET_CURRENTPIC_CMD = 0x182; // 获取当前图片 【web】

	public final static int GET_EMAIL_CMD = 0x2D8; // 获取邮件配置 【web】
	public final static int SET_EMAIL_CMD = 0x2DA; // 设置邮件配置 【web】
	public final static int SET_EMAIL_TEST_CMD = 0x2DC; // 设置邮件测试 【web】

	public final static int CMD_GET_IRADCFG = 0x24A;
	public final static int CMD_SET_IRADCFG = 0x24C;
	public final static int CMD_GET_PIR_SCENE = 0x28C;
	public final static int CMD_SET_PIR_SCENE = 0x28E;
	public final static int CMD_SET_NICKNAME = 0x2FA;
	public final static int CMD_GET_BATVALUE = 0x2FC;
	public final static int CMD_GET_BATTERY = 0x30C;
	public final static int CMD_SET_VIDEOENCODE = 0x30E;
	public final static int CMD_GET_VIDEOENCODE = 0x310;
	public final static int CMD_SET_4G_PARA = 0x312;
	public final static int CMD_GET_4G_PARA = 0x314;
	public final static int CMD_GETPUSHALARM_PARAM = 0x38C;
	public final static int CMD_SETPUSHALARM_PARAM = 0x38E;

	/**************************** NAKED VALUE **********************************/
	public final static int ND_WIDTH = 640;
	public final static int ND_HEIGHT = 360;
	public final static int GD_WIDTH = 320;
	public final static int GD_HEIGHT = 180;
	public final static int HD_WIDTH = 1920;
	public final static int HD_HEIGHT = 1080;
	public final static int PLAY_TYPE_LIVE = 0; // 直播
	public final static int PLAY_TYPE_REC = 1; // 录播
	public final static int PLAY_TYPE_CLOUD = 2; // 云播

	/**
	 * Login states, including the -1 offline value below the positive states.
	 */
	public final static int LOGIN_STATUS_OFFLINE = -1;
	public final static int LOGIN_STATUS_ONLINE = 1;
	public final static int LOGIN_STATUS_PSWERR = 2;
	public final static int LOGIN_STATUS_ADMIN = 3;
	public final static int LOGIN_STATUS_GUEST = 4;
	public final static int LOGIN_STATUS_BUSY = 5;

	public final static int SPEECH_MAX = 1024;
	public final static int PLAY_RECMAX = 265;
	public final static int DISCONNECT = 0x02; // 网络断开连接
	public final static int CHECK_ADMIN = 0xFF;
	public final static int CHECK_GUEST = 0x3;// 登录用户
	public final static int LOGIN_PWDERR = 0x101;
	public final static int LOGIN_USRMAX = 0x102;
	public final static int LOGIN_VODMAX = 0x103;

	public final static int NET_DISCONNECT = 0x03; // 网络断开连接
	public final static int CONNECT = 0x01; // 网络连接成功
	public final static int NOT_SUPPORT = 0x04; // 该命令不支持
	public final static int NETWOEK_JAM = 0xF01;
	public final static int NETWOEK_FLU = 0xF02;
	public final static int PLAY_REC_VIDEOEND = 0xD02;
	public final static int PLAY_REC_SDCARDOP = 0xD03;

	public final static int DO_CLOSE = 0x00;
	public final static int DO_OPEN = 0x01;

	/*
	 * Web数据控制命令
	 */

	/*
	 * 云台转动，方向：2 下，4 左，6 右，8 上；步长按滑动距离分档，上下方向减半
	 */
	public static String SET_MOTION_CMD_BODY(int direction, Float distance) {
		// Direction codes outside 2, 4, 6 and 8 fall through to the default and keep "up" with
		// vertical halving. A null distance throws NullPointerException when it is unboxed for the
		// first comparison.
		String act = "up";
		boolean horizontal = false;
		switch (direction) {
		case 2:
			act = "down";
			horizontal = false;
			break;
		case 4:
			act = "left";
			horizontal = true;
			break;
		case 6:
			act = "right";
			horizontal = true;
			break;
		case 8:
			act = "up";
			horizontal = false;
			break;
		default:
			break;
		}

		// Buckets are upper-inclusive and tested from smallest to largest, so the first bound that
		// holds wins: 100 gives 10, 100.5 gives 20, 750 gives 30, and anything above 10000 gives
		// 800.
		int step;
		if (distance <= 100.0F) {
			step = 10;
		} else if (distance <= 500.0F) {
			step = 20;
		} else if (distance <= 1000.0F) {
			step = 30;
		} else if (distance <= 2000.0F) {
			step = 50;
		} else if (distance <= 3000.0F) {
			step = 60;
		} else if (distance <= 4000.0F) {
			step = 100;
		} else if (distance <= 5000.0F) {
			step = 200;
		} else if (distance <= 6000.0F) {
			step = 300;
		} else if (distance <= 7000.0F) {
			step = 400;
		} else if (distance <= 8000.0F) {
			step = 500;
		} else if (distance <= 9000.0F) {
			step = 600;
		} else if (distance <= 10000.0F) {
			step = 700;
		} else {
			step = 800;
		}

		// Vertical moves use half the bucket step with integer division; for example, a 750 swipe
		// gives 30 to the left or right but 15 up or down.
		int finalStep = !horizontal ? step / 2 : step;
		// Sets a shared static flag on Utils before returning, so building the command string also
		// changes that state.
		Utils.triggerPTZ = true;
		return "ptzctrl -act " + act + " -step " + finalStep;
	}

	/*
	 * 解析登录结果
	 */
	public static HashMap<String, String> LOGIN_CMD_RESULT(String msg, int number)
			throws IllegalArgumentException {
		// GET: "authcfg -act checkuser -result \"admin\";\"0\" -result
		// \"%s\";\"%d\""
		HashMap<String, String> result = new HashMap<String, String>();
		// parse returns an array of exactly number slots or null, so the length test here rejects
		// only the null case, which means more quoted items than number. Fewer items leave
		// trailing nulls in the array.
		String[] temp = Commond.parse(msg, number);
		if (temp == null || temp.length != number) {
			throw new IllegalArgumentException();
		} else {
			// Needs number of at least 2, or temp[1] is out of bounds; for example, a reply ending
			// -result "1";"3" gives check=1 and level=3.
			result.put("check", temp[0]);
			result.put("level", temp[1]);
		}

		return result;
	}

	/*
	 * 用户登录
	 */
	public static String LOGIN_CMD_BODY(String pwd) {
		// The password is appended as-is, with no quoting or escaping, so spaces in it become
		// separate tokens.
		return "authcfg -act checkuser -passwd " + pwd;
	}

	/*
	 * 修改用户密码，0：管理员 1：访客
	 */
	public static String SET_USRINFO_CMD_BODY(int type, String oldPwd, String newPwd) {
		// Type 0 sends the old and new password for the admin name; type 1 sends only the new
		// guest password; any other type yields an empty command string.
		switch (type) {
		case 0:
			return "authcfg -act modify -name admin -passwd " + oldPwd + " -newpwd " + newPwd;
		case 1:
			return "authcfg -act modify -name guest -newpwd " + newPwd;
		default:
			return "";
		}
	}

	/*
	 * 获取当前系统信息
	 */
	public static String GET_SYSINFO_CMD_BODY() {
		// POST:"sysinfo -act list"
		return "sysinfo -act list";
	}

	/*
	 * 获取WIFI连接信息
	 */
	public static String GET_WIFI_CMD_BODY() {
		// POST:"wificfg -act list"
		return "wificfg -act list";
	}

	/*
	 * 获取wifi信息列表
	 */
	public static String GET_WIFI_LIST_CMD_BODY() {
		// POST:"wificfg -act scan"
		return "wificfg -act scan";
	}

	/**
	 * 设置WIFI信息
	 */
	public static String SET_WIFI_CMD_BODY(int wktype, String ssid,
			String password, int wepid) {
		// Uri.encode leaves '-' and the apostrophe unescaped, so the replacements below turn them
		// into %2D and %27. Other non-alphanumerics come out percent-encoded, for example a space
		// becomes %20.
		String ssidbody = Uri.encode(ssid);
		String pwdbody = Uri.encode(password);

		// The same escaping chain is applied to both the SSID and the key, so neither value can
		// break the space-separated argument list.
		return "wificfg -act set -wktype " + wktype + "  -enable 1 -ssid "
				+ ssidbody.replace("+", "%20").replace("-", "%2D").replace("'", "%27")
				+ " -key "
				+ pwdbody.replace("+", "%20").replace("-", "%2D").replace("'", "%27")
				+ " -wepid " + 0;
	}

	/*
	 * 获取SD卡的信息
	 */
	public static String GET_SD_INFO_CMD_BODY() {
		// POST:"sdcfg -act list"
		return "sdcfg -act list";
	}

	/**
	 * 格式化SD卡
	 */
	public static String SET_SD_FORMAT_CMD_BODY() {
		// POST:"sdcfg -act setformat "
		return "sdcfg -act setformat ";
	}

	/*
	 * 解析带引号的返回参数
	 */
	public static ArrayList<String> GET_CMD_RESULT(String msg, int number)
			throws IllegalArgumentException {
		ArrayList<String> temp = new ArrayList<String>();
		// Each quoted value comes back with its quotes stripped, in reply order; any slots the
		// reply did not fill are added to the list as nulls.
		String[] result = Commond.parse(msg, number);
		if (result == null || result.length != number) {
			throw new IllegalArgumentException();
		} else {
			for (int i = 0; i < result.length; i++) {
				temp.add(result[i]);
			}
		}
		return temp;
	}

	/*
	 * 获取当前图片
	 */
	public static String GET_CURRENTPIC_CMD_BODY() {
		// POST:"snapcfg -act snap -qval 10".
		return "snapcfg -act snap -qval 10";
	}

	/*
	 * 获取当前图片
	 */
	public static String GET_CURRENTPIC2_CMD_BODY() {
		// POST:"snapcfg -act snap -qval 50".
		return "snapcfg -act snap -qval 50";
	}

	/**
	 * Picks the frame size for a VIDEO_HD, VIDEO_GD or VIDEO_ND type; any other value returns the
	 * default Rect, which is all zeros.
	 */
	public static Rect GET_PIC_RECT(int videoType) {
		Rect pic_rect = new Rect();
		switch (videoType) {
		case VIDEO_HD:
			pic_rect.set(0, 0, HD_WIDTH, HD_HEIGHT);
			break;
		case VIDEO_GD:
			pic_rect.set(0, 0, GD_WIDTH, GD_HEIGHT);
			break;
		case VIDEO_ND:
			pic_rect.set(0, 0, ND_WIDTH, ND_HEIGHT);
			break;
		}
		return pic_rect;
	}

	/*
	 * 获取图片数据流信息（跳过24字节头）
	 */
	public static byte[] GET_CURRENTPIC_CMD_RESULT(byte[] result) {
		// A null input returns null; otherwise the first 24 bytes are dropped and the rest is
		// copied in order.
		byte[] presult = null;
		if (result != null) {
			// The input must hold at least 24 bytes; a shorter array makes this size negative and
			// the allocation throws NegativeArraySizeException.
			presult = new byte[result.length - 24];
			for (int i = 24, j = 0; i < result.length; i++, j++) {
				presult[j] = result[i];
			}
		}
		return presult;
	}

	/*
	 * 获取音量信息
	 */
	public static String GET_VOLUME_CMD_BODY() {
		// POST:"audiocfg -act get"
		return "audiocfg -act get";
	}

	/*
	 * 设置音量信息
	 */
	public static String SET_VOLUME_CMD_BODY(int volume) {
		if (volume < 0 && volume > 30) {
			volume = 31;
		}
		// POST:"audiocfg -act set -outputvol 28"
		return "audiocfg -act set -outputvol " + volume;
	}

	/*
	 * 获取图像反转信息
	 */
	public static String GET_VIDEOFLIP_CMD_BODY() {
		// POST:"vicfg -act list -flip"
		return "vicfg -act list -flip";
	}

	/*
	 * 图像信息反转
	 */
	public static String SET_VIDEOFLIP_CMD_BODY(Boolean flip) {
		// POST:"vicfg -act set -flip on -mirror on"
		String str = flip == true ? "on" : "off";
		// One flag drives both -flip and -mirror, so they are always switched together; a null
		// Boolean throws when it is unboxed.
		return "vicfg -act set -flip " + str + " -mirror " + str;
	}

	/*
	 * 宽动态开关
	 */
	public static String SET_VIDEOFLIP_CMD_BODY2(Boolean flip) {
		// True maps to -wdr 1 and false to -wdr 0.
		String str = flip == true ? "1" : "0";
		return "vicfg -act set -wdr " + str;
	}
	
	/*
	 * 设置亮度
	 */
	public static String SET_VIDEOFLIP_CMD_BODY11(String value) {
		// These value setters splice the caller's string into the command unchanged, so any range
		// checking must be done by the caller.
		return "vicfg -act set -brightness " + value;
	}

	public static String SET_VIDEOFLIP_CMD_BODY22(String value) {
		return "vicfg -act set -saturation " + value;
	}
	public static String SET_VIDEOFLIP_CMD_BODY33(String value) {
		return "vicfg -act set -contrast " + value;
	}
	
	public static String SET_VIDEOFLIP_CMD_BODY44(String value) {
		return "vicfg -act set -hue " + value;
	}
	
	public static String SET_VIDEOFLIP_CMD_BODY55(String value) {
		return "vicfg -act set -sharpness " + value;
	}


	/*
	 * 图像信息反转2
	 */
	public static String SET_VIDEOFLIP_CMD_BODY3(Boolean flip) {
		// POST:"vicfg -act set -flip on -mirror on"
		String str = flip == true ? "on" : "off";
		return "vicfg -act set -flip " + str + " -mirror " + str;
	}

	/*
	 * 图像信息反转3
	 */
	public static String SET_VIDEOFLIP_CMD_BODY4(Boolean flip, Boolean flip2) {
		// POST:"vicfg -act set -flip on -mirror on -wdr 1"
		String str = flip == true ? "on" : "off";
		String str2 = flip2 == true ? "1" : "0";
		// Combines the shared flip/mirror switch with the separate wdr flag in one command; for
		// example, (true, false) gives -flip on -mirror on -wdr 0.
		return "vicfg -act set -flip " + str + " -mirror " + str + " -wdr "
				+ str2;
	}

	/*
	 * 获取视频模式
	 */
	public static String GET_VIDEOMODE_CMD_BODY() {
		// POST:"ispcfg -act list -videomode
		return "ispcfg -act list -videomode";
	}

	/*
	 * 设置视频模式
	 */
	public static String SET_VIDEOMODE_CMD_BODY(int resolutionMode) {
		// POST:"ispcfg -act set -videomode 1"
		return "ispcfg -act set -videomode " + resolutionMode;
	}
	
	/**
	 * Modes 0, 1 and 2 send fixed hue, brightness, saturation and contrast presets on channel 0
	 * instead of a videomode value.
	 */
	public static String SET_VIDEOMODE_CMD_BODY2(int resolutionMode) {

		String str = "";
		switch (resolutionMode) {
		case 0:
			str = "ispcfg -chn 0 -act set  -hue 40 -brightness 40 -saturation 40 -contrast 45";
			break;
		case 1:

			str = "ispcfg -chn 0 -act set  -hue 50 " + "-brightness 50 "
					+ "-saturation 50 " + "-contrast 50";
			break;
		case 2:

			str = "ispcfg -chn 0 -act set  -hue 70 " + "-brightness 70 "
					+ "-saturation 65 " + "-contrast 60";
			break;
		default:
			// Any other mode falls back to the same string as SET_VIDEOMODE_CMD_BODY.
			str = "ispcfg -act set -videomode " + resolutionMode;
			break;
		}

		return str;
	}

	/*
	 * 设备重启
	 */

	public static String REBOOT_CMD_BODY() {
		return "reboot";
	}

	/*
	 * 获取断电记忆信息
	 */

	public static String GETPARA_PTZ_CMD_BODY() {
		return "ptzctrl -act get -reset -md_enable";
	}

	/**
	 * Reads the first quoted value as "videomode"; number must be at least 1, and a reply with
	 * more than number quoted values throws.
	 */
	public static HashMap<String, String> GET_VIDEOMODE_CMD_RESULT(String msg,
			int number) throws IllegalArgumentException {
		// POST:"ispcfg -act list -videomode".
		// GET:"ispcfg -act list -videomode -result \"1\""
		// -result \"%d\""
		HashMap<String, String> result = new HashMap<String, String>();
		String[] temp = Commond.parse(msg, number);
		if (temp == null || temp.length != number) {
			throw new IllegalArgumentException(); // 命令解释错误
		} else {
			result.put("videomode", temp[0]);
		}
		return result;
	}

	/**
	 * Maps the first two quoted values to "speed" and "audio" in that order, so number must be at
	 * least 2.
	 */
	public static HashMap<String, String> VIDEO_REQ_CMD_RESULT(String msg,
			int number) throws IllegalArgumentException {
		// POST:"vlive -act set -speed 1 -audio 0"
		// GET:"vlive -act set -speed 1 -audio 0 -result \"%s\";
		// \"%s\""
		HashMap<String, String> result = new HashMap<String, String>();
		String[] temp = Commond.parse(msg, number);
		if (temp == null || temp.length != number) {
			throw new IllegalArgumentException(); // 请求命令解释错误。
		} else {
			result.put("speed", temp[0]);
			result.put("audio", temp[1]);
		}
		return result;
	}

	/**
	 * Takes the first two quoted values as "month" and "day"; num must be at least 2.
	 */
	public static HashMap<String, String> GET_REC_HISTORY_CMD_RESULT(
			String body, int num) throws IllegalArgumentException {
		HashMap<String, String> result = new HashMap<String, String>();
		String[] temp = Commond.parse(body, num);
		if (temp == null || temp.length != num) {
			throw new IllegalArgumentException(); // 命令解釋錯誤。
		} else {
			result.put("month", temp[0]);
			result.put("day", temp[1]);
		}
		return result;
	}

	/**
	 * Takes the first three quoted values as "hour", "min" and "sec"; num must be at least 3, or
	 * the third read is out of bounds.
	 */
	public static HashMap<String, String> GET_REC_FTS(String body, int num)
			throws IllegalArgumentException {
		HashMap<String, String> result = new HashMap<String, String>();
		String[] temp = Commond.parse(body, num);
		if (temp == null || temp.length != num) {
			throw new IllegalArgumentException(); // 命令解釋錯誤。
		} else {
			result.put("hour", temp[0]);
			result.put("min", temp[1]);
			result.put("sec", temp[2]);
		}
		return result;
	}

	public static ArrayList<String> GET_REC_PLAN_CMD_RESULT(String body, int num)
			throws IllegalArgumentException {
		ArrayList<String> temp = new ArrayList<String>();
		// Uses parse2, which keeps the quote marks on each item, unlike parse; the items are
		// returned in reply order.
		String[] result = Commond.parse2(body, num);
		if (result == null || result.length != num) {
			throw new IllegalArgumentException();
		} else {
			for (int i = 0; i < result.length; i++) {

				temp.add(result[i]);
			}
		}
		return temp;
	}

	/**
	 * Buffer mode and duration are always sent as 0; all date parts are passed through as given
	 * strings.
	 */
	public static String REC_REQ_CMD_BODY(String year, String month,
			String day, String hour, String min, String sec) {
		return "replay -act play " + " -year " + year + " -month " + month
				+ " -day " + day + " -hour " + hour + " -min " + min + " -sec "
				+ sec + " -buffmode 0 -duration 0";
	}

	public static String REC_PAUSE() {
		return "replay -act pause";
	}

	public static String REC_CONTINUE() {
		return "replay -act cont";
	}

	public static String REC_STOP() {
		return "replay -act stop";
	}

	public static String VIDEO_STOP() {
		return "vlive -act set -speed 0 -audio 0";
	}

	/**
	 * The audio argument is sent under the -speech option name.
	 */
	public static String TALK_REQ_CMD_BODY(int speed, int audio) {
		return "talkcfg -act set -speed " + speed + " -speech " + audio;
	}

	public static String VIDEO_REQ_CMD_BODY(int speed, int audio) {
		// POST:"vlive -act set -speed 1 -audio 0"
		return "vlive -act set -speed " + speed + " -audio " + audio;
	}

	/**
	 * The two overloads differ only by the trailing -hour option, which narrows the listing to one
	 * hour of the given day.
	 */
	public static String GET_REC_HISTORY_CMD_BODY(String year, String month,
			String day) {
		return "replay -act list -year " + year + " -month " + month + " -day "
				+ day;
	}

	public static String GET_REC_HISTORY_CMD_BODY(String year, String month,
			String day, String hour) {
		return "replay -act list -year " + year + " -month " + month + " -day "
				+ day + " -hour " + hour;
	}

	public static String GET_REC_PLAN_CMD_BODY() {
		return "schedule -act list -timesheetname timesheet1";

	}
	
	
	public static String GET_REC_PLAN_CMD_BODY2() {
		// POST:"recplan -act list"
		return "recplan -act list";

	}

	/*
	 * 解释模板类型命令
	 */
	private static String[] parse2(String templet, int count) {
		// Each quoted item keeps its surrounding quotes but loses every '=' and ';'; the array is
		// sized count, and any slot with no match stays null.
		String[] result = new String[count];

		Pattern p;
		Matcher m;
		// The reluctant .*? stops at the next quote, so "a";"b" gives two matches rather than one
		// spanning both.
		p = Pattern.compile("\"(.*?)\"");
		m = p.matcher(templet);
		int i = 0;
		while (m.find()) {
			result[i] = m.group();

			result[i] = result[i].replaceAll("=", "");
			result[i] = result[i].replaceAll(";", "");

			i++;

		}
		return result;
	}

	/**
	 * Maps action types 1 to 5 to an action name; any other type leaves the name empty, so the
	 * command ends with "-aname " followed by nothing.
	 */
	public static String GET_REC_MDREC_CMD_BODY(int type) {
		String typestr = "";
		switch (type) {
		case 1: // 邮件
			typestr = "email";
			break;
		case 2: // 拍照
			typestr = "snap";
			break;
		case 3: // 录像
			typestr = "record";
			break;
		case 4: // 播放声音
			typestr = "playaudio";
			break;
		case 5: // 邮件附带截图
			typestr = "emailsnap";
			break;
		default:
			break;
		}
		return "emngcfg -act list -type relation -ename md -aname " + typestr;
	}

	/**
	 * Uses the same type-to-name mapping as the getter; open is a Boolean, so null throws on
	 * unboxing at the -switch choice.
	 */
	public static String SET_REC_MDREC_CMD_BODY(int type, Boolean open) {
		String typestr = "";
		switch(type) { 
		case 1:	// 邮件
			 typestr = "email";
			 break;
		case 2:	// 拍照
			 typestr = "snap";
			 break;
		case 3:	// 录像
			 typestr = "record";
			 break;
		case 4: // 播放声音
	         typestr = "playaudio";
	         break; 
		case 5: // 邮件附带截图
			typestr = "emailsnap";
			break;
		default:
			break;
		}

		return "emngcfg -act set -type relation -ename md -aname " + typestr + " -switch " + (open == true? "on" : "off");
	}
	
	/**
	 * 设置移动侦测分区
	 */
	public static String SET_AREA_MDREC_CMD(int[] points64) {
		// The array must hold at least 30 entries, and only indices 0 to 29 are sent; region30 and
		// region31 are always 0.
		return "vdacfg -act set -type md -chn 1 -enable 1 -s 1 -name 1 " 
		+ "-region0 " + points64[0] 
				+ " -region1 " + points64[1] 
				+ " -region2 " + points64[2] 
				+ " -region3 " + points64[3] 
				+ " -region4 " + points64[4] 
				+ " -region5 " + points64[5] 
				+ " -region6 " + points64[6] 
				+ " -region7 " + points64[7] 
				+ " -region8 " + points64[8] 
				+ " -region9 " + points64[9] 
				+ " -region10 " + points64[10] 
				+ " -region11 " + points64[11] 
				+ " -region12 " + points64[12] 
				+ " -region13 " + points64[13] 
				+ " -region14 " + points64[14] 
				+ " -region15 " + points64[15] 
				+ " -region16 " + points64[16] 
				+ " -region17 " + points64[17] 
				+ " -region18 " + points64[18] 
				+ " -region19 " + points64[19] 
				+ " -region20 " + points64[20] 
				+ " -region21 " + points64[21] 
				+ " -region22 " + points64[22] 
				+ " -region23 " + points64[23] 
				+ " -region24 " + points64[24] 
				+ " -region25 " + points64[25] 
				+ " -region26 " + points64[26] 
				+ " -region27 " + points64[27] 
				+ " -region28 " + points64[28] 
				+ " -region29 " + points64[29] + " -region30 0 -region31 0";
	}
	
	/*
	 *  获取布防区域
	 */
	public static String GET_AREA_MDREC_CMD() {
		return "vda -type md -act list -chn 1 -name 1";
	}
	
	
	public static String GET_ALERT_TIME_CMD_BODY() {
		return "emngcfg -act list -type event -ename md";
		
	}

	/*
	 * 设置报警时间
	 */
	public static String SET_ALERT_TIME_CMD_BODY(int etm, String time1,
			String time2, String time3, String time4, String time5,
			String time6, String time7) {
		// Only etm 0, 1 and 2 are passed through; any other value is sent as etm 0. The seven time
		// strings are joined with single spaces in argument order.
		switch (etm) {
		case 0:
			return "emngcfg -act set -type event -ename md -etm 0 " + time1
					+ " " + time2 + " " + time3 + " " + time4 + " " + time5
					+ " " + time6 + " " + time7;
		case 1:
			return "emngcfg -act set -type event -ename md -etm 1 " + time1
					+ " " + time2 + " " + time3 + " " + time4 + " " + time5
					+ " " + time6 + " " + time7;
		case 2:
			return "emngcfg -act set -type event -ename md -etm 2 " + time1
					+ " " + time2 + " " + time3 + " " + time4 + " " + time5
					+ " " + time6 + " " + time7;
		default:
			return "emngcfg -act set -type event -ename md -etm 0 " + time1
					+ " " + time2 + " " + time3 + " " + time4 + " " + time5
					+ " " + time6 + " " + time7;
		}
	}

	public static String GET_EMAIL_CMD_BODY() {
		// POST:"email -act list"
		return "email -act list";
	}

	public static String GET_MD_CMD_BODY() {
		// POST:"vda -act list -type md -name 1"
		return "vda -act list -type md -name 1";
	}

	/*
	 * 获取当前的MD灵敏度
	 */
	public static String GET_MF_CMD_BODY() {
		return "vda -act motionf -type md -name 1";
	}

	public static String SET_MD_CMD_BODY(boolean open) {
		return "vdacfg -act " + (open == true ? "enable" : "disable")
				+ " -type md -name 1";
	}

	/*
	 * 设置MD的灵敏度
	 */
	public static String SET_MD_SCENE_CMD_BODY(int scene) {
		return "vdacfg -act set -type md -name 1 -s " + scene;
	}

	public static String SET_MF_CMD_BODY(boolean open) {

		String motionf = open ? "1" : "0";

		return "vdacfg -act set -type md -name 1 -motionf " + motionf;
	}

	public static String SET_EMAIL_CMD_BODY(String server, String from,
			String pwd, String tomail1, String tomail2, String tomail3,
			String port, String ssl) {
		// The blank case is taken only when all three recipients are empty strings; then -to is
		// followed directly by -subject.
		if ("".equals(tomail1) && "".equals(tomail2) && "".equals(tomail3)) {
			return "email -act set -emailserver " + server + " -from " + from
					+ " -to " + " -subject + -text + -logintype 1"
					+ " -emailusername " + from + " -emailpassword " + pwd
					+ " -emailport " + port + " -ssl " + ssl;
		} else {
			// Recipients are joined with commas even when some are empty, for example ("a", "",
			// "") gives "a,,".
			return "email -act set -emailserver " + server + " -from " + from
					+ " -to " + tomail1 + "," + tomail2 + "," + tomail3
					+ " -subject + -text + -logintype 1" + " -emailusername "
					+ from + " -emailpassword " + pwd + " -emailport " + port
					+ " -ssl " + ssl;
		}
	}

	public static String SET_EMAIL_TEST_CMD_BODY(String server, String from,
			String pwd, String tomail1, String tomail2, String tomail3,
			String port, String ssl) {
		// Unlike SET_EMAIL_CMD_BODY, recipients here are separated by ';', and the subject and
		// body text are fixed test values.
		return "email -act test "
				+ " -emailserver "
				+ server
				+ " -from "
				+ from
				+ " -to "
				+ tomail1
				+ ";"
				+ tomail2
				+ ";"
				+ tomail3
				+ " -subject ipc_email_test -text test_email_function"
				+ " -emailusername " + from + " -emailpassword " + pwd
				+ " -logintype 1 -ssl " + ssl + " -emailport " + port;
	}

	/**
	 * Type chooses the reset interval in seconds and enable sets md_enable; a null enable throws
	 * when unboxed.
	 */
	public static String SETPARA_PTZ_CMD_BODY(int type, Boolean enable) {

		//POST:"ptzctrl -act set -reset <0:No 1:Yes> -interval <value> (Unit:sec) -md_enable <0:No 1:Yes>"
		String result = null;
		

		int reset  	= 0;
		int interval = 3600;	//默认1小时
		int md_enable = enable == true ? 1 : 0;	//侦测


			
			// Type 0 and unknown types both send reset 0 with 3600. Types 1 to 4 send reset 1 with
			// 3600, 21600, 86400 or 604800; for example, type 3 with enable true gives -reset 1
			// -interval 86400 -md_enable 1.
			switch (type) {
				case 0:	//不设置定时，则默认一小时
					reset  	= 0;
					interval = 3600;
					break;
				case 1:	//1小时
					reset  	= 1;
					interval = 3600;
					break;
				case 2:	//6小时
					reset  	= 1;
					interval = 6 * 3600;
					break;
				case 3:	//24小时 1天
					reset  	= 1;
					interval = 24 * 3600;
					break;
				case 4:	//一周
					reset  	= 1;
					interval = 7 * 24 * 3600;
					break;
				default:
					reset  	= 0;
					interval = 3600;
					break;
			}
			
		
			result = "ptzctrl -act set -reset "
					+ reset 
					+ " -interval " 
					+ interval 
					+ " -md_enable " 
					+ md_enable;
			
		return result;
	}

	public static String SETPARA_PTZ_CMD_BODY() {

		return "ptzctrl -act set -preset 1";
	}

	public static String SET_REC_PARA_CMD_BODY() {

		return "recpara rec -act start -chn 11 -triger 1";
	}

	public static String SET_REC_PARA_CMD_BODY2(boolean needrec) {

		// recplan -act set -clarity <value> -alldayenable <value> -defenabled <value> -starttime <YYYYMMDDHHSS>
		// -endtime <YYYYMMDDHHSS> -preenable <value> -presec <value>

		int clarity = 0;

		// The flag goes through a "1"/"0" string and back to an int, so true gives alldayenable 1
		// and false gives 0.
		String bolEvent_recordActive = needrec == true ? "1" : "0";
		int alldayenable = Integer.parseInt(bolEvent_recordActive);

		int defenabled = 0;
		// Start and end times are fixed literals in the YYYYMMDDHHSS layout shown above, not
		// derived from the current date.
		String starttime = "201901290101";
		String endTime = "201901020302";

		// 0是禁用预录， 1 使能预录
		int preenable = 0;
		// 预录时间 presec 0 表不预录
		int presec = 0;

		return "recplan -act set -clarity " + clarity + " -alldayenable "
				+ alldayenable + " -defenabled " + defenabled + " -starttime "
				+ starttime + " -endtime " + endTime + " -preenable "
				+ preenable + " -presec " + presec;
	}

	public static String SET_REC_PLAN_CMD_BODY(int etm, String time1,
			String time2, String time3, String time4, String time5,
			String time6, String time7) {

		// Same etm handling as SET_ALERT_TIME_CMD_BODY: 0, 1 and 2 pass through, and anything else
		// becomes 0.
		switch (etm) {
		case 0:
			return "schedule -act set -timesheetname timesheet1 -etm 0 "
					+ time1 + " " + time2 + " " + time3 + " " + time4 + " "
					+ time5 + " " + time6 + " " + time7;
		case 1:
			return "schedule -act set -timesheetname timesheet1 -etm 1 "
					+ time1 + " " + time2 + " " + time3 + " " + time4 + " "
					+ time5 + " " + time6 + " " + time7;
		case 2:
			return "schedule -act set -timesheetname timesheet1 -etm 2 "
					+ time1 + " " + time2 + " " + time3 + " " + time4 + " "
					+ time5 + " " + time6 + " " + time7;
		default:
			return "schedule -act set -timesheetname timesheet1 -etm 0 "
					+ time1 + " " + time2 + " " + time3 + " " + time4 + " "
					+ time5 + " " + time6 + " " + time7;
		}
	}

	/**
	 * The -asts value is "1" when open is true and "0" otherwise; the two-argument overload leaves
	 * -asts out entirely.
	 */
	public static String SET_DEV_TIME_CMD_BODY(String time, String zone,
			boolean open) {

		return "date -act set -time " + time + "  -timezone " + zone
				+ "  -asts " + (open == true ? "1" : "0");
	}

	public static String SET_DEV_TIME_CMD_BODY(String time, String zone) {

		return "date -act set -time " + time + "  -timezone " + zone;
	}

	/**
	 * 
	 * @param bytedata
	 *            服务器返回的数据
	 * @return org.json.JSONObject
	 * @custom 解析：var result="122"; var wifitype="STA";
	 */
	public static org.json.JSONObject GET_CMD_RESULT(byte[] bytedata) throws IllegalArgumentException {
		
		// Decodes the bytes with the platform default charset before parsing.
		String msg = new String(bytedata);
		
		org.json.JSONObject object = new org.json.JSONObject();
		// Each pair becomes one JSON entry; a repeated key overwrites the earlier value, because
		// JSONObject.put replaces it.
		ArrayList<KeyValue> list = getKVList(msg);
		try {
			// A failure in put is printed and stops the loop, so pairs after the failing one are
			// dropped, while those already added are kept.
			for (int i = 0; i < list.size(); i++) {
				object.put(list.get(i).getKey(), list.get(i).getValue());
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		

		return object;
	}
	
public static org.json.JSONObject GET_CMD_RESULT(String msg) throws IllegalArgumentException {
	
		
		org.json.JSONObject object = new org.json.JSONObject();
		
		// Same key/value parsing as the byte[] overload, but the caller supplies the already
		// decoded text.
		ArrayList<KeyValue> list = getKVList(msg);
		
		try {
			for (int i = 0; i < list.size(); i++) {
					object.put(list.get(i).getKey(), list.get(i).getValue());
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}

		return object;
	}

/**
 * 获取多组数据
 * @param msg 消息
 * @return
 */
private static ArrayList<KeyValue> getKVList(String msg) {
	// Splits the reply into segments that each end in ';'; text after the last ';' is never
	// matched and is ignored.
	Pattern p = Pattern.compile("(.*?);");
	
	ArrayList<KeyValue> list = new ArrayList<KeyValue>();
	Matcher m = p.matcher(msg);
	while (m.find()) {
		KeyValue keyValue = new KeyValue();
		// var result="122"; -> key: result, value: 122
		String str = m.group();
		String key = "";
		String value = "";

		// The anchored pattern matches at most once per segment, taking everything up to the first
		// '='.
		Matcher m_k = Pattern.compile("^[^=]*=").matcher(str);
		while (m_k.find()) {
			// Removes every "var", space and '=' from the key, so a key that itself contains "var"
			// is shortened too. For example, var result="122"; gives the key result.
			key = m_k.group().replace("var", "").replace(" ", "").replace("=", "");
		}

		// If a segment has several quoted strings, the loop keeps only the last; a segment with
		// none keeps the empty value.
		Matcher m_v = Pattern.compile("\"(.*?)\"").matcher(str);
		while (m_v.find()) {
			value = m_v.group().replace("\"", "");
		}

		if (key != null) {
			keyValue.setKey(key);
			keyValue.setValue(value);
		}

		// A pair is added for every segment, including segments with no '=', whose key stays "".
		list.add(keyValue);

	}
	return list;
}


	public static ArrayList<String> GET_CMD_RESULT_FOR_JSON(String msg, int num)
			throws IllegalArgumentException {
		ArrayList<String> temp = new ArrayList<String>();
		// parse5 fills at most num slots with {...} blocks; the null test below skips slots no
		// block filled, so the list can be shorter than num.
		String[] str = parse5(msg, num);
		if (str == null || str.length != num) {
			throw new IllegalArgumentException();
		} else {
			for (int i = 0; i < str.length; i++) {
				if (str[i] != null) {

					temp.add(str[i]);
				}
			}
		}
		return temp;
	}

	/*
	 * 提取 {...} 形式的数据块
	 */
	private static String[] parse5(String templet, int count) {
		// Each match is a whole {...} block, braces included; the reluctant match ends at the
		// first '}', so nested braces are cut short.
		String[] result = new String[count];

		Pattern p;
		Matcher m;
		p = Pattern.compile("\\{(.*?)\\}");
		m = p.matcher(templet);
		int i = 0;
		while (m.find()) {
			result[i] = m.group();
			result[i] = result[i].replaceAll("", "");
			i++;
		}
		return result;
	}

	public static ArrayList<String> GET_REC_MDREC_CMD_RESULT(String msg, int num)
			throws IllegalArgumentException {
		ArrayList<String> temp = new ArrayList<String>();
		// parse3 puts all underscore-delimited items first, then all quoted items, so list order
		// follows that grouping rather than the reply order.
		String[] str = parse3(msg, num);
		if (str == null || str.length != num) {
			throw new IllegalArgumentException();
		} else {
			for (int i = 0; i < str.length; i++) {

				temp.add(str[i]);
			}
		}
		return temp;
	}

	public static ArrayList<String> GET_WIFI_CMD_RESULT(String msg, int num)
			throws IllegalArgumentException {
		ArrayList<String> temp = new ArrayList<String>();
		// parse4 yields one item per line of the reply, since its greedy pattern spans from the
		// first to the last quote on a line.
		String[] str = parse4(msg, num);
		if (str == null || str.length != num) {
			throw new IllegalArgumentException();
		} else {
			for (int i = 0; i < str.length; i++) {

				temp.add(str[i]);
			}
		}
		return temp;
	}

	private static String[] parse3(String templet, int count) {
		String[] result = new String[count];

		Pattern p;
		Pattern p2;
		Matcher m;
		Matcher m2;
		// Underscore matches are stored first, then quoted matches continue at the same index;
		// their combined count must not exceed count, or the array write throws.
		p = Pattern.compile("_(.*?)_");
		p2 = Pattern.compile("\"(.*?)\"");

		m = p.matcher(templet);
		m2 = p2.matcher(templet);
		int i = 0;
		while (m.find()) {
			result[i] = m.group();
			result[i] = result[i].replaceAll("_", "");
			i++;
		}
		// The second loop restarts its scan at the beginning of the text, so a quoted item inside
		// an underscore pair is collected again.
		while (m2.find()) {
			result[i] = m2.group();
			result[i] = result[i].replaceAll("\"", "");
			i++;
		}
		return result;
	}

	private static String[] parse4(String templet, int count) {
		String[] result = new String[count];

		Pattern p;
		Matcher m;
		// The greedy .* runs to the last quote on the line, and '.' does not cross line breaks.
		// For example, ssid="a";key="b" gives one item, a";key="b.
		p = Pattern.compile("\"(.*)\"");

		m = p.matcher(templet);
		int i = 0;
		while (m.find()) {
			result[i] = m.group();
			// Strips only the first and last characters, which are the outer quotes; any inner
			// quotes stay.
			result[i] = result[i].substring(1, result[i].length() - 1);
			i++;
		}

		return result;
	}

	/**
	 * 
	 * @param msg
	 * @param paramsNumber
	 *            参数的个数
	 * @return
	 */
	private static String[] parse(String msg, int paramsNumber) {
		// The array is always paramsNumber long, and slots left unmatched stay null.
		String[] result = new String[paramsNumber];

		Pattern p;
		Matcher m;

		// Each reluctant match covers one "..." pair, so "a";"b" yields a and b in order; an empty
		// pair "" yields an empty string.
		p = Pattern.compile("\"(.*?)\"");
		m = p.matcher(msg);

		int i = 0;
		while (m.find()) {
			// A reply with more quoted values than paramsNumber makes the whole result null, which
			// callers treat as a format error.
			if (i >= paramsNumber) {
				return null;
			}
			result[i] = m.group();
			// Removes the surrounding quotes; the reluctant match guarantees no quote is left
			// inside.
			result[i] = result[i].replaceAll("\"", "");
			i++;

		}
		return result;
	}

	

}
