/*
 * Controls a recorder: overlay and size setup through an EglCore, frame queueing with shader
 * attribute locations, configuration, listeners for events and music position, an enable switch
 * and a recording query.
 */
package com.lordaren.moments.encoder;

import com.lordaren.moments.gl.EglCore;
import com.lordaren.moments.gl.EglSurfaceBase;

public interface RecordController {

    /**
     * Sets the overlay texture by its id, with a width, a height and a margin.
     */
    public void setOverlay(int textureId, float width, float height, float margin);

    public void setSize(EglCore eglCore, int width, int height);

    /**
     * timestampNanos is in nanoseconds; projLoc, positionLoc and texCoordLoc are the locations of
     * the bound program.
     */
    public void queueFrame(EglSurfaceBase windowSurface, long timestampNanos, int projLoc, int positionLoc, int texCoordLoc);

    public void setConfig(RecordConfig config);

    public void setListener(EncoderListener listener);

    public void setPositionListener(MusicEncoder.PositionListener positionListener);

    public void setEnabled(boolean enabled);

    public boolean isRecording();
}
