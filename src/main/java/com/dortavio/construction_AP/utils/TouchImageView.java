/*
 * Image view drawn through a matrix built in two layers: a fit-centre mapping of the drawable into
 * the view, and the pinch zoom kept in zoomMatrix. The scale detector updates zoomMatrix and the
 * running scale, and every change of drawable, size or zoom rebuilds the final matrix in
 * updateMatrix.
 */
package com.dortavio.construction_AP.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that fits its image to the view and zooms it with a pinch, between 1x and 4x.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private Matrix zoomMatrix;
    /**
     * Running total of the pinch zoom, held between MIN_SCALE and MAX_SCALE; zoomMatrix holds the
     * same zoom together with its focus points.
     */
    private float scale = MIN_SCALE;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        zoomMatrix = new Matrix();
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total, then applies only the ratio: at scale 3.5 a gesture factor of
                // 1.5 gives min(4, 5.25) = 4, so the matrix is scaled by 4 / 3.5, about 1.14.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Consumes every touch, so this view gets the whole gesture and nothing else receives its
        // touches.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * Fits the drawable centred in the view, then applies the pinch zoom on top.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Also reached from the super constructor, before init, while the view has no size.
        if (drawable == null || zoomMatrix == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // zoomMatrix is applied after the fit, so its focus points are in view coordinates.
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}
