/*
 * Tests that call the app's request classes directly, with no screens, against a TestBox server
 * whose settings and card files each test sets, and one test against a raw socket server that
 * answers slowly. Each result arrives through an anonymous listener that writes into a map or
 * list. The test waits with TestBox.idleUntil until something has been written, then asserts on
 * the values and on the WifiDevice the request filled in. The space helper at the end wraps
 * DeviceMemoryRequest the same way.
 */
package com.drarebex.wifispace;

import android.os.Looper;

import com.android.volley.toolbox.Volley;
import com.drarebex.wifispace.entity.DeviceAllFile;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.interfaces.DeviceAllFileTaskResponse;
import com.drarebex.wifispace.interfaces.DeviceTfCardNameResponse;
import com.drarebex.wifispace.interfaces.DeviceInfoResponse;
import com.drarebex.wifispace.interfaces.DeviceMemroyResponse;
import com.drarebex.wifispace.model.DeviceAllFileTask;
import com.drarebex.wifispace.model.DeviceBatteryRequest;
import com.drarebex.wifispace.model.DeviceInfoRequest;
import com.drarebex.wifispace.model.DeviceMemoryRequest;
import com.drarebex.wifispace.model.DeviceTfcardNameTask;
import com.drarebex.wifispace.path.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import wifibox.WifiBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's own device requests against the box stand-in on a card folder the test fills. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRequestTest {

    @Test
    public void infoAndSpaceAreParsedFromTheBox() throws Exception {
        WifiBox box = TestBox.start();
        box.version = "V2.3.4";
        box.apSsid = "Box-7";
        box.apKey = "abcdefgh";
        box.staSsid = "HomeNet";
        box.staConnected = true;
        // 1 GiB of capacity is expected to read back as "1.0G".
        box.capacityBytes = 1024L * 1024 * 1024;
        box.usbConnected = true;
        // Files of 3 MiB and 1 MiB give 4 MiB of usage, expected as "4.0M".
        TestBox.put("Movies/a.mp4", 3 * 1024 * 1024);
        TestBox.put("b.txt", 1024 * 1024);

        final WifiDevice device = new WifiDevice();
        final Map<String, Object> info = new HashMap<>();
        // The null arguments are passed as given. Results reach the map through the listener
        // alone.
        DeviceInfoRequest.getDeviceInfo(RuntimeEnvironment.getApplication(), null, device, null,
                new DeviceInfoResponse() {
                    @Override
                    public void onResponse(Map<String, Object> result) {
                        info.putAll(result);
                    }

                    @Override
                    public void onErrorResponse(int errorCode) {
                        info.put("error", errorCode);
                    }
                });
        // Either callback fills the map, so the wait ends on success or on error. An error shows
        // up as an "error" key and fails the asserts below.
        TestBox.idleUntil("get_config", () -> !info.isEmpty());
        assertEquals("V2.3.4", info.get("version"));
        assertEquals("V2.3.4", device.getVersion());
        assertEquals("Box-7", device.getApSsid());
        assertEquals("abcdefgh", device.getApKey());
        assertTrue(device.isStaConnected());
        assertEquals("HomeNet", device.getStaSsid());

        Map<String, String> space = space(device);
        assertEquals("1.0G", space.get("size"));
        assertEquals("4.0M", space.get("used"));
        assertEquals("4.0M", device.getUsedStr());
        assertTrue(device.isSpaceRead());
        assertTrue(device.isUsbConnected());

        // With usb off and no card, the space read is expected to report error code 275 and clear
        // isSpaceRead.
        box.usbConnected = false;
        box.cardPresent = false;
        assertEquals("275", space(device).get("error"));
        assertFalse(device.isSpaceRead());
    }

    /** A battery read without a listener, as the reply path allows, fails quietly too. */
    @Test
    public void batteryWithoutAListenerFailsQuietly() throws Exception {
        // The box is started and then stopped, so the battery request finds nothing listening.
        TestBox.start().stop();
        DeviceBatteryRequest.getBattery(null, new WifiDevice(), Volley.newRequestQueue(RuntimeEnvironment.getApplication()), true, null);
        // The test passes if idling 1.5 s with a null listener throws nothing.
        TestBox.idleFor(1500);
    }

    /** A listing row without a size cell is read with size 0. */
    @Test
    public void listingRowWithoutASizeIsRead() throws Exception {
        TestBox.start();
        // The listing has a parent-directory row with an s cell and a TF_Card row with no s cell.
        Files.write(new File(TestBox.CARD, "list.html").toPath(), ("<html><body><table><tbody>"
                + "<tr><td><a href=\"../\">Parent Directory</a></td><td class=\"s\">-</td><td class=\"t\">Directory</td></tr>"
                + "<tr><td><a href=\"TF_Card/\">TF_Card</a></td><td class=\"t\">Directory</td></tr>"
                + "</tbody></table></body></html>").getBytes());
        String url = Api.DEVICE_URL + "/TF_Card/list.html";
        final Map<String, Object> got = new HashMap<>();
        new DeviceTfcardNameTask(RuntimeEnvironment.getApplication(), new DeviceTfCardNameResponse() {
            public void onResponse(Map<String, String> tfName) {
                got.put("name", tfName.get("tfCardName"));
            }

            public void onErrorResponse(int what) {
                got.put("name", what);
            }
        }).execute(url);
        new DeviceAllFileTask(RuntimeEnvironment.getApplication(), new DeviceAllFileTaskResponse() {
            public void onResponse(List<DeviceAllFile> result) {
                // Reads index 1 of the parsed rows, which the test expects to be the row without a
                // size cell, and stores its size.
                got.put("size", result.get(1).getSizeKb());
            }

            public void onErrorResponse(int what) {
                got.put("size", what);
            }
        }).execute(url);
        // Each listener writes under its own key, so two entries mean both tasks have answered.
        TestBox.idleUntil("listings", () -> got.size() == 2);
        assertEquals("TF_Card", got.get("name"));
        assertEquals(0f, got.get("size"));
    }

    /** Listings that outlast their timeout are reported once each, as an error, on the main thread. */
    @Test
    public void slowListingTimesOutOnceOnTheMainThread() throws Exception {
        // Port 0 picks any free port. A backlog of 1 and a single accept mean the server serves
        // only one connection.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = server.accept()) {
                // Sends headers and the start of a page, then a space every 2 s, six times, so the
                // body keeps trickling for about 12 s and never completes quickly.
                s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<html>".getBytes());
                for (int i = 0; i < 6; i++) {
                    Thread.sleep(2000);
                    s.getOutputStream().write(' ');
                }
            } catch (Exception e) {
                // the app has hung up
            }
        }).start();
        // CopyOnWriteArrayList, because the listeners might run on another thread while the test
        // thread reads the list.
        final List<String> calls = new CopyOnWriteArrayList<>();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
        new DeviceAllFileTask(RuntimeEnvironment.getApplication(), new DeviceAllFileTaskResponse() {
            public void onResponse(List<DeviceAllFile> result) {
                calls.add("list");
            }

            public void onErrorResponse(int what) {
                // Any call off the main looper adds a suffix, so the set comparison below fails in
                // that case.
                calls.add("list " + what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            }
        }).execute(url);
        new DeviceTfcardNameTask(RuntimeEnvironment.getApplication(), new DeviceTfCardNameResponse() {
            public void onResponse(Map<String, String> tfName) {
                calls.add("name");
            }

            public void onErrorResponse(int what) {
                calls.add("name " + what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            }
        }).execute(url);
        // After two reports, another 3 s of idling gives any duplicate report time to arrive
        // before the count is checked.
        TestBox.idleUntil("timeouts", () -> calls.size() >= 2);
        TestBox.idleFor(3000);
        server.close();
        // Set equality ignores which task reports first. The size check that follows rules out a
        // repeated report.
        assertEquals(new HashSet<>(Arrays.asList("list 275", "name 275")), new HashSet<>(calls));
        assertEquals(2, calls.size());
    }

    private static Map<String, String> space(WifiDevice device) {
        final Map<String, String> space = new HashMap<>();
        // Reads space for the card named TF_Card and fills device. An error code is stored as a
        // string under "error".
        DeviceMemoryRequest.getMemory(null, device, null, "TF_Card", new DeviceMemroyResponse() {
            @Override
            public void onResponse(Map<String, String> result) {
                space.putAll(result);
            }

            @Override
            public void onErrorResponse(int errorCode) {
                space.put("error", "" + errorCode);
            }
        });
        TestBox.idleUntil("get_df", () -> !space.isEmpty());
        return space;
    }
}
