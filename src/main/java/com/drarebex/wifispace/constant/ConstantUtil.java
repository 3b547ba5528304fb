/*
 * Holds the app-wide constants: message codes, file-type and module numbers, key and header
 * strings, broadcast action names and download directories. Codes are grouped by numeric range:
 * small values from 1 upward, a run from 257 to 297, settings results from 304 to 307, and an
 * upload, delete and download block in the 4250s to 4380s. The download paths are resolved once,
 * when the class is first loaded.
 */
package com.drarebex.wifispace.constant;

import android.os.Environment;

import java.io.File;

/**
 * 常量数据
 */
public class ConstantUtil {
    /**
     * Evaluated once at class initialization from the external storage root plus a separator. For
     * example, a root of /storage/emulated/0 gives "/storage/emulated/0/". The PATH_* constants
     * below are built from it and do not track later changes to storage.
     */
    private static String downloadRootPath = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator;

    public static final int MSG_BATTERY = 2;


    public static final int MSG_TIME = 1;
    /**
     * NO_INTERNET 295 and HAS_INTERNET 296 fill the gap between MSG_UPLOAD_RETRY 294 and
     * MSG_REQUEST_FAILURE 297, so no two codes from 257 to 297 share a value.
     */
    public static final int NO_INTERNET = 295;
    public static final int HAS_INTERNET = 296;

    /**
     * File-type codes run 1 to 6 and are distinct within this group. UNKNOWN_TYPE and OTHER_TYPE
     * are two separate values.
     */
    public static final int IMAGE_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    public static final int MUSIC_TYPE = 3;
    public static final int DOCUMENT_TYPE = 4;
    public static final int UNKNOWN_TYPE = 5;
    public static final int OTHER_TYPE = 6;

    /**
     * Audio and video sources use one numbering: LOCAL_AUDIO 1, STREAM_AUDIO 2, RESOURCES_AUDIO 3,
     * LOCAL_VIDEO 4, STREAM_VIDEO 5, with ALL_FILE_STREAM_VIDEO 6 further down.
     */
    public static final int STREAM_AUDIO = 2;
    public static final int RESOURCES_AUDIO = 3;
    public static final int LOCAL_AUDIO=1;
    public static final int STREAM_VIDEO = 5;
    public static final int LOCAL_VIDEO=4;
    /**
     * Module IDs are VIDEO_ID 1, PHOTO_ID 2, MUSIC_ID 3 and FILE_ID 4. This is a different
     * numbering from the *_TYPE codes, where 1 means image, so the two sets cannot be swapped for
     * each other.
     */
    public static final int FILE_ID=4;
    public static final int PHOTO_ID = 2;
    public static final int MUSIC_ID = 3;
    public static final int VIDEO_ID = 1;

    public static final String UPLOAD_DIR = "upload_dir";
    public static final String UPLOAD_STA = "upload_sta";
    public static final String DEFAULT_LOCAL_CACHE = "0MB";
    public static final String MEDIA = "media";
    public static final String DEFAULT_APP_VERSION = "v3.0.0";
    /**
     * These strings are the column headers printed by the df command: Filesystem, Size, Used,
     * Available, Use% and Mounted.
     */
    public static final String AVAILABLE = "Available";
    public static final String SIZE = "Size";
    public static final String FILE_SYSTEM = "Filesystem";
    public static final String MOUNTED = "Mounted";
    public static final String USE_PERCENT = "Use%";
    public static final String USED = "Used";

    public static final String VERSION = "version";
    public static final String WIFI_INFO = "wifi_info";
    public static final String WIFI_NAME_LEN = "LEN";

    public static final String WIFI_SSID = "SSID";
    public static final String WIFI_SECURITY = "Security";
    public static final String WIFI_CHANNEL = "Ch";
    public static final String WIFI_BSSID ="BSSID";
    public static final String WIFI_SIGNAL = "Siganl(%)";

    public static final String AP_SSID = "ap_ssid";
    public static final String AP_KEY = "ap_key";
    public static final String STA_SSID = "sta_ssid";
    public static final String STA_KEY = "sta_key";
    public static final String STA_STATUS = "sta_status";
    public static final String USB_STA = "usb_sta";
    public static final String BATTERY_STA = "batt_sta";
    public static final String BATTERY_MV = "batt_mv";

