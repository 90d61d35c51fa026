/*
 * Covers extraction end to end. Three tests reach JywjActivity from an archive row, in the archive
 * list, the history's decompress tab and the file browser, and check the path extra it is given.
 * The others start JywjActivity directly on archives built here by zip, sevenZ and tar, each
 * holding one entry d/x.txt with text "hi". They then wait for the loading dialog to close and
 * check the toast, the unpacked file and the ChangeModel records with ys 2. Dialog buttons and
 * fields are found with find(), by walking the latest dialog's view tree and matching views by
 * text or type.
 */
package com.telnoren.decompression.diy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnoren.decompression.diy.activity.*;
import com.telnoren.decompression.diy.ad.AppFlags;
import com.telnoren.decompression.diy.entity.ChangeModel;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

/** Extraction: the three ways to an archive, and JywjActivity unpacking it. */
@RunWith(RobolectricTestRunner.class)
public class ExtractTest {
    private File root;
    private File src;

    @Before
    public void setUp() throws Exception {
        root = TestSupport.storage();
        // src is root/.src/d/x.txt. Archiving its parent folder d gives the entry name d/x.txt,
        // which all the archives here share.
        src = TestSupport.file(root, ".src/d/x.txt", "hi");
        AppFlags.skipAds = true;
    }

    @Test
    public void archiveListAsksThenOpensExtract() throws Exception {
        File zip = zip("a.zip", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.popupButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ysblistButton).performClick();
        YsblistActivity list = TestSupport.follow(main, YsblistActivity.class);
        row(list.findViewById(R.id.recycler_mine), 0).performClick();
        // The first call only asserts that the question text is shown. The second finds the yes
        // button and clicks it.
        dialog(text("是否需要解压此文件？"));
        dialog(text("是")).performClick();
        assertEquals(zip.getPath(), TestSupport.started(list, JywjActivity.class).getStringExtra("path"));
    }

