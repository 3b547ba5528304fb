/*
 * Static helpers behind a settings screen: current Wi-Fi SSID, app version text, cache size text
 * and cache clearing, the last two delegating to DataCleanManager.
 */
package com.drarebex.wifispace.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.drarebex.wifispace.util.DataCleanManager;
import com.drarebex.wifispace.util.NetUtils;

public class SettingTask {
    public static String getWifiState(Context mContext) {
        // Returns the SSID of the object NetUtils.getWifiInfo supplies for this context.
        return NetUtils.getWifiInfo(mContext).getSSID();
    }

    public static String getAppVersion(Context context) {
        // Fallback returned when the package lookup fails.
        String appVersion = "v3.0.0";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = "v"+packageInfo.versionName;
            // Version name and code are joined, e.g. name "3.1" and code 7 give "v3.1.7".
            appVersion += "."+packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public static String getLocalCache(Context mContext) {
        // Returned unchanged when measuring the cache throws.
        String localCache = "0MB";
        try {
            localCache =  DataCleanManager.getTotalCacheSize(mContext);
            Log.i("SettingGetCache", localCache);
        } catch (Exception e) {
                Log.i("SettingGetCache", "catch里面");
                e.printStackTrace();
        }
        return localCache;
    }

    public static boolean clearLocalCache(Context context) {
        return DataCleanManager.clearAllCache(context);
    }
}
