/*
 * Drives the phone-side screens of the app the way a user would, against media rows, album art and
 * documents that each test writes into a per-process temporary storage directory. Most tests seed
 * storage with putMedia or document, open the phone tab through openPhonePage, follow each
 * launched screen with next, and read the shown rows with rows. Every helper that reads views
 * first advances the main looper, because the app fills its lists from background scans and posted
 * work. setUp wipes the shared storage before each test, so the counts asserted always match what
 * that test itself wrote.
 */
package com.drarebex.wifispace;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarebex.wifispace.activity.AllfileActivity;
import com.drarebex.wifispace.activity.CategoryActivity;
import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.activity.PhoneCategoryActivity;
import com.drarebex.wifispace.activity.PhoneImageSelectorActivity;
import com.drarebex.wifispace.constant.ConstantUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone side as a user sees it, on files and media rows the test puts on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {
    /**
     * One day in seconds (86400), because now and the media rows' date_modified are in seconds;
     * now - DAY makes a row exactly one day older, which fixes the newest-first order the lists
     * are checked in.
     */
    private static final long DAY = 24 * 3600;
    /**
     * The process id in the directory name keeps test JVMs that run at the same time from sharing
     * or wiping each other's phone storage.
     */
    private static final File PHONE = new File(System.getProperty("java.io.tmpdir"), "phone-" + ProcessHandle.current().pid());
    /**
     * Seconds since the epoch, the unit TestMedia rows and document take; document multiplies it
     * by 1000 before setting a file time.
     */
    private final long now = System.currentTimeMillis() / 1000;
    /**
     * Filled only in phonePhotosFoldersGridAndSelection, where the AsyncTask executor is swapped
     * for this list's add, so scans queue here instead of running until the test starts them.
     */
    private final List<Runnable> heldScans = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestBox.freshProcess();
        // Drops any executor override another test left behind, so the scans in this test run
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // One phone storage for the whole class: the app keeps the path it saw first (ConstantUtil).
        clear(PHONE);
        ShadowEnvironment.setExternalStorageDirectory(PHONE.toPath());
        // If the app had taken a different storage root, the document counts and the provider URI
        // checked later would point outside PHONE.
        assertTrue(ConstantUtil.PATH_DOCUMENT.startsWith(PHONE.getPath()));
        // The phone side needs no box: it stays unreachable.
        TestBox.phoneStorage();
        TestMedia.install();
    }

    /**
     * Empties dir but keeps dir itself; listFiles gives null for a missing directory or a plain
     * file, which ends the loop, and children are cleared first so each subdirectory is empty when
     * it is deleted.
     */
    private static void clear(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            clear(files[i]);
            files[i].delete();
        }
    }

    /** Two videos, two songs (the newer with album art), four photos in two folders. */
    private void putMedia() throws Exception {
        // trip.mp4 is one day older than party.mp4, so the video lists are expected as party.mp4
        // then trip.mp4.
        TestMedia.add("video", "Movies/trip.mp4", 4096, "video/mp4", now - DAY);
        TestMedia.add("video", "Movies/party.mp4", 8192, "video/mp4", now);
        File art = new File(Environment.getExternalStorageDirectory(), "Music/cover.png");
        art.getParentFile().mkdirs();
        // A real 16x16 PNG on disk, so the album art can be decoded and the song row can show an
        // image.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", art);
        ContentValues album = new ContentValues();
        album.put("_id", 7);
        album.put("album_art", art.getAbsolutePath());
        // Album row 7 links cover.png to song.mp3, which uses album_id 7; talk.mp3 uses 0 and has
        // no album row, so only the first music row is expected to show art.
        TestMedia.row("albums", album);
        song("Music/song.mp3", 7, now);
        song("Music/talk.mp3", 0, now - DAY);
        // Three Camera photos over two days and one Shots photo: the folder list expects Camera
        // (3) and Shots (1), and the Camera grid expects two date headers.
        photo("DCIM/Camera/a.jpg", "2024-05-02 11:00");
        photo("DCIM/Camera/b.jpg", "2024-05-02 09:00");
        photo("DCIM/Camera/c.jpg", "2024-05-01 10:00");
        photo("Pictures/Shots/d.png", "2024-04-20 10:00");
    }

    /**
     * Writes a 2048-byte file and its audio row; _size matches the file so the row and the disk
     * agree.
     */
    private void song(String path, int albumId, long modified) throws Exception {
        File file = TestBox.write(new File(Environment.getExternalStorageDirectory(), path), 2048);
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", file.getName());
        v.put("title", file.getName());
        v.put("artist", "<unknown>");
        v.put("album_id", albumId);
        v.put("duration", 180000);
        v.put("_size", 2048);
        v.put("date_modified", modified);
        TestMedia.row("audio", v);
    }

    private void photo(String path, String day) throws Exception {
        // The time is parsed in the JVM's default zone, and the same millisecond value feeds both
        // the media row (as seconds) and the file time, so both sources give the same day.
        long ms = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day).getTime();
        File file = TestMedia.add("images", path, 1000, "image/jpeg", ms / 1000);
        file.setLastModified(ms);
    }

    /**
     * Each document is 600 bytes, the size that openPhoneDocumentInAViewer reads back through the
     * provider.
     */
    private static File document(String name, long modifiedSeconds) throws Exception {
        File file = TestBox.write(new File(ConstantUtil.PATH_DOCUMENT, name), 600);
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    /** Launches the app and switches to the phone tab, waiting for the four counts. */
    private MainActivity openPhonePage(int videos, int photos, int songs, int docs) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainPhoneTV).performClick();
        String want = "(" + videos + ")(" + photos + ")(" + songs + ")(" + docs + ")";
        // Polls until the background counts land, since the labels start without the final
        // numbers.
        TestBox.idleUntil("phone counts " + want, () -> want.equals(count(main, R.id.mainPhoneVideoTV)
                + count(main, R.id.mainPhonePhotoTV) + count(main, R.id.mainPhoneMusicTV)
                + count(main, R.id.mainPhoneFileTV)));
        return main;
    }

    /**
     * Returns the label from its first '('; with no bracket indexOf gives -1, Math.max turns that
     * into 0, and the whole text is returned, so the wait keeps failing instead of throwing.
     */
    private static String count(Activity a, int id) {
        String t = text(a, id);
        return t.substring(Math.max(0, t.indexOf('(')));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next intent the application started, checks that it targets screen, and builds
     * that screen with the same intent. Each call consumes one started intent, so calls must
     * follow the clicks in order.
     */
    private static <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void settle() {
        // Runs posted work and delays of up to 200 ms on the main looper, enough for list layouts
        // and short animations in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The text of the given view in each shown row, where that view is visible. */
    private static List<String> rows(RecyclerView list, int id) {
        settle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(id);
            if (t.getVisibility() == View.VISIBLE) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /** A finger pulling the list down from its top. */
    private static void pull(SwipeRefreshLayout layout) {
        // All events share one down time; ACTION_DOWN at y 10, then 40 moves at 30 px steps down
        // to 1200, then ACTION_UP at 1200 with event time t + 1300.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 1200; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        // The listener is told when the spinner's move animation ends; nothing draws here to run
        // view animations, so the end is delivered as the layout would.
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // onRefresh is called only when the drag has put the layout into its refreshing state,
            // so a pull that fell short triggers no rescan.
            if (layout.isRefreshing()) {
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing private field fails the test at once instead of silently
            // skipping the refresh.
            throw new AssertionError(e);
        }
    }

    @Test
    public void phonePageShowsStorageAndCounts() throws Exception {
        putMedia();
        document("notes.txt", now);
        MainActivity main = openPhonePage(2, 4, 2, 1);
        // Each label is the localized kind name followed by its bracketed count.
        assertEquals(main.getString(R.string.video) + "(2)", text(main, R.id.mainPhoneVideoTV));
        assertEquals(main.getString(R.string.picture) + "(4)", text(main, R.id.mainPhonePhotoTV));
        assertEquals(main.getString(R.string.music) + "(2)", text(main, R.id.mainPhoneMusicTV));
        assertEquals(main.getString(R.string.document) + "(1)", text(main, R.id.mainPhoneFileTV));
        // 16 GiB of which 6 GiB free, as the system formats them (17.18 GB, 6.44 GB).
        assertEquals("6.4G", text(main, R.id.mainPhoneAvailMemoryTV));
        assertEquals(main.getString(R.string.total_space) + "17.2G" + main.getString(R.string.used_memory) + "10.8G",
                text(main, R.id.mainPhoneTotalAndUsedTV));
        // The progress bar is expected to be set from the same storage figures as the two memory
        // labels.
        assertEquals(58, ((ProgressBar) main.findViewById(R.id.power_progressbar)).getProgress());
    }

    @Test
    public void phoneListsShowRowsRefreshAndSelect() throws Exception {
        putMedia();
        document("notes.txt", now - DAY);
        MainActivity main = openPhonePage(2, 4, 2, 1);
        // Videos open in CategoryActivity; the later bottom-bar taps switch kinds inside that same
        // activity.
        main.findViewById(R.id.mainPhoneVideoLL).performClick();
        CategoryActivity category = next(CategoryActivity.class);
        RecyclerView list = (RecyclerView) category.findViewById(R.id.menu_recycler);
        assertEquals(Arrays.asList("party.mp4", "trip.mp4"), rows(list, R.id.tv_item_bean_name));

        category.findViewById(R.id.categoryBottomMusicLL).performClick();
        settle();
        // The recycler is looked up again after each switch instead of reusing the earlier
        // reference.
        list = (RecyclerView) category.findViewById(R.id.menu_recycler);
        assertEquals(Arrays.asList("song.mp3", "talk.mp3"), rows(list, R.id.tv_item_bean_name));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_item_bean_image).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_item_bean_image).getVisibility());

        category.findViewById(R.id.categoryBottomFileLL).performClick();
        settle();
        RecyclerView docs = (RecyclerView) category.findViewById(R.id.menu_recycler);
        assertEquals(Arrays.asList("notes.txt"), rows(docs, R.id.tv_item_bean_name));
        // plan.docx is written after the first scan, so it shows only if the pull really triggers
        // a rescan.
        document("plan.docx", now);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) category.findViewById(R.id.refresh_list);
        pull(spinner);
        // The spinner must still be showing right after the pull and must stop once the rescan is
        // done (checked below).
        assertTrue(spinner.isRefreshing());
        TestBox.idleUntil("rescanned documents", () -> rows(docs, R.id.tv_item_bean_name).size() == 2);
        // plan.docx (now) comes before notes.txt (one day old): newest first.
        assertEquals(Arrays.asList("plan.docx", "notes.txt"), rows(docs, R.id.tv_item_bean_name));
        assertTrue(!spinner.isRefreshing());

        // A long press on one row enters selection mode: checkboxes appear on the other rows and a
        // popup menu opens.
        docs.getChildAt(0).findViewById(R.id.swipe_click).performLongClick();
        settle();
        assertEquals(View.VISIBLE, docs.getChildAt(1).findViewById(R.id.cb_select).getVisibility());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        docs.getChildAt(1).findViewById(R.id.swipe_click).performClick();
        // Tapping the second row while in selection mode selects it instead of opening it, so the
        // title counts 1.
        assertEquals(category.getString(R.string.selected) + " 1", text(category, R.id.tv_center_title));
        category.findViewById(R.id.tv_select_all).performClick();
        assertEquals(category.getString(R.string.selected) + " 2", text(category, R.id.tv_center_title));
        // Once every row is selected, the select-all button turns into invert.
        assertEquals(category.getString(R.string.invert), text(category, R.id.tv_select_all));
        // Back leaves selection mode without closing the screen: the menu is dismissed, the select
        // button text returns and the checkboxes hide.
        category.onBackPressed();
        settle();
        assertTrue(!menu.isShowing());
        assertEquals(category.getString(R.string.select), text(category, R.id.tv_select));
        assertEquals(View.GONE, docs.getChildAt(1).findViewById(R.id.cb_select).getVisibility());
    }

    @Test
    public void phonePhotosFoldersGridAndSelection() throws Exception {
        putMedia();
        // The user taps Photos before the phone's scans have finished.
        ShadowPausedAsyncTask.overrideExecutor(heldScans::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainPhoneTV).performClick();
        main.findViewById(R.id.mainPhonePhotoLL).performClick();
        CategoryActivity category = next(CategoryActivity.class);
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable scan : heldScans) {
            new Thread(scan).start();
        }
        RecyclerView folders = (RecyclerView) category.findViewById(R.id.rv_phone_image_folder);
        TestBox.idleUntil("photo folders", () -> rows(folders, R.id.tv_item_phone_folder_name).size() == 2);
        assertEquals(Arrays.asList("Camera", "Shots"), rows(folders, R.id.tv_item_phone_folder_name));
        // The counts follow the folders: three Camera photos and one Shots photo.
        assertEquals(Arrays.asList("(3)", "(1)"), rows(folders, R.id.tv_item_phone_image_num));

        folders.getChildAt(0).performClick();
        PhoneImageSelectorActivity grid = next(PhoneImageSelectorActivity.class);
        RecyclerView images = (RecyclerView) grid.findViewById(R.id.rv_phone_images);
        assertEquals("Camera", text(grid, R.id.tv_top_bar_title));
        // Two date headers for three Camera photos: two share a day and the third is on the day
        // before, in newest-first order.
        assertEquals(Arrays.asList("2024-05-02", "2024-05-01"), rows(images, R.id.tv_group_image_date));
        assertEquals(3, images.getChildCount());

        grid.findViewById(R.id.tv_select).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // With nothing selected, copy and share must both refuse with the at-least-one toast and
        // start no screen.
        menu.getContentView().findViewById(R.id.tv_copy).performClick();
        assertEquals(grid.getString(R.string.at_least_one), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes sure the next check sees a toast from share and not the one
        // left by copy.
        ShadowToast.reset();
        menu.getContentView().findViewById(R.id.tv_share).performClick();
        assertEquals(grid.getString(R.string.at_least_one), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());
        settle();
        // In selection mode a tap on a photo selects it instead of opening the viewer.
        images.getChildAt(1).findViewById(R.id.iv_image).performClick();
        assertEquals(grid.getString(R.string.selected) + "1" + grid.getString(R.string.images), text(grid, R.id.tv_top_bar_title));
        grid.findViewById(R.id.tv_select_all).performClick();
        assertEquals(grid.getString(R.string.selected) + "3" + grid.getString(R.string.images), text(grid, R.id.tv_top_bar_title));
        assertEquals(grid.getString(R.string.invert), text(grid, R.id.tv_select_all));
        settle();
        // The overlay on the third cell shows that select-all marked cells drawn on screen, not
        // just the count in the title.
        assertEquals(View.VISIBLE, images.getChildAt(2).findViewById(R.id.iv_transparent).getVisibility());
        // Back first clears the selection: the folder title returns, the menu closes and the
        // screen stays open.
        grid.onBackPressed();
        assertEquals("Camera", text(grid, R.id.tv_top_bar_title));
        assertTrue(!menu.isShowing());
        assertTrue(!grid.isFinishing());
    }

    @Test
    public void allFilesPreviewsAndOpensEachKind() throws Exception {
        putMedia();
        // No documents are written here, so the document count waits for 0.
        MainActivity main = openPhonePage(2, 4, 2, 0);
        main.findViewById(R.id.mainBottomBar).performClick();
        AllfileActivity all = next(AllfileActivity.class);
        // Both previews are expected visible, since putMedia supplies album art and videos.
        assertEquals(View.VISIBLE, all.findViewById(R.id.iv_music_image).getVisibility());
        assertEquals(View.VISIBLE, all.findViewById(R.id.iv_video_image).getVisibility());

        // rowIds and titles are parallel arrays: the row at index i must open a
        // PhoneCategoryActivity titled with titles[i].
        int[] rowIds = {R.id.rl_all_video, R.id.rl_all_image, R.id.rl_all_music, R.id.rl_all_doc};
        int[] titles = {R.string.video, R.string.picture, R.string.music, R.string.document};
        for (int i = 0; i < rowIds.length; i++) {
            all.findViewById(rowIds[i]).performClick();
            PhoneCategoryActivity kind = next(PhoneCategoryActivity.class);
            assertEquals(all.getString(titles[i]), text(kind, R.id.categoryPhoneTV));
            // Only the video list's contents are checked; for the other kinds only the screen and
            // its title are checked.
            if (i == 0) {
                RecyclerView list = (RecyclerView) kind.findViewById(R.id.menu_recycler);
                assertEquals(Arrays.asList("party.mp4", "trip.mp4"), rows(list, R.id.tv_item_bean_name));
            }
        }
    }

    @Test
    public void openPhoneDocumentInAViewer() throws Exception {
        document("notes.txt", now);
        MainActivity main = openPhonePage(0, 0, 0, 1);
        main.findViewById(R.id.mainPhoneFileLL).performClick();
        CategoryActivity category = next(CategoryActivity.class);
        RecyclerView docs = (RecyclerView) category.findViewById(R.id.menu_recycler);
        assertEquals(Arrays.asList("notes.txt"), rows(docs, R.id.tv_item_bean_name));
        // A plain tap outside selection mode opens the document in an outside viewer instead of
        // selecting it.
        docs.getChildAt(0).findViewById(R.id.swipe_click).performClick();

        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through the app's FileProvider as a content URI under the external
        // root, not as a file path.
        assertEquals("content://com.drarebex.wifispace.fileprovider/external/Device_Document/notes.txt",
                view.getData().toString());
        assertEquals("text/plain", view.getType());
        // Without the read grant the viewing app could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The viewer reads the document's name and size through the app's provider.
        Cursor shared = category.getContentResolver().query(view.getData(), null, null, null, null);
        assertTrue(shared.moveToFirst());
        assertEquals("notes.txt", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // 600 is the size document writes, so the provider reports the real file length.
        assertEquals(600, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        shared.close();
    }
}
