/*
 * Collects the device's audio files on a background thread from two MediaStore queries and returns
 * them as PhoneMusic objects to a PhoneMusicResponse callback. The first query searches the
 * general files table for .ape, .caf and .wma paths; the second reads the audio table newest first
 * and adds title, artist, album, duration and album art. A shared list of paths keeps a file taken
 * by the first pass from being added again by the second, and both passes skip files of 512 bytes
 * or less.
 */
package com.drarebex.wifispace.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.entity.PhoneMusic;
import com.drarebex.wifispace.interfaces.PhoneMusicResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// This task asynchronously obtain phone audio without blocking the main thread
public class PhoneMusicTask extends AsyncTask<Void, Void, List<PhoneMusic>> {

    private PhoneMusicResponse phoneMusicResponse;
    private Context context;

    public PhoneMusicTask(Context context, PhoneMusicResponse phoneMusicResponse) {
        this.phoneMusicResponse = phoneMusicResponse;
        this.context = context;
    }
    @Override
    protected List<PhoneMusic> doInBackground(Void... params) {
        // urlList holds every accepted path and is checked before each add, so a path appears in
        // musicList at most once.
        List<PhoneMusic> musicList = new ArrayList<>();
        List<String> urlList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        // Matches paths ending in the three extensions; these rows come from the files table
        // rather than the audio table.
        String sel = "(" + MediaStore.Files.FileColumns.DATA +" LIKE '%.ape' or "
                + "_data LIKE '%.caf' or "
                + "_data LIKE '%.wma')";
        // 这里单独查询一下ape、caf、wma格式的文件，然后放到集合中。
        cursor = cr.query(Uri.parse("content://media/external/file"), null, sel, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        PhoneMusic m = new PhoneMusic();
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        // Rows from the files table get the localized unknown-artist string, since
                        // no artist column is read here.
                        String singer = context.getString(R.string.unknown_artist);
                        long albumId = 0;
                        // The file's row id, later stored through setId.
                        albumId = cursor.getLong(cursor.getColumnIndex("_id"));
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                        long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                        String url = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        // Rows whose path holds no separator are skipped; otherwise the name is
                        // the text after the last separator.
                        int position_x = url.lastIndexOf(File.separator);
                        if (position_x != -1) {
                            String name = url.substring(position_x + 1, url.length());
                            // Integer arithmetic: 1024 * 1 / 2 is 512, so only files larger than
                            // 512 bytes are kept.
                            if (size > 1024 * 1/2 && !urlList.contains(url)) {
                                urlList.add(url);
                                m.setTitle(title);
                                m.setSinger(singer);
                                m.setSize(size);
                                m.setPath(url);
                                m.setName(name);
                                m.setId(albumId);
                                m.setDate(date);
                                musicList.add(m);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // A failure stops the first pass but keeps items already added, and the second
                // pass still runs.
                Log.i("music_finish", e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        // This line query the audio information of the phone
        cursor = null;
        if (cr != null) {
            try {
                cursor = cr.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, //Audio媒体库的URI。
                        null, // 返回的列数。
                        null, // 检索条件。
                        null, // 检索值。
                        MediaStore.Video.Media.DATE_MODIFIED + " DESC"); // 排序方式
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            PhoneMusic m = new PhoneMusic();
                            // 标题
                            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            // The literal "<unknown>" artist value is replaced with the localized
                            // label.
                            if ("<unknown>".equals(singer)) {
                                singer = context.getString(R.string.unknown_artist);
                            }
                            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                            String album  = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                            long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                            int album_id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                            long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                            // Runs one extra album query per row, before the filters below decide
                            // whether the row is kept.
                            String albumImage = getAlbumArt(context, album_id);
                            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                            name.substring(name.length()-3, name.length());
                            // 15 * 60 * 1000 is 900000 ms, so tracks longer than 15 minutes are
                            // left out, as are files under 512 bytes and paths the first pass
                            // already took.
                            if (size >= 1024 *1/2 && time <= 15 * 60 * 1000 && !urlList.contains(url)) {
                                urlList.add(url);
                                m.setTitle(title);
                                m.setSinger(singer);
                                m.setAlbum(album);
                                m.setSize(size);
                                m.setTime(time);
                                m.setPath(url);
                                m.setName(name);
                                m.setId(albumId);
                                m.setAlbumImage(albumImage);
                                m.setDate(date);
                                musicList.add(m);
                            }
                        } while (cursor.moveToNext());
                    }
                } else {
                    // A null cursor from the audio query makes the task return null, so the
                    // callback must accept a null list even when the first pass found files.
                    musicList = null;
                    return musicList;
                }
            } catch (Exception e) {
                // On failure the list built so far is returned.
                Log.i("music_finish", e.toString());
            } finally {
                if (cursor!= null)
                    cursor.close();
            }
        }
        return musicList;
    }

    @Override
    protected void onPostExecute(List<PhoneMusic> result) {
        super.onPostExecute(result);
        if (phoneMusicResponse != null) {
            // Runs on the main thread with either the list or null.
            phoneMusicResponse.onResponse(result);
        }
    }

    /**
     * Queries the album row for the given id and returns the value of its album_art column, or
     * null when the query yields no rows.
     */
    private String getAlbumArt(Context context, int album_id) {
        String mUriAlbums = "content://media/external/audio/albums";
        String[] projection = new String[] { "album_art" };
        String album_art = null;
        Cursor cur = context.getContentResolver().query(
                Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),
                projection, null, null, null);
        if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
            // Only the first row is read, since the URI names a single album id.
            cur.moveToNext();
            album_art = cur.getString(0);
        }
        cur.close();
        return album_art;
    }
}
