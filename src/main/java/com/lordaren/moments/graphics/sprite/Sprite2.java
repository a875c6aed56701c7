/*
 * Draws one sprite on its own: each call rebinds the region's texture, refills a four-vertex
 * buffer from the sprite, points the shader attributes at it with SpriteBatch's helper and draws
 * it as a two-triangle strip.
 */
package com.lordaren.moments.graphics.sprite;

import android.opengl.GLES20;

import com.lordaren.moments.graphics.TextureRegion;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** A sprite that draws itself as a triangle strip, binding its region's texture first. */
public class Sprite2 extends Sprite {

    private final float[] vertices = new float[4 * VERTEX_FLOATS];
    /**
     * Direct and in native order because GLES20 reads the vertex data straight from this buffer's
     * memory.
     */
    private final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertices.length * Float.BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    public Sprite2(TextureRegion region, float width, float height) {
        setRegion(region);
        setSize(width, height);
    }

    /** A negative colorLoc leaves the colour attribute out. */
    public void draw(int projTransLoc, float[] projMatrix, int positionLoc, int texCoordLoc, int colorLoc) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getRegion().getTextureId());
        fillVertices(vertices, 0);
        // Resets the position that setAttribute left at a field offset, so put starts again at
        // float 0 and fits.
        vertexBuffer.clear();
        vertexBuffer.put(vertices);
        GLES20.glUniformMatrix4fv(projTransLoc, 1, false, projMatrix, 0);
        SpriteBatch.setAttribute(vertexBuffer, positionLoc, 3, 0);
        SpriteBatch.setAttribute(vertexBuffer, texCoordLoc, 2, 7);
        if (colorLoc >= 0) {
            SpriteBatch.setAttribute(vertexBuffer, colorLoc, 4, 3);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
