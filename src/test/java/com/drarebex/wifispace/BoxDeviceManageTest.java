/*
 * Drives the device management screen against a WifiBox started through TestBox, reaching it the
 * way a user does: MainActivity connects, its settings button opens SettingActivity, and that row
 * opens DeviceManagementActivity. The test methods fill the name and key fields, press the change
 * button, then check the box's fields, the toasts and dialogs, and what the app does next. A
 * successful rename goes on to joining the renamed network, opening Wi-Fi settings and returning
 * to MainActivity.
 */
package com.drarebex.wifispace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;

import com.drarebex.wifispace.activity.DeviceManagementActivity;
import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.activity.SettingActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.entity.WifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.List;

import wifibox.WifiBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device management: renaming the box's access point and changing its key (SettingActivity's row). */
@RunWith(RobolectricTestRunner.class)
public class BoxDeviceManageTest {
    private WifiBox box;

    /**
     * Runs before each test so each one starts from a fresh process state and its own box.
     */
    @Before
    public void fresh() throws Exception {
        TestBox.freshProcess();
        box = TestBox.start();
    }

    /** MainActivity's probe connects to the box, its settings button opens SettingActivity. */
    static SettingActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the shared device state reports CONNECTED before the settings button is
        // used.
        TestBox.idleUntil("connected", () -> MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED);
        main.findViewById(R.id.mainSettingIV).performClick();
        // Builds SettingActivity from the intent MainActivity started, as the system would.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private DeviceManagementActivity deviceManagement() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.settingDeviceManageRL).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(DeviceManagementActivity.class, intent).setup().get();
    }

    private static void submit(Activity a, String name, String key) {
        ((EditText) a.findViewById(R.id.wifisettingNameET)).setText(name);
        ((EditText) a.findViewById(R.id.wifisettingPasswordET)).setText(key);
        // Presses the change button, which is where the app checks the name and key.
        a.findViewById(R.id.wifisettingChangeInfoTV).performClick();
    }

    /** The latest progress dialog shown. */
    private static ProgressDialog progress() {
        ProgressDialog p = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last ProgressDialog in shown order; null when none was shown.
            p = d instanceof ProgressDialog ? (ProgressDialog) d : p;
        }
        return p;
    }

    @Test
    public void renameReachesTheBoxThenWifiSettingsThenMain() {
        // The phone is on the box's network; Android quotes the name, the field holds it bare.
        WifiInfo onBox = ShadowWifiInfo.newInstance();
        // The WifiManager now reports the phone as joined to the box's access point.
        shadowOf(onBox).setSSID(box.apSsid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(onBox);
        DeviceManagementActivity dm = deviceManagement();
        assertEquals(box.apSsid, ((EditText) dm.findViewById(R.id.wifisettingNameET)).getText().toString());
        // The form is filled from the box: the name equals apSsid and the key field shows
        // 12345678.
        assertEquals("12345678", ((EditText) dm.findViewById(R.id.wifisettingPasswordET)).getText().toString());
        submit(dm, "Box-Renamed", "newkey123");
        ProgressDialog progress = progress();
        // The dialog stays up while the request to the box is pending.
        assertTrue(progress.isShowing());
        // Waits for the success toast, which the dialog must not outlive.
        TestBox.idleUntil("set_ap result", () -> dm.getString(R.string.set_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertEquals("Box-Renamed", box.apSsid);
        assertEquals("newkey123", box.apKey);

        // The phone's next scan finds the renamed access point: it joins it with the new key.
        ScanResult renamed = new ScanResult();
        renamed.SSID = "Box-Renamed";
        renamed.capabilities = "[WPA2-PSK-CCMP][ESS]";
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(renamed));
        // The broadcast hands the new scan result to the app's receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        TestBox.idleFor(100);
        List<WifiConfiguration> joined = wifi.getConfiguredNetworks();
        assertEquals(1, joined.size());
        // The saved configuration holds the name and key in quotes, as Android stores them.
        assertEquals("\"Box-Renamed\"", joined.get(0).SSID);
        assertEquals("\"newkey123\"", joined.get(0).preSharedKey);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dm.getString(R.string.rename_mode), shadowOf(alert).getMessage().toString());
        // Accepting the rename alert opens Wi-Fi settings for a result.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBox.idleFor(0);
        ShadowActivity.IntentForResult wifiSettings = shadowOf(dm).getNextStartedActivityForResult();
        assertEquals(wifiSettings.intent.toString(), Settings.ACTION_WIFI_SETTINGS, wifiSettings.intent.getAction());
        // Even a cancelled result sends the user to MainActivity and finishes this screen.
        shadowOf(dm).receiveResult(wifiSettings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), shadowOf(dm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dm.isFinishing());
    }

    /** Name and key checks stop before the box; an empty key opens the network; a refusal is shown. */
    @Test
    public void checksEmptyKeyAndRefusal() {
        DeviceManagementActivity dm = deviceManagement();
        String wrong = dm.getString(R.string.output_faild);
        // Keys of 7 and 18 characters and an empty name each fail with the output_faild toast and
        // show no dialog, so nothing reaches the box.
        for (String[] bad : new String[][]{{"Box", "1234567"}, {"Box", "123456789012345678"}, {"", "12345678"}}) {
            ShadowToast.reset();
            submit(dm, bad[0], bad[1]);
            assertEquals(wrong, ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        }

        // An empty key is accepted and leaves the box with no key.
        submit(dm, "OpenBox", "");
        TestBox.idleUntil("open network set", () -> dm.getString(R.string.set_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("OpenBox", box.apSsid);
        assertEquals("", box.apKey);

        // 17 characters pass the app's check; the box refuses a name longer than 32 bytes.
        ShadowToast.reset();
        // The name is 34 characters and the key 17.
        submit(dm, "A-name-far-too-long-for-the-box-ap", "12345678901234567");
        TestBox.idleUntil("refusal", () -> dm.getString(R.string.set_faild).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal also closes the progress dialog.
        assertFalse(progress().isShowing());
        assertEquals("OpenBox", box.apSsid);
    }
}
