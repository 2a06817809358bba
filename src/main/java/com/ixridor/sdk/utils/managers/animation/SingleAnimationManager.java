/*
 * Runs a single Animation supplied by AnimationProperties to show or hide a view, on top of the
 * open/close flow of BaseAnimationManager. Each turnOn or turnOff fetches the expand or collapse
 * animation and overwrites its duration, start offset and listener. The pre-show and pre-hide
 * hooks go straight to the same AnimationProperties.
 */
package com.ixridor.sdk.utils.managers.animation;

import android.view.View;
import android.view.animation.Animation;

public class SingleAnimationManager extends BaseAnimationManager {

    private Animation mAnimation;
    private AnimationProperties mListenerAnimationProperties;

    public interface AnimationProperties {
        View getViewToAnimate();
        Animation getExpandAnimation();
        Animation getCollapseAnimation();
        int getAnimationDuration();
        int getAnimationDelay();
        void onPreOnRunnable();
        void onPreOffRunnable();
    }

    public SingleAnimationManager(AnimatingWidgetProperties listener, AnimationProperties listenerAnimationProperties) {
        super(listener);

        mListenerAnimationProperties = listenerAnimationProperties;
    }

    // An override speed of -1 falls back to the listener's duration
    @Override
    protected void initOffAnimation(int overrideSpeed) {
        mAnimation = mListenerAnimationProperties.getCollapseAnimation();
        // Any duration the supplied animation already had is replaced here.
        mAnimation.setDuration(overrideSpeed == -1 ? mListenerAnimationProperties.getAnimationDuration() : overrideSpeed);
        mAnimation.setStartOffset(mListenerAnimationProperties.getAnimationDelay());
        mAnimation.setAnimationListener(collapseListener);
    }

    @Override
    protected void initOnAnimation(int overrideSpeed) {
        mAnimation = mListenerAnimationProperties.getExpandAnimation();
        mAnimation.setDuration(overrideSpeed == -1 ? mListenerAnimationProperties.getAnimationDuration() : overrideSpeed);
        mAnimation.setStartOffset(mListenerAnimationProperties.getAnimationDelay());
        mAnimation.setAnimationListener(expandListener);
    }

    @Override
    public void onPreOnRunnable() {
        // There is no null check here. The base runnable calls this only while mListenerProperties
        // is set, and destroy clears both listeners.
        mListenerAnimationProperties.onPreOnRunnable();
    }

    @Override
    public void onPreOffRunnable() {
        mListenerAnimationProperties.onPreOffRunnable();
    }

    @Override
    protected void runAnimation() {
        if (mListenerProperties != null) {
            mListenerAnimationProperties.getViewToAnimate().startAnimation(mAnimation);
        }
    }

    /**
     * Returns the animation built by the last turnOn or turnOff, or null if neither has built one
     * yet.
     */
    public Animation getAnimation() {
        return mAnimation;
    }

    public void destroy() {
        mListenerAnimationProperties = null;

        super.destroy();
    }
}
