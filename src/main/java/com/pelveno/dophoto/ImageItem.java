/*
 * Holds one MediaStore image, filled by AlbumHelper and kept in picker lists.
 */
package com.pelveno.dophoto;

/**
 * One image of the device gallery.
 */
public class ImageItem {
	public String imageId;
	/**
	 * Null when the gallery has no thumbnail for it.
	 */
	public String thumbnailPath;
	/**
	 * Local file path of the full image.
	 */
	public String imagePath;

	/**
	 * Returns the full image's path.
	 */
	public String getImagePath() {
		return imagePath;
	}
}
