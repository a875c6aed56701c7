/*
 * A Petal whose every reset, including the one run from the Petal constructor, enlarges it to 1.15
 * while keeping the mirror sign that flipped picks.
 */
package com.lordaren.moments.presentation.petal;

import java.util.List;

public class GlidingPetal extends Petal {

    GlidingPetal(com.lordaren.moments.graphics.TextureRegion region, List<Frame> frames, float widthRatio, float heightRatio, boolean turning) {
        super(region, frames, widthRatio, heightRatio, turning);
    }

    @Override
    protected void reset() {
        super.reset();
        setScaleY(1.15f);
        setScaleX(flipped ? 1.15f : -1.15f);
    }
}
