/*
 * Shows an MRAID ad's web content in a resized rectangle over the app and animates it between the
 * banner's original place and that rectangle. onResume registers a broadcast receiver and creates
 * the animation controller, which onContentReady, onMraidResize and onMraidClose all depend on.
 * Each layout change passes a Bundle from buildResizeProperties into calculateLayout.
 * calculateLayout fills the expand and collapse flex entities that the controller reads back
 * through getExpandFlex and getCollapseFlex. The last expand end is kept so that each new resize
 * animates from the current rectangle, while a collapse always returns to the original banner
 * rectangle.
 */
package com.ixridor.sdk.view;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.mraid.MraidCommandFactory;
import com.ixridor.sdk.receivers.ResizeActivityReceiver;
import com.ixridor.sdk.receivers.ResizeBannerBCReceiver;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.MraidBridge;
import com.ixridor.sdk.utils.builders.ResizeParameterBuilder;
import com.ixridor.sdk.utils.entities.ExpandProperties;
import com.ixridor.sdk.utils.entities.ResizeFlexEntity;
import com.ixridor.sdk.utils.entities.ResizeProperties;
import com.ixridor.sdk.utils.entities.ViewCoords;
import com.ixridor.sdk.utils.managers.AdVisibilityUpdater;
import com.ixridor.sdk.utils.managers.CloseController;
import com.ixridor.sdk.utils.managers.ResizeAnimationController;
import com.ixridor.sdk.view.base.BaseInnerContainer;

public class CoreResizeView extends CoreTopView implements ResizeAnimationController.Listener {

    /**
     * Original banner rectangle. It is set from background position updates and overwritten in
     * calculateLayout from INNER_UNRESIZED_POINT and INNER_UNRESIZED_DIMEN, so repeated resizes
     * keep using the banner's coordinates.
     */
    private ViewCoords mBackCoords;
    /**
     * How far the container reaches past the screen; while non-null, onMeasure grows both measure
     * specs by its absolute values.
     */
    private Dimen mOverExtendDimen;
    /**
     * End size and point of the previous expand; calculateLayout uses them as the start of the
     * next expand, so consecutive resizes chain.
     */
    private Dimen mLastEndDimen;
    private Point mLastEndPoint;

    private ResizeAnimationController mResizeAnimationController;
    private ResizeProperties mResizeProperties;
    private ResizeFlexEntity mExpandFlexEntity;
    private ResizeFlexEntity mCollapseFlexEntity;
    private ResizeActivityReceiver mResizeActivityReceiver;

    public static final String INNER_EXTRA_ALLOW_OFFSCREEN = "INNER_EXTRA_ALLOW_OFFSCREEN";
    public static final String INNER_EXTRA_CLOSE_OVEREXTEND = "INNER_EXTRA_CLOSE_OVEREXTEND";
    public static final String INNER_EXTRA_CLOSE_RESIZED_OVEREXTEND = "INNER_EXTRA_CLOSE_RESIZED_OVEREXTEND";
    public static final String INNER_EXTRA_OVER_EXTEND = "INNER_EXTRA_OVER_EXTEND";
    public static final String INNER_MAX_SIZE_OFFSET = "INNER_MAX_SIZE_OFFSET";
    public static final String INNER_RESIZED_CUSTOM_BUTTON_POSITION = "INNER_RESIZED_CUSTOM_BUTTON_POSITION";
    public static final String INNER_RESIZED_OFFSET = "INNER_RESIZED_OFFSET";
    public static final String INNER_RESIZED_PROPERTIES = "INNER_RESIZED_PROPERTIES";

    /**
     * Set by onRotationChange and cleared at the end of onBackgroundPositionUpdate; while true,
     * onMraidClose marks the view closed but skips the collapse animation.
     */
    private boolean isRotating = false;

    public CoreResizeView(Context context, Bundle extras) {
        this(context, null, 0, null, extras);
    }

