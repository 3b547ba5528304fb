package com.drarebex.wifispace;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.wifispace.activity.CategoryActivity;
import com.drarebex.wifispace.activity.ImageSwitcherActivity;
import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.dialog.CopyProgressDialog;
import com.drarebex.wifispace.dialog.RepetDialog;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.entity.WifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import wifibox.WifiBox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Copying box files to the phone: category lists, the device photo grid, the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class CopyToPhoneTest {
    private WifiBox box;

    @Before
    public void setUp() throws Exception {
        TestBox.freshProcess();
        box = TestBox.start();
        TestMedia.install();
        // The app fixes these folders once per process, so they outlive a test: empty them.
        for (String folder : new String[]{ConstantUtil.PATH_VIDEO, ConstantUtil.PATH_IMAGE,
                ConstantUtil.PATH_MUSIC, ConstantUtil.PATH_DOCUMENT}) {
            File[] files = new File(folder).listFiles();
            for (File f : files == null ? new File[0] : files) {
                f.delete();
            }
        }
    }

    @Test
    public void videoListCopiesTheSelectionToDeviceVideo() throws Exception {
        TestBox.put("Movies/a.mp4", 300000);
        TestBox.put("Movies/b.mp4", 120000);
        CategoryActivity list = open(connect(box), R.id.mainDeviceVideoLL);
        Dialog progress = copyAll(list);
        awaitToast(done(2, 2, ConstantUtil.PATH_VIDEO));
        assertEquals("2/2", ((TextView) progress.findViewById(R.id.tv_progress_count)).getText().toString());
        assertFalse(progress.isShowing());
        assertSameBytes("Movies/a.mp4", new File(ConstantUtil.PATH_VIDEO, "a.mp4"));
        assertSameBytes("Movies/b.mp4", new File(ConstantUtil.PATH_VIDEO, "b.mp4"));
        assertFalse(app().isDownloading);
    }

    @Test
    public void photoGridCopiesToDeviceImageAndAsksAgainAfterACancelledCover() throws Exception {
        TestBox.put("DCIM/p1.jpg", 20000);
        TestBox.put("DCIM/p2.jpg", 30000);
        CategoryActivity grid = open(connect(box), R.id.mainDevicePhotoLL);
        copyAll(grid);
        awaitToast(done(2, 2, ConstantUtil.PATH_IMAGE));
        assertSameBytes("DCIM/p2.jpg", new File(ConstantUtil.PATH_IMAGE, "p2.jpg"));

        // Both files are on the phone now: copying again asks; cancel stops, a later cover copies.
        copyAll(grid);
        repetDialog().findViewById(R.id.btn_repet_negative).performClick();
        TestBox.idleFor(200);
        assertFalse(progressDialog().isShowing());
        copyAll(grid);
        repetDialog().findViewById(R.id.btn_repet_positive).performClick();
        assertTrue("a fresh progress dialog shows", progressDialog().isShowing());
        awaitToast(done(2, 2, ConstantUtil.PATH_IMAGE));
        assertSameBytes("DCIM/p1.jpg", new File(ConstantUtil.PATH_IMAGE, "p1.jpg"));
    }

    @Test
    public void imageViewerCopiesTheShownBoxImageButNotWhenDisconnected() throws Exception {
        TestBox.put("DCIM/p1.jpg", 20000);
        CategoryActivity grid = open(connect(box), R.id.mainDevicePhotoLL);
        TestBox.idleFor(200);
        find(grid.findViewById(R.id.rv_device_image), R.id.iv_image).performClick();
        ImageSwitcherActivity viewer = Robolectric.buildActivity(ImageSwitcherActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        viewer.findViewById(R.id.tv_copy).performClick();
        assertTrue(progressDialog().isShowing());
        awaitToast(done(1, 1, ConstantUtil.PATH_IMAGE));
        File copied = new File(ConstantUtil.PATH_IMAGE, "p1.jpg");
        assertSameBytes("DCIM/p1.jpg", copied);

        // The box goes away with the Wi-Fi: the app marks it lost, and the viewer's copy does nothing.
        copied.delete();
        int dialogs = ShadowDialog.getShownDialogs().size();
        box.stop();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        TestBox.idleFor(1000);
        assertEquals(WifiDevice.State.LOST, MyApplication.wifiDevice.getState());
        viewer.findViewById(R.id.tv_copy).performClick();
        TestBox.idleFor(500);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(copied.exists());
    }

    /**
     * The phone-side checks: a non-empty file of the same name asks cover-or-cancel (an empty one
     * does not), a kind without its own folder goes to Device_Document, too little room refuses.
     */
    @Test
    public void phoneSideChecksSameNamesOtherKindsAndRoom() throws Exception {
        TestBox.put("Music/a.mp3", 40000);
        TestBox.put("Music/c.acc", 30000);
        File a = TestBox.write(new File(ConstantUtil.PATH_MUSIC, "a.mp3"), 0);
        CategoryActivity list = open(connect(box), R.id.mainDeviceMusicLL);
        copyAll(list);
        awaitToast(done(2, 2, ConstantUtil.PATH_MUSIC));
        assertSameBytes("Music/a.mp3", a);
        assertSameBytes("Music/c.acc", new File(ConstantUtil.PATH_DOCUMENT, "c.acc"));

        TestBox.write(a, 10);
        copyAll(list);
        repetDialog().findViewById(R.id.btn_repet_negative).performClick();
        TestBox.idleFor(300);
        assertEquals(10, a.length());
        assertFalse(progressDialog().isShowing());
        assertFalse(app().isDownloading);
        copyAll(list);
        repetDialog().findViewById(R.id.btn_repet_positive).performClick();
        awaitToast(done(2, 2, ConstantUtil.PATH_MUSIC));
        assertSameBytes("Music/a.mp3", a);

        // 100 MiB must stay free beyond the files: 97 MiB free refuses the copy.
        a.delete();
        new File(ConstantUtil.PATH_DOCUMENT, "c.acc").delete();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * 1024 * 1024, 24832, 24832);
        copyAll(list);
        awaitToast(string(R.string.storage_full));
        assertFalse(progressDialog().isShowing());
        assertFalse(a.exists());
        TestBox.phoneStorage();

        // A request whose lists do not match (no single file to name) is reported as a failure.
        final ArrayList<Integer> what = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> what.add(msg.what));
        new DeviceCtrl(list).downloadFiles(handler, Arrays.asList("u1", "u2"), Arrays.asList("a.mp3"),
                new ArrayList<>(Arrays.<Object>asList(MyApplication.getMyApplication().getMusicSbList().get(0))), false, false);
        TestBox.idleUntil("failure", () -> what.contains(273));

        // One batch of two kinds (a song, then a file of no phone kind) rescans the phone's songs.
        what.clear();
        List<Object> songs = new ArrayList<>(MyApplication.getMyApplication().getMusicSbList());
        songs.sort(Comparator.comparing(o -> ((DeviceMusic) o).getName()));
        List<String> urls = new ArrayList<>(), names = new ArrayList<>();
        for (Object o : songs) {
            urls.add(((DeviceMusic) o).getUrlPath());
            names.add(((DeviceMusic) o).getName());
        }
        new DeviceCtrl(list).downloadFiles(handler, urls, names, songs, false, false);
        TestBox.idleUntil("songs rescanned", () -> what.contains(272) && what.contains(281));
    }

    /** Cancel in the progress dialog stops the copy and removes the file it was writing. */
    @Test
    public void cancelMidCopyRemovesThePartialFile() throws Exception {
        TestBox.put("Movies/a.mp4", 400000);
        TestBox.put("Movies/b.mp4", 2000);
        CategoryActivity list = open(connect(box), R.id.mainDeviceVideoLL);
        HoldDownload hold = new HoldDownload("a.mp4");
        ShadowLog.stream = hold;
        try {
            Dialog progress = copyAll(list);
            assertTrue("download held", hold.reached.await(20, TimeUnit.SECONDS));
            File partial = new File(ConstantUtil.PATH_VIDEO, "a.mp4");
            assertTrue(partial.length() > 0 && partial.length() < 400000);
            shadowOf(Looper.getMainLooper()).idle();
            progress.findViewById(R.id.btn_cancel).performClick();
            TestBox.idleUntil("partial file removed", () -> !partial.exists());
        } finally {
            ShadowLog.stream = null;
        }
        assertFalse(progressDialog().isShowing());
        assertFalse(app().isDownloading);
        assertSameBytes("Movies/b.mp4", new File(ConstantUtil.PATH_VIDEO, "b.mp4"));
        assertFalse(new File(ConstantUtil.PATH_VIDEO, "a.mp4").exists());

        // The next copy, cancelled in its first file, removes that file too.
        new File(TestBox.CARD, "Movies/b.mp4").delete();
        BrowseCategoryTest.pull(list.findViewById(R.id.refresh_list));
        TestBox.idleUntil("one row", () -> ((RecyclerView) list.findViewById(R.id.menu_recycler)).getAdapter().getItemCount() == 1);
        hold = new HoldDownload("a.mp4");
        ShadowLog.stream = hold;
        try {
            Dialog progress = copyAll(list);
            assertTrue("download held again", hold.reached.await(20, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
            progress.findViewById(R.id.btn_cancel).performClick();
            TestBox.idleUntil("partial file removed again", () -> !new File(ConstantUtil.PATH_VIDEO, "a.mp4").exists());
        } finally {
            ShadowLog.stream = null;
        }
    }

    /**
     * Holds the app's download of one file at its second chunk (where DeviceCopyTask logs it). When
     * the app cancels the task, the interrupt ends the wait with an exception, as an interrupted
     * network read does on a phone (the host's HttpURLConnection ignores interrupts).
     */
    static final class HoldDownload extends PrintStream {
        final CountDownLatch reached = new CountDownLatch(1);
        private final String marker;
        private final AtomicInteger chunks = new AtomicInteger();

        HoldDownload(String name) {
            super(java.io.OutputStream.nullOutputStream());
            marker = "/" + name + "   download ";
        }

        @Override
        public void println(String line) {
            if (line != null && line.contains(marker) && chunks.incrementAndGet() == 2) {
                reached.countDown();
                try {
                    new CountDownLatch(1).await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(new InterruptedIOException("interrupted"));
                }
            }
        }
    }

    // ---- steps a user takes, shared with CopyToBoxTest

    static MyApplication app() {
        return MyApplication.getMyApplication();
    }

    /**
     * Opens the main screen with the box off, turns the box on and taps search; waits until the
     * app has found the box. (Started with the box on, the app's two first probes race: it may
     * count four replies of either before the space reply and fail in MainDeviceFragment.)
     */
    static MainActivity connect(WifiBox box) throws Exception {
        box.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBox.idleUntil("no box found", () -> MyApplication.wifiDevice.getState() == WifiDevice.State.LOST);
        TestBox.idleFor(500);
        box.start();
        main.findViewById(R.id.iv_search).performClick();
        TestBox.idleUntil("box connected", () -> MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED);
        return main;
    }

    /** Taps a category on the main screen and opens the category screen it starts. */
    static CategoryActivity open(Activity main, int categoryView) {
        main.findViewById(categoryView).performClick();
        return Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Select, select all, copy in the menu; returns the progress dialog, if one shows. */
    static Dialog copyAll(Activity screen) {
        TestBox.idleFor(100);
        screen.findViewById(R.id.tv_select).performClick();
        screen.findViewById(R.id.tv_select_all).performClick();
        shadowOf(RuntimeEnvironment.<Application>getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_copy).performClick();
        return progressDialog();
    }

    static CopyProgressDialog progressDialog() {
        CopyProgressDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CopyProgressDialog) {
                last = (CopyProgressDialog) d;
            }
        }
        return last;
    }

    static RepetDialog repetDialog() {
        TestBox.idleUntil("cover-or-cancel", () -> ShadowDialog.getLatestDialog() instanceof RepetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.repet), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_repet_message)).getText().toString());
        return (RepetDialog) ShadowDialog.getLatestDialog();
    }

    /** The "done" toast: total files, the folder, files copied. */
    static String done(int total, int copied, String folder) {
        return string(R.string.operation_done1) + total + string(R.string.operation_done2) + folder + copied
                + string(R.string.operation_done3);
    }

    /** Waits for a toast with the text, shown after this call. */
    static void awaitToast(String text) {
        final int before = ShadowToast.shownToastCount();
        TestBox.idleUntil("toast " + text, () -> ShadowToast.shownToastCount() > before
                && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The first view with the id inside a laid-out list. */
    static View find(View root, int id) {
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static void assertSameBytes(String onCard, File onPhone) throws Exception {
        assertArrayEquals(onPhone.getPath(), Files.readAllBytes(new File(TestBox.CARD, onCard).toPath()),
                Files.readAllBytes(onPhone.toPath()));
    }
}
