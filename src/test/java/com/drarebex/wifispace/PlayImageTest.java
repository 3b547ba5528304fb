/*
 * Checks photo viewing for photos stored on the phone and on the box: paging, full screen,
 * rotation, deletion and the result that tells the calling grid what was removed. Phone photos
 * come from media rows and real picture files; box photos are put on a started TestBox and reached
 * after connectBox. Each test opens a grid through the category screens, taps a cell, builds the
 * launched ImageSwitcherActivity or ImageActivity from the captured intent, and reads the Glide
 * model of the page on screen. Deletions are passed back by handing the viewer's result intent to
 * the grid by hand.
 */
package com.drarebex.wifispace;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.wifispace.activity.AllfileActivity;
import com.drarebex.wifispace.activity.ImageActivity;
import com.drarebex.wifispace.activity.ImageSwitcherActivity;
import com.drarebex.wifispace.activity.PhoneImageSelectorActivity;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.view.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.drarebex.wifispace.PlayScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos of the phone and of the box, in ImageSwitcherActivity and ImageActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlayImageTest {

    @Before
    public void setUp() throws Exception {
        TestBox.freshProcess();
        TestMedia.install();
    }

    @Test
    public void phonePhotosPageTurnFullScreenAndReturnWhatWasDeleted() throws Exception {
        File[] photos = new File[3];
        for (int i = 0; i < 3; i++) {
            // Size 0 and modified times 300, 299 and 298 seconds make p0 the newest, so with
            // newest-first order tapping cell 1 opens p1 as page 2 of 3.
            photos[i] = picture(TestMedia.add("images", "DCIM/Camera/p" + i + ".png", 0, "image/png", 300 - i));
        }
        readPhone();
        Activity category = category(2, false);
        tap((RecyclerView) category.findViewById(R.id.rv_phone_image_folder), 0, 0);
        PhoneImageSelectorActivity grid = Robolectric.buildActivity(PhoneImageSelectorActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
        RecyclerView cells = (RecyclerView) grid.findViewById(R.id.rv_phone_images);
        assertEquals(3, cells.getAdapter().getItemCount());
        tap(cells, 1, R.id.iv_image);

        // Opened for a result, so the viewer can report deletions back to the grid.
        Intent open = shadowOf(grid).getNextStartedActivityForResult().intent;
        ImageSwitcherActivity viewer = Robolectric.buildActivity(ImageSwitcherActivity.class, open).setup().get();
        run(100);
        assertEquals("2/3", title(viewer));
        assertEquals(photos[1].getAbsolutePath(), glideModel(page(viewer)));
        pageTo(viewer, 2);
        assertEquals("3/3", title(viewer));
        assertEquals(photos[2].getAbsolutePath(), glideModel(page(viewer)));

        fullScreenAndRotate(viewer);

        // delete the photo shown, then back: the grid drops it
        viewer.findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(200);
        // The positive button removes the file itself from the phone storage.
        assertFalse(photos[2].exists());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The result is delivered by hand; the grid goes from 3 cells to 2 only after it gets the
        // viewer's result intent.
        shadowOf(grid).receiveResult(open, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertEquals(2, cells.getAdapter().getItemCount());
    }

    @Test
    public void phonePhotoWithoutExtensionShowsInTheGridAndTheViewer() throws Exception {
        // A photo name without an extension must still show in the grid and load in the viewer.
        File photo = picture(TestMedia.add("images", "DCIM/Camera/photo", 0, "image/png", 300));
        readPhone();
        Activity category = category(2, false);
        tap((RecyclerView) category.findViewById(R.id.rv_phone_image_folder), 0, 0);
        PhoneImageSelectorActivity grid = Robolectric.buildActivity(PhoneImageSelectorActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
        tap((RecyclerView) grid.findViewById(R.id.rv_phone_images), 0, R.id.iv_image);
        ImageSwitcherActivity viewer = Robolectric.buildActivity(ImageSwitcherActivity.class,
                shadowOf(grid).getNextStartedActivityForResult().intent).setup().get();
        run(100);
        assertEquals(photo.getAbsolutePath(), glideModel(page(viewer)));
    }

    @Test
    public void boxPhotosPageTurnFullScreenAndReturnWhatWasDeleted() throws Exception {
        TestBox.start();
        // the box's photo list leaves out pictures under 10 KB
        TestBox.put("DCIM/a.jpg", 20000);
        TestBox.put("DCIM/b.jpg", 20000);
        connectBox();
        Activity category = category(2, true);
        RecyclerView cells = (RecyclerView) category.findViewById(R.id.rv_device_image);
        // The two box photos both pass the size cut-off, so the grid has two cells and cell 1 can
        // be tapped.
        tap(cells, 1, R.id.iv_image);
        Intent open = shadowOf(category).getNextStartedActivityForResult().intent;
        ImageSwitcherActivity viewer = Robolectric.buildActivity(ImageSwitcherActivity.class, open).setup().get();
        run(100);
        String first = (String) glideModel(page(viewer));
        // Box pages load from the box's HTTP address for the card path, and served returning 200
        // shows that the address really answers.
        assertTrue(first, first.startsWith(Api.DEVICE_URL + "/TF_Card/DCIM/"));
        assertEquals(200, served(first));
        pageTo(viewer, 0);
        String second = (String) glideModel(page(viewer));
        assertNotEquals(first, second);
        assertEquals(200, served(second));

        fullScreenAndRotate(viewer);

        // delete the photo shown on the box, then back: the grid drops it
        viewer.findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete on the box runs in the background; the title dropping to 1/1 marks that it
        // has finished.
        TestBox.idleUntil("the delete", () -> "1/1".equals(title(viewer)));
        assertEquals(404, served(second));
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The grid still holds 2 cells until the viewer's result is delivered, and then drops to
        // 1.
        assertEquals(2, cells.getAdapter().getItemCount());
        shadowOf(category).receiveResult(open, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertEquals(1, cells.getAdapter().getItemCount());
    }

    @Test
    public void boxPhotoOfTheFileTreeShowsFromTheBox() throws Exception {
        TestBox.start();
        picture(new File(TestBox.CARD, "DCIM/My Photo.png"));
        // With b.txt beside the photo, the opened DCIM folder lists exactly two entries, which is
        // what the wait below checks.
        TestBox.put("DCIM/b.txt", 10);
        TestBox.put("a.txt", 10);
        connectBox();
        AllfileActivity files = boxFiles();
        tapFile(files, "DCIM");
        TestBox.idleUntil("the folder", () -> ((ListView) files.findViewById(R.id.allFileDeviceLV)).getAdapter().getCount() == 2);
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, tapFile(files, "My Photo.png")).setup().get();
        run(100);
        String address = (String) glideModel(image.findViewById(R.id.image_set));
        assertEquals(Api.DEVICE_URL + "/TF_Card/DCIM/My%20Photo.png", address.replaceAll("(?<!:)/+", "/"));
        assertEquals(200, served(address));
    }

    /** Tap shows the photo alone on black, rotate turns it, back brings the menus again. */
    private static void fullScreenAndRotate(ImageSwitcherActivity viewer) {
        // Tapping the photo hides both bars after the 1000 ms run.
        PhotoView photo = page(viewer);
        photo.performClick();
        run(1000);
        assertEquals(View.GONE, viewer.findViewById(R.id.rl_top_bar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.ll_menu).getVisibility());
        float[] before = new float[9];
        photo.getImageMatrix().getValues(before);
        viewer.findViewById(R.id.tv_rotate).performClick();
        float[] after = new float[9];
        photo.getImageMatrix().getValues(after);
        // A 90-degree rotation moves the scale into the skew slots, so MSKEW_X goes from 0 to a
        // non-zero value; a matrix without rotation keeps it at 0.
        assertEquals(0f, before[Matrix.MSKEW_X], 0.001f);
        assertNotEquals(0f, after[Matrix.MSKEW_X], 0.001f);
        // Back in full screen brings the bars back instead of finishing the viewer.
        viewer.onBackPressed();
        run(1000);
        assertFalse(viewer.isFinishing());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.rl_top_bar).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_menu).getVisibility());
    }

    private static void pageTo(ImageSwitcherActivity viewer, int page) {
        ((ViewPager) viewer.findViewById(R.id.viewPager_image_switcher)).setCurrentItem(page, false);
        run(500);
    }

    private static PhotoView page(ImageSwitcherActivity viewer) {
        // A ViewPager also keeps neighbouring pages attached off screen, so the page shown is the
        // child whose left edge equals the pager's scroll offset; if none matches, the test fails
        // with "no page shown".
        ViewPager pager = layOut((ViewPager) viewer.findViewById(R.id.viewPager_image_switcher));
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return (PhotoView) child;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String title(ImageSwitcherActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.tv_top_bar_title)).getText().toString();
    }
}
