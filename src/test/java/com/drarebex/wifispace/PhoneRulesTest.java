/*
 * Tests the data rules behind the phone screens without opening the screens: PhoneDocumentTask's
 * file scan, PhoneImageTask's grouping of media rows into folders, and PhoneImageAdapter's
 * grouping of photos by day. The two tasks run asynchronously and hand their lists to a callback,
 * so each test collects into a local list and waits with TestBox.idleUntil until it is filled.
 * Documents are real files written under ConstantUtil.PATH_DOCUMENT inside one temporary phone
 * storage, and images come from rows added through TestMedia. The grid is fed PhoneImage entries
 * with fixed times.
 */
package com.drarebex.wifispace;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.drarebex.wifispace.adapter.PhoneImageAdapter;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.ImageInfo;
import com.drarebex.wifispace.entity.PhoneDocument;
import com.drarebex.wifispace.entity.PhoneImage;
import com.drarebex.wifispace.model.PhoneDocumentTask;
import com.drarebex.wifispace.model.PhoneImageTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the phone screens rest on: document kinds and dates, photo folders, day groups. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRulesTest {
    /**
     * Named with the process id so that separate test processes get separate directories. It is
     * static so every test of the class sees the same path.
     */
    private static final File PHONE = new File(System.getProperty("java.io.tmpdir"), "phone-rules-" + ProcessHandle.current().pid());
    /**
     * Rounded down to whole seconds so that modification times survive a file system that keeps
     * only seconds, and the dates compare exactly.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;

    @Before
    public void setUp() throws Exception {
        TestBox.freshProcess();
        // One phone storage for the whole class: the app keeps the path it saw first (ConstantUtil).
        ShadowEnvironment.setExternalStorageDirectory(PHONE.toPath());
        // Fails early if ConstantUtil fixed its paths under some other storage directory.
        assertTrue(ConstantUtil.PATH_DOCUMENT.startsWith(PHONE.getPath()));
    }

    private static File document(String name, long modifiedMillis) throws Exception {
        // Each file is 100 bytes. Its date is set after the write, which would otherwise stamp it
        // with the current time.
        File file = TestBox.write(new File(ConstantUtil.PATH_DOCUMENT, name), 100);
        file.setLastModified(modifiedMillis);
        return file;
    }

    @Test
    public void documentsAreKnownKindsNewestFirstWithIcons() throws Exception {
        // The 1000 ms steps fix the expected order. photo.jpg is the newest file but not a
        // document kind, and old.pdf is a folder named like a document.
        document("notes.txt", now - 3000);
        document("Report.PDF", now - 1000);
        document("work/plan.docx", now - 2000);
        document("photo.jpg", now);
        document("old.pdf/sheet.xls", now - 4000);
        List<PhoneDocument> found = new ArrayList<>();
        // found::addAll is the callback, and the wait ends once it has delivered a non-empty list.
        new PhoneDocumentTask(RuntimeEnvironment.getApplication(), found::addAll).execute();
        TestBox.idleUntil("document scan", () -> !found.isEmpty());

        List<String> titles = new ArrayList<>();
        List<String> kinds = new ArrayList<>();
        List<Long> dates = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        for (PhoneDocument d : found) {
            titles.add(d.getTitle());
            kinds.add(d.getType());
            dates.add(d.getDate());
            icons.add(d.getBitmap());
        }
        // Folders are walked, not listed; other kinds are left out; the kind ignores case, the
        // icon does not.
        assertEquals(Arrays.asList("Report.PDF", "plan.docx", "notes.txt", "sheet.xls"), titles);
        assertEquals(Arrays.asList("pdf", "docx", "txt", "xls"), kinds);
        // Dates come back as the modification times set above, newest first.
        assertEquals(Arrays.asList(now - 1000, now - 2000, now - 3000, now - 4000), dates);
        assertEquals(Arrays.asList(0, R.drawable.icon_doc, R.drawable.icon_txt, 0), icons);
    }

    /** A media provider that gives no cursor. */
    public static class NoCursor extends TestMedia.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returning null takes the query code down its path with no cursor to read.
            return null;
        }
    }

    @Test
    public void documentQueryWithoutACursorFindsNothing() {
        // Registered under the media authority so the task's query reaches NoCursor. The test
        // passes as long as getDocumentListData returns without throwing; the callback can be null
        // because execute() is never called.
        Robolectric.setupContentProvider(NoCursor.class, "media");
        new PhoneDocumentTask(RuntimeEnvironment.getApplication(), null).getDocumentListData();
    }

    @Test
    public void imagesAreGroupedByFolderNewestFirst() throws Exception {
        TestMedia.install();
        // Two folders are named Camera under different parents, and c.jpg with 500 is added after
        // a.jpg with 400, so newest first differs from insertion order.
        TestMedia.add("images", "DCIM/Camera/a.jpg", 10, "image/jpeg", 400);
        TestMedia.add("images", "Pictures/Camera/b.jpg", 10, "image/jpeg", 300);
        TestMedia.add("images", "DCIM/Camera/c.jpg", 10, "image/jpeg", 500);
        TestMedia.add("images", "Download/d.png", 10, "image/png", 100);
        List<ImageInfo> folders = new ArrayList<>();
        new PhoneImageTask(RuntimeEnvironment.getApplication(), folders::addAll).execute();
        TestBox.idleUntil("image scan", () -> !folders.isEmpty());

        String root = Environment.getExternalStorageDirectory().getPath();
        // Two folders of one name stay apart; a folder's cover is its newest image.
        assertEquals(3, folders.size());
        assertEquals(root + "/DCIM/Camera", folders.get(0).getPath());
        assertEquals("Camera", folders.get(0).getName());
        assertEquals(Arrays.asList(root + "/DCIM/Camera/c.jpg", root + "/DCIM/Camera/a.jpg"),
                folders.get(0).getImagePaths());
        // Ids follow insertion order, so c.jpg, the third row added, is media/3 and becomes the
        // cover.
        assertEquals("content://media/external/images/media/3", folders.get(0).getDisplayImageUri());
        assertEquals(Arrays.asList("content://media/external/images/media/3", "content://media/external/images/media/1"),
                folders.get(0).getImageUris());
        assertEquals(root + "/Pictures/Camera", folders.get(1).getPath());
        assertEquals("Download", folders.get(2).getName());
        assertEquals(1, folders.get(2).getImagePaths().size());
    }

    @Test
    public void photoGridStartsAGroupOnEachNewDay() throws Exception {
        // Nine photos, already newest first: six on 3 May, one on 2 May and two on 30 April.
        ImageInfo folder = new ImageInfo("/sdcard/DCIM/Camera");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String[] times = {"2024-05-03 23:00", "2024-05-03 20:00", "2024-05-03 12:00", "2024-05-03 09:00",
                "2024-05-03 08:00", "2024-05-03 00:10", "2024-05-02 12:00", "2024-04-30 18:00", "2024-04-30 07:00"};
        for (int i = 0; i < times.length; i++) {
            folder.imageList.add(new PhoneImage(i + ".jpg", "/sdcard/DCIM/Camera/" + i + ".jpg",
                    "content://media/external/images/media/" + i, day.parse(times[i]).getTime()));
        }
        // A null context is enough for the type and index queries used here.
        PhoneImageAdapter grid = new PhoneImageAdapter(null, folder);
        List<Integer> kinds = new ArrayList<>();
        for (int i = 0; i < grid.getItemCount(); i++) {
            kinds.add(grid.getItemViewType(i));
        }
        int g = ConstantUtil.GROUP_ITEM, first = ConstantUtil.NORMAL_ITEM1, more = ConstantUtil.NORMAL_ITEM2;
        // A day's first photo heads its group; the next three share its row, later ones wrap.
        assertEquals(Arrays.asList(g, first, first, first, more, more, g, g, first), kinds);
        // Photo 5 is the sixth photo of 3 May, so its index is 5; photo 8 is the second of 30
        // April, so 1.
        assertEquals(5, grid.getIndexInGroup(5));
        assertEquals(1, grid.getIndexInGroup(8));
        // typed again, backwards, as the grid scrolls back up: the group starts stay as they were
        for (int i = grid.getItemCount() - 1; i > 0; i--) {
            grid.getItemViewType(i);
        }
        // groupNumList holds each group's running end: 6 after 3 May, 7 after 2 May, 9 after 30
        // April. Reading it by reflection checks that typing the rows in reverse added no extra
        // starts.
        Field starts = PhoneImageAdapter.class.getDeclaredField("groupNumList");
        starts.setAccessible(true);
        assertEquals(Arrays.asList(6, 7, 9), starts.get(grid));

        // Deleting the only photo of 2 May regroups the rest and clears the selection.
        folder.selectedImages.add(folder.imageList.get(6));
        // Photo 6 is selected first so the test can see that the delete also clears the selection.
        grid.refreshAfterDelete(Collections.singletonList(folder.imageList.get(6)));
        assertEquals(8, grid.getItemCount());
        assertTrue(folder.selectedImages.isEmpty());
        // With 2 May gone, old photo 7 moves to index 6 and heads the 30 April group, and the
        // remaining photo follows it at index 1 in the group.
        assertEquals(g, grid.getItemViewType(6));
        assertEquals(0, grid.getIndexInGroup(6));
        assertEquals(1, grid.getIndexInGroup(7));
    }
}
