/*
 * Robolectric tests for the folder browser and the home tab's history. Each test works in the
 * scratch storage folder from TestSupport, with ads switched off. They drive real activities
 * through clicks, then drain the main looper before checking views, toasts, started intents and
 * LitePal records. The helpers set the all-files-access app op, open WenjActivity at the root or
 * at a given folder, save history rows, tick row check boxes, and search only visible views for a
 * text.
 */
package com.telnoren.decompression.diy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.*;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.*;

import com.telnoren.decompression.diy.activity.*;
import com.telnoren.decompression.diy.ad.AppFlags;
import com.telnoren.decompression.diy.entity.ChangeModel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;

/** The folder browser (WenjActivity) and the home tab's history. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private File root;

    @Before
    public void setUp() {
        root = TestSupport.storage();
        AppFlags.skipAds = true;
    }

    @Test
    public void browsesFoldersOnceAccessIsGranted() throws Exception {
        // Access starts out denied, so the empty view must show the permission prompt instead of a
        // listing.
        access(AppOpsManager.MODE_ERRORED);
        TestSupport.file(root, "a/x.txt", "x");
        TestSupport.file(root, "a/.y", "y");
        TestSupport.file(root, "B.zip", "z");
        TestSupport.file(root, "c.png", "p");
        TestSupport.file(root, ".h", "h");
        new File(root, "Android").mkdir();
        // Thirty folders, d10 to d39, make the list longer than one screen, so row 30 has to be
        // scrolled into view.
        for (int i = 10; i < 40; i++) new File(root, "d" + i).mkdir();
        ActivityController<WenjActivity> c = wenj(null);
        WenjActivity a = c.get();
        View empty = a.findViewById(R.id.EmptyView);
        assertNotNull(find(empty, "未授予相关权限"));
        a.findViewById(R.id.topbar_rightImagebtn).performClick();
        Robolectric.buildActivity(SelectActivity.class).setup().get().findViewById(R.id.confirmButton).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请先选择", ShadowToast.getTextOfLatestToast());
        // This consumes any intent started so far, so the next call reads the one started by
        // tapping 去授权.
        shadowOf(a).getNextStartedActivity();
        find(empty, "去授权").performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        access(AppOpsManager.MODE_ALLOWED);
        // The folder is listed again on resume, which is how the newly granted access takes
        // effect.
        c.pause().resume();
        idle();
        RecyclerView rv = a.findViewById(R.id.recycler_home);
        // There are 33 rows: a, B.zip, c.png and the 30 d folders. The hidden .h and the Android
        // folder are not listed.
        assertEquals(33, rv.getAdapter().getItemCount());
        // "a" sorts before "B.zip", so the order ignores case. Its description "2项" counts the
        // hidden .y as well as x.txt.
        assertRow(rv.getChildAt(0), "a", R.mipmap.ic_wjj);
        assertEquals("2项", text(rv.getChildAt(0), R.id.tv_item_home_file_des));
        assertRow(rv.getChildAt(1), "B.zip", R.mipmap.ic_iswj);
        assertTrue(icon(rv.getChildAt(2)) instanceof ColorDrawable);
        rv.scrollToPosition(30);
        idle();
        // Rows 0 to 2 are a, B.zip and c.png, so row 30 is d(10+27), which is d37.
        rv.findViewHolderForAdapterPosition(30).itemView.performClick();
        idle();
        TextView head = a.findViewById(R.id.tv_home_folder);
        // Inside a subfolder the header starts with "返回上一级" and a newline; at the root it shows
        // only the path.
        assertEquals("返回上一级\n" + root + "/d37", head.getText().toString());
        assertNotNull(find(empty, "空文件夹"));
        assertNotNull(find(empty, "返回上级目录"));
        head.performClick();
        idle();
        assertEquals(root.getPath(), head.getText().toString());
        // After going back up, row 30 is still laid out, so the list's scroll position is expected
        // to be kept.
        assertNotNull(rv.findViewHolderForAdapterPosition(30));
        rv.findViewHolderForAdapterPosition(30).itemView.performClick();
        c.pause().resume();
        idle();
        // After the resume, the header reads the root path again even though d37 was tapped just
        // before.
        assertEquals(root.getPath(), head.getText().toString());
        rv.getChildAt(0).performClick();
        // The first back press leaves folder a and returns to the root without finishing; only a
        // back press at the root finishes the activity.
        a.onBackPressed();
        assertEquals(root.getPath(), head.getText().toString());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // When the activity is opened straight at d37 (flag 3 with a path), an empty folder offers
        // no way up.
        empty = wenj(new File(root, "d37")).get().findViewById(R.id.EmptyView);
        assertNotNull(find(empty, "空文件夹"));
        assertNull(find(empty, "返回上级目录"));
    }

    @Test
    public void deletesPickedAndOpensFiles() throws Exception {
        File dir = TestSupport.file(root, "dir/in.txt", "x").getParentFile();
        File note = TestSupport.file(root, "note.txt", "n");
        TestSupport.file(root, "keep.txt", "k");
        WenjActivity a = wenj(null).get();
        RecyclerView rv = a.findViewById(R.id.recycler_home);
        TextView head = a.findViewById(R.id.tv_home_folder);
        // The rows are dir, keep.txt and note.txt. A long press must not open dir.
        longPress(rv.getChildAt(0));
        assertEquals(root.getPath(), head.getText().toString());
        rv.getChildAt(0).performClick();
        idle();
        // This ticks in.txt inside dir. Going up is expected to clear the selection, so the move
        // below reports that nothing is picked.
        pick(rv, 0);
        head.performClick();
        idle();
        a.findViewById(R.id.iv_move).performClick();
        assertEquals("您还未选择文件或文件夹！", ShadowToast.getTextOfLatestToast());
        pick(rv, 0);
        pick(rv, 2);
        a.findViewById(R.id.iv_delete).performClick();
        // Confirming shows a progress dialog; the test waits for it to close before checking the
        // toast and the files.
        find(dialog(), "确定").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(dir.exists() || note.exists());
        assertEquals(1, rv.getChildCount());
        a.findViewById(R.id.iv_delete).performClick();
        assertEquals("您还未选择文件或文件夹！", ShadowToast.getTextOfLatestToast());
        rv.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // The file is shared through the FileProvider, with the storage root mapped to "external".
        assertEquals("content://" + a.getPackageName() + ".fileprovider/external/keep.txt", open.getData().toString());
        // From here on, an intent that no activity can handle throws, so the second tap must show
        // the app's no-handler dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rv.getChildAt(0).performClick();
        assertNotNull(find(dialog(), "未找到能打开当前文件的程序！"));
    }

    @Test
    public void deleteStopsAtFirstFailure() throws Exception {
        File a1 = TestSupport.file(root, "a1", "1");
        File a2 = TestSupport.file(root, "a2", "2");
        WenjActivity a = wenj(null).get();
        RecyclerView rv = a.findViewById(R.id.recycler_home);
        pick(rv, 0);
        pick(rv, 1);
        // a2 is removed behind the app's back, so its delete fails after a1's succeeds.
        a2.delete();
        a.findViewById(R.id.iv_delete).performClick();
        find(dialog(), "确定").performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("删除失败（部分或全部）！", ShadowToast.getTextOfLatestToast());
        assertFalse(a1.exists());
        // The refreshed list drops a1 but keeps the row whose deletion failed.
        assertEquals("a2", text(rv.getChildAt(0), R.id.tv_item_home_file_name));
    }

    @Test
    public void homeListsHistoryAndOpensOutputFolder() throws Exception {
        File out = TestSupport.file(root, "out/f.txt", "x").getParentFile();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity m = c.get();
        assertEquals("欢迎使用，" + m.getString(R.string.app_name), text(m.getWindow().getDecorView(), R.id.tv_welcome));
        RecyclerView rv = m.findViewById(R.id.rv_home);
        assertNotNull(find(rv, "暂无数据"));
        // The compress tab lists ys 2 records and the decompress tab ys 1. gone.zip points to a
        // file that was never created.
        record(2, out);
        record(1, TestSupport.file(root, "a.zip", "z"));
        record(1, new File(root, "gone.zip"));
        c.pause().resume();
        idle();
        assertEquals("out", text(rv.getChildAt(0), R.id.tv_name));
        // The size of the out folder sums what it holds: f.txt holds one byte, so it shows "1B".
        assertEquals("1B", text(rv.getChildAt(0), R.id.tv_size));
        assertTrue(text(rv.getChildAt(0), R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        TextView comp = m.findViewById(R.id.tv_tab_compress);
        TextView dec = m.findViewById(R.id.tv_tab_decompress);
        dec.performClick();
        idle();
        // The selected tab uses color156 and the other one coloa3r.
        assertEquals(m.getColor(R.color.color156), dec.getCurrentTextColor());
        assertEquals(m.getColor(R.color.coloa3r), comp.getCurrentTextColor());
        assertEquals("a.zip", text(rv.getChildAt(0), R.id.tv_name));
        assertEquals(R.mipmap.ic_iswj, shadowOf(((ImageView) rv.getChildAt(0).findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
        // Of the two ys 1 records, only the one whose file exists remains in the database.
        assertEquals(1, LitePal.where("ys = ?", "1").find(ChangeModel.class).size());
        comp.performClick();
        idle();
        rv.getChildAt(0).performClick();
        WenjActivity w = TestSupport.follow(m, WenjActivity.class);
        // A history row opens the browser with flag 3 and that folder's path.
        assertEquals(3, w.getIntent().getIntExtra("flag", 0));
        assertEquals(out.getPath(), text(w.getWindow().getDecorView(), R.id.tv_home_folder));
        RecyclerView files = w.findViewById(R.id.recycler_home);
        assertEquals("f.txt", text(files.getChildAt(0), R.id.tv_item_home_file_name));
    }

    private ActivityController<WenjActivity> wenj(File dir) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WenjActivity.class);
        // Without a folder the browser opens at the storage root; with one it gets flag 3 and the
        // path.
        if (dir != null) i.putExtra("flag", 3).putExtra("path", dir.getPath());
        ActivityController<WenjActivity> c = Robolectric.buildActivity(WenjActivity.class, i).setup();
        idle();
        return c;
    }

    private void access(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        // This sets the MANAGE_EXTERNAL_STORAGE app op for this app's uid, which the browser
        // checks before listing.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), mode);
    }

    private static void record(int ys, File file) {
        ChangeModel model = new ChangeModel();
        model.setYs(ys);
        model.setPath(file.getPath());
        model.setName(file.getName());
        model.save();
    }

    private static void pick(RecyclerView rv, int row) {
        // This taps the row's check box, which selects the row instead of opening it.
        rv.getChildAt(row).findViewById(R.id.iv_item_home_file_check).performClick();
    }

    /** Holds a finger on the row past the long-press time, then lifts it. */
    private static void longPress(View row) {
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static void assertRow(View row, String name, int icon) {
        assertEquals(name, text(row, R.id.tv_item_home_file_name));
        // This compares the resource the icon drawable was created from, not the image itself.
        assertEquals(icon, shadowOf(icon(row)).getCreatedFromResId());
    }

    private static Drawable icon(View row) {
        return ((ImageView) row.findViewById(R.id.iv_item_home_file)).getDrawable();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View find(View v, String text) {
        // Invisible subtrees are skipped, so a null result means the text is not visible, even if
        // the view exists.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void idle() {
        // This runs every task queued on the main looper, including the posts from background
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
