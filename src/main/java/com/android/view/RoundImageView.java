/*
 * Draws the view's drawable as a circle centred in the view, scaled to cover it, with up to two
 * stroked rings around it. The constructor reads ring thickness and colours from attributes.
 * onDraw turns the drawable into a bitmap: a BitmapDrawable's own bitmap, otherwise a rendered
 * copy kept in cachedBitmap. It shrinks the radius by one thickness per ring, fills the circle
 * through a BitmapShader, then strokes the rings outward from its edge. ImageView's own drawing is
 * replaced, since super.onDraw is not called.
 */
package com.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.pelveno.R;
import com.android.util.BitmapHelp;

/**
 * ImageView that draws its image clipped to a circle, with an optional inside
 * and outside border ring (attrs of R.styleable.roundedimageview).
 */
public class RoundImageView extends ImageView {

	private int borderThickness;
	private int insideColor;
	private int outsideColor;
	private boolean hasInside;
	private boolean hasOutside;
	/**
	 * Shared by the circle fill and the rings; onDraw sets the style and shader for each part and
	 * clears the shader after the fill.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// Bitmap drawn from a non-bitmap drawable, kept while the drawable stays the same
	private Drawable cachedDrawable;
	private Bitmap cachedBitmap;

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		// Presence of the colour attribute, not its value, decides whether a ring exists. An
		// explicitly transparent colour still reserves ring space.
		hasInside = a.hasValue(R.styleable.roundedimageview_border_inside_color);
		hasOutside = a.hasValue(R.styleable.roundedimageview_border_outside_color);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	/**
	 * Loads a remote image into this view. The last URL set wins, and an empty one clears the view,
	 * so a recycled row never keeps an earlier row's picture.
	 */
	public void setImageUrl(String url) {
		// Fetching the image and setting the drawable are left to BitmapHelp's utils; this view
		// only draws whatever drawable it ends up with.
		BitmapHelp.getBitmapUtils(getContext()).display(this, url);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, w, h);
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return;
		}
		int rings = (hasInside ? 1 : 0) + (hasOutside ? 1 : 0);
		float cx = w / 2f;
		float cy = h / 2f;
		// Example: a 100x80 view with both rings of 5 px gives radius = 40 - 2*5 = 30.
		float radius = Math.min(w, h) / 2f - rings * borderThickness;
		// Rings too thick for the view leave nothing drawn, not even the rings.
		if (radius <= 0) {
			return;
		}
		// Image scaled to cover the circle, centred
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Scaling by the bitmap's shorter side makes it fill the diameter. For example, a 200x100
		// bitmap with radius 30 gets scale 0.6, so 120x60. The translate puts its centre on (cx,
		// cy), and the overflow on the longer side falls outside the circle.
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(matrix);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setShader(null);
		// Border rings, inside first
		float ring = radius;
		if (hasInside) {
			drawRing(canvas, cx, cy, ring + borderThickness / 2f, insideColor);
			ring += borderThickness;
		}
		if (hasOutside) {
			drawRing(canvas, cx, cy, ring + borderThickness / 2f, outsideColor);
		}
	}

	private void drawRing(Canvas canvas, float cx, float cy, float radius, int color) {
		// Skipped because a stroke width of 0 would draw a hairline instead of nothing.
		if (borderThickness <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderThickness);
		paint.setColor(color);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	private Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The cache is keyed by drawable identity. A new drawable is rendered again, while the
		// same instance reuses its bitmap even if its state has changed since.
		if (drawable != cachedDrawable || cachedBitmap == null) {
			// Drawables with no intrinsic size, such as plain colours, are rendered at the view's
			// size.
			int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
			int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
			Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			drawable.setBounds(0, 0, bw, bh);
			drawable.draw(c);
			cachedDrawable = drawable;
			cachedBitmap = bitmap;
		}
		return cachedBitmap;
	}
}
