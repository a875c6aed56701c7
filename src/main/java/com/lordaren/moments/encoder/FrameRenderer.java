/*
 * Supplies the GLES20 drawing steps of a video recorder. beginFrame() counts a frame on the
 * VideoEncoder and makes the recording surface current. drawSurface() clears the surface and draws
 * a four-vertex triangle strip into the video rectangle, and drawOverlay() draws the overlay
 * sprite with the identity matrix. drawSurfaceAt() stamps the frame time and swaps buffers.
 */
package com.lordaren.moments.encoder;

import android.graphics.Rect;
import android.opengl.GLES20;

import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.gl.WindowSurface;

public class FrameRenderer extends AbstractVideoRecorder {

    @Override
    public void drawSurfaceAt(WindowSurface surface2, long timestampNanos) {
        // The presentation time must be set before swapBuffers(), because the swap is what hands
        // the frame to the encoder's surface.
        surface2.setPresentationTime(timestampNanos);
        surface2.swapBuffers();
    }

    @Override
    public void drawSurface(WindowSurface surface, Rect video, int videoWidth, int videoHeight, int orientation) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(video.left, video.top, video.width(), video.height());
        // Draws with whatever program, vertex data and texture are already bound; nothing is bound
        // here.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void drawOverlay(Sprite2 overlaySprite, WindowSurface surface, Rect overlayRect, int projLoc, int positionLoc, int texCoordLoc) {
        if (overlaySprite != null) {
            overlaySprite.draw(projLoc, GlUtil.IDENTITY_MATRIX, positionLoc, texCoordLoc, -1);
        }
    }

    @Override
    public void beginFrame(VideoEncoder videoEncoder, WindowSurface videoRecord) {
        // requestFrame() returns false once the encoder is stopping, but the result is ignored and
        // the surface is made current either way.
        videoEncoder.requestFrame();
        videoRecord.makeCurrent();
    }
}
