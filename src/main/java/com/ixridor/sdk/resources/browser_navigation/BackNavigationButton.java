package com.ixridor.sdk.resources.browser_navigation;

import android.content.Context;

import com.ixridor.sdk.resources.BaseImageButton;

/**
 * Placeholder icon of the browser bar: a blue shape with the word "Back".
 */
public class BackNavigationButton extends BaseImageButton {

    public BackNavigationButton(Context context) {
        super(context);
    }

    @Override
    protected String getWord() {
        return "Back";
    }

    @Override
    protected int getShapeColor() {
        return 0xFF1565C0;
    }
}
