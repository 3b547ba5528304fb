/*
 * Drives a music player screen: it binds to MusicService, sends button, seek-bar and play-list
 * actions to it, and redraws itself from the service's PlayListener callbacks. onCreate finds the
 * views, then reads the launch bundle, registers a call-state listener and binds and starts the
 * service, then attaches the listeners. Until onServiceConnected fills musicService, the click
 * handler, the call listener and the teardown check for null before using the service. Playback
 * positions arrive in milliseconds while the seek bar counts whole seconds, so values are divided
 * or multiplied by 1000 each time they pass between the two. onDestroy releases the player,
 * empties the service's song lists, unbinds and stops the call listener.
 */
package com.drarebex.wifispace.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.adapter.MusicListAdapter;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.imag_util.BitmapUtil;
import com.drarebex.wifispace.service.MusicService;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.view.RoundRotateImageView;

import java.util.List;

/**
 * Registered as the service's PlayListener in onServiceConnected, so the callback methods below
 * are how the service updates this screen.
 */
public class MusicPlayActivity extends AppCompatActivity implements View.OnClickListener, MusicService.PlayListener {

    private static final String TAG = MusicPlayActivity.class.getSimpleName();

    private static final int MSG_SEEK_BAR_UPDATE = 1;

    //上一曲
    private ImageButton ib_music_previous_piece;
    //下一曲
    private ImageButton ib_music_next_track;
    //播放暂停
    private ImageButton ib_play_pause;
    //退出
    private ImageButton ib_back;
    //播放列表
    private ImageButton ib_music_list;
    //播放模式
    private ImageButton ib_music_play_mode;

    //拖动条,显示播放进度
    private SeekBar sb_music;

    //歌曲图片
    private RoundRotateImageView rv_music_image;

    //歌名
    private TextView tv_music_title;
    private TextView tv_music_artist;
    //显示时间
    private TextView tv_music_current_time;
    private TextView tv_music_total_duration;

    //歌単
    List musicList;
    /**
     * Names shown in the pop-up list, at the same indices as musicList; both are read again from
     * the service whenever the list is shown or an item is deleted.
     */
    List<String> musicNames;

    /**
     * A new window is built on every showMusicList and the field is set to null on dismiss;
     * popView below is inflated once and reused as the content of each window.
     */
    private PopupWindow popMusicList;

    private View popView;

    /**
     * Media kind read from the launch bundle's "media" int; it is compared with
     * ConstantUtil.STREAM_AUDIO to set and clear application.isDownloading.
     */
    private int type;

    private MusicService musicService;

    private MusicListAdapter musicAdapter;
    private ImageView mLoadingImg;


    private RelativeLayout rl_window;

    private RecyclerView rv_music_list;
    private TextView tv_close;

    /**
     * Shared application object; this screen sets and clears its isDownloading flag for stream
     * audio.
     */
    private MyApplication application = MyApplication.getMyApplication();

