/*
 * Checks that DeviceImage.getUrlPath percent-encodes a card path whose name holds non-ASCII
 * characters, a space and a plus, and that a GET on the result returns the whole 5000-byte file
 * from the box.
 */
package com.drarebex.wifispace;

import com.drarebex.wifispace.entity.DeviceImage;
import com.drarebex.wifispace.path.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;

/** A device file's address on the box, for names with spaces and non-ASCII characters. */
@RunWith(RobolectricTestRunner.class)
public class EntityUrlTest {

    @Test
    public void urlPathReachesTheFileOnTheBox() throws Exception {
        TestBox.start();
        TestBox.put("DCIM/我的 照片+1.jpg", 5000);
        DeviceImage image = new DeviceImage();
        image.setPath("TF_Card/DCIM/我的 照片+1.jpg");

        String url = image.getUrlPath();
        // Each non-ASCII character becomes its UTF-8 bytes in %XX form, the space becomes %20
        // rather than +, the plus becomes %2B, and slashes stay.
        assertEquals(Api.DEVICE_URL + "/TF_Card/DCIM/%E6%88%91%E7%9A%84%20%E7%85%A7%E7%89%87%2B1.jpg", url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        int n = 0;
        // Reads byte by byte until -1. The count must equal the 5000 bytes put on the card.
        while (in.read() >= 0) {
            n++;
        }
        in.close();
        assertEquals(5000, n);
    }
}
