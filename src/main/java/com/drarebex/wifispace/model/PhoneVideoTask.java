/*
 * Queries the MediaStore video table on a background thread, newest modification first, and turns
 * each row into a PhoneVideo holding name, file path, content uri, size and modified time.
 * doInBackground builds the list and closes the cursor whatever happens. onPostExecute then hands
 * the list, or null when the provider gave no cursor, to the PhoneVideoResponse on the UI thread.
 * A null listener means the result is dropped.
 */
package com.drarebex.wifispace.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.drarebex.wifispace.entity.PhoneVideo;
import com.drarebex.wifispace.interfaces.PhoneVideoResponse;

import java.util.ArrayList;
import java.util.List;

// This task asynchronously obtain phone videos without blocking the main thread
public class PhoneVideoTask extends AsyncTask<Void, Void, List<PhoneVideo>> {

    private PhoneVideoResponse phoneVideoResponse;
    private Context context;

    public PhoneVideoTask(Context context, PhoneVideoResponse phoneVideoResponse) {
        this.phoneVideoResponse = phoneVideoResponse;
        this.context = context;
    }

    @Override
    protected List<PhoneVideo> doInBackground(Void... params) {
        // Stays empty when the table has no rows, so the listener then gets an empty list rather
        // than null.
        List<PhoneVideo> videoList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            // A null projection returns every column; the five used below are read by name, so
            // column order does not matter.
            cursor = cr.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, //Video媒体库的URI。
                    null, // 返回的列数。
                    null, // 检索条件。
                    null, // 检索值。
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC"); // 排序方式
            if (cursor == null) {
                // Like PhoneMusicTask, a null cursor gives a null list; the listener checks it.
                return null;
            }
            // moveToFirst returns false on an empty cursor, so the do-while body never runs for
            // zero rows.
            if (cursor.moveToFirst()) {
                do {
                    PhoneVideo video = new PhoneVideo();
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
                    // which the catch below turns into a partial or empty list.
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    // DATE_MODIFIED is in seconds; the adapter multiplies by 1000.
                    long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                    // Content uri of the row, e.g. id 42 gives EXTERNAL_CONTENT_URI + "/42". Glide
                    // loads the thumbnail from it.
                    Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
                    video.setDisplayName(name);
                    video.setPath(path);
                    video.setUri(uri.toString());
                    video.setSize(size);
                    video.setDate(date);
                    videoList.add(video);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The entries already collected are kept.
            Log.i("video_finish", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return videoList;
    }

    @Override
    protected void onPostExecute(List<PhoneVideo> result) {
        super.onPostExecute(result);
        if (phoneVideoResponse != null) {
            phoneVideoResponse.onResponse(result);
        }
    }
}
