// Stand-in for ShotWatch (com.landelia.shotwatch.ShotWatch): tells its listener when a screenshot is
// saved. Its resource class R is the project's own (src/main/java).
package com.landelia.shotwatch;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * While registered, watches the MediaStore images. For each new entry whose file path or name
 * contains "screenshot" (any case), the listener is told once, on the main thread.
 */
public class ShotWatch {
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };
    private static final String SORT_NEWEST_FIRST = MediaStore.Images.Media.DATE_ADDED + " DESC";

    /**
     * Receives the file of each new screenshot.
     */
    public interface Listener {
        void onScreenShotTaken(File file);
    }

    private final ContentResolver contentResolver;
    private final Listener listener;
    private final ContentObserver observer;
    private long lastReportedId = -1;
    private boolean registered = false;

    public ShotWatch(ContentResolver contentResolver, Listener listener) {
        this.contentResolver = contentResolver;
        this.listener = listener;
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkNewImage(uri);
            }
        };
    }

    public void register() {
        if (!registered) {
            contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            contentResolver.unregisterContentObserver(observer);
            registered = false;
        }
    }

    /**
     * Looks at the changed entry, or at the newest image when the change names none.
     */
    private void checkNewImage(Uri uri) {
        Uri query = uri != null ? uri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = contentResolver.query(query, PROJECTION, null, null, SORT_NEWEST_FIRST)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            if (id == lastReportedId || !isScreenshot(path) && !isScreenshot(name)) {
                return;
            }
            lastReportedId = id;
            listener.onScreenShotTaken(new File(path != null ? path : name));
        }
    }

    private static boolean isScreenshot(String text) {
        return text != null && text.toLowerCase(Locale.ROOT).contains("screenshot");
    }
}
