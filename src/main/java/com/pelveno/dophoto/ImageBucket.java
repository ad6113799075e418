/*
 * Plain data holder grouping ImageItem entries under a bucket name.
 */
package com.pelveno.dophoto;

import java.util.List;

/**
 * 相册文件夹对象.
 */
public class ImageBucket {
    /**
     * Starts at zero; nothing here ties it to imageList size.
     */
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;

}
