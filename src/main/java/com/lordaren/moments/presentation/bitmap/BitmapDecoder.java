package com.lordaren.moments.presentation.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes resources and images into bitmaps no larger than a given size, halving them as needed.
 */
public final class BitmapDecoder {

    public static final class Result {
        public final Bitmap bitmap;
        // the decode's sample size: 1, 2, 4 ...
        public final int sampleSize;

        Result(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
        }
    }

    private BitmapDecoder() {
    }

    /**
     * A texture never needs more pixels than the screen's longer side.
     */
    public static int maxTextureSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * A limit of 0 or less means no limit.
     */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        while ((maxWidth > 0 && width / sampleSize > maxWidth)
                || (maxHeight > 0 && height / sampleSize > maxHeight)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Pixels are kept as stored (no density scaling), so atlas coordinates address them.
     */
    public static Result decodeResource(Context context, int res, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), res, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return new Result(BitmapFactory.decodeResource(context.getResources(), res, options),
                options.inSampleSize);
    }

    /**
     * The bitmap is null when the image can't be read.
     */
    public static Result decodeUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return new Result(BitmapFactory.decodeStream(in, null, options), options.inSampleSize);
            }
        } catch (IOException e) {
            return new Result(null, 1);
        }
    }
}
