/*
 * Builds an AnimationSet for showing or hiding a view and runs it through the shared open/close
 * flow of BaseAnimationManager. The PropertyListener supplies the target view and fills an empty
 * set with expand or collapse animations, and its duration and delay are then applied to the set.
 * The optional PostPreListeners receives the pre-show and pre-hide hooks that the base class posts
 * before the animation starts.
 */
package com.ixridor.sdk.utils.managers.animation;

import android.view.View;
import android.view.animation.AnimationSet;

public class AnimationSetManager extends BaseAnimationManager {

    private AnimationSet mAnimationSet;
    private PropertyListener mListenerPropertyListener;
    private PostPreListeners mListenerPostPre;

    public interface PostPreListeners {
        void onPreOnRunnable();
        void onPreOffRunnable();
        void onPostOnRunnable();
        void onPostOffRunnable();
    }

    public interface PropertyListener {
        View getViewToAnimate();
        AnimationSet getExpandAnimation(AnimationSet animationSet);
        AnimationSet getCollapseAnimation(AnimationSet animationSet);
        int getAnimationDuration();
        int getAnimationDelay();
    }

    public AnimationSetManager(AnimatingWidgetProperties listener, PropertyListener listenerPropertyListener) {
        super(listener);

        mListenerPropertyListener = listenerPropertyListener;
    }

    // An override speed of -1 falls back to the listener's duration
    @Override
    protected void initOffAnimation(int overrideSpeed) {
        // A fresh set is made on every turnOn or turnOff. The false lets each child keep its own
        // interpolator, and the set the listener returns replaces the field.
        mAnimationSet = new AnimationSet(false);
        mAnimationSet = mListenerPropertyListener.getCollapseAnimation(mAnimationSet);
        mAnimationSet.setDuration(overrideSpeed == -1 ? mListenerPropertyListener.getAnimationDuration() : overrideSpeed);
        mAnimationSet.setStartOffset(mListenerPropertyListener.getAnimationDelay());
        // collapseListener marks the manager closed only when the set ends, so isOpen stays true
        // while the view is hiding.
        mAnimationSet.setAnimationListener(collapseListener);
    }

    @Override
    protected void initOnAnimation(int overrideSpeed) {
        mAnimationSet = new AnimationSet(false);
        mAnimationSet = mListenerPropertyListener.getExpandAnimation(mAnimationSet);
        mAnimationSet.setDuration(overrideSpeed == -1 ? mListenerPropertyListener.getAnimationDuration() : overrideSpeed);
        mAnimationSet.setStartOffset(mListenerPropertyListener.getAnimationDelay());
        mAnimationSet.setAnimationListener(expandListener);
    }

    @Override
    protected void runAnimation() {
        // The check is on the base listener, which destroy clears together with
        // mListenerPropertyListener, so a run after destroy does nothing.
        if (mListenerProperties != null) {
            mListenerPropertyListener.getViewToAnimate().startAnimation(mAnimationSet);
        }
    }

    @Override
    public void onPreOnRunnable() {
        // This listener is optional and is set only through setListenerPostPre, so with none set
        // these hooks do nothing.
        if (mListenerPostPre != null) {
            mListenerPostPre.onPreOnRunnable();
        }
    }

    @Override
    public void onPreOffRunnable() {
        if (mListenerPostPre != null) {
            mListenerPostPre.onPreOffRunnable();
        }
    }

    public void setListenerPostPre(PostPreListeners listenerPostPre) {
        mListenerPostPre = listenerPostPre;
    }

    @Override
    public void destroy() {
        mListenerPropertyListener = null;
        super.destroy();
    }
}
