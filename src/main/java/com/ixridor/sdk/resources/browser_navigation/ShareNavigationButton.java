package com.ixridor.sdk.resources.browser_navigation;

import android.content.Context;

import com.ixridor.sdk.resources.BaseImageButton;

/**
 * Placeholder icon of the browser bar: an orange shape with the word "Open".
 */
public class ShareNavigationButton extends BaseImageButton {

    public ShareNavigationButton(Context context) {
        super(context);
    }

    @Override
    protected String getWord() {
        return "Open";
    }

    @Override
    protected int getShapeColor() {
        return 0xFFE65100;
    }
}
