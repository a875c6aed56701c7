/*
 * Batches sprites into one draw call: draw grows the buffers to the sprite count, has each sprite
 * write its four vertices into its own slot, then draws them through a fixed index buffer that
 * turns every four vertices into two triangles. setAttribute, also used by Sprite2, reads
 * positions from float 0, colours from 3 and texture coordinates from 7 of each vertex.
 */
package com.lordaren.moments.graphics.sprite;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Draws its sprites, in the order they were added, as one list of triangles. The caller binds the
 * texture; the buffers grow with the number of sprites.
 */
public class SpriteBatch {

    private final int positionLoc, texCoordLoc, colorLoc;
    private final List<Sprite> sprites = new ArrayList<>();
    private int capacity;
    private float[] vertices;
    FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;

    public SpriteBatch(int positionLoc, int texCoordLoc, int colorLoc) {
        this.positionLoc = positionLoc;
        this.texCoordLoc = texCoordLoc;
        this.colorLoc = colorLoc;
    }

    /** Makes room for the given number of sprites. */
    public void setCapacity(int capacity) {
        // Capacity only grows; asking for the same or fewer sprites keeps the current buffers and
        // their indices.
        if (capacity <= this.capacity) {
            return;
        }
        this.capacity = capacity;
        vertices = new float[capacity * 4 * Sprite.VERTEX_FLOATS];
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * Float.BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        indexBuffer = ByteBuffer.allocateDirect(capacity * 6 * Short.BYTES)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < capacity; i++) {
            // Sprite i owns vertices 4i to 4i+3 and gets the triangles (0,1,2) and (2,1,3) of
            // them: for i = 2 that is 8,9,10,10,9,11, read by GL as unsigned shorts.
            short first = (short) (i * 4);
            indexBuffer.put(new short[]{first, (short) (first + 1), (short) (first + 2),
                    (short) (first + 2), (short) (first + 1), (short) (first + 3)});
        }
        indexBuffer.position(0);
    }

    public void add(Sprite sprite) {
        sprites.add(sprite);
    }

    public void addAll(List<? extends Sprite> sprites) {
        this.sprites.addAll(sprites);
    }

    public void removeAll(Collection<? extends Sprite> sprites) {
        this.sprites.removeAll(sprites);
    }

    public void draw(int projTransLoc, float[] projMatrix) {
        int count = sprites.size();
        // An empty batch draws nothing and, after release, leaves the buffers null.
        if (count == 0) {
            return;
        }
        setCapacity(count);
        for (int i = 0; i < count; i++) {
            sprites.get(i).fillVertices(vertices, i * 4 * Sprite.VERTEX_FLOATS);
        }
        // Clears the position that setAttribute left at an offset, so only the used prefix is
        // written, from float 0.
        vertexBuffer.clear();
        vertexBuffer.put(vertices, 0, count * 4 * Sprite.VERTEX_FLOATS);
        GLES20.glUniformMatrix4fv(projTransLoc, 1, false, projMatrix, 0);
        setAttribute(vertexBuffer, positionLoc, 3, 0);
        setAttribute(vertexBuffer, texCoordLoc, 2, 7);
        setAttribute(vertexBuffer, colorLoc, 4, 3);
        indexBuffer.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count * 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }

    /**
     * Capacity 0 makes the next non-empty draw rebuild every buffer.
     */
    public void release() {
        sprites.clear();
        capacity = 0;
        vertices = null;
        vertexBuffer = null;
        indexBuffer = null;
    }

    /** Points the attribute at size floats from offset on in each vertex of buffer. */
    static void setAttribute(FloatBuffer buffer, int location, int size, int offset) {
        buffer.position(offset);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, Sprite.VERTEX_FLOATS * Float.BYTES, buffer);
        GLES20.glEnableVertexAttribArray(location);
    }
}