    /**
     * This block reuses small values: both ALLFILE_*_WHAT codes are 1, ALLFILE_NULL_DEVICE_WHAT
     * and BATTERY_LOW_WHAT are both 2, and DEVICE_NAME_WHAT is 1 as well, so each value only has
     * meaning together with the receiver it is sent to.
     */
    public static final int ALLFILE_PHONE_WHAT = 1;//读取手机文档系统
    public static final int ALLFILE_DEVICE_WHAT = 1;//读取wifi设备文档系统
    public static final int ALLFILE_NULL_DEVICE_WHAT = 2;
    public static final int BATTERY_LOW_WHAT = 2;
    public static final int BATTERY_CHARGING_WHAT = 3;
    public static final int BATTERY_GET_WHAT = 4;

    public static final int DEVICE_NAME_WHAT = 1;
    public static final int DEVICE_SIZE_WHAT = 5;
    public static final int DEVICE_RESPONSE_WHAT = 6;
    public static final int DEVICE_ERROR_WHAT = 7;
    public static final int INTERNET_NAME = 8;

    public static final int FIRMWARE_VERSION = 9;

    /**
     * PHONE_VIDEO_WHAT to PHONE_MEMORY_WHAT run 11 to 15, and GET_LIST_ERROR below is also 11,
     * equal to PHONE_VIDEO_WHAT.
     */
    public static final int PHONE_VIDEO_WHAT = 11;
    public static final int PHONE_PHOTO_WHAT = 12;
    public static final int PHONE_MUSIC_WHAT = 13;
    public static final int PHONE_FILE_WHAT = 14;
    public static final int PHONE_MEMORY_WHAT = 15;
    public static final int GET_LIST_ERROR = 11;

    public static final int ALL_FILE_STREAM_VIDEO = 6;

    /**
     * Each action string is identical to its constant name.
     */
    public static final String ACTION_PHONE_DOCUMENT = "ACTION_PHONE_DOCUMENT";
    public static final String ACTION_PHONE_IMAGE = "ACTION_PHONE_IMAGE";
    public static final String ACTION_PHONE_MUSIC = "ACTION_PHONE_MUSIC";
    public static final String ACTION_PHONE_VIDEO = "ACTION_PHONE_VIDEO";

    public static String CATEGORY_ID = "categoryId";
    /**
     * PHONE and DEVICE express the phone-or-device choice as 1 and 2, while ISPHONE and ISDEVICE
     * express it as true and false. CONNECTED and NOTCONNECTED are likewise plain true/false
     * aliases.
     */
    public static int PHONE = 1;
    public static int DEVICE = 2;

    public static boolean ISPHONE = true;
    public static boolean ISDEVICE = false;

    public static boolean CONNECTED = true;
    public static boolean NOTCONNECTED = false;

    public static int GROUP_ITEM = 1;
    public static int NORMAL_ITEM1 = 2;
    public static int NORMAL_ITEM2 = 3;


    public static int INTERNET_TIME_OUT = 5000;

    /**
     * From 257 the MSG_ codes go up by one through MSG_UPLOAD_RETRY at 294.
     */
    public static final int MSG_DEVICE_NAME = 257;
    public static final int MSG_TF_CARD_NAME = 258;
    public static final int MSG_MAKE_DIR_SUCCESS = 259;
    public static final int MSG_MAKE_DIR_ERR = 260;

