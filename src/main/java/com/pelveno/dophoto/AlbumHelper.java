/*
 * Builds the image folder list for a photo picker from MediaStore. init must run first to supply
 * the ContentResolver. getImagesBucketList reads thumbnails into an id-to-path map, queries all
 * external images newest first, and files each one into an ImageBucket by bucket id. A
 * LinkedHashMap keeps buckets in first-seen order, so the folder with the newest image comes
 * first. The result is cached in buckets until a refresh or another init.
 */
package com.pelveno.dophoto;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from MediaStore and groups them by folder (bucket).
 */
public class AlbumHelper {

	/**
	 * Created lazily; only getHelper is synchronized.
	 */
	private static AlbumHelper instance;

	private ContentResolver resolver;
	private List<ImageBucket> buckets;

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		resolver = context.getApplicationContext().getContentResolver();
		// Clearing the cache makes the next call query again with the new resolver.
		buckets = null;
	}

	/**
	 * Buckets in order of their newest image; each has a non-null imageList. The first call
	 * after init queries MediaStore, later ones reuse that result unless refresh is true.
	 */
	@SuppressWarnings("deprecation")
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (buckets != null && !refresh) {
			return buckets;
		}
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		Map<String, String> thumbs = thumbnails();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// Requires init to have set resolver.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// With no matching thumbnail, thumbnailPath stays null.
				item.thumbnailPath = thumbs.get(item.imageId);
				// Rows without a path are skipped and never create a bucket.
				if (item.imagePath == null) {
					continue;
				}
				String bucketId = cursor.getString(2);
				ImageBucket bucket = map.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(bucketId, bucket);
				}
				bucket.imageList.add(item);
				// Kept equal to the list size after every add.
				bucket.count = bucket.imageList.size();
			}
			cursor.close();
		}
		// Each query builds a new list; callers share that same list instance until the next
		// refresh.
		buckets = new ArrayList<ImageBucket>(map.values());
		return buckets;
	}

	/**
	 * Thumbnail path per image id.
	 */
	@SuppressWarnings("deprecation")
	private Map<String, String> thumbnails() {
		Map<String, String> thumbs = new LinkedHashMap<String, String>();
		String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// If several thumbnails share an image id, the last one read wins.
				thumbs.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		return thumbs;
	}
}
