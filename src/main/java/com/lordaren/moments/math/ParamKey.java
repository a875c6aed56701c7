package com.lordaren.moments.math;

/** Keys of a drawer's animation parameters. */
public enum ParamKey {
    PULSE
}
