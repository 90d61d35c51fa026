/*
 * Drives each compress-side picker from MainActivity under Robolectric and checks the Intent it
 * sends to YsActivity: the joined paths, the count and the save folder. FakeMedia is registered
 * under the "media" authority in setUp and answers every query from the static rows array, so a
 * test sets rows before opening a picker and the picker's list shows exactly those entries. The
 * picture and video pickers share one flow in media(). The audio, document and file-browser
 * pickers each have their own test because their lists, check views and confirm buttons differ.
 * list, toast and ys are static so CompressYsTest can reuse them.
 */
package com.telnoren.decompression.diy;

import static com.telnoren.decompression.diy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.telnoren.decompression.diy.activity.*;
import com.telnoren.decompression.diy.ad.AppFlags;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 1-5: each picker, opened from the main screen, hands its picks to YsActivity. */
@RunWith(RobolectricTestRunner.class)
public class CompressPickersTest {
    /**
     * Rows that FakeMedia returns, each holding a path, a display name and a duration in
     * milliseconds. The field is static because Robolectric creates the provider instance, which
     * has no link to the test object.
     */
    static Object[][] rows = {};
    File root;
    MainActivity main;

    /** MediaStore: every query answers the rows the test set. */
    public static class FakeMedia extends ContentProvider {
        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The column order must match the three values in each rows entry. The projection,
            // selection and sort arguments are ignored, so every MediaStore query gets the same
            // rows.
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "_display_name", "duration"});
            for (Object[] r : rows) c.addRow(r);
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        AppFlags.skipAds = true;
        root = storage();
        // Registered under "media", the MediaStore authority, before MainActivity is built, so
        // every later MediaStore query in the app reaches FakeMedia.
        Robolectric.buildContentProvider(FakeMedia.class).create("media");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The list once it shows n rows. */
    static RecyclerView list(View v, int id, int n) {
        RecyclerView r = v.findViewById(id);
        // The row count must equal n exactly, not merely reach it, because the adapter may fill
        // after an asynchronous load.
        waitFor(() -> r.getChildCount() == n);
        return r;
    }

    static void toast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text does not
        // satisfy the check.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The picker opened YsActivity with these extras. */
    static void ys(Activity from, String path, int size, String save) {
        // started() gives the Intent that the activity launched for YsActivity. getIntExtra
        // returns 0 when the size extra is missing.
        Intent i = started(from, YsActivity.class);
        assertEquals(path, i.getStringExtra("path"));
        assertEquals(size, i.getIntExtra("size", 0));
        assertEquals(save, i.getStringExtra("savepath"));
    }

    /** Opens the picker from the home button, confirms with none, then with two picked. */
    private void media(int button, Class<? extends Activity> type) throws Exception {
        // Both files are created under DCIM, so their shared parent, root/DCIM, is the save folder
        // the picker should pass on.
        File a = file(root, "DCIM/a", "a"), b = file(root, "DCIM/b", "b");
        rows = new Object[][]{{a.getPath(), "a", 0L}, {b.getPath(), "b", 0L}};
        main.findViewById(button).performClick();
        Activity pick = follow(main, type);
        RecyclerView r = list(pick.getWindow().getDecorView(), R.id.recyclerMine, 2);
        View ok = pick.findViewById(R.id.confirmButton);
        // Confirming before anything is picked must only show a toast and must not start
        // YsActivity.
        ok.performClick();
        toast("请先选择");
        // Row 0 is clicked once and row 1 three times. With each click toggling the pick, row 1
        // ends picked, so both files are handed over and size is 2.
        for (int i : new int[]{0, 1, 1, 1}) r.getChildAt(i).performClick();
        ok.performClick();
        // The paths are joined with the ' ' separator in list order, a then b.
        ys(pick, a + "' '" + b, 2, a.getParent());
    }

    @Test
    public void pictures() throws Exception {
        media(R.id.btn_pic, PicActivity.class);
    }

    @Test
    public void videos() throws Exception {
        media(R.id.btn_sp, SPActivity.class);
    }

    @Test
    public void audioFromMineTab() throws Exception {
        File a = file(root, "Music/a", "a"), b = file(root, "Music/b", "b");
        // A duration of 205000 ms is 205 seconds, which the first row must show as 03:25. The
        // second row has no duration.
        rows = new Object[][]{{a.getPath(), "a", 205000L}, {b.getPath(), "b", 0L}};
        // Position 1 of the home icon grid opens the audio picker. The document tests below use
        // position 0.
        list(main.getWindow().getDecorView(), R.id.rv_icons, 2).getChildAt(1).performClick();
        YPActivity yp = follow(main, YPActivity.class);
        RecyclerView r = list(yp.getWindow().getDecorView(), R.id.recyclerMine, 2);
        assertEquals("03:25", ((TextView) r.getChildAt(0).findViewById(R.id.tv_size)).getText().toString());
        // The pick is made on the row's check icon rather than the row itself, and only b is
        // ticked, so size is 1 and the save folder is b's parent.
        r.getChildAt(1).findViewById(R.id.iv_item_home_file_check).performClick();
        yp.findViewById(R.id.addButton).performClick();
        ys(yp, b.getPath(), 1, b.getParent());
    }

    /** The page's list once it shows n rows. */
    private static RecyclerView page(WjActivity wj, int p, int n) {
        FragmentManager fm = wj.getSupportFragmentManager();
        // This is the tag FragmentPagerAdapter gives the fragment at page p of the ViewPager. It
        // only exists once that page has been created.
        String tag = "android:switcher:" + R.id.viewPager + ":" + p;
        waitFor(() -> fm.findFragmentByTag(tag) != null);
        return list(fm.findFragmentByTag(tag).requireView(), R.id.rv, n);
    }

    @Test
    public void documentsFromMineTab() throws Exception {
        // A Word file sits in a subfolder and a text file sits at the root. The document picker
        // must find both by scanning storage.
        File w = file(root, "Docs/a.docx", "w"), t = file(root, "b.txt", "t");
        list(main.getWindow().getDecorView(), R.id.rv_icons, 2).getChildAt(0).performClick();
        WjActivity wj = follow(main, WjActivity.class);
        QMUITabSegment tabs = wj.findViewById(R.id.tabSegment);
        String titles = "";
        for (int i = 0; i < tabs.getTabCount(); i++) titles += tabs.getTab(i).getText() + " ";
        // Every title is followed by a space, so the expected string ends in one.
        assertEquals("全部 Word Excel PPT PDF TXT ", titles);
        // Page 1, the Word tab, must list only a.docx.
        assertEquals("a.docx", ((TextView) page(wj, 1, 1).getChildAt(0).findViewById(R.id.tv_name)).getText());
        RecyclerView all = page(wj, 0, 2);
        View go = ((View) all.getParent()).findViewById(R.id.btn_compress);
        go.performClick();
        toast("请先选择");
        for (int i = 0; i < 2; i++) all.getChildAt(i).findViewById(R.id.iv_item_home_file_check).performClick();
        go.performClick();
        // The save folder comes out as w's parent, root/Docs, with w listed before t.
        ys(wj, w + "' '" + t, 2, w.getParent());
        tabs.selectTab(2);
        // Page 2 has no matching file, so its single row holds the empty-list text as its first
        // child.
        assertEquals("暂无数据", ((TextView) ((ViewGroup) page(wj, 2, 1).getChildAt(0)).getChildAt(0)).getText());
    }

    @Test
    public void documentTickKeptWhenThePageViewComesBack() throws Exception {
        // Both files sit directly in root, so the expected save folder is root itself.
        File p = file(root, "plan.pdf", "p"), t = file(root, "todo.txt", "t");
        list(main.getWindow().getDecorView(), R.id.rv_icons, 2).getChildAt(0).performClick();
        WjActivity wj = follow(main, WjActivity.class);
        page(wj, 0, 2).getChildAt(0).findViewById(R.id.iv_item_home_file_check).performClick();
        QMUITabSegment tabs = wj.findViewById(R.id.tabSegment);
        tabs.selectTab(3);
        // Moving three tabs away lets the pager destroy page 0's view while keeping its fragment.
        // The tick made earlier must survive that.
        waitFor(() -> wj.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView() == null);
        tabs.selectTab(0);
        RecyclerView all = page(wj, 0, 2);
        ImageView plan = all.getChildAt(0).findViewById(R.id.iv_item_home_file_check);
        // Level 2 on the first row's check icon is what the ticked row must show after page 0's
        // view is rebuilt.
        assertEquals(2, plan.getDrawable().getLevel());
        all.getChildAt(1).findViewById(R.id.iv_item_home_file_check).performClick();
        ((View) all.getParent()).findViewById(R.id.btn_compress).performClick();
        ys(wj, p + "' '" + t, 2, root.getPath());
    }

    @Test
    public void filesAndFoldersFromPopup() throws Exception {
        // The browser lists a folder and a file, and the folder must be accepted as a pick like a
        // file.
        File d = new File(root, "Docs"), n = file(root, "n.txt", "n");
        d.mkdirs();
        main.findViewById(R.id.popupButton).performClick();
        // The menu opens as a popup window, which is reached through the latest popup recorded by
        // the application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.yswzlbButton).performClick();
        WenjActivity w = follow(main, WenjActivity.class);
        // The browser must start at the storage root given by TestSupport.storage().
        assertEquals(root.getPath(), ((TextView) w.findViewById(R.id.tv_home_folder)).getText());
        RecyclerView r = list(w.getWindow().getDecorView(), R.id.recycler_home, 2);
        View go = w.findViewById(R.id.topbar_rightImagebtn);
        go.performClick();
        toast("请先选择");
        for (int i = 0; i < 2; i++) r.getChildAt(i).findViewById(R.id.iv_item_home_file_check).performClick();
        go.performClick();
        // Folder d comes before file n in the joined path, following the browser's row order, and
        // root is the save folder.
        ys(w, d + "' '" + n, 2, root.getPath());
    }
}
