package com.telritia.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image loader under the name the series screen and comments use; it has no placeholder, so
 * a view keeps its own image until the download arrives.
 */
public class ImageLoader {

    private com.telritia.ImageLoader loader;

    public ImageLoader(Context context) {
        this.loader = new com.telritia.ImageLoader(context);
    }

    public void display(String url, ImageView view) {
        this.loader.DisplayImage(url, view);
    }
}