    @Test
    public void historyDecompressTabOpensExtract() throws Exception {
        // One record of each kind is saved. The tab must list only one row, and tapping it must
        // open the zip.
        record(1, zip("h.zip", null));
        record(2, src);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_decompress).performClick();
        RecyclerView rv = main.findViewById(R.id.rv_home);
        row(rv, 0).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());
        // The expected path is root/h.zip, where zip() wrote the archive.
        assertEquals(root + "/h.zip", TestSupport.started(main, JywjActivity.class).getStringExtra("path"));
    }

    @Test
    public void fileBrowserArchiveAsksThenOpensExtract() throws Exception {
        File zip = zip("w.zip", null);
        WenjActivity w = Robolectric.buildActivity(WenjActivity.class).setup().get();
        row(w.findViewById(R.id.recycler_home), 0).findViewById(R.id.ll_item_home_file).performClick();
        dialog(text("是否需要解压此文件？"));
        dialog(text("是")).performClick();
        assertEquals(zip.getPath(), TestSupport.started(w, JywjActivity.class).getStringExtra("path"));
    }

    /** zip, 7z and tar unpack beside the archive; then another folder is picked and the button reruns. */
    @Test
    public void extractsZip7zTarAndRerunsIntoPickedFolder() throws Exception {
        new File(root, "out").mkdirs();
        JywjActivity j = null;
        // The zip is built first, so the first ys 2 record must be its output folder, root/z.
        for (File a : new File[] {zip("z.zip", null), sevenZ(), tar()}) {
            j = open(a);
            // The output folder is the archive path minus its extension, for example root/s.7z
            // gives root/s.
            String out = a.getPath().substring(0, a.getPath().lastIndexOf('.'));
            assertEquals(a.getName(), ((TextView) j.findViewById(R.id.tv_file_name)).getText().toString());
            assertEquals(out, ((TextView) j.findViewById(R.id.tv_yswjccwz)).getText().toString());
            finished("解压成功");
            assertEquals("hi", read(new File(out, "d/x.txt")));
        }
        List<ChangeModel> rows = LitePal.where("ys = ?", "2").find(ChangeModel.class);
        // One record is expected per successful extraction, three in all.
        assertEquals(3, rows.size());
        assertEquals(root + "/z", rows.get(0).getPath());

        // j is the last activity opened in the loop, the one for the tar.
        j.findViewById(R.id.tv_yswjccwz).performClick();
        Intent pick = shadowOf(j).getNextStartedActivityForResult().intent;
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, pick).setup().get();
        // The asserted save path shows that row 0 must be out, which sorts before the s, t and z
        // output folders left by the loop.
        row(select.findViewById(R.id.recycler_home), 0).findViewById(R.id.iv_item_home_file_check).performClick();
        select.findViewById(R.id.confirmButton).performClick();
        shadowOf(j).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(root + "/out", ((TextView) j.findViewById(R.id.tv_yswjccwz)).getText().toString());
        // The extract button reruns the tar extraction into root/out without reopening the screen.
        j.findViewById(R.id.btn_extract).performClick();
        idle();
        finished("解压成功");
        assertEquals("hi", read(new File(root, "out/d/x.txt")));
    }

    @Test
    public void encryptedZipAsksForPassword() throws Exception {
        // The password contains a space, so it must be kept exactly as typed.
        open(zip("p.zip", "p w"));
        // Confirming with the field still empty must show a toast and keep the dialog open.
        dialog(text("确定")).performClick();
        assertEquals("请填入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) dialog(v -> v instanceof EditText)).setText("p w");
        dialog(text("确定")).performClick();
        finished("解压成功");
        assertEquals("hi", read(new File(root, "p/d/x.txt")));
    }

    @Test
    public void wrongPasswordFailsWithoutRecord() throws Exception {
        open(zip("p.zip", "pw"));
        ((EditText) dialog(v -> v instanceof EditText)).setText("no");
        dialog(text("确定")).performClick();
        // A wrong password must end with the failure toast and add no ys 2 record.
        finished("解压失败");
        assertTrue(LitePal.where("ys = ?", "2").find(ChangeModel.class).isEmpty());
    }

    private JywjActivity open(File archive) {
        // JywjActivity reads the archive to unpack from the path extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JywjActivity.class);
        JywjActivity j = Robolectric.buildActivity(JywjActivity.class, intent.putExtra("path", archive.getPath()))
                .setup().get();
        // Idles so work posted during start, such as the password dialog, runs before the caller
        // looks for it.
        idle();
        return j;
    }

    /** Waits until the loading dialog has ended, then checks the result's toast. */
    private static void finished(String toast) {
        // Treats the latest dialog as the loading dialog. If it has already closed, the wait
        // passes at once.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView rv, int i) {
        // Waits until the adapter has bound position i, because the rows fill after the data
        // loads.
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static Predicate<View> text(String s) {
        return v -> v instanceof TextView && s.equals(((TextView) v).getText().toString());
    }

    private static View dialog(Predicate<View> p) {
        // Searches the decor view of the most recently shown dialog. assertNotNull fails the test
        // if nothing there matches.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), p);
        assertNotNull(v);
        return v;
    }

    /**
     * Searches depth-first in pre-order: the view itself is tested first, then each child subtree
     * in index order, and the first match is returned. A leaf that does not match returns null.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Writes a ChangeModel straight to LitePal. ys 1 and ys 2 are the two kinds of record these
     * tests query separately.
     */
    private static void record(int ys, File f) {
        ChangeModel m = new ChangeModel();
        m.setYs(ys);
        m.setPath(f.getPath());
        m.setName(f.getName());
        m.save();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private File zip(String name, String pw) throws Exception {
        File f = new File(root, name);
        ZipParameters p = new ZipParameters();
        // When pw is null, no entry is encrypted and the AES setting has no effect. With a
        // password, every entry is AES-encrypted.
        p.setEncryptFiles(pw != null);
        p.setEncryptionMethod(EncryptionMethod.AES);
        // addFolder on root/.src/d stores the file as d/x.txt.
        new ZipFile(f, pw == null ? null : pw.toCharArray()).addFolder(src.getParentFile(), p);
        return f;
    }

    private File sevenZ() throws Exception {
        File f = new File(root, "s.7z");
        try (SevenZOutputFile o = new SevenZOutputFile(f)) {
            // createArchiveEntry takes the attributes from src under the given name, but the
            // stored bytes come from the write below.
            o.putArchiveEntry(o.createArchiveEntry(src, "d/x.txt"));
            o.write("hi".getBytes());
            o.closeArchiveEntry();
        }
        return f;
    }

    private File tar() throws Exception {
        File f = new File(root, "t.tar");
        try (TarArchiveOutputStream o = new TarArchiveOutputStream(new FileOutputStream(f))) {
            TarArchiveEntry e = new TarArchiveEntry("d/x.txt");
            // The declared size must equal the bytes written, the two of "hi".
            // TarArchiveOutputStream rejects a mismatch when the entry is closed.
            e.setSize(2);
            o.putArchiveEntry(e);
            o.write("hi".getBytes());
            o.closeArchiveEntry();
        }
        return f;
    }
}
