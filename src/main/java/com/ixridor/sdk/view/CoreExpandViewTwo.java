package com.ixridor.sdk.view;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.view.base.BaseCoreContainer;
import com.ixridor.sdk.view.base.BaseInnerContainer;
import com.ixridor.sdk.view.inner.InterstitialInnerView;

/**
 * Two-part expand: the expanded view shows the page at the url the creative passed to expand, in
 * an inner container of its own, while the banner keeps its creative.
 */
public class CoreExpandViewTwo extends CoreExpandViewOne {
    private BaseInnerContainer ownContainer;

    public CoreExpandViewTwo(Context context, Bundle extras) {
        super(context, null, 0, null, extras);
    }

    @Override
    protected void onInnerViewInitialized() {
        super.onInnerViewInitialized();
        getInnerView().showUrl(mExtraParams.getString(BaseCoreContainer.INNER_EXPAND_URL));
    }

    @Override
    public BaseInnerContainer getInnerView() {
        if (ownContainer == null) {
            ownContainer = new InterstitialInnerView(mContext, null);
            ownContainer.setCoreType(getCoreType());
        }
        mInnerContainer = ownContainer;
        return ownContainer;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (ownContainer != null) ownContainer.destroy();
        ownContainer = null;
    }

    @Override
    protected AdformEnum.CoreType getCoreType() {
        return AdformEnum.CoreType.EXPAND;
    }
}
