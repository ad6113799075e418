/*
 * Loads grid bitmaps of at most SIZE pixels per side on one background thread and delivers them on
 * the main thread through ImageCallback. Results are kept in an LruCache keyed by source path,
 * sized in bytes to an eighth of the maximum heap. A cache hit calls back at once, on the caller's
 * thread.
 */
package com.pelveno.dophoto;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.util.ImageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads small gallery bitmaps off the UI thread and keeps recent ones in memory.
 */
public class BitmapCache {

	/**
	 * Called on the UI thread; params[0] is the source path the bitmap was loaded for.
	 */
	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	// Longest side of a grid bitmap.
	private static final int SIZE = 256;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One worker thread, so requests decode in the order they were submitted.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * Decodes thumbPath, or sourcePath when thumbPath is empty or cannot be decoded, and hands
	 * the bitmap (maybe null) to the callback.
	 */
	public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		final String key = sourcePath;
		// A null sourcePath never hits the cache.
		Bitmap cached = key == null ? null : cache.get(key);
		if (cached != null) {
			// Called synchronously, before displayBmp returns.
			callback.imageLoad(imageView, cached, sourcePath);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (thumbPath != null && thumbPath.length() > 0) {
					bitmap = ImageUtils.convertToBitmap(thumbPath, SIZE, SIZE);
				}
				if (bitmap == null && sourcePath != null) {
					bitmap = ImageUtils.convertToBitmap(sourcePath, SIZE, SIZE);
				}
				// Failed decodes are not cached, so they are tried again on the next request.
				if (bitmap != null) {
					cache.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// sourcePath is passed along so the callback can tell which request this
						// result belongs to.
						callback.imageLoad(imageView, result, sourcePath);
					}
				});
			}
		});
	}
}
