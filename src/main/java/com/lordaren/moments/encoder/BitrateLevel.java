/*
 * Three preset bit rates, from LOW at 2.5 million up to HIGH at 8 million, each exposed through
 * the public bitrate field.
 */
package com.lordaren.moments.encoder;

public enum BitrateLevel {
    LOW(2500000),
    MEDIUM(5000000),
    HIGH(8000000);

    public final int bitrate;

    private BitrateLevel(int bitrate) {
        this.bitrate = bitrate;
    }
}
