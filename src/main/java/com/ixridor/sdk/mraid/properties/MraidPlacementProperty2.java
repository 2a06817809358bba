package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.resources.Dimen;

/**
 * The requested ad slot size in dp.
 */
public class MraidPlacementProperty2 extends MraidBaseProperty {
    private final int width;
    private final int height;

    private MraidPlacementProperty2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static MraidPlacementProperty2 createWithSize(int width, int height) {
        return new MraidPlacementProperty2(width, height);
    }

    public static MraidPlacementProperty2 createWithDimension(Dimen dimen) {
        return new MraidPlacementProperty2(dimen.width, dimen.height);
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
