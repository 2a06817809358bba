/*
 * Shows an inline banner ad whose inner ad container survives activity recreation: outside a list
 * view it is held by a retained fragment, and inside one it stays in a field. An ad service is
 * observed, and its results arrive in update(), which either renders content or reports a failure;
 * rendered content slides in from below through a single animation manager. While the view is
 * attached, four broadcast receivers keyed by uniqueId move the inner container out to an expand
 * or resize screen and take it back, then restore banner defaults. Loading needs two steps: loadAd
 * records the request, and the service starts only once onResume has run (afterReturn), which
 * forceLoadAd does in one call.
 */
package com.ixridor.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.mraid.AdService;
import com.ixridor.sdk.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.app.entities.entities.AdServingEntity;
import com.ixridor.sdk.network.base.ito.network.NetworkError;
import com.ixridor.sdk.network.base.ito.observable.ObservableService;
import com.ixridor.sdk.persistence.RetainFragment;
import com.ixridor.sdk.receivers.ExpandOneBCReceiver;
import com.ixridor.sdk.receivers.ExpandTwoBCReceiver;
import com.ixridor.sdk.receivers.GeneralActivityReceiver;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;
import com.ixridor.sdk.receivers.ResizeActivityReceiver;
import com.ixridor.sdk.receivers.ResizeBannerBCReceiver;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.MraidBridge;
import com.ixridor.sdk.utils.NetworkConnectionUtils;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.entities.ExpandProperties;
import com.ixridor.sdk.utils.entities.ResizeProperties;
import com.ixridor.sdk.utils.entities.ViewCoords;
import com.ixridor.sdk.utils.managers.AdPositionUpdater;
import com.ixridor.sdk.utils.managers.AdVisibilityUpdater;
import com.ixridor.sdk.utils.managers.animation.BaseAnimationManager;
import com.ixridor.sdk.utils.managers.animation.SingleAnimationManager;
import com.ixridor.sdk.view.base.BaseCoreContainer;
import com.ixridor.sdk.view.base.BaseInnerContainer;
import com.ixridor.sdk.view.inner.FlipInnerView;

import java.util.Observable;
import java.util.Observer;

public class AdView extends BaseCoreContainer implements Observer, BaseAnimationManager.AnimatingWidgetProperties, BaseAnimationManager.AnimatingWidgetCallbacks, AdService.AdServiceBinder {

    public static final String ERROR_AD_SIZE_NULL = "Have you set AdSize ? This also can be done in xml layout by setting \"ad_width\" and \"ad_height\".";
    public static final String ERROR_AD_SIZE_TOO_LARGE = "AdSize does not fit screen size!";

    /**
     * Returned from getAnimationDelay as the delay for the slide-in and slide-out animation.
     */
    private static final int SHOW_HIDE_ANIMATION_DELAY = 300;

    /**
     * Set by each expand or resize end callback; the next onResume then pushes the extended
     * settings set to the bridge and clears the flag.
     */
    private boolean isAfterClose = false;
    /**
     * Set when an interstitial ends or a receiver reports it; the next onResume skips
     * attachInnerView for that one pass and then clears the flag.
     */
    private boolean shouldNotReattach = false;
    /**
     * Becomes true at the end of onResume's main branch; before that, loadAd only records the
     * request.
     */
    private boolean afterReturn = false;
    /**
     * Records that a load was requested, by loadAd or setInListview; nothing in this class resets
     * it.
     */
    private boolean inLoad = false;
    /**
     * Keeps loadAd from delivering the debug ad more than once.
     */
    private boolean afterDebugLoad = false;

