/*
 * Encodes H.264 video from a Surface that a renderer draws into. prepare() builds the AVC format
 * from the constructor's size, bit rate, frame rate and key-frame interval, and creates the input
 * surface before starting the codec. Each requestFrame() call adds to pendingFrames and wakes
 * run(), which drains output once per pending frame and otherwise waits on the lock. A stop
 * request makes run() drain, signal end of input on the surface, drain again and release. The
 * flags running, stopRequested and pendingFrames are shared through the inherited lock.
 */
package com.lordaren.moments.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import timber.log.Timber;

import java.util.List;

/**
 * 以Surface作为输入的H.264视频编码器。
 */
@TargetApi(18)
class VideoEncoder extends CodecWorker {

    private final int width;
    private final int height;
    private final int frameRate;
    private final int bitrate;
    private final int keyFrameInterval;

    /**
     * Null until prepare() succeeds, and set back to null by release().
     */
    private Surface inputSurface;
    private boolean prepared = false;

    VideoEncoder(List<MuxerWrapper> muxers, int width, int height, int frameRate, int bitrate, int keyFrameInterval) {
        super(muxers);
        synchronized (lock) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.bitrate = bitrate;
            this.keyFrameInterval = keyFrameInterval;
        }
    }

    /**
     * A codec fed from a surface has no input buffers to flag, so end of input is signalled with
     * signalEndOfInputStream().
     */
    private void signalEndOfStream() {
        Timber.d( "sending EOS to encoder");
        codec.signalEndOfInputStream();
        eosQueued = true;
    }

    /**
     * A file has to begin with a key frame: the codec makes its next frame one.
     */
    @Override
    protected void onSampleDropped() {
        Bundle sync = new Bundle();
        // Asks the encoder to produce a sync frame soon; the integer value is 0.
        sync.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        codec.setParameters(sync);
    }

    @Override
    protected void adjustPresentationTime(MediaCodec.BufferInfo bufferInfo) {
        // Keeps timestamps strictly increasing. If the last one was 33333 µs and the next also
        // reads 33333, it becomes 33334, while 40000 would be kept as is.
        if (bufferInfo.presentationTimeUs <= presentationTime) {
            bufferInfo.presentationTimeUs = presentationTime + 1;
        }
        presentationTime = bufferInfo.presentationTimeUs;
    }

    @Override
    boolean prepare() {
        if (prepared) {
            return true;
        }

        try {
            Timber.d( "Prepare");
            outputEnded = false;
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(android.media.MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            mediaFormat.setInteger(android.media.MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            mediaFormat.setInteger(android.media.MediaFormat.KEY_BIT_RATE, bitrate);
            mediaFormat.setInteger(android.media.MediaFormat.KEY_FRAME_RATE, frameRate);
            mediaFormat.setInteger(android.media.MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);

            Timber.d( "Format: %s", mediaFormat);
            codec = MediaCodec.createEncoderByType(android.media.MediaFormat.MIMETYPE_VIDEO_AVC);
            Timber.d( "Created encoder %s by %s", codec.getName(), MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // createInputSurface() must be called after configure() and before start().
            inputSurface = codec.createInputSurface();

            codec.start();
            Timber.d( "Prepared");
            prepared = true;
            return true;
        } catch (Exception ex) {
            Timber.e(ex);
            return false;
        }
    }

    @Override
    protected void release() {
        Timber.d( "release:");
        // The input surface is released before the codec goes through the inherited release().
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        super.release();
    }

    /**
     * Sends the next frame to the encoder.
     */
    boolean requestFrame() {
        synchronized (lock) {
            // Frames requested while not running or after a stop request are not counted, and the
            // caller gets false.
            if (!running || stopRequested) {
                return false;
            }
            pendingFrames++;
            lock.notifyAll();
            return true;
        }
    }

    Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    public void run() {

        try {
            // Outer loop, in which we alternate between handling frames and waiting for more work to do.
            synchronized (lock) {
                stopRequested = false;
                // Resetting the count means frames requested before this thread started are not
                // drained for.
                pendingFrames = 0;
                lock.notify();
            }
            while (true) {
                Timber.d( "loop");
                // Check to see if we need to handle a frame.
                boolean needStop;
                boolean hasPendingFrames;
                // Reading and decrementing in one locked block keeps a request that arrives
                // between the check and the decrement from being lost.
                synchronized (lock) {
                    needStop = stopRequested;
                    hasPendingFrames = pendingFrames > 0;
                    if (hasPendingFrames) {
                        pendingFrames--;
                    }
                }
                if (!needStop) {
                    if (hasPendingFrames) {
                        // Drains once per requested frame, so three requests give three drains
                        // before the thread waits again.
                        drainOutput();
                        continue;
                    }
                    synchronized (lock) {
                        try {
                            // Wait until we're signaled, unless a frame or a stop came since
                            // the check above.
                            if (pendingFrames == 0 && !stopRequested) {
                                lock.wait();
                            }
                            continue;
                        } catch (InterruptedException ie) {
                            // An interrupt leaves the loop straight away, skipping the final
                            // drain, the end-of-stream signal and release().
                            break;
                        }
                    }
                }

                // The stop order: drain what is already encoded, end the input stream, then drain
                // the remaining frames before releasing.
                drainOutput();

                signalEndOfStream();

                drainOutput();

                release();
                break;
            }
            Timber.d( "Exiting");
            // Both flags are left in their stopped state, so requestFrame() returns false from now
            // on.
            synchronized (lock) {
                stopRequested = true;
                running = false;
            }
        } catch (Throwable t) {
            Timber.e(t);
        }
    }


}
