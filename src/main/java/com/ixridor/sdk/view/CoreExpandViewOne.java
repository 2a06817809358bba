/*
 * Shows an MRAID ad in its expanded state as a view that slides up from below when its content is
 * ready and slides down when closed. Once the inner container is set up, it wires a
 * SingleAnimationManager whose pre-show hook makes the views visible. From the extra parameters it
 * pushes position, size, state, max size and screen size to the MRAID bridge, and it adds its own
 * close control. Close clicks and MRAID close requests both end in turnOff, and the end of the
 * slide-out reports onFinish to the top listener.
 */
package com.ixridor.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.mraid.MraidCommandFactory;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.MraidBridge;
import com.ixridor.sdk.utils.builders.ExpandParameterBuilder;
import com.ixridor.sdk.utils.entities.ExpandProperties;
import com.ixridor.sdk.utils.entities.ViewCoords;
import com.ixridor.sdk.utils.managers.CloseController;
import com.ixridor.sdk.utils.managers.animation.BaseAnimationManager;
import com.ixridor.sdk.utils.managers.animation.SingleAnimationManager;
import com.ixridor.sdk.view.base.BaseInnerContainer;

public class CoreExpandViewOne extends CoreTopView implements CloseController.Listener {

    private CloseController closeController;

    /**
     * Keys in mExtraParams: the expanded size is read as a parcelable Dimen for the layout, and
     * the current position as a Point for the bridge.
     */
    public static final String INNER_EXPANDED_SIZE = "INNER_EXPANDED_SIZE";
    public static final String INNER_EXPANDED_CURRENT_POS = "INNER_EXPANDED_CURRENT_POS";

    public interface ExpandViewListener extends BaseTopViewListener {
    }

    public CoreExpandViewOne(final Context context, final Bundle params) {
        this(context, null, 0, null, params);
    }

