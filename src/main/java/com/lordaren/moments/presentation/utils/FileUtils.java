package com.lordaren.moments.presentation.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lordaren.moments.presentation.media.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns picked URIs into file paths. init must run first (App.onCreate).
 */
public class FileUtils {

    private static File cacheDir;

    private FileUtils() {
    }

    public static void init(Context context) {
        cacheDir = context.getCacheDir();
    }

    /**
     * A file URI gives its path and a media store URI its file; other content is copied into the
     * cache and that copy's path is returned. Null when the content cannot be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // no data column here: the content is copied below
        }
        File copy = new File(cacheDir, "picked_" + new File(uri.getLastPathSegment()).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            StreamUtils.copy(in, out);
            return copy.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
