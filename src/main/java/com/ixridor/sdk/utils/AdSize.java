package com.ixridor.sdk.utils;

import com.ixridor.sdk.resources.Dimen;

/**
 * A banner size in dp: toDimen() gives the dp size for the ad request, the px getters the layout
 * size at the device density.
 */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Dimen toDimen() {
        return new Dimen(width, height);
    }

    public int getWidthInPx() {
        return Utils.dpToPx(width);
    }

    public int getHeightInPx() {
        return Utils.dpToPx(height);
    }
}
