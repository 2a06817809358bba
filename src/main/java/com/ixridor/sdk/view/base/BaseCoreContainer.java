/*
 * Hosts one inner container and mediates between it, the Android view lifecycle and the
 * full-screen activity. attachInnerView wires the container's error, base and MRAID listeners to
 * this object, then calls the onInnerViewInitialized hook that subclasses extend; subclasses may
 * also override getInnerView to supply the container. Screen size, full screen size, screen gap
 * and max size are computed together by resetScreenDimens on the first read of any of them and
 * cached afterwards. MRAID expand and resize build a geometry bundle and pass it to expandToTop,
 * which records the new state and expand type; onSaveInstanceState keeps those across recreation.
 */
package com.ixridor.sdk.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.interfaces.AdErrorListener;
import com.ixridor.sdk.mraid.AdService;
import com.ixridor.sdk.mraid.MraidCommandFactory;
import com.ixridor.sdk.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.receivers.ExpandOneBCReceiver;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.MraidBridge;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.entities.ExpandProperties;
import com.ixridor.sdk.utils.entities.ResizeProperties;
import com.ixridor.sdk.utils.entities.ViewCoords;
import com.ixridor.sdk.utils.managers.AdVisibilityUpdater;
import com.ixridor.sdk.view.AdView;
import com.ixridor.sdk.view.CoreExpandViewOne;
import com.ixridor.sdk.view.CoreResizeView;
import com.ixridor.sdk.view.CoreTopView;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Host of one inner container (web view and MRAID bridge): lifecycle, screen geometry, visibility
 * reporting, the ad service hooks and the MRAID commands. Its expand and resize package the
 * geometry into the "WEB_EXTRA" bundle and move the inner container into AdActivity.
 */
public abstract class BaseCoreContainer extends RelativeLayout implements BaseInnerContainer.BaseListener, MraidBridge.MraidListener, MraidBridge.CoreBridgeListener {
    /** Extras key of the url a two-part expand loads. */
    public static final String INNER_EXPAND_URL = "INNER_EXPAND_URL";

    /**
     * Static and overwritten by every constructor with its context's density, so all instances
     * share the value from the most recent one.
     */
    public static float sDeviceDensity;

    protected Context mContext;
    protected BaseInnerContainer mInnerContainer;
    protected Bundle mExtraParams;
    protected String uniqueId;
    protected Dimen maxSize;
    /**
     * Changed by expandToTop and by onRestoreInstanceState; a fresh container starts as DEFAULT
     * with an UNDEFINED expand type.
     */
    protected AdformEnum.State mCurrentState = AdformEnum.State.DEFAULT;
    protected AdformEnum.ExpandType mCurrentExpandType = AdformEnum.ExpandType.UNDEFINED;
    protected AdformEnum.OrientationType lastOrientation = AdformEnum.OrientationType.UNDEFINED;
    protected AdService mAdService;
    protected MraidDeviceIdProperty mDeviceId;
    protected AdSize adSize;
    protected String mRetainFragmentTag;
    protected ExpandOneBCReceiver mExpandOneReceiver;
    protected boolean isDebugMode;
    protected boolean isInListview;
    protected boolean isDestroyed;
    protected boolean isAnimating;
    protected AdListener mListener;
    protected AdErrorListener mErrorListener;

    private int masterTagId;
    private Dimen screenSize;
    private Dimen fullScreenSize;
    /**
     * Not a size: it holds this view's x and y on screen.
     */
    private Dimen screenGap;
    private AdVisibilityUpdater adVisibilityUpdater;

    public interface AdListener {
        void onAdLoadSuccess();

        void onAdLoadFail(String error);
    }

