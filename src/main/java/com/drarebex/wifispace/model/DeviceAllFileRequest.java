/*
 * Lists a device folder by fetching its HTML index page and turning each table row into a
 * DeviceAllFile. getAllFile without a path runs DeviceAllFileTask on devicePath and drops the
 * first entry titled "Parent Directory" before handing the list on. getAllFile with a path uses an
 * xUtils GET on devicePath plus that path and parses the page in its success callback, keeping
 * that entry. Both overloads report MSG_DEVICE_ERR for a failed request or an empty list.
 * setTypes, getTime and makeLong convert a row's type, time and size cells.
 */
package com.drarebex.wifispace.model;

import android.content.Context;

import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.DeviceAllFile;
import com.drarebex.wifispace.interfaces.DeviceAllFileResponse;
import com.drarebex.wifispace.interfaces.DeviceAllFileTaskResponse;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DeviceAllFileRequest {
    private final static String TAG = DeviceAllFileRequest.class.getSimpleName();
    private static String devicePath = Api.DEVICE_URL;

    public static void getAllFile(Context mContext, final DeviceAllFileResponse deviceAllFileResponse) {
        DeviceAllFileTask task = new DeviceAllFileTask(mContext, new DeviceAllFileTaskResponse() {
            @Override
            public void onResponse(List<DeviceAllFile> result) {
                // A null or empty list is reported as MSG_DEVICE_ERR rather than as an empty
                // success.
                if (result != null && result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        // Only the first exact match is removed; break stops the scan right after
                        // the removal, so the shifted indices are never read.
                        if (result.get(i).getTitle().equals("Parent Directory")) {
                            result.remove(i);
                            break;
                        }
                    }
                    deviceAllFileResponse.onResponse(result);
                } else {
                    deviceAllFileResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
                }
            }

            @Override
            public void onErrorResponse(int what) {
                deviceAllFileResponse.onErrorResponse(what);
            }
        });
        // Returns at once; the listener runs later from the task's onPostExecute or onCancelled.
        task.execute(devicePath);
    }

    public static void getAllFile(Context mContext,String filePath, final DeviceAllFileResponse deviceAllFileResponse) {
        // filePath is appended as is, with no separator added between it and devicePath.
        RequestParams params = new RequestParams(devicePath + filePath);
        params.setConnectTimeout(ConstantUtil.INTERNET_TIME_OUT);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<DeviceAllFile> allFileList = new ArrayList<>();
                Document doc = Jsoup.parse(result);
                Elements body = doc.select("tbody");
                for (int i = 0; i < body.size(); i++) {
                    LogUtil.i("fileType", i + " body" + body.get(i));
                }
                // Rows come from every tbody, and links are all a[href] inside those rows; index i
                // pairs row i with link i, so each row is expected to hold exactly one link.
                Elements contents = body.select("tr");
                Elements links = contents.select("a[href]");
                DeviceAllFile deviceAllFile;
                for (int i = 0; i < contents.size(); i++) {
                    deviceAllFile = new DeviceAllFile();
                    deviceAllFile.setTitle(links.get(i).text().toString());
                    deviceAllFile.setSize(contents.get(i).getElementsByClass("s").text().toString());
                    deviceAllFile.setSizeKb(makeLong(contents.get(i).getElementsByClass("s").text()));
                    deviceAllFile.setTime(getTime(contents.get(i).getElementsByClass("m").text().toString()));
                    deviceAllFile.setUrl_name(links.get(i).attr("href").toString());
                    LogUtil.e(TAG,"deviceAllFileType: "+contents.get(i).getElementsByClass("t").text().toString());
                    deviceAllFile.setType(contents.get(i).getElementsByClass("t").text().toString());
                    // setTypes reads back the title and type already stored, so it must run after
                    // setTitle and setType.
                    deviceAllFile.setFileType(setTypes(deviceAllFile.getTitle(),deviceAllFile.getType()));
                    allFileList.add(deviceAllFile);
                }
                // "Parent Directory" stays in: AllFileController.loadCurrentDeviceFolder removes it and counts it.
                if (allFileList != null && allFileList.size() > 0) {
                    deviceAllFileResponse.onResponse(allFileList);
                } else {
                    deviceAllFileResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                deviceAllFileResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
            }

            @Override
            public void onFinished() {

            }
        });
    }



    /**
     * Picks by the start of the type cell, checked in this order: Directory, video, image, audio,
     * then text or application; anything else is UNKNOWN. For example, "video/mp4" gives VIDEO.
     */
    public static DeviceAllFile.Type setTypes(String name,String type) {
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
            // Text and application types stay DOC unless the name ends in .rmvb or .vob (VIDEO) or
            // in aac or ape (MUSIC); that last test has no dot, so it matches the final letters
            // alone, and all tests are case-sensitive, so CLIP.VOB stays DOC.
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
     * Swaps each English month abbreviation for its number, case-sensitively and wherever it
     * appears, so dd-Mar-yyyy hh:mm becomes dd-3-yyyy hh:mm; other text is untouched.
     */
    public static String getTime(String time) {
        return time.replace("Jan", "1").replace("Feb", "2").replace("Mar", "3").replace("Apr", "4").
                replace("May", "5").replace("Jun", "6").replace("Jul", "7").replace("Aug", "8").
                replace("Sep", "9").replace("Oct", "10").replace("Nov", "11").replace("Dec", "12");
    }

    /**
     * Returns kilobytes from a size cell whose last character is the unit: "512K" gives 512,
     * "1.5M" gives 1536, and "-" or any other unit gives 0. s must be non-empty, and the text
     * before a K, M or G must parse as a float.
     */
    private static float makeLong(String s) {
        float l = 0L;
        String type = s.substring(s.length() - 1);
        String file = s.substring(0, s.length() - 1);
        if (type.equals("-")) {
            l = 0L;
        } else if (type.equals("K")) {
            l = Float.parseFloat(file);
        } else if (type.equals("M")) {
            l = Float.parseFloat(file) * 1024L;
        } else if (type.equals("G")) {
            l = Float.parseFloat(file) * 1024L * 1024L;
        }
        return l;
    }
}
