/*
 * Hosts an inner view inside a hidden middle layout, registers itself as that view's base, MRAID
 * and core-bridge listener, and shows the layout once the slider finishes showing. Attaching to a
 * window moves the inner view out of any old parent into a new full-size middle layout, then reads
 * status-bar and custom-close flags from the extras. Lifecycle calls report app and screen state
 * to the visibility updater. While isClosed is true, the on-screen report and the parent pause are
 * skipped. Slider start callbacks are forwarded to the top listener.
 */
package com.ixridor.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.entities.ViewCoords;
import com.ixridor.sdk.utils.managers.AdVisibilityUpdater;
import com.ixridor.sdk.utils.managers.animation.BaseAnimationManager;
import com.ixridor.sdk.view.base.BaseCoreContainer;
import com.ixridor.sdk.view.base.BaseInnerContainer;

@SuppressLint("ViewConstructor")
abstract public class CoreTopView extends BaseCoreContainer implements BaseAnimationManager.AnimatingWidgetProperties, BaseAnimationManager.AnimatingWidgetCallbacks {

    /**
     * Bundle keys; of these, this class reads only INNER_STATUSBAR_VISIBILITY, from mExtraParams.
     */
    static final public String INNER_UNRESIZED_DIMEN = "INNER_UNRESIZED_DIMEN";
    static final public String INNER_UNRESIZED_POINT = "INNER_UNRESIZED_POINT";
    static final public String INNER_RESIZED_DIMEN = "INNER_RESIZED_DIMEN";
    static final public String INNER_RESIZED_POINT = "INNER_RESIZED_POINT";
    static final public String INNER_EXPAND_STATE = "INNER_EXPAND_STATE";
    static final public String INNER_EXPAND_TYPE = "INNER_EXPAND_TYPE";
    static final public String INNER_EXTRA_MAX_SIZE = "INNER_EXTRA_MAX_SIZE";
    static final public String INNER_EXTRA_SCREEN_SIZE = "INNER_EXTRA_SCREEN_SIZE";
    static final public String INNER_STATUSBAR_VISIBILITY = "INNER_STATUSBAR_VISIBILITY";
    static final public String INNER_DEFAULT_POSITION = "INNER_DEFAULT_POSITION";


    /**
     * Built in attachInnerView and kept invisible until onSliderFinishedShowing.
     */
    protected RelativeLayout middleContainer;
    /**
     * Not assigned in this class; destroy shuts it down and clears it.
     */
    protected BaseAnimationManager animationManager;

    /**
     * When true, onResume sends no on-screen report and onPause skips super.onPause; the
     * app-hidden report is still sent.
     */
    protected boolean isClosed = false;

    /**
     * Read from the extras in onInnerViewInitialized; getMaxSize subtracts the status bar height
     * when this is true.
     */
    protected boolean isStatusBarVisible = false;

    protected BaseTopViewListener mTopListener;

    protected Dimen mResizedDimen;

    public interface BaseTopViewListener{
        void onFinish();
        void onStartAnim();
        void onEndAnim();
        void onReady();
    }

    public CoreTopView(final Context context, final AttributeSet attrs,
                       final int defStyleAttr, final BaseInnerContainer innerView, Bundle extras) {
        super(context, attrs, defStyleAttr, innerView, extras);
    }

