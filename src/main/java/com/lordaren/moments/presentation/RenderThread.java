/*
 * Runs all OpenGL ES work for the capture screen on one looper thread that owns the EGL context.
 * run() prepares the Looper, creates the RenderHandler and EglCore, and then wakes callers blocked
 * in awaitReady. It then loops until quitLooper and releases every GL and EGL resource on the way
 * out. Other threads use the handler, and setScene hands over a scene through a wait/notify
 * exchange on sceneLock. Each frame, drawFrame either lets the scene draw straight to the window,
 * or draws it into a texture-backed FBO that is blitted to the window and then given to the
 * recorder. takePicture uses a second FBO. initRenderer must run before onSurfaceChanged,
 * drawFrame and takePicture, because they use the window surface, blit program and recorder it
 * sets up.
 */
package com.lordaren.moments.presentation;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.EglCore;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.gl.WindowSurface;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.encoder.EncoderListener;
import com.lordaren.moments.encoder.FrameRenderer;
import com.lordaren.moments.encoder.MusicEncoder;
import com.lordaren.moments.encoder.RecordController;
import com.lordaren.moments.presentation.capture.CaptureActivityHandler;
import com.lordaren.moments.presentation.core.App;
import com.lordaren.moments.presentation.core.ContextMarker;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.core.TextureLoader;
import com.lordaren.moments.presentation.scene.SceneController;
import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;

import static android.opengl.GLES11Ext.GL_DEPTH24_STENCIL8_OES;
import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

public class RenderThread extends Thread {
    private static final String TAG = "e";

    /**
     * Full-screen quad in clip space, ordered for GL_TRIANGLE_STRIP: vertices 0,1,2 and 1,2,3 form
     * the two triangles.
     */
    private static final FloatBuffer QUAD_VERTICES =
            GlUtil.createFloatBuffer(new float[]{
                    -1.f, -1.f,  // 0 bottom left
                    1.f, -1.f,  // 1 bottom right
                    -1.f, 1.f,  // 2 top left
                    1.f, 1.f,  // 3 top right
            });

    /**
     * Index-for-index partner of QUAD_VERTICES with no flip, so the screen's bottom-left samples
     * texel (0,0), which is GL's bottom-up origin for a texture rendered through an FBO.
     */
    private static final FloatBuffer TEXTURE_COORDS =
            GlUtil.createFloatBuffer(new float[]{
                    0.f, 0.f,  // 0 bottom left
                    1.f, 0.f,  // 1 bottom right
                    0.f, 1.f,  // 2 top left
                    1.f, 1.f,  // 3 top right
            });

    /**
     * The three injected fields are package-private so RenderThreadMembersInjector can assign them
     * during the constructor's inject call.
     */
    TextureLoader resourceLoader;

    ContextMarker preferences;

    SessionState session;

    /**
     * Guards ready; run notifies on it and awaitReady waits on it.
     */
    private final Object readyLock = new Object();

    // the current scene
    private SceneController scene;

    // handed over by setScene, picked up by swapScene
    private SceneController pendingScene;
    /**
     * Held by setScene while it waits and by swapScene while it swaps, so the notify in swapScene
     * cannot fire before setScene is waiting.
     */
    private final Object sceneLock = new Object();

    /**
     * True from the moment EglCore and the handler exist in run until the loop has ended and
     * resources are released.
     */
    private boolean ready = false;

    // surface dimensions
    private int viewportWidth = -1;
    /**
     * Both stay -1 until the first onSurfaceChanged; swapScene skips setupScene until then.
     */
    private int viewportHeight = -1;

    // this is only active when a camera is attached
    private int cameraTextureId = -1;

    // renderer image texture
    private TextureInfo imageTexture;

    // time, in nanoseconds, when the previous frame was submitted;
    private long lastFrameTime;

    // ideal number of nanoseconds between frames
    private long frameIntervalNs;

    // the camera's surface texture
    private SurfaceTexture cameraTexture;

    /**
     * Created inside run on this thread but read by other threads through getHandler and setScene.
     */
    private volatile RenderHandler handler;
    private volatile SurfaceHolder surfaceHolder;

