/*
 * An immutable value that AbstractVideoRecorder reads when recording starts. Both paths open the
 * two muxers. Width, height, frame rate, bitrate and key frame interval configure each video
 * encoder, and recordMic decides whether an audio track is added at all.
 */
package com.lordaren.moments.encoder;

/**
 * One recording: the marked and unmarked output paths, the video format, and the sound source
 * (the microphone when recordMic is set and audioPath is null, the music at audioPath from
 * startTimeMs, or none).
 */
public final class RecordConfig {

    private final String outputPath;
    private final String unmarkedPath;
    private final int bitrate;
    private final int frameRate;
    private final int keyFrameInterval;
    private final int width;
    private final int height;
    private final boolean recordMic;
    /**
     * Read only when recordMic is true; with recordMic false the recorder adds no sound even when
     * a path is set.
     */
    private final String audioPath;
    private final long startTimeMs;

    private RecordConfig(String outputPath, String unmarkedPath, int bitrate, int frameRate,
            int keyFrameInterval, int width, int height, boolean recordMic, String audioPath,
            long startTimeMs) {
        this.outputPath = outputPath;
        this.unmarkedPath = unmarkedPath;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.keyFrameInterval = keyFrameInterval;
        this.width = width;
        this.height = height;
        this.recordMic = recordMic;
        this.audioPath = audioPath;
        this.startTimeMs = startTimeMs;
    }

    /**
     * The only way to build one; arguments are stored as given with no checks, so a null path or a
     * zero frame rate reaches the muxers and encoders unchanged.
     */
    public static RecordConfig create(String outputPath, String unmarkedPath, int bitrate,
            int frameRate, int keyFrameInterval, int width, int height, boolean recordMic,
            String audioPath, long startTimeMs) {
        return new RecordConfig(outputPath, unmarkedPath, bitrate, frameRate, keyFrameInterval,
                width, height, recordMic, audioPath, startTimeMs);
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getUnmarkedPath() {
        return unmarkedPath;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }

    /**
     * queueFrame scales the window picture to cover width by height, e.g. a 1080x1920 window into
     * 720x720 gives scale max(720/1080, 720/1920) = 0.667, a 720x1280 picture placed at top -280.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * True makes each muxer expect two tracks, so neither file writes samples until the audio
     * worker has added its track.
     */
    public boolean isRecordMic() {
        return recordMic;
    }

    /**
     * The music file, or null for none.
     */
    public String getSourcePath() {
        return audioPath;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }
}
