/*
 * Reads an image through a ContentResolver on a new thread in two passes. The first pass decodes
 * only the bounds to get the full size, and the second decodes pixels at a power-of-two sample
 * size chosen from those bounds. The bitmap, original size and MIME type, or any exception, are
 * posted to the main looper.
 */
package com.lordaren.moments.presentation.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image off the UI thread, scaled down by a power of two to about the requested size.
 */
public final class ImageLoader {

    /**
     * Only the static loadBitmap is used, so there is no instance.
     */
    private ImageLoader() {
    }

    public static void loadBitmap(Context context, Uri uri, int reqWidth, int reqHeight,
                                  ImageLoadCallback callback) {
        // Uses the application context so the worker thread keeps no reference to a caller such as
        // an Activity.
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        // The handler targets the main looper, so both callbacks run on the UI thread whichever
        // thread calls loadBitmap.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeStream returns null and fills only outWidth,
                // outHeight and outMimeType.
                options.inJustDecodeBounds = true;
                decode(resolver, uri, options);
                // A stream that is not a decodable image leaves the sizes at zero or negative, and
                // this is reported through onError.
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    throw new IOException("Not an image: " + uri);
                }
                ImageInfo info = new ImageInfo(options.outWidth, options.outHeight);

                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // Keeps the loop finite: with a request of 0, every quotient would pass the test
                // and inSampleSize would double forever.
                int minWidth = Math.max(reqWidth, 1);
                int minHeight = Math.max(reqHeight, 1);
                // Doubles the sample size while the next halving still meets both minimums, using
                // the full-size bounds from the first pass. For example, 4000x3000 with a
                // 1000x1000 request goes to 2 (2000 and 1500 pass) and stops before 4 (750 <
                // 1000), giving about 2000x1500.
                while (options.outWidth / (options.inSampleSize * 2) >= minWidth
                        && options.outHeight / (options.inSampleSize * 2) >= minHeight) {
                    options.inSampleSize *= 2;
                }
                Bitmap bitmap = decode(resolver, uri, options);
                if (bitmap == null) {
                    throw new IOException("Can't decode " + uri);
                }
                // options is the same object that was passed to the second decode, so outMimeType
                // is read from that decode.
                handler.post(() -> callback.onLoaded(bitmap, info, options.outMimeType));
            } catch (Exception e) {
                // Catches any Exception, including a SecurityException or FileNotFoundException
                // from openInputStream, so the callback always gets exactly one result.
                handler.post(() -> callback.onError(e));
            }
        }, "ImageLoader").start();
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options)
            throws IOException {
        // Each pass opens a new stream, because the bounds pass consumes the first one.
        // try-with-resources closes it even when decoding throws.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