    public CoreResizeView(Context context, AttributeSet attrs, int defStyleAttr, BaseInnerContainer innerContainer, Bundle extras) {
        super(context, attrs, defStyleAttr, innerContainer, extras);
    }

    /**
     * Reattaches the shared web content to this view, then tells the bridge the resized position
     * from the extras, the INLINE placement and the RESIZED state before forcing a settings push.
     */
    @Override
    protected void onInnerViewInitialized() {
        super.onInnerViewInitialized();
        getInnerView().reattachWebContent();
        Point resizePosition = mExtraParams.getParcelable("INNER_RESIZED_POINT");
        getInnerView().getMraidBridge().changeCurrentPosition(resizePosition);
        getInnerView().getMraidBridge().setPlacementType(getDefaultPlacementType());
        getInnerView().getMraidBridge().changeState(getDefaultState());
        getInnerView().getMraidBridge().forceSettingUpdate(MraidBridge.getDefaultSettingsWithAppend(7));
    }

    @Override
    protected AdformEnum.CoreType getCoreType() {
        return AdformEnum.CoreType.RESIZE;
    }

    @Override
    public AdformEnum.State getDefaultState() {
        return AdformEnum.State.RESIZED;
    }

    @Override
    public AdformEnum.PlacementType getDefaultPlacementType() {
        return AdformEnum.PlacementType.INLINE;
    }

