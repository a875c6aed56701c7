package com.lordaren.moments.presentation.capture;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.lordaren.moments.presentation.scene.BaseRenderer;

/**
 * The "no scene" entry of the scene list: the camera preview or the picked image with nothing
 * drawn over it.
 */
class NoSceneRenderer extends BaseRenderer {

  @Override
  protected void onSizeChanged(int width, int height) {
  }

  @Override
  public void drawFrame(long timeNs, SurfaceTexture texture) {
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    if (source == SourceType.CAMERA) {
      drawCameraFrame(texture);
    }
    GLES20.glUseProgram(mainProgram);
    drawImageSprite();
  }
}
