package com.lordaren.moments.math;

import java.util.Random;

public final class RandomUtil {

    private static final Random RANDOM = new Random();

    private RandomUtil() {
    }

    /** A value in [min, max): the upper bound is exclusive. */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }

    /** A value in [0, n). */
    public static int randomInt(int n) {
        return randomInt(0, n);
    }

    /** A value between min and max; min may be the larger one. */
    public static float randomFloat(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }

    /** A value in [0, max). */
    public static float randomFloat(float max) {
        return randomFloat(0, max);
    }

    public static boolean randomBoolean() {
        return RANDOM.nextBoolean();
    }

    /**
     * The signed angle in degrees between the segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4), in
     * -180..180: positive when the second one points clockwise of the first (y up).
     */
    public static float angleBetween(float x1, float y1, float x2, float y2,
                                     float x3, float y3, float x4, float y4) {
        double a1 = Math.atan2(y2 - y1, x2 - x1);
        double a2 = Math.atan2(y4 - y3, x4 - x3);
        double degrees = Math.toDegrees(a1 - a2);
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees < -180) {
            degrees += 360;
        }
        return (float) degrees;
    }

    /** The distance between (x1,y1) and (x2,y2). */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** value rounded down to a multiple of multiple. */
    public static int alignToMultiple(int value, int multiple) {
        return value / multiple * multiple;
    }
}
