/*
 * Draws the view's image through a bitmap shader, clipped to a circle or a rounded rectangle and
 * scaled center-crop into the padded content area. Each image setter turns the current drawable
 * into a bitmap and rebuilds the shader, and size and padding changes rebuild it too. updateShader
 * caches the content rect, the corner radius and the scale matrix that onDraw then uses.
 */
package com.lordaren.moments.presentation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends FrameView {

    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
    private static final android.graphics.Bitmap.Config DEFAULT_BITMAP_CONFIG = android.graphics.Bitmap.Config.ARGB_8888;

    private final RectF contentRect = new RectF();
    /**
     * These are quadrants of the whole view, not of the padded area. A flagged quadrant is painted
     * square on top of the rounded rectangle, so that corner is not rounded.
     */
    private final RectF topLeftRect = new RectF();
    private final RectF topRightRect = new RectF();
    private final RectF bottomLeftRect = new RectF();
    private final RectF bottomRightRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint paint = new Paint();

    private android.graphics.Bitmap bitmap;
    private BitmapShader shader;

    private ColorFilter colorFilter;

    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Until initialize() sets ready, updateShader only raises pendingUpdate, and initialize then
     * runs that deferred update once.
     */
    private boolean ready;
    private boolean pendingUpdate;

    private boolean circle;
    /**
     * -1 means not set yet. The first shader update copies cornerRadius into it, and later
     * rectangle updates keep whatever value is stored.
     */
    private float currentCornerRadius = -1;
    private float cornerRadius = -1;
    private boolean drawTopLeft;
    private boolean drawTopRight;
    private boolean drawBottomLeft;
    private boolean drawBottomRight;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.lordaren.moments.Attrs.Styleable.CircleImageView);
        cornerRadius = typedArray.getDimensionPixelSize(3, 0);
        drawTopLeft = typedArray.getBoolean(7, false);
        drawTopRight = typedArray.getBoolean(8, false);
        drawBottomLeft = typedArray.getBoolean(5, false);
        drawBottomRight = typedArray.getBoolean(6, false);
        circle = typedArray.getBoolean(2, false);
        typedArray.recycle();

        initialize();
    }


    /**
     * Reuses a BitmapDrawable's own bitmap. A ColorDrawable is rendered into a 2x2 bitmap and any
     * other drawable at its intrinsic size. A drawable without an intrinsic size reports -1, so
     * createBitmap throws and the catch returns null, and then nothing is drawn.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(2, 2, DEFAULT_BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), DEFAULT_BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Goes through super because this class's setScaleType only validates and never stores the
     * value.
     */
    private void initialize() {
        super.setScaleType(DEFAULT_SCALE_TYPE);
        ready = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    private void applyColorFilter() {
        if (paint != null) {
            paint.setColorFilter(colorFilter);
        }
    }

    private void updateBitmap() {
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * Returns early while both sides are 0, because there is no size yet; onSizeChanged calls this
     * again once one is known. With no bitmap it only invalidates, and onDraw then draws nothing.
     */
    private void updateShader() {
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        final int width = getWidth();
        final int height = getHeight();

        if (width == 0 && height == 0) {
            return;
        }

        if (bitmap == null) {
            invalidate();
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setAntiAlias(true);
        paint.setShader(shader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        topLeftRect.set(0, 0, width / 2, height / 2);
        topRightRect.set(width / 2, 0, width, height / 2);
        bottomLeftRect.set(0, height / 2, width / 2, height);
        bottomRightRect.set(width / 2, height / 2, width, height);

        contentRect.set(getContentRect());

        // A circle's radius is recomputed from the new content rect on every update, while a
        // rounded rectangle keeps its radius once it is set.
        if (circle) {
            currentCornerRadius = getCircleCornerRadius();
        } else if (currentCornerRadius == -1) {
            currentCornerRadius = cornerRadius;
        }

        applyColorFilter();
        updateShaderMatrix();
        invalidate();
    }

    /**
     * For a circle, centers a square whose side is the smaller content side. A 200x100 view with
     * no padding gives the rect from 50,0 to 150,100, whose radius is 50.
     */
    private RectF getContentRect() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        if (circle) {
            int diameter = Math.min(contentWidth, contentHeight);
            float left = getPaddingLeft() + (contentWidth - diameter) / 2f;
            float top = getPaddingTop() + (contentHeight - diameter) / 2f;

            return new RectF(left, top, left + diameter, top + diameter);
        } else {
            return new RectF(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + contentWidth, getPaddingTop() + contentHeight);
        }
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying, scales so the bitmap covers the rect, and
        // centers the overflow. A 200x100 bitmap in a 100x100 rect takes scale 1 from the height
        // and dx -50, so 50 pixels are cropped off each side.
        if (bitmapWidth * contentRect.height() > contentRect.width() * bitmapHeight) {
            scale = contentRect.height() / (float) bitmapHeight;
            dx = (contentRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = contentRect.width() / (float) bitmapWidth;
            dy = (contentRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // The centering offsets become integers by truncating the value plus 0.5. The content
        // rect's corner is then added so the image starts inside the padding.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + contentRect.left, (int) (dy + 0.5f) + contentRect.top);

        shader.setLocalMatrix(shaderMatrix);
    }

    private float getCircleCornerRadius() {
        return Math.min(contentRect.height() / 2, contentRect.width() / 2);
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getCurrentCornerRadius() {
        return currentCornerRadius;
    }

    /**
     * Always reports CENTER_CROP, the only mode that updateShaderMatrix implements.
     */
    @Override
    public ImageView.ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    /**
     * Never calls super.onDraw, so without a bitmap the view draws nothing. The quadrant
     * rectangles use the same shader, so they fill the flagged corners with image pixels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        if (circle) {
            canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), currentCornerRadius, paint);
        } else {
            canvas.drawRoundRect(contentRect, currentCornerRadius, currentCornerRadius, paint);
            if (drawTopLeft) {
                canvas.drawRect(topLeftRect, paint);
            }
            if (drawTopRight) {
                canvas.drawRect(topRightRect, paint);
            }
            if (drawBottomLeft) {
                canvas.drawRect(bottomLeftRect, paint);
            }
            if (drawBottomRight) {
                canvas.drawRect(bottomRightRect, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    /**
     * false is accepted but is not passed to the superclass.
     */
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    /**
     * Turning the circle off resets the radius to cornerRadius, which drops any value set through
     * setCurrentCornerRadius. Turning it on takes the radius from the cached rect until
     * updateShader recomputes it.
     */
    public void setCircle(boolean circle) {
        if (this.circle == circle) {
            return;
        }
        this.circle = circle;

        currentCornerRadius = circle
                ? Math.min(contentRect.height() / 2, contentRect.width() / 2)
                : cornerRadius;

        updateShader();
    }

    /**
     * Compares by reference, so passing the same filter instance again does nothing.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (cf == colorFilter) {
            return;
        }

        colorFilter = cf;
        applyColorFilter();
        invalidate();
    }

    /**
     * Only redraws. The next shader update keeps this value in rectangle mode but replaces it in
     * circle mode.
     */
    public void setCurrentCornerRadius(float radius) {
        currentCornerRadius = radius;
        invalidate();
    }

    /**
     * Each image setter calls super first, so getDrawable() already returns the new image when
     * updateBitmap converts it.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBitmap();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateShader();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        updateShader();
    }

    /**
     * Any mode other than CENTER_CROP throws. CENTER_CROP itself is accepted but is not passed on.
     */
    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
