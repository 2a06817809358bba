/*
 * Animates a container's resize by capturing the inner view as a bitmap, placing that image as a
 * mock view in the holder view, and running translate and resize animations on the mock instead of
 * the live content. animateResize prepares a fresh mock at the expand start point and drives an
 * AnimationSetManager in the expand or collapse direction. It then posts the caller's runnable and
 * a clean-up runnable on the handler, both delayed by the animation duration. Every mock added is
 * tracked as scrap, so clearScrap, clearAnimation or the delayed clean-up can remove it from its
 * parent.
 */
package com.ixridor.sdk.utils.managers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.entities.ResizeFlexEntity;
import com.ixridor.sdk.utils.managers.animation.AnimationSetManager;
import com.ixridor.sdk.utils.managers.animation.BaseAnimationManager;
import com.ixridor.sdk.view.base.BaseInnerContainer;

import java.util.ArrayList;

/**
 * Controller used to animate resizing of container
 */
public class ResizeAnimationController {
    /**
     * Mock views currently attached to the holder; clearScrap detaches and forgets them all.
     */
    private ArrayList<View> mScrapViews;
    private AnimationType mLastAnimationType;

    private Listener mListener;

    private AnimationSetManager mAnimationManager;
    private ImageView mMockView;


    private Handler mHandler;
    private Runnable mLastAfterAnimationRunnable;
    /**
     * Posted after each animation to remove the mock once the animation time has passed.
     */
    private Runnable mDefaultRunnable = new Runnable() {
        @Override
        public void run() {
            clearScrap();
        }
    };
    private AnimationSetManager.PropertyListener mAnimationPropertyListener = new AnimationSetManager.PropertyListener() {
        @Override
        /** Adds animation to context animation set. **/
        public AnimationSet getCollapseAnimation(AnimationSet set) {
            // Both animations read their start and end from the listener's flex entities, so those
            // must be current before animateResize runs.
            set.addAnimation(ResizeFlexEntity.createTranslateAnimFromEntity(mListener.getCollapseFlex()));
            set.addAnimation(ResizeFlexEntity.createResizeAnimFromEntity(mMockView, mListener.getCollapseFlex()));
            return set;
        }

        /** Adds animation to context animation set. **/
        @Override
        public AnimationSet getExpandAnimation(AnimationSet set) {
            set.addAnimation(ResizeFlexEntity.createTranslateAnimFromEntity(mListener.getExpandFlex()));
            set.addAnimation(ResizeFlexEntity.createResizeAnimFromEntity(mMockView, mListener.getExpandFlex()));
            return set;
        }

        @Override
        public int getAnimationDuration() {
            // The same duration is used to delay the after-animation and clean-up runnables.
            return BaseAnimationManager.DEFAULT_DURATION;
        }

        @Override
        public int getAnimationDelay() {
            return BaseAnimationManager.DEFAULT_DELAY;
        }

        @Override
        public View getViewToAnimate() {
            return mMockView;
        }
    };


    public interface Listener {
        ResizeFlexEntity getExpandFlex();

        ResizeFlexEntity getCollapseFlex();

        BaseInnerContainer getInnerView();

        View getView();

        Dimen getResizedDimen();
    }

    public enum AnimationType {
        EXPAND, COLLAPSE
    }

    public ResizeAnimationController(Listener listener) {
        // new Handler() binds to the calling thread's Looper, so the controller must be built on a
        // thread that has one, and posted runnables run on that thread.
        mHandler = new Handler();
        this.mListener = listener;
        this.mScrapViews = new ArrayList<>();
    }

