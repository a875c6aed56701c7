/*
 * Contract between the view layer and a scene renderer: lifecycle (prepare, setup, release),
 * per-frame drawing, source switching between camera and still image, gestures, and reporting the
 * image's on-screen center. BaseRenderer implements every method but drawFrame.
 */
package com.lordaren.moments.presentation.scene;

import android.graphics.SurfaceTexture;

import com.lordaren.moments.presentation.TextureInfo;

public interface SceneController {
    void rotate(float angle);

    void pan(float deltaX, float deltaY);

    void drawFrame(long elapsedRealtime, SurfaceTexture cameraTexture);

    void setImage(TextureInfo sourceTexture);

    void onOrientationChanged(boolean isPortrait);

    void zoom(float amount);

    void setupScene(TextureInfo sourceTexture, int width, int height);

    void onFrameReady(boolean sizeChanged);

    void updateCameraParams();

    void prepareScene();

    void releaseScene();

    void resetToCamera();

    boolean isReadyForCamera();

    float getCenterX();

    float getCenterY();
}
