// Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils): loads an image from an http URL or a local file into an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final int DEFAULT_SIZE = 800;
	private static final int TIMEOUT = 15000;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, HttpUtils.daemonThreads("BitmapUtils"));

	private final Context context;
	// The uri each view asked for last; a late result for an older uri is dropped (recycled rows).
	private final Map<ImageView, String> latestUri = new WeakHashMap<ImageView, String>();
	// Decoded bitmaps by uri, so rebinding a row shows the image at once.
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private int loadingImageRes;
	private int loadFailedImageRes;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	/** resId may be a drawable or a colour resource. */
	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImageRes = resId;
	}

	/** resId may be a drawable or a colour resource. */
	public void configDefaultLoadingImage(int resId) {
		loadingImageRes = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	/** Shows the image at uri (an http(s) URL or a local file path); call on the main thread. */
	public void display(final ImageView view, final String uri) {
		latestUri.put(view, uri);
		if (TextUtils.isEmpty(uri)) {
			view.setImageDrawable(drawable(loadFailedImageRes));
			return;
		}
		Bitmap cached = cache.get(uri);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageDrawable(drawable(loadingImageRes));
		final int reqWidth = view.getWidth() > 0 ? view.getWidth() : DEFAULT_SIZE;
		final int reqHeight = view.getHeight() > 0 ? view.getHeight() : DEFAULT_SIZE;
		final Bitmap.Config config = bitmapConfig;
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = decode(read(uri), reqWidth, reqHeight, config);
				} catch (IOException e) {
					// shown as the failed image below
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							cache.put(uri, result);
						}
						if (!uri.equals(latestUri.get(view))) {
							return;
						}
						if (result != null) {
							view.setImageBitmap(result);
						} else {
							view.setImageDrawable(drawable(loadFailedImageRes));
						}
					}
				});
			}
		});
	}

	private Drawable drawable(int resId) {
		return resId == 0 ? null : context.getResources().getDrawable(resId);
	}

	private static byte[] read(String uri) throws IOException {
		InputStream in;
		HttpURLConnection conn = null;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			conn = (HttpURLConnection) new URL(HttpUtils.encodeUrl(uri)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				conn.disconnect();
				throw new IOException("HTTP " + code);
			}
			in = conn.getInputStream();
		} else {
			in = new FileInputStream(uri);
		}
		try {
			return HttpUtils.readAll(in);
		} finally {
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Decodes with a power-of-two sample size that keeps the image at least reqWidth x reqHeight. */
	private static Bitmap decode(byte[] data, int reqWidth, int reqHeight, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
