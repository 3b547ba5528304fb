package com.drarebex.wifispace;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.wifispace.activity.AllfileActivity;
import com.drarebex.wifispace.activity.CategoryActivity;
import com.drarebex.wifispace.activity.MusicPlayActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.controller.PhoneCtrl;
import com.drarebex.wifispace.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the Play* tests: the phone's songs and pictures, the box connection that fills
 * the device lists, the category list screens the players are opened from, and the player's
 * service as the system would run it.
 */
final class PlayScreens {
    /** Every MediaPlayer the app creates, newest last. */
    static final List<MediaPlayer> players = new ArrayList<>();

    private PlayScreens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void recordPlayers() {
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    static ShadowMediaPlayer lastPlayer() {
        return shadowOf(players.get(players.size() - 1));
    }

    /** Lets the given time pass on the main looper. */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A song on the phone with its media row; art is the album's picture or null. */
    static File song(String path, String title, String artist, long albumId, File art, long modified)
            throws IOException {
        File file = TestBox.write(new File(Environment.getExternalStorageDirectory(), path), 2048);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", title + " album");
        values.put("album_id", albumId);
        values.put("duration", 200000);
        values.put("_size", 2048);
        values.put("date_modified", modified);
        TestMedia.row("audio", values);
        if (art != null) {
            ContentValues album = new ContentValues();
            album.put("_id", albumId);
            album.put("album_art", art.getAbsolutePath());
            TestMedia.row("albums", album);
        }
        return file;
    }

    /** A real PNG picture file. */
    static File picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xff0000);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Connects to the box stand-in as the main screen does, until the device lists are read. */
    static void connectBox() {
        final DeviceCtrl ctrl = new DeviceCtrl(app());
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 258) {
                    ctrl.refreshDevice(this);
                }
            }
        };
        ctrl.getTFCardName(handler);
        TestBox.idleUntil("device lists", () -> MyApplication.getMyApplication().getMusicSbList() != null);
    }

    /** Reads the phone's media lists as the main phone screen does. */
    static void readPhone() {
        MyApplication application = MyApplication.getMyApplication();
        PhoneCtrl ctrl = new PhoneCtrl(app());
        ctrl.getPhoneImage(null);
        ctrl.getPhoneMusic(null);
        ctrl.getPhoneVideo(null);
        TestBox.idleUntil("phone lists", () -> application.getMusicList() != null
                && application.getVideoList() != null && application.getPhotoList() != null);
    }

    /** Opens the category screen (1 video, 2 photo, 3 music) on the phone or the device side. */
    static CategoryActivity category(int id, boolean device) {
        MyApplication.getMyApplication().setCategoryId(id);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        activity.findViewById(device ? R.id.categoryDeviceTV : R.id.categoryPhoneTV).performClick();
        TestBox.idleFor(300);
        return activity;
    }

    /** Taps a row of the category list and returns the screen it starts. */
    static Intent tapRow(Activity activity, int position) {
        tap((RecyclerView) activity.findViewById(R.id.menu_recycler), position, R.id.swipe_click);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lays the list out as the screen shows it and taps a view of one item (0: the item). */
    static void tap(RecyclerView list, int position, int viewId) {
        list.scrollToPosition(position);
        layOut(list);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
    }

    static <T extends View> T layOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /** The address or file Glide was asked to load into the view. */
    static Object glideModel(View view) throws Exception {
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** Opens the box's side of the all-files screen and waits for its first folder. */
    static AllfileActivity boxFiles() {
        MyApplication.getMyApplication().setIsPhone(false);
        AllfileActivity activity = Robolectric.buildActivity(AllfileActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.allFileDeviceLV);
        TestBox.idleUntil("the box's files", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return activity;
    }

    /** Taps the row of the all-files list that shows the given name; returns the screen it starts. */
    static Intent tapFile(AllfileActivity activity, String name) {
        ListView list = layOut((ListView) activity.findViewById(R.id.allFileDeviceLV));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_item_bean_name)).getText().toString())) {
                row.performClick();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The status the box answers for a GET of the address. */
    static int served(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Opens the player with the list screen's intent. The system runs MusicService for it: the
     * service is created, bound to the player and started with the intent the player sends.
     */
    static ActivityController<MusicPlayActivity> openPlayer(Intent intent) {
        // The turning album picture animates without end: its frames run only when the test moves
        // the clock (run), so that the song's time is the time the test lets pass.
        ShadowChoreographer.setPaused(true);
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MusicService.class), service.get().onBind(null));
        ActivityController<MusicPlayActivity> player = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup();
        Intent started = shadowOf(app()).getNextStartedService();
        service.withIntent(started).startCommand(0, 1);
        run(100);
        return player;
    }
}
