package com.lordaren.moments.graphics.sprite;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.Color;
import com.lordaren.moments.math.Rotation;
import com.lordaren.moments.math.Vector2;
import com.lordaren.moments.math.Vector3;

/**
 * A textured quad's data: region, size, position, rotation in degrees, scale and colour. The quad is
 * scaled, rotated about the pivot (an offset from its centre) and moved to its position; drawing
 * is left to SpriteBatch or to Sprite2.
 */
public class Sprite {

    /** Floats per vertex: x, y, z, r, g, b, a, u, v. */
    static final int VERTEX_FLOATS = 9;

    private TextureRegion region;
    private float width, height;
    private final Vector3 position = new Vector3(0, 0, 0);
    private final Rotation rotation = new Rotation();
    private float scaleX = 1, scaleY = 1;

    protected final Color color = new Color();
    protected Vector2 pivot = new Vector2(0, 0);

    public void setRegion(TextureRegion region) {
        this.region = region;
    }

    public TextureRegion getRegion() {
        return region;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setPosition(float x, float y, float z) {
        position.x = x;
        position.y = y;
        position.z = z;
    }

    public Vector3 getPosition() {
        return position;
    }

    public float getX() {
        return position.x;
    }

    public float getY() {
        return position.y;
    }

    public float getZ() {
        return position.z;
    }

    public void setX(float x) {
        position.x = x;
    }

    public void setY(float y) {
        position.y = y;
    }

    public void translate(float dx, float dy, float dz) {
        setPosition(position.x + dx, position.y + dy, position.z + dz);
    }

    /** Turns about Z by the given degrees. */
    public void rotate(float degrees) {
        rotation.z += degrees;
    }

    public void rotateX(float degrees) {
        rotation.x += degrees;
    }

    public void rotateY(float degrees) {
        rotation.y += degrees;
    }

    public void setRotation(float degrees) {
        rotation.z = degrees;
    }

    public void setRotation(float x, float y, float z) {
        rotation.x = x;
        rotation.y = y;
        rotation.z = z;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getScale() {
        return scaleX;
    }

    /** A negative scale mirrors the quad. */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setColor(float r, float g, float b, float a) {
        color.r = r;
        color.g = g;
        color.b = b;
        color.alpha = a;
    }

    public void setAlpha(float alpha) {
        color.alpha = alpha;
    }

    public float getAlpha() {
        return color.alpha;
    }

    /**
     * Writes the quad's four vertices (bottom left, bottom right, top left, top right) from offset
     * on, VERTEX_FLOATS each.
     */
    void fillVertices(float[] out, int offset) {
        float halfW = width * scaleX / 2, halfH = height * scaleY / 2;
        float px = pivot.x * scaleX, py = pivot.y * scaleY;
        double ax = Math.toRadians(rotation.x), ay = Math.toRadians(rotation.y), az = Math.toRadians(rotation.z);
        float cosX = (float) Math.cos(ax), sinX = (float) Math.sin(ax);
        float cosY = (float) Math.cos(ay), sinY = (float) Math.sin(ay);
        float cosZ = (float) Math.cos(az), sinZ = (float) Math.sin(az);
        for (int i = 0; i < 4; i++) {
            boolean right = (i & 1) != 0, top = i >= 2;
            float x = (right ? halfW : -halfW) - px;
            float y = (top ? halfH : -halfH) - py;
            // about X
            float z = y * sinX;
            y = y * cosX;
            // about Y
            float x1 = x * cosY + z * sinY;
            z = -x * sinY + z * cosY;
            // about Z
            float x2 = x1 * cosZ - y * sinZ;
            y = x1 * sinZ + y * cosZ;
            int o = offset + i * VERTEX_FLOATS;
            out[o] = position.x + px + x2;
            out[o + 1] = position.y + py + y;
            out[o + 2] = position.z + z;
            out[o + 3] = color.r;
            out[o + 4] = color.g;
            out[o + 5] = color.b;
            out[o + 6] = color.alpha;
            // a sprite not set up yet has no region; its quad has no size either
            out[o + 7] = region == null ? 0 : right ? region.u2 : region.u;
            out[o + 8] = region == null ? 0 : top ? region.v : region.v2;
        }
    }
}
