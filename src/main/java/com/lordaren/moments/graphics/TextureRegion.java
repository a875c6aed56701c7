package com.lordaren.moments.graphics;

/**
 * A pixel rectangle of a texture and its texture coordinates. Bitmaps are uploaded top row first,
 * so v grows downwards like the pixel y.
 */
public class TextureRegion {

    private final int textureId;
    private final float texWidth;
    private final float texHeight;
    private final float width, height;

    public float u, v, u2, v2;

    public TextureRegion(int textureId, int texWidth, int texHeight, float x, float y, float width, float height) {
        this.textureId = textureId;
        this.texWidth = texWidth;
        this.texHeight = texHeight;
        this.width = width;
        this.height = height;
        setX(x);
        setY(y);
    }

    public int getTextureId() {
        return textureId;
    }

    /** Moves the window to pixel x, keeping its size. */
    public void setX(float x) {
        u = x / texWidth;
        u2 = (x + width) / texWidth;
    }

    /** Moves the window to pixel y, keeping its size. */
    public void setY(float y) {
        v = y / texHeight;
        v2 = (y + height) / texHeight;
    }
}
