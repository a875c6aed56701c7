/*
 * Background sprite that turns at a constant speed, in a randomly chosen direction, by the elapsed
 * nanoseconds passed to updateRotation.
 */
package com.lordaren.moments.presentation.stencil;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.math.RandomUtil;

class SpinningSprite extends Sprite2 {

    private float angularSpeed; // 每纳秒的转动角度

    /**
     * @param region 纹理区域
     */
    SpinningSprite(TextureRegion region, float width, float height) {
        super(region, width, height);
        initAngularSpeed();
    }

    // 随机选择转动方向
    private void initAngularSpeed() {
        // The magnitude is always 20 per second; only the sign is random.
        float speed = RandomUtil.randomBoolean() ? -20 : 20;
        // 每纳秒的速率
        this.angularSpeed = speed / 1_000_000_000f;
    }

    public void updateRotation(long delta) {
        rotate(delta * angularSpeed);
    }
}
