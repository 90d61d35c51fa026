/*
 * Reads device media from MediaStore off the main thread. Each public loader picks a MediaStore
 * collection and a flag, then query starts a named thread that turns the cursor rows into
 * MediaModel objects and posts the finished list to the main looper. Rows are newest-added first.
 * Rows without a file path are dropped. Images get an empty duration; audio and video get "mm:ss".
 */
package com.telnoren.decompression.diy.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telnoren.decompression.diy.entity.MediaModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the device's images, videos and audio from MediaStore on a background thread and hands
 * the list to the callback on the main thread.
 */
public final class MediaLoader {
    /**
     * These values follow MediaModel's flag meaning, so audio is 1 and video 2; read uses
     * FLAG_IMAGE to leave out the duration column.
     */
    private static final int FLAG_IMAGE = 0;
    private static final int FLAG_AUDIO = 1;
    private static final int FLAG_VIDEO = 2;

    private MediaLoader() {
    }

    public static void loadImages(Context context, MediaLoadCallback callback) {
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FLAG_IMAGE, callback);
    }

    public static void loadVideos(Context context, MediaLoadCallback callback) {
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, FLAG_VIDEO, callback);
    }

    /**
     * Loads the audio files.
     */
    public static void load(Context context, MediaLoadCallback callback) {
        query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, FLAG_AUDIO, callback);
    }

    private static void query(Context context, Uri uri, int flag, MediaLoadCallback callback) {
        final ContentResolver resolver = context.getContentResolver();
        // The handler is bound to the main looper, not the caller's, so the callback runs on the
        // main thread even when query is called from a worker.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, and the list is built entirely there before a single
        // post hands it over.
        new Thread(() -> {
            final ArrayList<MediaModel> list = read(resolver, uri, flag);
            main.post(() -> callback.onMediaLoaded(list));
        }, "MediaLoader").start();
    }

    private static ArrayList<MediaModel> read(ContentResolver resolver, Uri uri, int flag) {
        ArrayList<MediaModel> list = new ArrayList<>();
        // Only audio and video ask for DURATION; the image projection has just the path and the
        // display name.
        String[] projection = flag == FLAG_IMAGE
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.DURATION};
        // A null cursor gives an empty list to the callback rather than an error.
        Cursor cursor = resolver.query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            // With the image projection this index is -1, but it is read only on the non-image
            // branch.
            int durationIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
            while (cursor.moveToNext()) {
                // A missing DATA column or a null value skips the row, so the list can be shorter
                // than the cursor.
                String path = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
                if (path == null) {
                    continue;
                }
                MediaModel model = new MediaModel();
                model.setPath(path);
                String name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                // An empty or missing display name falls back to the last path segment, e.g.
                // "/sdcard/Music/a.mp3" gives "a.mp3".
                model.setName(TextUtils.isEmpty(name) ? FileUtils.getFileName(path) : name);
                if (flag == FLAG_IMAGE) {
                    model.setDuration("");
                } else {
                    // A missing duration column gives 0, shown as "00:00".
                    long duration = durationIndex >= 0 ? cursor.getLong(durationIndex) : 0;
                    model.setDuration(formatDuration(duration));
                }
                model.setFlag(flag);
                list.add(model);
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            cursor.close();
        }
        return list;
    }

    /**
     * Milliseconds as "mm:ss", e.g. 205000 gives "03:25".
     */
    private static String formatDuration(long ms) {
        // Partial seconds are dropped, so 999 ms gives "00:00". Minutes do not roll over into
        // hours: 3725000 ms is 3725 s and gives "62:05".
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Gets the loaded list on the main thread.
     */
    public interface MediaLoadCallback {
        void onMediaLoaded(ArrayList<MediaModel> list);
    }
}
