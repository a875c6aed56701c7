/*
 * Loads the native moments library at class load; convert runs natively.
 */
package com.lordaren.moments.ffmpeg;

public class FFmpeg {

    static {
        System.loadLibrary("moments");
    }

    public native int convert(String inputPath, String outputPath);
}
