package com.drarebex.wifispace;

import android.os.Environment;
import android.os.Looper;

import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.util.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowStatFs;

import wifibox.WifiBox;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper shared by the tests: one box stand-in per test JVM on loopback (the pom points the
 * app's device address at 127.0.0.1), serving a card folder that each test fills, and a bounded
 * wait that idles the main looper, where the app's HTTP callbacks arrive.
 */
public final class TestBox {
    public static final File CARD;
    public static final File FIRMWARE;
    private static WifiBox box;

    static {
        try {
            CARD = Files.createTempDirectory("card").toFile();
            FIRMWARE = Files.createTempDirectory("firmware").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private TestBox() {
    }

    /** The stand-in, started on first use, serving an emptied card with the default state. */
    public static synchronized WifiBox start() throws IOException {
        if (box != null) {
            box.stop();
        }
        clear(CARD);
        clear(FIRMWARE);
        box = new WifiBox(CARD, FIRMWARE);
        box.start();
        phoneStorage();
        return box;
    }

    /** The phone's internal storage as a phone has it: 16 GiB, 6 GiB of it free. */
    public static void phoneStorage() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * 1024 * 1024, 1536 * 1024, 1536 * 1024);
    }

    /** Writes a file of the given size (bytes 0..255 repeated) under the card folder. */
    public static File put(String path, int size) throws IOException {
        return write(new File(CARD, path), size);
    }

    public static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) i;
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for the given time, letting pending replies arrive. */
    public static void idleFor(long millis) {
        final long end = System.currentTimeMillis() + millis;
        idleUntil("time", () -> System.currentTimeMillis() >= end);
    }

    /**
     * Each test starts as a new process would: the app's singletons and shared device state, which
     * outlive one test's application object, are dropped.
     */
    public static void freshProcess() throws Exception {
        for (String name : new String[]{"AllFileController", "CategoryController", "DeviceController",
                "DeviceCtrl", "HelpController", "ImageManager", "MainController", "PhoneController",
                "PhoneCtrl", "SettingController"}) {
            Class<?> c = Class.forName("com.drarebex.wifispace.controller." + name);
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                if (f.getType() == c) {
                    f.set(null, null);
                } else if (f.getType() == MyApplication.class) {
                    f.set(null, MyApplication.getMyApplication());
                } else if (f.getType() == File.class) {
                    f.set(null, SDCardUtils.getRootFilePath());
                }
            }
        }
        MyApplication.wifiDevice = new WifiDevice();
        MyApplication.tfCardName = null;
        DeviceCtrl.tfCardName = null;
    }

    private static void clear(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    clear(f);
                }
                f.delete();
            }
        }
    }
}
