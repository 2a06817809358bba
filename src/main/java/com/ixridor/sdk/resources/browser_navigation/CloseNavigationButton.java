package com.ixridor.sdk.resources.browser_navigation;

import android.content.Context;

import com.ixridor.sdk.resources.BaseImageButton;

/**
 * Placeholder icon of the browser bar: a red shape with the word "Close".
 */
public class CloseNavigationButton extends BaseImageButton {

    public CloseNavigationButton(Context context) {
        super(context);
    }

    @Override
    protected String getWord() {
        return "Close";
    }

    @Override
    protected int getShapeColor() {
        return 0xFFC62828;
    }
}
