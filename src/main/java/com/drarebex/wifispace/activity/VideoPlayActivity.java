/*
 * Plays one video in a VideoView and, when a list was passed, steps through that list with the
 * MediaController's previous and next buttons. onCreate reads media, position and list from the
 * Intent, builds the controller, then hands the starting address and title to play. playAt and the
 * controller buttons reuse play for later items. play chooses setVideoPath or setVideoURI from the
 * media value read once in onCreate, so every item in one session is handled the same way. onPause
 * and onResume share playedMs to carry the playback position across the activity being hidden.
 */
package com.drarebex.wifispace.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.entity.DeviceVideo;
import com.drarebex.wifispace.entity.PhoneVideo;
import com.drarebex.wifispace.path.Api;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频播放页。Intent参数：
 * "media" 4 手机视频（"Uri" 是文件路径，"list" 是 PhoneVideo 列表），
 * 5 设备视频（"Uri" 是完整地址，"list" 是 DeviceVideo 列表），
 * 6 全部文件里的设备视频（"Uri" 是设备上的路径，需加 Api.DEVICE_URL；"title" 是文件名，没有列表）；
 * "position" 是列表中的位置，"action" 只是一个固定标记。
 */
public class VideoPlayActivity extends AppCompatActivity {
    public static final int LOCAL_VIDEO = 4;
    public static final int STREAM_VIDEO = 5;
    public static final int ALL_FILE_STREAM_VIDEO = 6;

    private VideoView videoView;
    private TextView tv_video_title;

    private int media;
    private ArrayList<Parcelable> videoList;
    /**
     * Index of the item now playing; playAt updates it before calling play, so the next previous
     * or next press wraps from the new item.
     */
    private int position;
    // 暂停时的播放进度，回到页面后继续
    private int playedMs = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoView = (VideoView) findViewById(R.id.vv_video);
        tv_video_title = (TextView) findViewById(R.id.tv_video_title);
        ImageButton ib_video_back = (ImageButton) findViewById(R.id.ib_video_back);
        ib_video_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        media = intent.getIntExtra("media", LOCAL_VIDEO);
        position = intent.getIntExtra("position", 0);
        videoList = intent.getParcelableArrayListExtra("list");

        MediaController mediaController = new MediaController(this);
        // Previous and next step through the list; with no list (media 6) the buttons stay hidden.
        if (videoList != null && videoList.size() > 1) {
            // The first listener is next and the second is previous, and both indices wrap: with
            // three items, next from 2 gives (2+1)%3=0 and previous from 0 gives (0-1+3)%3=2.
            mediaController.setPrevNextListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAt((position + 1) % videoList.size());
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAt((position - 1 + videoList.size()) % videoList.size());
                }
            });
        }
        videoView.setMediaController(mediaController);

        String uri = intent.getStringExtra("Uri");
        String title = intent.getStringExtra("title");
        // An explicit title extra wins; otherwise the title comes from the list item at position,
        // and an out-of-range position leaves it null, which play shows as an empty label.
        if (title == null && videoList != null && position >= 0 && position < videoList.size()) {
            title = getTitle(videoList.get(position));
        }
        play(uri, title);
    }

    /**
     * 播放列表中的第pos个视频
     */
    private void playAt(int pos) {
        position = pos;
        Parcelable item = videoList.get(pos);
        String uri;
        if (item instanceof PhoneVideo) {
            uri = ((PhoneVideo) item).getPath();
        } else {
            uri = ((DeviceVideo) item).getUrlPath();
        }
        play(uri, getTitle(item));
    }

    private void play(String uri, String title) {
        tv_video_title.setText(title == null ? "" : title);
        // The title is set even when there is no address, so a missing Uri shows the label but
        // starts nothing.
        if (uri == null) {
            return;
        }
        switch (media) {
            case LOCAL_VIDEO:
                videoView.setVideoPath(uri);
                break;
            case ALL_FILE_STREAM_VIDEO:
                // The path already holds the listing's percent-encoded names, as for ImageActivity.
                videoView.setVideoURI(Uri.parse(Api.DEVICE_URL + uri));
                break;
            case STREAM_VIDEO:
            default:
                videoView.setVideoURI(Uri.parse(uri));
                break;
        }
        videoView.start();
    }

    /**
     * Prefers PhoneVideo's display name and falls back to the last path segment, so
     * /sdcard/a/b.mp4 gives b.mp4; items of any other type give null.
     */
    private String getTitle(Parcelable item) {
        if (item instanceof PhoneVideo) {
            String name = ((PhoneVideo) item).getDisplayName();
            return name != null ? name : new File(((PhoneVideo) item).getPath()).getName();
        } else if (item instanceof DeviceVideo) {
            return ((DeviceVideo) item).getName();
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is read before pausing, and onResume seeks back only when it is above zero,
        // so the first resume after onCreate leaves the playback that play already started
        // untouched.
        playedMs = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playedMs > 0) {
            videoView.seekTo(playedMs);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the underlying player; it runs before super.onDestroy so nothing
        // keeps decoding once the activity goes away.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
