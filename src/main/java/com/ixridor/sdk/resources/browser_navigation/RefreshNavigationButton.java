package com.ixridor.sdk.resources.browser_navigation;

import android.content.Context;

import com.ixridor.sdk.resources.BaseImageButton;

/**
 * Placeholder icon of the browser bar: a purple shape with the word "Reload".
 */
public class RefreshNavigationButton extends BaseImageButton {

    public RefreshNavigationButton(Context context) {
        super(context);
    }

    @Override
    protected String getWord() {
        return "Reload";
    }

    @Override
    protected int getShapeColor() {
        return 0xFF6A1B9A;
    }
}
