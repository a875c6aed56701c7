package com.lordaren.moments.math;

/** A sprite's rotation as angles in degrees about the X, Y and Z axes, applied in that order. */
public class Rotation {

    public float x, y, z;

    /** The angle in degrees about the given unit axis. */
    public float getAngleAround(Vector3 axis) {
        return x * axis.x + y * axis.y + z * axis.z;
    }
}
