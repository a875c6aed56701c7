/*
 * Renders an image under a moving water-ripple effect with OpenGL ES 2.0. Wave heights live in two
 * int grids that the native prepareNextFrame steps each frame, also filling a pixel array that is
 * uploaded as a height-map texture and sampled by the water shader beside the image texture on a
 * quad. Calls need a current GL context and this order: setResourceManager builds the program,
 * initialize sizes the grids and loads textures, then draw runs per frame; releaseProgram frees
 * the GL objects. Ripples come from addRipple and, while autoRipple is set, at random intervals
 * from draw.
 */
package com.lordaren.moments.presentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.core.App;
import com.lordaren.moments.presentation.core.TextureLoader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Rippler {

    static {
        System.loadLibrary("rippler");
    }

    private TextureLoader resourceManager;

    private int program = -1;
    private int projTransLocation = -1;
    private int aPositionLocation = -1;
    private int aTexCoordLocation = -1;
    private int uSteadyRippleHeightLocation = -1;
    private int uHeightMapSizeLocation = -1;
    private int uTextureLocation = -1;
    private int uHeightMapLocation = -1;

    private int viewWidth;
    private int viewHeight;

    private FloatBuffer quadBuffer;
    protected float[] projectionMatrix;

    private int imageTexture;
    private int heightMapTexture;
    private int imageResId;

    private int mapWidth;
    private int mapHeight;
    private float rippleScale;
    private int rippleAmplitude;
    private Bitmap heightMapBitmap;
    /**
     * Two wave grids; each frame the native step is given one as input and the other as output,
     * and then the references swap.
     */
    private int[] heightMapPrevious;
    private int[] heightMapCurrent;
    private int[] pixels;

    private boolean autoRipple;
    private long lastRippleTime;
    private long rippleIntervalMs;

    private static final String TAG = Rippler.class.getSimpleName();

    public Rippler() {
        autoRipple = true;
        rippleIntervalMs = 2000;
        projectionMatrix = new float[16];
    }

    private void uploadTexture(int textureId, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private void initSizes() {
        // Clamping a fixed 45 to 15..75 always yields 45, so rippleScale is 0.45 and the map is
        // (int)(180 * 0.45) = 81 cells wide.
        int rippleScalePercent = Math.max(15, Math.min(75, 45));
        rippleScale = rippleScalePercent / 100.0f;
        rippleAmplitude = (int) (rippleScale * 1000.0f);

        // Shorter view side over longer, so the map is at least as tall as it is wide in either
        // orientation: a 1080x1920 view gives 0.5625 and a map height of 81 / 0.5625 = 144.
        float mConfigAspectRatio = Math.min(this.viewWidth, this.viewHeight) / ((float) Math.max(this.viewWidth, this.viewHeight));
        this.mapWidth = (int) (180.0f * rippleScale);
        this.mapHeight = (int) (this.mapWidth / mConfigAspectRatio);

        // Requires setResourceManager and the view size to have been set first. The textures of an
        // earlier call are deleted first; the ids are 0 before the first, which GL ignores.
        GLES20.glDeleteTextures(2, new int[]{imageTexture, heightMapTexture}, 0);
        imageTexture = resourceManager.loadResource(imageResId).textureId;
        // This texture is created at map size, and each draw then overwrites it with the
        // height-map bitmap.
        heightMapTexture = resourceManager.loadResource(imageResId, mapWidth, mapHeight).textureId;
    }

    public void setResourceManager(TextureLoader resourceManager) {
        this.resourceManager = resourceManager;
        // initialize rippler here
        initProgram();
    }

    private void loadSourceBitmap() {
        // Needs initSizes first: the bitmap is sized from mapWidth and mapHeight, and the decoded
        // full image replaces the contents of imageTexture.
        Bitmap bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), imageResId);
        heightMapBitmap = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
        uploadTexture(imageTexture, bitmap);
    }

    private void initProgram() {
        // Each location lookup is passed to GlUtil.checkLocation with its shader name; the vertex
        // arrays enabled here are enabled again in draw.
        program = resourceManager.createProgramFromShaders(R.raw.water_vertex_shader, R.raw.water_fragment_shader);
        aPositionLocation = GLES20.glGetAttribLocation(program, "a_position");
        GlUtil.checkLocation(aPositionLocation, "a_position");
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        aTexCoordLocation = GLES20.glGetAttribLocation(program, "a_texCoord");
        GlUtil.checkLocation(aTexCoordLocation, "a_texCoord");
        GLES20.glEnableVertexAttribArray(aTexCoordLocation);
        projTransLocation = GLES20.glGetUniformLocation(program, "u_projTrans");
        GlUtil.checkLocation(projTransLocation, "u_projTrans");
        uSteadyRippleHeightLocation = GLES20.glGetUniformLocation(program, "u_steadyRippleHeight");
        GlUtil.checkLocation(uSteadyRippleHeightLocation, "u_steadyRippleHeight");
        uHeightMapSizeLocation = GLES20.glGetUniformLocation(program, "u_heightMapSize");
        GlUtil.checkLocation(uHeightMapSizeLocation, "u_heightMapSize");
        uTextureLocation = GLES20.glGetUniformLocation(program, "u_texture");
        GlUtil.checkLocation(uTextureLocation, "u_texture");
        uHeightMapLocation = GLES20.glGetUniformLocation(program, "u_heightMap");
        GlUtil.checkLocation(uHeightMapLocation, "u_heightMap");
    }

    private void swapHeightMaps() {

        int[] swap;
        // Given heightMapCurrent as input and heightMapPrevious as output, with mapWidth as row
        // pitch; after the swap the output grid is the current one that addRipple raises and the
        // next step reads.
        prepareNextFrame(this.heightMapCurrent, this.mapWidth, this.mapHeight,
                this.mapWidth, this.heightMapPrevious, this.pixels);

        swap = this.heightMapPrevious;
        this.heightMapPrevious = this.heightMapCurrent;
        this.heightMapCurrent = swap;
    }

    private void maybeSpawnRipple() {
        int width = this.viewWidth;
        int height = this.viewHeight;
        long now = System.currentTimeMillis();

        // Each spawn draws a fresh random interval, so the first auto ripple comes 2000 ms after
        // initialize and later ones roughly 1000 to 2500 ms apart.
        if (now - this.lastRippleTime > this.rippleIntervalMs) {
            this.rippleIntervalMs = RandomUtil.randomInt(1000, 2500);
            this.lastRippleTime = now;
            int randomX = RandomUtil.randomInt(0, width);
            int randomY = RandomUtil.randomInt(0, height);

            addRipple(randomX, randomY, 2.0f);
        }

    }

    private native int prepareNextFrame(int[] input, int width, int height,
                                        int pitch, int[] output, int[] pixels);

    public void resetHeightMaps() {
        lastRippleTime = System.currentTimeMillis();
        // Each grid has two rows more than mapHeight, the first being the top padding row that
        // addRipple skips; an 81 x 144 map gives 81 * 146 = 11826 cells. New arrays are zeroed, so
        // the surface starts flat.
        heightMapCurrent = new int[mapWidth * (mapHeight + 2)];
        heightMapPrevious = new int[mapWidth * (mapHeight + 2)];
        pixels = new int[mapWidth * (mapHeight + 2)];
    }

    public void addRipple(int x, int y, float p) {
        int width = this.viewWidth;
        int height = this.viewHeight;
        // map view coordinates to height map cells
        int u = (int) (x / (((float) width) / this.mapWidth));
        // A view of 1080 px over 81 columns makes each cell about 13.33 px wide, so x = 540 maps
        // to u = 40.
        int v = (int) (y / (((float) height) / this.mapHeight));

        // Both upper bounds are exclusive, so only the 2 x 2 block from (u-1, v-1) to (u, v) is
        // visited, and cells off the grid are skipped.
        for (int lor_y = v - 1; lor_y < (v + 1); lor_y++) {
            for (int lor_x = u - 1; lor_x < (u + 1); lor_x++) {
                if (lor_y >= 0 && lor_y < mapHeight && lor_x >= 0 && lor_x < mapWidth) {
                    float normalizedDistance = RandomUtil.distance(u, v, lor_x, lor_y);

                    // Only cells whose RandomUtil.distance from (u, v) is at most 1 are raised.
                    if (normalizedDistance <= 1.0f) {
                        int[] heightMap = this.heightMapCurrent;
                        int column = lor_x;
                        int stride = this.mapWidth;
                        // the height map has one padding row on top
                        int row = lor_y + 1;
                        // Heights add, so repeated ripples on one spot stack; the amount is
                        // rippleAmplitude * p * 0.45, so p = 2 adds 0.9 times rippleAmplitude.
                        heightMap[column + (stride * row)] = (int) (heightMap[(row * stride) + column] + (this.rippleAmplitude * p * this.rippleScale));
                    }

                }
            }
        }

    }

    public void initialize(int width, int height, int bitmapResource) {
        viewWidth = width;
        viewHeight = height;
        this.imageResId = bitmapResource;
        // Order matters: initSizes fixes the grid size and the textures that loadSourceBitmap
        // fills, and resetHeightMaps sizes its arrays from that grid.
        initSizes();
        loadSourceBitmap();
        resetHeightMaps();

        // x, y, z, u, v per vertex
        float[] quad = {
                -1f, -1f, -1f, 0f, 1f,
                1f, -1f, -1f, 1f, 1f,
                -1f, 1f, -1f, 0f, 0f,
                1f, 1f, -1f, 1f, 0f
        };
        // Set up vertex array
        quadBuffer = ByteBuffer.allocateDirect(quad.length * Float.BYTES).
                order(ByteOrder.nativeOrder()).asFloatBuffer().put(quad);
        ((Buffer) quadBuffer).position(0);

        // Set up the projection matrix
        Matrix.setIdentityM(projectionMatrix, 0);

    }

    public void releaseProgram() {
        // After this call, draw needs setResourceManager and initialize again, because the program
        // and both textures are gone.
        GLES20.glDeleteProgram(program);

        // -1 marks the program as released. The two textures go with it, and 0 marks them deleted.
        program = -1;
        GLES20.glDeleteTextures(2, new int[]{imageTexture, heightMapTexture}, 0);
        imageTexture = 0;
        heightMapTexture = 0;
    }

    public void draw() {

        // The program is made current first, so the uniform calls below apply to it.
        GLES20.glUseProgram(program);

        swapHeightMaps();

        // Only the first mapWidth * mapHeight entries of pixels, read with row stride mapWidth,
        // are copied into the map-sized bitmap.
        heightMapBitmap.setPixels(pixels, 0, mapWidth, 0, 0, mapWidth, mapHeight);

        uploadTexture(heightMapTexture, heightMapBitmap);
        GLES20.glUniformMatrix4fv(projTransLocation, 1, false, projectionMatrix, 0);
        GLES20.glUniform1f(uSteadyRippleHeightLocation, 1024f);
        GLES20.glUniform2f(uHeightMapSizeLocation, mapWidth, mapHeight);

        // Activate texture unit0 with the image texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The image goes on texture unit 0 and the height map on unit 1, and each sampler uniform
        // is set to its unit number.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
        GLES20.glUniform1i(uTextureLocation, 0);

        // Activate texture unit1 with the height map texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, heightMapTexture);
        GLES20.glUniform1i(uHeightMapLocation, 1);

        ((Buffer) quadBuffer).position(0);
        // Each vertex is five floats, x y z then u v, so the stride is 20 bytes and texture
        // coordinates start at float 3; v is 1 on the y = -1 edge and 0 on the y = 1 edge.
        GLES20.glVertexAttribPointer(aPositionLocation, 3, GLES20.GL_FLOAT, false, 5 * Float.BYTES, quadBuffer);
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        ((Buffer) quadBuffer).position(3);
        GLES20.glVertexAttribPointer(aTexCoordLocation, 2, GLES20.GL_FLOAT, false, 5 * Float.BYTES, quadBuffer);
        GLES20.glEnableVertexAttribArray(aTexCoordLocation);

        // Four vertices drawn as a triangle strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unit 0 is made active again, so texture binds made after this call go to unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // A ripple spawned here changes the grid only from the next frame's step.
        if (autoRipple)
            maybeSpawnRipple();
    }

}
