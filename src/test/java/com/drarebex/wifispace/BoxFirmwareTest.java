/*
 * Runs the firmware update from SettingActivity against a WifiBox whose version, internet link and
 * card capacity each test sets, with the offered firmware as a file in TestBox.FIRMWARE. A click
 * on the update row checks the offered version, an accepted offer downloads the file to external
 * storage and uploads it to the box's card, and an update_mode alert follows. The tests cover the
 * full path, the version comparison and the failures at each step.
 */
package com.drarebex.wifispace;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import com.drarebex.wifispace.application.MyApplication;

import com.drarebex.wifispace.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import wifibox.WifiBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Firmware update from SettingActivity: check, download, upload to the box, update. */
@RunWith(RobolectricTestRunner.class)
public class BoxFirmwareTest {
    private WifiBox box;

    /** A fresh process; a box at boxVersion, with internet, the firmware server offering newest; Settings open. */
    private SettingActivity settings(String boxVersion, String newest) throws Exception {
        TestBox.freshProcess();
        box = TestBox.start();
        // The box's version, and staConnected for whether the box has internet.
        box.version = boxVersion;
        box.staConnected = true;
        // A 300000 byte file named after the version is what the firmware server offers.
        TestBox.write(new File(TestBox.FIRMWARE, "wifidisk_" + newest + ".bin"), 300000);
        return BoxDeviceManageTest.settings();
    }

    /** The latest alert (not a progress dialog), once one with this message is showing; null if none. */
    private static AlertDialog alert(SettingActivity s, int message) {
        Dialog d = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is excluded explicitly.
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                && s.getString(message).equals(shadowOf((AlertDialog) d).getMessage().toString()) ? (AlertDialog) d : null;
    }

    private static void accept(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // TestBox.idleFor(0) then lets the work the click posted run.
        TestBox.idleFor(0);
    }

    @Test
    public void newFirmwareIsDownloadedUploadedAndInstalled() throws Exception {
        SettingActivity s = settings("V1.0.3", "V1.0.4");
        s.findViewById(R.id.rl_firmware_update).performClick();
        TestBox.idleUntil("offer", () -> alert(s, R.string.find_new_firmware) != null);
        accept(alert(s, R.string.find_new_firmware));
        // The update_mode alert only comes after the download and the upload.
        TestBox.idleUntil("update dialog", () -> alert(s, R.string.update_mode) != null);

        // The download keeps the offered name and size in external storage.
        assertEquals(300000, new File(Environment.getExternalStorageDirectory(), "wifidisk_V1.0.4.bin").length());
        // The upload puts the same file on the box's card.
        assertEquals(300000, new File(TestBox.CARD, "wifidisk_V1.0.4.bin").length());
        ProgressDialog uploading = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            uploading = d instanceof ProgressDialog ? (ProgressDialog) d : uploading;
        }
        // The last progress dialog shown, the upload's, reached 100.
        assertEquals(100, uploading.getProgress());
        assertEquals("V1.0.4", box.version);
    }

    /** Versions compare part by part as numbers; the box's own version or an older one is "newest". */
    @Test
    public void versionComparison() throws Exception {
        SettingActivity s = settings("V1.0.0", "V1.0.0");
        // Comparing 9 and 10 as numbers offers an update, where comparing them as text would not;
        // an equal or older offer counts as newest.
        String[][] cases = {{"V1.0.9", "V1.0.10", "offer"}, {"V1.0.4", "V1.0.4", "newest"}, {"V1.0.10", "V1.0.9", "newest"}};
        for (String[] c : cases) {
            box.version = c[0];
            // Only one firmware file is left, so the server offers just this case's version.
            for (File f : TestBox.FIRMWARE.listFiles()) {
                f.delete();
            }
            TestBox.write(new File(TestBox.FIRMWARE, "wifidisk_" + c[1] + ".bin"), 1000);
            // MainActivity's next probe, 30 s on, reads the box's version.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            TestBox.idleUntil("version " + c[0], () -> c[0].equals(MyApplication.wifiDevice.getVersion()));

            ShadowToast.reset();
            s.findViewById(R.id.rl_firmware_update).performClick();
            TestBox.idleUntil(c[0] + " vs " + c[1], () -> ShadowToast.getTextOfLatestToast() != null
                    || alert(s, R.string.find_new_firmware) != null);
            if (c[2].equals("offer")) {
                // An offer shows the alert and no toast.
                assertNull(c[0] + " vs " + c[1], ShadowToast.getTextOfLatestToast());
                // Declining closes the offer before the next case.
                alert(s, R.string.find_new_firmware).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                TestBox.idleFor(0);
            } else {
                assertEquals(c[0] + " vs " + c[1], s.getString(R.string.is_newest), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** No internet on the box: no check. A failed download stops there: nothing is uploaded. */
    @Test
    public void noInternetAndFailedDownload() throws Exception {
        SettingActivity s = settings("V1.0.3", "V1.0.4");
        // Without internet on the box the check stops with the net_work_disabled toast.
        box.staConnected = false;
        s.findViewById(R.id.rl_firmware_update).performClick();
        TestBox.idleUntil("no internet", () -> s.getString(R.string.net_work_disabled).equals(ShadowToast.getTextOfLatestToast()));

        box.staConnected = true;
        s.findViewById(R.id.rl_firmware_update).performClick();
        TestBox.idleUntil("offer", () -> alert(s, R.string.find_new_firmware) != null);
        // Removing the file after the offer makes the download fail.
        assertTrue(new File(TestBox.FIRMWARE, "wifidisk_V1.0.4.bin").delete());
        accept(alert(s, R.string.find_new_firmware));
        TestBox.idleUntil("download error", () -> s.getString(R.string.download_err).equals(ShadowToast.getTextOfLatestToast()));
        // After a further second every dialog is closed.
        TestBox.idleFor(1000);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        assertFalse(new File(TestBox.CARD, "wifidisk_V1.0.4.bin").exists());
        assertEquals("V1.0.3", box.version);

        // An upload the full card refuses stops too: no update.
        TestBox.write(new File(TestBox.FIRMWARE, "wifidisk_V1.0.4.bin"), 300000);
        // A capacity of 1 byte makes the box refuse the upload.
        box.capacityBytes = 1;
        s.findViewById(R.id.rl_firmware_update).performClick();
        TestBox.idleUntil("offer", () -> alert(s, R.string.find_new_firmware) != null);
        accept(alert(s, R.string.find_new_firmware));
        TestBox.idleUntil("upload error", () -> s.getString(R.string.upload_failure).equals(ShadowToast.getTextOfLatestToast()));
        // No update_mode alert follows a refused upload.
        assertNull(alert(s, R.string.update_mode));
        assertEquals("V1.0.3", box.version);
    }
}
