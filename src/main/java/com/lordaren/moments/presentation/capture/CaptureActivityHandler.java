/*
 * Delivers capture events to the capture activity as numbered messages handled on this handler's
 * looper thread: what 0 reports a camera facing change carrying an Integer, 1 a taken picture, 2 a
 * loaded image. The activity is held only weakly, so a message arriving after it has been
 * collected is logged and dropped.
 */
package com.lordaren.moments.presentation.capture;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CaptureActivityHandler extends Handler {

  private static final String TAG = "b";

  private WeakReference<CaptureActivity> activityRef;

  CaptureActivityHandler(CaptureActivity activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  /**
   * Uses a pooled Message aimed at this handler; handleMessage maps what 1 to onPictureTaken.
   */
  public void sendPictureTaken() {
    Message message = Message.obtain(this, 1);
    sendMessage(message);
  }

  public void sendImageLoaded() {
    Message message = Message.obtain(this, 2);
    sendMessage(message);
  }

  @Override
  public void handleMessage(Message msg) {
    int what = msg.what;
    CaptureActivity captureActivity = activityRef.get();
    if (captureActivity == null) {
      Log.w(TAG, "ActivityHandler.handleMessage: weak ref is null");
      return;
    }
    switch (what) {
      case 0:
        // obj must be a non-null Integer; anything else makes the cast or unboxing throw on the
        // looper thread.
        int facing = (Integer) msg.obj;
        captureActivity.onCameraFacingChanged(facing);
        break;
      case 1:
        captureActivity.onPictureTaken();
        break;
      case 2:
        captureActivity.onImageLoaded();
        break;
      default:
        break;
    }
  }
}
