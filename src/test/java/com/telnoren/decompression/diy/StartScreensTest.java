/*
 * Robolectric tests that drive the start, main, about, feedback and information screens through
 * clicks and touches, and check which activity each action starts. setUp gives each test a fresh
 * storage folder and sets AppFlags.skipAds to true, so the main screen starts with its ad
 * container shown. A WebView shadow records evaluated scripts in the static scripts list instead
 * of running them; the information-page test clears that list before it fires the page-finished
 * callback and then checks each script against the page's asset HTML.
 */
package com.telnoren.decompression.diy;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.telnoren.decompression.diy.activity.*;
import com.telnoren.decompression.diy.ad.AppFlags;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.*;

/** The start screen, the main screen, its 我的 tab and the information pages, used as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartScreensTest.Js.class)
public class StartScreensTest {
    /**
     * Static because the shadow instance that fills it is created by Robolectric, not by the test.
     */
    static final List<String> scripts = new ArrayList<>();

    /** Keeps every script a WebView evaluates. */
    @Implements(WebView.class)
    public static class Js extends ShadowWebView {
        /**
         * Records the script only; the callback is never called, so nothing waits on a result.
         */
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    @Before
    public void setUp() {
        TestSupport.storage();
        AppFlags.skipAds = true;
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Taps the tab at the index (tab views react to touches, not to performClick). */
    private static void tab(MainActivity main, int index) {
        // The tab views are the children of tabSegment's first child, counted from 0.
        View tab = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabSegment)).getChildAt(0)).getChildAt(index);
        // A down at time 0 and an up at time 9, both at (5,5) inside the tab, make a tap; idling
        // the looper then lets the pager switch.
        tab.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 5, 5, 0));
        tab.dispatchTouchEvent(obtain(0, 9, ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the link and checks it opened the information page of the type. */
    private static void page(Activity from, View link, int type) {
        link.performClick();
        // The -1 default makes a missing type extra fail the check.
        assertEquals(type, TestSupport.started(from, PrivacyActivity.class).getIntExtra("type", -1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void privacyDialogAsksUntilAgreed() {
        StartActivity start = open(StartActivity.class);
        // Opening StartActivity shows the privacy dialog at once.
        Dialog first = ShadowDialog.getLatestDialog();
        page(start, first.findViewById(R.id.tv_privacy_link), 0);
        page(start, first.findViewById(R.id.tv_agreement_link), 1);
        first.findViewById(R.id.tv_disagree).performClick();
        assertTrue(start.isFinishing());
        // Disagreeing finishes the screen without starting anything.
        assertNull(shadowOf(start).getNextStartedActivity());
        open(StartActivity.class);
        Dialog again = ShadowDialog.getLatestDialog();
        // Without agreement, the next start shows a new dialog.
        assertNotSame(first, again);
        again.findViewById(R.id.tv_agree).performClick();
        start = open(StartActivity.class);
        // After agreeing, a third start shows no new dialog and goes straight to LauncherActivity.
        assertSame(again, ShadowDialog.getLatestDialog());
        TestSupport.started(start, LauncherActivity.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void mainScreenTabsPopupAndAds() {
        MainActivity main = open(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.pager);
        tab(main, 1);
        assertEquals(1, pager.getCurrentItem());
        tab(main, 0);
        assertEquals(0, pager.getCurrentItem());
        // The pager does not take touch events, so tabs are the only way to switch pages.
        assertFalse(pager.onTouchEvent(obtain(0, 0, ACTION_DOWN, 9, 9, 0)));
        // The third button cancels, which is why opens has two entries and only i below 2 checks a
        // started screen.
        int[] buttons = {R.id.ysblistButton, R.id.yswzlbButton, R.id.cancelText};
        Class[] opens = {YsblistActivity.class, WenjActivity.class};
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.popupButton).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(buttons[i]).performClick();
            assertFalse(popup.isShowing());
            if (i < 2) {
                TestSupport.started(main, opens[i]);
            }
        }
        // Cancelling started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adContainer).getVisibility());
        AppFlags.skipAds = false;
        // With skipAds false, a new main screen hides the ad container.
        assertEquals(View.GONE, open(MainActivity.class).findViewById(R.id.adContainer).getVisibility());
    }

    @Test
    public void mineTabOpensItsPages() {
        MainActivity main = open(MainActivity.class);
        tab(main, 1);
        main.findViewById(R.id.tv_about_us).performClick();
        AboutUsActivity about = TestSupport.follow(main, AboutUsActivity.class);
        // Values the about screen fills in from its resources.
        assertEquals("V1.2", text(about, R.id.tv_app_version));
        assertEquals("客服QQ: 800000002", text(about, R.id.tv_customer_service));
        assertTrue(text(about, R.id.tv_service_des).contains("9:00"));
        main.findViewById(R.id.tv_feedback).performClick();
        FeedbackActivity feedback = TestSupport.follow(main, FeedbackActivity.class);
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        page(main, main.findViewById(R.id.tv_privacy_policy), 0);
        page(main, main.findViewById(R.id.tv_user_agreement), 1);
        RecyclerView icons = main.findViewById(R.id.rv_icons);
        // The first icon opens WjActivity and the second YPActivity.
        icons.getChildAt(0).performClick();
        TestSupport.started(main, WjActivity.class);
        icons.getChildAt(1).performClick();
        TestSupport.started(main, YPActivity.class);
    }

    /** Whether the button's area of its drawn window holds a pixel that isn't white. */
    private static boolean shows(View button) {
        View root = button.getRootView();
        // Draws the whole window into a bitmap of its size so the button's pixels can be read.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        button.getLocationInWindow(at);
        for (int x = at[0]; x < at[0] + button.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + button.getHeight(); y++) {
                // Any non-white pixel inside the button's bounds counts as drawn content.
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void informationPagesLoadAndFillTheirAsset() throws Exception {
        String[] files = {"privacy_policy", "user_agreement", "vip"};
        String[] titles = {"隐私政策", "用户协议", "购买须知"};
        // Type -1 starts the page with no intent; Math.max maps it to index 0, so it must show the
        // privacy policy like type 0.
        for (int type = -1; type < 3; type++) {
            Intent intent = type < 0 ? null : new Intent().putExtra("type", type);
            PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            int k = Math.max(type, 0);
            assertEquals(titles[k], ((QMUITopBarLayout) page.findViewById(R.id.topBar)).getTitleView().getText().toString());
            String file = files[k] + ".html";
            WebView web = page.findViewById(R.id.webView);
            String url = "file:///android_asset/" + file;
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            scripts.clear();
            // The callback is fired by hand, since the shadow loads no page; the page then
            // evaluates its scripts.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            String html = new String(page.getAssets().open(file).readAllBytes(), "UTF-8");
            for (String script : scripts) {
                // Each script must call a function the asset defines, e.g. a script starting with
                // "setName(" needs "function setName(" in the HTML.
                assertTrue(script, html.contains("function " + script.substring(0, script.indexOf('(') + 1)));
            }
            String all = String.join(";", scripts);
            // Company name, app name and 800000001 must each be passed as a quoted argument in
            // some script.
            for (String value : new String[]{page.getString(R.string.companyname), page.getString(R.string.app_name), "800000001"}) {
                assertTrue(all, all.contains("'" + value + "'"));
            }
            // The purchase notes page (type 2) runs five scripts, the others three.
            assertEquals(type == 2 ? 5 : 3, scripts.size());
            View back = page.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back);
            assertTrue(shows(back));
            back.performClick();
            assertTrue(page.isFinishing());
        }
    }
}
