/*
 * Moves a view between an open and a closed state with Android animations, keeping isOpen and
 * isAnimating in step with them. turnOn and turnOff have the subclass build the animation, then
 * post a pre-show or pre-hide hook and the animation runnable to the container view in that order.
 * The hook therefore runs first on the UI thread. The expand and collapse listeners that
 * subclasses attach update the flags, tell the properties listener whether it is animating, and
 * report start and finish to the optional callbacks. destroy removes the pending runnables and
 * drops both listeners.
 */
package com.ixridor.sdk.utils.managers.animation;

import android.view.animation.Animation;

import com.ixridor.sdk.view.base.BaseCoreContainer;

public abstract class BaseAnimationManager {

    public interface AnimatingWidgetProperties {
        BaseCoreContainer getView();
        void setAnimating(boolean isAnimating);
    }

    public interface AnimatingWidgetCallbacks {
        void onSliderStartedShowing();
        void onSliderFinishedShowing();
        void onSliderStartedHiding();
        void onSliderFinishedHiding();
    }

    public static final int DEFAULT_DURATION = 500;
    public static final int DEFAULT_DELAY = 0;

    /**
     * Sentinel passed by the no-argument turnOn and turnOff; the subclasses read -1 as "use the
     * listener's duration".
     */
    private static final int CUSTOM_DURATION = -1;
    
    protected AnimatingWidgetCallbacks mListenerCallbacks;
    protected AnimatingWidgetProperties mListenerProperties;

    /**
     * isOpen changes only when an animation ends or through setOpen, so it keeps its old value for
     * the whole run.
     */
    protected boolean isOpen = false;
    protected boolean isAnimating = false;

    public BaseAnimationManager(AnimatingWidgetProperties listener) {
        mListenerProperties = listener;
    }

    /**
     * The hook is skipped once destroy has cleared the properties listener.
     */
    private Runnable preShowRunnable = new Runnable() {
        public void run() {
            if (mListenerProperties != null) {
                onPreOnRunnable();
            }
        }
    };
    
    private Runnable preHideRunnable = new Runnable() {
        public void run() {
            if (mListenerProperties != null) {
                onPreOffRunnable();
            }
        }
    };
    
    private Runnable animationRunnable = new Runnable() {
        public void run() {
            runAnimation();
        }
    };
    
    protected Animation.AnimationListener collapseListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
            // A zero-length run, as from turnOffImmediate, sets no flag and sends no start
            // callback, but onAnimationEnd below still marks the view closed and reports the
            // finish.
            if (animation.getDuration() != 0) {
                isAnimating = true;
                if (mListenerProperties != null) {
                    mListenerProperties.setAnimating(true);
                }

                if (mListenerCallbacks != null) {
                    mListenerCallbacks.onSliderStartedHiding();
                }
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            isOpen = false;
            isAnimating = false;
            if (mListenerProperties != null) {
                mListenerProperties.setAnimating(false);
            }

            if (mListenerCallbacks != null) {
                mListenerCallbacks.onSliderFinishedHiding();
            }
        }
    };

    protected Animation.AnimationListener expandListener = new Animation.AnimationListener() {

        public void onAnimationEnd(Animation animation) {
            isAnimating = false;
            isOpen = true;
            if (mListenerProperties != null) {
                mListenerProperties.setAnimating(false);
            }

            if (mListenerCallbacks != null) {
                mListenerCallbacks.onSliderFinishedShowing();
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            if (animation.getDuration() != 0) {
                isAnimating = true;
                if (mListenerProperties != null) {
                    mListenerProperties.setAnimating(true);
                }

                if (mListenerCallbacks != null) {
                    mListenerCallbacks.onSliderStartedShowing();
                }
            }
        }
    };

    protected abstract void initOnAnimation(int overrideSpeed);
    protected abstract void initOffAnimation(int overrideSpeed);
    public abstract void onPreOnRunnable();
    public abstract void onPreOffRunnable();

    protected abstract void runAnimation();

    /**
     * Passes 0 as the duration, so the view jumps to the closed state. turnOff() passes -1, which
     * SingleAnimationManager turns into its listener's duration, e.g. 500 ms when that returns
     * DEFAULT_DURATION.
     */
    public void turnOffImmediate() {
        turnOff(0);
    }

    public void turnOff() {
        turnOff(CUSTOM_DURATION);
    }

    public void turnOff(int hideSpeed) {
        // The call is ignored when already closed. The view is read from the properties listener,
        // which destroy sets to null.
        if (isOpen) {
            initOffAnimation(hideSpeed);
            // View.post queues both runnables on the UI thread in order, so the pre-hide hook runs
            // before the animation starts.
            mListenerProperties.getView().post(preHideRunnable);
            mListenerProperties.getView().post(animationRunnable);

        }
    }
    
    public void turnOnImmediate() {
        turnOn(0);
    }

    public void turnOn() {
        turnOn(CUSTOM_DURATION);
    }

    public void turnOn(int showSpeed) {
        if (!isOpen) {
            initOnAnimation(showSpeed);
            mListenerProperties.getView().post(preShowRunnable);
            mListenerProperties.getView().post(animationRunnable);
        }
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public void setListenerCallbacks(AnimatingWidgetCallbacks listenerCallbacks) {
        mListenerCallbacks = listenerCallbacks;
    }

    /**
     * Sets the state without animating, which decides whether the next turnOn or turnOff does
     * anything.
     */
    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Removes the runnables from the same view they were posted to. The listeners are nulled
     * afterwards because getView() is still needed here.
     */
    public void destroy() {
        if (mListenerProperties != null) {
            mListenerProperties.getView().removeCallbacks(preShowRunnable);
            mListenerProperties.getView().removeCallbacks(preHideRunnable);
            mListenerProperties.getView().removeCallbacks(animationRunnable);
        }

        mListenerProperties = null;
        mListenerCallbacks = null;
    }
}
