/*
 * Draws "#" and A to Z evenly down the view's height and turns touches into the letter under the
 * finger. onTouchEvent maps the touch's y position to a letter, reports it only when it differs
 * from the last one and redraws with that letter highlighted. onDraw paints from the shared choose
 * index, which is -1 when nothing is touched.
 */
package com.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side index column "#ABCDEFGHIJKLMNOPQRSTUVWXYZ". Touching or sliding over a letter
 * reports it once per change.
 */
public class BladeView extends View {

	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public interface OnItemClickListener {
		void onItemClick(String s);
	}

	private OnItemClickListener listener;
	/**
	 * The highlighted letter's index, or -1 when no finger is down.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BladeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BladeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each of the 27 letters gets an equal slice of the height.
		float cell = (float) getHeight() / LETTERS.length();
		float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
		// The text fills 80% of a slice but never goes above 14sp on tall views.
		paint.setTextSize(Math.min(cell * 0.8f, maxSize));
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < LETTERS.length(); i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			// The ascent is negative, so subtracting half of ascent plus descent centres the glyph
			// vertically in its slice.
			float baseline = cell * i + cell / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Example: a height of 540 gives slices of 20, so y = 45 gives index 2, which is "B".
			int index = (int) (event.getY() / getHeight() * LETTERS.length());
			// The clamp keeps a drag above or below the view on "#" or "Z" instead of going out of
			// range.
			index = Math.max(0, Math.min(LETTERS.length() - 1, index));
			if (index != choose) {
				choose = index;
				if (listener != null) {
					listener.onItemClick(LETTERS.substring(index, index + 1));
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing clears choose, so touching the same letter again reports it again.
			choose = -1;
			invalidate();
			break;
		}
		// Returning true for every event keeps the move and up events coming after the down.
		return true;
	}
}