    /**
     * Also caches the resize properties, which onBackgroundPositionUpdate later reuses to rebuild
     * the layout for new geometry.
     */
    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        mResizeProperties = (ResizeProperties) mExtraParams.getSerializable(INNER_RESIZED_PROPERTIES);
        return new RelativeLayout.LayoutParams(mResizeProperties.getWidth(), mResizeProperties.getHeight());
    }

    /**
     * calculateLayout must run before animateResize because the animation reads the flex entities
     * it builds. The controller used here comes from onResume, and the mock-removal broadcast is
     * sent only once the expand has started.
     */
    @Override
    public void onContentReady() {
        if (mTopListener != null) {
            mTopListener.onReady();
        }

        calculateLayout(mExtraParams);
        mResizeAnimationController.animateResize(false, this, ResizeAnimationController.AnimationType.EXPAND, null);
        mContext.sendBroadcast(ResizeBannerBCReceiver.create(uniqueId, ResizeBannerBCReceiver.commandRemoveMock()));
    }

    /**
     * Fetches the shared container from the application's ad service on every call and re-tags it
     * with the RESIZE core type. The cast fails with ClassCastException if the application context
     * does not implement AdApplicationService.ServiceListener.
     */
    @Override
    public BaseInnerContainer getInnerView() {
        mInnerContainer = ((AdApplicationService.ServiceListener) mContext.getApplicationContext()).getAdService().getInnerContainer();
        mInnerContainer.setCoreType(getCoreType());
        return mInnerContainer;
    }

    /**
     * Receives expand requests; expandToTop chooses between the two callbacks by expand type and
     * casts mTopListener to this interface.
     */
    public interface ResizeViewListener extends BaseTopViewListener {
        void onExpandOnePart(Bundle extras);

        void onExpandTwoPart(Bundle extras);
    }

    @Override
    public void onRotationChange() {
        // With the transformations cleared, the layout that follows rotation starts from an
        // untransformed view; the flag stays set until the next background position update.
        mResizeAnimationController.clearAnimation(); //clears all current tranformations
        isRotating = true;
    }

    @Override
    public void onResume() {
        // A new receiver is created on every resume. Once the view has been closed, a
        // background-attach broadcast finishes the top view, which also covers a close that
        // skipped its animation during rotation.
        mResizeActivityReceiver = new ResizeActivityReceiver(new ResizeActivityReceiver.ResizeActivityBCListener() {
            @Override
            public void onBackgroundAttach() {
                if (mResizeAnimationController != null && isClosed) {
                    mTopListener.onFinish();
                }
            }

            @Override
            public String getUniqueId() {
                return uniqueId;
            }
        });
        // Must be paired with the unregister in onPause; Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered.
        mContext.registerReceiver(mResizeActivityReceiver, new IntentFilter("com.ixridor.app.RESIZE_ACTIVITY_RECEIVER"));
        mResizeAnimationController = new ResizeAnimationController(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mContext.unregisterReceiver(mResizeActivityReceiver);
        super.onPause();
    }


    /**
     * Measuring process for View. Its important to overextend * width and height for big close button, which ccan be overextend on width and height or screen.
     *
     * @param widthMeasureSpec  width measurement specifications
     * @param heightMeasureSpec height measurement specifications
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // overextend width and height for big close button, which ccan be overextend on width and height or screen
        if (mOverExtendDimen != null) {
            // Only the magnitude of the over-extend counts, e.g. screen width 1080 with
            // over-extend width -40 gives an EXACTLY spec of 1120.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getScreenSize().width + (mOverExtendDimen.width > 0 ? mOverExtendDimen.width : -mOverExtendDimen.width), View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(getScreenSize().height + (mOverExtendDimen.height > 0 ? mOverExtendDimen.height : -mOverExtendDimen.height), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); //calculates all sizes of View
    }

    @Override
    public void onBackgroundPositionUpdate(ViewCoords backCoords) {
        super.onBackgroundPositionUpdate(backCoords);
        mBackCoords = backCoords;
        resetScreenDimens();

        // If building the properties fails, an MRAID resize error is fired and the Bundle stays
        // null, so calculateLayout does nothing while the viewport, bridge sizes and visibility
        // below are still updated.
        Bundle bundleProperties = null;
        try {
            // Validation is off here, so properties that were already accepted are re-laid out
            // against the new screen and max size without being rejected.
            bundleProperties = buildResizeProperties(mResizeProperties, new Point(mBackCoords.getX(), mBackCoords.getY()), new Dimen(mBackCoords.getWidth(), mBackCoords.getHeight()), getScreenSize(), getMaxSize(), false);
        } catch (AdParameterException e) {
            getInnerView().getCurrentWebView().fireErrorEvent(MraidCommandFactory.MraidJavascriptCommand.RESIZE, e.getMessage());
        }
        calculateLayout(bundleProperties);
        updateViewPort(mBackCoords.getWidth(), mBackCoords.getHeight());

        getInnerView().getMraidBridge().changeScreenSize(getScreenSize());
        getInnerView().getMraidBridge().changeMaxSize(getMaxSize());
        getInnerView().getMraidBridge().forceSettingUpdate(0, 1, 2, 3, 7);
        // Undoes the INVISIBLE set at the end of calculateLayout.
        getInnerView().setVisibility(VISIBLE);
        mResizeAnimationController.clearScrap();
        isRotating = false;
    }

    /**
     * Maps the close-button position stored in the extras (default 0) to layout params. UNDEFINED
     * is placed like TOP_LEFT, and TOP_RIGHT shares the standard params with every unlisted type.
     */
    private RelativeLayout.LayoutParams getCloseButtonLayoutByType() {
        RelativeLayout.LayoutParams params;
        AdformEnum.ResizeCloseType type = AdformEnum.ResizeCloseType.parseType(mExtraParams.getInt(INNER_RESIZED_CUSTOM_BUTTON_POSITION, 0));
        CloseController controller = getInnerView().getCloseController();
        switch (type) {
            case UNDEFINED:
            case TOP_LEFT:
                params = controller.getCustomLayoutParams(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case TOP_RIGHT:
                params = controller.getStandardLayoutParams();
                break;
            case TOP_CENTER:
                params = controller.getCustomLayoutParams(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL);
                break;
            case BOTTOM_LEFT:
                params = controller.getCustomLayoutParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case BOTTOM_RIGHT:
                params = controller.getCustomLayoutParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case BOTTOM_CENTER:
                params = controller.getCustomLayoutParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
                break;
            case CENTER:
                params = controller.getCustomLayoutParams(RelativeLayout.CENTER_VERTICAL, RelativeLayout.CENTER_HORIZONTAL);
                break;
            default:
                params = controller.getStandardLayoutParams();
                break;
        }
        return params;
    }

    @Override
    public void onMraidClose() {
        // isClosed is set before the rotation check so that a later resize is ignored and the
        // receiver's background-attach callback can finish the view even when no collapse runs.
        isClosed = true;
        if (!isRotating) {
            // The collapse starts at the current resized rectangle and ends at the original banner
            // rectangle, as set up by calculateLayout.
            mResizeAnimationController.prepareAnimation(mCollapseFlexEntity.getStartPoint(), mCollapseFlexEntity.getStartDimen(), false);

            mResizeAnimationController.animateResize(false, this, ResizeAnimationController.AnimationType.COLLAPSE, new Runnable() {
                @Override
                public void run() {
                    if (mTopListener != null) {
                        mTopListener.onFinish();
                    }
                }
            });
        }
    }

    @Override
    public void onMraidUseCustomClose(boolean shouldUseCustomClose) {
        getInnerView().onUseCustomClose(shouldUseCustomClose);
    }

    @Override
    public void onMraidResize(ResizeProperties resizeProperties) throws AdParameterException {
        // Resizes after close are ignored. A validation failure throws AdParameterException to the
        // caller after mResizeProperties has been replaced but before any layout changes.
        if (!isClosed) {
            mResizeProperties = resizeProperties;
            calculateLayout(buildResizeProperties(resizeProperties, new Point(mBackCoords.getX(), mBackCoords.getY()), new Dimen(mBackCoords.getWidth(), mBackCoords.getHeight()), getScreenSize(), getMaxSize(), true));
            // The expand starts from the previous expand's end, so the ad grows or shrinks from
            // where it currently is.
            mResizeAnimationController.prepareAnimation(mExpandFlexEntity.getStartPoint(), mExpandFlexEntity.getStartDimen(), true);
            updateViewPort(mBackCoords.getWidth(), mBackCoords.getHeight());

            // The expand animation starts 200 ms after the new layout has been requested. After
            // destroy the controller is null, so a late run animates nothing.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mResizeAnimationController != null) mResizeAnimationController.animateResize(true, CoreResizeView.this, ResizeAnimationController.AnimationType.EXPAND, new Runnable() {
                        @Override
                        public void run() {
                            getInnerView().getMraidBridge().forceSettingUpdate(0, 2, 3, 7, 6);
                        }
                    });
                }
            }, 200);
        }
    }

    @Override
    public void onMraidExpand(String url, ExpandProperties properties) {
        super.onMraidExpand(url, properties);
    }

    @Override
    protected void expandToTop(Bundle extraParams, BaseActivityController.Type controllerType, BaseInnerContainer baseInnerContainer) {
        // Stores the banner's default position and size so the expanded view can refer back to
        // them.
        extraParams.putSerializable("INNER_DEFAULT_POSITION", ViewCoords.createViewCoord(getInnerView().getMraidBridge().getDefaultPosition(), getInnerView().getMraidBridge().getDefaultDimen()));
        mCurrentExpandType = AdformEnum.ExpandType.parseType(extraParams.getInt("INNER_EXPAND_TYPE", AdformEnum.ExpandType.UNDEFINED.getValue()));
        // Only ONE_PART goes to onExpandOnePart; every other type, including UNDEFINED, goes to
        // onExpandTwoPart.
        if (AdformEnum.ExpandType.parseType(extraParams.getInt("INNER_EXPAND_TYPE", AdformEnum.ExpandType.UNDEFINED.getValue())) == AdformEnum.ExpandType.ONE_PART) {
            ((ResizeViewListener) mTopListener).onExpandOnePart(extraParams);
        } else {
            ((ResizeViewListener) mTopListener).onExpandTwoPart(extraParams);
        }
    }

    @Override
    public void onSliderFinishedHiding() {
        super.onSliderFinishedHiding();
        if (mInnerContainer != null) {
            // Snapshots the container at the collapse end size, which is the original banner size,
            // and broadcasts it as a mock; onContentReady sends the matching removal.
            mContext.sendBroadcast(ResizeBannerBCReceiver.create(uniqueId, ResizeBannerBCReceiver.commandAddMock(BaseInnerContainer.loadBitmapFromView(mInnerContainer, mCollapseFlexEntity.getEndDimen().width, mCollapseFlexEntity.getEndDimen().height))));
        }
    }

    @Override
    public void onSliderFinishedShowing() {
        super.onSliderFinishedShowing();
        getInnerView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onSliderStartedHiding() {
        super.onSliderStartedHiding();
        // The content is hidden during the slide; onSliderFinishedShowing makes it visible again.
        getInnerView().setVisibility(View.INVISIBLE);
        mResizeAnimationController.normalizeMock();
    }

    @Override
    public void onSliderStartedShowing() {
        super.onSliderStartedShowing();
        getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.OnScreenState.ON_SCREEN);
        mResizeAnimationController.normalizeMock();
    }

    /**
     * Does nothing for a null Bundle. Otherwise it expects INNER_RESIZED_DIMEN,
     * INNER_UNRESIZED_DIMEN, INNER_UNRESIZED_POINT, INNER_MAX_SIZE_OFFSET and INNER_RESIZED_POINT,
     * as written by buildResizeProperties.
     */
    private void calculateLayout(Bundle extra) {
        if (extra != null) {
            mExtraParams = extra;
            // mExtraParams must be assigned first because getCloseButtonLayoutByType reads the
            // close position from it.
            getInnerView().setCloseLayout(getCloseButtonLayoutByType());
            mResizedDimen = extra.getParcelable("INNER_RESIZED_DIMEN");
            Dimen unresizedDimen = extra.getParcelable("INNER_UNRESIZED_DIMEN");
            Point unresizedPoint = extra.getParcelable("INNER_UNRESIZED_POINT");
            mBackCoords = ViewCoords.createViewCoord(unresizedPoint.x, unresizedPoint.y, unresizedDimen.width, unresizedDimen.height);
            Point maxSizeOffset = extra.getParcelable(INNER_MAX_SIZE_OFFSET);
            mOverExtendDimen = extra.getParcelable(INNER_EXTRA_OVER_EXTEND);

            if (mLastEndDimen == null) {
                mLastEndDimen = unresizedDimen;
            }

            // On the first call the start is the banner point shifted by the max-size offset, e.g.
            // banner (0,300) with offset (0,50) starts at (0,250). Later calls start at the
            // previous end point.
            Point point = mLastEndPoint == null ?
                    new Point(unresizedPoint.x - maxSizeOffset.x, unresizedPoint.y - maxSizeOffset.y) :
                    mLastEndPoint;

            Point endPoint = mExtraParams.getParcelable("INNER_RESIZED_POINT");
            mExpandFlexEntity = ResizeFlexEntity.createWithStartEndParams(
                    point,
                    new Dimen(mLastEndDimen.width, mLastEndDimen.height),
                    endPoint,
                    new Dimen(mResizedDimen.width, mResizedDimen.height));

            // The collapse starts as the reverse of the expand, but its end is then replaced with
            // the banner rectangle offset by the max-size offset, so closing never returns to an
            // intermediate resize.
            mCollapseFlexEntity = ResizeFlexEntity.createWithReverseFlexEntity(mExpandFlexEntity);
            Point collapseToPoint = new Point(mBackCoords.getX() - maxSizeOffset.x, mBackCoords.getY() - maxSizeOffset.y);
            mCollapseFlexEntity.setEndPoint(collapseToPoint);
            mCollapseFlexEntity.setEndDimen(mBackCoords.toDimen());

            // Saved only after both entities are built, so this call's start was the previous end
            // and the next call starts from this end.
            mLastEndPoint = new Point(endPoint);
            mLastEndDimen = new Dimen(mResizedDimen);

            ViewGroup.LayoutParams params = getInnerView().getLayoutParams();
            params.width = mResizedDimen.width;
            params.height = mResizedDimen.height;

            getInnerView().setLayoutParams(params);
            getInnerView().forceLayout();

            // Places the view at the expand end directly and reports that point to the bridge as
            // the current position.
            getInnerView().setX(mExpandFlexEntity.getEndPoint().x);
            getInnerView().setY(mExpandFlexEntity.getEndPoint().y);
            getInnerView().getMraidBridge().changeCurrentPosition(new Point(mExpandFlexEntity.getEndPoint().x, mExpandFlexEntity.getEndPoint().y));

            requestLayout(); //This is necessary for inner elements correct measurements
            invalidate();
            // Left invisible here; onBackgroundPositionUpdate and onSliderFinishedShowing make it
            // visible again.
            getInnerView().setVisibility(INVISIBLE);
        }
    }

    @Override
    public ResizeFlexEntity getExpandFlex() {
        return mExpandFlexEntity;
    }

    @Override
    public ResizeFlexEntity getCollapseFlex() {
        return mCollapseFlexEntity;
    }

    @Override
    public void destroy() {
        // Destroyed and nulled before super.destroy so that the delayed expand posted by
        // onMraidResize finds no controller.
        if (mResizeAnimationController != null) {
            mResizeAnimationController.destroy();
        }
        mResizeAnimationController = null;
        super.destroy();
    }


    /**
     * Packs the resize request, the banner's current rectangle, the screen size and the max size
     * into the Bundle that calculateLayout reads. It then runs the builder's calculation steps in
     * the chained order shown, and custom close is always flagged as true.
     */
    public static Bundle buildResizeProperties(ResizeProperties resizeProperties, Point unresizedPoint, Dimen unresizeDimen, Dimen screenSize, Dimen maxSize, boolean checkResizeProperties)
            throws AdParameterException {
        ResizeParameterBuilder builder = ResizeParameterBuilder
                .start()
                .addBoolean("INNER_EXTRA_USE_CUSTOM_CLOSE", true)
                .addDimen("INNER_RESIZED_DIMEN", new Dimen(resizeProperties.getWidth(), resizeProperties.getHeight()))
                .addPoint(INNER_RESIZED_OFFSET, new Point(resizeProperties.getOffsetX(), resizeProperties.getOffsetY()))
                .addCurrentLocation(unresizedPoint)
                .addInt(INNER_RESIZED_CUSTOM_BUTTON_POSITION, resizeProperties.getCloseType().getValue())
                .addBoolean(INNER_EXTRA_ALLOW_OFFSCREEN, resizeProperties.isAllowOffscreen())

                .addDimen("INNER_UNRESIZED_DIMEN", unresizeDimen)
                .addDimen("INNER_EXTRA_SCREEN_SIZE", screenSize)
                .addDimen("INNER_EXTRA_MAX_SIZE", maxSize)
                .calculateMaxSizeOffset()
                .calculateContainerOverextend()
                .calculateCloseOverextend(resizeProperties.getCloseType())
                .calculateResizedPoint()
                .calculateCloseResizedOverextend(resizeProperties.getCloseType())
                .modifyResizedPointWithCloseOffsest();

        // Only the onMraidResize path passes true; then the offscreen flag and close-button
        // over-extend checks can throw AdParameterException before the Bundle is built.
        if (checkResizeProperties) {
            builder.validateOffscreenFlag()
                    .validateCloseButtonOverExtend();
        }
        return builder.build();
    }
}
