package com.ixridor.sdk.resources;

import android.content.Context;
import android.graphics.Color;

/**
 * The SDK's close button. Without its image it stays a clickable hot-spot, for MRAID custom close.
 */
public class CloseImageButton extends BaseImageButton {

    public CloseImageButton(Context context) {
        super(context);
    }

    public void setShowImage(boolean showImage) {
        if (showImage) {
            setImageBitmap(getBitmapByDensity(getContext()));
        } else {
            setImageDrawable(null);
        }
    }

    @Override
    protected String getWord() {
        return "Close";
    }

    @Override
    protected int getShapeColor() {
        return Color.DKGRAY;
    }
}
