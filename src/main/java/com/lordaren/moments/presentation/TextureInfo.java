package com.lordaren.moments.presentation;

/**
 * A texture uploaded by TextureLoader. scale is the decode's sample size: pixel coordinates in the
 * original image are divided by it to address the loaded texture.
 */
public class TextureInfo {
    public final int textureId;
    public final int width;
    public final int height;
    public final int scale;

    public TextureInfo(int textureId, int width, int height, int scale) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }
}
