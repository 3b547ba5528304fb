package com.drarebex.wifispace;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.activity.SpActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.entity.WifiDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import wifibox.WifiBox;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, here under Robolectric (its host), against the box stand-in serving
 * the card folder given as -Dcard=...: the launcher SpActivity (permissions granted), then the
 * MainActivity it opens; once the device probe has answered, prints what the main screen shows.
 * Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        new WifiBox(new File(System.getProperty("card", "card")), null).start();
        // Registers StatFs figures for the data directory, so the phone's space values are fixed
        // rather than taken from the host.
        TestBox.phoneStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET,
                Manifest.permission.KILL_BACKGROUND_PROCESSES, Manifest.permission.RESTART_PACKAGES);
        final Activity splash = Robolectric.buildActivity(SpActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // The splash screen starts MainActivity only once its own work has run on the looper, so
        // the wait keeps idling until an intent is recorded.
        TestBox.idleUntil("the splash screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Building from the recorded intent passes on any extras the splash screen set.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        TestBox.idleUntil("the device probe", () -> MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED
                || main.findViewById(R.id.rl_device_no_searched).getVisibility() == View.VISIBLE);
        TestBox.idleFor(1500);

        System.out.println("tab: " + (MyApplication.getMyApplication().getIsPhone() ? "phone" : "device"));
        System.out.println("state: " + MyApplication.wifiDevice.getState());
        for (int id : new int[]{R.id.mainDeviceVideoTV, R.id.mainDevicePhotoTV, R.id.mainDeviceMusicTV,
                R.id.mainDeviceFileTV, R.id.tv_total_and_used_space, R.id.mainDeviceAvailMemoryTV, R.id.tv_internet}) {
            TextView view = main.findViewById(id);
            // isShown is false when the view or any ancestor is hidden, so values of the tab not
            // on screen are skipped.
            if (view.isShown()) {
                System.out.println(main.getResources().getResourceEntryName(id) + ": " + view.getText());
            }
        }
        ImageView battery = main.findViewById(R.id.iv_battery);
        if (battery.isShown() && battery.getDrawable() != null) {
            // getCreatedFromResId gives the resource the drawable was loaded from, printed by its
            // entry name.
            System.out.println("battery: " + main.getResources().getResourceEntryName(
                    shadowOf(battery.getDrawable()).getCreatedFromResId()));
        }
    }
}
