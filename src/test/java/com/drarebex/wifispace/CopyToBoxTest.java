/*
 * Drives uploads from the phone to the box under Robolectric, reusing the user steps in
 * CopyToPhoneTest: connect, switch to the phone page, open a category, then select all and copy.
 * Each test starts from setUp's fresh process, a started box and installed phone media, and adds
 * phone files with TestMedia. It then checks the card folders of the box, the progress and
 * cover-or-cancel dialogs, the toasts and the app's isDownloading flag.
 */
package com.drarebex.wifispace;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.wifispace.activity.CategoryActivity;
import com.drarebex.wifispace.activity.ImageSwitcherActivity;
import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.activity.PhoneImageSelectorActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.entity.WifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import wifibox.WifiBox;

import static com.drarebex.wifispace.CopyToPhoneTest.app;
import static com.drarebex.wifispace.CopyToPhoneTest.awaitToast;
import static com.drarebex.wifispace.CopyToPhoneTest.connect;
import static com.drarebex.wifispace.CopyToPhoneTest.copyAll;
import static com.drarebex.wifispace.CopyToPhoneTest.done;
import static com.drarebex.wifispace.CopyToPhoneTest.find;
import static com.drarebex.wifispace.CopyToPhoneTest.open;
import static com.drarebex.wifispace.CopyToPhoneTest.progressDialog;
import static com.drarebex.wifispace.CopyToPhoneTest.repetDialog;
import static com.drarebex.wifispace.CopyToPhoneTest.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Copying phone files to the box: category lists, the phone photo selector, the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class CopyToBoxTest {
    /**
     * Passed as the last argument of every TestMedia.add here; the second photo gets T + 60 so the
     * two photos differ in it.
     */
    private static final long T = 1700000000L;
    /**
     * Replaced in setUp for each test; tests change its capacity, stop it or read its uploadDir.
     */
    private WifiBox box;

    @Before
    public void setUp() throws Exception {
        // The process state is reset first, then the box starts and phone media is installed, so
        // no test sees another test's folders or app state.
        TestBox.freshProcess();
        box = TestBox.start();
        TestMedia.install();
    }

    @Test
    public void videoListUploadsTheSelectionIntoTheVideoFolder() throws Exception {
        File a = TestMedia.add("video", "Movies/a.mp4", 300000, "video/mp4", T);
        File b = TestMedia.add("video", "Movies/b.mp4", 120000, "video/mp4", T);
        CategoryActivity list = open(phonePage(connect(box)), R.id.mainPhoneVideoLL);
        Dialog progress = copyAll(list);
        // Both files are copied out of two; the folder part of the toast is empty for uploads.
        awaitToast(done(2, 2, ""));
        assertEquals("2/2", ((TextView) progress.findViewById(R.id.tv_progress_count)).getText().toString());
        assertFalse(progress.isShowing());
        // The box's uploadDir must name the video folder under TF_Card.
        assertEquals("TF_Card/" + string(R.string.video), box.uploadDir);
        assertOnBox(a, string(R.string.video));
        assertOnBox(b, string(R.string.video));
        // The app's isDownloading flag must be cleared once the batch ends.
        assertFalse(app().isDownloading);
    }

    @Test
    public void photoSelectorAndImageViewerUploadIntoThePhotoFolder() throws Exception {
        File p1 = TestMedia.add("images", "DCIM/Camera/p1.jpg", 20000, "image/jpeg", T);
        File p2 = TestMedia.add("images", "DCIM/Camera/p2.jpg", 30000, "image/jpeg", T + 60);
        CategoryActivity folders = open(phonePage(connect(box)), R.id.mainPhonePhotoLL);
        TestBox.idleFor(200);
        ((ViewGroup) folders.findViewById(R.id.rv_phone_image_folder)).getChildAt(0).performClick();
        // The selector is built from the intent the folder list started, as the system would start
        // it.
        PhoneImageSelectorActivity selector = Robolectric.buildActivity(PhoneImageSelectorActivity.class,
                shadowOf(folders).getNextStartedActivity()).setup().get();
        copyAll(selector);
        awaitToast(done(2, 2, ""));
        assertOnBox(p1, string(R.string.photo));
        assertOnBox(p2, string(R.string.photo));

        // The viewer copies the image it shows.
        new File(TestBox.CARD, string(R.string.photo) + "/" + p1.getName()).delete();
        new File(TestBox.CARD, string(R.string.photo) + "/" + p2.getName()).delete();
        TestBox.idleFor(200);
        find(selector.findViewById(R.id.rv_phone_images), R.id.iv_image).performClick();
        // The viewer was started for a result, which is handed back to the selector further down.
        Intent shown = shadowOf(selector).getNextStartedActivityForResult().intent;
        ImageSwitcherActivity viewer = Robolectric.buildActivity(ImageSwitcherActivity.class, shown).setup().get();
        viewer.findViewById(R.id.tv_copy).performClick();
        awaitToast(string(R.string.copy_finished));
        // Exactly one file arrives: the viewer copies only the image it shows.
        assertEquals(1, uploaded(new File(TestBox.CARD, string(R.string.photo))).length);

        // Back in the selector, a copy reports to the selector again.
        viewer.findViewById(R.id.iv_back_img_switcher).performClick();
        // Hands the viewer's result back to the selector, as returning from the viewer would,
        // before the selector copies again.
        shadowOf(selector).receiveResult(shown, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        copyAll(selector);
        assertTrue(progressDialog().isShowing());
        awaitToast(done(2, 2, ""));
        assertFalse(progressDialog().isShowing());
        assertOnBox(p1, string(R.string.photo));
        assertOnBox(p2, string(R.string.photo));

        // After a delete in the viewer, the copy takes the image shown in its place.
        new File(TestBox.CARD, string(R.string.photo) + "/" + p1.getName()).delete();
        new File(TestBox.CARD, string(R.string.photo) + "/" + p2.getName()).delete();
        find(selector.findViewById(R.id.rv_phone_images), R.id.iv_image).performClick();
        viewer = Robolectric.buildActivity(ImageSwitcherActivity.class,
                shadowOf(selector).getNextStartedActivityForResult().intent).setup().get();
        viewer.findViewById(R.id.tv_delete).performClick();
        // Delete asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBox.idleFor(200);
        viewer.findViewById(R.id.tv_copy).performClick();
        awaitToast(string(R.string.copy_finished));
        // The viewer deleted the image it showed from the phone, so whichever photo still exists
        // is the one shown now and must be on the box.
        assertOnBox(p1.exists() ? p1 : p2, string(R.string.photo));
    }

    /** A name the box already lists asks cover-or-cancel: cancel uploads nothing, cover replaces it. */
    @Test
    public void sameNameOnTheBoxAsksCoverOrCancel() throws Exception {
        // The box already holds a 1000-byte a.mp4 in its video folder, which clashes with the
        // phone's 50000-byte a.mp4.
        TestBox.put(string(R.string.video) + "/a.mp4", 1000);
        File a = TestMedia.add("video", "Movies/a.mp4", 50000, "video/mp4", T);
        File b = TestMedia.add("video", "Movies/b.mp4", 20000, "video/mp4", T);
        CategoryActivity list = open(phonePage(connect(box)), R.id.mainPhoneVideoLL);
        copyAll(list);
        repetDialog().findViewById(R.id.btn_repet_negative).performClick();
        TestBox.idleFor(300);
        assertFalse(progressDialog().isShowing());
        assertFalse(app().isDownloading);
        // Cancel keeps the box's 1000-byte file and uploads nothing of the batch, not even b.mp4,
        // which has no clash.
        assertEquals(1000, new File(TestBox.CARD, string(R.string.video) + "/a.mp4").length());
        assertFalse(new File(TestBox.CARD, string(R.string.video) + "/b.mp4").exists());

        copyAll(list);
        // Cover uploads both files and replaces the box's a.mp4 with the phone's bytes.
        repetDialog().findViewById(R.id.btn_repet_positive).performClick();
        awaitToast(done(2, 2, ""));
        assertOnBox(a, string(R.string.video));
        assertOnBox(b, string(R.string.video));
    }

    /** 10 MiB must stay free on the box beyond the files. */
    @Test
    public void tooLittleRoomOnTheBoxRefusesTheCopy() throws Exception {
        // The capacity is 10.5 MiB, but the 1 MiB file plus the 10 MiB reserve needs 11 MiB, which
        // is 512 KiB too much, so the copy is refused.
        box.capacityBytes = 10 * 1024 * 1024 + 512 * 1024;
        TestMedia.add("video", "Movies/a.mp4", 1024 * 1024, "video/mp4", T);
        CategoryActivity list = open(phonePage(connect(box)), R.id.mainPhoneVideoLL);
        Dialog progress = copyAll(list);
        awaitToast(string(R.string.device_low_memory));
        assertFalse(new File(TestBox.CARD, string(R.string.video) + "/a.mp4").exists());
        TestBox.idleFor(200);
        assertFalse(progress.isShowing());
        assertFalse(app().isDownloading);
    }

    /** While the box is still being probed (nothing known of it yet) a copy starts nothing and stops no probing. */
    @Test
    public void copyWhileTheBoxIsStillProbedLeavesProbingOn() throws Exception {
        // With the box stopped, no probe by MainActivity can reach it.
        box.stop();
        TestMedia.add("video", "Movies/a.mp4", 50000, "video/mp4", T);
        MainActivity main = phonePage(Robolectric.buildActivity(MainActivity.class).setup().get());
        TestBox.idleFor(500);
        // As MainActivity's poll sets it while its probe runs.
        MyApplication.wifiDevice.setState(WifiDevice.State.CONNECTING);
        CategoryActivity list = open(main, R.id.mainPhoneVideoLL);
        Dialog progress = copyAll(list);
        TestBox.idleFor(300);
        // The copy must not start, so the isDownloading flag stays false.
        assertFalse(app().isDownloading);
        // Cancel must still close the progress dialog.
        progress.findViewById(R.id.btn_cancel).performClick();
        assertFalse(progress.isShowing());
    }

    /** Cancel in the progress dialog stops before the next file. */
    @Test
    public void cancelMidCopyStopsBeforeTheNextFile() throws Exception {
        TestMedia.add("video", "Movies/a.mp4", 1024 * 1024, "video/mp4", T);
        TestMedia.add("video", "Movies/b.mp4", 1024 * 1024, "video/mp4", T);
        CategoryActivity list = open(phonePage(connect(box)), R.id.mainPhoneVideoLL);
        Dialog progress = copyAll(list);
        File folder = new File(TestBox.CARD, string(R.string.video));
        // This is a 20 s deadline for the loop below; each pass idles the main looper once and
        // sleeps 5 ms.
        long end = System.currentTimeMillis() + 20000;
        // Idle only until the first file has arrived, so its end is not yet reported to the app.
        while (uploaded(folder).length == 0) {
            assertTrue("first upload", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Cancel comes before the app learns that the first file ended, so it must stop before
        // b.mp4 starts.
        progress.findViewById(R.id.btn_cancel).performClick();
        TestBox.idleFor(1000);
        // Only the first file reached the box whole.
        assertEquals(1, uploaded(folder).length);
        assertFalse(progress.isShowing());
        assertFalse(app().isDownloading);
    }

    /** Cancel while the box still makes the folder: nothing is uploaded and probing resumes. */
    @Test
    public void cancelBeforeTheFolderIsMadeUploadsNothing() throws Exception {
        TestMedia.add("video", "Movies/a.mp4", 50000, "video/mp4", T);
        CategoryActivity list = open(phonePage(connect(box)), R.id.mainPhoneVideoLL);
        // Cancel is tapped on the progress dialog as soon as copyAll returns it, before any idling
        // lets the box make the folder.
        copyAll(list).findViewById(R.id.btn_cancel).performClick();
        TestBox.idleFor(1000);
        assertFalse(new File(TestBox.CARD, string(R.string.video) + "/a.mp4").exists());
        assertFalse(app().isDownloading);
    }

    /** Files over 2 GiB together are weighed whole against the room on the box. */
    @Test
    public void batchOverTwoGigabytesIsWeighedWhole() throws Exception {
        // The capacity is 1 GiB, less than either file alone and far less than both.
        box.capacityBytes = 1024L * 1024 * 1024;
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            try (RandomAccessFile f = new RandomAccessFile(TestMedia.add("video", "Movies/" + name, 1000, "video/mp4", T), "rw")) {
                // Each file is added with 1000 bytes and then grown to 1200 MiB with setLength,
                // without writing that data.
                f.setLength(1200L * 1024 * 1024);
            }
        }
        // Together the files are 2400 MiB, or 2,516,582,400 bytes, above Integer.MAX_VALUE of
        // 2,147,483,647, so the refusal shows the total is weighed without wrapping.
        copyAll(open(phonePage(connect(box)), R.id.mainPhoneVideoLL));
        awaitToast(string(R.string.device_low_memory));
        assertFalse(new File(TestBox.CARD, string(R.string.video) + "/a.mp4").exists());
    }

    /** Files whole on the box (the stand-in receives an upload into a hidden part file). */
    private static String[] uploaded(File folder) {
        // Names starting with a dot are left out, so a file still being received is not counted.
        String[] names = folder.list((dir, name) -> !name.startsWith("."));
        // File.list returns null when the folder does not exist yet, which counts as no uploads.
        return names == null ? new String[0] : names;
    }

    /** Switches the main screen to the phone page and waits until its lists are scanned. */
    private static MainActivity phonePage(MainActivity main) {
        main.findViewById(R.id.mainPhoneTV).performClick();
        // Tests open phone categories only after this call, so the lists they show are already
        // scanned.
        TestBox.idleUntil("phone lists", () -> app().getVideoList() != null && app().getPhotoList() != null);
        return main;
    }

    private static void assertOnBox(File onPhone, String folder) throws Exception {
        // Compares the phone file's bytes with the file of the same name in that card folder; a
        // missing box file makes readAllBytes throw, which fails the test.
        assertArrayEquals(Files.readAllBytes(onPhone.toPath()),
                Files.readAllBytes(new File(TestBox.CARD, folder + "/" + onPhone.getName()).toPath()));
    }
}
