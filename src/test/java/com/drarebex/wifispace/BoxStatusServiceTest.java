/*
 * Drives the device status service through one full cycle against the local test box. It creates
 * and binds the service, then attaches a listener that records each callback as a word in a shared
 * list. It checks that the sequence of reports, and the application's shared device state, follow
 * the box going away and coming back. The list is cleared before each phase so each assertion sees
 * only that phase's callbacks. The main looper is advanced by hand, 5 seconds at a time, to reach
 * the service's next probes.
 */
package com.drarebex.wifispace;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.service.DeviceStatusService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import wifibox.WifiBox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** DeviceStatusService, bound with a listener: probes the box as MainActivity's probe does. */
@RunWith(RobolectricTestRunner.class)
public class BoxStatusServiceTest {

    @Test
    public void boundServiceReportsConnectingConnectedDisconnected() throws Exception {
        WifiBox box = TestBox.start();
        final List<String> heard = new ArrayList<>();
        // Robolectric's create() runs onCreate. The service is then bound by calling onBind
        // directly and casting the returned binder to the local binder type to reach the instance.
        DeviceStatusService service = ((DeviceStatusService.LocalBinder) Robolectric.buildService(DeviceStatusService.class)
                .create().get().onBind(new Intent())).getService();
        service.setStateChangedListener(new DeviceStatusService.DeviceStateChangedListener() {
            public void onNoTFCardBind() {
                heard.add("no card");
            }

            public void onDeviceConnecting() {
                heard.add("connecting");
            }

            public void onDeviceConnected() {
                heard.add("connected");
            }

            // Failures are not recorded, so they never appear in the sequences asserted below.
            public void onRequestFailure(String msg) {
            }

            public void onDeviceDisconnected(boolean showToast) {
                heard.add("disconnected");
            }
        });
        // Its first probe went out on create, before the listener was set.
        TestBox.idleUntil("connected", () -> heard.contains("connected"));
        assertEquals(WifiDevice.State.CONNECTED, MyApplication.wifiDevice.getState());

        // Wi-Fi goes off with the box: disconnected; 5 s later it probes again and finds nothing.
        box.stop();
        // The broadcast carries the Wi-Fi disabled state as its extra, and the test expects the
        // service to answer it with a disconnected report.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        TestBox.idleUntil("disconnected", () -> heard.contains("disconnected"));
        assertEquals(WifiDevice.State.DISCONNECTED, MyApplication.wifiDevice.getState());
        // Cleared so the exact sequence of the next probe can be compared; otherwise the earlier
        // connecting, connected and disconnected entries would precede it.
        heard.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestBox.idleUntil("probe without a box", () -> heard.contains("disconnected"));
        // A probe that finds no box reports connecting first and then disconnected, so the list
        // holds both in that order.
        assertEquals("[connecting, disconnected]", heard.toString());

        // The next try, 5 s on, finds the box back.
        box.start();
        // Cleared again after the box restarts, so only the callbacks of the following probe are
        // compared.
        heard.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestBox.idleUntil("connected again", () -> heard.contains("connected"));
        assertEquals("[connecting, connected]", heard.toString());
    }
}
