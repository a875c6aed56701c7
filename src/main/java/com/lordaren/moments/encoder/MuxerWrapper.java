package com.lordaren.moments.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One output file. The codec threads add their tracks; the muxer starts once all trackCount
 * tracks are in, and samples that come before that are dropped.
 */
final class MuxerWrapper {

    private final MediaMuxer muxer;
    private final int trackCount;
    private int addedTracks;
    private boolean started;
    private VideoEncoder videoEncoder;

    MuxerWrapper(String path, int trackCount) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.trackCount = trackCount;
    }

    /**
     * The video encoder that draws into this output.
     */
    VideoEncoder getVideoEncoder() {
        return videoEncoder;
    }

    void setVideoEncoder(VideoEncoder videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        addedTracks++;
        if (addedTracks == trackCount) {
            muxer.start();
            started = true;
        }
        return track;
    }

    /**
     * False when the sample is dropped: the muxer still waits for a track.
     */
    synchronized boolean writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(track, data, info);
        }
        return started;
    }

    /**
     * Finishes the file. Samples that come later are dropped.
     */
    synchronized void stop() {
        if (started) {
            started = false;
            muxer.stop();
        }
        muxer.release();
    }
}
