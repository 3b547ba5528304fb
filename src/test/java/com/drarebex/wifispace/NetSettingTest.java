/*
 * Checks the settings screen and the screens reached from it. Every test starts from the state
 * fresh() sets up: phone wifi SSID WiFiBox, external storage mounted, and 1.5 MB of cache split
 * over the internal and external cache directories. The cache size shown, cleared and reported
 * below derives from those two files. Tests that need the box start one with TestBox and, for
 * screens opened directly, run NetInternetTest.probe() so that MyApplication.wifiDevice is filled.
 * A started screen is followed by reading the shadow's next started Intent and building that
 * activity with Robolectric.
 */
package com.drarebex.wifispace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.drarebex.wifispace.activity.HelpnoteFiveActivity;
import com.drarebex.wifispace.activity.HelpnoteFourActivity;
import com.drarebex.wifispace.activity.HelpnoteOneActivity;
import com.drarebex.wifispace.activity.HelpnoteThreeActivity;
import com.drarebex.wifispace.activity.HelpnoteTwoActivity;
import com.drarebex.wifispace.activity.HelpnotesActivity;
import com.drarebex.wifispace.activity.InternetActivity;
import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.activity.SettingActivity;
import com.drarebex.wifispace.activity.SettingDataTestActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.entity.WifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

import wifibox.WifiBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the overview, clearing the cache, the help notes and the unlinked debug screen. */
@RunWith(RobolectricTestRunner.class)
public class NetSettingTest {
    /**
     * The test application, set again in fresh() for each test.
     */
    private Application app;

    @Before
    public void fresh() throws Exception {
        TestBox.freshProcess();
        app = RuntimeEnvironment.getApplication();
        // Mounted so that getExternalCacheDir() yields a directory for the second cache file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The screens show this SSID wrapped in double quotes, as the assertions expect.
        shadowOf(info).setSSID("WiFiBox");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // 1024 KB plus 512 KB gives 1.5 MB, shown as 1.50MB. One file sits in a glide subfolder of
        // the internal cache and one in the external cache, so both directories count.
        TestBox.write(new File(app.getCacheDir(), "glide/a"), 1024 * 1024);
        TestBox.write(new File(app.getExternalCacheDir(), "b"), 512 * 1024);
    }

    /** Job 3: from the main screen of a connected box; phone wifi, uplink, firmware, cache, app version; back. */
    @Test
    public void settingsOverview() throws Exception {
        TestMedia.install();
        WifiBox box = TestBox.start();
        // Set before MainActivity starts, so the connected box reports this firmware and this
        // uplink.
        box.version = "V2.5.1";
        box.staSsid = "HomeNet";
        box.staConnected = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBox.idleUntil("connected", () -> MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED);
        main.findViewById(R.id.mainSettingIV).performClick();
        // The Intent for the settings screen is read from the application's shadow and used to
        // build SettingActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        // Each row has a different source: the phone's wifi, the box's uplink and firmware, the
        // cache files written in fresh(), and the app version.
        assertEquals("\"WiFiBox\"", text(setting, R.id.settingWifiTV));
        assertEquals("HomeNet", text(setting, R.id.tv_connected_internet));
        assertEquals("V2.5.1", text(setting, R.id.tv_firmware_version));
        assertEquals("1.50MB", text(setting, R.id.settingClearCacheTV));
        assertEquals("v1.0.1", text(setting, R.id.tv_app_version));
        setting.findViewById(R.id.settingBackLL).performClick();
        assertTrue(setting.isFinishing());
    }

    /** Job 4: the confirm dialog; cancel keeps the cache, ok empties it and shows 0MB. */
    @Test
    public void clearCache() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // No box is running in this test, so the firmware row shows the nolianjie string.
        assertEquals(app.getString(R.string.nolianjie), text(setting, R.id.tv_firmware_version));
        assertEquals("1.50MB", text(setting, R.id.settingClearCacheTV));

