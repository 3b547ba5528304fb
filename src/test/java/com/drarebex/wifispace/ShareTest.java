package com.drarebex.wifispace;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.wifispace.activity.CategoryActivity;
import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.WifiDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing files from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void boxFileIsDownloadedThenSharedThroughTheFileProvider() throws Exception {
        TestBox.start();
        // The returned File is the box-side copy, kept so its bytes can be compared with the
        // downloaded copy at the end.
        File onBox = TestBox.put("Movies/a.mp4", 2000);
        TestBox.put("Movies/b.mp4", 2000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device state changes only when HTTP replies are handled on the main looper, which
        // idleUntil keeps idling for up to 20 s.
        TestBox.idleUntil("box connected", () -> MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED);
        main.findViewById(R.id.mainDeviceVideoLL).performClick();
        // Under Robolectric the click only records the intent, so the category screen is built
        // from it here.
        Activity videos = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        RecyclerView list = videos.findViewById(R.id.menu_recycler);
        // The rows exist only after the listing reply has been handled, so reading them earlier
        // would fail on getChildAt.
        TestBox.idleUntil("box videos", () -> list.getChildCount() == 2);
        View row = list.getChildAt(0).findViewById(R.id.swipe_click);
        TextView name = list.getChildAt(0).findViewById(R.id.tv_item_bean_name);
        assertEquals("a.mp4", name.getText().toString());

        row.performLongClick();
        row.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_share).performClick();
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // hands each recorded intent out only once.
        Intent[] chooser = new Intent[1];
        TestBox.idleUntil("chooser", () -> (chooser[0] = shadowOf(videos).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.drarebex.wifispace.fileprovider/external/Device_Video/a.mp4", stream.toString());
        byte[] boxBytes = Files.readAllBytes(onBox.toPath());
        // The shared file is the local copy under ConstantUtil.PATH_VIDEO, and it must equal the
        // 2000 bytes served by the box.
        assertArrayEquals(boxBytes, Files.readAllBytes(new File(ConstantUtil.PATH_VIDEO, "a.mp4").toPath()));
        // The query goes through the app's FileProvider, so the display name and size come from
        // the local copy.
        Cursor shared = videos.getContentResolver().query(stream, null, null, null, null);
        assertTrue(shared.moveToFirst());
        assertEquals("a.mp4", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(2000, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        shared.close();
    }
}
