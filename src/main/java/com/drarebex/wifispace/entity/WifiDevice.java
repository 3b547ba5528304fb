/*
 * Mutable model of a device's reported state, mostly filled from strings. The flag setters compare
 * text case-insensitively ("open" for the station link, "on" for upload and USB). Each size setter
 * keeps the raw string and stores a float parsed after dropping the last character. wifiList
 * collects the scanned networks, and setCurrentSta picks one of them by SSID into currentSta. The
 * object also carries a connection State, a BatteryStatus and counts of files by kind.
 */
package com.drarebex.wifispace.entity;

import java.util.ArrayList;
import java.util.List;

public class WifiDevice {
    private String version;
    private String staSsid;
    private boolean staConnected;
    private String staKey;
    private String apSsid;
    private String apKey;
    private boolean upload;
    private String mounted;
    private String fileSystem;
    private String availableStr;
    private float available;
    private String usedStr;
    private float used;
    private boolean usbConnected;
    private float usedPercent;
    /**
     * Starts as an empty string, so getSizeStr is not null before setSizeStr is called.
     */
    private String sizeStr = "";
    private float size;
    private String tfCardName;
    private boolean isTFCardIn;
    private boolean isSpaceRead;
    private String uploadDir;
    private int videoNum;
    private int imageNum;
    private int documentNum;
    private int musicNum;
    private int battery;
    /**
     * Starts as IDLE until a status is set.
     */
    private BatteryStatus batteryStatus = BatteryStatus.IDLE;

    public WifiDevice() {
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public BatteryStatus getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(BatteryStatus batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public boolean isStaConnected() {
        return staConnected;
    }

    public void setStaConnected(String staConnected) {
        // Only "open", in any case, gives true; any other text gives false, and null throws.
        this.staConnected = staConnected.equalsIgnoreCase("open");
    }

    public String getUploadDir() {
        return uploadDir;
    }

    public void setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStaSsid() {
        return staSsid;
    }

    public void setStaSsid(String staSsid) {
        this.staSsid = staSsid;
    }

    public String getStaKey() {
        return staKey;
    }

    public void setStaKey(String staKey) {
        this.staKey = staKey;
    }

    public String getApSsid() {
        return apSsid;
    }

    public void setApSsid(String apSsid) {
        this.apSsid = apSsid;
    }

    public String getApKey() {
        return apKey;
    }

    public void setApKey(String apKey) {
        this.apKey = apKey;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        // Only "on", in any case, gives true; null throws.
        this.upload = upload.equalsIgnoreCase("on");
    }

    public String getMounted() {
        return mounted;
    }

    public void setMounted(String mounted) {
        this.mounted = mounted;
    }

    public String getFileSystem() {
        return fileSystem;
    }

    public void setFileSystem(String fileSystem) {
        this.fileSystem = fileSystem;
    }

    public String getAvailableStr() {
        return availableStr;
    }

    public void setAvailableStr(String availableStr) {
        this.availableStr = availableStr;
        // Example: "12.5G" is stored as is, and available becomes 12.5.
        setAvailable(stringToFloat(availableStr));
    }

    public float getAvailable() {
        return available;
    }

    public void setAvailable(float available) {
        this.available = available;
    }

    public String getUsedStr() {
        return usedStr;
    }

    public void setUsedStr(String usedStr) {
        this.usedStr = usedStr;
        // The number parsed from the string replaces any value set earlier through setUsed.
        setUsed(stringToFloat(usedStr));
    }

    public float getUsed() {
        return used;
    }

    public void setUsed(float used) {
        this.used = used;
    }

    public boolean isUsbConnected() {
        return usbConnected;
    }

    public void setUsbConnected(String usbConnected) {
        this.usbConnected = usbConnected.equalsIgnoreCase("on");
    }

    public float getUsedPercent() {
        return usedPercent;
    }

    public void setUsedPercent(String usedPercent) {
        // Example: "45%" becomes 45 and then 0.45, so the stored value is a fraction, not a
        // percentage.
        this.usedPercent = stringToFloat(usedPercent) / 100;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public void setSizeStr(String sizeStr) {
        this.sizeStr = sizeStr;
        // size is always derived here, so this call replaces any value set earlier through
        // setSize.
        setSize(stringToFloat(sizeStr));
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getTfCardName() {
        return tfCardName;
    }

    public void setTfCardName(String tfCardName) {
        this.tfCardName = tfCardName;
    }

    public boolean isTFCardIn() {
        return isTFCardIn;
    }

    public void setTFCardIn(boolean TFCardIn) {
        isTFCardIn = TFCardIn;
    }

    public boolean isSpaceRead() {
        return isSpaceRead;
    }

    public void setSpaceRead(boolean spaceRead) {
        isSpaceRead = spaceRead;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public int getDocumentNum() {
        return documentNum;
    }

    public void setDocumentNum(int documentNum) {
        this.documentNum = documentNum;
    }

    public int getMusicNum() {
        return musicNum;
    }

    public void setMusicNum(int musicNum) {
        this.musicNum = musicNum;
    }

    /**
     * Duplicates are not checked; if two entries share an SSID, setCurrentSta takes the first one.
     */
    public void addWifi(WifiListEntity wifi) {
        wifiList.add(wifi);
    }

    /**
     * Only the list is cleared; currentSta keeps its last value.
     */
    public void resetWifiList() {
        wifiList.clear();
    }

    private WifiListEntity currentSta;

    public void setCurrentSta(String ssid) {
        // The first entry whose SSID matches wins; if none matches, currentSta is left unchanged.
        for (WifiListEntity wifi : wifiList) {
            if (wifi.getSSID().equals(ssid)) {
                // currentSta is a new object filled from the match, not the list element itself,
                // so clearing the list does not remove it.
                currentSta = new WifiListEntity();
                currentSta.copy(wifi);
                break;
            }
        }
    }

    public WifiListEntity getCurrentSta() {
        return currentSta;
    }

    // 去掉末尾的单位字符后解析为数值
    private float stringToFloat(String string) {
        // The string must have a number followed by exactly one unit character; an empty string
        // throws StringIndexOutOfBoundsException, and text that is not numeric throws
        // NumberFormatException.
        return Float.parseFloat(string.substring(0, string.length() - 1));
    }

    public enum BatteryStatus {
        ON, IDLE, DONE, OFF
    }

    public enum State {
        IDLE,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        LOST;
    }

    /**
     * Starts as IDLE until setState changes it.
     */
    private State state = State.IDLE;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Public and set when the object is created, so addWifi and setCurrentSta work on a new device
     * without any setup.
     */
    public List<WifiListEntity> wifiList = new ArrayList<>();

}
