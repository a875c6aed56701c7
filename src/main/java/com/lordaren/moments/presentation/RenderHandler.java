/*
 * Queues commands for a RenderThread as Android Handler messages and runs them on the looper of
 * the thread that built the handler, so every RenderThread call in handleMessage happens on that
 * thread in the order sent. Each send method packs its arguments into arg1, arg2 or obj, and
 * handleMessage unpacks them and calls the matching RenderThread method. The thread is held
 * through a weak reference, so once it has been collected messages are logged and dropped.
 */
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

    RenderHandler(RenderThread rt) {
        targetRef = new WeakReference<>(rt);
    }

    public void sendSurfaceCreated() {
        sendMessage(obtainMessage(MSG_SURFACE_CREATED));
    }

    /**
     * Sends the "surface changed" message with the new size.
     */
    public void sendSize(int width, int height) {
        sendMessage(obtainMessage(MSG_SIZE, width, height));
    }

    public void sendTimestamp(long timestamp) {
        // A long does not fit one int argument, so the high 32 bits go in arg1 and the low 32 bits
        // in arg2, with no boxed object needed.
        sendMessage(obtainMessage(MSG_TIMESTAMP, (int) (timestamp >> 32), (int) timestamp));
    }

    public void sendRecording(boolean recording) {
        // The flag travels boxed in obj and is unboxed in handleMessage.
        sendMessage(obtainMessage(MSG_RECORDING, recording));
    }

    public void sendResetImage() {
        sendMessage(obtainMessage(MSG_RESET_IMAGE));
    }

    public void sendSwapScene() {
        sendMessage(obtainMessage(MSG_SWAP_SCENE));
    }

    public void sendTakePicture() {
        sendMessage(obtainMessage(MSG_TAKE_PICTURE));
    }

    public void sendLoadImage() {
        sendMessage(obtainMessage(MSG_LOAD_IMAGE));
    }

    /**
     * Sends the "shutdown" message, which tells the render thread to halt.
     * <p>
     * We clear the callback queue to ensure ordering.
     */
    public void sendQuit() {
        // A null token removes every pending callback and message, so quit is the next item
        // handled and no queued frame or command runs after it.
        removeCallbacksAndMessages(null);
        sendMessage(obtainMessage(MSG_QUIT));
    }

    public void sendObjectsToggled() {
        sendMessage(obtainMessage(MSG_OBJECTS_TOGGLED));
    }

    public void sendBackgroundEffectsToggled() {
        sendMessage(obtainMessage(MSG_BACKGROUND_EFFECTS_TOGGLED));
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

        switch (what) {
            case MSG_SURFACE_CREATED:
                rt.initRenderer();
                break;
            case MSG_SIZE:
                rt.onSurfaceChanged(msg.arg1, msg.arg2);
                break;
            case MSG_TIMESTAMP:
                // Masking arg2 undoes its sign extension: for 0x180000000, arg1 is 1 and arg2 is
                // negative, and without the mask the OR would set all 32 high bits.
                rt.drawFrame(((long) msg.arg1 << 32) |
                        (((long) msg.arg2) & 0xffffffffL));
                break;
            case MSG_QUIT:
                rt.quitLooper();
                break;
            case MSG_RECORDING:
                boolean recording = (boolean) msg.obj;
                rt.setRecordingEnabled(recording);
                break;
            case MSG_RESET_IMAGE:
                rt.resetImage();
                break;
            case MSG_LOAD_IMAGE:
                rt.loadCurrentImage();
                break;
            case MSG_SWAP_SCENE:
                rt.swapScene();
                break;
            case MSG_TAKE_PICTURE:
                rt.takePicture();
                break;
            case MSG_OBJECTS_TOGGLED:
                rt.applyObjectsToggle();
                break;
            case MSG_BACKGROUND_EFFECTS_TOGGLED:
                rt.applyBackgroundEffectsToggle();
                break;
            default:
                // A code with no case fails with an exception rather than being ignored.
                throw new RuntimeException("unknown message " + what);
        }
    }

    /**
     * The switch matches on these values, so each must stay distinct; only equality is used, never
     * their order.
     */
    private static final int MSG_LOAD_IMAGE = 6;
    private static final int MSG_SURFACE_CREATED = 0;
    private static final int MSG_OBJECTS_TOGGLED = 9;

    private static final int MSG_QUIT = 3;
    private static final int MSG_RECORDING = 4;
    private static final int MSG_BACKGROUND_EFFECTS_TOGGLED = 10;
    private static final int MSG_SIZE = 1;
    private static final int MSG_RESET_IMAGE = 5;
    static final int MSG_SWAP_SCENE = 7;
    private static final int MSG_TAKE_PICTURE = 8;
    static final int MSG_TIMESTAMP = 2;
}
