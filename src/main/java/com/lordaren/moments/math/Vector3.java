/*
 * A mutable three-float vector; UNIT_Z is one shared instance along +z.
 */
package com.lordaren.moments.math;

public class Vector3 {

    public static final Vector3 UNIT_Z = new Vector3(0, 0, 1);

    public float x, y, z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
