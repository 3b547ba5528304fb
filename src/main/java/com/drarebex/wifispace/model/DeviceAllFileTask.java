/*
 * Fetches one device folder page with Jsoup off the main thread and parses its table rows into
 * DeviceAllFile entries, using the same selectors as DeviceAllFileRequest's path overload.
 * onPreExecute resets status and starts a watchdog thread that cancels the task if it has not
 * finished within timeOut. doInBackground sets status to 1 on an IOException, and onPostExecute
 * then reports the list when status is 0 or MSG_DEVICE_ERR when it is 1; after a cancel,
 * onCancelled reports MSG_DEVICE_ERR instead. allFileList and status live on the instance, so each
 * task serves one listing.
 */
package com.drarebex.wifispace.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.DeviceAllFile;
import com.drarebex.wifispace.interfaces.DeviceAllFileTaskResponse;
import com.drarebex.wifispace.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DeviceAllFileTask extends AsyncTask<String, Void, List<DeviceAllFile>> {
    private final String TAG=DeviceAllFileTask.class.getSimpleName();
    /**
     * Milliseconds, used both as the Jsoup request timeout and as the watchdog's wait.
     */
    private int timeOut=ConstantUtil.INTERNET_TIME_OUT;
    /**
     * Filled in doInBackground and returned even after an IOException, when it is still empty.
     */
    List<DeviceAllFile> allFileList=new ArrayList<>();
    /**
     * 0 after onPreExecute and 1 once doInBackground catches an IOException; onPostExecute
     * branches on it.
     */
    private int status;
    private String urls="";
    private DeviceAllFileTaskResponse deviceAllFileTaskResponse;
    private Context mContext;
    public DeviceAllFileTask(Context mContext, DeviceAllFileTaskResponse deviceAllFileTaskResponse){
        this.mContext=mContext;
        this.deviceAllFileTaskResponse=deviceAllFileTaskResponse;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        status=0;
        // Watchdog: cancels the task if it does not finish in time; onCancelled reports the error
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // Blocks this extra thread, not the UI thread, for up to timeOut; the clock
                    // starts before doInBackground does, so it bounds the whole fetch and parse.
                    DeviceAllFileTask.this.get(timeOut, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // Interruption and an exception thrown by doInBackground are only printed;
                    // neither cancels the task.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    // A cancelled AsyncTask calls onCancelled on the UI thread instead of
                    // onPostExecute, even when it has just finished, so exactly one callback runs.
                    DeviceAllFileTask.this.cancel(true);
                }
            }
        }.start();
    }

    @Override
    protected List<DeviceAllFile> doInBackground(String... params) {
        Document doc;
        try {
            // Only params[0] is used. A Jsoup timeout surfaces as a SocketTimeoutException, which
            // is an IOException, so it also ends in status 1.
            doc= Jsoup.connect(params[0]).timeout(timeOut).get();
            Elements body=doc.select("tbody");
            for(int i=0;i<body.size();i++){
                LogUtil.i("fileType",i+" body"+body.get(i));
            }
            // Index i pairs row i with link i, so each row is expected to hold exactly one link.
            Elements contents=body.select("tr");
            Elements links=contents.select("a[href]");

            urls=params[0];
            for(int i=0;i<contents.size();i++){
                    DeviceAllFile deviceAllFile=new DeviceAllFile();
                    deviceAllFile.setTitle(links.get(i).text().toString());
                    deviceAllFile.setSize(contents.get(i).getElementsByClass("s").text().toString());
                    // The size text is kept as shown and also converted to kilobytes by makeLong.
                    deviceAllFile.setSizeKb(makeLong(contents.get(i).getElementsByClass("s").text()));
                    deviceAllFile.setTime(getTime(contents.get(i).getElementsByClass("m").text().toString()));
                    deviceAllFile.setUrl_name(links.get(i).attr("href").toString());
                    deviceAllFile.setType(contents.get(i).getElementsByClass("t").text().toString());
                    // Must follow setTitle and setType, because setTypes reads both back from the
                    // entry.
                    deviceAllFile.setFileType(setTypes(deviceAllFile.getTitle(),deviceAllFile.getType()));
                    allFileList.add(deviceAllFile);
            }
        } catch (IOException e) {
            Log.i(TAG, "doInBackground err :"  + e.toString());
            // The empty list is still returned; status is what marks the failure.
            status = 1;
        }
        return allFileList;
    }

    @Override
    protected void onCancelled(List<DeviceAllFile> result) {
        // Runs in place of onPostExecute once the task is cancelled, ignoring whatever result
        // doInBackground produced.
        deviceAllFileTaskResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(List<DeviceAllFile> result) {
        super.onPostExecute(result);
        if (status == 0) {
            // An empty list still goes to onResponse here; the no-path getAllFile in
            // DeviceAllFileRequest turns it into MSG_DEVICE_ERR.
            deviceAllFileTaskResponse.onResponse(result);
        } else if (status == 1) {
            deviceAllFileTaskResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
        }
    }

    /**
     * Same prefix rules as DeviceAllFileRequest.setTypes: "image/jpeg" gives IMAGE, and
     * "application/octet-stream" with the name clip.vob gives VIDEO.
     */
    public DeviceAllFile.Type setTypes(String name,String type) {
        DeviceAllFile.Type fileType;
        if (type.startsWith("Directory")) {
            fileType= DeviceAllFile.Type.FOLDER;
        } else if (type.startsWith("video")) {
            fileType= DeviceAllFile.Type.VIDEO;
        } else if (type.startsWith("image")) {
            fileType= DeviceAllFile.Type.IMAGE;
        } else if (type.startsWith("audio")) {
            fileType= DeviceAllFile.Type.MUSIC;
        } else if (type.startsWith("text")||type.startsWith("application")) {
            fileType= DeviceAllFile.Type.DOC;
            if(name.endsWith(".rmvb")||name.endsWith(".vob")){
                fileType= DeviceAllFile.Type.VIDEO;
            }else if(name.endsWith("aac")||name.endsWith("ape")){
                fileType= DeviceAllFile.Type.MUSIC;
            }
        } else {
            fileType= DeviceAllFile.Type.UNKNOWN;
        }
        return fileType;
    }

    /**
     * Same month replacement as DeviceAllFileRequest.getTime: dd-Dec-yyyy becomes dd-12-yyyy.
     */
    public String getTime(String time){
        return time.replace("Jan", "1").replace("Feb", "2").replace("Mar", "3").replace("Apr", "4").
                replace("May", "5").replace("Jun", "6").replace("Jul", "7").replace("Aug", "8").
                replace("Sep", "9").replace("Oct", "10").replace("Nov", "11").replace("Dec", "12");
    }


    /**
     * Result is in kilobytes, as in DeviceAllFileRequest: "1.5M" gives 1536 and "-" gives 0. An
     * empty size gives 0 too.
     */
    private float makeLong(String s){
        float l=0L;
        if(s.isEmpty()){
            return l;
        }
        // Any last character other than -, K, M or G leaves 0. "2G" gives 2 × 1024 × 1024 =
        // 2097152, and a prefix that is not a number makes parseFloat throw NumberFormatException.
        String type=s.substring(s.length()-1);
        String file=s.substring(0,s.length()-1);
        if(type.equals("-")){
            l= 0L;
        }else if(type.equals("K")){
            l=Float.parseFloat(file);
        }else if(type.equals("M")){
            l=Float.parseFloat(file)*1024L;
        }else if(type.equals("G")){
            l=Float.parseFloat(file)*1024L*1024L;
        }
        return l;
    }
}
