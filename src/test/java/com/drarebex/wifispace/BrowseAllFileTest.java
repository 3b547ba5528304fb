/*
 * Walks the device's folder tree from the main screen. The card is filled with folders and files
 * of each kind, and the tree activity is built from the intent that the bottom bar starts. Each
 * step opens a row, then waits for the listing or started activity it should produce. Rows are
 * read by asking the list's adapter to draw each one and taking its name text, and opening a row
 * clicks such a freshly drawn view, so no layout pass is needed. A second part gives the box a
 * card whose only entry is a folder named like the card, and checks that the tree opens inside it.
 */
package com.drarebex.wifispace;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.drarebex.wifispace.activity.AllfileActivity;
import com.drarebex.wifispace.activity.ImageActivity;
import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.activity.MusicPlayActivity;
import com.drarebex.wifispace.activity.VideoPlayActivity;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.path.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All files, device side: the card's folder tree (AllfileActivity) from the main screen's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAllFileTest {

    @Test
    public void cardTreeIsBrowsedAndFilesOpenByKind() throws Exception {
        TestBox.start();
        BrowseCategoryTest.png("DCIM/p.png");
        TestBox.put("DCIM/clip.mp4", 5000);
        // Chinese names here check both the folder ordering and the percent-encoding of the music
        // URL asserted later.
        TestBox.put("音乐/歌.mp3", 5000);
        TestBox.put("音乐/b.flac", 5000);
        TestBox.put("阿文/story.txt", 300);
        TestBox.put("阿文/README", 300);
        // The empty folder is made directly, since put makes files; it is used later to check the
        // empty-folder toast.
        new File(TestBox.CARD, "Empty").mkdirs();
        TestBox.put("a.txt", 100);

        MainActivity main = BrowseCategoryTest.connectedMain();
        main.findViewById(R.id.mainBottomBar).performClick();
        // getNextStartedActivity returns and removes the queued intent, so each later check sees
        // only what was started after it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AllfileActivity.class.getName(), intent.getComponent().getClassName());
        AllfileActivity allfile = Robolectric.buildActivity(AllfileActivity.class, intent).setup().get();
        // folders first, in pinyin order (阿文 is "awen")
        List<String> root = Arrays.asList("阿文", "DCIM", "Empty", "音乐", "a.txt");
        waitFor(allfile, root);

        open(allfile, "阿文");
        waitFor(allfile, Arrays.asList("README", "story.txt"));
        open(allfile, "README");
        // A name with no extension produces the toast of the string resource wuzhichi.
        assertEquals(allfile.getString(R.string.wuzhichi), ShadowToast.getTextOfLatestToast());
        allfile.findViewById(R.id.allFileBackLL).performClick();
        waitFor(allfile, root);

        open(allfile, "Empty");
        waitFor(allfile, new ArrayList<String>());
        assertEquals(allfile.getString(R.string.kongwenjian), ShadowToast.getTextOfLatestToast());
        // the hardware back key goes up too
        allfile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        allfile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(allfile, root);

        open(allfile, "DCIM");
        waitFor(allfile, Arrays.asList("clip.mp4", "p.png"));
        // a row whose picture is still loading, reused for the video, keeps the video's icon
        ListView list = allfile.findViewById(R.id.allFileDeviceLV);
        // Row 1 (the picture) is drawn first, and that view is passed back as convertView for row
        // 0 (the video). The adapter therefore reuses a row whose thumbnail request may still be
        // pending.
        ImageView icon = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list)
                .findViewById(R.id.iv_item_bean_thumbnail);
        // Two seconds let any pending image load finish; if it wrote into the reused row, the
        // video icon would be replaced and the assertion would fail.
        TestBox.idleFor(2000);
        assertEquals(R.drawable.video_iv1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        open(allfile, "p.png");
        intent = shadowOf(allfile).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ImageView photo = image.findViewById(R.id.image_set);
        // The viewer's drawable becomes a Glide bitmap drawable only once the picture has been
        // fetched, so waiting for that type shows the download finished.
        TestBox.idleUntil("photo from the box", () -> photo.getDrawable() instanceof GlideBitmapDrawable);

        open(allfile, "clip.mp4");
        intent = shadowOf(allfile).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, intent.getIntExtra("media", 0));
        // The root and the folder and file names are joined with double slashes.
        assertEquals("/TF_Card//DCIM//clip.mp4", intent.getStringExtra("Uri"));

        allfile.findViewById(R.id.allFileBackLL).performClick();
        waitFor(allfile, root);
        open(allfile, "音乐");
        waitFor(allfile, Arrays.asList("b.flac", "歌.mp3"));
        open(allfile, "歌.mp3");
        intent = shadowOf(allfile).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());
        Bundle params = intent.getBundleExtra("params");
        assertEquals(2, params.getInt("media"));
        // Position 1 is the song's index in the passed list of the folder's music, matching the
        // shown order where b.flac is at 0.
        assertEquals(1, params.getInt("position"));
        ArrayList<DeviceMusic> songs = params.getParcelableArrayList("list");
        // The URL keeps the slashes but percent-encodes the folder and song names.
        assertEquals(Api.DEVICE_URL + "/TF_Card//%E9%9F%B3%E4%B9%90//%E6%AD%8C.mp3", songs.get(1).getUrlPath());

        allfile.findViewById(R.id.allFileBackLL).performClick();
        waitFor(allfile, root);
        // Gone from the card since the tree was read: the download fails, nothing opens.
        new File(TestBox.CARD, "a.txt").delete();
        open(allfile, "a.txt");
        TestBox.idleUntil("failure toast", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // A short extra idle gives any activity that would follow the failure time to start before
        // checking that none did.
        TestBox.idleFor(200);
        assertNull(shadowOf(allfile).getNextStartedActivity());
        // With the file put back, the same row downloads and opens with a VIEW intent whose MIME
        // type follows the .txt extension.
        TestBox.put("a.txt", 100);
        open(allfile, "a.txt");
        TestBox.idleUntil("document opened", () -> {
            // peek leaves the intent queued for the type check that follows.
            Intent next = shadowOf(allfile).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        assertEquals("text/plain", shadowOf(allfile).getNextStartedActivity().getType());

        allfile.findViewById(R.id.allFileBackLL).performClick();
        // At the root, the back control closes the screen instead of going up a level.
        assertTrue(allfile.isFinishing());

        // A card holding just a folder of the card's name opens in it; Back there leaves the tree.
        TestBox.start();
        TestBox.put("TF_Card/b.txt", 100);
        main.findViewById(R.id.mainBottomBar).performClick();
        // The main screen from earlier is reused; its bottom bar starts a new tree activity for
        // the new card.
        AllfileActivity card = Robolectric.buildActivity(AllfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(card, Arrays.asList("b.txt"));
        card.findViewById(R.id.allFileBackLL).performClick();
        assertTrue(card.isFinishing());
    }

    /**
     * Polls through the test box's idling loop until the drawn rows equal the titles exactly,
     * order included; an empty list matches a folder with no entries.
     */
    private static void waitFor(AllfileActivity allfile, List<String> titles) {
        TestBox.idleUntil("listing " + titles, () -> titles.equals(titles(allfile)));
    }

    /** The names the tree shows, as its rows are drawn. */
    private static List<String> titles(AllfileActivity allfile) {
        ListView list = allfile.findViewById(R.id.allFileDeviceLV);
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter, before the first listing arrives, yields an empty list rather than
        // failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_item_bean_name)).getText().toString());
        }
        return out;
    }

    private static void open(AllfileActivity allfile, String title) {
        ListView list = allfile.findViewById(R.id.allFileDeviceLV);
        // The index comes from the drawn names, so the title must be shown; the view drawn for it
        // is clicked without being attached to the list.
        int i = titles(allfile).indexOf(title);
        list.getAdapter().getView(i, null, list).performClick();
    }
}
