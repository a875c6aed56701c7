package com.lordaren.moments.presentation;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Handler for RenderThread.
 */
public class RenderHandler extends Handler {

    private static final String TAG = "d";
    private WeakReference<RenderThread> targetRef;

    /**
     * Weak reference so queued messages do not keep the render thread alive. Messages arriving
     * after collection are logged and dropped.
     */
    RenderHandler(RenderThread rt) {
        targetRef = new WeakReference<>(rt);
    }

    public void sendFrame() {
        sendMessage(obtainMessage(MSG_FRAME));
    }

    /**
     * Sends the "surface changed" message with the new size.
     */
    public void sendSize(int width, int height) {
        sendMessage(obtainMessage(MSG_SIZE, width, height));
    }

    public void sendTimestamp(long timestamp) {
        // The 64-bit timestamp is split into high and low ints. For example, 0x180000000 is sent
        // as arg1 = 1 and arg2 = 0x80000000, which is a negative int.
        sendMessage(obtainMessage(MSG_TIMESTAMP, (int) (timestamp >> 32), (int) timestamp));
    }

    public void sendRecording(boolean recording) {
        sendMessage(obtainMessage(MSG_RECORDING, recording));
    }

    public void sendStart() {
        sendMessage(obtainMessage(MSG_START));
    }

    public void sendStop() {
        sendMessage(obtainMessage(MSG_STOP));
    }

    public void sendTick() {
        sendMessage(obtainMessage(MSG_TICK));
    }

    public void sendDestroy() {
        sendMessage(obtainMessage(MSG_DESTROY));
    }

    /**
     * Sends the "shutdown" message, which tells the render thread to halt.
     * <p>
     * We clear the callback queue to ensure ordering.
     */
    public void sendQuit() {
        // Any queued frames or timestamps are discarded, so quit is the next message handled.
        removeCallbacksAndMessages(null);
        sendMessage(obtainMessage(MSG_QUIT));
    }

    public void sendPause() {
        sendMessage(obtainMessage(MSG_PAUSE));
    }

    public void sendResume() {
        sendMessage(obtainMessage(MSG_RESUME));
    }

    /**
     * Dispatches a message to the render thread.
     */
    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;

        RenderThread rt = targetRef.get();
        if (rt == null) {
            Log.w(TAG, "RenderHandler.handleMessage: weak ref is null");
            return;
        }

        // Each code maps to the RenderThread call shown here regardless of its name; for example,
        // MSG_STOP swaps the scene.
        switch (what) {
            case MSG_FRAME:
                rt.initRenderer();
                break;
            case MSG_SIZE:
                rt.onSurfaceChanged(msg.arg1, msg.arg2);
                break;
            case MSG_TIMESTAMP:
                rt.drawFrame(((long) msg.arg1 << 32) |
                        (((long) msg.arg2) & 0xffffffffL));
                break;
            case MSG_QUIT:
                rt.quitLooper();
                break;
            case MSG_RECORDING:
                boolean recording = (boolean) msg.obj;
                rt.setFilterEnabled(recording);
                break;
            case MSG_START:
                rt.resetImage();
                break;
            case MSG_DESTROY:
                rt.loadCurrentImage();
                break;
            case MSG_STOP:
                rt.swapScene();
                break;
            case MSG_TICK:
                rt.takePicture();
                break;
            case MSG_PAUSE:
                rt.applyMirror();
                break;
            case MSG_RESUME:
                rt.applyFlip();
                break;
            default:
                // Any code other than the constants below fails loudly.
                throw new RuntimeException("unknown message " + what);
        }
    }

    /**
     * Codes 0 to 10 must stay distinct, since each selects one branch in handleMessage.
     */
    private static final int MSG_DESTROY = 6;
    private static final int MSG_FRAME = 0;
    private static final int MSG_PAUSE = 9;

    private static final int MSG_QUIT = 3;
    private static final int MSG_RECORDING = 4;
    private static final int MSG_RESUME = 10;
    private static final int MSG_SIZE = 1;
    private static final int MSG_START = 5;
    private static final int MSG_STOP = 7;
    private static final int MSG_TICK = 8;
    private static final int MSG_TIMESTAMP = 2;
}
