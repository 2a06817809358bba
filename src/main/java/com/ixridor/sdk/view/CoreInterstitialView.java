/*
 * The inner container is not created here: each getInnerView call fetches it from the
 * application's ad service holder and records it as mInnerContainer. After attachment,
 * onInnerViewInitialized sets up the MRAID bridge with the interstitial placement, the default
 * state and the sizes. show is guarded by isShown, so the first ready signal wins. destroy
 * releases the container from the holder and destroys it. The application context must implement
 * AdApplicationService.ServiceListener, or the casts throw.
 */
package com.ixridor.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

import com.ixridor.sdk.interfaces.CoreInterstitialListener;
import com.ixridor.sdk.mraid.MraidCommandFactory;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.MraidBridge;
import com.ixridor.sdk.utils.entities.ExpandProperties;
import com.ixridor.sdk.view.base.BaseInnerContainer;

/**
 * Full-screen interstitial. It hosts the preloaded inner container from the application's holder
 * and shows it (fading in when "INNER_SHOW_ANIMATION" is set) once the creative is ready, at once
 * for a creative without MRAID; a close click or MRAID close ends it.
 */
public class CoreInterstitialView extends CoreTopView {
    /**
     * Receives onAdShown and onAdClose; may be null, and each call checks for that.
     */
    private CoreInterstitialListener interstitialListener;
    /**
     * Set on the first show, so later ready signals do nothing.
     */
    private boolean isShown;

    public CoreInterstitialView(Context context, AttributeSet attrs, Bundle extras) {
        super(context, attrs, 0, null, extras);
    }

    public void setInterstitialListener(CoreInterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    @Override
    public BaseInnerContainer getInnerView() {
        // Re-read from the holder on every call, so it always returns whatever the holder holds at
        // that moment.
        mInnerContainer = ((AdApplicationService.ServiceListener) mContext.getApplicationContext()).getAdService().getInnerContainer();
        mInnerContainer.setCoreType(getCoreType());
        return mInnerContainer;
    }

    @Override
    protected void onInnerViewInitialized() {
        super.onInnerViewInitialized();
        // Called before the bridge is set up, so the values below go to the reattached content.
        getInnerView().reattachWebContent();
        MraidBridge bridge = getInnerView().getMraidBridge();
        // Placement, state, max size and screen size are set before the forced update, so the
        // creative receives them.
        bridge.setPlacementType(getDefaultPlacementType());
        bridge.changeState(getDefaultState());
        bridge.changeMaxSize(getMaxSize());
        bridge.changeScreenSize(getFullScreenSize());
        bridge.forceSettingUpdate(MraidBridge.getDefaultSettingsWithAppend(7));
        if (!getInnerView().getCurrentWebView().isMraid()) show();
    }

    @Override
    public void onContentReady() {
        show();
    }

    private void show() {
        // Guards against onContentReady arriving after the non-MRAID path has already shown the
        // ad, which would fire onAdShown twice.
        if (isShown) return;
        isShown = true;
        setVisibility(VISIBLE);
        middleContainer.setVisibility(VISIBLE);
        getInnerView().setVisibility(VISIBLE);
        if (mExtraParams.getBoolean("INNER_SHOW_ANIMATION", false)) {
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            // Fades from fully transparent to opaque over 300 ms, applied only to middleContainer.
            fadeIn.setDuration(300);
            middleContainer.startAnimation(fadeIn);
        }
        if (interstitialListener != null) interstitialListener.onAdShown();
    }

    @Override
    public void onMraidClose() {
        // Only notifies the listener; closing the view is left to the listener.
        if (interstitialListener != null) interstitialListener.onAdClose();
    }

    /** Only an MRAID creative may hide the SDK's close button. */
    @Override
    public void onMraidUseCustomClose(boolean useCustomClose) {
        if (getInnerView().getCurrentWebView().isMraid()) getInnerView().onUseCustomClose(useCustomClose);
    }

    @Override
    public void onMraidExpand(String url, ExpandProperties properties) {
        // Expand is refused with an MRAID error event; the ad stays as it is.
        getInnerView().getCurrentWebView().fireErrorEvent(MraidCommandFactory.MraidJavascriptCommand.EXPAND, "An interstitial can not be expanded.");
    }

    /** The interstitial's container is used up: it leaves the holder and is destroyed. */
    @Override
    public void destroy() {
        super.destroy();
        AdApplicationService service = ((AdApplicationService.ServiceListener) mContext.getApplicationContext()).getAdService();
        if (mInnerContainer != null) {
            // The holder is cleared only if it still holds this container, so a container stored
            // there later is not dropped.
            if (service.getInnerContainer() == mInnerContainer) service.setInnerContainer(null);
            mInnerContainer.destroy();
        }
    }

    @Override
    protected AdformEnum.CoreType getCoreType() {
        return AdformEnum.CoreType.INTERSTITIAL;
    }

    @Override
    public AdformEnum.State getDefaultState() {
        // Together with the placement below, these are the values onInnerViewInitialized pushes to
        // the bridge.
        return AdformEnum.State.DEFAULT;
    }

    @Override
    public AdformEnum.PlacementType getDefaultPlacementType() {
        return AdformEnum.PlacementType.INTERSTITIAL;
    }
}
