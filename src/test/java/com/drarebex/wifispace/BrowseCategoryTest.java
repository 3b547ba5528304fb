/*
 * Exercises the device's category screens reached from the main activity. These are the video and
 * music lists with their name, date and size, the phone-side list, selection mode with its popup
 * menu, and the photo grid grouped by day. Each test starts from a fresh process and a running
 * box, fills the card, and opens the category from a device tile. It then polls the UI with the
 * idling helpers until the expected rows appear. The helpers lay RecyclerViews out at a fixed 480
 * by 4000 so children exist to read, and simulate a pull by calling the refresh layout's private
 * listener. connectedMain, openCategory, pull, png and rows are package-visible for the other
 * browsing tests.
 */
package com.drarebex.wifispace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.wifispace.activity.CategoryActivity;
import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.entity.WifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import wifibox.WifiBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's category lists and photo grid (CategoryActivity), opened from the device page's tiles. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCategoryTest {
    /**
     * The box started before each test; tests stop and restart it to make the device vanish and
     * return.
     */
    private WifiBox box;

    @Before
    public void setUp() throws Exception {
        TestBox.freshProcess();
        box = TestBox.start();
    }

    @Test
    public void listsShowTheCardsFilesAndSwitchCategoryAndSide() throws Exception {
        // Phone-side videos come from the test media store installed here, not from the box.
        TestMedia.install();
        TestMedia.add("video", "Movies/home.mp4", 5000, "video/mp4", 1700000000L);
        // Exactly 3 MiB, shown as 3.00MB. The file keeps the current date, so only the ends of its
        // row are checked.
        TestBox.put("Movies/trip.mp4", 3 * 1024 * 1024);
        TestBox.put("Movies/old clip.mp4", 2048).setLastModified(millis(2023, Calendar.JULY, 5));
        TestBox.put("song.mp3", 1100000).setLastModified(millis(2022, Calendar.SEPTEMBER, 9));

        CategoryActivity category = openCategory(connectedMain(), R.id.mainDeviceVideoLL);
        List<String> rows = rows(category);
        assertEquals(2, rows.size());
        // trip.mp4 comes first, ahead of the older clip; only its name and size are fixed.
        assertTrue(rows.get(0), rows.get(0).startsWith("trip.mp4|") && rows.get(0).endsWith("|3.00MB"));
        // 2048 bytes shows as 2KB with no decimals, and the date has no zero padding on month or
        // day.
        assertEquals("old clip.mp4|2023-7-5|2KB", rows.get(1));

        // pull-to-refresh asks the box again
        TestBox.put("Movies/new.mp4", 1024);
        SwipeRefreshLayout refresh = category.findViewById(R.id.refresh_list);
        // The refresh asks the box again, so the file added after opening appears as a third row.
        pull(refresh);
        TestBox.idleUntil("refreshed list", () -> !refresh.isRefreshing());
        assertEquals(3, rows(category).size());

        // a box that stops answering: the spinner still stops
        box.stop();
        // With the box stopped the refresh gets no answer, yet the spinner must still clear and
        // the three old rows stay.
        pull(refresh);
        TestBox.idleUntil("spinner stopped", () -> !refresh.isRefreshing());
        assertEquals(3, rows(category).size());
        box.start();

        category.findViewById(R.id.categoryBottomMusicLL).performClick();
        TestBox.idleUntil("music list", () -> rows(category).size() == 1);
        // 1,100,000 bytes is 1.049 MB, shown as 1.04MB, so the size is cut at hundredths rather
        // than rounded.
        assertEquals("song.mp3|2022-9-9|1.04MB", rows(category).get(0));

        category.findViewById(R.id.categoryBottomVideoLL).performClick();
        // The video tab is chosen again before switching to the phone side, so that side shows
        // videos.
        category.findViewById(R.id.categoryPhoneTV).performClick();
        TestBox.idleUntil("phone videos", () -> rows(category).size() == 1);
        assertTrue(rows(category).get(0).startsWith("home"));
        category.findViewById(R.id.categoryDeviceTV).performClick();
        // Back on the device side the three box videos return.
        TestBox.idleUntil("device videos", () -> rows(category).size() == 3);

        category.onBackPressed();
        assertTrue(category.isFinishing());
    }

    @Test
    public void selectionInAListOpenedWhileTheBoxIsStillConnecting() throws Exception {
        TestBox.put("Music/a.mp3", 5000);
        TestBox.put("Music/b.mp3", 6000);
        // The box is stopped before the main screen starts, so the first probe finds nothing and
        // the state reaches LOST within 1.5 s.
        box.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBox.idleFor(1500);
        assertEquals(WifiDevice.State.LOST, MyApplication.wifiDevice.getState());
        box.start();
        // With the box back, clicking the search icon sets the state moving again towards
        // CONNECTING.
        main.findViewById(R.id.iv_search).performClick();
        // the tile is tapped as soon as the box has answered the first probe
        stepUntil(() -> MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTING);
        CategoryActivity category = openCategory(main, R.id.mainDeviceMusicLL);
        TestBox.idleUntil("rows", () -> rows(category).size() == 2);

        TextView select = category.findViewById(R.id.tv_select);
        TextView selectAll = category.findViewById(R.id.tv_select_all);
        TextView title = category.findViewById(R.id.tv_center_title);
        RecyclerView list = category.findViewById(R.id.menu_recycler);
        // A long press enters selection mode: the select button reads cancel, checkboxes show and
        // the action popup opens.
        list.getChildAt(0).findViewById(R.id.swipe_click).performLongClick();
        assertEquals(category.getString(R.string.cancel), select.getText().toString());
        // rows is called only to lay the list out again, so the children reflect selection mode
        // before they are inspected.
        rows(category);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.cb_select).getVisibility());
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        for (int id : new int[]{R.id.tv_share, R.id.tv_copy, R.id.tv_delete}) {
            assertTrue(menu.getContentView().findViewById(id).isShown());
        }
        selectAll.performClick();
        // Select all marks both rows, and the button then offers to invert the selection.
        assertEquals(category.getString(R.string.selected) + " 2", title.getText().toString());
        assertEquals(category.getString(R.string.invert), selectAll.getText().toString());
        rows(category);
        // Clicking a selected row in selection mode deselects it, leaving 1.
        list.getChildAt(1).findViewById(R.id.swipe_click).performClick();
        assertEquals(category.getString(R.string.selected) + " 1", title.getText().toString());

        // back leaves selection first
        category.onBackPressed();
        assertFalse(category.isFinishing());
        assertFalse(menu.isShowing());
        assertEquals(category.getString(R.string.select), select.getText().toString());

        // The select button toggles selection mode, and the popup with it.
        select.performClick();
        assertTrue(latestPopup().isShowing());
        select.performClick();
        assertFalse(latestPopup().isShowing());
        category.onBackPressed();
        assertTrue(category.isFinishing());
    }

    @Test
    public void photoGridGroupsByDateLoadsThumbnailsAndSelects() throws Exception {
        // Three photos over two days, one on 5 March and two on 4 March, which form two date
        // groups.
        png("DCIM/a.png").setLastModified(millis(2024, Calendar.MARCH, 5));
        png("DCIM/b.png").setLastModified(millis(2024, Calendar.MARCH, 4));
        png("DCIM/c.png").setLastModified(millis(2024, Calendar.MARCH, 4));
        CategoryActivity category = openCategory(connectedMain(), R.id.mainDevicePhotoLL);
        RecyclerView grid = category.findViewById(R.id.rv_device_image);
        // One child per photo; only the first photo of each day shows its date.
        TestBox.idleUntil("grid", () -> layout(grid) == 3);
        assertEquals("2024-3-5", dateOf(grid, 0));
        assertEquals("2024-3-4", dateOf(grid, 1));
        // The third child, the second photo of 4 March, leaves its date label invisible because it
        // shares the group of the photo before it.
        assertEquals(View.INVISIBLE, grid.getChildAt(2).findViewById(R.id.tv_group_image_date).getVisibility());
        // Thumbnails arrive from the box asynchronously; the grid is laid out again on each poll
        // so the bound views pick up the loaded bitmaps.
        TestBox.idleUntil("thumbnails", () -> {
            layout(grid);
            return isBitmap(grid.getChildAt(0)) && isBitmap(grid.getChildAt(2));
        });

        SwipeRefreshLayout refresh = category.findViewById(R.id.refresh_list);
        png("DCIM/d.png").setLastModified(millis(2024, Calendar.MARCH, 5));
        pull(refresh);
        TestBox.idleUntil("refreshed grid", () -> !refresh.isRefreshing() && layout(grid) == 4);
        // the new photo of 5 March joins its day's row
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        box.stop();
        pull(refresh);
        TestBox.idleUntil("spinner stopped", () -> !refresh.isRefreshing());
        box.start();

        TextView select = category.findViewById(R.id.tv_select);
        TextView title = category.findViewById(R.id.tv_center_title);
        select.performClick();
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        for (int id : new int[]{R.id.tv_share, R.id.tv_copy, R.id.tv_delete}) {
            assertTrue(menu.getContentView().findViewById(id).isShown());
        }
        layout(grid);
        // Child 1 is a photo tile; clicking its image in selection mode selects it.
        grid.getChildAt(1).findViewById(R.id.iv_image).performClick();
        String selected = category.getString(R.string.selected);
        String images = category.getString(R.string.images);
        // The title joins the selected label, the count and the images label with nothing added
        // between them.
        assertEquals(selected + 1 + images, title.getText().toString());
        category.findViewById(R.id.tv_select_all).performClick();
        // Select all counts four photos, including the one added by the refresh.
        assertEquals(selected + 4 + images, title.getText().toString());

        // The first back leaves selection mode and closes the popup; only the second finishes the
        // activity.
        category.onBackPressed();
        assertFalse(category.isFinishing());
        assertFalse(menu.isShowing());
        assertEquals(category.getString(R.string.select), select.getText().toString());
        category.onBackPressed();
        assertTrue(category.isFinishing());
    }

    static MainActivity connectedMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once the application's shared device state is CONNECTED, so the tiles open
        // with a live box.
        TestBox.idleUntil("connected", () -> MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED);
        return main;
    }

    /** The device tile clicked, and the screen it starts opened. */
    static CategoryActivity openCategory(MainActivity main, int tile) {
        main.findViewById(tile).performClick();
        // Consumes the started intent and checks that it targets the category screen before
        // building that activity with it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    /** What a pull does: the layout shows its spinner and tells its listener. */
    static void pull(SwipeRefreshLayout refresh) throws Exception {
        // The listener field is private, so reflection reads it; setRefreshing(true) alone does
        // not call the listener.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
    }

    /** Runs the main looper's tasks one at a time until the condition holds. */
    private static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        // A 20 s wall-clock limit stops a condition that never holds from hanging the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // With nothing queued it sleeps briefly, so work posted from other threads has time to
            // arrive.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private static PopupWindow latestPopup() {
        // Robolectric keeps the last popup shown in the application, which is how the selection
        // menu is reached.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A photo of about 30 KB (noise, so it does not compress) on the card. */
    static File png(String path) throws Exception {
        // 100 by 100 random RGB pixels at 3 bytes each is about 30 KB raw, and random data barely
        // compresses.
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        // Seeded by the path, so a given path yields the same image on every run.
        Random random = new Random(path.hashCode());
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File file = new File(TestBox.CARD, path);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    private static boolean isBitmap(View item) {
        Drawable d = ((ImageView) item.findViewById(R.id.iv_image)).getDrawable();
        // A bitmap not created from a resource id is a loaded thumbnail rather than a resource
        // placeholder.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0;
    }

    private static String dateOf(RecyclerView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.tv_group_image_date)).getText().toString();
    }

    private static long millis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear resets every field, so the result depends only on the date and the hour and minute
        // set next.
        c.clear();
        // A mid-morning hour keeps the local date on the named day.
        c.set(year, month, day, 10, 0);
        return c.getTimeInMillis();
    }

    private static int layout(RecyclerView list) {
        // Measuring and laying out at a fixed 480 by 4000 makes the RecyclerView create children
        // for the items that fit; 4000 is tall enough for every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildCount();
    }

    /** The shown rows as "name|date|size". */
    static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.menu_recycler);
        List<String> out = new ArrayList<>();
        // Returns an empty list when the activity has no view with that id.
        if (list == null) {
            return out;
        }
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(text(row, R.id.tv_item_bean_name) + "|" + text(row, R.id.tv_item_bean_time) + "|"
                    + text(row, R.id.tv_item_bean_size));
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
