/*
 * Holds app-wide constants and mutable static settings: device type codes, folder names with full
 * paths under external storage, flag switches, and two drawable tables. img_type and img_reset
 * each hold one category with a row of three drawables and a row of one, indexed by category, then
 * row, then model. Each path is built once when the class loads, so a later change to packageName
 * or a folder name does not update paths already computed.
 */
package com.lansatro.camera.utils;

import android.os.Environment;

import com.lansatro.camera.R;

import java.io.File;

public class Manager {

    /// 设备类型
    public static final int MTYPE_CAMERA = 1;

    ///设备类型
    public static final int DTYPE_YAODOUJI = 1;

    ///device type 2-kapianji
    public static final int DTYPE_KAPIANJI = 2;

    ///app包名的文件夹
    public static String packageName = "lansaTro";

    ///软件apk缓存路径
    public static String Path_sdcard_app = Environment.getExternalStorageDirectory()+ File.separator + packageName;

    ///图片缓存目录
    public static String file_pic = "picture";
    /**
     * These folder names are joined under the app folder by the path fields below.
     */
    public static String file_shot = "screenshot";
    public static String file_rec = "recordvideo";
    public static String file_log = "log";
    public static String file_push = "push";
    public static String file_cloud = "cloud";


    ///app图片路径
    public static String Path_pic = Environment.getExternalStorageDirectory()+ File.separator + packageName + File.separator + file_pic;
    /**
     * Resolves to <external storage>/lansaTro/screenshot. The other paths follow the same pattern
     * with their own folder name.
     */
    public static String Path_ScreenShotpic = Environment.getExternalStorageDirectory()+ File.separator + packageName + File.separator + file_shot;
    public static String Path_record_video = Environment.getExternalStorageDirectory()+ File.separator + packageName + File.separator + file_rec;
    public static String Path_log = Environment.getExternalStorageDirectory()+ File.separator + packageName + File.separator + file_log ;
    public static String Path_push = Environment.getExternalStorageDirectory()+ File.separator + packageName + File.separator + file_push;
    public static String Path_cloud = Environment.getExternalStorageDirectory()+ File.separator + packageName + File.separator + file_cloud;

    //判断更新apk
    public static Boolean updateSwitch = false;
    /**
     * Produces a path like <storage>/lansaTro/lansaTro.apk.
     */
    public static String Path_apk = Path_sdcard_app +File.separator+packageName +".apk";


 /**
  * Public and non-final, so any code can read or replace it.
  */
 public static String modifyHead = "SST";
    /**
     * These boxed Boolean flags start non-null and are public and non-final, so any code may
     * reassign them, and their values are shared across the whole process.
     */
    public  static Boolean downTextSwitch = false;
    public  static Boolean customMade = false;

    public static Boolean hasPush = true;

     public static Boolean selectServer = false;


    //设备类型图片
    final static public int[][][] img_type = {
            {   //0-类型为普通摄像头
                    {R.drawable.type_sxj_ytj_g6,
                            R.drawable.type_sxj_ytj_g7,
                            R.drawable.type_sxj_ytj_g6p
                    },
                    {R.drawable.type_sxj_kpj_k3
                                                                        } //卡片机
            }
    };

    //复位设备
    final static public int[][][] img_reset = {
            {   //0-类型为摄像头
                    {        R.drawable.reset_sxj_ytj_g6,
                            R.drawable.reset_sxj_ytj_g7,
                            R.drawable.reset_sxj_ytj_g6p
                    },
                    {R.drawable.reset_sxj_kpj_k3
                                                             } //卡片机
            }
    };
}
