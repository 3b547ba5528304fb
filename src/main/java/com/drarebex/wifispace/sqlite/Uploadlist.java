/*
 * Mutable bean for one upload-table row. SQLUtils.UploadSelete fills it and SQLUtils.UploadInsert
 * reads it, with uplpadName mapping to the uploadname column and uplpadUrl mapping to the url
 * column.
 */
package com.drarebex.wifispace.sqlite;

public class Uploadlist {
   private String id;
   private String uplpadName;
   private String uplpadUrl;
   private Integer TYPE;
   private String time;

    public Uploadlist() {
    }

    /**
     * The parameters downName and downUrl fill uplpadName and uplpadUrl. id, TYPE and time are
     * stored as given.
     */
    public Uploadlist(String id,String downName, String downUrl, Integer TYPE, String time) {
        this.id=id;
        this.uplpadName = downName;
        this.uplpadUrl = downUrl;
        this.TYPE = TYPE;
        this.time = time;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUplpadName() {
        return uplpadName;
    }

    public void setUplpadName(String downName) {
        this.uplpadName = downName;
    }

    public String getUplpadUrl() {
        return uplpadUrl;
    }

    public void setUplpadUrl(String downUrl) {
        this.uplpadUrl = downUrl;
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
     * The output uses the label Downloadlist and the keys downName and downUrl for the upload
     * fields. Unlike Downloadlist.toString, it prints id and time without quotes.
     */
    @Override
    public String toString() {
        return "Downloadlist{" +
                "id=" + id +
                ", downName='" + uplpadName + '\'' +
                ", downUrl='" + uplpadUrl + '\'' +
                ", TYPE=" + TYPE +
                ", time=" + time +
                '}';
    }
}
