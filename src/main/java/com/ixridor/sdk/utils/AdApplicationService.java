package com.ixridor.sdk.utils;

import com.ixridor.sdk.view.base.BaseInnerContainer;

/**
 * Holds the inner ad container while it is shown by the full-screen activity, so the banner can
 * take it back. The embedding app's Application implements ServiceListener and owns one.
 */
public class AdApplicationService {

    public interface ServiceListener {
        AdApplicationService getAdService();
    }

    private BaseInnerContainer mInnerContainer;
    private boolean isExpanded = false;

    public BaseInnerContainer getInnerContainer() {
        return mInnerContainer;
    }

    public void setInnerContainer(BaseInnerContainer innerContainer) {
        mInnerContainer = innerContainer;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
}
