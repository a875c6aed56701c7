package com.lordaren.moments.presentation.image;

import android.graphics.Bitmap;

/**
 * Result of ImageLoader.loadBitmap, delivered on the UI thread.
 */
public interface ImageLoadCallback {
    void onLoaded(Bitmap bitmap, ImageInfo sourceInfo, String mimeType);

    void onError(Exception exception);
}