        setting.findViewById(R.id.settingClearCacheRL).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.is_clear_cash), shadowOf(dialog).getMessage().toString());
        // In this dialog the positive button carries the cancel text. Clicking it must close the
        // dialog and leave both the file and the shown size unchanged.
        assertEquals(app.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the dialog and the files
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(new File(app.getCacheDir(), "glide/a").exists());
        assertEquals("1.50MB", text(setting, R.id.settingClearCacheTV));

        setting.findViewById(R.id.settingClearCacheRL).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button confirms: both cache directories end up empty and the row reads 0MB.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals(0, app.getExternalCacheDir().list().length);
        assertEquals("0MB", text(setting, R.id.settingClearCacheTV));
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }

    /** Job 6: the help list from settings, each of its five pages and their backs, the list's back. */
    @Test
    public void helpNotes() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.settingHelpNotesRL).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        HelpnotesActivity notes = Robolectric.buildActivity(HelpnotesActivity.class, intent).setup().get();
        // The three arrays are parallel: list row i must open page i, and that page's back row i
        // must finish it.
        int[] rows = {R.id.helpnote1LL, R.id.helpnote2LL, R.id.helpnote3LL, R.id.helpnote4LL, R.id.helpnote5LL};
        int[] backs = {R.id.helpnote1BackLL, R.id.helpnote2BackLL, R.id.helpnote3BackLL, R.id.helpnote4BackLL,
                R.id.helpnote5BackLL};
        Class<?>[] pages = {HelpnoteOneActivity.class, HelpnoteTwoActivity.class, HelpnoteThreeActivity.class,
                HelpnoteFourActivity.class, HelpnoteFiveActivity.class};
        for (int i = 0; i < 5; i++) {
            notes.findViewById(rows[i]).performClick();
            Intent started = shadowOf(notes).getNextStartedActivity();
            assertEquals(pages[i].getName(), started.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity page = Robolectric.buildActivity((Class<Activity>) pages[i], started).setup().get();
            page.findViewById(backs[i]).performClick();
            assertTrue(page.isFinishing());
        }
        notes.findViewById(R.id.helpnotesBackLL).performClick();
        assertTrue(notes.isFinishing());
    }

    /**
     * Job 8: the debug screen from an explicit intent; each button's result; internet info and
     * device update do what the settings screen's rows do.
     */
    @Test
    public void debugScreen() throws Exception {
        WifiBox box = TestBox.start();
        // The debug screen is opened directly, so the device info is probed first.
        NetInternetTest.probe();
        Intent intent = new Intent(app, SettingDataTestActivity.class);
        SettingDataTestActivity screen = Robolectric.buildActivity(SettingDataTestActivity.class, intent).setup().get();

        // Each button answers with a toast: the phone SSID, the app version, the 1.50MB cache from
        // fresh(), and then the clearing result, after which the internal cache is empty.
        screen.findViewById(R.id.settingWifiInfoBtn).performClick();
        assertEquals("\"WiFiBox\"", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.settingAppVersionBtn).performClick();
        assertEquals("v1.0.1", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.settingGetCacheBtn).performClick();
        assertEquals("1.50MB", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.settingClearCacheBtn).performClick();
        assertEquals("清除本地缓存true", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getCacheDir().list().length);
        // Device manage sends a new access-point name to the box, which shows up as apSsid once
        // the request is handled.
        screen.findViewById(R.id.settingDeviceManageBtn).performClick();
        TestBox.idleUntil("set_ap", () -> "WiFI-Space-0050".equals(box.apSsid));

        // Internet info opens InternetActivity, and update shows a ProgressDialog at once.
        screen.findViewById(R.id.settingInternetInfoBtn).performClick();
        assertEquals(InternetActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.settingDeviceUpdataBtn).performClick();
        ProgressDialog checking = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        // No uplink was set on this box, so the update check ends with the net_work_disabled
        // toast.
        TestBox.idleUntil("no uplink", () -> app.getString(R.string.net_work_disabled)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
