/*
 * Flies an animated sprite across the view on a random quadratic Bezier curve, entering beyond one
 * side and leaving beyond the other. reset() picks the frame list, direction, curve points, delay
 * and speed. update() waits out the delay, advances progress, then places and turns the sprite
 * from the curve, and calls reset() once progress reaches 1.
 */
package com.lordaren.moments.presentation.animation;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;

class BezierDrift extends AnimatedSprite {
  private final List<List<Frame>> paths;

  private float startY;
  private float speed;
  private float progress;
  private float delayNanos;
  private float startX;
  private float controlX;
  private float controlY;
  private float endX;
  private float endY;
  private boolean reversed;

  BezierDrift(TextureRegion region, List<List<Frame>> paths, float width, float height) {
    super(region, paths.get(0), width, height);
    this.paths = paths;
    reset();
    // Overrides the random 5000 to 7000 ms delay that reset() just chose, so the first flight
    // always waits 6000 ms.
    setDelayMillis(6000f);
  }

  private void setDelayMillis(float millis) {
    delayNanos = millis * 1_000_000;
  }

  private void reset() {
    frames = paths.get(RandomUtil.randomInt(paths.size()));

    reversed = RandomUtil.randomBoolean();

    final float startRangeLeft;
    final float startRangeRight;
    // Reversed starts half a width right of x=1 and ends at least half a width left of x=-1;
    // setScaleX(-1) below mirrors the sprite for that direction.
    if (reversed) {
      startX = (1 + getWidth() / 2f);
      startY = RandomUtil.randomFloat(-0.4f, 1f);
      controlX = RandomUtil.randomFloat(-0.5f, 0.5f) ;
      controlY = RandomUtil.randomFloat(-0.4f, 0.75f);
      startRangeLeft = -1 - getWidth() / 2f;
      startRangeRight = -1 - getWidth();
    } else {
      startX = -1 - getWidth() / 2f;
      startY = RandomUtil.randomFloat(-0.4f, 1f);
      controlX = RandomUtil.randomFloat(-0.5f, 0.5f) ;
      controlY = RandomUtil.randomFloat(-0.4f, 0.75f);
      startRangeLeft = 1 + getWidth() / 2f;
      startRangeRight = 1 + getWidth();
    }

    endX = RandomUtil.randomFloat(startRangeLeft, startRangeRight);

    endY = RandomUtil.randomFloat(-0.4f, 1f);
    setScaleX(reversed ? -1 : 1);
    setPosition(startX, startY, -1);
    setDelayMillis(RandomUtil.randomInt(5000, 7000));
    // Progress per nanosecond: at 0.3 a 16 ms frame adds 0.0048, so one flight lasts about 3.3 s;
    // the whole range gives 2.9 to 4 s.
    speed = RandomUtil.randomFloat(0.25f, 0.35f) / 1_000_000_000;
    progress = 0;
  }

  @Override public void update(long deltaTime) {
    if (delayNanos > 0) {
      delayNanos -= deltaTime;
      return;
    }

    progress += (deltaTime * speed);
    final float bezierX = getBezierX();
    final float bezierY = getBezierY();
    final float preBezierY = getBezierY(0.3f);
    // Orient the sprite along the curve using a point further ahead on it
    final float angle = RandomUtil.angleBetween(bezierX, bezierY, bezierX, preBezierY, bezierX, bezierY, getBezierX(0.3f), preBezierY);
    // A zero angle keeps the previous frame's rotation. Whether the look-ahead point is higher or
    // lower than the current one decides the extra 180 turn.
    if (angle != 0) {
      float rotationY = angle + (reversed ? 90 : -90);
      rotationY = preBezierY >= bezierY ? -rotationY : -rotationY + 180;
      setRotation(rotationY);
    }

    setX(bezierX);
    setY(bezierY);

    if (progress >= 1) {
      reset();
    }

    super.update(deltaTime);
  }

  /**
   * Quadratic Bezier weights (1-t)², 2t(1-t) and t² on start, control and end; at t=0.5 they are
   * 0.25, 0.5 and 0.25. An offset can push t past 1, which extrapolates beyond the end point.
   */
  private float getBezierX(float offset) {
    final float x = progress + offset;
    final float a = (1 - x);
    final float a2 = a * a;
    final float b = a * 2 * x;
    final float c = x * x;
    return a2 * startX + b * controlX + c * endX;
  }

  private float getBezierX() {
    return getBezierX(0);
  }

  private float getBezierY(float offset) {
    final float x = progress + offset;
    final float a = (1 - x);
    final float a2 = a * a;
    final float b = a * 2 * x;
    final float c = x * x;
    return a2 * startY + b * controlY + c * endY;
  }

  private float getBezierY() {
    return getBezierY(0);
  }

  @Override protected int getFrameRate() {
    return 20;
  }
}
