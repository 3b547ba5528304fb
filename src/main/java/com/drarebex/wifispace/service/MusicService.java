/*
 * Plays a list of audio tracks, either stored on the phone or streamed from the device, through
 * IjkMediaPlayer, and reports to one listener. Each start command rebuilds the player and reads
 * the track type, start index and list from the "params" bundle, then prepares the track
 * asynchronously. onPrepared starts playback and a 500 ms loop that reports the playback position.
 * When a track finishes, the next one is chosen by playMode. Buffering start pauses playback and
 * buffering end resumes it. Bound clients control playback through PlayBinder.
 */
package com.drarebex.wifispace.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.entity.PhoneMusic;
import com.drarebex.wifispace.imag_util.BitmapUtil;
import com.drarebex.wifispace.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MusicService extends Service implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener {
    private static final String TAG = MusicService.class.getSimpleName();
    private PlayBinder binder = new PlayBinder();
    private IjkMediaPlayer mediaPlayer;
    private int playMode = 2;// 播放模式：0 单曲循环、1 随机播放、2 列表循环
    /**
     * Index into musicList of the track being played; playNext and playPrevious wrap it at the
     * ends.
     */
    private int currentPosition;
    /**
     * Raw list whose elements are PhoneMusic or DeviceMusic, depending on type; getCurrentUri
     * casts them to match.
     */
    private List musicList;
    /**
     * Names kept in the same order as musicList and rebuilt on every start command.
     */
    private List<String> musicNames = new ArrayList<String>();
    private int type;
    private PlayListener playListener;
    private Handler handler = new Handler();
    /**
     * Set only when buffering paused a track that was playing, so that buffering end restarts it.
     */
    private boolean needResume;
    private PhoneMusic currentLocalMusic;
    /**
     * Updated by getCurrentUri for each track and passed on in onServicePrepared when playback
     * starts.
     */
    String name = "";
    String singer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public MusicService() {
    }

    @Override
    public void onCreate() {
        LogUtil.i("music", "service onCreate()");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("music", "service onStartCommand()");
        // Each start command releases the previous player, creates a new one and reloads the list.
        // setPlayMode(2) selects list loop without touching the player's looping, which init left
        // off.
        release();
        init();
        getData(intent);
        setPlayMode(2);
        return START_NOT_STICKY;
    }


    private void getData(Intent intent) {
        // Expects the bundle under "params" with the keys media, position and list.
        Bundle bundle = intent.getBundleExtra("params");
        type = bundle.getInt("media");
        currentPosition = bundle.getInt("position");
        musicList = bundle.getParcelableArrayList("list");
        musicNames.clear();
        // If type matches neither constant, musicNames stays empty and getCurrentUri returns an
        // empty path.
        if (type == ConstantUtil.LOCAL_AUDIO) {
            for (PhoneMusic bean : (ArrayList<PhoneMusic>) musicList) {
                musicNames.add(bean.getName());
            }
        } else if (type == ConstantUtil.STREAM_AUDIO) {
            for (DeviceMusic bean : (List<DeviceMusic>) musicList) {
                musicNames.add(bean.getName());
            }
        }
        preparePlay();
    }

    private void preparePlay() {
        LogUtil.i("music", "service preparePlay()");
        try {
            // reset puts the player back to idle, which is required before a new data source can
            // be set.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getCurrentUri());
            mediaPlayer.setSurface(null);
            //异步
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }


    private void init() {
        mediaPlayer = new IjkMediaPlayer();
        // Looping starts off, which matches the default list-loop mode.
        mediaPlayer.setLooping(false);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    private String getCurrentUri() {
        String uri = "";
        // Streamed tracks keep this default artist, because only local tracks supply a singer.
        singer = getString(R.string.unknown_artist);
        // 1: 手机本地音乐，2: 设备上的音乐
        if (type == ConstantUtil.LOCAL_AUDIO) {
            currentLocalMusic = (PhoneMusic) musicList.get(currentPosition);
            name = currentLocalMusic.getName();
            singer = currentLocalMusic.getSinger();
            uri = currentLocalMusic.getPath();
            String imageUri = currentLocalMusic.getAlbumImage();
            // Album art is decoded at 300 by 300 before being handed to the listener.
            Bitmap bitmap = BitmapUtil.getAlbumImage(imageUri, 300, 300);
            if (playListener != null) {
                playListener.onLocalAlbum(bitmap, name, singer);
            }
        } else if (type == ConstantUtil.STREAM_AUDIO) {
            DeviceMusic deviceMusic = (DeviceMusic) musicList.get(currentPosition);
            uri = deviceMusic.getUrlPath();
            name = deviceMusic.getName();
            if (playListener != null) {
                playListener.onStreamAlbum(name, singer);
            }
        }
        return uri;
    }

    //点击播放
    public void play() {
        if (playListener != null) {
            playListener.onServicePrepared(name, singer);
        }

        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        // Removing the runnable before posting it keeps only one progress loop running, even when
        // play is called again during buffering.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 500);
    }

    //播放下一首
    public void playNext() {
        // In mode 0, playNext leaves the index unchanged, so next() reloads and replays the same
        // track.
        if (playMode == 1) {
            // The index falls in 0 to size − 1: with 5 tracks it yields 0–4, and with one track
            // always 0.
            currentPosition = (int) (Math.random() * musicList.size());

        } else if (playMode == 2) {
            // Example: with 5 tracks, index 4 wraps to 0 and index 2 moves to 3.
            currentPosition = (currentPosition == musicList.size() - 1) ? 0 : currentPosition + 1;
        } else if (playMode == 0) {

        }
        next();
    }

    /**
     * Reloads the track at currentPosition; playback begins in onPrepared once async preparation
     * completes.
     */
    public void next() {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getCurrentUri());
            mediaPlayer.setSurface(null);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            LogUtil.e("music", "next err " + e.getMessage());
        }
    }

    //播放上一首
    public void playPrevious() {

        if (playMode == 1) {

            // Previous in shuffle is another random pick, so it need not return to the track
            // played before.
            currentPosition = (int) (Math.random() * musicList.size());

        } else if (playMode == 2 || playMode == 0) {
            // Unlike playNext, mode 0 also steps back here; example: with 5 tracks, index 0 wraps
            // to 4.
            currentPosition = (currentPosition == 0) ? musicList.size() - 1 : currentPosition - 1;
        }
        next();
    }


    //暂停播放
    public void pause() {
        // When nothing is playing this does nothing and sends no paused callback.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(runnable);
            if (playListener != null) {
                playListener.onPlayPaused();
            }
        }

    }

    //切换播放模式
    public void setPlayMode() {
        // Each call moves one step through the cycle 2→0→1→2; the player's own looping is on only
        // in mode 0.
        if (playMode == 0) {
            playMode = 1;
            mediaPlayer.setLooping(false);

        } else if (playMode == 1) {
            playMode = 2;
            mediaPlayer.setLooping(false);

        } else if (playMode == 2) {
            playMode = 0;
            mediaPlayer.setLooping(true);
        }
        if (playListener != null) {
            playListener.onPlayModeChanged(playMode);
        }


    }

    public List<String> getMusicList() {
        // The declared type says String, but the elements are PhoneMusic or DeviceMusic objects,
        // so reading one as a String fails.
        return musicList;
    }

    public List<String> getNameList() {
        return musicNames;
    }

    //播放完成回调
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Finishing a track advances according to playMode; in mode 2 the last track wraps to the
        // first.
        playNext();
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        switch (i) {
            // The listener is told first; pause() then sends its own paused callback when a track
            // was playing.
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                LogUtil.i("on info ", "开始缓存" + i1);
                if (playListener != null) {
                    playListener.onBufferingStart();
                }
                if (mediaPlayer.isPlaying()) {
                    pause();
                    needResume = true;
                }
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                // needResume is cleared in either case, so a later buffering end does not restart
                // a track the user paused.
                if (needResume) {
                    play();
                }
                needResume = false;
                LogUtil.i("cache ", "缓存完成");
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Every track change ends here, so a new track starts playing as soon as it is prepared.
        play();
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

    }


    public void seekTo(long progress) {
        mediaPlayer.seekTo(progress);
    }

    public void playOrPause() {
        // Repeats the pause steps with a null check, so it is a no-op before init or after
        // release.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.removeCallbacks(runnable);
                if (playListener != null) {
                    playListener.onPlayPaused();
                }
            } else {
                play();
            }
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (playListener != null) {
                // The position sent here is the player's playback position, not the list index
                // returned by this service's getCurrentPosition.
                playListener.onSeekProgressChanged(mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(runnable, 500);
        }
    };

    public class PlayBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }


    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public long getDuration() {
        // Returns 0 when no player exists, for example after release.
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public boolean isNeedResume() {
        return needResume;
    }


    /**
     * This is the index into the track list, not the playback time.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getPlayMode() {
        return playMode;
    }

    /**
     * Unlike setPlayMode(), this changes neither the player's looping nor notifies the listener.
     */
    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public interface PlayListener {
        void onBufferingStart();

        void onSeekProgressChanged(long progress);

        void onPlayPaused();

        void onServicePrepared(String name, String singer);

        void onDownloadRateChanged(int rate);

        void onPlayModeChanged(int mode);

        void onLocalAlbum(Bitmap bitmap, String name, String singer);

        void onStreamAlbum(String name, String singer);
    }


    public void release() {
        if (mediaPlayer != null) {
            // stop is called only while playing; the player is released and cleared either way,
            // and the progress loop is removed even when no player exists.
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
