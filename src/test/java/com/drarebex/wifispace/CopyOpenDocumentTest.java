/*
 * Runs an open of a box document from the document list twice under Robolectric. In the first run
 * the file is removed from the card after the list was read, so the failure toast shows, the
 * loading dialog closes and no activity starts. In the second run the file is restored, and a
 * LoadingDialog shows until a VIEW intent starts with a content URI from the app's file provider
 * and a read grant, and the downloaded copy matches the card.
 */
package com.drarebex.wifispace;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.drarebex.wifispace.activity.CategoryActivity;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import wifibox.WifiBox;

import static com.drarebex.wifispace.CopyToPhoneTest.assertSameBytes;
import static com.drarebex.wifispace.CopyToPhoneTest.connect;
import static com.drarebex.wifispace.CopyToPhoneTest.find;
import static com.drarebex.wifispace.CopyToPhoneTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening a box document from the document list. A class of its own: the app fixes its download
 * folders (ConstantUtil) once per process, while the host gives each test its own external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyOpenDocumentTest {

    @Test
    public void documentFromTheListIsDownloadedAndOpenedThroughTheFileProvider() throws Exception {
        WifiBox box = TestBox.start();
        TestMedia.install();
        TestBox.put("Docs/report.pdf", 50000);
        CategoryActivity list = open(connect(box), R.id.mainDeviceFileLL);
        // Lets the list load its rows before the card is changed under it.
        TestBox.idleFor(200);
        // Gone from the card since the list was read: the download fails, nothing opens.
        new File(TestBox.CARD, "Docs/report.pdf").delete();
        // find returns the first view with that id, so this taps the first row of the list.
        find(list.findViewById(R.id.menu_recycler), R.id.swipe_click).performClick();
        TestBox.idleUntil("failure toast", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Idles further so the loading dialog has time to close before it is checked.
        TestBox.idleFor(200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Puts the file back on the card so the second tap can download it.
        TestBox.put("Docs/report.pdf", 50000);
        find(list.findViewById(R.id.menu_recycler), R.id.swipe_click).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        TestBox.idleUntil("viewer started", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.drarebex.wifispace.fileprovider", uri.getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The download lands in Device_Document, so the URI path ends with that folder and the
        // file name.
        assertTrue(uri.getPath(), uri.getPath().endsWith("/Device_Document/report.pdf"));
        assertSameBytes("Docs/report.pdf", new File(ConstantUtil.PATH_DOCUMENT, "report.pdf"));
        assertFalse(loading.isShowing());
    }
}
