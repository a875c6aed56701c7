/*
 * Whether the capture button records a video or takes a still image.
 */
package com.lordaren.moments.presentation;

public enum CaptureMode {

    CAPTURE_VIDEO,
    CAPTURE_IMAGE,
}
