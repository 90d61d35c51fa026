package com.telnoren.decompression.diy.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a file in another app with a view intent of the file's type. The file is shared through
 * the app's FileProvider (authority: package name + ".fileprovider"). When no app can open it,
 * startActivity throws ActivityNotFoundException to the caller.
 */
public final class FileOpener {

    private FileOpener() {
    }

    public static void openImage(Activity activity, File file) {
        open(activity, file, "image/*");
    }

    public static void openVideo(Activity activity, File file) {
        open(activity, file, "video/*");
    }

    public static void openAudio(Activity activity, File file) {
        open(activity, file, "audio/*");
    }

    public static void openText(Activity activity, File file) {
        open(activity, file, "text/plain");
    }

    public static void openPdf(Activity activity, File file) {
        open(activity, file, "application/pdf");
    }

    public static void openArchive(Activity activity, File file) {
        // Every archive, rar and 7z included, is offered as zip.
        open(activity, file, "application/zip");
    }

    public static void openWord(Activity activity, File file) {
        open(activity, file, "application/msword");
    }

    public static void openExcel(Activity activity, File file) {
        open(activity, file, "application/vnd.ms-excel");
    }

    public static void openOther(Activity activity, File file) {
        open(activity, file, "*/*");
    }

    private static void open(Activity activity, File file, String mimeType) {
        // getUriForFile throws IllegalArgumentException for a file outside the paths the provider
        // is configured to share.
        Uri uri = FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Without this grant the receiving app cannot read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
