/*
 * Renders a width and height, e.g. 320 by 50 as size=320x50 or "size":{"width":320,"height":50}.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.resources.Dimen;

/**
 * The requested ad slot size in dp.
 */
public class MraidPlacementProperty extends MraidBaseProperty {
    private final int width;
    private final int height;

    private MraidPlacementProperty(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static MraidPlacementProperty createWithSize(int width, int height) {
        return new MraidPlacementProperty(width, height);
    }

    /**
     * dimen must not be null. Its width and height are copied once, so later changes to it are not
     * seen.
     */
    public static MraidPlacementProperty createWithDimension(Dimen dimen) {
        return new MraidPlacementProperty(dimen.width, dimen.height);
    }

    @Override
    public String toGet() {
        return "size=" + width + "x" + height;
    }

    @Override
    public String toJson() {
        return "\"size\":{\"width\":" + width + ",\"height\":" + height + "}";
    }
}
