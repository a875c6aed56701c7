package com.lordaren.moments.encoder;

import android.graphics.Rect;
import android.opengl.GLES20;

import com.lordaren.moments.gl.EglCore;
import com.lordaren.moments.gl.EglSurfaceBase;
import com.lordaren.moments.gl.WindowSurface;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Records what the render thread draws into two files: the unmarked one and the output with the
 * overlay (the watermark). Each file has its own VideoEncoder; one audio worker feeds both: the
 * music when a music file is set, else the microphone, and none when sound is off. All calls
 * come from the render thread, whose EGL context draws into the encoders' input surfaces.
 */
public abstract class AbstractVideoRecorder implements RecordController {

    private EglCore eglCore;
    // size of the window surface, whose picture fills the square video
    private int width;
    private int height;
    private EncoderListener listener;
    private MusicEncoder.PositionListener positionListener;
    private RecordConfig config;
    private Sprite2 overlay;

    private final List<CodecWorker> workers = new ArrayList<>();
    private final List<MuxerWrapper> muxers = new ArrayList<>();
    // the unmarked output first: drawOverlay leaves the overlay's texture and vertices bound
    private final List<VideoRecordHolder> holders = new ArrayList<>();
    private long startTimeNs;
    private boolean recording;

    public abstract void drawSurfaceAt(WindowSurface surface, long timestampNanos);

    public abstract void drawSurface(WindowSurface surface, Rect video, int videoWidth, int videoHeight, int orientation);

    public abstract void drawOverlay(Sprite2 overlaySprite, WindowSurface surface, Rect overlayRect, int projLoc, int positionLoc, int texCoordLoc);

    public abstract void beginFrame(VideoEncoder videoEncoder, WindowSurface videoRecord);

    /**
     * The overlay texture and its size and margin in clip space; it sits in the bottom right
     * corner.
     */
    @Override
    public void setOverlay(int textureId, float width, float height, float margin) {
        overlay = new Sprite2(new TextureRegion(textureId, 1, 1, 0, 0, 1, 1), width, height);
        overlay.setPosition(1f - margin - width / 2f, -1f + margin + height / 2f, -1f);
    }

    @Override
    public void setSize(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.width = width;
        this.height = height;
    }

    /**
     * Draws the bound texture into every encoder surface. projLoc, positionLoc and texCoordLoc
     * are the locations of the bound program, which the overlay draws with.
     */
    @Override
    public void queueFrame(EglSurfaceBase windowSurface, long timestampNanos, int projLoc, int positionLoc, int texCoordLoc) {
        if (!recording) {
            return;
        }
        long time = timestampNanos - startTimeNs;
        int videoWidth = config.getWidth();
        int videoHeight = config.getHeight();
        // the window's picture scaled to cover the square, centred and cut at the long side
        float scale = Math.max((float) videoWidth / width, (float) videoHeight / height);
        int scaledWidth = Math.round(width * scale);
        int scaledHeight = Math.round(height * scale);
        int left = (videoWidth - scaledWidth) / 2;
        int top = (videoHeight - scaledHeight) / 2;
        Rect video = new Rect(left, top, left + scaledWidth, top + scaledHeight);
        Rect whole = new Rect(0, 0, videoWidth, videoHeight);

        for (VideoRecordHolder holder : holders) {
            WindowSurface surface = holder.getVideoRecord();
            beginFrame(holder.getMuxer().getVideoEncoder(), surface);
            drawSurface(surface, video, videoWidth, videoHeight, 0);
            if (holder.getMuxer() == muxers.get(1)) {
                GLES20.glViewport(whole.left, whole.top, whole.width(), whole.height());
                drawOverlay(overlay, surface, whole, projLoc, positionLoc, texCoordLoc);
            }
            drawSurfaceAt(surface, time);
        }
        if (listener != null) {
            listener.setTimestamp(time);
        }
    }

    @Override
    public void setConfig(RecordConfig config) {
        this.config = config;
    }

    @Override
    public void setListener(EncoderListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPositionListener(MusicEncoder.PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled && !recording) {
            startRecording();
        } else if (!enabled && recording) {
            stopRecording();
        }
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    private void startRecording() {
        boolean sound = config.isRecordMic();
        int trackCount = sound ? 2 : 1;
        try {
            muxers.add(new MuxerWrapper(config.getUnmarkedPath(), trackCount));
            muxers.add(new MuxerWrapper(config.getOutputPath(), trackCount));
        } catch (IOException e) {
            Timber.e(e, "Couldn't create the output files");
            releaseMuxers();
            return;
        }
        for (MuxerWrapper muxer : muxers) {
            VideoEncoder videoEncoder = new VideoEncoder(Collections.singletonList(muxer), config.getWidth(), config.getHeight(),
                    config.getFrameRate(), config.getBitrate(), config.getKeyFrameInterval());
            muxer.setVideoEncoder(videoEncoder);
            workers.add(videoEncoder);
        }
        if (sound && config.getSourcePath() != null) {
            MusicEncoder music = new MusicEncoder(muxers, config);
            music.setPositionListener(positionListener);
            workers.add(music);
        } else if (sound) {
            workers.add(new AudioRecordEncoder(muxers));
        }
        for (int i = 0; i < workers.size(); i++) {
            if (!workers.get(i).prepare()) {
                Timber.w("Couldn't prepare %s", workers.get(i).getClass().getSimpleName());
                // the video encoders before it have started their codecs
                for (CodecWorker prepared : workers.subList(0, i)) {
                    prepared.release();
                }
                workers.clear();
                releaseMuxers();
                return;
            }
        }
        for (MuxerWrapper muxer : muxers) {
            holders.add(new VideoRecordHolder(muxer, eglCore));
        }

        startTimeNs = System.nanoTime();
        for (CodecWorker worker : workers) {
            worker.start(startTimeNs);
        }
        recording = true;
        if (listener != null) {
            listener.start();
        }
    }

    /**
     * Stops every worker, waits for them to end and finishes both files before telling the
     * listener.
     */
    private void stopRecording() {
        recording = false;
        for (VideoRecordHolder holder : holders) {
            holder.getVideoRecord().release();
        }
        holders.clear();
        for (CodecWorker worker : workers) {
            worker.stop();
        }
        for (CodecWorker worker : workers) {
            worker.join();
        }
        workers.clear();
        releaseMuxers();
        if (listener != null) {
            listener.stop();
        }
    }

    private void releaseMuxers() {
        for (MuxerWrapper muxer : muxers) {
            muxer.stop();
        }
        muxers.clear();
    }
}