    /**
     * musicService is null until onServiceConnected runs, and again after onServiceDisconnected.
     * The call-state listener, onClick and onDestroy check for null before using it.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a MusicService.PlayBinder; the listener is set at once so the
            // service's callbacks reach this screen.
            musicService = ((MusicService.PlayBinder) (service)).getService();
            musicService.setPlayListener(MusicPlayActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };
    /**
     * Download rate label; it is hidden at start and each time loading stops or the service is
     * prepared, and onDownloadRateChanged sets its text.
     */
    private TextView tv_rate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);

        // Views are looked up first because setListeners attaches handlers to them; initData uses
        // none of them.
        initView();
        initData();
        setListeners();
    }

    // populate data immediately after view loaded
    private void initData() {
        LogUtil.i("music", "initData()");
        // The launching intent must carry a "params" bundle with an int "media". A value of 2
        // marks the application as downloading until playback pauses or the player closes.
        Bundle bundle = getIntent().getBundleExtra("params");
        type = bundle.getInt("media");
        if (type == ConstantUtil.STREAM_AUDIO) {
            application.isDownloading = true;
        }
        //通话监听器
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Paired with the LISTEN_NONE call in onDestroy, which stops these callbacks.
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

        //播放服务
        final Intent service = new Intent(this, MusicService.class);
        // The service gets the same bundle, so it sees the same "media" value as this screen.
        service.putExtra("params", bundle);
        // Binding gives this activity the service object; under standard Android rules, starting
        // it as well keeps the service running apart from the binding.
        bindService(service, conn, BIND_AUTO_CREATE);
        startService(service);
    }

    private void initView() {

        ib_back = (ImageButton) findViewById(R.id.ib_back);

        ib_music_play_mode = (ImageButton) findViewById(R.id.ib_music_play_mode);
        ib_play_pause = (ImageButton) findViewById(R.id.ib_play_pause);
        ib_music_previous_piece = (ImageButton) findViewById(R.id.ib_music_previous_piece);
        ib_music_next_track = (ImageButton) findViewById(R.id.ib_music_next_track);
        ib_music_list = (ImageButton) findViewById(R.id.ib_music_list);
        tv_music_artist = (TextView) findViewById(R.id.tv_music_artist);
        tv_music_title = (TextView) findViewById(R.id.tv_music_title);
        tv_music_current_time = (TextView) findViewById(R.id.tv_music_current_time);
        tv_music_total_duration = (TextView) findViewById(R.id.tv_music_total_duration);
        rv_music_image = (RoundRotateImageView) findViewById(R.id.rv_music_image);
        sb_music = (SeekBar) findViewById(R.id.sb_music);
        rl_window = (RelativeLayout) findViewById(R.id.rl_window);


        // Inflated once with no parent; each PopupWindow built in showMusicList reuses this view
        // and the RecyclerView and close text inside it.
        popView = LayoutInflater.from(this).inflate(R.layout.pop_music_list, null);

        tv_close = (TextView) popView.findViewById(R.id.tv_close_music_list);
        rv_music_list = (RecyclerView) popView.findViewById(R.id.rv_music_list);
        mLoadingImg = (ImageView) findViewById(R.id.loading_image);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_rate.setVisibility(View.GONE);
    }

    private void setListeners() {
        LogUtil.i("music", "setListeners()");
        ib_back.setOnClickListener(this);
        ib_music_play_mode.setOnClickListener(this);
        ib_play_pause.setOnClickListener(this);
        ib_music_previous_piece.setOnClickListener(this);
        ib_music_next_track.setOnClickListener(this);
        ib_music_list.setOnClickListener(this);

        //进度条
        sb_music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // While the service reports that it needs a resume, progress changes leave the
                // time labels untouched.
                if (musicService.isNeedResume()) {
                    return;
                }

                // Progress is in seconds: the left label shows the elapsed time and the right one
                // the time remaining. With a 200000 ms song at progress 50, 200000 - 50000 =
                // 150000 ms is shown as "-02:30".
                tv_music_current_time.setText(getTimeString(progress));
                tv_music_total_duration.setText("-" + generateTime(musicService.getDuration() - progress * 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                if (musicService.isNeedResume()) {

                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the thumb is released, not while dragging; progress 75
                // seeks to 75000 ms.
                if (!musicService.isNeedResume()) {
                    musicService.seekTo(seekBar.getProgress() * 1000);
                }
            }
        });

        tv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The controls wait for the service connection; only back works before it.
        if (musicService == null && v.getId() != R.id.ib_back) {
            return;
        }
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_music_list:
                showMusicList();
                break;
            case R.id.ib_play_pause:
                musicService.playOrPause();
                break;
            case R.id.ib_music_play_mode:
                musicService.setPlayMode();
                break;
            case R.id.ib_music_next_track:
                musicService.playNext();
                break;
            case R.id.ib_music_previous_piece:
                musicService.playPrevious();
                break;
            case R.id.tv_close_music_list:
                dismissPopList();
                break;
            default:
                break;
        }
    }

    private void dismissPopList() {
        // Guards against a close tap when no list is open; the field is cleared, and showMusicList
        // builds a new window anyway.
        if (popMusicList != null && popMusicList.isShowing()) {
            popMusicList.dismiss();
            popMusicList = null;
        }
    }

    private void showMusicList() {
        // Focusable is true, so the pop-up takes input until it is dismissed.
        popMusicList = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // The lists are read from the service at each opening, so the pop-up reflects deletions
        // and track changes made since.
        musicNames = musicService.getNameList();
        musicList = musicService.getMusicList();

        // The adapter gets the service's name list and current index so that the playing song is
        // marked.
        musicAdapter = new MusicListAdapter(musicNames, musicService.getCurrentPosition());
        musicAdapter.setOnItemClickedListener(new MusicListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                // Tapping the song already playing does nothing; otherwise the index is stored in
                // the service first, because next() is then called to move playback.
                if (musicService.getCurrentPosition() != position) {
                    musicService.setCurrentPosition(position);
                    musicAdapter.setCurrentIndex(position);
                    musicService.next();
                }
            }

            @Override
            public void onItemDelete(int position) {
                // The last remaining song cannot be deleted. Both lists lose the same index so
                // that names stay aligned with songs.
                if (musicService.getNameList().size() > 1) {
                    musicService.getMusicList().remove(position);
                    musicService.getNameList().remove(position);

                    musicNames = musicService.getNameList();
                    musicList = musicService.getMusicList();

                    if (musicService.getCurrentPosition() == position) {
                        // play mode 1: random
                        if (musicService.getPlayMode() == 1) {
                            // After removal this picks an index from 0 to size-1. For example,
                            // with 4 songs left the result is 0, 1, 2 or 3. With 1 left it is 0.
                            musicService.setCurrentPosition((int) (Math.random() * musicList.size()));
                        // play mode 2: list loop, 0: single loop
                        } else if (musicService.getPlayMode() == 2 || musicService.getPlayMode() == 0) {
                            // The next song has moved up into the removed one's index. From past
                            // the last index this wraps to 0.
                            if (musicService.getCurrentPosition() == musicList.size()) {
                                musicService.setCurrentPosition(0);
                            }
                        }
                        musicService.next();
                    } else if (position < musicService.getCurrentPosition()) {
                        // A deletion before the current song shifts it up by one: with current
                        // index 3 and position 1 deleted, the current index becomes 2 and still
                        // refers to the same song.
                        musicService.setCurrentPosition(musicService.getCurrentPosition() - 1);
                    }
                    // The adapter gets the updated current index and names, and the list scrolls
                    // to the current song.
                    musicAdapter.setCurrentIndex(musicService.getCurrentPosition());
                    musicAdapter.setData(musicNames);
                    rv_music_list.scrollToPosition(musicService.getCurrentPosition());
                }
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rv_music_list.setLayoutManager(mLayoutManager);
        rv_music_list.setAdapter(musicAdapter);
        rv_music_list.scrollToPosition(musicService.getCurrentPosition());

        // Anchored to the bottom of the window that holds the list button.
        popMusicList.showAtLocation(ib_music_list, Gravity.BOTTOM, 0, 0);
    }

    private String getTimeString(long currentPosition) {

        // Input is in seconds: 125 gives minutes 2 and seconds 5, formatted as "02:05".
        return longToString(currentPosition / 60) + ":" + longToString(currentPosition % 60);
    }

    private String longToString(long i) {

        // Pads values below 10 with one zero: 7 becomes "07", while 42 stays "42".
        return i < 10 ? "0" + i : i + "";

    }

    private void rotate() {
        // Resetting before starting makes each prepared song start the disc rotation from its
        // initial state.
        rv_music_image.resetRoatate();
        rv_music_image.roatateStart();
    }

    private void startLoadingAnimator() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // A linear interpolator keeps the spinner turning at an even speed.
        rotate.setInterpolator(new LinearInterpolator());
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingImg.startAnimation(rotate);
        // Seeking is disabled while buffering and re-enabled in stopLoadingAnimator.
        sb_music.setEnabled(false);
    }

    private void stopLoadingAnimator() {
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.GONE);
        sb_music.setEnabled(true);
        tv_rate.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        //停止旋转动画
        if (rv_music_image != null) {
            rv_music_image.resetRoatate();
        }
        if (musicService != null) {
            // Release and list clearing happen while the reference is set. Under standard Android
            // rules, unbindService does not trigger onServiceDisconnected, so musicService is
            // still non-null for the onDestroy call after it.
            musicService.release();
            musicService.getNameList().clear();
            musicService.getMusicList().clear();
        }
        unbindService(conn);
        if (musicService != null) {
            musicService.onDestroy();
        }
        if (type == ConstantUtil.STREAM_AUDIO) {
            application.isDownloading = false;
        }
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public void onLocalAlbum(Bitmap bitmap, String name, String singer) {
        // Without cover art the default picture and background are used; with art the disc shows
        // it, and the window background is a copy blurred at radius 25.
        if (bitmap == null) {
            rv_music_image.setImageResource(R.drawable.music_default_pic);
            rl_window.setBackgroundResource(R.drawable.music_bg);
        } else {
            rv_music_image.setImageBitmap(bitmap);
            rl_window.setBackground(new BitmapDrawable(BitmapUtil.blurBitmap(this, bitmap, 25f)));
        }

        tv_music_title.setText(name);
        tv_music_artist.setText(singer);
    }

    @Override
    public void onStreamAlbum(String name, String singer) {
        LogUtil.i("music", "onStreamAlbum " + name + " ,singer " + singer);
        // Stream tracks always get the default background; the disc image is not changed here.
        rl_window.setBackgroundResource(R.drawable.music_bg);
        tv_music_title.setText(name);
        tv_music_artist.setText(singer);
    }

    @Override
    public void onServicePrepared(String name, String singer) {
        tv_music_title.setText(name);
        tv_music_artist.setText(singer);

        ib_play_pause.setImageResource(R.drawable.music_pause);
        // The cast applies before the division, so a 245000 ms duration gives a seek-bar maximum
        // of 245 seconds.
        sb_music.setMax((int) musicService.getDuration() / 1000);
        tv_music_total_duration.setText("-" + generateTime(musicService.getDuration()));

        tv_rate.setVisibility(View.GONE);
        // Buffering ends here: the play button is re-enabled and the spinner hidden, undoing
        // onBufferingStart.
        ib_play_pause.setEnabled(true);
        rotate();
        ib_play_pause.setImageResource(R.drawable.music_pause);
        stopLoadingAnimator();
    }

    @Override
    public void onBufferingStart() {
        startLoadingAnimator();
        // The play button stays disabled until onServicePrepared enables it again.
        ib_play_pause.setEnabled(false);
    }

    @Override
    public void onPlayPaused() {
        ib_play_pause.setImageResource(R.drawable.music_play);
        rv_music_image.rotatePause();
        // For media type 2, pausing (or closing, see onDestroy) clears the flag set in initData.
        if (type == ConstantUtil.STREAM_AUDIO) {
            application.isDownloading = false;
        }
    }

    @Override
    public void onSeekProgressChanged(long position) {
        // Position arrives in milliseconds: 61500 gives progress 61 and the label "01:01".
        sb_music.setProgress((int) position / 1000);
        tv_music_current_time.setText(this.getTimeString(position / 1000));
    }

    @Override
    public void onDownloadRateChanged(int extra) {
        // Only the text changes; the visibility of tv_rate is left as it is.
        tv_rate.setText(extra + "kb/s");
    }

    @Override
    public void onPlayModeChanged(int mode) {
        // Any other mode value leaves the icon unchanged.
        switch (mode) {
            case 0: // single loop
                ib_music_play_mode.setImageResource(R.drawable.music_single_cycle);
                break;
            case 2: // list loop
                ib_music_play_mode.setImageResource(R.drawable.music_list_loop);
                break;
            case 1: // random
                ib_music_play_mode.setImageResource(R.drawable.music_random);
                break;
        }
    }


    /**
     * 通话监听器
     */
    private PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Ringing pauses playback and off-hook does nothing, so playback stays paused through
            // a call; any idle report calls play(), whether or not a ring paused it.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://空闲 再次播放
                    if (musicService != null) {
                        musicService.play();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://通话中
                    break;
                case TelephonyManager.CALL_STATE_RINGING://响铃
                    if (musicService != null) {
                        musicService.pause();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Takes milliseconds, drops any remainder below a second and shows hours only when they are
     * nonzero: 3725000 gives "01:02:05", and 150000 gives "02:30".
     */
    public static String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

}
