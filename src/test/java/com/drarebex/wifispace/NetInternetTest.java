/*
 * Drives the box's Internet screen end to end. Each test starts a WifiBox through TestBox, builds
 * real activities with Robolectric, clicks their views and then waits with TestBox.idleUntil until
 * the box's asynchronous replies have reached the UI. The shared MyApplication.wifiDevice carries
 * the scan list and the connection state between the controller and the screens, so a screen
 * opened on its own first needs probe() to fill it. RecyclerView rows are read only after rows()
 * or row() has laid the list out, and pull() fires the same refresh a swipe would.
 */
package com.drarebex.wifispace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarebex.wifispace.activity.InternetActivity;
import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.activity.SettingActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.entity.WifiListEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import wifibox.WifiBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The box's Internet page: the scanned networks and joining one, against the box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetInternetTest {

    @Before
    public void fresh() throws Exception {
        // Runs before every test, ahead of starting any box or building any activity.
        TestBox.freshProcess();
    }

    /** Job 1: opened from the phone page, the device page and settings; list, icons, connected one, pull. */
    @Test
    public void internetPageListsTheScannedNetworks() throws Exception {
        TestMedia.install();
        WifiBox box = TestBox.start();
        // Set before the main page starts, so its first read of the box already finds the uplink
        // HomeNet joined.
        box.staSsid = "HomeNet";
        box.staConnected = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the uplink as well as the state, because the connected-network section checked
        // further down needs getCurrentSta() to be non-null.
        TestBox.idleUntil("connected", () -> MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED
                && MyApplication.wifiDevice.getCurrentSta() != null);

        // The first click is made on the page MainActivity shows first. Its Intent is kept and
        // later used to build the Internet page, as the app itself would.
        clickVisible(main, R.id.rl_network);
        Intent fromDevice = shadowOf(main).getNextStartedActivity();
        assertEquals(InternetActivity.class.getName(), fromDevice.getComponent().getClassName());
        // Switches to the phone page, whose own rl_network must lead to the same screen.
        // idleFor(50) lets the page change settle before clickVisible looks for the shown view.
        main.findViewById(R.id.mainPhoneTV).performClick();
        TestBox.idleFor(50);
        clickVisible(main, R.id.rl_network);
        assertEquals(InternetActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Settings is the third way in, through its internet row.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_setting_internet).performClick();
        assertEquals(InternetActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // Built from the device page's Intent, so the screen receives whatever MainActivity put
        // into it.
        InternetActivity page = Robolectric.buildActivity(InternetActivity.class, fromDevice).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_wifi_list);
        // Both networks the box starts with must appear: HomeNet with a lock icon and CafeFree
        // with an open one.
        TestBox.idleUntil("scan", () -> rows(list) == 2);
        assertRow(list, 0, "HomeNet", R.drawable.wifi_lock_3);
        assertRow(list, 1, "CafeFree", R.drawable.wifi_unlock_1);
        // The box already reports HomeNet joined, so the connected section is shown. It holds that
        // one network, marked with the tag that the same network's row in the full list keeps
        // INVISIBLE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_connected_wifi).getVisibility());
        RecyclerView connected = page.findViewById(R.id.rv_connected);
        TestBox.idleUntil("connected row", () -> rows(connected) == 1);
        assertRow(connected, 0, "HomeNet", R.drawable.wifi_lock_3);
        assertEquals(View.VISIBLE, row(connected, 0).findViewById(R.id.iv_connected_tag).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.iv_connected_tag).getVisibility());

        // A third network added on the box side shows only after a rescan. Its level of 55 lies
        // above 50 and not above 75, so it gets wifi_lock_2.
        box.networks.add(new WifiBox.Network("Office", "WPA2PSK/AES", 55, "officekey"));
        pull(page);
        TestBox.idleUntil("rescan", () -> rows(list) == 3);
        assertRow(list, 2, "Office", R.drawable.wifi_lock_2);
        // The spinner turned on in pull() must be off again once the rescan reply has arrived.
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.srl_refresh_wifi_list)).isRefreshing());

        page.findViewById(R.id.ibtn_back).performClick();
        assertTrue(page.isFinishing());
    }

    /** Job 2: an open network joins at once; a locked one asks its password, checks it, joins. */
    @Test
    public void connectingTheBoxToANetwork() throws Exception {
        WifiBox box = TestBox.start();
        // Opened directly, the page depends on probe() having filled MyApplication.wifiDevice.
        probe();
        InternetActivity page = Robolectric.buildActivity(InternetActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_wifi_list);
        TestBox.idleUntil("scan", () -> rows(list) == 2);
        // The box starts unjoined, so the connected section is GONE.
        assertEquals(View.GONE, page.findViewById(R.id.ll_connected_wifi).getVisibility());

        // CafeFree is open, so a single click joins it with no dialog, and the page then shows the
        // connected section.
        row(list, 1).performClick();
        TestBox.idleUntil("open network joined", () -> box.staConnected);
        TestBox.idleUntil("connected section", () -> page.findViewById(R.id.ll_connected_wifi).getVisibility() == View.VISIBLE);
        assertEquals("CafeFree", box.staSsid);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bridge_done), ShadowToast.getTextOfLatestToast());

        // HomeNet is locked, so a click opens the password dialog titled with its SSID and with an
        // empty field, since no password is saved for it yet.
        row(list, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("HomeNet", ((TextView) dialog.findViewById(R.id.edit_name)).getText().toString());
        EditText psd = dialog.findViewById(R.id.edit_psd);
        assertEquals("", psd.getText().toString());
        psd.setText("secret");
        // The six-character password is refused on the phone with psd_discorrect. The dialog
        // closes and the box stays on CafeFree.
        dialog.findViewById(R.id.queding).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.psd_discorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("CafeFree", box.staSsid);

        row(list, 0).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_psd)).setText("secret99");
        // The eight-character password passes, and the box joins HomeNet with exactly that key.
        dialog.findViewById(R.id.queding).performClick();
        TestBox.idleUntil("locked network joined", () -> "HomeNet".equals(box.staSsid) && box.staConnected);
        assertEquals("secret99", box.staKey);
        RecyclerView connected = page.findViewById(R.id.rv_connected);
        // The connected section now lists HomeNet in place of CafeFree, still as a single row.
        TestBox.idleUntil("connected row", () -> rows(connected) == 1
                && "HomeNet".equals(((TextView) row(connected, 0).findViewById(R.id.wifi_ssid)).getText().toString()));

        // Opening HomeNet again fills the field with the password just used. It stays masked by
        // PasswordTransformationMethod until ib_hide_see turns it to plain text, and quxiao then
        // closes the dialog without joining.
        row(list, 0).performClick();
        dialog = ShadowDialog.getLatestDialog();
        psd = dialog.findViewById(R.id.edit_psd);
        assertEquals("secret99", psd.getText().toString());
        assertTrue(psd.getTransformationMethod() instanceof PasswordTransformationMethod);
        dialog.findViewById(R.id.ib_hide_see).performClick();
        assertTrue(psd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        dialog.findViewById(R.id.quxiao).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * The scan reply: every element but the last (the trailing empty one the box sends) becomes a
     * row, names trimmed; signal levels above 75/50/25; an empty scan; a box that does not answer.
     */
    @Test
    public void scanReplyAndSignalLevels() throws Exception {
        WifiBox box = TestBox.start();
        // Cleared so the list holds only these four networks, whose levels sit on both sides of
        // two boundaries: 76 and 75, 26 and 25.
        box.networks.clear();
        box.networks.add(new WifiBox.Network(" Spaced ", "WPA2PSK/AES", 76, "k"));
        box.networks.add(new WifiBox.Network("Edge", "NONE", 75, ""));
        box.networks.add(new WifiBox.Network("Low", "WPAPSK/TKIP", 26, "k"));
        box.networks.add(new WifiBox.Network("Zero", "NONE", 25, ""));
        InternetActivity page = Robolectric.buildActivity(InternetActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_wifi_list);
        TestBox.idleUntil("scan", () -> rows(list) == 4);
        // Worked levels: 76 is above 75, so 3; 75 is not, so 2; 26 is above 25, so 1; 25 gives 0.
        // Security NONE picks the unlock icons and the others the lock icons, and the spaces
        // around " Spaced " are trimmed.
        assertRow(list, 0, "Spaced", R.drawable.wifi_lock_3);
        assertRow(list, 1, "Edge", R.drawable.wifi_unlock_2);
        assertRow(list, 2, "Low", R.drawable.wifi_lock_1);
        assertRow(list, 3, "Zero", R.drawable.wifi_unlock_0);
        // The entity in wifiDevice.wifiList keeps the network's BSSID, its channel as a string,
        // and the security text as the box sent it.
        WifiListEntity low = MyApplication.wifiDevice.wifiList.get(2);
        assertEquals(box.networks.get(2).bssid, low.getBSSID());
        assertEquals("" + box.networks.get(2).channel, low.getChannel());
        assertEquals("WPAPSK/TKIP", low.getSecurity());

        // An empty scan must empty both the shown list and wifiDevice.wifiList rather than keep
        // the old rows.
        box.networks.clear();
        pull(page);
        TestBox.idleUntil("empty scan", () -> rows(list) == 0 && MyApplication.wifiDevice.wifiList.isEmpty());

        // With the box stopped the scan gets no answer. The page shows the failed toast and still
        // turns the spinner off.
        box.stop();
        pull(page);
        TestBox.idleUntil("scan failure", () -> RuntimeEnvironment.getApplication().getString(R.string.failed)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.srl_refresh_wifi_list)).isRefreshing());
    }

    /**
     * Password rules beyond the short one: an empty password is sent as "none" (open); a long one
     * is saved under the BSSID before the answer. A refused join re-reads the box after 5 s and
     * shows it not connected.
     */
    @Test
    public void passwordRulesAndARefusedJoin() throws Exception {
        WifiBox box = TestBox.start();
        probe();
        InternetActivity page = Robolectric.buildActivity(InternetActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_wifi_list);
        TestBox.idleUntil("scan", () -> rows(list) == 2);
        // CafeFree is joined first, so the refused join later has a connected state to clear.
        row(list, 1).performClick();
        TestBox.idleUntil("connected section", () -> page.findViewById(R.id.ll_connected_wifi).getVisibility() == View.VISIBLE);

        // Reset so that the wait below cannot be met by the toast left over from the earlier join.
        ShadowToast.reset();
        row(list, 0).performClick();
        // Confirmed with the field left empty: the box receives the key "none" and refuses it.
        ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
        TestBox.idleUntil("refused", () -> ShadowToast.getTextOfLatestToast() != null);
        // Even the refused join shows bridge_done. Only the re-read state tells the truth: not
        // joined, with the connected section GONE.
        assertEquals(page.getString(R.string.bridge_done), ShadowToast.getTextOfLatestToast());
        assertEquals("none", box.staKey);
        assertFalse(box.staConnected);
        assertFalse(MyApplication.wifiDevice.isStaConnected());
        assertEquals(View.GONE, page.findViewById(R.id.ll_connected_wifi).getVisibility());
        String bssid = box.networks.get(0).bssid;
        assertFalse(page.getSharedPreferences("internet_password", Context.MODE_PRIVATE).contains(bssid));

        // Reset again for the same reason before the second join attempt.
        ShadowToast.reset();
        row(list, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_psd)).setText("wrongpass");
        dialog.findViewById(R.id.queding).performClick();
        // Read right after the click with no idling, which shows the password is stored under the
        // BSSID before the box has answered.
        assertEquals("wrongpass", page.getSharedPreferences("internet_password", Context.MODE_PRIVATE).getString(bssid, null));
        TestBox.idleUntil("refused", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrongpass", box.staKey);
        assertFalse(MyApplication.wifiDevice.isStaConnected());
    }

    /** The app's own probe for a screen opened directly: card name, then the device's info. */
    static void probe() {
        final DeviceCtrl ctrl = new DeviceCtrl(RuntimeEnvironment.getApplication());
        // A one-element array, because the flag is set inside the anonymous handler and read in
        // the lambda below, and both need an effectively final reference.
        final boolean[] info = new boolean[1];
        // Bound to the main looper, so its messages are handled while TestBox idles that looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // On what 258 the handler goes on to refreshDevice, naming itself as the target;
                // what 274 ends the wait.
                if (msg.what == 258) {
                    ctrl.refreshDevice(this);
                } else if (msg.what == 274) {
                    info[0] = true;
                }
            }
        };
        ctrl.getTFCardName(handler);
        TestBox.idleUntil("probe", () -> info[0]);
        // After the probe the device is CONNECTING, not CONNECTED.
        assertEquals(WifiDevice.State.CONNECTING, MyApplication.wifiDevice.getState());
    }

    private static void pull(InternetActivity page) throws Exception {
        SwipeRefreshLayout srl = page.findViewById(R.id.srl_refresh_wifi_list);
        // SwipeRefreshLayout calls its listener only from a touch drag. So the spinner is turned
        // on by hand, and the listener the page registered is taken from the private mListener
        // field and called directly.
        srl.setRefreshing(true);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
    }

    /** Clicks the one shown view with this id (both main pages hold an rl_network). */
    private static void clickVisible(Activity activity, int id) {
        // Only one of the views sharing this id may be shown. A second shown match fails the
        // assertEquals against null, and no match fails assertNotNull.
        View shown = null;
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == id && v.isShown()) {
                assertEquals("shown views " + id, null, shown);
                shown = v;
            }
        }
        assertNotNull("no shown view " + id, shown);
        shown.performClick();
    }

    private static int rows(RecyclerView list) {
        // The list is measured and laid out at 480 by 800 here, so its children reflect the
        // adapter's current data. getChildCount then counts only the rows that fit in that height,
        // which covers the few networks used in these tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildCount();
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out first; otherwise a newly added row may have no holder yet and the
        // lookup returns null.
        rows(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static void assertRow(RecyclerView list, int position, String ssid, int icon) {
        View row = row(list, position);
        assertEquals(ssid, ((TextView) row.findViewById(R.id.wifi_ssid)).getText().toString());
        ImageView iv = row.findViewById(R.id.iv_wifi_signal);
        // The shadow records which drawable resource the image was created from, and that is how
        // the signal and lock icon is compared.
        assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }
}
