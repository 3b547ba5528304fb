/*
 * Checks the rules behind device browsing directly, without the screens. A recursive ls-style
 * listing reply is split into video, image, music and document lists, and a MIME type and name map
 * to an entry kind. The tests also cover how the folder tree is fetched and ordered, how sizes are
 * formatted, and how an extension maps to a category number. Most tests call static helpers with
 * literal input. The tree test alone starts the box and drives the controller, receiving its
 * result as a message on the main looper.
 */
package com.drarebex.wifispace;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.controller.AllFileController;
import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.entity.DeviceAllFile;
import com.drarebex.wifispace.entity.DeviceDocument;
import com.drarebex.wifispace.entity.DeviceImage;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.entity.DeviceVideo;
import com.drarebex.wifispace.model.DeviceAllFileRequest;
import com.drarebex.wifispace.model.DeviceFileClassify;
import com.drarebex.wifispace.util.FileTypeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The rules the device browsing rests on. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    @Before
    public void setUp() throws Exception {
        TestBox.freshProcess();
    }

    @Test
    public void getListReplyIsSortedByExtensionSizeAndDate() {
        // The current month gives one entry the recent ls form, with a time instead of a year,
        // which must be read as this year.
        Calendar now = Calendar.getInstance();
        String month = new SimpleDateFormat("MMM", Locale.US).format(now.getTime());
        // Two directory blocks, each headed by its path and a colon. Result paths start at
        // TF_Card, so the /media/card prefix is dropped.
        String reply = "/media/card/TF_Card:\n"
                + "total 9\n"
                + "drwxr-xr-x    3 root     root          4096 Mar  5 12:30 DCIM\n"
                + "-rw-r--r--    1 root     root       1536000 Mar  5  2021 song  one.mp3\n"
                + "-rw-r--r--    1 root     root         20480 Jan 12  2015 notes.TXT\n"
                + "-rw-r--r--    1 root     root             0 Jan 12  2015 empty.txt\n"
                + "-rw-r--r--    1 root     root          5000 Jan 12  2015 clip.MKV\n"
                + "-rw-r--r--    1 root     root          7000 " + month + "  1 09:05 new.mp4\n"
                + "-rw-r--r--    1 root     root         10239 Jan 12  2015 icon.png\n"
                + "-rw-r--r--    1 root     root         10240 Feb  1  2016 ok.png\n"
                + "-rw-r--r--    1 root     root         50000 Feb  1  2016 setup.zip\n"
                + "\n"
                + "/media/card/TF_Card/DCIM:\n"
                + "total 1\n"
                + "-rw-r--r--    1 root     root        245760 Mar  5  2016 my pic.jpg\n";
        Map<String, List> kinds = DeviceFileClassify.getAllKindOfFile(reply);

        List<DeviceVideo> videos = kinds.get("video");
        // Both .mp4 and upper-case .MKV count as video, and the newer file comes first.
        assertEquals(2, videos.size());
        assertEquals("new.mp4", videos.get(0).getName());
        assertEquals(now.get(Calendar.YEAR) + "|" + month + "|1|09:05", videos.get(0).getYear() + "|"
                + videos.get(0).getMonth() + "|" + videos.get(0).getDay() + "|" + videos.get(0).getTime());
        assertEquals("TF_Card/clip.MKV", videos.get(1).getPath());

        List<DeviceImage> images = kinds.get("image");
        // icon.png at 10239 bytes is absent while ok.png at 10240 is kept, so images under 10 KB
        // are left out.
        assertEquals(2, images.size());
        assertEquals("TF_Card/DCIM/my pic.jpg", images.get(0).getPath());
        assertEquals("ok.png", images.get(1).getName());

        List<DeviceMusic> music = kinds.get("music");
        assertEquals(1, music.size());
        // The double space in the name is kept, so a name is the rest of the line after the date
        // column.
        assertEquals("TF_Card/song  one.mp3", music.get(0).getPath());
        assertEquals(1536000, music.get(0).getSize());
        // An entry given with a year instead of a time reports its time as 00:00.
        assertEquals("2021|00:00", music.get(0).getYear() + "|" + music.get(0).getTime());

        List<DeviceDocument> documents = kinds.get("document");
        // empty.txt with 0 bytes is dropped and setup.zip is not a document; the TXT extension
        // matches regardless of case.
        assertEquals(1, documents.size());
        assertEquals("notes.TXT", documents.get(0).getName());

        // An empty reply still yields all four kinds as keys.
        assertEquals(4, DeviceFileClassify.getAllKindOfFile("").size());
    }

    @Test
    public void listingTypesGiveTheKindOfEachEntry() {
        assertEquals(DeviceAllFile.Type.FOLDER, DeviceAllFileRequest.setTypes("DCIM", "Directory"));
        assertEquals(DeviceAllFile.Type.VIDEO, DeviceAllFileRequest.setTypes("a.mkv", "video/x-matroska"));
        assertEquals(DeviceAllFile.Type.IMAGE, DeviceAllFileRequest.setTypes("a.png", "image/png"));
        assertEquals(DeviceAllFile.Type.MUSIC, DeviceAllFileRequest.setTypes("a.flac", "audio/flac"));
        assertEquals(DeviceAllFile.Type.DOC, DeviceAllFileRequest.setTypes("a.txt", "text/plain"));
        assertEquals(DeviceAllFile.Type.DOC, DeviceAllFileRequest.setTypes("a.zip", "application/zip"));
        // application types are corrected by the name
        assertEquals(DeviceAllFile.Type.VIDEO, DeviceAllFileRequest.setTypes("a.rmvb", "application/octet-stream"));
        assertEquals(DeviceAllFile.Type.VIDEO, DeviceAllFileRequest.setTypes("a.vob", "application/octet-stream"));
        assertEquals(DeviceAllFile.Type.MUSIC, DeviceAllFileRequest.setTypes("a.ape", "application/octet-stream"));
        // An unknown non-application type with an unknown extension gives UNKNOWN.
        assertEquals(DeviceAllFile.Type.UNKNOWN, DeviceAllFileRequest.setTypes("a.x", "chemical/x-xyz"));
    }

    @Test
    public void treeDescendsIntoTheCardAndOrdersFoldersFirstByPinyin() throws Exception {
        TestBox.start();
        // a card whose only entry is a folder with the card's name: the tree opens that folder
        for (String folder : new String[]{"音乐", "Books", "阿文"}) {
            new File(TestBox.CARD, "TF_Card/" + folder).mkdirs();
        }
        for (String file : new String[]{"B.txt", "a.txt", "中.txt"}) {
            TestBox.put("TF_Card/" + file, 10);
        }
        // Set by hand, because no main screen or probe runs in this test to set them.
        MyApplication.getMyApplication().setRootName("/TF_Card/");
        DeviceCtrl.tfCardName = "TF_Card";
        final List<Integer> messages = new ArrayList<>();
        AllFileController controller = AllFileController.getInstance(RuntimeEnvironment.getApplication());
        controller.getAllFileDevice(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        TestBox.idleUntil("listing", () -> !messages.isEmpty());
        // Exactly one message arrives, with what equal to 1.
        assertEquals(Arrays.asList(1), messages);
        // list_path holds the folder entered: the root plus the card-named folder, joined with a
        // double slash.
        assertEquals(Arrays.asList("/TF_Card//TF_Card/"), controller.list_path);
        List<String> titles = new ArrayList<>();
        for (DeviceAllFile f : MyApplication.getMyApplication().getAllFileSbList()) {
            titles.add(f.getTitle());
        }
        // Folders come before files, and each group is in pinyin order with Latin names compared
        // regardless of case, so a.txt precedes B.txt.
        assertEquals(Arrays.asList("阿文", "Books", "音乐", "a.txt", "B.txt", "中.txt"), titles);
    }

    @Test
    public void sizesKeepTheirHundredths() {
        // 1076 KB is 1.0508 MB, shown as 1.05MB; the GB case is the same ratio one unit up.
        assertEquals("1.05MB", DeviceFileClassify.getSize(1076L * 1024));
        assertEquals("1.05GB", DeviceFileClassify.getSize(1076L * 1024 * 1024));
    }

    @Test
    public void fileCategoryFollowsTheExactExtension() {
        // Each category is a small number keyed on the exact lower-case extension, dot included.
        assertEquals(1, FileTypeUtil.judgeFileCategory(".jpeg"));
        assertEquals(2, FileTypeUtil.judgeFileCategory(".mkv"));
        assertEquals(3, FileTypeUtil.judgeFileCategory(".flac"));
        assertEquals(4, FileTypeUtil.judgeFileCategory(".pdf"));
        // anything else, upper case included, is "other"
        assertEquals(6, FileTypeUtil.judgeFileCategory(".JPG"));
        // zip is also 6, so 6 covers any extension not listed.
        assertEquals(6, FileTypeUtil.judgeFileCategory(".zip"));
    }
}