    @Override
    public void attachInnerView() {
        // A view can have only one parent, so it must leave its old parent first; otherwise
        // addView below throws IllegalStateException.
        if (getInnerView() != null && getInnerView().getParent() != null)
            ((ViewGroup) (getInnerView().getParent())).removeView(getInnerView());

        getInnerView().setErrorListener(mErrorListener);
        getInnerView().setBaseListener(this);
        getInnerView().getMraidBridge().setMraidListener(this);
        getInnerView().getMraidBridge().setCoreBridgeListener(this);

        middleContainer = new RelativeLayout(mContext);
        // Index 0 puts the inner view below any later children of the middle container.
        middleContainer.addView(getInnerView(), 0, getInnerViewLayoutParams());
        // Hidden here so nothing shows before the slider animation finishes.
        middleContainer.setVisibility(INVISIBLE);
        addView(middleContainer, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // Repeats the listener wiring and then applies the status bar and close settings from the
        // extras.
        onInnerViewInitialized();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The container is built on every attach, so the inner view is detached and re-added each
        // time.
        attachInnerView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isClosed)
            getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_SUCCESSFUL, AdVisibilityUpdater.OnScreenState.ON_SCREEN, AdVisibilityUpdater.AppVisibilityState.APP_VISIBLE);
    }

    @Override
    public void onPause() {
        // Sent before the isClosed check, so a closed view still reports that the app is hidden.
        getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.AppVisibilityState.APP_HIDDEN);
        if (!isClosed) {
            super.onPause();
        }
    }

    public void onBackgroundPositionUpdate(final ViewCoords backCoords) {
        // update default position and size from the background coordinates
        resetScreenDimens();
        if (mInnerContainer != null) {
            if (mInnerContainer.getMraidBridge() != null) {
                // The screen gap is subtracted to turn background coordinates into a position; for
                // example, a background at (100, 250) with a gap of 0 by 50 gives (100, 200),
                // while the size is passed through unchanged.
                mInnerContainer.getMraidBridge().changeDefaultPosition(
                        new Point(backCoords.getX() - getScreenGap().width,
                                backCoords.getY() - getScreenGap().height), backCoords.toDimen());
            }
        }
    }


    public void onRotationChange() {
    }

    @Override
    protected void onInnerViewInitialized() {

        isStatusBarVisible = mExtraParams.getBoolean(INNER_STATUSBAR_VISIBILITY, false);
        Utils.test("isStatusBarVisible:"+isStatusBarVisible);

        getInnerView().setBaseListener(this);
        getInnerView().getMraidBridge().setMraidListener(this);
        getInnerView().getMraidBridge().setCoreBridgeListener(this);

        // inner view always has close button
        getInnerView().setCloseEnabled(true);
        // get custom close value from parent
        getInnerView().onUseCustomClose(mExtraParams.getBoolean("INNER_EXTRA_USE_CUSTOM_CLOSE", false));
    }



    /**
     * Update viewport for top view, change scaling
     * @param width new relative width
     * @param height new relative height
     */
    protected void updateViewPort(int width, int height){
        // evaluateJavascript exists only from API 19, so on older versions the viewport is left
        // unchanged.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
            // Pixel sizes are converted to dp and written into the page's viewport meta tag;
            // scaling is turned off.
            getInnerView().getCurrentWebView().evaluateJavascript(
                    String.format("document.querySelector('meta[name=viewport]').setAttribute('content', 'width=%d, height=%d, user-scalable=no', false);", Utils.pxToDp(width), Utils.pxToDp(height))
                    , null);
        }
    }


    @Override
    public void onContentRender(boolean isTwoPart) {
        super.onContentRender(isTwoPart);
        if (mListener != null) {
            // Runs after the parent has handled the render.
            mListener.onAdLoadSuccess();
        }
    }


    @Override
    public void onSliderStartedHiding() {
        // The start of hiding is reported as onEndAnim, not as a start event.
        if (mTopListener!=null)
            mTopListener.onEndAnim();
    }

    @Override
    public void onSliderFinishedHiding() {

    }

    @Override
    public void onSliderFinishedShowing() {
        if (mInnerContainer!=null) {
            // Both the inner view and its hidden middle container must be visible for the content
            // to appear.
            mInnerContainer.setVisibility(VISIBLE);
        }
        // The container the inner view sits in starts hidden and is shown here.
        if (middleContainer!=null) {
            middleContainer.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSliderStartedShowing() {
        if (mTopListener!=null)
            mTopListener.onStartAnim();
    }



    /**
     * Also stores the result in maxSize. For example, a 1080 by 1920 screen with a 63-pixel status
     * bar gives 1080 by 1857, or 1080 by 1920 when the bar is hidden.
     */
    @Override
    public Dimen getMaxSize(){
        //size depends on statusbar visibility
        if(isStatusBarVisible)
            maxSize = new Dimen(getScreenSize().width, getScreenSize().height - Utils.getStatusBarHeight(getContext()));
        else
            maxSize = new Dimen(getScreenSize());

        return maxSize;
    }


    public void setTopListener(BaseTopViewListener topListener){
        this.mTopListener = topListener;
    }

    public Dimen getResizedDimen() {
        return mResizedDimen;
    }

    @Override
    public void destroy() {
        // The animation manager is shut down before the parent is destroyed.
        if( animationManager!=null )
            animationManager.destroy();
        animationManager = null;
        super.destroy();
    }
}
