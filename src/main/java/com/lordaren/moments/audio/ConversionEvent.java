/*
 * Abstract event for a completed conversion, built through create with the output path.
 */
package com.lordaren.moments.audio;

public abstract class ConversionEvent {

    public static ConversionEvent create(String convertedFilePath) {
        return new ConversionFinishedEvent(convertedFilePath);
    }

    public abstract String getConvertedFilePath();
}
