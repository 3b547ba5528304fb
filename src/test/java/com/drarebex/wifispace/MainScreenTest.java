/*
 * Robolectric tests that build MainActivity against a TestBox server and check when the shared
 * MyApplication.wifiDevice becomes CONNECTED, and what the labels, battery icon, toasts and
 * no-device panel show. Repeated probes are triggered by advancing the main looper clock or by
 * pausing and resuming the activity. Two tests read private Handler fields by reflection to send
 * raw message codes. setUp resets the process state before every test, and the last test drives
 * DeviceCtrl on its own.
 */
package com.drarebex.wifispace;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.fragment.MainDeviceFragment;
import com.drarebex.wifispace.service.BatteryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import wifibox.WifiBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen finding the box: connecting, no box, manual search, tabs, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestBox.freshProcess();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int battery(MainActivity main) {
        ImageView battery = main.findViewById(R.id.iv_battery);
        // 0 when no drawable is set, otherwise the resource id the drawable was created from, for
        // comparison with R.drawable ids.
        return battery.getDrawable() == null ? 0 : shadowOf(battery.getDrawable()).getCreatedFromResId();
    }

    private static boolean connected() {
        return MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED;
    }

    @Test
    public void connectsOnStartOnResumeAndEvery30Seconds() throws Exception {
        WifiBox box = TestBox.start();
        // 1 GiB of capacity and a reading of 4500 mV, which the table in the last test puts in the
        // battery_white_75 band.
        box.capacityBytes = 1024L * 1024 * 1024;
        box.batteryMv = 4500;
        // One video, two images (jpg and png), one mp3 and one pdf, giving the counts 1, 2, 1 and
        // 1 below.
        TestBox.put("Movies/a.mp4", 500000);
        TestBox.put("DCIM/b.jpg", 300000);
        TestBox.put("DCIM/c.png", 300000);
        TestBox.put("Music/d.mp3", 100000);
        TestBox.put("e.pdf", 100);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestBox.idleUntil("connected", MainScreenTest::connected);
        assertEquals("视频(1)", text(main, R.id.mainDeviceVideoTV));
        assertEquals("图片(2)", text(main, R.id.mainDevicePhotoTV));
        assertEquals("音乐(1)", text(main, R.id.mainDeviceMusicTV));
        assertEquals("文档(1)", text(main, R.id.mainDeviceFileTV));
        // 500000 + 300000 + 300000 + 100000 + 100 = 1200100 bytes, about 1.14 MiB, shown as 1.1M.
        assertEquals("总容量：1.0G，已用：1.1M", text(main, R.id.tv_total_and_used_space));
        assertEquals("1022.8M", text(main, R.id.mainDeviceAvailMemoryTV));
        TestBox.idleUntil("battery icon", () -> battery(main) == R.drawable.battery_white_75);
        // Connecting also starts BatteryService.
        assertEquals(BatteryService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // f.mp4 is added first, so only a probe made after the clock advance can raise the video
        // count to 2.
        TestBox.put("Movies/f.mp4", 500000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestBox.idleUntil("the 30 s probe", () -> text(main, R.id.mainDeviceVideoTV).equals("视频(2)"));

        TestBox.put("DCIM/g.jpg", 300000);
        // Pausing and resuming alone starts a probe that picks up g.jpg.
        controller.pause().resume();
        TestBox.idleUntil("the probe on resume", () -> text(main, R.id.mainDevicePhotoTV).equals("图片(3)"));
    }

    @Test
    public void noBoxShowsTheNoDevicePanelAndSearchFindsItLater() throws Exception {
        WifiBox box = TestBox.start();
        // Started and then stopped, so no box answers the first probe.
        box.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = main.findViewById(R.id.rl_device_no_searched);
        TestBox.idleUntil("no device", () -> panel.getVisibility() == View.VISIBLE
                && main.findViewById(R.id.iv_search).isClickable());
        assertEquals(main.getString(R.string.device_disconnected), ShadowToast.getTextOfLatestToast());
        TestBox.idleFor(500);
        assertFalse(connected());

        box.start();
        main.findViewById(R.id.iv_search).performClick();
        // The label switches to scanning at the moment of the click, before any reply.
        assertEquals(main.getString(R.string.scanning), text(main, R.id.tv_please_connect));
        TestBox.idleUntil("found by the search", MainScreenTest::connected);
        assertEquals(View.GONE, panel.getVisibility());

        // found again, the box is probed every 30 s again
        box.stop();
        // After a manual search finds the box, the 30 s probe is running again and sees the box
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestBox.idleUntil("the 30 s probe finds it gone", () -> !connected());
    }

    @Test
    public void aBoxWithoutCardOrWithUsbAttachedIsNotConnected() throws Exception {
        WifiBox box = TestBox.start();
        // With no card, the toast is no_device_found and the panel stays up.
        box.cardPresent = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBox.idleUntil("no card", () -> main.getString(R.string.no_device_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_device_no_searched).getVisibility());

        box.cardPresent = true;
        // With a card but usb attached, the box is reported disconnected, though wifiDevice still
        // records the usb connection.
        box.usbConnected = true;
        ShadowToast.reset();
        main.findViewById(R.id.iv_search).performClick();
        TestBox.idleUntil("usb attached", () -> main.getString(R.string.device_disconnected).equals(ShadowToast.getTextOfLatestToast()));
        TestBox.idleFor(1000);
        assertFalse(connected());
        assertTrue(MyApplication.wifiDevice.isUsbConnected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_device_no_searched).getVisibility());
    }

    @Test
    public void tabsSwitchBetweenPhoneAndDevice() throws Exception {
        TestBox.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View devicePage = main.findViewById(R.id.mainDeviceVideoLL);
        // isShown checks the view and all its ancestors, so it tells which tab's page is visible.
        assertTrue(devicePage.isShown());
        main.findViewById(R.id.mainPhoneTV).performClick();
        TestBox.idleFor(200);
        assertTrue(MyApplication.getMyApplication().getIsPhone());
        assertTrue(main.findViewById(R.id.mainPhoneVideoLL).isShown());
        assertFalse(devicePage.isShown());
        main.findViewById(R.id.mainDeviceTV).performClick();
        TestBox.idleFor(200);
        assertFalse(MyApplication.getMyApplication().getIsPhone());
        assertTrue(devicePage.isShown());
    }

    @Test
    public void aNetworkCheckAnsweredAfterTheScreenClosedIsHarmless() throws Exception {
        TestBox.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestBox.idleUntil("connected", MainScreenTest::connected);
        // The device page is found by type among the activity's platform fragments, and its
        // private handler is read by reflection.
        Object page = controller.get().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainDeviceFragment).findFirst().get();
        Field field = MainDeviceFragment.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(page);
        controller.pause().stop().destroy();
        // the answer of the check started on resume (no network) comes after the user has left
        handler.obtainMessage(295).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectedOnlyWhenAllFourRepliesArrived() throws Exception {
        TestBox.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBox.idleUntil("connected", MainScreenTest::connected);
        TestBox.idleFor(1000);
        // The state is moved back to CONNECTING so the codes sent below decide it again.
        MyApplication.wifiDevice.setState(WifiDevice.State.CONNECTING);
        Field field = MainActivity.class.getDeclaredField("messageHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(main);
        // two overlapping probes: a repeated reply does not stand in for the missing space reply
        for (int what : new int[]{274, 277, 274, 283}) {
            handler.sendEmptyMessage(what);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(connected());
        // Only 276, the code not yet seen, completes the set. Four messages with one repeat are
        // not enough, so the handler must track which codes arrived, not how many.
        handler.sendEmptyMessage(276);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected());
    }

    @Test
    public void batteryIconFollowsLevelAndCharging() {
        DeviceCtrl ctrl = new DeviceCtrl(RuntimeEnvironment.getApplication());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Each row gives millivolts, the idle icon and the charging icon. The pairs 4842/4841,
        // 4311/4310 and 4017/4016 sit on both sides of each threshold: 4311 still gives the 75
        // icon, while 4310 gives the 50 icon.
        int[][] cases = {
                {4842, R.drawable.battery_white_full, R.drawable.battery_charging_from3},
                {4841, R.drawable.battery_white_75, R.drawable.battery_charging_from2},
                {4311, R.drawable.battery_white_75, R.drawable.battery_charging_from2},
                {4310, R.drawable.battery_white_50, R.drawable.battery_charging_from1},
                {4017, R.drawable.battery_white_50, R.drawable.battery_charging_from1},
                {4016, R.drawable.battery_25_white, R.drawable.battery_charging_from0}};
        for (int[] c : cases) {
            // setBattery reads the level and status from the shared wifiDevice, so they are set
            // there before each call.
            MyApplication.wifiDevice.setBattery(c[0]);
            MyApplication.wifiDevice.setBatteryStatus(WifiDevice.BatteryStatus.IDLE);
            ctrl.setBattery(view);
            assertEquals("idle " + c[0], c[1], shadowOf(view.getDrawable()).getCreatedFromResId());
            MyApplication.wifiDevice.setBatteryStatus(WifiDevice.BatteryStatus.ON);
            ctrl.setBattery(view);
            assertEquals("charging " + c[0], c[2], shadowOf(view.getDrawable()).getCreatedFromResId());
        }
    }
}
