package com.belsavik.socialnetwork.views;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that zooms its picture with a two-finger pinch, between the fitted size and the
 * maximum zoom, around the point between the fingers.
 */
public class TouchImageView extends AppCompatImageView {

    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoomMatrix = new Matrix();
    private ScaleType fittedScaleType;
    private float maxZoom = 3f;
    private float zoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(1f, Math.min(zoom * factor, maxZoom));
        if (newZoom == 1f) {
            // Back at the fitted size: the view's own scale type places the picture again.
            if (fittedScaleType != null) {
                setScaleType(fittedScaleType);
                fittedScaleType = null;
            }
        } else {
            if (fittedScaleType == null) {
                // Start from the matrix that fits the picture in the view.
                fittedScaleType = getScaleType();
                zoomMatrix.set(getImageMatrix());
                setScaleType(ScaleType.MATRIX);
            }
            float step = newZoom / zoom;
            zoomMatrix.postScale(step, step, focusX, focusY);
            setImageMatrix(zoomMatrix);
        }
        zoom = newZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
