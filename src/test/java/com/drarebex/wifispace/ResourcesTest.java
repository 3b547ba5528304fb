/*
 * Checks in one test that resources and screens load. Every layout in R.layout, except names with
 * the skipped prefixes, is inflated under an AppCompat theme. Then each listed screen is built
 * with no extras and run through setup, with the box started and category 1 set. The phone side
 * flag is set before each screen is built, and a short idle after each one lets its queued work
 * run before the next screen opens.
 */
package com.drarebex.wifispace;

import android.app.Activity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.drarebex.wifispace.activity.AllfileActivity;
import com.drarebex.wifispace.activity.CategoryActivity;
import com.drarebex.wifispace.activity.DeviceManagementActivity;
import com.drarebex.wifispace.activity.HelpnoteFiveActivity;
import com.drarebex.wifispace.activity.HelpnoteFourActivity;
import com.drarebex.wifispace.activity.HelpnoteOneActivity;
import com.drarebex.wifispace.activity.HelpnoteThreeActivity;
import com.drarebex.wifispace.activity.HelpnoteTwoActivity;
import com.drarebex.wifispace.activity.HelpnotesActivity;
import com.drarebex.wifispace.activity.InternetActivity;
import com.drarebex.wifispace.activity.MainActivity;
import com.drarebex.wifispace.activity.PhoneCategoryActivity;
import com.drarebex.wifispace.activity.SettingActivity;
import com.drarebex.wifispace.activity.SettingDataTestActivity;
import com.drarebex.wifispace.activity.SpActivity;
import com.drarebex.wifispace.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;

/** Every layout inflates, and the screens that open without extras find every view they look up. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutsInflateAndScreensOpen() throws Exception {
        // The AppCompat theme lets layouts that use its theme attributes resolve when they are
        // inflated.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light_NoActionBar));
        // Each public static field of R.layout is a layout id. Names with these prefixes are
        // skipped.
        for (Field f : R.layout.class.getFields()) {
            if (f.getName().startsWith("abc_") || f.getName().startsWith("notification_")
                    || f.getName().startsWith("select_dialog") || f.getName().startsWith("support_")) {
                continue;
            }
            // getInt(null) reads the static id. A null parent means the layout inflates on its
            // own.
            View view = inflater.inflate(f.getInt(null), null);
            assertNotNull(f.getName(), view);
        }

        // The screens open with the box started and category 1 (video) set for CategoryActivity.
        TestBox.start();
        MyApplication.getMyApplication().setCategoryId(1);
        Class<?>[] screens = {SpActivity.class, MainActivity.class, SettingActivity.class,
                DeviceManagementActivity.class, InternetActivity.class, AllfileActivity.class,
                CategoryActivity.class, SettingDataTestActivity.class, HelpnotesActivity.class,
                HelpnoteOneActivity.class, HelpnoteTwoActivity.class, HelpnoteThreeActivity.class,
                HelpnoteFourActivity.class, HelpnoteFiveActivity.class, PhoneCategoryActivity.class};
        for (Class<?> screen : screens) {
            // the phone's own category screen is opened from the phone side only
            MyApplication.getMyApplication().setIsPhone(screen == PhoneCategoryActivity.class);
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
            // The 50 ms idle lets each screen's posted work run before the next screen is built.
            TestBox.idleFor(50);
        }
    }
}
