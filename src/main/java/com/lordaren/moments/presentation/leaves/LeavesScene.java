/*
 * Renders the leaves scene. It draws the picture or camera frame, then a frame sprite taken from
 * the leaf texture, then one batch of falling and swaying leaves from a second atlas.
 * onSizeChanged loads the leaf texture only when none is held, reloads the atlas, and rebuilds
 * every leaf and the batch. drawFrame draws them and then advances each leaf by timeNs.
 * releaseScene deletes the atlas and clears both texture fields, so the next size change starts
 * over.
 */
package com.lordaren.moments.presentation.leaves;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.BaseRenderer;

import java.util.ArrayList;
import java.util.List;

public class LeavesScene extends BaseRenderer {
    private SpriteBatch leafBatch;
    private List<FallingLeaf> fallingLeaves;
    private List<SwayingLeaf> swayingLeaves;
    private TextureInfo leafAtlas;
    private TextureRegion leafRegion;

    /**
     * All leaves from one call share region, size and drift direction, and each starts at scale
     * 0.81.
     */
    private List<FallingLeaf> createLeaves(TextureRegion region, float w, float h, int count, boolean flipped) {
        List<FallingLeaf> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            FallingLeaf l = new FallingLeaf(region, w, h, flipped);
            l.setScale(0.81f);
            list.add(l);
        }
        return list;
    }

    private void loadLeafRegion() {
        TextureInfo tex = programFactory.loadResource(R.drawable.f15);
        // The whole texture becomes one region, which createSourceRegion returns to the base
        // class.
        leafRegion = new TextureRegion(tex.textureId, tex.width, tex.height, 0, 0, tex.width, tex.height);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // The frame sprite is built once from the leaf region, so that is loaded only while none
        // is; releaseScene deletes it with the frame sprite. The atlas of an earlier size is
        // deleted before it is loaded again.
        if (leafRegion == null) {
            loadLeafRegion();
        }
        if (leafAtlas != null) {
            GLES20.glDeleteTextures(1, new int[]{leafAtlas.textureId}, 0);
        }
        leafAtlas = programFactory.loadResource(R.drawable.f15_leaves_atlas);
        // Chosen once per size change, so all falling leaves drift the same way until the next
        // one.
        boolean flip = RandomUtil.randomBoolean();

        fallingLeaves = new ArrayList<>();
        // Five regions sit in one row of the atlas; leaf3 and leaf4 are the narrow ones used for
        // the swaying leaves.
        TextureRegion leaf0 = toTextureRegion(leafAtlas, 584, 0, 270, 295);
        TextureRegion leaf1 = toTextureRegion(leafAtlas, 854, 0, 270, 333);
        TextureRegion leaf2 = toTextureRegion(leafAtlas, 1124, 0, 270, 291);
        TextureRegion leaf3 = toTextureRegion(leafAtlas, 458, 0, 74, 122);
        TextureRegion leaf4 = toTextureRegion(leafAtlas, 532, 0, 52, 173);

        // A width of 405/1200 is 0.3375. The counts 27, 26 and 7 give 60 falling leaves.
        fallingLeaves.addAll(createLeaves(leaf0, (float) 405 / 1200, 0.3687f, 27, flip));
        fallingLeaves.addAll(createLeaves(leaf1, (float) 405 / 1200, 0.4162f, 26, flip));
        fallingLeaves.addAll(createLeaves(leaf2, (float) 405 / 1200, 0.3637f, 7, flip));

        swayingLeaves = new ArrayList<>();
        // The swaying leaves are far smaller: 78/1200 = 0.065 and 111/1200 = 0.0925 wide.
        swayingLeaves.add(new SwayingLeaf(leaf4, (float) 78 / 1200, 0.2162f));
        swayingLeaves.add(new SwayingLeaf(leaf3, (float) 111 / 1200, 0.1525f));

        leafBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // The capacity covers all 62 leaves, since both lists go into the same batch.
        leafBatch.setCapacity(fallingLeaves.size() + swayingLeaves.size());
        leafBatch.addAll(fallingLeaves);
        leafBatch.addAll(swayingLeaves);
    }

    @Override
    public void drawFrame(long timeNs, SurfaceTexture texture) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Both the camera frame and the image sprite are drawn before drawFrameSprite, so the
        // frame sprite lies over them.
        if (source == SourceType.CAMERA) {
            drawCameraFrame(texture);
        }
        GLES20.glUseProgram(mainProgram);
        if (source == SourceType.IMAGE) {
            drawImageSprite();
        }
        drawFrameSprite();
        if (cameraController.isObjectsEnabled()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, leafAtlas.textureId);
            // Sets the projection on mainProgram, which was bound above and is still in use.
            GLES20.glUniformMatrix4fv(projTransLoc, 1, false, projectionMatrix, 0);
            leafBatch.draw(projTransLoc, projectionMatrix);
            // Leaves move after drawing, so their new positions appear in the next frame.
            for (FallingLeaf l : fallingLeaves) {
                l.update(timeNs);
            }
            for (SwayingLeaf l : swayingLeaves) {
                l.update(timeNs);
            }
        }
    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        // The fields are cleared, so a later setup loads the leaf region again and deletes nothing
        // twice.
        if (leafAtlas != null) {
            GLES20.glDeleteTextures(1, new int[]{leafAtlas.textureId}, 0);
            GlUtil.checkGlError("Release " + getClass().getSimpleName());
            leafAtlas = null;
        }
        leafRegion = null;
    }

    @Override
    protected TextureRegion createSourceRegion() {
        // Null between releaseScene and the next onSizeChanged.
        return leafRegion;
    }
    @Override
    protected float getWidthRatio() {
        return 0.7055F;
    }

    @Override
    protected float getHeightRatio() {
        return 0.9138F;
    }

    @Override
    protected float getOffsetX() {
        // The window is shifted left by 0.088 of the view, while getOffsetY keeps it at 0
        // vertically.
        return -0.088F;
    }

    @Override
    protected float getOffsetY() {
        return 0f;
    }

}
