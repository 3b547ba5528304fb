/*
 * Drives music playback end to end under Robolectric: songs are put on the phone's storage or on
 * the box, read into the app's lists, and a list row's intent opens MusicPlayActivity with its
 * MusicService. Every MediaPlayer the app creates is recorded, and the checks read the newest one
 * and the player's views. Time moves only when run advances the main looper, so each timing in an
 * assert is the sum of the run calls before it. ShadowMediaPlayer needs media info registered for
 * a data source before that source is played. One test drives MusicService directly to check how
 * the play modes pick the next song.
 */
package com.drarebex.wifispace;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarebex.wifispace.activity.MusicPlayActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.activity.AllfileActivity;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.entity.PhoneMusic;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

import static com.drarebex.wifispace.PlayScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Music from the phone's and the box's music lists, played in MusicPlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlayMusicTest {

    /**
     * Order matters: the process state and media rows are reset first, then the recorded players
     * are cleared and the create listener is set, so players from an earlier test never count as
     * the last one.
     */
    @Before
    public void setUp() throws Exception {
        TestBox.freshProcess();
        TestMedia.install();
        recordPlayers();
    }

    @Test
    public void phoneSongPlaysAndAnswersTheControls() throws Exception {
        // A real PNG that only song a gets as album art, through album id 7.
        File art = picture(new File(Environment.getExternalStorageDirectory(), "Music/cover.png"));
        // The modified times fall from a to c, the same order as the rows tapped below. Song b's
        // artist is the string "<unknown>", which the screen must show as the unknown-artist text.
        File[] songs = {
                song("Music/a.mp3", "Alpha", "Ann", 7, art, 300),
                song("Music/b.mp3", "Beta", "<unknown>", 8, null, 200),
                song("Music/c.mp3", "Gamma", "Cat", 9, null, 100)};
        // Each song is registered as 200000 ms long with no preparation delay, so its shadow
        // player can prepare and report that duration.
        for (File f : songs) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        readPhone();
        // Category 3 is music and false picks the phone side. Row 0 is a.mp3, and openPlayer
        // builds, binds and starts the service for the intent that row starts.
        ActivityController<MusicPlayActivity> controller = openPlayer(tapRow(category(3, false), 0));
        MusicPlayActivity player = controller.get();

        assertPlaying(songs[0].getAbsolutePath());
        assertEquals("a.mp3", text(player, R.id.tv_music_title));
        assertEquals("Ann", text(player, R.id.tv_music_artist));
        // 200000 ms is 200 s, which is 3:20, shown as the time left with a minus sign.
        assertEquals("-03:20", text(player, R.id.tv_music_total_duration));
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.sb_music);
        // The seek bar counts seconds, so its maximum is the 200 s duration.
        assertEquals(200, seekBar.getMax());

        // time and seek bar move while it plays
        run(2100);
        // 2100 ms is 2.1 s, shown as 2 whole seconds, and 200 - 2 = 198 s left is -03:18.
        assertEquals(2, seekBar.getProgress());
        assertEquals("00:02", text(player, R.id.tv_music_current_time));
        assertEquals("-03:18", text(player, R.id.tv_music_total_duration));

        // pause and play again
        click(player, R.id.ib_play_pause);
        // A click pauses the player and swaps the button to the play icon. The next click restores
        // both.
        assertFalse(lastPlayerObject().isPlaying());
        assertEquals(R.drawable.music_play, icon(player, R.id.ib_play_pause));
        click(player, R.id.ib_play_pause);
        assertTrue(lastPlayerObject().isPlaying());
        assertEquals(R.drawable.music_pause, icon(player, R.id.ib_play_pause));

        // dragging the seek bar to 1:00
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The drag is the listener's start, a new progress, then the stop. Progress 60 means 60 s,
        // which becomes a seek to 60000 ms. The 20 ms run lets the time text update.
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60);
        drag.onStopTrackingTouch(seekBar);
        run(20);
        assertEquals(60000, lastPlayerObject().getCurrentPosition());
        assertEquals("01:00", text(player, R.id.tv_music_current_time));

        // next: the second song, without artist nor album art
        click(player, R.id.ib_music_next_track);
        // The 50 ms run gives the service time to prepare and start the next song's player.
        run(50);
        assertPlaying(songs[1].getAbsolutePath());
        assertEquals("b.mp3", text(player, R.id.tv_music_title));
        assertEquals(player.getString(R.string.unknown_artist), text(player, R.id.tv_music_artist));
        // Song b has no album row, so the default picture is shown.
        assertEquals(R.drawable.music_default_pic, icon(player, R.id.rv_music_image));
        // previous: back to the first, with its album art
        click(player, R.id.ib_music_previous_piece);
        run(50);
        assertPlaying(songs[0].getAbsolutePath());
        assertEquals("a.mp3", text(player, R.id.tv_music_title));
        // Song a's album art is loaded from its PNG file as a bitmap.
        assertTrue(((ImageView) player.findViewById(R.id.rv_music_image)).getDrawable() instanceof BitmapDrawable);

        // the three play modes, starting from list loop
        click(player, R.id.ib_music_play_mode);
        // Each click steps the mode from list loop to single cycle (the player loops), then to
        // random (no looping), then back to list loop, so three clicks make a full cycle.
        assertEquals(R.drawable.music_single_cycle, icon(player, R.id.ib_music_play_mode));
        assertTrue(lastPlayerObject().isLooping());
        click(player, R.id.ib_music_play_mode);
        assertEquals(R.drawable.music_random, icon(player, R.id.ib_music_play_mode));
        assertFalse(lastPlayerObject().isLooping());
        click(player, R.id.ib_music_play_mode);
        assertEquals(R.drawable.music_list_loop, icon(player, R.id.ib_music_play_mode));

        // the playlist: the playing song is marked; pick the third, remove the first, then the
        // playing one, close
        click(player, R.id.ib_music_list);
        // The playlist opens as a PopupWindow, found as the latest one the application's shadow
        // saw.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Without a measure and layout pass the RecyclerView has no child views to read.
        RecyclerView rows = layOut((RecyclerView) popup.getContentView().findViewById(R.id.rv_music_list));
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_music_playing).getVisibility());
        // Tapping row 2 plays c.mp3, which moves the marker to that row.
        rows.getChildAt(2).performClick();
        run(50);
        assertPlaying(songs[2].getAbsolutePath());
        assertEquals("c.mp3", text(player, R.id.tv_music_title));
        // Deleting row a, which is not playing, leaves c playing. c moves to row 1 and its marker
        // moves with it.
        rows.getChildAt(0).findViewById(R.id.ib_delete).performClick();
        layOut(rows);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.iv_music_playing).getVisibility());
        assertPlaying(songs[2].getAbsolutePath());
        // Deleting the playing row c leaves only b, which then starts playing and is marked in row
        // 0.
        rows.getChildAt(1).findViewById(R.id.ib_delete).performClick();
        run(50);
        layOut(rows);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_music_playing).getVisibility());
        assertPlaying(songs[1].getAbsolutePath());
        assertEquals("b.mp3", text(player, R.id.tv_music_title));
        popup.getContentView().findViewById(R.id.tv_close_music_list).performClick();
        assertFalse(popup.isShowing());

        // an incoming call pauses, hanging up plays on
        TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the call state on the shadow TelephonyManager notifies the app's phone state
        // listener. Ringing pauses the player and idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(lastPlayerObject().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(lastPlayerObject().isPlaying());

        // back leaves and stops the music
        click(player, R.id.ib_back);
        assertTrue(player.isFinishing());
        // Finishing alone does not end the player. Running pause, stop and destroy brings the
        // player to END, the state of a released MediaPlayer.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
        // a call after leaving no longer reaches the player
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        run(600);
    }

    @Test
    public void boxSongPlaysFromTheBoxAndLeavingLetsTheProbeRunAgain() throws Exception {
        // The box serves the files put here, and a space in a name is sent as %20 in the box
        // address.
        TestBox.start();
        TestBox.put("Music/First.mp3", 4096);
        TestBox.put("Music/My Song.mp3", 4096);
        String address = Api.DEVICE_URL + "/TF_Card/Music/My%20Song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(90000, 0));
        connectBox();
        // Row 1 of the device music list is "My Song.mp3", the second of the two files.
        Intent open = tapRow(category(3, true), 1);
        // a short list goes to the player whole, at the tapped position
        assertEquals(2, open.getBundleExtra("params").getParcelableArrayList("list").size());
        assertEquals(1, open.getBundleExtra("params").getInt("position"));
        ActivityController<MusicPlayActivity> controller = openPlayer(open);
        MusicPlayActivity player = controller.get();

        assertPlaying(address);
        assertEquals("My Song.mp3", text(player, R.id.tv_music_title));
        assertEquals(player.getString(R.string.unknown_artist), text(player, R.id.tv_music_artist));
        assertEquals(R.drawable.music_default_pic, icon(player, R.id.rv_music_image));
        assertEquals("-01:30", text(player, R.id.tv_music_total_duration));
        // while the box streams the song, the device probe waits
        assertTrue(MyApplication.getMyApplication().isDownloading);

        click(player, R.id.ib_back);
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(MyApplication.getMyApplication().isDownloading);
    }

    @Test
    public void boxSongOfTheFileTreePlaysItsBoxAddress() throws Exception {
        TestBox.start();
        TestBox.put("Music/My Song.mp3", 4096);
        TestBox.put("Music/b.txt", 10);
        TestBox.put("a.txt", 10);
        connectBox();
        AllfileActivity files = boxFiles();
        tapFile(files, "Music");
        // The opened folder is ready once its two entries are listed.
        TestBox.idleUntil("the folder", () -> ((ListView) files.findViewById(R.id.allFileDeviceLV)).getAdapter().getCount() == 2);
        Intent open = tapFile(files, "My Song.mp3");
        // The address is read from the DeviceMusic at the intent's position. That is the exact
        // string the player gets.
        String address = ((DeviceMusic) open.getBundleExtra("params").getParcelableArrayList("list")
                .get(open.getBundleExtra("params").getInt("position"))).getUrlPath();
        assertEquals(Api.DEVICE_URL + "/TF_Card/Music/My%20Song.mp3", address.replaceAll("(?<!:)/+", "/"));
        // Media info is registered under the exact address, doubled slashes included, because the
        // shadow looks a source up by that string.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(90000, 0));
        MusicPlayActivity player = openPlayer(open).get();
        assertPlaying(address);
        assertEquals("My Song.mp3", text(player, R.id.tv_music_title));
        assertEquals(200, served(address));
    }

    @Test
    public void playModesChooseTheNextSong() throws Exception {
        // Three songs of 1000 ms each, so a song ends after one second of run.
        ArrayList<PhoneMusic> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PhoneMusic music = new PhoneMusic();
            music.setName("s" + i + ".mp3");
            music.setPath(new File(Environment.getExternalStorageDirectory(), "s" + i + ".mp3").getPath());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
            list.add(music);
        }
        Bundle params = new Bundle();
        params.putParcelableArrayList("list", list);
        params.putInt("media", 1);
        params.putInt("position", 2);
        // The service is started directly with position 2 and start id 1, with no activity bound
        // to it.
        MusicService service = Robolectric.buildService(MusicService.class,
                new Intent().putExtra("params", params)).create().startCommand(0, 1).get();
        run(10);
        assertPlaying(list.get(2).getPath());

        // list loop (the start mode): after the last comes the first, before the first the last,
        // and a song that ends is followed by the next one
        service.playNext();
        run(10);
        assertEquals(0, service.getCurrentPosition());
        assertPlaying(list.get(0).getPath());
        service.playPrevious();
        run(10);
        assertEquals(2, service.getCurrentPosition());
        service.playPrevious();
        run(10);
        assertEquals(1, service.getCurrentPosition());
        run(1000);
        assertEquals(2, service.getCurrentPosition());
        assertPlaying(list.get(2).getPath());

        // single loop: next plays the same song again, the song repeats by itself; previous steps
        // back
        service.setPlayMode();
        service.playNext();
        run(10);
        assertEquals(2, service.getCurrentPosition());
        run(2500);
        assertEquals(2, service.getCurrentPosition());
        assertPlaying(list.get(2).getPath());
        service.playPrevious();
        run(10);
        assertEquals(1, service.getCurrentPosition());

        // random: some song of the list
        service.setPlayMode();
        for (int i = 0; i < 5; i++) {
            service.playNext();
            run(10);
            assertTrue(service.getCurrentPosition() >= 0 && service.getCurrentPosition() < list.size());
            assertPlaying(list.get(service.getCurrentPosition()).getPath());
        }
        // A third switch completes the cycle back to list loop, as the icons showed, so 2 is the
        // value getPlayMode reports for that mode.
        service.setPlayMode();
        assertEquals(2, service.getPlayMode());

        // a second start with a shorter list: the playing player is let go, the names follow
        ShadowMediaPlayer first = lastPlayer();
        params.putParcelableArrayList("list", new ArrayList<>(list.subList(0, 2)));
        params.putInt("position", 0);
        // onStartCommand is called again with a two-song list, position 0 and start id 2. The old
        // player must reach END, and the name list must follow the new list.
        service.onStartCommand(new Intent().putExtra("params", params), 0, 2);
        run(10);
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertEquals(2, service.getNameList().size());
        assertPlaying(list.get(0).getPath());
    }

    @Test
    public void aListOfMoreThanAHundredSongsStartsAtTheTappedOne() throws Exception {
        for (int i = 0; i < 150; i++) {
            // The modified times fall from 1000 to 851, so s000 is the newest of the 150 songs.
            song(String.format("Music/s%03d.mp3", i), "s" + i, "Ann", 0, null, 1000 - i);
        }
        readPhone();
        // Tapping row 120 of 150 passes 100 songs with the tapped one at position 0. That is s120
        // to s149 (30 songs), then a wrap to s000 through s069 (70 songs).
        Intent open = tapRow(category(3, false), 120);
        Bundle params = open.getBundleExtra("params");
        ArrayList<PhoneMusic> list = params.getParcelableArrayList("list");
        assertEquals(100, list.size());
        assertEquals(0, params.getInt("position"));
        assertEquals("s120.mp3", list.get(0).getName());
        assertEquals("s149.mp3", list.get(29).getName());
        assertEquals("s000.mp3", list.get(30).getName());
        assertEquals("s069.mp3", list.get(99).getName());
    }

    /**
     * The newest shadow player must hold this source and its MediaPlayer must be playing.
     */
    private static void assertPlaying(String source) {
        assertEquals(DataSource.toDataSource(source), lastPlayer().getDataSource());
        assertTrue(lastPlayerObject().isPlaying());
    }

    /**
     * Fails with an index error when no player has been created since setUp.
     */
    private static MediaPlayer lastPlayerObject() {
        return players.get(players.size() - 1);
    }

    static String text(MusicPlayActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * The 20 ms run lets the work the click posts run before the caller checks the screen.
     */
    static void click(MusicPlayActivity player, int id) {
        player.findViewById(id).performClick();
        run(20);
    }

    /**
     * Works only for drawables made from a resource id. It returns the id they were created from.
     */
    static int icon(MusicPlayActivity player, int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
