/*
 * Walks the app's start path under Robolectric. It resolves the launcher Intent from the package
 * manager, builds that activity and clicks agree on the privacy dialog. It then keeps building
 * each activity the previous one started until a MainActivity appears. start() calls shoot() on
 * every screen, so each screen is drawn into a PNG under target/screens, numbered in capture order
 * by the shots counter.
 */
package com.telnoren.decompression.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telnoren.decompression.diy.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The device's part of a start: launches the app's launcher intent, agrees to the privacy dialog,
 * follows each screen the app starts until the main screen, and writes a PNG of each screen to
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartAppTest {
    /**
     * Counts screenshots so file names sort in capture order, for example 1-privacy.png first.
     */
    private int shots;

    @Test
    public void startsThroughPrivacyAndLauncherToMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null when the app declares no launcher activity, and start() asserts it is not.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = start(intent);
        Dialog privacy = ShadowDialog.getLatestDialog();
        shoot(privacy.getWindow().getDecorView(), "privacy");
        privacy.findViewById(R.id.tv_agree).performClick();
        // Each screen hands on to the next; the launcher waits for the config server and its timers.
        while (!(activity instanceof MainActivity)) {
            Activity from = activity;
            // from is a fresh effectively-final copy, because a lambda cannot capture the
            // reassigned activity variable.
            TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            activity = start(shadowOf(from).getNextStartedActivity());
        }
        assertEquals(MainActivity.class, activity.getClass());
    }

    private Activity start(Intent intent) throws Exception {
        assertNotNull(intent);
        // Loads the class named in the Intent's component so buildActivity can create that exact
        // activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles the main looper so posted work runs before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        shoot(activity.getWindow().getDecorView(), type.getSimpleName());
        return activity;
    }

    private void shoot(View view, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // The bitmap takes the view's laid-out size. At xxhdpi one dp is 3 pixels, so a view
        // filling the configured 360x640dp screen gives a 1080x1920 image.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, (++shots) + "-" + name + ".png"))) {
            // For PNG the quality value is ignored, because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
