/*
 * Loads the device's directory listing page with Jsoup on a background thread and takes the TF
 * card name from it. Each table row becomes a DeviceAllFile with title, size text, size in
 * kilobytes, time with month names turned to numbers, link and a category, and goes into
 * allFileList. The second entry's title is returned under "tfCardName". doInBackground records the
 * outcome in status, and onPostExecute reads it on the UI thread to choose the callback. A
 * watchdog thread started in onPreExecute cancels the task after timeOut, and onCancelled then
 * reports an error.
 */
package com.drarebex.wifispace.model;

import android.content.Context;
import android.os.AsyncTask;

import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.DeviceAllFile;
import com.drarebex.wifispace.interfaces.DeviceTfCardNameResponse;
import com.drarebex.wifispace.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 网络请求设备存储
 */
public class DeviceTfcardNameTask extends AsyncTask<String, Void, Map<String, String>> {
   private static final String TAG=DeviceTfcardNameTask.class.getSimpleName();
    private DeviceTfCardNameResponse deviceTfCardNameResponse;
    private Context context;
    private int timeOut=ConstantUtil.INTERNET_TIME_OUT;
    /**
     * Outcome code: 0 means a name was found, 1 means fewer than two rows (no TF card), and 2
     * means the page could not be fetched.
     */
    private int status;
    List<DeviceAllFile> allFileList=new ArrayList<DeviceAllFile>();
    private String urls="";
    public DeviceTfcardNameTask(Context context, DeviceTfCardNameResponse deviceTfCardNameResponse){
        this.deviceTfCardNameResponse=deviceTfCardNameResponse;
        this.context=context;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Reset before work starts, so success is assumed unless doInBackground sets 1 or 2.
        status = 0;
        // This watchdog blocks in get() for at most timeOut ms. On timeout it cancels the task. A
        // cancelled AsyncTask calls onCancelled on the UI thread instead of onPostExecute, even
        // when it has just finished, so only that 275 reaches the listener.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    DeviceTfcardNameTask.this.get(timeOut, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    DeviceTfcardNameTask.this.cancel(true);
                }
            }
        }.start();
    }
    @Override
    protected Map<String, String > doInBackground(String... params) {
        Map<String, String > tfcardMap=new HashMap<String, String>();
        try {
            // params[0] is the listing URL, and the same timeOut limits the Jsoup connection.
            Document document = Jsoup.connect(params[0]).timeout(timeOut).get();
            // The per-tbody loop below only logs and does not affect the result.
            Elements tbody = document.select("tbody");
            for (int i=0;i<tbody.size();i++){
                LogUtil.i("fileType",i+" body"+tbody.get(i));
            }
            Elements tr=tbody.select("tr");
            // The i-th link is paired with the i-th row, so this relies on one link per row, in
            // row order.
            Elements links = tr.select("a[href]");
            urls=params[0];
            for (int i=0;i<tr.size();i++){
                DeviceAllFile deviceAllFile=new DeviceAllFile();
                deviceAllFile.setTitle(links.get(i).text().toString());
                // The size is kept both as the page's text and, through makeLong, as kilobytes.
                deviceAllFile.setSize (tr.get(i).getElementsByClass("s").text().toString());
                // makeLong throws on a non-numeric size. That exception is not caught by the
                // IOException handler below.
                deviceAllFile.setSizeKb(makeLong(tr.get(i).getElementsByClass("s").text()));
                // The time text keeps its layout, with only the month name replaced.
                deviceAllFile.setTime(getTime(tr.get(i).getElementsByClass("m").text().toString()));
                deviceAllFile.setUrl_name(links.get(i).attr("href").toString());
                deviceAllFile.setType(tr.get(i).getElementsByClass("t").text().toString());
                deviceAllFile.setFileType(setTypes(deviceAllFile.getTitle(),deviceAllFile.getType()));
                allFileList.add(deviceAllFile);
            }
            if (allFileList!=null){
                // Index 1 is read, so at least two rows are needed. With zero or one row, status
                // becomes 1 and the map stays empty.
                if (allFileList.size()>1){
                    // With rows titled A and B, the name is B.
                    String tfCardName=allFileList.get(1).getTitle().toString();
                    tfcardMap.put("tfCardName",tfCardName);
                }else {
                    status=1;
                }
            }else {
                status=2;
            }
        } catch (IOException e) {
             LogUtil.i(TAG,"doInBackground err :"+e.toString());
            status=2;
        }
           // The map is returned even on failure, empty in that case, and onPostExecute decides
           // from status alone.
           return tfcardMap;
    }

    @Override
    protected void onCancelled(Map<String, String> result) {
        // Runs instead of onPostExecute after the watchdog cancels, and always reports
        // MSG_DEVICE_ERR whatever status holds.
        deviceTfCardNameResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        super.onPostExecute(result);
        // Status 0 passes the map holding "tfCardName", 1 reports MSG_DEVICE_NO_TF_CARD, and 2
        // reports MSG_DEVICE_ERR.
        if (status==0){
            deviceTfCardNameResponse.onResponse(result);
        }else if(status==1){
            deviceTfCardNameResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_NO_TF_CARD);
        }else if (status==2){
            deviceTfCardNameResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
        }
    }

    /**
     * Checks case-sensitive prefixes of the type text, in order, and the first match wins. Text or
     * application types become DOC unless the title ends in .rmvb or .vob (VIDEO) or in aac or
     * ape, with no dot needed (MUSIC). For example, "application/x" with title "clip.vob" gives
     * VIDEO. Any other type stays UNKNOWN.
     */
    public DeviceAllFile.Type setTypes(String title,String type){
        DeviceAllFile.Type fileType=DeviceAllFile.Type.UNKNOWN;
                if (type.startsWith("Directory")) {
                    fileType = DeviceAllFile.Type.FOLDER;
                } else if (type.startsWith("video")) {
                    fileType = DeviceAllFile.Type.VIDEO;
                } else if (type.startsWith("image")) {
                    fileType = DeviceAllFile.Type.IMAGE;
                } else if (type.startsWith("audio")) {
                    fileType = DeviceAllFile.Type.MUSIC;
                } else if (type.startsWith("text") || type.startsWith("application")) {
                    fileType = DeviceAllFile.Type.DOC;
                    if (title.endsWith(".rmvb")|| title.endsWith(".vob")) {
                        fileType = DeviceAllFile.Type.VIDEO;
                    }
                    if(title.endsWith("aac")|| title.endsWith("ape")){
                        fileType = DeviceAllFile.Type.MUSIC;
                    }
                }
        return  fileType;
    }

    public String getTime(String time){
        // Each English three-letter month, with exact case, is replaced wherever it appears, so
        // "Oct" becomes "10". Other text passes through unchanged.
        time=time.replace("Jan", "1").
                replace("Feb", "2").
                replace("Mar", "3").
                replace("Apr", "4").
                replace("May", "5").
                replace("Jun", "6").
                replace("Jul", "7").
                replace("Aug", "8").
                replace("Sep", "9").
                replace("Oct", "10").
                replace("Nov", "11").
                replace("Dec", "12");
        return time;
    }
    /**
     * Turns a size with a one-letter unit into kilobytes: "1.5M" gives 1536, "2G" gives 2097152.
     * "-", an empty size or any other unit gives 0.
     */
    private float makeLong(String value) {
        float a=0;
        if(value.isEmpty()) {
            return a;
        }
        // The last character is the unit and the rest is the number, so "512K" gives 512. A lone
        // "-" leaves an empty number that is never parsed.
        String type=value.substring(value.length()-1);
        String size = value.substring(0, value.length()-1);
        if(!type.equals("-")) {
            if(type.equals("K")) {
                a=Float.parseFloat(size);
            }else if(type.equals("M")) {
                a=Float.parseFloat(size)*1024;
            }else if(type.equals("G")) {
                a=Float.parseFloat(size)*1024*1024;
            }
        }
        return a;
    }
}