    /** The size can be given in layout xml as ad_width and ad_height (dp). */
    public BaseCoreContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        // Reads ad_width and ad_height with no namespace. ad_width 320 with ad_height 50 gives
        // AdSize(320, 50); if either is 0 or missing, adSize stays null and validation reports
        // ERROR_AD_SIZE_NULL.
        this(context, attrs, defStyleAttr, null, null);
        if (attrs != null) {
            int width = attrs.getAttributeIntValue(null, "ad_width", 0);
            int height = attrs.getAttributeIntValue(null, "ad_height", 0);
            if (width > 0 && height > 0) adSize = new AdSize(width, height);
        }
    }

    public BaseCoreContainer(Context context, AttributeSet attrs, int defStyleAttr, BaseInnerContainer innerView, Bundle extras) {
        super(context, attrs, defStyleAttr);
        sDeviceDensity = context.getResources().getDisplayMetrics().density;
        mContext = context;
        mExtraParams = extras;
        // A null innerView leaves mInnerContainer unset, so an overridden getInnerView can supply
        // one.
        if (innerView != null) mInnerContainer = innerView;
    }

    public BaseInnerContainer getInnerView() {
        return mInnerContainer;
    }

    public BaseCoreContainer getView() {
        return this;
    }

    public void setAnimating(boolean isAnimating) {
        this.isAnimating = isAnimating;
    }

    public void setListener(AdListener listener) {
        mListener = listener;
    }

    public void attachInnerView() {
        BaseInnerContainer innerView = getInnerView();
        // An Android view can have only one parent, so the container is removed from its current
        // parent before it is added here.
        if (innerView.getParent() != null) ((ViewGroup) innerView.getParent()).removeView(innerView);
        innerView.setErrorListener(mErrorListener);
        innerView.setBaseListener(this);
        // The bridge's listeners are set before adding and initializing, so callbacks from then on
        // reach this container.
        innerView.getMraidBridge().setMraidListener(this);
        innerView.getMraidBridge().setCoreBridgeListener(this);
        addView(innerView, getInnerViewLayoutParams());
        // Runs last, so subclass setup sees a fully wired and attached container.
        onInnerViewInitialized();
    }

    /**
     * Takes the inner container out of this container only (directly, or out of the layout this
     * holds it in); once it has moved to another container it stays. It is never destroyed here.
     */
    public void detatchInnerView() {
        ViewParent parent = mInnerContainer != null ? mInnerContainer.getParent() : null;
        // Matches the container as a direct child or one layout level down; any other parent is
        // left alone.
        if (parent == this || (parent != null && parent.getParent() == this)) {
            ((ViewGroup) parent).removeView(mInnerContainer);
        }
    }

    protected void onInnerViewInitialized() {
    }

    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract AdformEnum.CoreType getCoreType();

    public abstract AdformEnum.State getDefaultState();

    public abstract AdformEnum.PlacementType getDefaultPlacementType();

    @Override
    public void onContentRender(boolean isRestoring) {
    }

    public void onResume() {
        // Needs an inner container that has a current web view.
        if (mInnerContainer != null) mInnerContainer.getCurrentWebView().onResume();
        // The orientation is recorded on both resume and pause.
        lastOrientation = getCurrentOrientation();
    }

    public void onPause() {
        if (mInnerContainer != null) mInnerContainer.getCurrentWebView().onPause();
        lastOrientation = getCurrentOrientation();
    }

    /** Stops reporting; a handed-over inner container lives on. */
    public void destroy() {
        isDestroyed = true;
        // The updater may never have been created if nothing asked for it.
        if (adVisibilityUpdater != null) adVisibilityUpdater.destroy();
        // Later load failures are still logged but no longer reach a listener.
        mListener = null;
    }

    protected AdVisibilityUpdater getAdVisibilityUpdater() {
        if (adVisibilityUpdater == null) {
            // Created once on first request; the listener forwards visibility to changeVisibility
            // and reads isAnimating live, so later setAnimating calls take effect.
            adVisibilityUpdater = new AdVisibilityUpdater(new AdVisibilityUpdater.Listener() {
                @Override
                public void changeVisibility(boolean isVisible) {
                    BaseCoreContainer.this.changeVisibility(isVisible);
                }

                @Override
                public boolean isAnimating() {
                    return isAnimating;
                }
            });
        }
        return adVisibilityUpdater;
    }

    /** Tells the creative whether it is viewable. */
    protected void changeVisibility(boolean isVisible) {
        // Does nothing until an inner container exists.
        if (mInnerContainer != null) mInnerContainer.getMraidBridge().changeViewable(isVisible);
    }

    /** Screen sizes, and the gap: where this view sits on screen, the frame ViewCoords uses. */
    protected void resetScreenDimens() {
        screenSize = Utils.pullScreenSize(mContext);
        fullScreenSize = Utils.pullFullScreenSize(mContext);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // If the view sits 75 px below the top of the screen, for example, the gap is Dimen(0,
        // 75).
        screenGap = new Dimen(location[0], location[1]);
        // Max size starts as a copy of the screen size, so later changes to one leave the other
        // alone.
        maxSize = new Dimen(screenSize);
    }

    protected Dimen getScreenSize() {
        // All four fields are set together, so the first getter that finds its field null computes
        // them all.
        if (screenSize == null) resetScreenDimens();
        return screenSize;
    }

    @Override
    public Dimen getFullScreenSize() {
        if (fullScreenSize == null) resetScreenDimens();
        return fullScreenSize;
    }

    protected Dimen getScreenGap() {
        if (screenGap == null) resetScreenDimens();
        return screenGap;
    }

    @Override
    public Dimen getMaxSize() {
        if (maxSize == null) resetScreenDimens();
        return maxSize;
    }

    protected AdformEnum.OrientationType getCurrentOrientation() {
        // Any other configuration value maps to UNDEFINED.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return AdformEnum.OrientationType.PORTRAIT;
            case Configuration.ORIENTATION_LANDSCAPE:
                return AdformEnum.OrientationType.LANDSCAPE;
            default:
                return AdformEnum.OrientationType.UNDEFINED;
        }
    }

    protected boolean isOrientationChanging() {
        // False whenever the context is not an Activity.
        return mContext instanceof Activity && ((Activity) mContext).isChangingConfigurations();
    }

    /** Whether an ad of this app is in the full-screen activity now. */
    protected boolean isExpanded() {
        // Asks the application's shared ad service, so the answer covers every container in the
        // app, not only this one.
        return ((AdApplicationService.ServiceListener) mContext.getApplicationContext()).getAdService().isExpanded();
    }

    protected boolean areLayoutParamersValid() {
        String widthError = isLayoutParameterValid("width");
        String heightError = isLayoutParameterValid("height");
        if (widthError != null) Utils.e(widthError);
        // Both sides are always checked. When both errors are the same message, such as a null
        // size, it is logged once. The result is true only when both checks pass.
        if (heightError != null && !heightError.equals(widthError)) Utils.e(heightError);
        return widthError == null && heightError == null;
    }

    /** Null when the ad size's width or height fits the screen, else the error. */
    protected String isLayoutParameterValid(String parameter) {
        if (adSize == null) return AdView.ERROR_AD_SIZE_NULL;
        // Any parameter other than "width" checks the height. The ad size in px is compared with
        // the screen size, so an ad exactly as wide as the screen passes.
        boolean fits = "width".equals(parameter) ? adSize.getWidthInPx() <= getScreenSize().width : adSize.getHeightInPx() <= getScreenSize().height;
        return fits ? null : AdView.ERROR_AD_SIZE_TOO_LARGE;
    }

    public int getMasterTagId() {
        return masterTagId;
    }

    public void setMasterTagId(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setInListview(boolean isInListview) {
        this.isInListview = isInListview;
    }

    protected String generateUniqueId() {
        // The identity hash code written in hex.
        return Integer.toHexString(System.identityHashCode(this));
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    protected void onAdLoadFail(String error) {
        Utils.e(error);
        if (mListener != null) mListener.onAdLoadFail(error);
    }

    /** Requests the impression url once, off the main thread; a null url is skipped. */
    public void loadImpression(final String url) {
        if (url == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Reading the response code sends the request; the body is not read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    // Any failure, including a malformed url, is logged and never reaches the
                    // caller.
                    Utils.e("Impression failed: " + e.getMessage());
                }
            }
        }).start();
    }

    protected void startService() {
    }

    protected void resumeService() {
    }

    protected void pauseService() {
    }

    protected void stopService() {
    }

    /** Reads the device id off the main thread, then runs the runnable on the main thread. */
    protected void initDeviceIdWithRunnable(final Runnable then) {
        // Bound to the main looper, so the runnable runs on the main thread whichever thread calls
        // this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Written from the worker thread.
                    mDeviceId = MraidDeviceIdProperty.createWithDeviceId(mContext);
                } catch (Exception e) {
                    Utils.e(e.getMessage());
                }
                // Posted even when reading the id failed, leaving mDeviceId as it was.
                handler.post(then);
            }
        }).start();
    }

    private Point getScreenLocation() {
        int[] location = new int[2];
        // Measures the inner container, not this outer layout.
        getInnerView().getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    @Override
    public void onMraidResize(ResizeProperties properties) throws AdParameterException {
        // Uses the inner container's location and size with the screen and max sizes. A builder
        // error propagates to the caller, unlike in expand, which reports it to the creative.
        Bundle bundle = CoreResizeView.buildResizeProperties(properties, getScreenLocation(),
                new Dimen(getInnerView().getWidth(), getInnerView().getHeight()), getScreenSize(), getMaxSize(), true);
        bundle.putSerializable(CoreResizeView.INNER_RESIZED_PROPERTIES, properties);
        expandToTop(bundle, BaseActivityController.Type.RESIZE, getInnerView());
    }

    @Override
    public void onMraidExpand(String url, ExpandProperties properties) {
        try {
            Bundle bundle = CoreExpandViewOne.buildExpandProperties(properties, url, getScreenLocation(),
                    new Dimen(getInnerView().getWidth(), getInnerView().getHeight()), getScreenSize(),
                    new Dimen(getInnerView().getCurrentWebView().getWidth(), getInnerView().getCurrentWebView().getHeight()));
            MraidBridge bridge = getInnerView().getMraidBridge();
            // The bridge's default position and size travel together as one ViewCoords.
            bundle.putSerializable(CoreTopView.INNER_DEFAULT_POSITION, ViewCoords.createViewCoord(bridge.getDefaultPosition(), bridge.getDefaultDimen()));
            // Stored only when the creative passed a url; CoreExpandViewTwo reads it from here.
            if (url != null) bundle.putString(INNER_EXPAND_URL, url);
            expandToTop(bundle, BaseActivityController.Type.EXPAND, getInnerView());
        } catch (AdParameterException e) {
            // A failed build becomes an MRAID error event for expand, so nothing is thrown.
            getInnerView().getCurrentWebView().fireErrorEvent(MraidCommandFactory.MraidJavascriptCommand.EXPAND, e.getMessage());
        }
    }

    /**
     * Starts AdActivity for the bundle. A one-part expand and a resize hand the inner container to
     * the application's holder; a two-part expand keeps it here. The container is detached later,
     * when the activity reports its start.
     */
    protected void expandToTop(final Bundle bundle, final BaseActivityController.Type type, BaseInnerContainer innerView) {
        // Every type other than RESIZE counts as EXPANDED.
        mCurrentState = type == BaseActivityController.Type.RESIZE ? AdformEnum.State.RESIZED : AdformEnum.State.EXPANDED;
        // A bundle without an expand type yields UNDEFINED, which takes the holder path below.
        mCurrentExpandType = AdformEnum.ExpandType.parseType(bundle.getInt(CoreTopView.INNER_EXPAND_TYPE, AdformEnum.ExpandType.UNDEFINED.getValue()));
        if (mCurrentExpandType != AdformEnum.ExpandType.TWO_PART) {
            AdApplicationService service = ((AdApplicationService.ServiceListener) mContext.getApplicationContext()).getAdService();
            // The holder must hold the container before the activity starts, so the activity can
            // take it from there.
            service.setInnerContainer(innerView);
            service.setExpanded(true);
        }
        AdActivity.startActivity(mContext, new BaseActivityController.ActivityCreationInterface() {
            @Override
            public BaseActivityController.Type getControllerType() {
                return type;
            }

            @Override
            public Intent fillIntentData(Intent intent) {
                intent.putExtra("WEB_EXTRA", bundle);
                // The unique id goes with the bundle so the activity can be tied back to this
                // container.
                intent.putExtra(BaseActivityController.BUNDLE_ACTIVITY_UNIQUE_ID, uniqueId);
                return intent;
            }
        });
    }

    /** MRAID setOrientationProperties: a forced orientation, else locked to the current one or free. */
    @Override
    public void onMraidSetOrientation(boolean isLocked, AdformEnum.ForcedOrientation forcedOrientation) {
        // Orientation can only be requested on an Activity; otherwise the call does nothing.
        if (!(mContext instanceof Activity)) return;
        // A forced PORTRAIT or LANDSCAPE wins over isLocked. With any other forced value, locked
        // gives SCREEN_ORIENTATION_LOCKED and unlocked gives SCREEN_ORIENTATION_UNSPECIFIED.
        int orientation = forcedOrientation == AdformEnum.ForcedOrientation.PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : forcedOrientation == AdformEnum.ForcedOrientation.LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : isLocked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        ((Activity) mContext).setRequestedOrientation(orientation);
    }

    /** Keeps the ids and states a recreated banner needs to find its retained container. */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // The view's own saved state is nested under "SUPER" and unwrapped again on restore.
        state.putParcelable("SUPER", super.onSaveInstanceState());
        state.putString("UNIQUE_ID", uniqueId);
        state.putString("RETAIN_TAG", mRetainFragmentTag);
        state.putSerializable("STATE", mCurrentState);
        state.putSerializable("EXPAND_TYPE", mCurrentExpandType);
        // Creates the visibility updater if none exists yet, so its state is always saved.
        state.putBundle("VISIBILITY", getAdVisibilityUpdater().saveState());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state is the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle) state;
        uniqueId = bundle.getString("UNIQUE_ID");
        mRetainFragmentTag = bundle.getString("RETAIN_TAG");
        mCurrentState = (AdformEnum.State) bundle.getSerializable("STATE");
        mCurrentExpandType = (AdformEnum.ExpandType) bundle.getSerializable("EXPAND_TYPE");
        getAdVisibilityUpdater().restoreState(bundle.getBundle("VISIBILITY"));
        // The parent class gets back exactly the state it saved, not the outer bundle.
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
    }
}