    /**
     * Created in onInnerViewInitialized and set to null by destroy.
     */
    private SingleAnimationManager mAnimationManager;
    private ExpandTwoBCReceiver mExpandTwoReceiver;
    private InterstitialBCReceiver mInterstitialReceiver;
    private ResizeBannerBCReceiver mResizeReceiver;
    /**
     * Fragment added to the activity content that keeps the inner container and the expand
     * placeholder across activity recreation; it is only looked up when the view is not in a list
     * view.
     */
    protected RetainFragment mRetainFragment;
    /**
     * Created by attachInnerView and destroyed by detatchInnerView and destroy, so it exists only
     * while the inner container is attached.
     */
    protected AdPositionUpdater mAdPositionUpdater;

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Delegates through the two-argument constructor to the three-argument one with style 0.
     */
    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Indicates that an ad should be loaded.<br>
     * The ad service is only started or resumed after the view has been resumed
     * and while it is in the default state; in debug mode a debug ad is shown instead.
     */
    public void loadAd() {
        inLoad = true;
        // The service is started or resumed here only if onResume has already run, the view is not
        // in debug mode, the view is in the default state and a service exists; otherwise onResume
        // starts it later because inLoad is now set.
        if (afterReturn && !isDebugMode && mCurrentState == AdformEnum.State.DEFAULT && mAdService != null) {
            // A stopped service is started, which may first fetch the device id; any other status
            // is resumed.
            if (mAdService.getStatus() == ObservableService.Status.STOPPED) {
                startService();
            } else {
                resumeService();
            }
        }

        // inLoad is already true here, so this branch only needs debug mode, a previous onResume
        // and no earlier debug load.
        if (afterReturn && isDebugMode && inLoad && !afterDebugLoad) {
            if (!getInnerView().isLoadedMoreThanOnce() && !isExpanded()) {
                // Feeds a locally formed debug serving into update as if the service had delivered
                // it; this is skipped once content has loaded more than once or while expanded.
                update(null, Utils.formDebugAdServing(getMasterTagId()));
                afterDebugLoad = true;
            }
        }
    }

    public void forceLoadAd() {
        // Running onResume first sets afterReturn, so the loadAd that follows can start the
        // service at once instead of waiting for the host to resume the view.
        if (!afterReturn) onResume();
        loadAd();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Generated once and kept across reattachment; each receiver returns it from getUniqueId,
        // and outgoing broadcasts carry it.
        if (uniqueId == null) uniqueId = generateUniqueId();

        // Only the end of an interstitial matters here: it stops the next onResume from
        // reattaching the inner container.
        mInterstitialReceiver = new InterstitialBCReceiver(new InterstitialBCReceiver.InterstitialBCListener() {
            @Override public void onInterstitialStart() {
            }

            @Override public void onInterstitialEnd() {
                shouldNotReattach = true;
            }
        });
        // Receivers are registered on every attach and unregistered in onDetachedFromWindow, so
        // attach and detach calls must pair.
        mContext.registerReceiver(mInterstitialReceiver, new IntentFilter("com.ixridor.app.INTERSTITIAL_RECEIVER"));


        // One-part expand: at the start the inner container is detached from this banner, and at
        // the end it is taken back from the application's ad service.
        mExpandOneReceiver = new ExpandOneBCReceiver(new ExpandOneBCReceiver.ExpandBCListener() {
            @Override public void onShouldNotReattach() {
                shouldNotReattach = true;
            }

            @Override public void onExpandEnd() {
                isAfterClose = true;
                // get inner window from ad service
                AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) mContext.getApplicationContext();
                mInnerContainer = serviceListener.getAdService().getInnerContainer();
                // Clears the shared service's reference and expanded flag, so the container is
                // owned by this banner again.
                serviceListener.getAdService().setInnerContainer(null);
                serviceListener.getAdService().setExpanded(false);
                // detatchInnerView cleared the fragment's container, so retainInnerView stores the
                // container just taken back in the fragment and returns it; in a list view it
                // returns the field unchanged.
                mInnerContainer = retainInnerView();
                // Drops the snapshot placeholder that expandToTop stored while the ad was away.
                if (!isInListview) mRetainFragment.setPlaceHolder(null);
                getAdVisibilityUpdater().setViewStateVisible();
                // Returns the bridge to banner defaults: positions reset, inline placement and
                // default state, so the ad reports itself as collapsed.
                getInnerView().getMraidBridge().resetAllPositions();
                getInnerView().setCoreType(getCoreType());
                getInnerView().getMraidBridge().setPlacementType(getDefaultPlacementType());
                getInnerView().getMraidBridge().changeState(getDefaultState());
                getInnerView().setVisibility(View.VISIBLE);
                mCurrentState = AdformEnum.State.DEFAULT;
                mCurrentExpandType = AdformEnum.ExpandType.UNDEFINED;
                // In a list view onResume is called directly; because the state is DEFAULT again,
                // it reattaches and repositions the container.
                if (isInListview) onResume();
            }

            @Override public void onExpandStart() {
                detatchInnerView();
            }

            @Override public String getUniqueId() {
                return uniqueId;
            }
        });
        mContext.registerReceiver(mExpandOneReceiver, new IntentFilter("com.ixridor.app.EXPAND_ONE_RECEIVER"));


