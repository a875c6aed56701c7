/*
 * Plays an audio file and re-encodes it to AAC in the same pass. prepare() opens an audio track
 * through MediaExtractor and seeks to the configured start time. It then starts a decoder, an
 * encoder that uses the source's rate and channel count, and a streaming AudioTrack. run() waits
 * on the lock until prepare() has finished, then alternates decodePlayEncode() and drainOutput().
 * Each decodePlayEncode() call feeds one sample to the decoder and takes at most one decoded
 * buffer, which it plays, reports to the listener and copies into an encoder slot. An encoder slot
 * can be carried from one call to the next. When the extractor reaches its end it seeks back to 0,
 * so the music loops until a stop is requested.
 */
package com.lordaren.moments.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import timber.log.Timber;
import com.lordaren.moments.presentation.media.MediaTrackUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 提供方案：
 * - mediaExtractor 提供原始数据
 * - MediaCodec mDecoder解码音频
 * - AudioTrack播放音频
 * - mediaCodec 重编码
 */
public class MusicEncoder extends CodecWorker {

    /**
     * Optional; when set, it is told the position in milliseconds after each buffer that is
     * played.
     */
    private PositionListener positionListener;

    /**
     * Supplies the source path and the start time in milliseconds that prepare() reads.
     */
    private RecordConfig config;

    /**
     * Created lazily on the first decode attempt; while it is still null, decodePlayEncode()
     * treats the stream as never decoded.
     */
    private MediaCodec.BufferInfo bufferInfo;

    // 解码器 audioTrack, extractor 都应该由这里定义，codec从codecworker那继承来
    private MediaCodec decoder;
    private AudioTrack audioTrack;
    /**
     * Assigned in openSource() even when opening then fails; release() uses it, together with
     * decoder and audioTrack, without checking, so it expects prepare() to have succeeded.
     */
    private MediaExtractor extractor;

    /**
     * run() waits on the lock until prepare() sets this.
     */
    private boolean prepared;

    // An encoder input slot taken by a call that had no decoded data for it; -1 for none.
    private int encoderInputBufferIndex = -1;

    MusicEncoder(List<MuxerWrapper> muxers, RecordConfig config) {
        super(muxers);
        this.config = config;
    }

    /**
     * Returns the selected audio track's format, or null when the path can't be opened or no track
     * matches the "audio/" prefix.
     */
    private MediaFormat openSource(String path) {
        extractor = new MediaExtractor();

        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }

        int trackIndex = MediaTrackUtils.findTrackIndex(extractor, "audio/");
        if (trackIndex < 0) {
            Timber.w("Can't select track from extractor");
            return null;
        }

