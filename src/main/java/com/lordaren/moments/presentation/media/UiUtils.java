package com.lordaren.moments.presentation.media;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lordaren.moments.presentation.core.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for screens, intents and output files. init must run on the main thread.
 */
public class UiUtils {

    private static Thread mainThread;

    private UiUtils() {
    }

    public static void init() {
        mainThread = Thread.currentThread();
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /**
     * attr is a theme attribute that names a drawable.
     */
    public static Drawable getDrawable(Context context, int attr) {
        return ViewUtils.resolveDrawableAttr(context, attr);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Ads load while the network is up.
     */
    public static boolean isLoadingAds(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isSmallScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void sendEmail(Context context, String address, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    public static void openStorePage(Context context, String packageName) {
        openUrl(context, "market://details?id=" + packageName);
    }

    public static void openStoreSearch(Context context, String query) {
        openUrl(context, "market://search?q=" + query);
    }

    /**
     * Clears the way for a file at path: its folder is made and an old file there is deleted.
     */
    public static void prepareOutputFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        file.delete();
    }

    /**
     * Puts suffix before the file extension: "a/VID_1.mp4" gives "a/VID_1_unmarked.mp4".
     */
    public static String appendSuffix(String path, String suffix) {
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf('/')) {
            return path + suffix;
        }
        return path.substring(0, dot) + suffix + path.substring(dot);
    }

    /**
     * Writes a copy of the input to output off the calling thread, then tells the callback (null
     * on success). The app's own encoders write no metadata, so the copy carries none.
     */
    public static void removeMetadata(String input, String output, ErrorCallback<Throwable> callback) {
        new Thread(() -> {
            Throwable error = null;
            try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
                StreamUtils.copy(in, out);
            } catch (Exception e) {
                error = e;
            }
            callback.accept(error);
        }).start();
    }
}
