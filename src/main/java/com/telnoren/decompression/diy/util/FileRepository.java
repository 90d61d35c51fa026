package com.telnoren.decompression.diy.util;

import android.content.Context;

import com.telnoren.decompression.diy.entity.FileBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds documents and archives by walking the storage root; hidden entries (names starting
 * with ".") and "Android" are skipped at every level. Each query walks the storage again.
 */
public final class FileRepository {
    private static final Set<String> WORD = set("doc", "docx");
    private static final Set<String> EXCEL = set("xls", "xlsx");
    private static final Set<String> PPT = set("ppt", "pptx");
    private static final Set<String> PDF = set("pdf");
    private static final Set<String> TXT = set("txt");
    /**
     * Must hold the union of the five sets above; adding an extension to one of them does not add
     * it here.
     */
    private static final Set<String> DOCUMENTS = set(
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");

    private static volatile FileRepository instance;

    private FileRepository() {
    }

    /**
     * The shared instance; the walk needs no context, the parameter is kept for callers.
     */
    public static FileRepository getInstance(Context context) {
        // Double-checked locking; volatile makes the second thread see a fully built instance.
        if (instance == null) {
            synchronized (FileRepository.class) {
                if (instance == null) {
                    instance = new FileRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 0 gives every document (Word, Excel, PPT, PDF, TXT), 2 every archive; other types give an
     * empty list.
     */
    public ArrayList<FileBean> queryByType(int type) {
        switch (type) {
            case 0:
                return find(DOCUMENTS);
            case 2:
                // Shares FileUtils' list, so what is found here is what the app marks as an
                // archive.
                return find(FileUtils.ARCHIVE_EXTENSIONS);
            default:
                return new ArrayList<>();
        }
    }

    /**
     * 3 Word, 4 Excel, 5 PPT, 6 PDF, 7 TXT; other categories give an empty list.
     */
    public ArrayList<FileBean> queryByCategory(int category) {
        switch (category) {
            case 3:
                return find(WORD);
            case 4:
                return find(EXCEL);
            case 5:
                return find(PPT);
            case 6:
                return find(PDF);
            case 7:
                return find(TXT);
            default:
                return new ArrayList<>();
        }
    }

    private ArrayList<FileBean> find(Set<String> extensions) {
        ArrayList<FileBean> result = new ArrayList<>();
        walk(new File(PathUtils.rootPath), extensions, result);
        return result;
    }

    private void walk(File folder, Set<String> extensions, ArrayList<FileBean> result) {
        String[] names = folder.list();
        // list() gives null for a folder that cannot be read; it is skipped and the walk goes on.
        if (names == null) {
            return;
        }
        // Sorted so the list comes out in a stable order.
        Arrays.sort(names);
        for (String name : names) {
            // The "Android" check matches a folder of that name at any depth, not only the one
            // under the root.
            if (name.startsWith(".") || "Android".equals(name)) {
                continue;
            }
            File file = new File(folder, name);
            if (file.isDirectory()) {
                walk(file, extensions, result);
            } else if (file.isFile() && extensions.contains(FileUtils.getFileExtension(name))) {
                FileBean bean = new FileBean();
                bean.setName(name);
                bean.setPath(file.getAbsolutePath());
                // The size is measured once here during the walk and not refreshed later.
                bean.setSize(FileUtils.getFileSize(file.getAbsolutePath()));
                result.add(bean);
            }
        }
    }

    private static Set<String> set(String... values) {
        // Unmodifiable, so callers cannot change what a query looks for.
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
    }
}