        // Two-part expand: the inner container stays in this banner, so the end callback only
        // clears the service state and restores the defaults without fetching a container back.
        mExpandTwoReceiver = new ExpandTwoBCReceiver(new ExpandTwoBCReceiver.ExpandBCListener() {
            @Override public void onShouldNotReattach() {
                shouldNotReattach = true;
            }

            @Override public void onExpandEnd() {
                isAfterClose = true;
                if (!isInListview) mRetainFragment.setPlaceHolder(null);
                AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) mContext.getApplicationContext();
                serviceListener.getAdService().setInnerContainer(null);
                serviceListener.getAdService().setExpanded(false);
                getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_SUCCESSFUL);
                getInnerView().getMraidBridge().resetAllPositions();
                getInnerView().setCoreType(getCoreType());
                getInnerView().getMraidBridge().setPlacementType(getDefaultPlacementType());
                getInnerView().getMraidBridge().changeState(getDefaultState());
                getInnerView().setVisibility(View.VISIBLE);
                mCurrentState = AdformEnum.State.DEFAULT;
                mCurrentExpandType = AdformEnum.ExpandType.UNDEFINED;
                if (isInListview) onResume();
            }

            @Override public void onExpandStart() {
                // Reports this banner's current on-screen coordinates to the activity side.
                mContext.sendBroadcast(GeneralActivityReceiver.create(uniqueId, GeneralActivityReceiver.commandBackgroundPosition(ViewCoords.createViewCoord(AdView.this))));
            }

