/*
 * Android Application subclass that acts as the process-wide store for shared state: the
 * phone-side and device-side file lists, the current module, the phone-or-device flag and a few
 * display strings. onCreate publishes the instance through a static field, sets up xUtils, builds
 * the DeviceCtrl, preloads AsyncTask and installs the ExceptionHandler, in that order. Every other
 * method is a plain setter or getter. Because the getters return the stored references themselves,
 * each caller of, say, getEditList works on one shared list rather than on a copy.
 */
package com.drarebex.wifispace.application;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.entity.DeviceAllFile;
import com.drarebex.wifispace.entity.DeviceDocument;
import com.drarebex.wifispace.entity.DeviceImage;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.entity.DeviceVideo;
import com.drarebex.wifispace.entity.ImageInfo;
import com.drarebex.wifispace.entity.PhoneDocument;
import com.drarebex.wifispace.entity.PhoneMusic;
import com.drarebex.wifispace.entity.PhoneVideo;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 自定义Application，保存Application的全局数据
 */
public class MyApplication extends MultiDexApplication {

    /**
     * 判断当前四个模块为手机端还是WiFi设备端
     */
    private boolean isPhone = false;

    /**
     * 当前正在下载的标识符
     */
    public boolean isDownloading = false;

    /**
     * 当前的模块编号
     */
    private int categoryId;

    /**
     * 所有的Map数据（包含手机端的数据和WiFi设备端数据）
     */
    private Map<String, List> categoryFileMap;

    /**
     * 手机端的所有文档
     */
    private List<PhoneDocument> editList;

    /**
     * 手机端的所有图片
     */
    private List<ImageInfo> photoList;

    /**
     * 手机端的所有影片
     */
    private List<PhoneVideo> videoList;

    /**
     * 手机端的所有音乐
     */
    private List<PhoneMusic> musicList;

    /**
     * allFileSbList is typed as List, but the four per-type device lists below are ArrayList, so
     * their setters only accept ArrayList instances.
     */
    private List<DeviceAllFile> allFileSbList;                //WiFi设备端文档系统数据
    private ArrayList<DeviceDocument> editSbList;             //WiFi设备端文档数据
    private ArrayList<DeviceVideo> videoSbList;               //WiFi设备端影片数据
    private ArrayList<DeviceImage> photoSbList;               //WiFi设备端图片数据
    private ArrayList<DeviceMusic> musicSbList;               //WiFi设备端音乐数据
    /**
     * Holds whatever module name was last passed to setRootName and stays null until then.
     */
    private String rootName;

    /**
     * 手机端的设备管理对象
     */
    private DeviceCtrl deviceCtrl;
    /**
     * Created when the class loads, before onCreate runs, and being static it is one object shared
     * by every reader.
     */
    public static WifiDevice wifiDevice = new WifiDevice();

    /**
     * Assigned only in onCreate, so getMyApplication returns null if it is called before the
     * framework has run onCreate.
     */
    private static MyApplication myApplication = null;
    private IntentFilter mFilter;
    public static String tfCardName;
    public ImageInfo imageInfo;

    /**
     * 当前应用的版本信息
     */
    private String version = "";
    /**
     * wifiName and network start as empty strings, like version, so their getters return "" rather
     * than null until a setter runs.
     */
    private String wifiName = "";
    private String network = "";

    /**
     * 在MyApplication初始化的时候执行各项操作
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before the rest of setup, so getMyApplication already returns
        // it while xUtils, DeviceCtrl and ExceptionHandler are still being initialized.
        myApplication = this;

        //初始化XUtils配置
        x.Ext.init(this);
        x.Ext.setDebug(true);

        // DeviceCtrl receives the application context, which lives as long as the process, so it
        // does not keep any Activity alive.
        deviceCtrl = new DeviceCtrl(this);

        // 在主线程中预先加载AsyncTask类
        try {
            // Loading AsyncTask here runs its static initialization on the main thread. On older
            // Android versions its internal Handler binds to the looper of whichever thread first
            // loads the class, so a first load from a worker thread could deliver its callbacks
            // off the UI thread.
            Class.forName("android.os.AsyncTask");
        } catch (Exception e1) {
            // A failure here is only printed, and startup continues with the ExceptionHandler
            // setup.
            e1.printStackTrace();
        }

        //初始化ExceptionHandler
        ExceptionHandler.getInstance().initConfig(this);
    }

    /**
     * 获取当前Application对象
     *
     * @return
     */
    public static MyApplication getMyApplication() {
        return myApplication;
    }

