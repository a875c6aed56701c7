/*
 * A mutable two-float point or vector with public fields.
 */
package com.lordaren.moments.math;

public class Vector2 {

    public float x, y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
