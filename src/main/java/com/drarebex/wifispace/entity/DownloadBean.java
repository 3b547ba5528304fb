/*
 * Holds one download record: id, name, address, a type code, time, a status flag tt, jindu, sudu
 * and a progress percentage. The constructors fill different subsets of fields, and any field they
 * leave out keeps its default: null for the strings and TYPE, false for tt, and 0 for the numbers.
 * Every field has a getter and a setter, and toString prints them all for logging.
 */
package com.drarebex.wifispace.entity;

public class DownloadBean {

    /**
     * 下载id
     */
    private String id;

    /**
     * 下载名称
     */
    private String downName;
    /**
     * 下载地址
     */
    private String downUrl;
    /**
     * 文件格式
     */
    private Integer TYPE;
    /**
     * 下载时间
     */
    private String time;

    /**
     * 下载状态
     */
    private boolean tt;
    /**
     * 所占内存
     */
    private double jindu;
    private double sudu;
    /**
     * 下载百分比
     */
    private int progress;


    /**
     * jindu and sudu are left at 0.0.
     */
    public DownloadBean(String id, String downName, String downUrl, Integer TYPE, String time, boolean tt, int progress) {
        this.id = id;
        this.downName = downName;
        this.downUrl = downUrl;
        this.TYPE = TYPE;
        this.time = time;
        this.tt = tt;
        this.progress = progress;
    }

    /**
     * All fields keep their defaults.
     */
    public DownloadBean() {
    }

    /**
     * Only time is set; the strings are null, TYPE is null, tt is false and the numbers are 0.
     */
    public DownloadBean(String time) {
        this.time = time;
    }

    /**
     * progress, jindu and sudu are left at 0.
     */
    public DownloadBean(String id, String downName, String downUrl, Integer TYPE, String time, boolean tt) {
        this.id = id;
        this.downName = downName;
        this.downUrl = downUrl;
        this.TYPE = TYPE;
        this.time = time;
        this.tt = tt;
    }

    /**
     * The only constructor that sets every field.
     */
    public DownloadBean(String id, String downName, String downUrl, Integer TYPE, String time, boolean tt, double jindu, double sudu, int progress) {
        this.id = id;
        this.downName = downName;
        this.downUrl = downUrl;
        this.TYPE = TYPE;
        this.time = time;
        this.tt = tt;
        this.jindu = jindu;
        this.sudu = sudu;
        this.progress = progress;
    }

    public boolean isTt() {
        return tt;
    }

    public void setTt(boolean tt) {
        this.tt = tt;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDownName() {
        return downName;
    }

    public void setDownName(String downName) {
        this.downName = downName;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public Integer getTYPE() {
        return TYPE;
    }

    public void setTYPE(Integer TYPE) {
        this.TYPE = TYPE;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public double getJindu() {
        return jindu;
    }

    public void setJindu(double jindu) {
        this.jindu = jindu;
    }

    public double getSudu() {
        return sudu;
    }

    public void setSudu(double sudu) {
        this.sudu = sudu;
    }

    @Override
    public String toString() {
        // String fields are printed in single quotes and numbers without them; a null string
        // prints as null.
        return "DownloadBean{" +
                "id='" + id + '\'' +
                ", downName='" + downName + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", TYPE=" + TYPE +
                ", time='" + time + '\'' +
                ", tt=" + tt +
                ", jindu=" + jindu +
                ", sudu=" + sudu +
                ", progress=" + progress +
                '}';
    }
}
