package com.lordaren.moments.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.List;

import timber.log.Timber;

/**
 * One codec on its own thread. Its output goes to every muxer of its list: a video encoder feeds
 * one output file, the audio worker feeds both.
 */
abstract class CodecWorker implements Runnable {
    // Output is polled for up to 10 ms at a time.
    private static final long DRAIN_TIMEOUT_US = 10000L;
    // Longest wait for the end of stream after it was queued, and for a thread to end. Codecs that
    // never report it can't hang the recorder.
    private static final long WAIT_LIMIT_MS = 1000L;

    protected final Object lock = new Object();
    protected MediaCodec codec;
    // running: between start() and the end of run(). stopRequested is true until run() has begun.
    protected boolean running;
    protected boolean stopRequested = true;
    protected boolean eosQueued;
    protected boolean outputEnded;
    // µs of the last queued or written sample
    protected long presentationTime;
    protected int pendingFrames;

    private final List<MuxerWrapper> muxers;
    private final int[] tracks;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private boolean tracksAdded;
    private long startTimeNs;
    private Thread thread;

    CodecWorker(List<MuxerWrapper> muxers) {
        this.muxers = muxers;
        tracks = new int[muxers.size()];
    }

    /**
     * Creates, configures and starts the codec. False if that failed.
     */
    abstract boolean prepare();

    protected void release() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }

    /**
     * Hook run on each sample before it is written.
     */
    protected void adjustPresentationTime(MediaCodec.BufferInfo bufferInfo) {
    }

    /**
     * Hook run when a file drops a sample because it still waits for another track.
     */
    protected void onSampleDropped() {
    }

    /**
     * µs since start(), the clock that the recorder also gives the video frames.
     */
    long computePresentationTime() {
        return (System.nanoTime() - startTimeNs) / 1000L;
    }

    /**
     * Writes all output the codec has ready into every muxer: the format becomes a track in each
     * of them. Once the end of stream is queued it keeps waiting for it, up to WAIT_LIMIT_MS.
     */
    void drainOutput() {
        long deadline = System.currentTimeMillis() + WAIT_LIMIT_MS;
        while (!outputEnded) {
            int index = codec.dequeueOutputBuffer(bufferInfo, DRAIN_TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!eosQueued || System.currentTimeMillis() > deadline) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                for (int i = 0; i < tracks.length; i++) {
                    tracks[i] = muxers.get(i).addTrack(format);
                }
                tracksAdded = true;
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffers()[index];
                // the codec config is already in the format the tracks were added with
                boolean config = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (tracksAdded && !config && bufferInfo.size > 0) {
                    adjustPresentationTime(bufferInfo);
                    for (int i = 0; i < tracks.length; i++) {
                        if (!muxers.get(i).writeSampleData(tracks[i], data, bufferInfo)) {
                            onSampleDropped();
                        }
                    }
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEnded = true;
                }
            }
        }
    }

    /**
     * Starts run() on its own thread and waits until it has begun. startTimeNs is the time 0 of
     * computePresentationTime.
     */
    void start(long startTimeNs) {
        synchronized (lock) {
            this.startTimeNs = startTimeNs;
            running = true;
            stopRequested = true;
            thread = new Thread(this, getClass().getSimpleName());
            thread.start();
            try {
                // run() clears stopRequested and notifies first thing; a stop() before that would
                // be lost
                while (stopRequested) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Timber.w("Interrupted while starting %s", thread.getName());
            }
        }
    }

    void stop() {
        synchronized (lock) {
            stopRequested = true;
            lock.notifyAll();
        }
    }

    /**
     * Waits for run() to end, at most WAIT_LIMIT_MS more than its own bounded drains take.
     */
    void join() {
        try {
            thread.join(3 * WAIT_LIMIT_MS);
        } catch (InterruptedException e) {
            Timber.w("Interrupted while stopping %s", thread.getName());
        }
    }
}