    /**
     * Method that takes screenshot from current layout.
     *
     * @param currentPos   current position of container.
     * @param currentDimen current size of container.
     * @param forceCrop    should crop the image of specified size and not leave and not fill with white gaps
     */
    public void prepareAnimation(Point currentPos, Dimen currentDimen, boolean forceCrop) {
        RelativeLayout.LayoutParams currentLayoutParams = new RelativeLayout.LayoutParams(currentDimen.width, currentDimen.height);

        // The screenshot always has the inner view's current size, while the mock is laid out at
        // currentDimen.
        Bitmap bm = BaseInnerContainer.loadBitmapFromView(
                mListener.getInnerView(), mListener.getInnerView().getWidth(), mListener.getInnerView().getHeight());
        if (forceCrop) {

            // findEmptyPixels returns inclusive bounds, hence the +1: non-transparent columns 10
            // to 89 and rows 5 to 44 give an 80 by 40 crop.
            Rect rect = findEmptyPixels(bm);
            bm = Bitmap.createBitmap(bm, rect.left, rect.top, rect.right - rect.left + 1, rect.bottom - rect.top + 1);
        }
        mMockView = mListener.getInnerView().getMockupPlaceholder(bm);
        mMockView.setScaleType(ImageView.ScaleType.MATRIX);

        ViewGroup mockViewHolder = (ViewGroup) mListener.getView();
        // Unlike animateResize, this does not clear older scrap, so mocks accumulate until
        // clearScrap runs.
        mockViewHolder.addView(mMockView, currentLayoutParams);

        mMockView.setX(currentPos.x);
        mMockView.setY(currentPos.y);

        mScrapViews.add(mMockView);
    }

    /** Method makes a mockview screenshot and adds it to view for animation processing. */
    private void internalPrepareAnimation(Point currentPos, Dimen currentDimen) {
        RelativeLayout.LayoutParams currentLayoutParams = new RelativeLayout.LayoutParams(currentDimen.width, currentDimen.height);

        Bitmap bm = BaseInnerContainer.loadBitmapFromView(
                mListener.getInnerView(), mListener.getInnerView().getWidth(), mListener.getInnerView().getHeight());
        mMockView = mListener.getInnerView().getMockupPlaceholder(bm);
        mMockView.setScaleType(ImageView.ScaleType.MATRIX);
        ViewGroup mockViewHolder = (ViewGroup) mListener.getView();

        // Kept invisible until animateResize decides, through setVisible, whether to show it.
        mMockView.setVisibility(View.INVISIBLE);

        mockViewHolder.addView(mMockView, currentLayoutParams);

        mMockView.setX(currentPos.x);
        mMockView.setY(currentPos.y);

        // Earlier mocks are removed before the new one is tracked, so afterwards only one mock
        // remains in the scrap list.
        clearScrap();

        mScrapViews.add(mMockView);
    }

    /**
     * @param setVisible   after mock is prepared set it visible
     * @param callbacks    property listener for collapsly animating
     * @param animType     animation type
     * @param afterRunable runable to be executed after animation is finished
     */
    public void animateResize(boolean setVisible,
                              BaseAnimationManager.AnimatingWidgetProperties callbacks,
                              AnimationType animType,
                              Runnable afterRunable) {
        // An earlier call's pending runnables are dropped: its clear-up would remove this call's
        // mock midway, and its after-animation step belongs to an animation that no longer runs.
        if (mLastAfterAnimationRunnable != null)
            mHandler.removeCallbacks(mLastAfterAnimationRunnable);

        if (mDefaultRunnable != null)
            mHandler.removeCallbacks(mDefaultRunnable);

        this.mLastAnimationType = animType;
        this.mLastAfterAnimationRunnable = afterRunable;

        // The mock always starts at the expand entity's start point and size, for collapse as well
        // as expand.
        internalPrepareAnimation(mListener.getExpandFlex().getStartPoint(), mListener.getExpandFlex().getStartDimen());

        if (setVisible) {
            mMockView.setVisibility(View.VISIBLE);
        }

        mAnimationManager = new AnimationSetManager(callbacks, mAnimationPropertyListener);

        if (mListener.getView() instanceof BaseAnimationManager.AnimatingWidgetCallbacks) {
            mAnimationManager.setListenerCallbacks((BaseAnimationManager.AnimatingWidgetCallbacks) mListener.getView());
        }

        if (!mAnimationManager.isAnimating()) {
            // The manager's open flag is first set to the opposite end: an expand starts closed
            // and turns on, and a collapse starts open and turns off.
            switch (mLastAnimationType) {
                case EXPAND:
                    mAnimationManager.setOpen(false);
                    mAnimationManager.turnOn();
                    break;
                case COLLAPSE:
                    mAnimationManager.setOpen(true);
                    mAnimationManager.turnOff();
                    break;
            }
        }

        // Both runnables have the same delay and the caller's one is posted first, so it runs
        // before the mock is cleared.
        if (mLastAfterAnimationRunnable != null)
            mHandler.postDelayed(mLastAfterAnimationRunnable, mAnimationPropertyListener.getAnimationDuration());

        if (mDefaultRunnable != null)
            mHandler.postDelayed(mDefaultRunnable, mAnimationPropertyListener.getAnimationDuration());
    }