    /**
     * The two listeners are only forwarded to the recorder in initRenderer, so their setters take
     * effect only if called before it runs.
     */
    private EncoderListener listener;
    private MusicEncoder.PositionListener positionListener;
    private RecordController recorder;
    private CaptureActivityHandler captureCallback;

    private EglCore eglCore;
    /**
     * Created in initRenderer; onSurfaceChanged, drawFrame and takePicture assume it is non-null.
     */
    private WindowSurface windowSurface;

    //the main render buffer and its stencil buffer
    private int recordFbo;
    /**
     * Holds combined depth/stencil storage but is attached only at GL_STENCIL_ATTACHMENT, so the
     * record FBO has no depth attachment.
     */
    private int recordDepthBuffer;

    // the texture for main framebuffer
    private int recordTexture;

    // a secondary frame buffer, for when we need to do various operations besides blitting directly
    // to the screen; this is also where we render the watermark
    private int offscreenFbo;
    /**
     * Its color storage is a renderbuffer, not a texture, so it cannot be sampled; takePicture
     * binds this FBO, draws into it and saves the result.
     */
    private int offscreenColorBuffer;
    private int offscreenDepthBuffer;

    // used as a last step in the pipeline
    private int program;
    private int positionLocation;
    private int texCoordLocation;
    private int projTransLocation;

    // watermark drawn on screenshots
    private Sprite2 watermark;

    public RenderThread(SurfaceHolder surfaceHolder, CaptureActivityHandler cb) {
        // Injection runs first so resourceLoader and session exist for later calls. No GL calls
        // happen here because the EGL context is created only in run.
        App.getInstance().getAppComponent().inject(this);

        this.surfaceHolder = surfaceHolder;
        // 33,333,336 ns between frames is about 30 frames per second.
        frameIntervalNs = 33333336L;
        captureCallback = cb;
    }

    private void onFrameTime(long timeNanos) {
    }

    private void loadImageTexture(Uri uri) {
        imageTexture = resourceLoader.loadUri(uri);
        if (imageTexture == null) {
            // sendImageLoaded below still runs on failure, so the capture side always gets a
            // reply; imageTexture is then null.
            Timber.w("Couldn't load texture for image: " + uri);
        }
        captureCallback.sendImageLoaded();
    }

    private void initWindowSurface(Surface surface) {
        windowSurface = new WindowSurface(eglCore, surface, false);
        // The context must be current before setupBlitProgram compiles shaders and before the
        // state calls below.
        windowSurface.makeCurrent();

        setupBlitProgram();

        //set up the window surface:
        glClearColor(0.f, 0.f, 0.f, 1.f);
        glEnable(GL_BLEND);
        // Blending with GL_ONE as the source factor expects colors that are already premultiplied
        // by alpha.
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
        glDisable(GL_DEPTH_TEST);
        glDisable(GL_CULL_FACE);
    }

    /**
     * With the 33,333,336 ns interval, a previous frame at 1,000,000,000 and now 1,030,000,000
     * gives a 30,000,000 ns gap, which is too early. With prevTimeNs 0, the gap equals timeNs.
     */
    private boolean isFrameDue(long timeNs, long prevTimeNs) {
        return (timeNs - prevTimeNs) >= frameIntervalNs;
    }

    /**
     * Leaves framebuffer 0 bound when done, and throws RuntimeException if the driver reports the
     * FBO incomplete.
     */
    private void prepareRecordFBO(int width, int height) {
        GlUtil.checkGlError("prepareRecordFBO start");
        int[] ids = new int[1];

        // Create the framebuffer object
        glGenFramebuffers(1, ids, 0);
        GlUtil.checkGlError("glGenFramebuffers");
        recordFbo = ids[0];
        glBindFramebuffer(GL_FRAMEBUFFER, recordFbo);
        GlUtil.checkGlError("glBindFramebuffer " + recordFbo);
        glGenTextures(1, ids, 0);
        GlUtil.checkGlError("glGenTextures");

        // Color goes to a texture rather than a renderbuffer so drawFrame can sample it for the
        // window blit.
        recordTexture = ids[0];
        glBindTexture(GL_TEXTURE_2D, recordTexture);
        GlUtil.checkGlError("glBindTexture " + recordTexture);

        // Create texture storage
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE,
                null);