    /**
     * 当配置文件发生改变时执行该方法
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 当系统低内存时执行该方法
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * 当应用退出时执行该方法
     */
    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes and never on production devices, so
        // no cleanup should depend on it.
        super.onTerminate();
    }

    /**
     * 设置手机端文档的List集合
     *
     * @param editList
     */
    public void setEditList(List<PhoneDocument> editList) {
        // Setters store the caller's reference as it is, null included, so later changes the
        // caller makes to that list show up through the matching getter.
        this.editList = editList;
    }

    /**
     * 获取手机端文档的List集合
     *
     * @return
     */
    public List<PhoneDocument> getEditList() {
        return editList;
    }

    /**
     * 设置手机端图片的List集合
     *
     * @param photoList
     */
    public void setPhotoList(List<ImageInfo> photoList) {
        this.photoList = photoList;
    }

    /**
     * 获取手机端图片的List集合
     *
     * @return
     */
    public List<ImageInfo> getPhotoList() {
        return photoList;
    }

    /**
     * 设置手机端音频的List集合
     *
     * @param musicList
     */
    public void setMusicList(List<PhoneMusic> musicList) {
        this.musicList = musicList;
    }

    /**
     * 获取手机端音频的List集合
     *
     * @return
     */
    public List<PhoneMusic> getMusicList() {
        return musicList;
    }

    /**
     * 设置手机端视频的List集合
     *
     * @param videoList
     */
    public void setVideoList(List<PhoneVideo> videoList) {
        this.videoList = videoList;
    }

    /**
     * 获取手机端视频的List集合
     */
    public List<PhoneVideo> getVideoList() {
        return videoList;
    }

    /**
     * 设置WiFi设备端文档的List集合
     *
     * @param editSbList
     */
    public void setEditSbList(ArrayList<DeviceDocument> editSbList) {
        // Device-side lists follow the same rule: the stored ArrayList is the caller's own object,
        // and the getter hands that same object back.
        this.editSbList = editSbList;
    }

    /**
     * 获取WiFi设备端文档的List集合
     *
     * @return
     */
    public ArrayList<DeviceDocument> getEditSbList() {
        return editSbList;
    }

    /**
     * 设置WiFi设备端图片的List集合
     *
     * @param photoSbList
     */
    public void setPhotoSbList(ArrayList<DeviceImage> photoSbList) {
        this.photoSbList = photoSbList;
    }

    /**
     * 获取WiFi设备端图片的List集合
     *
     * @return
     */
    public ArrayList<DeviceImage> getPhotoSbList() {
        return photoSbList;
    }

    /**
     * 设置WiFi设备端音频的List集合
     *
     * @param musicSbList
     */
    public void setMusicSbList(ArrayList<DeviceMusic> musicSbList) {
        this.musicSbList = musicSbList;
    }

    /**
     * 获取WiFi设备端音频的List集合
     *
     * @return
     */
    public ArrayList<DeviceMusic> getMusicSbList() {
        return musicSbList;
    }

    /**
     * 设置WiFi设备端视频的List集合
     *
     * @param videoSbList
     */
    public void setVdieoSbList(ArrayList<DeviceVideo> videoSbList) {
        this.videoSbList = videoSbList;
    }

    /**
     * 获取WiFi设备端视频的List集合
     *
     * @return
     */
    public ArrayList<DeviceVideo> getVideoSbList() {
        return videoSbList;
    }

    /**
     * 获取当前模块名称
     *
     * @return
     */
    public String getRootName() {
        return rootName;
    }


    /**
     * 设置当前模块名称
     *
     * @param rootName
     */
    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    /**
     * 设置WiFi设备端文档系统的所有数据
     *
     * @param allFileSbList
     */
    public void setAllFileSbList(List<DeviceAllFile> allFileSbList) {
        this.allFileSbList = allFileSbList;
    }

    /**
     * 获取WiFi设备端文档系统的所有数据
     *
     * @return
     */
    public List<DeviceAllFile> getAllFileSbList() {
        return allFileSbList;
    }

    /**
     * 获取所有Map数据（包含手机端的数据和WiFi设备端数据）
     *
     * @return
     */
    public Map<String, List> getCategoryFileMap() {
        // Values are raw List so phone and device lists of different element types can sit under
        // string keys; each reader must cast entries back to the right element type.
        return categoryFileMap;
    }

    /**
     * 设置所有Map数据（包含手机端的数据和WiFi设备端数据）
     *
     * @param categoryFileMap
     */
    public void setCategoryFileMap(Map<String, List> categoryFileMap) {
        this.categoryFileMap = categoryFileMap;
    }

    /**
     * 设置当前视图手机端和WiFi设备端的标志位
     *
     * @param isPhone
     */
    public void setIsPhone(boolean isPhone) {
        // isPhone starts false, so getIsPhone returns false until setIsPhone(true) is called.
        this.isPhone = isPhone;
    }

    /**
     * 获得当前视图手机端和WiFi设备端的标志位
     *
     * @return
     */
    public boolean getIsPhone() {
        return isPhone;
    }

    /**
     * 设置当前模块ID
     *
     * @param categoryId
     */
    public void setCategoryId(int categoryId) {
        // categoryId is 0 until a setter runs.
        this.categoryId = categoryId;
    }

    /**
     * 获取当前模块ID
     *
     * @return
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * 获取当前应用版本
     *
     * @return
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置当前应用版本
     *
     * @param version
     */
    public void setVersion(String version) {
        this.version = version;
    }


    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }
}
