/*
 * Sets up one EGL display and an RGBA8888 context with an 8-bit stencil buffer, optionally
 * recordable, and wraps the EGL14 calls that the surface classes make on it. The constructor
 * initialises the default display, then tries a GLES 3 context when asked and falls back to GLES 2
 * when no context came of it. Config and context are kept only from the attempt that succeeded.
 * Surfaces made by createWindowSurface use that config, and makeCurrent binds them with the one
 * context. release() unbinds, destroys the context and terminates the display, after which
 * releaseEgl() frees the calling thread's state.
 */
package com.lordaren.moments.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * EGL display, config and context. Surfaces (EglSurfaceBase) are made current through it.
 */
public class EglCore {
    /**
     * The config can render into a MediaCodec input surface.
     */
    public static final int FLAG_RECORDABLE = 0x01;
    /**
     * Asks for a GLES 3 context first, then falls back to GLES 2.
     */
    public static final int FLAG_TRY_GLES3 = 0x02;

    /**
     * Key of the Android recordable extension, set to 1 in the config attributes when
     * FLAG_RECORDABLE is given.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    public EglCore(EGLContext sharedContext, int flags) {
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version lands in version[0] and the minor in version[1]; neither is read
        // afterwards.
        EGL14.eglInitialize(display, version, 0, version, 1);

        if ((flags & FLAG_TRY_GLES3) != 0) {
            createContext(sharedContext, flags, 3);
        }
        // context starts as EGL_NO_CONTEXT, so the GLES 2 attempt runs when GLES 3 wasn't asked
        // for or createContext returned without setting it.
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            createContext(sharedContext, flags, 2);
        }
    }

    private void createContext(EGLContext sharedContext, int flags, int version) {
        // Without FLAG_RECORDABLE the recordable pair becomes EGL_NONE, 1; EGL_NONE ends the list
        // there, so the trailing value is ignored.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                // the scenes mask the camera through the stencil buffer
                EGL14.EGL_STENCIL_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE,
                version == 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config. When none is found, config and context stay
        // untouched so the GLES 2 fallback can still run.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] < 1) {
            return;
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE};
        EGLContext created = EGL14.eglCreateContext(display, configs[0], sharedContext, contextAttribs, 0);
        // eglGetError reports the last EGL call on this thread, here eglCreateContext, so a failed
        // creation leaves both fields unset.
        if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
            config = configs[0];
            context = created;
        }
    }

    /**
     * surface is a Surface or SurfaceTexture.
     */
    public EGLSurface createWindowSurface(Object surface) {
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // Uses the config chosen with the context, so every surface matches it; with
        // FLAG_RECORDABLE that config can render into an encoder input Surface.
        return EGL14.eglCreateWindowSurface(display, config, surface, surfaceAttribs, 0);
    }

    public void makeCurrent(EGLSurface eglSurface) {
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    /**
     * Returns the value, or -1 where EGL gives none.
     */
    public int querySurface(EGLSurface eglSurface, int what) {
        int[] value = new int[1];
        return EGL14.eglQuerySurface(display, eglSurface, what, value, 0) ? value[0] : -1;
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(display, eglSurface);
    }

    /**
     * Destroys the context and terminates the display.
     */
    public void release() {
        // Unbinding first matters because EGL defers destroying a context that is still current
        // until it is released.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }

    /**
     * Releases this thread's EGL state, after release().
     */
    public void releaseEgl() {
        EGL14.eglReleaseThread();
    }
}
