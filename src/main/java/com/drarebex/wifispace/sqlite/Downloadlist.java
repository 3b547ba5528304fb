/*
 * Holds one download record as a mutable bean. SQLUtils.DownInsert writes its name, URL, TYPE and
 * time into the download table, and SQLUtils.DownSelete fills id, name, URL, TYPE and time back
 * from it. The fields tt, path and getType live only in memory, because neither shown SQL
 * statement reads or writes them.
 */
package com.drarebex.wifispace.sqlite;

/**
 * @Describe 下载类
 */

public class Downloadlist {
    private String id;
   private String downName;
   private String downUrl;
   /**
    * Boxed, so it can be null. DownInsert stores it through String.valueOf, so TYPE 1 is written
    * as the text "1" and a null TYPE as the text "null".
    */
   private Integer TYPE;
   private String time;
   private boolean tt;
   private String path;
   private int getType;

    public Downloadlist() {
    }
    /**
     * Sets only time. id, downName, downUrl, TYPE and path stay null, tt stays false and getType
     * stays 0 until the setters run.
     */
    public Downloadlist(String time) {
        this.time = time;
    }

    /**
     * The parameter te fills the field tt, and the other parameters map one-to-one onto their
     * fields.
     */
    public Downloadlist(String id,String downName, String downUrl, Integer TYPE, String time, boolean te,String path,int getType) {
        this.id=id;
        this.downName = downName;
        this.downUrl = downUrl;
        this.TYPE = TYPE;
        this.time = time;
        this.tt=te;
        this.path=path;
        this.getType=getType;
    }

    public int getGetType() {
        return getType;
    }

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    /**
     * getType is printed between single quotes even though it is an int, so 3 shows as
     * getType='3'.
     */
    @Override
    public String toString() {
        return "Downloadlist{" +
                "id='" + id + '\'' +
                ", downName='" + downName + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", TYPE=" + TYPE +
                ", time='" + time + '\'' +
                ", tt=" + tt +
                ", path='" + path + '\'' +
                ", getType='" + getType + '\'' +
                '}';
    }
}
