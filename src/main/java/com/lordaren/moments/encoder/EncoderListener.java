/*
 * Callbacks for the start and stop of recording, plus one that passes a frame time.
 */
package com.lordaren.moments.encoder;

public interface EncoderListener {
    public void start();

    /**
     * 画面的执行时间
     * @param frameTimeNanos
     */
    public void setTimestamp(long frameTimeNanos);

    public void stop();
}