    public CoreExpandViewOne(Context context, AttributeSet attrs, int defStyleAttr, BaseInnerContainer innerContainer,
            Bundle params) {
        super(context, attrs, defStyleAttr, innerContainer, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onInnerViewInitialized() {
        super.onInnerViewInitialized();

        // Passes this as the AnimatingWidgetProperties, whose getView() receives the posted
        // runnables and whose setAnimating gets the animating state.
        animationManager = new SingleAnimationManager(this, new SingleAnimationManager.AnimationProperties() {

            @Override
            public Animation getExpandAnimation() {
                // Starts one view height below its place and ends at it; with a height of 800 px
                // it moves from y offset 800 to 0. fillAfter keeps the end position after the run.
                Animation slideIn = new TranslateAnimation(0, 0, getHeight(), 0);
                slideIn.setFillAfter(true);
                return slideIn;
            }

            @Override
            public Animation getCollapseAnimation() {
                // Mirrors the slide-in, ending one height below so the content stays out of place
                // once hidden.
                Animation slideOut = new TranslateAnimation(0, 0, 0, getHeight());
                slideOut.setFillAfter(true);
                return slideOut;
            }

            @Override
            public int getAnimationDuration() {
                // The Immediate variants replace it with 0.
                return BaseAnimationManager.DEFAULT_DURATION;
            }

            @Override
            public int getAnimationDelay() {
                return BaseAnimationManager.DEFAULT_DELAY;
            }

            @Override
            public View getViewToAnimate() {
                return middleContainer;
            }

            @Override
            public void onPreOnRunnable() {
                // Runs from a runnable that turnOn posts, so the containers are visible before the
                // slide starts. closeController, created later in this method, exists by then.
                setVisibility(View.VISIBLE);
                middleContainer.setVisibility(View.VISIBLE);
                getInnerView().setVisibility(View.VISIBLE);
                onMraidUseCustomClose(getInnerView().getMraidBridge().useCustomClose());
            }

            @Override
            public void onPreOffRunnable() {
                setVisibility(View.VISIBLE);
            }
        });

        // This view receives the slider start and finish callbacks, including
        // onSliderFinishedHiding below.
        animationManager.setListenerCallbacks(this);

        getInnerView().reattachWebContent();

        // Both reads cast the same entry, so the bundle must hold INNER_DEFAULT_POSITION as a
        // ViewCoords.
        Point defaultPlantCoords = ((ViewCoords) mExtraParams.get("INNER_DEFAULT_POSITION")).toPoint();
        Dimen defaultDimen = ((ViewCoords) mExtraParams.get("INNER_DEFAULT_POSITION")).toDimen();

        getInnerView().getMraidBridge().changeDefaultPosition(defaultPlantCoords, defaultDimen);

        Point currentPoint = (Point) mExtraParams.get(INNER_EXPANDED_CURRENT_POS);
        getInnerView().getMraidBridge().changeCurrentPosition(currentPoint);
        // The reported size is this view's current width and height.
        getInnerView().getMraidBridge().changeSize(new Dimen(getWidth(), getHeight()));

        getInnerView().getMraidBridge().setPlacementType(getDefaultPlacementType());
        getInnerView().getMraidBridge().changeState(getDefaultState());
        getInnerView().getMraidBridge().changeMaxSize(getMaxSize());
        getInnerView().getMraidBridge().changeScreenSize(getFullScreenSize());
        getInnerView().getMraidBridge().forceSettingUpdate(MraidBridge.getDefaultSettingsWithAppend(7));

        getInnerView().setCloseLayout(getInnerView().getCloseController().getStandardLayoutParams());
        // The inner view's own close control is turned off; this view adds its own CloseController
        // to middleContainer instead.
        getInnerView().setCloseEnabled(false);

        // The null check keeps a second initialization from adding another close view to
        // middleContainer.
        if (closeController == null) {
            closeController = new CloseController(this);
            middleContainer.addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
            closeController.getCloseView().setVisibility(View.INVISIBLE);
        }

        closeController.setEnabled(true);
    }

    @Override
    public void onContentReady() {
        if (mTopListener != null) {
            mTopListener.onReady();
        }

        // Starts the slide-in unless an animation is already running; turnOn itself also ignores
        // the call when already open.
        if (!animationManager.isAnimating()) {
            animationManager.turnOn();
        }
    }

    @Override
    public AdformEnum.State getDefaultState() {
        return AdformEnum.State.EXPANDED;
    }

    @Override
    public AdformEnum.PlacementType getDefaultPlacementType() {
        return AdformEnum.PlacementType.INLINE;
    }

    @Override
    protected AdformEnum.CoreType getCoreType() {
        return AdformEnum.CoreType.EXPAND;
    }

    @Override
    public BaseInnerContainer getInnerView() {
        // Fetches the container from the application's ad service on every call, so the
        // application context must implement AdApplicationService.ServiceListener. The result is
        // also stored in mInnerContainer.
        AdApplicationService.ServiceListener listener = (AdApplicationService.ServiceListener) mContext.getApplicationContext();
        mInnerContainer = listener.getAdService().getInnerContainer();
        mInnerContainer.setCoreType(getCoreType());
        return mInnerContainer;
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        ViewGroup.LayoutParams layoutParams;

        if (mExtraParams != null) {
            // The size read here is kept in mResizedDimen and reused by
            // onBackgroundPositionUpdate.
            mResizedDimen = mExtraParams.getParcelable(INNER_EXPANDED_SIZE);
            layoutParams = new RelativeLayout.LayoutParams(mResizedDimen.width, mResizedDimen.height);

            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            // Without extra parameters the inner view fills this view.
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return layoutParams;
    }

    @Override
    public void onBackgroundPositionUpdate(ViewCoords coords) {
        resetScreenDimens();

        try {
            final Bundle params = ExpandParameterBuilder.start()
                    .addDimen("INNER_EXTRA_SCREEN_SIZE", getScreenSize())
                    .addDimen("INNER_EXTRA_MAX_SIZE", getMaxSize())
                    .addDimen("INNER_RESIZED_DIMEN", mResizedDimen)
                    .calculateMaxSizeOffset()
                    .calculateSize()
                    .calculateExpandCurrentPos()
                    .build();

            // The bridge is refreshed 50 ms later, and only if an inner container has been
            // fetched. The new position comes from the params built above.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInnerContainer != null) {
                        getInnerView().getMraidBridge().changeCurrentPosition((Point) params.get(INNER_EXPANDED_CURRENT_POS));
                        getInnerView().getMraidBridge().changeMaxSize(getMaxSize());
                        getInnerView().getMraidBridge().changeScreenSize(getFullScreenSize());
                        getInnerView().getMraidBridge().forceSettingUpdate(0, 1, 3, 2, 7);
                    }
                }
            }, 50);
        } catch (AdParameterException e) {
            // A builder failure is reported to the web content as an error on the expand command.
            getInnerView().getCurrentWebView().fireErrorEvent(MraidCommandFactory.MraidJavascriptCommand.EXPAND, e.getMessage());
        }
    }

    @Override
    public void onRotationChange() {
        super.onRotationChange();
    }

    @Override
    public void onSliderFinishedHiding() {
        super.onSliderFinishedHiding();

        if (mTopListener != null) {
            mTopListener.onFinish();
        }
    }

    @Override
    public void onMraidExpand(String url, ExpandProperties properties) {
        // Always rejected, since this view is already in the expanded state.
        getInnerView().getCurrentWebView().fireErrorEvent(MraidCommandFactory.MraidJavascriptCommand.EXPAND, "Ad can only be expanded from the default or resized states.");
    }

    @Override
    public void onMraidClose() {
        // A close request while an animation is running is dropped.
        if (!animationManager.isAnimating()) {
            animationManager.turnOff();
        }
    }

    public static Bundle buildExpandProperties(final ExpandProperties expandProperties, final String url,
            final Point currentScreenPosition, final Dimen unResizedDimen,
            final Dimen screenDimen, final Dimen webViewDimen)
            throws AdParameterException {

        // Uses ONE_PART when no url is given and TWO_PART otherwise. The screen size also serves
        // as the max size, and the resized size comes from the expand properties' width and
        // height.
        ExpandParameterBuilder parameterBuilder = ExpandParameterBuilder.start()
                .addExpandState(AdformEnum.State.EXPANDED)
                .addExpandType(url == null ? AdformEnum.ExpandType.ONE_PART : AdformEnum.ExpandType.TWO_PART)
                .addDimen("INNER_EXTRA_SCREEN_SIZE", screenDimen)
                .addDimen("INNER_EXTRA_MAX_SIZE", screenDimen)
                .addDimen("INNER_RESIZED_DIMEN", new Dimen(expandProperties.getWidth(), expandProperties.getHeight()))
                .addDimen("INNER_UNRESIZED_DIMEN", unResizedDimen)
                .addCurrentLocation(currentScreenPosition)
                .addBoolean("INNER_EXTRA_USE_CUSTOM_CLOSE", expandProperties.useCustomClose())
                .calculateMaxSizeOffset()
                .calculateSize()
                .calculateExpandCurrentPos();

        return parameterBuilder.build();
    }

    @Override
    public void onMraidUseCustomClose(final boolean useCustomClose) {
        // closeController exists only after onInnerViewInitialized has run.
        closeController.setUseCustomClose(useCustomClose);
    }

    @Override
    public void onCloseClick() {
        onMraidClose();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
