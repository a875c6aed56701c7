package com.lordaren.moments.presentation.image;

/**
 * Size of the source image before it was scaled down for display.
 */
public class ImageInfo {
    public final int width;
    public final int height;

    ImageInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
