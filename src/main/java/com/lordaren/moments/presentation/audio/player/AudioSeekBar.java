/*
 * Seek bar that, in recording mode, tints its thumb and progress and draws a line from the
 * progress where recording began to the current progress. setRecording captures that start point
 * and applies the tints. onDraw then calls drawRangeLines, which recomputes the rects from width,
 * padding and max, and redraws the thumb on top. When the current progress is behind the start
 * point, one line runs from the start to the right edge and a second runs from the left edge to
 * the current point.
 */
package com.lordaren.moments.presentation.audio.player;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.lordaren.moments.Attrs;
import com.lordaren.moments.R;

public class AudioSeekBar extends AppCompatSeekBar {

    /**
     * Read from attribute index 1 with colorRecordDark as default; tints the thumb and paints both
     * range lines.
     */
    private int recordingColor;
    private int progressColor;

    private Paint linePaint;
    /**
     * -1 while not recording; otherwise the progress at the moment setRecording(true) was called.
     */
    private long recordingStartProgress = -1;
    private boolean recording;
    /**
     * Both rects have zero height: only left, right and the vertical centre are used, to draw
     * horizontal lines.
     */
    private Rect recordedRect;
    private Rect progressRect;

    public AudioSeekBar(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public AudioSeekBar(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public AudioSeekBar(Context context,
                        AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void updateRects() {
        int right = getWidth() - getPaddingRight();
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Positions become fractions of max capped at 1; for example, with max 1000, start 250,
        // progress 600 and 400 px of width inside the padding, the line runs from left padding
        // +100 to +240.
        float recStart = Math.min(1f, (float) recordingStartProgress / getMax());
        float recCurrent = Math.min(1f, (float) getProgress() / getMax());
        int recLeft = getPaddingLeft() + (int) (recStart * availableWidth);
        int recRight = recStart <= recCurrent ? getPaddingLeft() + (int) (recCurrent * availableWidth) : right;
        int top = getHeight() / 2;
        recordedRect.set(recLeft, top, recRight, top);
        // Progress behind the start point adds a second segment from the left padding up to the
        // current point, while the first one runs on to the right edge.
        if (recStart > recCurrent) {
            int pLeft = getPaddingLeft();
            int pRight = Math.min(getPaddingLeft() + (int) (recCurrent * availableWidth), right);
            progressRect.set(pLeft, top, pRight, top);
        } else {
            // An empty rect has width 0, so drawRangeLines skips the second line.
            progressRect.set(0,0,0,0);
        }
    }

    private void initAttributes(Context context,
                                AttributeSet attrs,
                                int defStyle) {
        final Resources res = getResources();
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, Attrs.Styleable.AudioSeekBar, defStyle, 0
            );
            recordingColor = a.getColor(1, res.getColor(R.color.colorRecordDark));
            progressColor = a.getColor(0, Color.WHITE);
            a.recycle();
        } else {
            recordingColor = res.getColor(R.color.colorRecordDark);
            progressColor = Color.WHITE;
        }

        recordedRect = new Rect();
        progressRect = new Rect();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(recordingColor);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(context.getResources().
                getDimensionPixelSize(R.dimen.audio_line_width));
    }

    /**
     * The thumb is drawn again after the range lines so it stays on top; its bounds are those the
     * base class set, shifted by the padding and thumb offset.
     */
    private void drawThumb(Canvas canvas) {
        Drawable thumb = getThumb();
        if (thumb != null) {
            final int count = canvas.save();
            int left = getPaddingLeft();
            int top = getPaddingTop();
            canvas.translate(left - getThumbOffset(), top);

            thumb.draw(canvas);
            canvas.restoreToCount(count);
        }
    }

    private void drawRangeLines(Canvas canvas) {
        updateRects();
        if (recordedRect.width() > 0) {
            canvas.drawLine(
                    recordedRect.left, recordedRect.top, recordedRect.right,
                    recordedRect.top, linePaint);
        }
        if (progressRect.width() > 0) {
            canvas.drawLine(
                    progressRect.left, progressRect.top, progressRect.right,
                    progressRect.top, linePaint);
        }
    }

    public long getRecordingStartProgress() {
        return recordingStartProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Range lines and the extra thumb are drawn only in recording mode; otherwise the bar
        // looks like a plain SeekBar.
        if (recording) {
            drawRangeLines(canvas);
            drawThumb(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h,
                                 int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRects();
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        if (recording) {
            recordingStartProgress = getProgress();
            // White is the default, so the progress drawable is tinted only for a custom color;
            // the same test decides whether to clear the tint later.
            if (progressColor != Color.WHITE) {
                getProgressDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
            }
            getThumb().setColorFilter(recordingColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            getThumb().clearColorFilter();
            if (progressColor != Color.WHITE) {
                getProgressDrawable().clearColorFilter();
            }
            recordingStartProgress = -1;
        }
        // The rects are recomputed and the view redrawn at once, so the line appears or disappears
        // without waiting for a size change.
        updateRects();
        invalidate();
    }
}
