/*
 * Translates touches into pan, zoom, rotate and fling calls on a SceneController. onTouch passes
 * each event to a scale detector, which drives zoom, and a gesture detector, which starts flings,
 * before its own pointer tracking: a single active pointer pans by the movement since the last
 * event, and two tracked pointers rotate by the change in angle. A fling runs a Scroller on a new
 * background thread that pans until it finishes or the next ACTION_DOWN cancels it. Without a
 * listener set, events are still consumed but nothing is called.
 */
package com.lordaren.moments.presentation.capture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.scene.SceneController;

public class CaptureTouchListener implements View.OnTouchListener {

  private GestureDetector gestureDetector;

  private ScaleGestureDetector scaleDetector;

  /**
   * Pointer ids used for rotation; -1 means none. Primary is the first finger down, secondary the
   * most recent extra finger.
   */
  private int primaryPointerId;
  private int secondaryPointerId;

  /**
   * Pointer that drives panning; -1 turns panning off, which also makes onFling ignore the
   * gesture.
   */
  private int activePointerId;
  private float lastX;
  private float lastY;
  /**
   * Rotation angle computed at the previous move, so each move passes on only the change.
   */
  private float lastRotation;
  /**
   * Positions of both pointers when the second went down; rotation is measured against them.
   */
  private float primaryStartX;
  private float primaryStartY;
  private float secondaryStartX;
  private float secondaryStartY;

  private SceneController gestureListener;

  /**
   * Most recent fling, cancelled by the next ACTION_DOWN.
   */
  private FlingRunnable flingRunnable;

  CaptureTouchListener(Context context) {
    ScaleGestureDetector.SimpleOnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {

        // getScaleFactor is the ratio since the previous scale event, so zoom receives incremental
        // factors, such as 1.05 for a slight spread.
        if (gestureListener != null) {
          gestureListener.zoom(detector.getScaleFactor());
        }

        return true;
      }
    };

    this.scaleDetector = new ScaleGestureDetector(context, scaleGestureListener);

    GestureDetector.SimpleOnGestureListener gestureDetectorListener = new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (gestureListener == null) {
          return false;
        }

        // Flings that involve more than one pointer are ignored, so releasing a pinch does not
        // throw the scene. A second pointer going down left activePointerId at -1 (ACTION_UP
        // clears it only after the detectors have seen the event).
        if (activePointerId == -1 || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
          return false;
        }

        // Each fling gets its own Scroller starting at the scene centre, so only position
        // differences matter.
        flingRunnable = new FlingRunnable(context);

        float x = gestureListener.getCenterX();
        float y = gestureListener.getCenterY();
        flingRunnable.start((int) x, (int) y, (int) velocityX, (int) velocityY);

        // The runnable runs on a new thread and calls pan from there, not from the UI thread.
        Thread td = new Thread(flingRunnable);
        td.start();

