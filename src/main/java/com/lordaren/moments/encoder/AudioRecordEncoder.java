/*
 * Captures mono 16-bit PCM from the camcorder microphone source at 44100 Hz and feeds it, one
 * chunk at a time, to an AAC encoder. prepare() creates and starts that encoder, and queueAudio()
 * fills its input buffers. run() opens the AudioRecord, then loops. Each pass reads and queues one
 * chunk and then calls the inherited drainOutput(). A stop request, read through the lock shared
 * with CodecWorker, ends the loop with a final end-of-stream chunk and a release.
 */
package com.lordaren.moments.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import timber.log.Timber;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 音频编码器。采集声音 → 硬编码 → muxer录制 。
 */
public class AudioRecordEncoder extends CodecWorker {
    private static final String TAG = "e";
    private android.media.AudioRecord audioRecord;
    /**
     * Once true, a later prepare() call returns at once without building a second codec; nothing
     * shown sets it back to false.
     */
    private boolean prepared = false;

    AudioRecordEncoder(List<MuxerWrapper> muxers) {
        super(muxers);
    }

    /**
     * Blocks until the encoder has a free input buffer, reads one chunk of microphone samples into
     * it, and stamps it with computePresentationTime().
     */
    private void queueAudio(boolean endOfStream) {
        // When the worker is not running, nothing is read or queued, and that includes the final
        // end-of-stream chunk.
        if (!running) {
            return;
        }
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        // A timeout of -1 waits without limit, so this thread stalls until the codec frees a slot.
        int index = codec.dequeueInputBuffer(-1L);
        if (index >= 0) {
            ByteBuffer buffer = inputBuffers[index];
            buffer.clear();
            // 2048 bytes is 1024 mono 16-bit samples, about 23 ms of sound at 44100 Hz (1024 /
            // 44100 ≈ 0.023 s).
            int bufferLength = 2048;
            int audioReadLength = audioRecord.read(buffer, bufferLength);
            presentationTime = computePresentationTime();
            // eosQueued is set before the flagged buffer is queued, so the inherited code sees it
            // by the time the end-of-stream buffer is drained.
            if (endOfStream) {
                eosQueued = true;
                codec.queueInputBuffer(index, 0, audioReadLength, presentationTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                codec.queueInputBuffer(index, 0, audioReadLength, presentationTime, 0);
            }
        }
    }

    @Override
    boolean prepare() {
        if (prepared) {
            return true;
        }
        try {
            eosQueued = false;
            outputEnded = false;
            String mime = "audio/mp4a-latm";
            // The rate and channel count match the AudioRecord that run() opens, so raw PCM can go
            // straight into the codec.
            MediaFormat format = MediaFormat.createAudioFormat(mime, 44100, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
            format.setInteger(android.media.MediaFormat.KEY_BIT_RATE, 64000);
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            codec = MediaCodec.createEncoderByType(mime);
            Timber.d("Create encoder %s by %s", codec.getName(), mime);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            prepared = true;
            return true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }
    }

    @Override
    protected void release() {
        super.release();
        audioRecord.stop();
        audioRecord.release();
    }

    @Override
    public void run() {
        // Clears any earlier stop request and wakes one thread blocked in lock.wait().
        synchronized (lock) {
            stopRequested = false;
            lock.notify();
        }
        int frequency = 44100, channelConfiguration = AudioFormat.CHANNEL_IN_MONO, audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
        // Four times the platform minimum gives the recorder room for samples captured while this
        // thread is busy in drainOutput().
        bufferSize *= 4;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, frequency, channelConfiguration, audioEncoding, bufferSize);
        audioRecord.startRecording();
        boolean needStop;
        while (true) {
            // The flag is copied under the lock, but the check and the blocking read happen
            // outside it, so other threads are not held up during the read.
            synchronized (lock) {
                needStop = stopRequested;
            }
            if (needStop) {
                break;
            }
            queueAudio(false);
            synchronized (lock) {
                // Output is drained only while still running and not stopping; notifyAll then
                // wakes every thread waiting on the lock.
                if (running && !stopRequested) {
                    drainOutput();
                    lock.notifyAll();
                }
            }
        }
        // The order matters: pending output is drained first, then the last chunk is queued with
        // the end-of-stream flag, and then the rest is drained. Only after that is the codec
        // released.
        drainOutput();
        queueAudio(true);
        drainOutput();
        release();
        // Both flags are left in their stopped state, so later requests see the worker as
        // finished.
        synchronized (lock) {
            stopRequested = true;
            running = false;
        }
    }
}
