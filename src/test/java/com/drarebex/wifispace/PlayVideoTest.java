/*
 * Checks that each way of opening a video starts VideoPlayActivity on the right source: a phone
 * file by its path, and a box video by its address, both from the category list and from the file
 * tree. ShadowVideoView records the path or URI the view got and whether playback was started.
 * Each box test starts the box, puts its files, connects, and asks the box for the address, which
 * must answer 200. setUp resets the process state and media rows so tests do not share lists.
 */
package com.drarebex.wifispace;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import android.widget.VideoView;

import com.drarebex.wifispace.activity.AllfileActivity;
import com.drarebex.wifispace.activity.VideoPlayActivity;
import com.drarebex.wifispace.path.Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static com.drarebex.wifispace.PlayScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos of the phone, of the box's video list and of the box's file tree, in VideoPlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

    @Before
    public void setUp() throws Exception {
        TestBox.freshProcess();
        TestMedia.install();
    }

    @Test
    public void phoneVideoPlaysItsFile() throws Exception {
        // One video row on the phone, the only one, so it is row 0 of the phone list.
        TestMedia.add("video", "Movies/clip.mp4", 4096, "video/mp4", 100);
        readPhone();
        // Category 1 is video and false picks the phone side.
        VideoPlayActivity player = play(tapRow(category(1, false), 0));
        ShadowVideoView video = video(player);
        // Phone videos are set by file path. Box videos are set by URI, read with
        // getVideoURIString.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4").getAbsolutePath(),
                video.getVideoPath());
        // START means the activity called start on the view after setting its source.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString());
        player.findViewById(R.id.ib_video_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void boxVideoOfTheListPlaysItsBoxAddress() throws Exception {
        TestBox.start();
        TestBox.put("Movies/My Clip.mp4", 4096);
        connectBox();
        VideoPlayActivity player = play(tapRow(category(1, true), 0));
        // The space in the name is sent as %20.
        String address = Api.DEVICE_URL + "/TF_Card/Movies/My%20Clip.mp4";
        assertEquals(address, video(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        assertEquals(200, served(address));
        player.findViewById(R.id.ib_video_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void boxVideoOfTheFileTreePlaysItsBoxAddress() throws Exception {
        TestBox.start();
        // the tree shows a folder of a single entry as empty: two entries each
        TestBox.put("Movies/My Clip.mp4", 4096);
        TestBox.put("Movies/b.txt", 10);
        TestBox.put("a.txt", 10);
        connectBox();
        AllfileActivity files = boxFiles();
        tapFile(files, "Movies");
        // The folder is ready once both of its entries are listed.
        TestBox.idleUntil("the folder", () -> ((android.widget.ListView) files.findViewById(R.id.allFileDeviceLV)).getAdapter().getCount() == 2);
        VideoPlayActivity player = play(tapFile(files, "My Clip.mp4"));
        String address = video(player).getVideoURIString();
        // the tree joins its folder names with doubled slashes, which the box reads as one
        assertEquals(Api.DEVICE_URL + "/TF_Card/Movies/My%20Clip.mp4", address.replaceAll("(?<!:)/+", "/"));
        // The address as the tree built it, doubled slashes included, must itself be answered with
        // 200.
        assertEquals(200, served(address));
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        assertEquals("My Clip.mp4", ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString());
        player.findViewById(R.id.ib_video_back).performClick();
        assertTrue(player.isFinishing());
    }

    private static VideoPlayActivity play(Intent intent) {
        // setup runs create, start and resume, so the video is set and started before the checks.
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
    }

    private static ShadowVideoView video(VideoPlayActivity player) {
        return shadowOf((VideoView) player.findViewById(R.id.vv_video));
    }
}
