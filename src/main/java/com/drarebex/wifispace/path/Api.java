/*
 * Builds the HTTP addresses the app uses to reach the storage device. Each address is the device
 * host plus a port and a CGI path: most calls go to port 8082, and the upload-directory and upload
 * calls go to 8081. All fields are static and are computed once when the class loads, so the host
 * properties must be set before Api is first used.
 */
package com.drarebex.wifispace.path;

public class Api {
    //获取设备状态端口8082
    //上传文件夹名称端口8081
    //The box's address: the setting wifispace.device.host points it elsewhere (e.g. a stand-in on this machine)
    public static String Url = "http://" + System.getProperty("wifispace.device.host", "192.168.121.1");

    /**
     * The fields are public and not final, so reassigning Url later does not change these strings,
     * which keep the host read at load time.
     */
    public static String GetConfig = Url + ":8082/cgi-bin/luci.lua/api/get_config";

    public static String PostAp = Url + ":8082/cgi-bin/luci.lua/api/set_ap";

    public static String PostSta = Url + ":8082/cgi-bin/luci.lua/api/set_sta";

    public static String GetStaConfig = Url + ":8082/cgi-bin/luci.lua/api/get_sta_config";

    public static String Post_upload_dir = Url + ":8081/cgi-bin/luci/api/set_upload_dir";

    public static String Post_UpLoad = Url + ":8081/cgi-bin/luci/api/upload";

    public static String Get_Mk_Dir = Url + ":8082/cgi-bin/luci.lua/api/mk_dir";

    public static String Post_de_dir = Url + ":8082/cgi-bin/luci.lua/api/de_dir";

    public static String Post_de_file = Url + ":8082/cgi-bin/luci.lua/api/de_file";

    public static String get_df = Url + ":8082/cgi-bin/luci.lua/api/get_df";

    /**
     * Same address as Iw_WiFi below, so either name reaches the same scan call.
     */
    public static String Get_iw_scan = Url + ":8082/cgi-bin/luci.lua/api/iw_scan";

    /**
     * This is only the host and port 81, with no CGI path.
     */
    public static String DEVICE_URL = Url + ":81";

    public static String getFind = Url + ":8082/cgi-bin/luci.lua/api/get_list";

    public static String Iw_WiFi = Url + ":8082/cgi-bin/luci.lua/api/iw_scan";

    public static String GETBATTERY = Url + ":8082/cgi-bin/luci.lua/api/get_battery";

    /**
     * Separate host, not derived from Url; the setting wifispace.firmware.host points it elsewhere.
     */
    public static String CHECK_FIRMWARE_URL = "http://" + System.getProperty("wifispace.firmware.host", "203.0.113.10") + "/device/wifi_storage/update";

    /**
     * Unlike the check address, the update call goes to the device itself on port 8082.
     */
    public static String UPDATE_FIRMWARE_URL = Url + ":8082/cgi-bin/luci.lua/api/update";

}
