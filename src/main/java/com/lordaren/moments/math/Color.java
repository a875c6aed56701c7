package com.lordaren.moments.math;

/** An RGBA colour, opaque white by default. */
public class Color {

    public float r = 1, g = 1, b = 1, alpha = 1;
}
