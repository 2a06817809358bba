/*
 * Keeps decoded bitmaps in memory by URL, in an LRU cache sized in kilobytes.
 */
package com.telritia.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageLruCache extends LruCache<String, Bitmap> implements ImageCache {
    private static final int MAX_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * One eighth of the heap limit in KB; a 64 MB heap gives 65536 / 8 = 8192 KB.
     */
    private static final int CACHE_SIZE = MAX_MEMORY / 8;

    public ImageLruCache() {
        this(CACHE_SIZE);
    }

    public ImageLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return this.get(url);
    }

    @Override
    public void saveBitmap(String url, Bitmap bitmap) {
        // An existing entry is kept; a second bitmap for the same URL is ignored.
        if (getBitmap(url) == null) {
            this.put(url, bitmap);
        }
    }

    @Override
    public void removeBitmap(String url) {
        this.remove(url);
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        // Size in KB, matching the cache limit's unit; for example, 480 row bytes times 800 rows
        // gives 384000 / 1024 = 375 KB.
        return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
}
