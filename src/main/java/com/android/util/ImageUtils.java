/*
 * Local image helpers for upload. convertToBitmap decodes a file into a bitmap that fits a size
 * limit. getimageSunSang optionally rotates it and writes a JPEG copy into an external cache
 * folder. readPictureDegree reads the EXIF rotation, which a caller can pass on as degree. Failure
 * to decode or write falls back to the original file, so callers always get a file back.
 */
package com.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local image helpers: sampled decoding, EXIF rotation and compressed copies for upload.
 */
public class ImageUtils {

	/**
	 * Scales the image to fit maxW x maxH and writes a JPEG copy. Returns the copy, or the source
	 * file itself when it cannot be decoded or written.
	 */
	public static File getimage(String srcPath, int maxW, int maxH) {
		// A degree of 0 skips the rotation step.
		return getimageSunSang(srcPath, maxW, maxH, 0);
	}

	/**
	 * Like getimage, but also rotates the picture clockwise by degree.
	 */
	public static File getimageSunSang(String path, int maxW, int maxH, int degree) {
		Bitmap bitmap = convertToBitmap(path, maxW, maxH);
		if (bitmap == null) {
			// An undecodable source is returned as is, so the caller uploads the original instead
			// of nothing.
			return new File(path);
		}
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// For 90 or 270 degrees, width and height swap, so the copy can be up to maxH wide and
			// maxW high.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		// If mkdirs fails, createTempFile throws an IOException and the catch below returns the
		// source file.
		File dir = new File(Environment.getExternalStorageDirectory(), "pelveno/cache");
		dir.mkdirs();
		try {
			// A unique name, so several copies made in a row never overwrite each other.
			File out = File.createTempFile("upload_", ".jpg", dir);
			FileOutputStream fos = new FileOutputStream(out);
			// JPEG at quality 80; the copy is always JPEG, whatever the source format was.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return out;
		} catch (IOException e) {
			e.printStackTrace();
			return new File(path);
		}
	}

	/**
	 * Returns the EXIF rotation of the picture: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable EXIF block counts as no rotation.
			return 0;
		}
	}

	/**
	 * Decodes the file no larger than maxW x maxH, keeping its aspect ratio. Null if the file
	 * cannot be decoded.
	 */
	public static Bitmap convertToBitmap(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A file that can't be decoded leaves the sizes non-positive.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// Example: a 4000x3000 file with an 800x800 limit gives a scale of max(5, 3.75) = 5.
		float scale = Math.max((float) opts.outWidth / maxW, (float) opts.outHeight / maxH);
		// Sample by the largest power of two not above the scale, then scale the rest exactly.
		int sample = 1;
		// The sample never exceeds the scale, so the decoded image is never smaller than the
		// limit. With the example scale of 5, the sample is 4 and the decode is 1000x750. A scale
		// at or below 1 keeps the sample at 1.
		while (sample * 2 <= scale) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w > maxW || h > maxH) {
			// The example 1000x750 gives ratio min(0.8, 1.067) = 0.8, so the result is 800x600.
			float ratio = Math.min((float) maxW / w, (float) maxH / h);
			// The floor of 1 keeps a very thin image from rounding to a zero size, which
			// createScaledBitmap rejects.
			int nw = Math.max(1, Math.round(w * ratio));
			int nh = Math.max(1, Math.round(h * ratio));
			bitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
		}
		return bitmap;
	}

	/**
	 * The app's folder under the public Pictures directory; created when missing.
	 */
	public static File getAlbumDir() {
		// Unlike the upload cache, this folder is in the shared Pictures directory.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"pelveno");
		dir.mkdirs();
		return dir;
	}
}
