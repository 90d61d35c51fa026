package com.telnoren.decompression.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.telnoren.decompression.diy.util.PathUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the Robolectric tests: a fresh storage folder, waiting for background work, and
 * following the screen an activity starts.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Gives the device a fresh external storage folder and points the app's root path at it. */
    public static File storage() {
        // A fresh external folder is added for each test. setUp calls this before anything reads
        // the app's root path.
        ShadowEnvironment.addExternalDir("sdcard");
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // rootPath is static, so it is reset for every test rather than kept from an earlier one.
        PathUtils.rootPath = root.getAbsolutePath();
        return root;
    }

    /** Writes a small file with the given text, creating its folders. */
    public static File file(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        // Creates the folders of nested names such as "a/b.txt".
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** Runs the main looper, letting background threads work, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier done) {
        // Each round advances the looper's clock by 50 ms and sleeps 50 ms of real time so
        // background threads can progress. 400 rounds give about 20 s.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last background result posted before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The intent the activity started last, which must open the expected screen. */
    public static Intent started(Activity from, Class<? extends Activity> expected) {
        // Starts posted to the main looper are only recorded once it runs.
        shadowOf(Looper.getMainLooper()).idle();
        // This consumes the intent, so successive calls check successive starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the activity started, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The started intent is passed on so its extras reach the new screen.
        T next = Robolectric.buildActivity(expected, started(from, expected)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }
}
