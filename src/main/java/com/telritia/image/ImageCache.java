/*
 * Bitmap cache keyed by image URL with lookup, store and removal.
 */
package com.telritia.image;

import android.graphics.Bitmap;

public interface ImageCache {
    Bitmap getBitmap(String url);
    void saveBitmap(String url, Bitmap bitmap);
    void removeBitmap(String url);
}
