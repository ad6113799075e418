/*
 * Adds pinch zoom to an ImageView by switching to the MATRIX scale type while zoomed. scale holds
 * the current zoom, from 1 to MAX_SCALE. On the first zoom step the matrix is seeded from what the
 * base scale type shows, and each step post-scales it about the fingers' focus point. Reaching 1x,
 * or setting a new drawable, resets the matrix and restores baseType. Every touch goes to the
 * detector and is consumed.
 */
package com.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom (1x to 4x around the fingers). Back at 1x it returns
 * to its XML scale type.
 */
public class ScaleView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector detector;
	private ScaleType baseType;
	private float scale = 1f;

	public ScaleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseType = getScaleType();
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Example: at scale 3.5 with a gesture factor of 1.5, 5.25 is clamped to 4. The
				// matrix is then scaled by 4/3.5, not 1.5.
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
				if (target == 1f) {
					resetZoom();
					return true;
				}
				if (getScaleType() != ScaleType.MATRIX) {
					// Start from what the base scale type shows
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// The matrix accumulates steps, so it takes the ratio to the new target rather
				// than the absolute zoom.
				float factor = target / scale;
				scale = target;
				matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called from the super constructor before the fields are set
		if (baseType != null) {
			resetZoom();
		}
	}

	private void resetZoom() {
		scale = 1f;
		matrix.reset();
		setScaleType(baseType);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1 && getParent() != null) {
			// Keep the pager from paging during a pinch
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		detector.onTouchEvent(event);
		// Returning true claims every gesture, so ImageView's own click handling never receives
		// the events.
		return true;
	}
}
