package com.lordaren.moments.encoder;

import com.lordaren.moments.gl.EglCore;
import com.lordaren.moments.gl.EglSurfaceBase;

public interface RecordController {

    public void setEffectParams(int effectId, float progress, float brightness, float contrast);

    public void setSize(EglCore eglCore, int width, int height);

    /**
     * timestampNanos is in nanoseconds; width and height give the size of the texture named by
     * textureId.
     */
    public void queueFrame(EglSurfaceBase windowSurface, long timestampNanos, int textureId, int width, int height);

    public void setSource(RecordConfig dataSource);

    public void setListener(EncoderListener listener);

    public void setPositionListener(MusicEncoder.PositionListener positionListener);

    public void setEnabled(boolean enabled);

    public boolean isReady();
}
