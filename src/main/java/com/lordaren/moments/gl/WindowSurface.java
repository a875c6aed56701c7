package com.lordaren.moments.gl;

import android.view.Surface;

/**
 * EGL surface backed by an android.view.Surface.
 */
public class WindowSurface extends EglSurfaceBase {
    private final Object lock = new Object();

    private Surface surface;
    private boolean releaseSurface;

    /**
     * Creates a WindowSurface instance that uses a Surface.
     *
     * @param eglCore        EGL/GL state.
     * @param surface        Surface to draw on.
     * @param releaseSurface If true, the Surface will be released on cleanup.
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);

        // Runs before the fields are set, so a failure here leaves no instance to release.
        createEglSurface(surface);

        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    /**
     * Releases resources. May be called multiple times.
     */
    public void release() {
        synchronized (lock) {
            releaseEglSurface();

            // Clearing surface makes later calls skip surface.release(); with releaseSurface false
            // the caller keeps ownership.
            if (surface != null) {
                if (releaseSurface) {
                    surface.release();
                }
                surface = null;
            }
        }
    }
}
