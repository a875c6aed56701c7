/*
 * Feeds CaptureTouchListener hand-built MotionEvents and checks what it asks of its
 * SceneController. The controller is a dynamic proxy that logs every method name into calls and
 * every rotate angle into turns. touch builds one event per gesture step, with pointer ids in
 * argument order and the shared time field as the event time. One test checks that a third finger
 * resets the rotation reference; the other checks that lifting a pinch finger mid-move never leads
 * to getCenterX.
 */
package com.lordaren.moments.presentation.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import com.lordaren.moments.presentation.scene.SceneController;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureTouchListenerTest {

    /**
     * Event time in milliseconds for each obtained event. The second test moves it forward by 10
     * per event so the listener sees real speeds.
     */
    private long time;
    private final List<String> calls = new ArrayList<>();
    private final List<Float> turns = new ArrayList<>();

    /** A listener on a scene that notes each call made to it, and the angle of each turn. */
    private CaptureTouchListener listener() {
        CaptureTouchListener listener = new CaptureTouchListener(RuntimeEnvironment.getApplication());
        listener.setListener((SceneController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SceneController.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("rotate")) {
                        turns.add((Float) args[0]);
                    }
                    // Methods returning a primitive float get 0f, because a null could not be
                    // unboxed. All other methods get null.
                    return method.getReturnType() == float.class ? 0f : null;
                }));
        return listener;
    }

    /** One event with a pointer per x, y pair; ids follow the order. */
    private MotionEvent touch(int action, float... xy) {
        // Integer division drops an odd trailing value, so five numbers give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Arguments: down time 0, event time, action, pointer count, properties, coordinates, then
        // meta state, button state, x and y precision of 1, and device id, edge flags, source and
        // flags all 0.
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aThirdFingerStartsTheRotationAfresh() {
        CaptureTouchListener listener = listener();

        listener.onTouch(null, touch(MotionEvent.ACTION_DOWN, 0, 0));
        // The pointer index 1 is shifted into the action's index bits, so the second pointer, at
        // (100, 0), is the one going down.
        listener.onTouch(null, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
        // The second finger moves from (100, 0) to (0, 100) around the first at the origin. The
        // line between them turns from 0 to 90 degrees, so the first rotate has magnitude 90
        // whatever sign the listener uses.
        listener.onTouch(null, touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 100));
        // The third finger at (50, 50) goes down, and the next move keeps all three fingers still.
        // A second rotate of 0 shows the reference angle was taken afresh with three pointers, not
        // carried over from the two-finger gesture.
        listener.onTouch(null, touch(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 0, 100, 50, 50));
        listener.onTouch(null, touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 100, 50, 50));

        // a quarter turn, then none while the fingers stay still
        assertEquals(2, turns.size());
        assertEquals(90f, Math.abs(turns.get(0)), 0.01f);
        assertEquals(0f, turns.get(1), 0.01f);
    }

    @Test
    public void liftingAPinchWhileMovingFlingsNothing() {
        CaptureTouchListener listener = listener();

        listener.onTouch(null, touch(MotionEvent.ACTION_DOWN, 0, 0));
        // Events are 10 ms apart from here on.
        time = 10;
        listener.onTouch(null, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
        time = 20;
        // Both fingers move down 20 px together.
        listener.onTouch(null, touch(MotionEvent.ACTION_MOVE, 0, 20, 100, 20));
        time = 30;
        // Pointer index 1 lifts at (100, 40). The remaining finger then moves 100 px in each 10 ms
        // up to ACTION_UP, which is a fast vertical sweep right after the pinch.
        listener.onTouch(null, touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 40, 100, 40));
        time = 40;
        listener.onTouch(null, touch(MotionEvent.ACTION_MOVE, 0, 140));
        time = 50;
        listener.onTouch(null, touch(MotionEvent.ACTION_UP, 0, 240));

        // The logged calls are the failure message, so an unexpected call shows in the report.
        assertFalse(calls.toString(), calls.contains("getCenterX"));
    }
}