    public static final int MSG_UPLOAD_PROGRESS = 261;
    public static final int MSG_UPLOAD_START = 262;
    public static final int MSG_UPLOAD_FINISH = 263;
    public static final int MSG_UPLOAD_SUCCESS = 264;
    public static final int MSG_UPLOAD_FAILURE = 265;
    public static final int MSG_DEVICE_DELETE_SUCCESS = 266;//设备端删除文件成功
    public static final int MSG_DEVICE_DELETE_FAILURE = 267;//设备端删除文件失败
    public static final int MSG_DEVICE_DELETE_FINISH = 268;//设备端删除文件留在对话弹框
    public static final int MSG_DEVICE_DELETE_FILE_NOT_EXIST =269;
    public static final int MSG_DOWNLOAD_PROGRESS = 270;
    public static final int MSG_DOWNLOAD_FILE_LENGTH = 271;
    public static final int MSG_DOWNLOAD_FINISH =272 ;
    public static final int MSG_DOWNLOAD_FAILURE = 273;
    public static final int MSG_DEVICE_INFO = 274;
    public static final int MSG_DEVICE_ERR = 275;
    public static final int MSG_DEVICE_SPACE = 276;
    public static final int MSG_DEVICE_FILE_NUM = 277;
    public static final int MSG_DOWNLOAD_SINGLE_PROGRESS = 278;
    public static final int MSG_PHONE_DOCUMENT = 279;
    public static final int MSG_PHONE_IMAGE = 280;
    public static final int MSG_PHONE_MUSIC = 281;
    public static final int MSG_PHONE_VIDEO = 282;
    public static final int MSG_DEVICE_BATTERY = 283;
    public static final int MSG_DEVICE_NO_TF_CARD = 284;
    public static final int MSG_DEVICE_REFRESH_DONE = 285;
    public static final int MSG_DEVICE_BATTERY_REFRESH = 286;
    public static final int MSG_DEVICE_WIFI_LIST_GET = 287;
    public static final int MSG_DEVICE_WIFI_LIST_GET_ERR = 288;
    public static final int MSG_DEVICE_STA_CONNECTED = 289;
    public static final int MSG_DEVICE_STA_CONNECT_FAIL = 290;
    public static final int MSG_FILE_EXIST_IN_PHONE = 291;
    public static final int MSG_PHONE_STORAGE_NOT_ENOUGH = 292;
    public static final int MSG_DEVICE_STORAGE_NOT_ENOUGH = 293;
    public static final int MSG_UPLOAD_RETRY=294;
    public static final int MSG_REQUEST_FAILURE= 297;
    /**
     * The settings-result codes 304 to 307 sit above MSG_REQUEST_FAILURE 297, so they do not
     * collide with the MSG_ run.
     */
    public static final int SETTING_DEVICE_MANAGE_NAME_ERROR=304;
    public static final int SETTING_DEVICE_MANAGE_PWD_ERROR=305;
    public static final int SETTING_DEVICE_MANAGE_CHANGE_SUCCESS=306;
    public static final int SETTING_DEVICE_MANAGE_CHANGE_FAILURE=307;


    /**
     * Download directories carry no trailing separator. With the root above, PATH_VIDEO is
     * "/storage/emulated/0/Device_Video", so a file name must be joined with File.separator.
     */
    public static final String PATH_VIDEO=downloadRootPath + "Device_Video";
    public static final String PATH_IMAGE=downloadRootPath + "Device_Image";
    public static final String PATH_MUSIC=downloadRootPath +"Device_Music";
    public static final String PATH_DOCUMENT=downloadRootPath + "Device_Document";




    /**
     * These keys are bare names such as "ssid" and "key", distinct from the "sta_ssid" and
     * "sta_key" strings in STA_SSID and STA_KEY above.
     */
    public static final String SET_STA_NAME = "ssid";
    public static final String SET_STA_PASSWORD = "key";
    public static final String SET_STA_CHANNEL = "channel";
    public static final String SET_STA_SECURITY = "security";

    /**
     * Upload results use 4250 for file not exist, 4251 and 4252 for cancel success and failure,
     * and 4253 for a repeat.
     */
    public static final int MSG_UPLOAD_CANCEL_SUCCESS = 4251;
    public static final int MSG_UPLOAD_CANCEL_FAILURE = 4252;
    public static final int MSG_UPLOAD_FILE_NOTEXIST = 4250;
    public static final int MSG_UPLOAD_REPEAT = 4253;

    /**
     * MSG_PHONE_DELETE_FAILURE 4362 sits apart from MSG_PHONE_DELETE_FINISH 4254 and
     * MSG_PHONE_DELETE_FILE_NOT_EXIST 4255, which continue directly after the upload codes.
     */
    public static final int MSG_PHONE_DELETE_FAILURE = 4362;//手机端删除文件失败
    public static final int MSG_PHONE_DELETE_FINISH = 4254;//手机端删除文件留在对话弹框
    public static final int MSG_PHONE_DELETE_FILE_NOT_EXIST = 4255;

    /**
     * Download results occupy 4378 to 4381: REPEAT, FILE_NOTEXIST, PARAMS_ERROR, then
     * CANCEL_SUCCESS. Like the other 4000-range codes, they stay clear of the 257 to 307 values.
     */
    public static final int MSG_DOWNLOAD_FILE_NOTEXIST = 4379;
    public static final int MSG_DOWNLOAD_REPEAT = 4378;
    public static final int MSG_DOWNLOAD_PARAMS_ERROR = 4380;
    public static final int MSG_DOWNLOAD_CANCEL_SUCCESS = 4381;
}
