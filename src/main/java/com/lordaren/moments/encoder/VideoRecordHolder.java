package com.lordaren.moments.encoder;

import com.lordaren.moments.gl.EglCore;
import com.lordaren.moments.gl.WindowSurface;

final class VideoRecordHolder {

    private MuxerWrapper muxer;
    private WindowSurface videoRecord;

    /**
     * Builds a WindowSurface over the input surface of the encoder returned by getVideoEncoder(). It
     * throws IllegalStateException if that encoder is null, so every holder has a videoRecord.
     */
    VideoRecordHolder(MuxerWrapper muxerWrapper, EglCore eglCore) {
        this.muxer = muxerWrapper;
        VideoEncoder videoEncoder = muxerWrapper.getVideoEncoder();
        if (videoEncoder != null) {
            videoRecord = new WindowSurface(eglCore, videoEncoder.getInputSurface(), true);
        }else {
            throw new IllegalStateException("can't create VideoRecord without VideoEncoder");
        }
    }

    MuxerWrapper getMuxer() {
        return muxer;
    }

    WindowSurface getVideoRecord() {
        return videoRecord;
    }
}
