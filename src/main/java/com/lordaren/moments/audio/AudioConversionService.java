/*
 * Converts one audio file into another with FFmpeg on the IntentService worker thread and reports
 * the outcome on the default EventBus. startConversion puts the input and output paths into the
 * intent's extras. onHandleIntent reads those paths back and checks them. It then posts
 * ConversionStartedEvent and runs the conversion while timing it. Finally it posts either a
 * ConversionFinishedEvent with the output path or a ConversionFailedEvent.
 */
package com.lordaren.moments.audio;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lordaren.moments.ffmpeg.FFmpeg;
import timber.log.Timber;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AudioConversionService extends IntentService {

    private static final String TAG = "AudioConversionService";

    /**
     * These extra keys link startConversion to onHandleIntent, so both sides must use the same
     * constants.
     */
    private static final String EXTRA_INPUT_PATH = "EXTRA_INPUT_PATH";
    private static final String EXTRA_OUTPUT_PATH = "EXTRA_OUTPUT_PATH";

    public AudioConversionService() {
        super(AudioConversionService.class.getSimpleName());
    }

    public static void startConversion(Context context, String pathToInput, String pathToOutput) {
        Intent intent = new Intent(context, AudioConversionService.class);
        intent.putExtra(EXTRA_INPUT_PATH, pathToInput);
        intent.putExtra(EXTRA_OUTPUT_PATH, pathToOutput);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String pathToInputFile = intent.getStringExtra(EXTRA_INPUT_PATH);
        // TextUtils.isEmpty rejects both a missing extra and an empty string, and this early
        // return posts no event at all.
        if (TextUtils.isEmpty(pathToInputFile)) {
            Timber.e("Input file not specified. Abort");
            return;
        }
        final String pathToOutputFile = intent.getStringExtra(EXTRA_OUTPUT_PATH);
        if (TextUtils.isEmpty(pathToOutputFile)) {
            Timber.e("Output file not specified. Abort");
            return;
        }
        final FFmpeg ffmpeg = new FFmpeg();
        try {
            // The started event goes out before conversion; a finished or a failed event follows it.
            org.greenrobot.eventbus.EventBus.getDefault().post(new ConversionStartedEvent());
            final long startTime = System.currentTimeMillis();
            Timber.i("Starting conversion");
            final int result = ffmpeg.convert(pathToInputFile, pathToOutputFile);
            final long endTime = System.currentTimeMillis();
            final long millis = endTime - startTime;
            final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
            // Seconds are the remainder after whole minutes: 125000 ms gives 2 minutes and 125 -
            // 120 = 5 seconds, which is logged as "02 min, 05 sec".
            final long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
            final String time = String.format(Locale.getDefault(), "%02d min, %02d sec", minutes, seconds);
            // Only a zero result is a converted file.
            org.greenrobot.eventbus.EventBus.getDefault().post(result == 0 ? ConversionEvent.create(pathToOutputFile) : new ConversionFailedEvent());
            Timber.i(String.format(Locale.getDefault(), "Conversion finished in %s with result = %d", time, result));
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e, e.getLocalizedMessage());
            org.greenrobot.eventbus.EventBus.getDefault().post(new ConversionFailedEvent());
        }
    }
}
