/*
 * Orders camera sizes by pixel area, largest first: 1920x1080 (2073600) sorts before 1280x720
 * (921600), and equal areas tie.
 */
package com.lordaren.moments.presentation.capture;

import android.hardware.Camera;

import java.util.Comparator;

class PreviewSizeComparator implements Comparator<Camera.Size> {
  @Override
  public int compare( Camera.Size lhs, Camera.Size rhs ) {
    int previewSize1 = lhs.height * lhs.width;
    int previewSize2 = rhs.height * rhs.width;
    return previewSize2 - previewSize1;
  }
}
