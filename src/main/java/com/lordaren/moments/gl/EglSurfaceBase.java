package com.lordaren.moments.gl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An EGL window surface (the screen, or an encoder's recordable input surface) on an EglCore.
 */
public class EglSurfaceBase {
    protected EglCore eglCore;

    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    // the surface's own size, used where the EGL query gives none
    private int width = -1;
    private int height = -1;

    protected EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void createEglSurface(Object surface) {
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void releaseEglSurface() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        int value = eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
        return value > 0 ? value : width;
    }

    public int getHeight() {
        int value = eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
        return value > 0 ? value : height;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    /**
     * Time stamp of the next frame swapped into an encoder surface.
     */
    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    /**
     * Writes the bound framebuffer, at this surface's size, to a JPEG file.
     */
    public void saveFrame(File file) throws IOException {
        int width = getWidth();
        int height = getHeight();
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        GlUtil.checkGlError("glReadPixels");
        buf.rewind();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buf);
        // GL rows run bottom to top
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            upright.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            bitmap.recycle();
            upright.recycle();
        }
    }
}
