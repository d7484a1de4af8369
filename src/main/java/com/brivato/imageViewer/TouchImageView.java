package com.brivato.imageViewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that the user zooms with two fingers and pans with one. The image starts fitted
 * to the view and centred; zoom stays between the fit and MAX_ZOOM times it.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 3f;

    private final Matrix imageMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }

    /** Zooms by factor around the focus point, within the fit and MAX_ZOOM. */
    void zoom(float factor, float focusX, float focusY) {
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        imageMatrix.postScale(factor, factor, focusX, focusY);
        keepInside();
    }

    /** Moves the image by dx, dy, no further than its edges. */
    void pan(float dx, float dy) {
        imageMatrix.postTranslate(dx, dy);
        keepInside();
    }

    private void keepInside() {
        imageMatrix.getValues(values);
        float dx = correction(values[Matrix.MTRANS_X], getWidth(), getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X]);
        float dy = correction(values[Matrix.MTRANS_Y], getHeight(), getDrawable().getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    /** An image smaller than the view stays centred; a larger one covers the view edge to edge. */
    private static float correction(float offset, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2 - offset;
        }
        return Math.min(0, Math.max(viewSize - imageSize, offset)) - offset;
    }

    /**
     * Whether the image can still move so as to show more of it on the side that direction names:
     * positive toward its right edge, negative toward its left.
     */
    public boolean scrollHorizontally(int direction) {
        if (getDrawable() == null) {
            return false;
        }
        imageMatrix.getValues(values);
        float left = values[Matrix.MTRANS_X];
        float right = left + getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X];
        return direction > 0 ? right > getWidth() + 0.5f : direction < 0 && left < -0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    pan(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }
}
