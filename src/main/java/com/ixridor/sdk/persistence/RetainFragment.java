package com.ixridor.sdk.persistence;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.view.base.BaseInnerContainer;

/**
 * Headless retained fragment that keeps the banner's inner container and its expand placeholder
 * alive across configuration changes of the banner's activity.
 */
public class RetainFragment extends Fragment {
    private String fragmentTag;
    private BaseInnerContainer innerContainer;
    private View placeHolder;

    public RetainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public void setInnerContainer(BaseInnerContainer innerContainer) {
        this.innerContainer = innerContainer;
    }

    public BaseInnerContainer getInnerContainer() {
        return innerContainer;
    }

    /** A replaced placeholder is taken out of its parent, so no stale snapshot stays over the ad. */
    public void setPlaceHolder(View placeHolder) {
        detach(this.placeHolder);
        this.placeHolder = placeHolder;
    }

    public View getPlaceHolder() {
        return placeHolder;
    }

    /** Takes the placeholder out of the old parent and returns it; the reference is kept. */
    public View detachAndGetPlaceHoler() {
        detach(placeHolder);
        return placeHolder;
    }

    private static void detach(View view) {
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
