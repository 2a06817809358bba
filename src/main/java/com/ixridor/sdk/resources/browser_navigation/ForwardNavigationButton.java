package com.ixridor.sdk.resources.browser_navigation;

import android.content.Context;

import com.ixridor.sdk.resources.BaseImageButton;

/**
 * Placeholder icon of the browser bar: a green shape with the word "Next".
 */
public class ForwardNavigationButton extends BaseImageButton {

    public ForwardNavigationButton(Context context) {
        super(context);
    }

    @Override
    protected String getWord() {
        return "Next";
    }

    @Override
    protected int getShapeColor() {
        return 0xFF2E7D32;
    }
}
