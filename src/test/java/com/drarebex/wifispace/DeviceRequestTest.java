package com.drarebex.wifispace;

import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.interfaces.DeviceInfoResponse;
import com.drarebex.wifispace.interfaces.DeviceMemroyResponse;
import com.drarebex.wifispace.model.DeviceInfoRequest;
import com.drarebex.wifispace.model.DeviceMemoryRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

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
        box.capacityBytes = 1024L * 1024 * 1024;
        box.usbConnected = true;
        TestBox.put("Movies/a.mp4", 3 * 1024 * 1024);
        TestBox.put("b.txt", 1024 * 1024);

        final WifiDevice device = new WifiDevice();
        final Map<String, Object> info = new HashMap<>();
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

        box.usbConnected = false;
        box.cardPresent = false;
        assertEquals("275", space(device).get("error"));
        assertFalse(device.isSpaceRead());
    }

    private static Map<String, String> space(WifiDevice device) {
        final Map<String, String> space = new HashMap<>();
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