        return true;
      }
    };

    this.gestureDetector = new GestureDetector(context, gestureDetectorListener);
  }

  public void setListener(SceneController listener) {
    this.gestureListener = listener;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    this.scaleDetector.onTouchEvent(event);
    this.gestureDetector.onTouchEvent(event);

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN: {
        // The first finger becomes primary and active, and its position the baseline for panning.
        primaryPointerId = event.getPointerId(event.getActionIndex());

        final int pointerIndex = event.getActionIndex();
        final float x = event.getX(pointerIndex);
        final float y = event.getY(pointerIndex);

        lastX = x;
        lastY = y;

        activePointerId = event.getPointerId(pointerIndex);

        // Touching down stops a running fling so the scene stops moving under the finger.
        if (flingRunnable != null) {
          flingRunnable.cancel();
          flingRunnable = null;
        }


        break;
      }

      case MotionEvent.ACTION_MOVE: {
        int pointerCount = event.getPointerCount();

        if (pointerCount >= 2) {
          // The rotation angle is measured from the start positions recorded at
          // ACTION_POINTER_DOWN. Only the change since the last event is passed on, so rotations
          // accumulate. ACTION_POINTER_DOWN and ACTION_POINTER_UP reset the baseline to 0.
          if (primaryPointerId != -1 && secondaryPointerId != -1) {

            float nowX1 = event.getX(event.findPointerIndex(primaryPointerId));
            float nowY1 = event.getY(event.findPointerIndex(primaryPointerId));

            float nowX2 = event.getX(event.findPointerIndex(secondaryPointerId));
            float nowY2 = event.getY(event.findPointerIndex(secondaryPointerId));

            float currentRotation = RandomUtil.angleBetween(
                    this.secondaryStartX, this.secondaryStartY, this.primaryStartX, this.primaryStartY,
                    nowX2, nowY2, nowX1, nowY1);
            if (gestureListener != null) {
              gestureListener.rotate(currentRotation - lastRotation);
            }
            lastRotation = currentRotation;
          }
        }

        // For ACTION_MOVE the action index is 0, so this checks that the first pointer is the
        // active one and that it is the only pointer.
        if (event.getPointerId(event.getActionIndex()) == activePointerId
              && pointerCount == 1) {
          // Find the index of the active pointer and fetch its position
          final int pointerIndex = event.findPointerIndex(activePointerId);
          final float x = event.getX(pointerIndex);
          final float y = event.getY(pointerIndex);

          // Object only panned if the pointer count equal to 1

          // Calculate the distance moved
          final float dpx = x - lastX;
          final float dpy = y - lastY;
          if (this.gestureListener != null) {
            this.gestureListener.pan(dpx, dpy);
          }

          // Remember this touch position for the next move event
          lastX = x;
          lastY = y;
        }

        break;
      }

      // Clearing all three ids ends rotation and panning until the next ACTION_DOWN.
      case MotionEvent.ACTION_UP: {
        primaryPointerId = -1;
        secondaryPointerId = -1;
        activePointerId = -1;
        break;
      }

      case MotionEvent.ACTION_CANCEL: {
        activePointerId = -1;
        primaryPointerId = -1;
        secondaryPointerId = -1;
        break;
      }

      case MotionEvent.ACTION_POINTER_UP: {
        // Extract the index of the pointer that left the touch sensor
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);

        // Lifting any finger resets the rotation baseline so the next rotate call starts from
        // zero.
        lastRotation = 0;
        // Picks the other of the first two pointers: if index 0 lifts, index 1 takes over,
        // otherwise index 0.
        final int newPointerIndex = (pointerIndex == 0 ? 1 : 0);

        if (pointerId == activePointerId) {
          // This was our active pointer going up. Choose a new
          // active pointer and adjust accordingly.
          lastX = event.getX(newPointerIndex);
          lastY = event.getY(newPointerIndex);
          activePointerId = event.getPointerId(newPointerIndex);
        }
        // When the primary finger lifts, the remaining pointer becomes primary and secondary is
        // cleared, so rotation waits for another finger to go down.
        if (pointerId == secondaryPointerId) {
          secondaryPointerId = -1;
        }
        if (pointerId == primaryPointerId) {
          primaryPointerId = event.getPointerId(newPointerIndex);
          secondaryPointerId = -1;
        }

        break;
      }

      case MotionEvent.ACTION_POINTER_DOWN: {
        // A third finger replaces the secondary and resets the start positions, so rotation is
        // then measured between the primary and the newest finger.
        secondaryPointerId = event.getPointerId(event.getActionIndex());

        primaryStartX = event.getX(event.findPointerIndex(primaryPointerId));
        primaryStartY = event.getY(event.findPointerIndex(primaryPointerId));

        secondaryStartX = event.getX(event.findPointerIndex(secondaryPointerId));
        secondaryStartY = event.getY(event.findPointerIndex(secondaryPointerId));
        lastRotation = 0;

        lastX = 0;
        lastY = 0;

        // panning stops once a second pointer goes down
        activePointerId = -1;

        break;
      }
    }

    return true;
  }

  /**
   * Drives a fling from a Scroller with no bounds and pans the scene by the change in position
   * each time the scroller advances.
   */
  private class FlingRunnable implements Runnable {
    private int flingX;
    private int flingY;

    private final Scroller scroller;

    FlingRunnable(Context context) {
      this.scroller = new Scroller(context);
    }

    void cancel() {
      this.scroller.forceFinished(true);
    }

    void start(int initialX, int initialY, int velocityX, int velocityY) {
      this.flingX = initialX;
      this.flingY = initialY;

      // No fling is started when both coordinates are Integer.MAX_VALUE.
      if (initialX != Integer.MAX_VALUE || initialY != Integer.MAX_VALUE) {
        this.scroller.fling(initialX, initialY, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
            Integer.MIN_VALUE, Integer.MAX_VALUE);
      }
    }


    @Override
    public void run() {
      // Spins without sleeping until the scroller finishes; cancel from the UI thread ends the
      // loop through forceFinished.
      while (!this.scroller.isFinished()) {

        if (this.scroller.computeScrollOffset()) {
          int newFlingX = this.scroller.getCurrX();
          int newFlingY = this.scroller.getCurrY();
          // Trace: flingX 200 and a current x of 215 give dpx 15, after which flingX becomes 215.
          float dpx = newFlingX - flingX;
          float dpy = newFlingY - flingY;
          if (gestureListener != null) {
            gestureListener.pan(dpx, dpy);
          }

          this.flingX = newFlingX;
          this.flingY = newFlingY;
        }
      }
    }

  }
}
