package com.ixridor.sdk.view.inner;

import android.content.Context;
import android.util.AttributeSet;

import com.ixridor.sdk.view.base.BaseInnerContainer;

/**
 * The interstitial's inner container, preloaded off-screen before the interstitial is shown.
 */
public class InterstitialInnerView extends BaseInnerContainer {

    public InterstitialInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
