/*
 * Stretches a header image while the top of the list is pulled down and animates it back on
 * release. overScrollBy grows the image's layout height, at half the pull, up to maxHeight.
 * onTouchEvent starts a 300 ms animation back to the height recorded in setViewsBounds. Call
 * setParallaxImageView first, then setViewsBounds once the image has been laid out, or the stretch
 * stays off.
 */
package com.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView whose header image stretches when the list is pulled down past the top
 * and springs back on release.
 */
public class ParallaxScollListView extends ListView {

	private ImageView imageView;
	// Height of the image at rest, taken once it is laid out
	private int imageViewHeight = -1;
	/**
	 * 0 until setViewsBounds runs; at 0 a pull is consumed without any growth.
	 */
	private int maxHeight;

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParallaxScollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParallaxImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	/** Lets the image grow up to zoomRatio times its laid-out height. */
	public void setViewsBounds(double zoomRatio) {
		// Without an image yet, the bounds are left unset; the image has to be given first.
		if (imageView == null) {
			return;
		}
		if (imageViewHeight <= 0) {
			// Read only once, so later calls keep the resting height even if the image is
			// stretched when they run.
			imageViewHeight = imageView.getHeight();
		}
		maxHeight = (int) (imageViewHeight * zoomRatio);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// A negative deltaY from a touch means the list is being pulled down past its top.
		if (isTouchEvent && deltaY < 0 && imageView != null && imageViewHeight > 0) {
			int current = currentHeight();
			if (current < maxHeight) {
				// The image grows by half the pull. Example: at 300px, a deltaY of -40 gives 320,
				// capped at maxHeight.
				setImageHeight(Math.min(maxHeight, current - deltaY / 2));
			}
			// Consuming the over-scroll stops the list from running its own over-scroll effect
			// while stretching.
			return true;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// On release or cancel, an image taller than its resting height animates back.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && imageView != null
				&& imageViewHeight > 0 && currentHeight() > imageViewHeight) {
			// Spring back to the resting height
			ValueAnimator animator = ValueAnimator.ofInt(currentHeight(), imageViewHeight);
			animator.setDuration(300);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setImageHeight((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		}
		return super.onTouchEvent(ev);
	}

	private int currentHeight() {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// A height of 0 or less in the params means WRAP_CONTENT, MATCH_PARENT or unset, so the
		// laid-out height is used instead.
		return lp != null && lp.height > 0 ? lp.height : imageView.getHeight();
	}

	private void setImageHeight(int height) {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		if (lp != null) {
			// Changing the params height takes effect on the next layout, which requestLayout
			// schedules.
			lp.height = height;
			imageView.requestLayout();
		}
	}
}
