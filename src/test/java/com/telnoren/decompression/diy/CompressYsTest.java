/*
 * Checks YsActivity on its own. Each test starts it with the extras a picker would send: a path
 * joining two files with ' ', a size of 2 and their folder as save path. The test then sets the
 * name, format, password or save folder and confirms. compress() types the name, confirms, waits
 * for the screen to finish, and checks the success toast and that the first ChangeModel record
 * with ys 1 holds the archive's path. The archive is then opened with zip4j or commons-compress to
 * check encryption and entry names. The last test checks the opposite case: the screen stays open
 * and nothing is recorded.
 */
package com.telnoren.decompression.diy;

import static com.telnoren.decompression.diy.CompressPickersTest.list;
import static com.telnoren.decompression.diy.CompressPickersTest.toast;
import static com.telnoren.decompression.diy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnoren.decompression.diy.activity.*;
import com.telnoren.decompression.diy.ad.AppFlags;
import com.telnoren.decompression.diy.entity.ChangeModel;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.junit.*;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Job 6: YsActivity packs what a picker handed over. */
@RunWith(RobolectricTestRunner.class)
public class CompressYsTest {
    File root, a, b;
    String both;
    YsActivity ys;

    @Before
    public void setUp() throws Exception {
        AppFlags.skipAds = true;
        root = storage();
        // Both inputs sit in root/in, which open() also passes as the save folder.
        a = file(root, "in/a.txt", "aa");
        b = file(root, "in/b.txt", "bb");
        both = a + "' '" + b;
    }

    /** YsActivity as a picker opens it, the picker still open behind it. */
    private PicActivity open(String path) {
        // PicActivity is built first so the password test can check that it finishes together with
        // YsActivity after a successful compress.
        PicActivity pic = Robolectric.buildActivity(PicActivity.class).setup().get();
        ys = Robolectric.buildActivity(YsActivity.class, new Intent().putExtra("path", path)
                .putExtra("size", 2).putExtra("savepath", a.getParent())).setup().get();
        return pic;
    }

    private void click(int id) {
        ys.findViewById(id).performClick();
        // Idles the main looper so work the click posted runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void format(int p) {
        ((RecyclerView) ys.findViewById(R.id.recyclerGrid)).getChildAt(p).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) ys.findViewById(id)).getText().toString();
    }

    /** Confirms under the name; the archive is saved in dir and recorded. */
    private File compress(File dir, String name, String ext) {
        ((EditText) ys.findViewById(R.id.nameInput)).setText(name);
        click(R.id.passwordConfirm);
        waitFor(ys::isFinishing);
        toast("压缩成功");
        File f = new File(dir, name + "." + ext);
        // Records with ys 1 are compress results. The first one must be this archive.
        List<ChangeModel> saved = LitePal.where("ys = ?", "1").find(ChangeModel.class);
        assertEquals(f.getPath(), saved.get(0).getPath());
        return f;
    }

    private static String names(ZipFile zip) throws Exception {
        String s = "";
        for (var h : zip.getFileHeaders()) s += h.getFileName() + " ";
        return s;
    }

    @Test
    public void passwordGivesEncryptedZipEvenAfter7zWasPicked() throws Exception {
        PicActivity pic = open(both);
        assertEquals(a.getParent(), text(R.id.tvSavePath));
        assertEquals("2个", text(R.id.tvFileCount));
        // The name field must start out holding exactly fourteen digits.
        assertTrue(text(R.id.nameInput).matches("\\d{14}"));
        // 7z is picked first to show that setting a password still yields a zip.
        format(1);
        click(R.id.tvPassword);
        click(R.id.passwordConfirm);
        // Confirming with an empty password field must only show a toast and leave the screen
        // open.
        toast("请先输入密码");
        EditText pw = ys.findViewById(R.id.passwordInput);
        click(R.id.passwordToggle);
        // Each toggle switches the field's input type, so two toggles bring it back to 129.
        assertEquals(145, pw.getInputType());
        click(R.id.passwordToggle);
        assertEquals(129, pw.getInputType());
        pw.setText("pw");
        // The archive must be p.zip, not p.7z, in root/in, and it opens with the password it was
        // given.
        ZipFile zip = new ZipFile(compress(a.getParentFile(), "p", "zip"), "pw".toCharArray());
        assertTrue(zip.isEncrypted());
        assertEquals("a.txt b.txt ", names(zip));
        assertEquals("aa", new String(zip.getInputStream(zip.getFileHeader("a.txt")).readAllBytes()));
        assertTrue(pic.isFinishing());
    }

    @Test
    public void saveFolderFromSelectThenPlainZip() throws Exception {
        // The folder picker must list only out and Zed besides in from setUp. Android, the hidden
        // .h and the file f.txt must be left out.
        for (String d : new String[]{"out", "Zed", "Android", ".h"}) new File(root, d).mkdirs();
        file(root, "f.txt", "f");
        open(both);
        click(R.id.tvSavePath);
        Intent req = started(ys, SelectActivity.class);
        SelectActivity s = Robolectric.buildActivity(SelectActivity.class, req).setup().get();
        RecyclerView r = list(s.getWindow().getDecorView(), R.id.recycler_home, 3);
        String rows = "";
        for (int i = 0; i < 3; i++)
            rows += ((TextView) r.getChildAt(i).findViewById(R.id.tv_item_home_file_name)).getText() + " ";
        // The order in, out, Zed ignores case. By code point, Zed would come first because
        // uppercase letters sort before lowercase.
        assertEquals("in out Zed ", rows);
        s.findViewById(R.id.confirmButton).performClick();
        toast("请先选择");
        r.getChildAt(1).findViewById(R.id.iv_item_home_file_check).performClick();
        s.findViewById(R.id.confirmButton).performClick();
        assertTrue(s.isFinishing());
        // SelectActivity's result is handed back to YsActivity by hand, using the request Intent
        // that YsActivity started.
        shadowOf(ys).receiveResult(req, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        File out = new File(root, "out");
        assertEquals(out.getPath(), text(R.id.tvSavePath));
        ZipFile zip = new ZipFile(compress(out, "plain", "zip"));
        assertFalse(zip.isEncrypted());
        assertEquals("a.txt b.txt ", names(zip));
    }

    @Test
    public void sevenZipFormat() throws Exception {
        open(both);
        format(1);
        try (SevenZFile z = SevenZFile.builder().setFile(compress(a.getParentFile(), "s", "7z")).get()) {
            // 7z entries must come back in the order the files were given, a then b.
            assertEquals("a.txt", z.getNextEntry().getName());
            assertEquals("b.txt", z.getNextEntry().getName());
        }
    }

    @Test
    public void failingCommandKeepsScreenAndSavesNothing() {
        // The second path names a file that was never created, so the compress run must fail.
        open(a + "' '" + new File(root, "gone"));
        click(R.id.passwordConfirm);
        waitFor(() -> "压缩文件中有不支持压缩文件".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ys.isFinishing());
        assertTrue(LitePal.where("ys = ?", "1").find(ChangeModel.class).isEmpty());
    }
}