            @Override public String getUniqueId() {
                return uniqueId;
            }
        });
        mContext.registerReceiver(mExpandTwoReceiver, new IntentFilter("com.ixridor.app.EXPAND_TWO_RECEIVER"));


        // Resize works like one-part expand, with an extra bitmap snapshot that covers the
        // banner's area while the real container is moved out.
        mResizeReceiver = new ResizeBannerBCReceiver(new ResizeBannerBCReceiver.ResizeBannerBCListener() {
            @Override public void onResizeEnd() {
                isAfterClose = true;
                AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) mContext.getApplicationContext();
                mInnerContainer = serviceListener.getAdService().getInnerContainer();
                serviceListener.getAdService().setInnerContainer(null);
                serviceListener.getAdService().setExpanded(false);
                ImageView iv = new ImageView(mContext);
                addView(iv);
                mInnerContainer = retainInnerView();
                // The container may have been moved while resized, so its offset is reset to the
                // banner's top-left corner.
                if (mInnerContainer != null) {
                    mInnerContainer.setX(0);
                    mInnerContainer.setY(0);
                }
                getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_SUCCESSFUL);
                getInnerView().getMraidBridge().resetAllPositions();
                getInnerView().setCoreType(getCoreType());
                getInnerView().getMraidBridge().setPlacementType(getDefaultPlacementType());
                getInnerView().getMraidBridge().changeState(getDefaultState());
                getInnerView().setVisibility(View.VISIBLE);
                mCurrentState = AdformEnum.State.DEFAULT;
                mCurrentExpandType = AdformEnum.ExpandType.UNDEFINED;
                // The snapshot stays over the banner for 200 ms after the container is restored,
                // and is then removed by its tag.
                postDelayed(new Runnable() {
                    @Override public void run() {
                        View icv = findViewWithTag("RESIZE_MOCKUP");
                        if (icv != null) removeView(icv);
                    }
                }, 200);
                // In a list view onResume is called directly to reattach and reposition the
                // container.
                if (isInListview) onResume();
            }

            @Override public void onResizeStart() {
                detatchInnerView();
            }

            @Override public void onRemoveMock() {
                View icv = findViewWithTag("RESIZE_MOCKUP");
                if (icv != null) removeView(icv);
            }

            @Override public void onAddMock(Bitmap mockedUpBitmap) {
                // A null bitmap adds nothing; otherwise the snapshot is sized to the bitmap and
                // tagged so onRemoveMock and onResizeEnd can find it.
                if (mockedUpBitmap != null) {
                    RelativeLayout.LayoutParams blankParams = new RelativeLayout.LayoutParams(mockedUpBitmap.getWidth(), mockedUpBitmap.getHeight());
                    ImageView mockView = new ImageView(mContext);
                    mockView.setImageBitmap(mockedUpBitmap);
                    mockView.setTag("RESIZE_MOCKUP");
                    addView(mockView, blankParams);
                }
            }

            @Override public String getUniqueId() {
                return uniqueId;
            }
        });
        mContext.registerReceiver(mResizeReceiver, new IntentFilter("com.ixridor.app.RESIZE_RECEIVER"));

        //notify that resize mock views can be attached to this view
        mContext.sendBroadcast(ResizeActivityReceiver.create(uniqueId, ResizeActivityReceiver.commandBackgroundAttach()));
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change broadcasts the new coordinates so the activity side stays in step with
        // this banner.
        mContext.sendBroadcast(GeneralActivityReceiver.create(uniqueId, GeneralActivityReceiver.commandBackgroundPosition(ViewCoords.createViewCoord(this))));
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // These four receivers are created in onAttachedToWindow and must be unregistered from the
        // same context.
        mContext.unregisterReceiver(mExpandOneReceiver);
        mContext.unregisterReceiver(mExpandTwoReceiver);
        mContext.unregisterReceiver(mResizeReceiver);
        mContext.unregisterReceiver(mInterstitialReceiver);
    }

    @Override public void detatchInnerView() {
        // Clearing the fragment's reference means the next retainInnerView call stores whatever
        // mInnerContainer holds at that time.
        if (mRetainFragment != null) mRetainFragment.setInnerContainer(null);
        if (mAdPositionUpdater != null) mAdPositionUpdater.destroy();
        mAdPositionUpdater = null;
        super.detatchInnerView();
    }

    @Override public void attachInnerView() {
        super.attachInnerView();
        // A fresh position updater is bound to the current bridge and visibility updater on every
        // attach.
        mAdPositionUpdater = new AdPositionUpdater(mContext, this, getInnerView().getMraidBridge(), getAdVisibilityUpdater(), false);
    }

    @Override public void onResume() {
        // A list-view banner needs a view id; without one it is hidden and the rest of resuming is
        // skipped.
        if (isInListview && getId() == View.NO_ID) {
            setVisibility(GONE);
            Utils.e("When view is in ListView its MANDATORY to have a unique ID!");
        } else if (!isInListview || !isExpanded()) {
            areLayoutParamersValid();
            // The first call outside a list view may create and commit a retained fragment.
            mInnerContainer = retainInnerView();
            // A placeholder left by expandToTop before recreation is put back into this view until
            // the expand ends.
            if (!isInListview && mRetainFragment.getPlaceHolder() != null) {
                addView(mRetainFragment.detachAndGetPlaceHoler());
            }
            //get inner view and update dimens and position
            if (mCurrentState == AdformEnum.State.DEFAULT) {
                // Position tracking is rebuilt from scratch: the updater is reset, initialised and
                // set to check the position itself.
                if (!shouldNotReattach) attachInnerView();
                resetScreenDimens();
                getInnerView().getMraidBridge().resetAllPositions();
                mAdPositionUpdater.reset();
                mAdPositionUpdater.init();
                mAdPositionUpdater.autoCheckPosition();
                // after closing, push the default settings plus extra ones to the browser
                if (isAfterClose) {
                    getInnerView().getMraidBridge().forceSettingUpdate(MraidBridge.getDefaultSettingsWithAppend(7));
                } else {
                    // screen settings are updated only if the orientation changed
                    if (lastOrientation != AdformEnum.OrientationType.UNDEFINED && lastOrientation != getCurrentOrientation()) {
                        getInnerView().getMraidBridge().forceSettingUpdate(0, 1, 2, 3);
                    } else {
                        getInnerView().getMraidBridge().forceSettingUpdate();
                    }
                }
            }
            super.onResume();
            // Visibility is reported to the ad as app-visible only in the default state.
            if (mCurrentState == AdformEnum.State.DEFAULT) getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.AppVisibilityState.APP_VISIBLE);
            afterReturn = true;
            //restore ad service
            if (!isDebugMode && inLoad && mCurrentState == AdformEnum.State.DEFAULT && mAdService.getStatus() == ObservableService.Status.STOPPED) {
                startService();
            }
            if (mAdService.getStatus() == ObservableService.Status.PAUSED) {
                resumeService();
            }
            // Before the first load the banner is collapsed and the inner view invisible;
            // onContentRender later slides it in.
            if (!getInnerView().isLoadedMoreThanOnce()) {
                if (!isExpanded()) setVisibility(View.GONE);
                getInnerView().setVisibility(INVISIBLE);
            }

            if (isDebugMode && inLoad && !getInnerView().isLoadedMoreThanOnce()) {
                // In debug mode the debug ad is delivered here too, once a load is requested and
                // content has not loaded more than once.
                if (!isExpanded()) update(null, Utils.formDebugAdServing(getMasterTagId()));
            }
            // Both flags apply to a single resume only.
            isAfterClose = false;
            shouldNotReattach = false;
        }
    }

    @Override public void onPause() {
        // A list-view banner without an id was never resumed, so pausing it is skipped as well.
        if (!isInListview || getId() != NO_ID) {
            if(mAdPositionUpdater != null) mAdPositionUpdater.disconnectListeners();
            super.onPause();
            // The app-hidden state is not reported during an orientation change, because the view
            // is about to come back.
            if (mCurrentState == AdformEnum.State.DEFAULT && !isOrientationChanging()) getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.AppVisibilityState.APP_HIDDEN);
            pauseService();
        }
    }

    @Override protected void onInnerViewInitialized() {
        mAnimationManager = new SingleAnimationManager(this, new SingleAnimationManager.AnimationProperties() {
            @Override public Animation getCollapseAnimation() {
                // The collapse slides the inner view down by its own height; with a height of 50
                // it moves from y 0 to y 50, and expanding runs the reverse.
                return new TranslateAnimation(0, 0, 0, AdView.this.getHeight());
            }

            @Override public Animation getExpandAnimation() {
                return new TranslateAnimation(0, 0, AdView.this.getHeight(), 0);
            }

            @Override public int getAnimationDuration() {
                return BaseAnimationManager.DEFAULT_DURATION;
            }

            @Override public int getAnimationDelay() {
                return SHOW_HIDE_ANIMATION_DELAY;
            }

            @Override public View getViewToAnimate() {
                return getInnerView();
            }

            @Override public void onPreOnRunnable() {
            }

            @Override public void onPreOffRunnable() {

            }


        });
        mAnimationManager.setListenerCallbacks(this);
        // The banner shows no close control in its default state.
        getInnerView().setCloseEnabled(false);

        // Content that has already loaded more than once is shown at once, without the slide.
        if (getInnerView().isLoadedMoreThanOnce()) {
            mAnimationManager.turnOnImmediate();
        }
        // The service is created lazily and kept across reinitialisations.
        if (mAdService == null) {
            mAdService = new AdService();
        }
    }

    //view retaining for fragments or listviews
    protected BaseInnerContainer retainInnerView() {
        // A list-view banner keeps its container in the field, because the host recycles it.
        if (isInListview) {
            return mInnerContainer;
        } else {
            // The context must be an Activity, or this cast throws ClassCastException. The
            // fragment is found by the tag stored in mRetainFragmentTag.
            mRetainFragment = (RetainFragment) ((Activity) mContext).getFragmentManager().findFragmentByTag(mRetainFragmentTag);
            if (mRetainFragment == null) {
                // A new fragment uses its toString as its tag; the commit is asynchronous, so its
                // container is set directly on the object.
                mRetainFragment = new RetainFragment();
                mRetainFragmentTag = mRetainFragment.toString();
                mRetainFragment.setFragmentTag(mRetainFragmentTag);
                ((Activity) mContext).getFragmentManager().beginTransaction().add(android.R.id.content, mRetainFragment, mRetainFragment.getFragmentTag()).commit();
                mRetainFragment.setInnerContainer(getInnerView());
            }
            // A fragment with no container, such as one cleared by detatchInnerView, adopts the
            // current field.
            if (mRetainFragment.getInnerContainer() == null) {
                mRetainFragment.setInnerContainer(mInnerContainer);
            }
            return mRetainFragment.getInnerContainer();
        }
    }

    @Override public BaseInnerContainer getInnerView() {
        // The container is created lazily as a banner-type flip view, the first time it is needed.
        if (mInnerContainer == null) {
            mInnerContainer = new FlipInnerView(mContext);
            mInnerContainer.setCoreType(getCoreType());
        }
        return mInnerContainer;
    }

    //Forces fixed dimensions (ad size or default dimen) instead of the given layout params
    @Override public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params != null) {
            Dimen dimen = Utils.createDefaultDimen(mContext);
            if (adSize != null) {
                // If the ad size passes the validity check (which returns null), its pixel size is
                // used; otherwise the default dimension is used. With no ad size, both sides take
                // the default.
                params.width = isLayoutParameterValid("width") == null ? adSize.getWidthInPx() : dimen.width;
                params.height = isLayoutParameterValid("height") == null ? adSize.getHeightInPx() : dimen.height;
            } else {
                params.width = dimen.width;
                params.height = dimen.height;
            }
        }
        super.setLayoutParams(params);
    }

    /**
     * WRAP_CONTENT sides are replaced with default dimensions in this view's own params object, in
     * place. Other values, such as MATCH_PARENT, are copied unchanged into the inner params.
     */
    @Override protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        ViewGroup.LayoutParams parentParams = getLayoutParams();
        Dimen dimen = Utils.createDefaultDimen(mContext);
        if (parentParams != null) {
            if (parentParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                parentParams.width = dimen.width;
            }
            if (parentParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                parentParams.height = dimen.height;
            }
            return new RelativeLayout.LayoutParams(parentParams.width, parentParams.height);
        } else {
            return new RelativeLayout.LayoutParams(dimen.width, dimen.height);
        }
    }

    @Override protected void changeVisibility(boolean b) {
        // During a two-part expand the container stays in this banner, so visibility changes are
        // ignored.
        if (mCurrentExpandType != AdformEnum.ExpandType.TWO_PART) {
            super.changeVisibility(b);
        }
    }

    @Override protected AdformEnum.CoreType getCoreType() {
        return AdformEnum.CoreType.BANNER;
    }

    @Override public AdformEnum.State getDefaultState() {
        return AdformEnum.State.DEFAULT;
    }

    @Override public AdformEnum.PlacementType getDefaultPlacementType() {
        return AdformEnum.PlacementType.INLINE;
    }

    @Override public void update(Observable observable, Object data) {
        // LOAD_FAIL is set before the data is inspected; success is reported later from
        // onContentReady. Null data changes only this state.
        getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_FAIL);
        // Network and server errors clear the content, slide the banner away and report the
        // failure with a matching message.
        if (data instanceof NetworkError && ((NetworkError) data).getType() == NetworkError.Type.NETWORK) {
            getInnerView().showContent(null);
            mAnimationManager.turnOff();
            getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_FAIL);
            onAdLoadFail("Network error");
        } else if (data instanceof NetworkError && ((NetworkError) data).getType() == NetworkError.Type.SERVER) {
            getInnerView().showContent(null);
            mAnimationManager.turnOff();
            getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_FAIL);
            onAdLoadFail("Server error");
        } else if (data != null) {
            // Non-error data is assumed to be an AdServingEntity; any other type throws
            // ClassCastException.
            AdServingEntity adServingEntity = (AdServingEntity) data;
            String source = AdServingEntity.getSource(adServingEntity);
            // A missing source is reported as a parse failure.
            if (source != null) {
                getInnerView().getMraidBridge().changeState(AdformEnum.State.DEFAULT);
                // When offline, cached content is loaded from a file named by the entity's hash;
                // the banner's visibility is not changed on this path.
                if (!NetworkConnectionUtils.isAvailable(getContext())) {
                    Utils.test("No internet connection. trying to load content from cache...");
                    String cacheFileName = adServingEntity.generateEntityHashName();
                    String cacheContent = Utils.loadContentCache(getContext(), cacheFileName);
                    getInnerView().showContent(cacheContent);
                } else {
                    setVisibility(View.VISIBLE);
                    getInnerView().showContent(source, true);
                }
            } else {
                getInnerView().showContent(null);
                mAnimationManager.turnOff();
                getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_FAIL);
                onAdLoadFail("Json parsing error");
            }
        }
    }

    @Override public void onContentRender(boolean isRestoring) {
        // Does nothing after destroy.
        if (!isDestroyed) {
            super.onContentRender(isRestoring);
            if (mAdPositionUpdater != null) mAdPositionUpdater.manualCheckPosition();
            // The position and size just rendered become the bridge's default position.
            getInnerView().getMraidBridge().changeDefaultPosition(new Point(getInnerView().getMraidBridge().getCurrentPosition()), new Dimen(getInnerView().getMraidBridge().getCurrentDimen()), true);
            // Only the first load slides in; the impression and the success callback are skipped
            // when content is restored rather than newly loaded.
            if (!getInnerView().isLoadedMoreThanOnce()) mAnimationManager.turnOn();
            if (!isRestoring) loadImpression(mAdService.getContractImpressionUrl());
            if (!isRestoring && mListener != null) mListener.onAdLoadSuccess();
        }
    }

    @Override public void onContentReady() {
        // The success state is reported when the content is ready, and it replaces the LOAD_FAIL
        // set in update.
        getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_SUCCESSFUL);
    }

    @Override public void onSliderFinishedHiding() {
        // Hiding ends in the same collapsed state a banner has before its first load.
        setVisibility(GONE);
        getInnerView().setVisibility(INVISIBLE);
    }

    @Override public void onSliderFinishedShowing() {
    }

    @Override public void onSliderStartedHiding() {
    }

    @Override public void onSliderStartedShowing() {
        getInnerView().setVisibility(View.VISIBLE);
    }

    @Override protected void stopService() {
        // Each service control method does nothing in debug mode or once destroy has cleared the
        // service.
        if (!isDebugMode && mAdService != null) {
            super.stopService();
            // Removing all observers means startService or resumeService must register this view
            // again.
            mAdService.deleteObservers();
            mAdService.stopService();
        }
    }

    @Override protected void resumeService() {
        if (!isDebugMode && mAdService != null) {
            super.resumeService();
            // Registration is repeated here because stopService and onSaveInstanceState remove
            // observers.
            mAdService.setListener(this);
            mAdService.addObserver(this);
            mAdService.resumeService();

        }
    }

    @Override protected void startService() {
        if (!isDebugMode && mAdService != null) {
            super.startService();
            mAdService.addObserver(this);
            mAdService.setListener(this);
            // Without a device id, the id is fetched first, and the service starts in the callback
            // that follows.
            if (mDeviceId == null) {
                initDeviceIdWithRunnable(new Runnable() {
                    @Override public void run() {
                        mAdService.startService();
                    }
                });
            } else {
                mAdService.startService();
            }
        }
    }

    @Override protected void pauseService() {
        if (!isDebugMode && mAdService != null) {
            super.pauseService();
            mAdService.pauseService();
        }
    }

    @Override protected Parcelable onSaveInstanceState() {
        // Observers are dropped before state is saved; they are added again when the service is
        // next resumed or started.
        if (mAdService != null) mAdService.deleteObservers();
        return super.onSaveInstanceState();
    }

    @Override protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override public MraidDeviceIdProperty getDeviceId() {
        return mDeviceId;
    }

    @Override public String getUserAgent() {
        return getInnerView().getUserAgent();
    }

    public void setDebugMode(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
    }

    public boolean isDebugMode() {
        // Reading the flag also stops the service when debug mode is on.
        if (isDebugMode) {
            stopService();
        }
        return this.isDebugMode;
    }

    @Override public void setInListview(boolean isInListview) {
        super.setInListview(isInListview);
        // A list-view banner counts as having requested a load, so onResume starts the service
        // without a call to loadAd.
        inLoad = true;
    }

    @Override public void setAdSize(AdSize adSize) {
        super.setAdSize(adSize);

        // Reapplies the current params so that the setLayoutParams override resizes the view to
        // the new ad size.
        if (getLayoutParams() != null) {
            setLayoutParams(getLayoutParams());
        }
    }

    @Override public void onMraidResize(ResizeProperties v) throws AdParameterException {
        super.onMraidResize(v);
    }

    @Override public void onMraidExpand(String url, ExpandProperties v) {
        //cancel a running slide animation before expanding
        if (isAnimating && mAnimationManager.getAnimation() != null) {
            mAnimationManager.getAnimation().cancel();
            // Ends the cancelled slide the same way a finished one would, before the expand
            // begins.
            onSliderFinishedShowing();
        }
        super.onMraidExpand(url, v);
    }

    @Override protected void expandToTop(Bundle bundle, BaseActivityController.Type type, final BaseInnerContainer innerView) {
        // For a one-part expand outside a list view, a snapshot placeholder keeps the banner's
        // area filled while the container is away; the retained fragment keeps it across
        // recreation, and onExpandEnd clears it.
        if (!isInListview) {
            if (type == BaseActivityController.Type.EXPAND) {
                Bitmap snapshot = BaseInnerContainer.loadBitmapFromView(mInnerContainer, mInnerContainer.getWidth(), mInnerContainer.getHeight());
                View v = mInnerContainer.getMockupPlaceholder(snapshot);
                mRetainFragment.setPlaceHolder(v);
                if (mRetainFragment.getPlaceHolder() != null) addView(mRetainFragment.getPlaceHolder());

            }
        }
        super.expandToTop(bundle, type, innerView);
    }

    @Override public void onMraidSetOrientation(boolean isLocked, AdformEnum.ForcedOrientation forcedOrientation) {
    }

    @Override public void onMraidClose() {
    }

    @Override public void onMraidUseCustomClose(boolean useCustomClose) {
    }

    @Override public void destroy() {
        // Releases the updater, the animation manager, the listener and the service; with
        // mAdService null, later service calls do nothing.
        super.destroy();
        if (mAdPositionUpdater != null) {
            mAdPositionUpdater.destroy();
        }
        mAdPositionUpdater = null;
        if (mAnimationManager != null) {
            mAnimationManager.destroy();
        }
        mAnimationManager = null;
        mListener = null;

        if (mAdService != null) {
            mAdService.setListener(null);
            mAdService.deleteObservers();
        }
        mAdService = null;
    }

    @Override public void setVisibility(int visibility) {
        super.setVisibility(visibility);

    }



}
