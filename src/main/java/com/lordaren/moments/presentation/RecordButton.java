package com.lordaren.moments.presentation;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lordaren.moments.Attrs;
import com.lordaren.moments.R;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.media.UiUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Record button with a colored circle and a ring that fills up according
 * to the specified duration while a video is recording.
 */
public class RecordButton extends View {

    private static final String TAG = RecordButton.class.getSimpleName();

    private SessionState config;
    // The region where to draw the action ring
    private RectF bounds = new RectF();
    private Paint progressPaint;
    private Paint ringPaint;

    private int recordColor;
    private int imageColor;
    private int disabledColor;
    private int ringColor;
    private int ringGap;
    private int strokeWidth;
    private int ringInset;

    private Drawable videoDrawable;
    private Drawable imageDrawable;
    private Drawable recordingDrawable;

    private long durationNanos;
    private ProgressThread recordThread;
    private float degreesPerNano;

    private float startAngle;
    private float sweepAngle;
    private boolean recording;
    private Paint fillPaint;
    private ProgressThread.ProgressHandler progressHandler;
    private RecordListener listener;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = getResources();
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, Attrs.Styleable.RecordButton,
                defStyleAttr, 0);

        // The color of the button when capturing videos
        recordColor = typedArray.getColor(2,
                res.getColor(R.color.colorRecordDark));
        // The color of the button when capturing still images
        imageColor = typedArray.getColor(0,
                res.getColor(R.color.capture_image_button_color_dark));
        // The color of the button when it's disabled
        disabledColor = typedArray.getColor(4,
                res.getColor(R.color.capture_button_disabled_color_dark));
        // The color of the button's 'action ring'
        ringColor = typedArray.getColor(8,
                res.getColor(R.color.white));
        // Gap between the action ring and the border of the button
        ringGap = typedArray.getDimensionPixelSize(7,
                UiUtils.dpToPx(context, 2));
        // The width of the action ring
        strokeWidth = typedArray.getDimensionPixelSize(6,
                UiUtils.dpToPx(context, 3));
        // Gap between the icon and the action ring
        ringInset = typedArray.getDimensionPixelSize(5, 0);
        // Video recording button icon
        videoDrawable = typedArray.getDrawable(3);
        // Image recording button icon
        imageDrawable = typedArray.getDrawable(1);
        // Icon for when a video is recording
        recordingDrawable = typedArray.getDrawable(9);
        typedArray.recycle();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(recordColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        // A no-argument Handler binds to the looper of the constructing thread. Progress, reset
        // and completion messages from the background thread therefore run on that thread, where
        // invalidate() is allowed.
        progressHandler = new ProgressThread.ProgressHandler(this);

        // Start at 270 degrees so the progress arc begins at the top and sweeps clockwise.
        resetState();
    }

    /**
     * Advances the filled-up animation with progress posted by the recording thread.
     *
     * @param duration time since the last call in nanoseconds
     */
    private void advanceProgress(long duration) {
        // Worked example: a 30 s duration gives 360 / 3e10 = 1.2e-8 degrees per ns, so one 20 ms
        // tick adds about 0.24 degrees. Before setDuration, degreesPerNano is 0 and the arc never
        // grows.
        sweepAngle += duration * degreesPerNano;
        invalidate();
    }

    private void drawFill(Canvas canvas) {
        // Uses the largest padding on any side so the circle is inset evenly even with uneven
        // padding.
        float padding = Math.max(
                Math.max(getPaddingLeft(), getPaddingRight()),
                Math.max(getPaddingTop(), getPaddingBottom())
        );
        // The width center is used for both x and y. This relies on onMeasure keeping the view
        // square.
        float widthCenter = getWidth() / 2f;
        // The fill sits inside the ring's stroke and gap. For example, width 200, stroke 9, gap 6
        // and padding 0 give a radius of 85.
        float radius = widthCenter - strokeWidth - ringGap - padding;

        int color;
        if (!isEnabled()) {
            color = disabledColor;
        } else {
            // config must be set before the first draw; there is no null check.
            if (config.getCaptureType() == CaptureMode.CAPTURE_VIDEO) {
                if (recording) {
                    // While recording, the fill takes the ring color so the progress arc stands
                    // out.
                    color = ringColor;
                } else {
                    color = recordColor;
                }
            } else {
                color = imageColor;
            }
        }
        fillPaint.setColor(color);
        canvas.drawCircle(widthCenter, widthCenter, radius, fillPaint);
    }

    private void drawRing(Canvas canvas) {
        // full background
        canvas.drawArc(bounds, 0f, 360f, false, ringPaint);
        canvas.drawArc(bounds, startAngle, sweepAngle, false, progressPaint);
    }

    private void notifyRecordComplete() {
        if (listener != null)
            listener.onRecordComplete();
    }

    private void drawIcon(Canvas canvas) {
        Drawable icon;
        if (config.getCaptureType() == CaptureMode.CAPTURE_VIDEO) {
            if (recording) {
                icon = recordingDrawable;
            } else {
                icon = videoDrawable;
            }
        } else {
            icon = imageDrawable;
        }
        // All three icon drawables must be supplied by attributes. Neither this method nor
        // onSizeChanged checks them for null.
        icon.draw(canvas);
    }

    private void resetAndRedraw() {
        resetState();
        invalidate();
    }

    /**
     * Only resets fields and does not redraw; use resetAndRedraw for a visible reset.
     */
    public void resetState() {
        recording = false;
        startAngle = 270f;
        sweepAngle = 0f;
    }

    public void setDuration(long time, TimeUnit unit) {
        if (time <= 0) {
            throw new IllegalArgumentException("Total time must be positive value > 0");
        }
        // TimeUnit.toNanos saturates at Long.MAX_VALUE instead of overflowing.
        durationNanos = unit.toNanos(time);
        degreesPerNano = 360f / durationNanos;
    }

    /**
     * Implement this to do your drawing.
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Draw order matters: the ring covers the fill edge, and the icon is drawn last so it
        // stays on top.
        drawFill(canvas);

        drawRing(canvas);

        drawIcon(canvas);
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height. This method is invoked by {@link #measure(int, int)} and
     * should be overridden by subclasses to provide accurate and efficient
     * measurement of their contents.
     *
     * <p><strong>CONTRACT:</strong> When overriding this method, you
     * <em>must</em> call {@link #setMeasuredDimension(int, int)} to store the
     * measured width and height of this view. Failure to do so will trigger an
     * <code>IllegalStateException</code>, thrown by
     * {@link #measure(int, int)}. Calling the superclass'
     * {@link #onMeasure(int, int)} is a valid use.</p>
     *
     * <p>The base class implementation of measure defaults to the background size,
     * unless a larger size is allowed by the MeasureSpec. Subclasses should
     * override {@link #onMeasure(int, int)} to provide better measurements of
     * their content.</p>
     *
     * <p>If this method is overridden, it is the subclass's responsibility to make
     * sure the measured height and width are at least the view's minimum height
     * and width ({@link #getSuggestedMinimumHeight()} and
     * {@link #getSuggestedMinimumWidth()}).</p>
     *
     * @param widthMeasureSpec horizontal space requirements as imposed by the parent.
     *                         The requirements are encoded with
     *                         {@link android.view.View.MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     * @see #getMeasuredWidth()
     * @see #getMeasuredHeight()
     * @see #setMeasuredDimension(int, int)
     * @see #getSuggestedMinimumHeight()
     * @see #getSuggestedMinimumWidth()
     * @see android.view.View.MeasureSpec#getMode(int)
     * @see android.view.View.MeasureSpec#getSize(int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square using the smaller measured side.
        int minMeasure = Math.min(getMeasuredWidth(), getMeasuredHeight());

        setMeasuredDimension(minMeasure, minMeasure);
    }

    /**
     * This is called during layout when the size of this view has changed. If
     * you were just added to the view hierarchy, you're called with the old
     * values of 0.
     *
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets by half the stroke width so a stroke centered on the bounds edge stays inside the
        // view. A stroke of 6 gives an offset of 3.
        int offset = strokeWidth / 2;

        int left = getPaddingLeft() + offset;
        int top = getPaddingTop() + offset;
        int right = w - offset - getPaddingRight();
        int bottom = h - offset - getPaddingBottom();
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;

        // Icons sit inside the ring, separated by the ring gap plus the extra inset.
        int left2 = left + ringGap + ringInset;
        int top2 = top + ringGap + ringInset;
        int right2 = right - ringGap - ringInset;
        int bottom2 = bottom - ringGap - ringInset;
        videoDrawable.setBounds(left2, top2, right2, bottom2);
        imageDrawable.setBounds(left2, top2, right2, bottom2);
        recordingDrawable.setBounds(left2, top2, right2, bottom2);
    }

    public void setConfig(SessionState config) {
        this.config = config;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public void setRecording(boolean recording) {
        // Image mode has no recording progress, so this is ignored.
        if (config.getCaptureType() == CaptureMode.CAPTURE_IMAGE)
            return;

        // Repeated calls with the same value do nothing, so only one progress thread is started
        // per recording.
        if (this.recording == recording)
            return;

        this.recording = recording;
        if (recording) {
            // If setDuration was never called, durationNanos is 0. The thread then skips its loop
            // and reports completion at once.
            recordThread = new ProgressThread(progressHandler, durationNanos);
            recordThread.start();
        } else if (recordThread != null) {
            // The thread itself posts the reset. After a natural finish, that reset also clears
            // the recording flag, so a later setRecording(true) starts a fresh thread.
            recordThread.requestStop();
        }
    }

    public interface RecordListener {

        void onRecordComplete();
    }

    /**
     * Implements the recording progress by periodically incrementing
     * the progress on a background thread.
     */
    private static class ProgressThread extends Thread {

        private ProgressHandler handler;
        private final long durationNanos;
        private long elapsedNanos;
        private long startNanos;
        private long lastNanos;
        private volatile boolean stopRequested;

        ProgressThread(ProgressHandler handler, long durationNanos) {
            this.handler = handler;
            this.durationNanos = durationNanos;
        }

        void requestStop() {
            elapsedNanos = 0;
            stopRequested = true;
        }

        @Override
        public void run() {
            // Each progress message carries the time since the previous tick, so the increments
            // add up to the total elapsed time.
            startNanos = System.nanoTime();
            lastNanos = startNanos;
            while (elapsedNanos < durationNanos) {
                if (stopRequested) {
                    break;
                }
                long nowNanos = System.nanoTime();
                this.elapsedNanos = (nowNanos - startNanos);
                long durNanos = nowNanos - lastNanos;
                lastNanos = nowNanos;
                handler.sendProgress(durNanos);
                try {
                    // sleep for 20ms which should give us ~50T/s
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, since catching the exception cleared it.
                    Thread.currentThread().interrupt();
                    handler.sendReset();
                    requestStop();
                }
            }
            // A stopped or interrupted run never reports completion.
            if (!stopRequested && elapsedNanos >= durationNanos) {
                handler.sendComplete();
            }
            // Always resets the ring when the thread ends, whether it finished, was stopped or was
            // interrupted.
            handler.sendReset();
        }

        private static class ProgressHandler extends Handler {
            /**
             * Weak reference so queued messages do not keep a detached view alive. Messages
             * arriving after collection are dropped.
             */
            private WeakReference<RecordButton> buttonRef;

            ProgressHandler(RecordButton button) {
                this.buttonRef = new WeakReference<>(button);
            }

            void sendComplete() {
                Message msg = obtainMessage(ACTION_COMPLETE);
                sendMessage(msg);
            }

            void sendProgress(long duration) {
                // The duration is boxed into msg.obj and unboxed as a Long in handleMessage.
                Message msg = obtainMessage(ACTION_PROGRESS, duration);
                sendMessage(msg);
            }

            void sendReset() {
                Message msg = obtainMessage(ACTION_RESET);
                sendMessage(msg);
            }

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;

                RecordButton button = buttonRef.get();
                if (button == null) {
                    Log.w(TAG, "RenderHandler.handleMessage: weak ref is null");
                    return;
                }

                switch (what) {
                    case ACTION_RESET:
                        button.resetAndRedraw();
                        break;
                    case ACTION_COMPLETE:
                        button.notifyRecordComplete();
                        break;
                    case ACTION_PROGRESS:
                        Long duration = (Long) msg.obj;
                        button.advanceProgress(duration);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static final int ACTION_COMPLETE = 2;
    private static final int ACTION_PROGRESS = 0;
    private static final int ACTION_RESET = 1;
}
