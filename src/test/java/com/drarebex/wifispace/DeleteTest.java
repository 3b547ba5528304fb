/*
 * Robolectric tests that drive the app's screens and request classes against a WifiBox server
 * started by TestBox, then check that deletes remove the file from the card folder or from phone
 * media, and what the toasts, list refreshes and tree downloads show. setUp resets the process
 * with TestBox.freshProcess before starting the box, so every test begins from that state with a
 * running box. The helpers find a row by its name text, send a long press, follow the intent a
 * click started into the next activity, and confirm the selection popup's dialog. Most waits poll
 * a condition through TestBox.idleUntil, since the app's work runs asynchronously.
 */
package com.drarebex.wifispace;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.drarebex.wifispace.activity.AllfileActivity;
import com.drarebex.wifispace.activity.CategoryActivity;
import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.activity.SpActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.ImageManager;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.interfaces.DeviceDeleteResponse;
import com.drarebex.wifispace.model.DeviceDeleteRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import wifibox.WifiBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deleting on the box and on the phone, from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

    /**
     * Kept as a field so a test can stop this box and bind its own HTTP server in its place.
     */
    private WifiBox box;

    /**
     * Runs before each test. freshProcess comes before start, so the box starts against the state
     * freshProcess leaves.
     */
    @Before
    public void setUp() throws Exception {
        TestBox.freshProcess();
        box = TestBox.start();
    }

    /** The main screen, once the probe has found the box. */
    private static MainActivity connectedMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() alone does not mean connected, because the probe finishes later, so this waits
        // on the shared wifiDevice state. Callers that open box screens rely on it.
        TestBox.idleUntil("box connected", () -> MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED);
        return main;
    }

    /** The row of the tree showing the given name, laid out on screen. */
    private static View treeRow(Activity tree, String name) {
        ListView list = tree.findViewById(R.id.allFileDeviceLV);
        // Only rows that are laid out count as children of a ListView, so a name scrolled off
        // screen is not found and ends in an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_item_bean_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // The centre of the view in window coordinates, because the events go to the root view,
        // which routes them by position.
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper clock past the long-press timeout, with a 100 ms margin, so the
        // pending long-press callback runs before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The UP reuses the DOWN's downTime so both belong to one gesture.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the release posted before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app started last, from the given activity or from the application; null if nothing. */
    private static Intent nextStarted(Activity from) {
        // getNextStartedActivity consumes the recorded intent. An activity's own start is looked
        // up first, then a start made through the application context. Both empty gives null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity openCategory(Activity from) {
        // Builds the category screen from the intent the caller's click started, so its extras
        // reach the new activity.
        return Robolectric.buildActivity(CategoryActivity.class, nextStarted(from)).setup().get();
    }

    /** The all-files screen on the box side, once its tree shows the given number of rows. */
    private static Activity openTree(MainActivity main, int rows) {
        // The bottom bar click only records the start intent, which is then used to build
        // AllfileActivity by hand.
        main.findViewById(R.id.mainBottomBar).performClick();
        Activity tree = Robolectric.buildActivity(AllfileActivity.class, nextStarted(main)).setup().get();
        ListView list = tree.findViewById(R.id.allFileDeviceLV);
        // Waits for both an adapter and exactly rows laid-out children, so rows must equal the
        // number of entries at the card root.
        TestBox.idleUntil("tree", () -> list.getAdapter() != null && list.getChildCount() == rows);
        return tree;
    }

    /** The file list's row showing the given name. */
    private static View listRow(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.menu_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_item_bean_name)).getText().toString())) {
                // Returns the row's swipe_click child, which the tests long-click and click, not
                // the row itself.
                return row.findViewById(R.id.swipe_click);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the selection menu's item and confirms the dialog it asks. */
    private static void menuAndConfirm(int item) {
        // Needs the selection popup to be showing: its item is tapped first, and only then does
        // the latest alert dialog exist to confirm.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static int rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.menu_recycler);
        // An adapter's item count includes rows not laid out. It is -1 before any adapter is set,
        // so a wait for 0 rows cannot pass before the list has loaded.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void boxListDeletesTheSelectedFileAndToastsAFailure() throws Exception {
        // Two 2000-byte files on the card. The returned File is the card copy, so exists() shows
        // whether the box really deleted it.
        File a = TestBox.put("Movies/a.mp4", 2000);
        File b = TestBox.put("Movies/b.mp4", 2000);
        MainActivity main = connectedMain();
        main.findViewById(R.id.mainDeviceVideoLL).performClick();
        Activity videos = openCategory(main);
        RecyclerView list = videos.findViewById(R.id.menu_recycler);
        // Waits for both the item count and the laid-out children, because listRow searches
        // laid-out children only.
        TestBox.idleUntil("box videos", () -> rows(videos) == 2 && list.getChildCount() == 2);

        // A long click and then a click on the same row, before the popup's delete item is used.
        listRow(videos, "a.mp4").performLongClick();
        listRow(videos, "a.mp4").performClick();
        menuAndConfirm(R.id.tv_delete);
        TestBox.idleUntil("delete a", () -> rows(videos) == 1);
        assertFalse(a.exists());
        assertTrue(b.exists());

        // b is removed from the card without the app knowing, so the box's delete of b fails.
        assertTrue(b.delete());
        listRow(videos, "b.mp4").performLongClick();
        listRow(videos, "b.mp4").performClick();
        menuAndConfirm(R.id.tv_delete);
        // The expected toast is three resource strings joined around the counts 1 and 0, in the
        // order the app builds it. It is matched exactly.
        String failed = videos.getString(R.string.operation_done1) + 1 + videos.getString(R.string.operation_done2)
                + 0 + videos.getString(R.string.operation_done3);
        TestBox.idleUntil("failure toast", () -> ShadowToast.showedToast(failed));
        // The failed delete leaves b in the list, so one row remains.
        assertEquals(1, rows(videos));
    }

    @Test
    public void phoneListDeletesTheSelectedFilesAndCountsThem() throws Exception {
        // Storage permissions are granted first so the app may read and delete phone media.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.install();
        // Two phone videos with timestamps 100 apart, registered through TestMedia.
        File a = TestMedia.add("video", "Movies/a.mp4", 1000, "video/mp4", 1700000000);
        File b = TestMedia.add("video", "Movies/b.mp4", 1000, "video/mp4", 1700000100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainPhoneTV).performClick();
        MyApplication app = MyApplication.getMyApplication();
        // The phone tab loads the application's video list asynchronously, so the category is
        // opened only once both videos are in it.
        TestBox.idleUntil("phone videos", () -> app.getVideoList() != null && app.getVideoList().size() == 2);
        main.findViewById(R.id.mainPhoneVideoLL).performClick();
        Activity videos = openCategory(main);
        TestBox.idleUntil("video list", () -> rows(videos) == 2);

        // Select mode, select all, then delete with confirmation.
        videos.findViewById(R.id.tv_select).performClick();
        videos.findViewById(R.id.tv_select_all).performClick();
        menuAndConfirm(R.id.tv_delete);
        // A main thread slower than the deleting still shows each file's name in turn.
        while (CopyToPhoneTest.progressDialog() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Gives the deleting work a second to run ahead of the main thread, so its updates pile up
        // in the queue.
        Thread.sleep(1000);
        TextView name = CopyToPhoneTest.progressDialog().findViewById(R.id.tv_deleting_name);
        List<String> shown = new ArrayList<>();
        // Drains the queue one task at a time and records the name after each, so every queued
        // update is seen, not only the last one.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            shown.add(name.getText().toString());
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("a.mp4", "b.mp4")));
        // Success count 2, then a full-width comma, then failed count 0, matched exactly against
        // the latest toast.
        String counted = videos.getString(R.string.delete_success) + 2 + "，"
                + videos.getString(R.string.delete_failed) + 0;
        TestBox.idleUntil("delete toast", () -> counted.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.exists());
        assertFalse(b.exists());
        // Both videos are gone from the card and the list.
        assertEquals(0, rows(videos));

        // A later delete scans only its own file again.
        File c = TestMedia.add("video", "Movies/c.mp4", 1000, "video/mp4", 1700000200);
        BrowseCategoryTest.pull(videos.findViewById(R.id.refresh_list));
        // (the media rows of a and b stay: nothing here drops them)
        RecyclerView list = videos.findViewById(R.id.menu_recycler);
        // Three rows, a, b and c, both in the adapter and on screen, before c is selected.
        TestBox.idleUntil("c listed", () -> rows(videos) == 3 && list.getChildCount() == 3);
        // Counts the broadcasts for a before c's delete. An equal count afterwards shows the
        // delete sent none for a.
        long scansOfA = scans(a);
        listRow(videos, "c.mp4").performLongClick();
        listRow(videos, "c.mp4").performClick();
        menuAndConfirm(R.id.tv_delete);
        TestBox.idleUntil("c deleted", () -> rows(videos) == 2 && !c.exists());
        // For example, if a had 2 matching broadcasts before, it must still have 2 after c is
        // deleted.
        assertEquals(scansOfA, scans(a));
    }

    private static long scans(File file) {
        // Counts every broadcast the application has sent so far whose data is the file's file:
        // URI, whatever its action.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Uri.fromFile(file).equals(i.getData())).count();
    }

    @Test
    public void treeBottomBarDownloadsAndDeletesTheMarkedFile() throws Exception {
        TestBox.put("a.txt", 1000);
        TestBox.put("b.txt", 1000);
        // gone.jpg is 3000 bytes, so the download can be awaited by the phone copy's length.
        File boxFile = TestBox.put("gone.jpg", 3000);
        TestBox.put("README", 500);
        // Four files at the card root give four rows in the tree.
        Activity tree = openTree(connectedMain(), 4);
        ListView list = tree.findViewById(R.id.allFileDeviceLV);
        View bar = tree.findViewById(R.id.allFileDeviceBottomBarLL);

        // A long press on a row shows the bottom bar for that marked file.
        longPress(treeRow(tree, "gone.jpg"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        tree.findViewById(R.id.allFileDeviceBottomDownloadLL).performClick();
        // A .jpg is saved under ConstantUtil.PATH_IMAGE.
        File onPhone = new File(ConstantUtil.PATH_IMAGE, "gone.jpg");
        MyApplication app = MyApplication.getMyApplication();
        // Waits both for the full length and for the app's isDownloading flag to drop, so the copy
        // is complete when it is compared.
        TestBox.idleUntil("download", () -> onPhone.length() == 3000 && !app.isDownloading);
        assertTrue(Arrays.equals(Files.readAllBytes(boxFile.toPath()), Files.readAllBytes(onPhone.toPath())));
        // The bar is hidden again once the download ends.
        assertEquals(View.GONE, bar.getVisibility());

        longPress(treeRow(tree, "gone.jpg"));
        tree.findViewById(R.id.allFileDeviceBottomDeleteLL).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Three children after the reload show the tree was read again without gone.jpg.
        TestBox.idleUntil("tree reloaded", () -> list.getChildCount() == 3);
        assertFalse(boxFile.exists());
        // treeRow throws if a row is missing, so these two lines check the other files are still
        // listed.
        treeRow(tree, "a.txt");
        treeRow(tree, "b.txt");
        assertEquals(tree.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());

        // a name without a dot goes with the documents
        longPress(treeRow(tree, "README"));
        tree.findViewById(R.id.allFileDeviceBottomDownloadLL).performClick();
        // Same wait as above: 500 bytes under PATH_DOCUMENT and the download flag cleared.
        TestBox.idleUntil("README", () -> new File(ConstantUtil.PATH_DOCUMENT, "README").length() == 500 && !app.isDownloading);
    }

    /** A listener that writes down each call as name[arguments]. */
    private static <T> T recorder(Class<T> type, List<String> calls) {
        // A dynamic proxy for the interface. For onFinish(268, 0, 1) it records "onFinish[268, 0,
        // 1]"; a call with no arguments records name plus "null", because args is then null.
        // Returning null fits only void or object-returning methods: a primitive return would fail
        // on unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
    }

    @Test
    public void deleteRepliesCountOnlyASecondElementSayingSuccess() throws Exception {
        File a = TestBox.put("DCIM/a.jpg", 10);
        // Sets the shared state to CONNECTED directly instead of running the probe.
        MyApplication.wifiDevice.setState(WifiDevice.State.CONNECTED);
        List<String> calls = new ArrayList<>();
        ImageManager manager = ImageManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setDeviceImageListener(recorder(ImageManager.DeviceImageListener.class, calls));
        // One path that exists and one that does not. The recorded second argument is each path's
        // index in the list: 0 for success, 1 for failure.
        manager.deleteDeviceImages(Arrays.asList("TF_Card/DCIM/a.jpg", "TF_Card/DCIM/none.jpg"));
        TestBox.idleUntil("both replies", () -> calls.contains("onDeviceDeleteSuccess[TF_Card/DCIM/a.jpg, 0]")
                && calls.contains("onDeviceDeleteFailure[TF_Card/DCIM/none.jpg, 1]"));
        assertFalse(a.exists());

        // A reply without its second element, then no reply at all, are failures of that file.
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        List<String> replies = new ArrayList<>();
        DeviceDeleteResponse response = recorder(DeviceDeleteResponse.class, replies);
        // The box is stopped so its port on the wifibox.host address, 8082, is free for a server
        // that always answers with the one-element array below.
        box.stop();
        HttpServer device = HttpServer.create(new InetSocketAddress(System.getProperty("wifibox.host"), 8082), 0);
        device.createContext("/", ex -> {
            byte[] body = "[{\"ret\":\"success\"}]".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        device.start();
        DeviceDeleteRequest.deleteFiles(new Object(), queue, Collections.singletonList("TF_Card/b.jpg"), response);
        // Each one-file request is expected to produce two calls, an error and then a finish.
        TestBox.idleUntil("short reply", () -> replies.size() == 2);
        // With the server stopped, the next request gets no reply at all.
        device.stop(0);
        DeviceDeleteRequest.deleteFiles(new Object(), queue, Collections.singletonList("TF_Card/b.jpg"), response);
        TestBox.idleUntil("no reply", () -> replies.size() == 4);
        // An empty list is expected to report its error at once with no onFinish, which is why
        // replies is read without waiting and totals 5.
        DeviceDeleteRequest.deleteFiles(new Object(), queue, Collections.<String>emptyList(), response);
        assertTrue(replies.get(0), replies.get(0).startsWith("onError[267, 0, 1, "));
        assertEquals("onFinish[268, 0, 1]", replies.get(1));
        assertTrue(replies.get(2), replies.get(2).startsWith("onError[267, 0, 1, "));
        assertEquals("onFinish[268, 0, 1]", replies.get(3));
        assertEquals("onError[269, -1, -1, Delete File NOT EXIST]", replies.get(4));
        assertEquals(5, replies.size());
    }

    @Test
    public void treeOpensAFileOfOtherTypeOnlyOnceDownloaded() throws Exception {
        TestBox.put("a.txt", 100);
        File onBox = TestBox.put("pic.bmp", 3000);
        File gone = TestBox.put("gone.bmp", 3000);
        // The permissions granted before the splash screen is run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET, Manifest.permission.KILL_BACKGROUND_PROCESSES,
                Manifest.permission.RESTART_PACKAGES);
        Activity splash = Robolectric.buildActivity(SpActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // The started intent goes into a one-element array because the lambda can only capture
        // effectively final locals.
        TestBox.idleUntil("splash", () -> (started[0] = nextStarted(splash)) != null);
        // The main screen is built from the intent the splash screen started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        TestBox.idleUntil("box connected", () -> MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED);
        Activity tree = openTree(main, 3);

        // Clicking a .bmp first downloads it, then starts ACTION_VIEW on a fileprovider content
        // URI for the local copy under MK_file.
        treeRow(tree, "pic.bmp").performClick();
        TestBox.idleUntil("viewer", () -> (started[0] = nextStarted(tree)) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("content://com.drarebex.wifispace.fileprovider/external/MK_file/pic.bmp",
                started[0].getData().toString());
        File local = new File(Environment.getExternalStorageDirectory(), "MK_file/pic.bmp");
        assertTrue(Arrays.equals(Files.readAllBytes(onBox.toPath()), Files.readAllBytes(local.toPath())));

        // gone.bmp is removed from the card, so its download fails.
        assertTrue(gone.delete());
        treeRow(tree, "gone.bmp").performClick();
        String failed = tree.getString(R.string.downshibai);
        TestBox.idleUntil("failure toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // After the failed download, no viewer is started.
        assertNull(nextStarted(tree));
    }
}