        extractor.selectTrack(trackIndex);
        return extractor.getTrackFormat(trackIndex);
    }

    /**
     * 从extractor读取一帧，解码后用AudioTrack播放，再送入编码器。
     */
    private void decodePlayEncode(boolean eos) {
        Timber.d( "start decodePlayEncode");
        // The buffer arrays are fetched again on each call, so a changed set is picked up on the
        // next pass.
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] decoderOutputBuffers = decoder.getOutputBuffers();
        ByteBuffer[] encoderInputBuffers = codec.getInputBuffers();

        Timber.d( "received all buffers");

        // An encoder input slot is taken first, waiting up to 10 ms (10 * 1000 µs), unless one is
        // still held. Without one the call returns before reading from the extractor.
        if (encoderInputBufferIndex < 0) {
            encoderInputBufferIndex = codec.dequeueInputBuffer(10 * 1000);
        }
        if (encoderInputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return;
        }
        Timber.d( "dequeued encoders buffer");

        try {


        // Waits up to 10 ms for decoder input; if none is free, this pass only logs, and the
        // encoder slot stays held for the next call.
        int decoderInputBufferIndex = decoder.dequeueInputBuffer(10 * 1000);
        if (decoderInputBufferIndex >= 0) {
            ByteBuffer inputBuffer = decoderInputBuffers[decoderInputBufferIndex];
            // readSampleData() gives a negative size and getSampleTime() gives -1 once the
            // extractor has no sample left.
            int sampleSize = extractor.readSampleData(inputBuffer, 0);
            long sampleTime = extractor.getSampleTime();

            if (sampleSize < 0) {
                // end of steram
                if (bufferInfo == null && sampleTime < 0) {
                    // 开始的时候，没解码过。
                    Timber.d("Goes in to some fix");
                    // When nothing has been decoded yet and the extractor is already past its last
                    // sample, it is rewound to the first sync sample and that sample is fed in.
                    extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    sampleSize = extractor.readSampleData(inputBuffer, 0);
                    decoder.queueInputBuffer(decoderInputBufferIndex, 0, sampleSize, sampleTime, 0);
                    extractor.advance();
                } else {
                    Timber.d("Goes in to another fix");
                    // An empty buffer carrying the end-of-stream flag tells the decoder that no
                    // more input follows.
                    decoder.queueInputBuffer(decoderInputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            } else {
                Timber.d("queue sampleSize = " + sampleSize + " sampleTime=" + sampleTime);

                decoder.queueInputBuffer(decoderInputBufferIndex, 0, sampleSize, sampleTime, 0);

                // Advancing ahead of time lets the end be detected at once: the extractor rewinds
                // to 0, not to the configured start time, so the track loops.
                extractor.advance();
                sampleTime = extractor.getSampleTime();
                if (sampleTime == -1) {
                    // 说明读到头了, 应该seek到0的位置
                    extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
            }

            if (bufferInfo == null) {
                bufferInfo = new MediaCodec.BufferInfo();
            }
            // At most one decoded buffer is handled per call; the three INFO_ results only log, or
            // retune the track, and leave the encoder slot held.
            int decoderOutputBufferIdx = decoder.dequeueOutputBuffer(bufferInfo, 10 * 1000);
            if (decoderOutputBufferIdx == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Timber.d( "dequeueOutputBuffer timed out!");

            } else if (decoderOutputBufferIdx == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Timber.d( "INFO_OUTPUT_BUFFERS_CHANGED");

            } else if (decoderOutputBufferIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Timber.d( "INFO_OUTPUT_FORMAT_CHANGED");
                MediaFormat newFormat = decoder.getOutputFormat();
                Timber.d( "New format: %s", newFormat.toString());
                // The AudioTrack's rate follows the decoded format, for example 48000 if the
                // decoder reports 48000 Hz.
                audioTrack.setPlaybackRate(newFormat.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE));
            } else {
                Timber.d( "receive decoded buffers");

                ByteBuffer decoderOutputBuffer = decoderOutputBuffers[decoderOutputBufferIdx];

                // 播放解码的内容！
                ByteBuffer playBuffer = decoderOutputBuffer.duplicate();
                playBuffer.position(bufferInfo.offset);
                playBuffer.limit(bufferInfo.offset + bufferInfo.size);

                // The valid bytes are copied into an array because the byte[] form of
                // AudioTrack.write() is used; with the default blocking mode, the write paces this
                // loop to playback speed.
                byte[] dst = new byte[bufferInfo.size];
                playBuffer.get(dst);

                Timber.d("play music");
                audioTrack.write(dst, 0, bufferInfo.size);
                if (positionListener != null) {
                    // The played buffer's time is in µs and is divided down to ms, e.g. 2500000 µs
                    // gives 2500 ms.
                    positionListener.onPositionChanged(bufferInfo.presentationTimeUs / 1000);
                }

                // 编码！
                Timber.d("encode");


                ByteBuffer encoderInputBuffer = encoderInputBuffers[encoderInputBufferIndex];
                encoderInputBuffer.position(0);
                // put() copies the decoded buffer's remaining bytes into the encoder slot,
                // starting at position 0.
                encoderInputBuffer.put(decoderOutputBuffer);

                // 清空
                decoderOutputBuffer.clear();
                playBuffer.clear();

                // The encoder gets a timestamp from computePresentationTime() rather than the
                // decoder's presentationTimeUs, which is only passed to the listener.
                presentationTime =  computePresentationTime();
                if (eos) {
                    eosQueued = true;
                    codec.queueInputBuffer(encoderInputBufferIndex, 0, bufferInfo.size, presentationTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    // The decoder's own flags are passed through, so an end-of-stream flag from
                    // the decoder reaches the encoder as well.
                    codec.queueInputBuffer(encoderInputBufferIndex, 0, bufferInfo.size, presentationTime, bufferInfo.flags);
                }
                // The slot is now owned by the codec; -1 makes the next call dequeue a fresh one.
                encoderInputBufferIndex = -1;

                // Released without rendering because the decoder was configured with no output
                // surface.
                decoder.releaseOutputBuffer(decoderOutputBufferIdx, false /* render */);

                // End of stream?
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Timber.d( "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    return;
                }
            }
        } else {
            Timber.w("Couldn't obtain decoder input buffer in 10000 nanoseconds");
        }
        }catch (Throwable e) {
            Timber.e( e,"Music Encoder Crashed!");
            // The codecs can't go on: the run loop takes its stop path.
            synchronized (lock) {
                stopRequested = true;
            }
        }
    }

    /**
     * Sets up AAC-LC at 128000 bits per second with the source's sample rate and channel count, so
     * decoded PCM can be copied in as is. It returns false only when creating the encoder throws
     * IOException.
     */
    private boolean prepareEncoder(int sampleRate, int channelCount) {
        try {
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(android.media.MediaFormat.KEY_MIME, "audio/mp4a-latm");
            mediaFormat.setInteger(android.media.MediaFormat.KEY_SAMPLE_RATE, sampleRate);
            mediaFormat.setInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT, channelCount);
            mediaFormat.setInteger(android.media.MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            mediaFormat.setInteger(android.media.MediaFormat.KEY_BIT_RATE, 128 * 1000);
            // Encoder input slots are sized for 16384 bytes.
            mediaFormat.setInteger(android.media.MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

            String mime = android.media.MediaFormat.MIMETYPE_AUDIO_AAC;
            codec = MediaCodec.createEncoderByType(mime);
            Timber.d( "Create encoder %s by %s", codec.getName(), mime);

            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            return true;
        } catch (IOException e) {
            Timber.e(e, "Couldn't prepare Encoder");
            return false;
        }
    }

    /**
     * The decoder is chosen by the track's MIME type and configured with the track's own format;
     * flag 0 means decode, and no surface is given.
     */
    private boolean prepareDecoder(MediaFormat format) {
        try {
            String decodeMime = format.getString(android.media.MediaFormat.KEY_MIME);
            decoder = MediaCodec.createDecoderByType(decodeMime);
            Timber.d("Create decoder %s by %s", decoder.getName(), decodeMime);

            decoder.configure(format, null, null, 0);
            decoder.start();
            return true;
        } catch (IOException e) {
            Timber.e(e, "Couldn't prepare Decoder");

            return false;
        }
    }

    private boolean prepareAudioTrack(int sampleRate, int channelCount) {
        // One channel maps to mono output; any other count is played as stereo.
        int channel = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

        audioTrack.setPlaybackRate(sampleRate);
        try {
            audioTrack.play();
        } catch (Exception e) {
            Timber.e(e, "Failed to start audio track playing");
            // If play() fails, the track is released and cleared, and prepare() reports failure.
            audioTrack.release();
            audioTrack = null;
            return false;
        }
        return true;
    }

    @Override
    protected void adjustPresentationTime(MediaCodec.BufferInfo bufferInfo) {
        // Every encoded audio sample gets a fresh timestamp from computePresentationTime(),
        // replacing the one the encoder produced.
        bufferInfo.presentationTimeUs = presentationTime = computePresentationTime();
    }


    void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    boolean prepare() {
        if (prepared) {
            return true;
        }
        // The whole setup runs under the lock, so run() cannot see prepared as true until every
        // step has succeeded.
        synchronized (lock) {
            try {
                Timber.d( "Prepare");
                prepared = false;
                eosQueued = false;
                outputEnded = false;
                String sourcePath = config.getSourcePath();

                if (sourcePath != null) {
                    Timber.d( "Prepare Extractor");

                    MediaFormat audioFormat = openSource(sourcePath);
                    if (audioFormat == null) {
                        Timber.w( "Couldn't prepare MediaExtractor");
                        return false;
                    }
                    Timber.d( "Format = %s", audioFormat.toString());

                    // A source format without a max input size yields -1 here and is given 16384,
                    // so the decoder is configured with an explicit limit.
                    int MAX_INPUT_SIZE = MediaTrackUtils.getIntOrDefault(audioFormat, MediaFormat.KEY_MAX_INPUT_SIZE, -1);
                    if (MAX_INPUT_SIZE <= 0){
                        MAX_INPUT_SIZE = 16384;
                    }
                    Timber.d( "MAX_INPUT_SIZE = %s", MAX_INPUT_SIZE);
                    audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE);

                    Timber.d( "Prepare Decoder");

                    if (!prepareDecoder(audioFormat)) {
                        Timber.w("Can't prepare decoder");
                        return false;
                    }

                    // getInteger() throws when either key is missing; the catch below turns that
                    // into false.
                    int channelCount = audioFormat.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT);
                    int sampleRate = audioFormat.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE);

                    // The start time is converted from milliseconds to microseconds, for example
                    // 1500 ms becomes 1500000 µs. SEEK_TO_CLOSEST_SYNC then lands on a nearby sync
                    // sample rather than the exact time.
                    long seekStartTimeUs = config.getStartTimeMs() * 1000;
                    extractor.seekTo(seekStartTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                    Timber.d( "Prepare Encoder");

                    if (!prepareEncoder(sampleRate, channelCount)) {
                        Timber.w("Can't prepare encoder");
                        return false;
                    }

                    Timber.d( "Prepare AudioTrack");
                    if (!prepareAudioTrack(sampleRate, channelCount)) {
                        Timber.w("Can't prepare AudioTrack");
                        return false;
                    }

                    prepared = true;
                    // Wakes run(), which may already be waiting on the lock for prepared.
                    lock.notify();
                    Timber.d( "Prepared");

                    return true;

                }

                Timber.w( "Couldn't prepare. Source File path is null");

                return false;
            } catch (Exception e) {
                Timber.e(e);
                return false;
            }
        }
    }

    @Override
    protected void release() {
        super.release();

        decoder.stop();
        decoder.release();

        audioTrack.stop();
        audioTrack.release();

        extractor.release();
    }

    @Override
    public void run() {
        try {
            synchronized (lock) {
                // Clears any earlier stop request and wakes one waiter, then waits here for
                // prepare() unless it has already finished.
                stopRequested = false;
                lock.notify();

                while (!prepared) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, and the loop below starts even if
                        // prepare() has not finished.
                        break;
                    }
                }
            }

            while (true) {
                boolean needStop;
                Timber.d( "loop");

                synchronized (lock) {
                    needStop = stopRequested;
                }

                if (needStop) {
                    // The stop sequence drains output, feeds one last buffer marked end of stream,
                    // and drains again. Only then does it release the codecs, track and extractor
                    // and set both flags to stopped.
                    drainOutput();
                    decodePlayEncode(true);
                    drainOutput();

                    release();
                    Timber.d( "Exiting");
                    synchronized (lock) {
                        stopRequested = true;
                        running = false;
                    }
                    return;
                }

                // Each normal pass handles at most one decoded buffer and then drains whatever
                // encoded output is ready.
                decodePlayEncode(false);
                drainOutput();
            }

        } catch (Throwable t) {
            Timber.e(t);
        }
    }

    /**
     * Receives the playback position in milliseconds.
     */
    public interface PositionListener {
        void onPositionChanged(long positionMs);
    }
}