        // Resize filters
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

        // Set wrap mode
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        GlUtil.checkGlError("glTexParameter");

        // Bind the texture to the FBO
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
                GL_TEXTURE_2D, recordTexture, 0);
        GlUtil.checkGlError("glFramebufferTexture2D");

        // create a stencil buffer too
        glGenRenderbuffers(1, ids, 0);
        GlUtil.checkGlError("glGenRenderbuffers offscreen FBO");
        recordDepthBuffer = ids[0];
        glBindRenderbuffer(GL_RENDERBUFFER, recordDepthBuffer);
        GlUtil.checkGlError("glBindRenderbuffer offscreen FBO " + recordDepthBuffer);
        glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH24_STENCIL8_OES, width, height);
        GlUtil.checkGlError("glRenderbufferStorage offscreen FBO");
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_STENCIL_ATTACHMENT, GL_RENDERBUFFER,
                recordDepthBuffer);
        GlUtil.checkGlError("glFramebufferRenderbuffer offscreen FBO");

        // See if GLES is happy with all this.
        int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (status != GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer not complete, status=" + status);
        }

        // Switch back to the default framebuffer
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("prepareRecordFBO done");
    }

    /**
     * Same steps as prepareRecordFBO but with a color renderbuffer. RGB565 storage has no alpha
     * channel, so alpha is lost in screenshots drawn here.
     */
    private void prepareOffscreenFBO(int width, int height) {
        GlUtil.checkGlError("prepareOffscreenFBO start");
        int[] ids = new int[1];

        // Create the framebuffer object
        glGenFramebuffers(1, ids, 0);
        GlUtil.checkGlError("glGenFramebuffers offscreen FBO");
        offscreenFbo = ids[0];
        glBindFramebuffer(GL_FRAMEBUFFER, offscreenFbo);
        GlUtil.checkGlError("glBindFramebuffer offscreen FBO " + offscreenFbo);
        glGenRenderbuffers(1, ids, 0);
        GlUtil.checkGlError("glGenRenderbuffers offscreen FBO");

        offscreenColorBuffer = ids[0];
        glBindRenderbuffer(GL_RENDERBUFFER, offscreenColorBuffer);
        GlUtil.checkGlError("glBindRenderbuffer offscreen FBO " + offscreenColorBuffer);

        glRenderbufferStorage(GL_RENDERBUFFER, GL_RGB565, width, height);
        GlUtil.checkGlError("glRenderbufferStorage offscreen FBO");

        // Attach the color buffer to the FBO
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_RENDERBUFFER, offscreenColorBuffer);
        GlUtil.checkGlError("glFramebufferRenderbuffer offscreen FBO");

        // create a stencil buffer too
        glGenRenderbuffers(1, ids, 0);
        GlUtil.checkGlError("glGenRenderbuffers offscreen FBO");
        offscreenDepthBuffer = ids[0];
        glBindRenderbuffer(GL_RENDERBUFFER, offscreenDepthBuffer);
        GlUtil.checkGlError("glBindRenderbuffer offscreen FBO " + offscreenDepthBuffer);
        glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH24_STENCIL8_OES, width, height);
        GlUtil.checkGlError("glRenderbufferStorage offscreen FBO");
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_STENCIL_ATTACHMENT, GL_RENDERBUFFER,
                offscreenDepthBuffer);
        GlUtil.checkGlError("glFramebufferRenderbuffer offscreen FBO");

        // See if GLES is happy with all this.
        int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (status != GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Offscreen FBO not complete, status=" + status);
        }

        // Switch back to the default framebuffer
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("prepareOffscreenFBO done");
    }

    private void releaseCameraTexture() {
        // Both must be present: the SurfaceTexture is released before its GL texture name is
        // deleted, and the ID goes back to -1.
        if (cameraTexture != null && cameraTextureId >= 0) {
            cameraTexture.release();
            cameraTexture = null;
            int[] rels = new int[]{cameraTextureId};
            glDeleteTextures(rels.length, rels, 0);
            GlUtil.checkGlError("Delete camera texture");
            cameraTextureId = -1;
        }
    }

    private void releaseImageTexture() {
        if (imageTexture != null) {
            int[] rels = new int[]{imageTexture.textureId};
            // Unbinds first so the deleted name is not left bound to GL_TEXTURE_2D.
            glBindTexture(GL_TEXTURE_2D, 0);
            glDeleteTextures(1, rels, 0);
            imageTexture = null;
            GlUtil.checkGlError("Delete image texture");
        }
    }

    /**
     * Needs a current context. The locations stored here are reused by drawFrame, takePicture and
     * the recorder.
     */
    private void setupBlitProgram() {
        // prepare screen blit program
        program = resourceLoader.createProgramFromShaders(
                R.raw.blit_vertex_shader,
                R.raw.blit_fragment_shader);
        // These names must match the attributes and uniform in the blit shaders. The locations are
        // also passed to Sprite2.draw and to recorder.queueFrame.
        positionLocation = glGetAttribLocation(program, "a_position");
        GlUtil.checkLocation(positionLocation, "a_position");
        texCoordLocation = glGetAttribLocation(program, "a_texCoord");
        GlUtil.checkLocation(texCoordLocation, "a_texCoord");
        projTransLocation = glGetUniformLocation(program, "u_projTrans");
        GlUtil.checkLocation(projTransLocation, "u_projTrans");

        // enable vertex array buffers
        glEnableVertexAttribArray(positionLocation);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        glEnableVertexAttribArray(texCoordLocation);
        GlUtil.checkGlError("glEnableVertexAttribArray");
    }

    /**
     * If the texture id is -1, returns early. watermark then keeps its previous value and the
     * recorder's effect parameters are not set.
     */
    private void prepareWatermark() {
        TextureInfo texInfo = resourceLoader.loadResource(R.drawable.watermark);

        //make sure the texture ID is not set to -1
        int textureId = texInfo.textureId;

        if (textureId == -1) {
            Timber.w("Couldn't prepare watermark");
            return;
        }

        int width = texInfo.width;
        int height = texInfo.height;
        // The region spans the whole texture from (0,0).
        TextureRegion tr = new TextureRegion(textureId, width, height, 0, 0, width, height);
        if (watermark != null) {
            // Deletes the previous watermark texture, so resizing again and again does not pile up
            // textures.
            glDeleteTextures(1, new int[]{watermark.getRegion().getTextureId()}, 0);
        }
        watermark = new Sprite2(tr, 0.435f, 0.0725f);
        watermark.setPosition(0.7325f, -0.91375f, -1F);

        // The recorder gets the same 0.435×0.0725 size as the sprite, so the video overlay and the
        // photo watermark match.
        recorder.setOverlay(textureId, 0.435f, 0.0725f, 0.05f);
    }

    private void releaseResources() {
        GlUtil.checkGlError("release start");
        // The recorder is disabled before anything it might render from is deleted.
        if (recorder != null) {
            recorder.setEnabled(false);
        }

        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }

        if (scene != null) {
            scene.releaseScene();
        }
        
        glDeleteProgram(program);
        GlUtil.checkGlError("delete program");
        program = -1;

        releaseCameraTexture();
        releaseImageTexture();

        int[] values = new int[1];
        // A value above 0 means the object was created and not yet deleted; 0 means never created
        // and -1 means already released.
        if (recordTexture > 0) {
            values[0] = recordTexture;
            glDeleteTextures(1, values, 0);
            recordTexture = -1;
        }

        if (recordFbo > 0) {
            values[0] = recordFbo;
            glDeleteFramebuffers(1, values, 0);
            GlUtil.checkGlError("Delete record (OpenGL 2.0) color buffer");
            recordFbo = -1;
        }

        if (recordDepthBuffer > 0) {
            values[0] = recordDepthBuffer;
            glDeleteRenderbuffers(1, values, 0);
            GlUtil.checkGlError("Delete record (OpenGL 2.0) stencil buffer");
            recordDepthBuffer = -1;
        }

        if (offscreenFbo > 0) {
            values[0] = offscreenFbo;
            glDeleteFramebuffers(1, values, 0);
            offscreenFbo = -1;
        }

        if (offscreenColorBuffer > 0) {
            values[0] = offscreenColorBuffer;
            glDeleteRenderbuffers(1, values, 0);
            GlUtil.checkGlError("Delete offscreen color buffer");
            offscreenColorBuffer = -1;
        }

        if (offscreenDepthBuffer > 0) {
            values[0] = offscreenDepthBuffer;
            glDeleteRenderbuffers(1, values, 0);
            GlUtil.checkGlError("Delete offscreen stencil buffer");
            offscreenDepthBuffer = -1;
        }
        GlUtil.checkGlError("release finished");

        // Only releases through EglCore here; run then calls releaseEgl after this returns.
        eglCore.release();
    }

    /**
     * Runs on the render thread when the message posted by setScene arrives. It releases the old
     * scene and adopts pendingScene, preparing it only if EGL exists and sizing it only if a
     * surface size is known.
     */
    void swapScene() {
        synchronized (sceneLock) {
            if (scene != null) {
                scene.releaseScene();
            }
            scene = pendingScene;
            pendingScene = null;

            if (eglCore != null) {
                scene.prepareScene();
            }

            if (viewportWidth > -1 && viewportHeight > -1) {
                // If no size is known yet, the first onSurfaceChanged calls setupScene instead.
                scene.setupScene(imageTexture, viewportWidth, viewportHeight);
            }

            pendingScene = null;

            // When the camera feeds the scene and no image is loaded, this latches the latest
            // camera frame so the new scene's first draw has content.
            if (cameraTexture != null && imageTexture == null) {
                cameraTexture.updateTexImage();
            }

            // Wakes the single setScene caller waiting on sceneLock.
            sceneLock.notify();
        }
    }

    /**
     * Recreates both FBOs and the watermark at the new size, deleting the previous ones, then
     * hands the size to the scene.
     */
    void onSurfaceChanged(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        // Later frames render at the new size, since both FBOs are rebuilt below with the same
        // width and height.
        windowSurface.setSize(width, height);
        glViewport(0, 0, width, height);

        // The ids are 0 before the first size, which GL ignores.
        glDeleteFramebuffers(2, new int[]{recordFbo, offscreenFbo}, 0);
        glDeleteRenderbuffers(3, new int[]{recordDepthBuffer, offscreenColorBuffer, offscreenDepthBuffer}, 0);
        glDeleteTextures(1, new int[]{recordTexture}, 0);
        prepareRecordFBO(width, height);
        prepareOffscreenFBO(width, height);
        prepareWatermark();

        if (scene != null) {
            scene.setupScene(imageTexture, width, height);
        }
    }

    /**
     * Gets the elapsed time handed to the scene. For example, lastFrameTime 1,000,000,000 and
     * timeNs 1,040,000,000 give 40,000,000 ns, which is under the 1 s cap and past the interval,
     * so the frame draws with time 40,000,000.
     */
    void drawFrame(long timeNs) {
        if (scene == null) {
            Log.w(TAG, "No scene attached");
            return;
        }

        // With no media URI, every call draws, ignoring the frame interval.
        boolean isScreenshot = session.getMediaUri() == null;
        long timeSinceLastFrame, time = 0;

        // If the clock goes backwards, the gap becomes 0 rather than negative. A non-screenshot
        // frame is then skipped as not due.
        if (lastFrameTime > timeNs) {
            lastFrameTime = timeNs;
        }

        // A zero lastFrameTime means no frame has drawn yet. A zero timeNs gives elapsed 0 too,
        // and so does any gap over 1 s, so the scene never jumps forward by more than a second.
        if (lastFrameTime == 0L || timeNs == 0L) {
            timeSinceLastFrame = 0L;
        } else {
            timeSinceLastFrame = timeNs - lastFrameTime;

            // upper limit
            if (timeSinceLastFrame <= 1000000000L) {
                time = timeSinceLastFrame;
            }
        }

        if (!isScreenshot && !isFrameDue(timeNs, lastFrameTime)) {
            return;
        }
        lastFrameTime = timeNs;

        // Without a ready recorder, the scene draws straight into the window and the record FBO is
        // unused.
        boolean directBlit = recorder == null || !recorder.isRecording();
        boolean swapped;

        if (directBlit) {
            scene.drawFrame(time, cameraTexture);

            swapped = windowSurface.swapBuffers();
        } else {
            // render the scene into the record frame buffer
            glBindFramebuffer(GL_FRAMEBUFFER, recordFbo);
            scene.drawFrame(time, cameraTexture);
            glBindFramebuffer(GL_FRAMEBUFFER, 0);

            // blit the record texture to the window surface
            glUseProgram(program);
            glBindTexture(GL_TEXTURE_2D, recordTexture);
            glVertexAttribPointer(positionLocation, 2, GL_FLOAT, false, 0, QUAD_VERTICES);
            glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 0, TEXTURE_COORDS);
            glUniformMatrix4fv(projTransLocation, 1, false, GlUtil.IDENTITY_MATRIX, 0);
            // Four strip vertices cover the window with the record texture through an identity
            // projection.
            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

            swapped = windowSurface.swapBuffers();

            //render from the texture to the encoder surface
            recorder.queueFrame(windowSurface, timeNs, projTransLocation, positionLocation, texCoordLocation);

            //restore back the viewport and the main surface
            glViewport(0, 0, windowSurface.getWidth(), windowSurface.getHeight());
            windowSurface.makeCurrent();
        }

        // A failed swap ends the looper, which makes run release every resource and exit.
        if (!swapped) {
            Timber.w("swapBuffers failed, killing renderer thread");
            quitLooper();
            return;
        }

        onFrameTime(System.nanoTime());
    }

    public void setListener(EncoderListener listener) {
        this.listener = listener;
    }

    public void setPositionListener(MusicEncoder.PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Called from another thread after awaitReady, since handler is null before run starts.
     * Calling it on the render thread would block the looper that must process the swap, and it
     * would never return.
     */
    public void setScene(SceneController s) {
        synchronized (sceneLock) {
            // Dropping earlier swap messages matters: a leftover swap would take the new scene
            // first, and the second swap would then adopt a null pendingScene.
            handler.removeMessages(RenderHandler.MSG_SWAP_SCENE);
            handler.removeMessages(RenderHandler.MSG_TIMESTAMP);
            pendingScene = s;
            handler.sendSwapScene();
            try {
                // Returns after swapScene notifies. If interrupted, it logs and returns, and the
                // swap may still run later.
                sceneLock.wait();
            } catch (InterruptedException ex) {
                Timber.e(ex, null);
            }
        }
    }

    void setRecordingEnabled(boolean enabled) {
        // The config is set before enabling, so the recorder never runs with a stale config.
        recorder.setConfig(session.getRecordConfig());
        recorder.setEnabled(enabled);
    }

    /**
     * Uses GL, so it needs the render thread's current context. Any previous camera texture is
     * released first, so at most one exists.
     */
    public SurfaceTexture createCameraTexture() {
        releaseCameraTexture();
        int[] textures = new int[1];
        glGenTextures(textures.length, textures, 0);
        GlUtil.checkGlError("Generate camera texture");
        cameraTextureId = textures[0];

        // Initialize backed texture unit
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, cameraTextureId);

        // Setup wrapping and filtering
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_S,
                GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_T,
                GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER,
                GL_LINEAR);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER,
                GL_LINEAR);

        cameraTexture = new SurfaceTexture(cameraTextureId);
        return cameraTexture;
    }

    void resetImage() {
        releaseImageTexture();
        scene.resetToCamera();
    }

    void loadCurrentImage() {
        loadImageTexture(session.getMediaUri());

        // The scene gets the image only if both the image and the scene exist. loadImageTexture
        // has already sent sendImageLoaded.
        if (imageTexture != null && scene != null) {
            scene.setImage(imageTexture);
        }
    }

    public void awaitReady() {
        synchronized (readyLock) {
            // Waiting in a loop covers spurious wakeups. Interrupts are swallowed and the wait
            // resumes.
            while (!ready) {
                try {
                    readyLock.wait();
                } catch (InterruptedException ie) { /* not expected */ }
            }
        }
    }

    void quitLooper() {
        // myLooper is the calling thread's looper, so this stops the render loop only when called
        // on the render thread.
        Looper.myLooper().quit();
    }

    public RenderHandler getHandler() {
        return handler;
    }

    /**
     * Needs the eglCore created in run, so it must run on the render thread after ready is set.
     */
    void initRenderer() {
        // Set up the EGL window surface for the holder's Surface.
        initWindowSurface(surfaceHolder.getSurface());

        // The recorder is created once and reused across surface re-initialisations.
        if (recorder == null) {
            recorder = new FrameRenderer();
        }
        // The recorder is sized to the window as it is at init time, while onSurfaceChanged later
        // resizes only the FBOs.
        recorder.setSize(eglCore, windowSurface.getWidth(), windowSurface.getHeight());
        recorder.setListener(listener);
        recorder.setPositionListener(positionListener);

        if (scene != null) {
            scene.prepareScene();
        }

        Uri mediaUri = session.getMediaUri();
        // Reloads the image after the surface is set up again, so an image-based session gets its
        // texture back.
        if (mediaUri != null) {
            loadImageTexture(mediaUri);
        }
    }

    /**
     * Writes path1 with the watermark and path2 without it, both rendered into offscreenFbo. If
     * either path is null, nothing is drawn and sendPictureTaken is not called.
     */
    void takePicture() {
        String path1 = session.getPhotoResult().getFirstPath(), path2 =
                session.getPhotoResult().getSecondPath();

        if (path1 == null || path2 == null) {
            Timber.w("Cannot take picture. Output path is null");
            return;
        }

        try {
            //render to the offscreen frame buffer
            //and save first the picture with the watermark
            glBindFramebuffer(GL_FRAMEBUFFER, offscreenFbo);
            glClear(GL_COLOR_BUFFER_BIT);

            // Elapsed time 0 draws the scene without advancing any animation between the two
            // shots.
            scene.drawFrame(0L, cameraTexture);

            glUseProgram(program);
            // The watermark uses the blit program's locations with an identity matrix, on top of
            // the scene in the offscreen FBO.
            watermark.draw(projTransLocation, GlUtil.IDENTITY_MATRIX, positionLocation, texCoordLocation, -1);
            windowSurface.saveFrame(new File(path1));

            //now the one without it
            glClear(GL_COLOR_BUFFER_BIT);
            scene.drawFrame(0L, cameraTexture);
            windowSurface.saveFrame(new File(path2));
        } catch (IOException ex) {
            Timber.e(ex, "Couldn't take picture. Message: " + ex.getMessage());
            ex.printStackTrace();
            session.getPhotoResult().setError(ex);
        } finally {
            //bind back the default framebuffer
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
            // In finally, so the capture side is told even when saving throws IOException; the
            // error is recorded on the photo result first.
            captureCallback.sendPictureTaken();
        }

        GlUtil.checkGlError("Screenshot capture");
    }

    void applyObjectsToggle() {
        boolean objectsEnabled = session.isObjectsEnabled();

        if (scene != null) {
            // Passes the session's objects flag to the scene's onOrientationChanged; does nothing
            // without a scene.
            scene.onOrientationChanged(objectsEnabled);
        }
    }

    void applyBackgroundEffectsToggle() {
        boolean backgroundEffectsEnabled = session.isBackgroundEffectsEnabled();
        if (scene != null) {
            // Passes the background-effects flag to the scene's onFrameReady; does nothing without
            // a scene.
            scene.onFrameReady(backgroundEffectsEnabled);
        }
    }

    @Override
    public void run() {
        // The Looper must exist before RenderHandler is created on it.
        Looper.prepare();
        handler = new RenderHandler(this);
        // No shared context. The recordable flag lets the recorder's encoder surface use this EGL
        // setup.
        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);
        Thread.currentThread().setPriority(MAX_PRIORITY);

        // ready is set only after handler and eglCore exist, so awaitReady callers see both.
        synchronized (readyLock) {
            ready = true;
            readyLock.notify();
        }

        // Blocks until quitLooper; all handler messages run inside this call.
        Looper.loop();

        releaseResources();
        eglCore.releaseEgl();

        synchronized (readyLock) {
            // Cleared at the end, so an awaitReady after shutdown blocks.
            ready = false;
        }
    }
}
