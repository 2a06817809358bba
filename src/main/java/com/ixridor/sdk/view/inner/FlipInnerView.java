/*
 * Banner container that adds nothing to the base container and is built without XML attributes.
 */
package com.ixridor.sdk.view.inner;

import android.content.Context;

import com.ixridor.sdk.view.base.BaseInnerContainer;

/**
 * The banner's inner container.
 */
public class FlipInnerView extends BaseInnerContainer {

    public FlipInnerView(Context context) {
        super(context, null);
    }
}