    /**
     * Method forces clearing of animation
     */
    public void clearAnimation() {
        if (mMockView != null)
            mMockView.clearAnimation();

        // The pending after-animation runnable is cancelled and forgotten, so it never runs.
        if (mLastAfterAnimationRunnable != null)
            mHandler.removeCallbacks(mLastAfterAnimationRunnable);

        if (mDefaultRunnable != null)
            mHandler.removeCallbacks(mDefaultRunnable);

        clearScrap();

        mLastAfterAnimationRunnable = null;
    }

    public void clearScrap() {
        // Views already detached are skipped but still dropped from the list.
        for (View view : mScrapViews) {
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) (view.getParent());
                parent.removeView(view);
            }
        }
        mScrapViews.clear();
    }

    private Rect findEmptyPixels(Bitmap bitmap) {
        // Each side starts at -1 and keeps it if no non-transparent pixel is found; such sides are
        // clamped to 0 below.
        Rect rect = new Rect(-1, -1, -1, -1);

        outerLeft:
        for (int left = 0; left < bitmap.getWidth(); left++) {
            for (int h = 0; h < bitmap.getHeight(); h++) {
                if (bitmap.getPixel(left, h) != Color.TRANSPARENT) {
                    rect.left = left;
                    break outerLeft;
                }
            }
        }

        outerRight:
        for (int right = bitmap.getWidth() - 1; right > 0; right--) {
            for (int h = 0; h < bitmap.getHeight(); h++) {
                if (bitmap.getPixel(right, h) != Color.TRANSPARENT) {
                    rect.right = right;
                    break outerRight;
                }
            }

        }

        outerTop:
        for (int top = 0; top < bitmap.getHeight(); top++) {
            for (int w = 0; w < bitmap.getWidth(); w++) {
                if (bitmap.getPixel(w, top) != Color.TRANSPARENT) {
                    rect.top = top;
                    break outerTop;
                }
            }
        }

        outerBottom:
        for (int bottom = bitmap.getHeight() - 1; bottom > 0; bottom--) {
            for (int w = 0; w < bitmap.getWidth(); w++) {
                if (bitmap.getPixel(w, bottom) != Color.TRANSPARENT) {
                    rect.bottom = bottom;
                    break outerBottom;
                }
            }
        }
        // A fully transparent bitmap ends as 0,0,0,0, which prepareAnimation crops to the single
        // top-left pixel.
        if (rect.left < 0) rect.left = 0;
        if (rect.right < 0) rect.right = 0;
        if (rect.top < 0) rect.top = 0;
        if (rect.bottom < 0) rect.bottom = 0;

        return rect;
    }

    public ImageView getMockView() {
        return mMockView;
    }

    public void normalizeMock() {
        if (mMockView != null) {
            // Moves the mock to the holder's top-left corner, dropping the offset set when it was
            // prepared.
            mMockView.setX(0);
            mMockView.setY(0);
        }
    }

    public AnimationType getLastAnimationType() {
        return mLastAnimationType;
    }

    public void destroy() {
        if (mLastAfterAnimationRunnable != null)
            mHandler.removeCallbacks(mLastAfterAnimationRunnable);

        if (mDefaultRunnable != null)
            mHandler.removeCallbacks(mDefaultRunnable);

        mLastAfterAnimationRunnable = null;
        // With the handler and listener cleared, animateResize and the prepare methods must not be
        // called afterwards.
        mHandler = null;
        mListener = null;
    }
}
