/*
 * Builds the root view shared by the ad activities: a FrameLayout with a black dimming layer at
 * index 0 that swallows touches, and the subclass's content view stacked above it.
 * getInitializedView must run before the lifecycle methods, because onConfigurationChanged and
 * onBackgroundPositionUpdate use the dimming view it creates, and subclasses use the animation
 * manager it sets up. Between onResume and onPause, a broadcast receiver that is given this
 * controller's unique id forwards background position updates to onBackgroundPositionUpdate.
 * Subclasses supply the content view, the core container that the fade and layer switches act on,
 * and their own reset and teardown.
 */
package com.ixridor.sdk.activities.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ixridor.sdk.receivers.GeneralActivityReceiver;
import com.ixridor.sdk.utils.entities.ViewCoords;
import com.ixridor.sdk.utils.managers.animation.BaseAnimationManager;
import com.ixridor.sdk.utils.managers.animation.SingleAnimationManager;
import com.ixridor.sdk.view.base.BaseCoreContainer;

public abstract class BaseActivityController {
	
	/**
	 * Extras key whose string value becomes uniqueId. The constructor reads it once.
	 */
	public static final String BUNDLE_ACTIVITY_UNIQUE_ID = "BUNDLE_ACTIVITY_UNIQUE_ID";
	public static final float FROM_ALPHA = 0.0f;
	public static final float TO_ALPHA = 0.44f;
	public static final float TO_ALPHA2 = 0.8f;
	/**
	 * Fade length in milliseconds for both the show and the hide alpha animations. It is also
	 * reported as the manager's duration.
	 */
	public static final int DEFAULT_FADE_DURATION = 490;
	
	/**
	 * Null when the extras lack the key. Subclasses tag their start and end broadcasts with it,
	 * and the receiver gets it through its listener.
	 */
	protected String uniqueId;
	// Receives background position updates while resumed
	private GeneralActivityReceiver generalActivityReceiver;
	//dimming effect variables
	protected View mDimmingView;
	/**
	 * Fades mDimmingView between alpha 0 and TO_ALPHA. Subclasses call turnOn and turnOff from
	 * their view callbacks.
	 */
	protected SingleAnimationManager mDimmingAnimationManager;
	protected ControllerListener controllerListener;
	protected FrameLayout baseContainer;
	protected Bundle extras;
	protected Context context;

	/**
	 * extras must be non-null, because getString is called on it directly.
	 */
	protected BaseActivityController(Context context, Bundle extras, ControllerListener controllerListener) {
		this.extras = extras;
		this.uniqueId = extras.getString(BUNDLE_ACTIVITY_UNIQUE_ID);
		this.controllerListener = controllerListener;
		this.context = context;
	}
	
	/**
	 * Valid only after getInitializedView has created mDimmingView. It forces a redraw and a new
	 * layout pass after the configuration changes.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
        mDimmingView.invalidate();
        mDimmingView.requestLayout();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public final View getInitializedView() throws IllegalArgumentException{
		// The dimming view goes in first at index 0, so the content view added later draws above
		// it.
		baseContainer = new FrameLayout(context);
		
		mDimmingView = new View(context);
		mDimmingView.setBackgroundColor(Color.BLACK);
		mDimmingView.setVisibility(View.INVISIBLE);
		// Returning true consumes every touch that lands on the dimming layer, so taps outside the
		// content view stop there.
		mDimmingView.setOnTouchListener(new View.OnTouchListener() {
    		
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			return true;
    		}
    	});
		baseContainer.addView(mDimmingView, 0);
		
		// The fade acts on mDimmingView, while getView hands the manager the subclass's core
		// container. getCoreContainer must therefore return a view whenever the manager runs.
		mDimmingAnimationManager = new SingleAnimationManager(new BaseAnimationManager.AnimatingWidgetProperties() {
			
			@Override
			public void setAnimating(boolean isAnimating) {
				
			}
			
			@Override
			public BaseCoreContainer getView() {
				return getCoreContainer();
			}
		}, new SingleAnimationManager.AnimationProperties() {
			
			@Override
			public void onPreOnRunnable() {
				// On KitKat and above, the web view moves to a software layer before the fade in.
				// onSliderFinishedShowing returns it to a hardware layer once the fade ends.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					getCoreContainer().getInnerView().getCurrentWebView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			}
			
			@Override
			public void onPreOffRunnable() {
				
			}
			
			@Override
			public Animation getExpandAnimation() {
				AlphaAnimation showAnimation = new AlphaAnimation(FROM_ALPHA, TO_ALPHA);
				// Fill-after keeps the end alpha of 0.44 when the animation finishes instead of
				// snapping back to 0.
				showAnimation.setFillAfter(true);
				showAnimation.setDuration(DEFAULT_FADE_DURATION);
				return showAnimation;
			}
			
			@Override
			public Animation getCollapseAnimation() {
				// Mirror of the show fade: alpha goes from 0.44 to 0 over 490 ms and stays at 0
				// because of fill-after.
				AlphaAnimation hideAnimation = new AlphaAnimation(TO_ALPHA, FROM_ALPHA);
				hideAnimation.setFillAfter(true);
				hideAnimation.setDuration(DEFAULT_FADE_DURATION);
				
				return hideAnimation;
			}
			
			@Override
			public View getViewToAnimate() {
				return mDimmingView;
			}
			
			@Override
			public int getAnimationDuration() {
				return DEFAULT_FADE_DURATION;
			}
			
			@Override
			public int getAnimationDelay() {
				return BaseAnimationManager.DEFAULT_DELAY;
			}
		});
		mDimmingAnimationManager.setListenerCallbacks(new BaseAnimationManager.AnimatingWidgetCallbacks() {
			
			@Override
			public void onSliderStartedShowing() {

			}
			
			@Override
			public void onSliderStartedHiding() {

			}
			
			@Override
			public void onSliderFinishedShowing() {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					getCoreContainer().getInnerView().getCurrentWebView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}
			
			@Override
			public void onSliderFinishedHiding() {

			}
		});
		
		//in this order to return view already with animation.
		baseContainer.addView(initView());
		
		// switch the web view to a software layer, then back to a hardware layer
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// This must follow initView, since the subclasses shown only assign their container
			// inside initView.
			getCoreContainer().getInnerView().getCurrentWebView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			getCoreContainer().getInnerView().getCurrentWebView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		
		// The returned container holds two children: the dimmer at index 0 and the content at
		// index 1.
		return baseContainer;
	}
	
	/**
	 * Called once from getInitializedView, after the dimming view and the animation manager exist,
	 * so listeners set up here can use mDimmingAnimationManager. An exception thrown here
	 * propagates out of getInitializedView.
	 */
	public abstract View initView() throws IllegalArgumentException;
	
	/**
	 * A new receiver is created and registered on each resume. onPause unregisters the one stored
	 * here, so the two calls must come in pairs.
	 */
	public void onResume() {
		generalActivityReceiver = new GeneralActivityReceiver(new GeneralActivityReceiver.GeneralActivityBCListener() {
			
			@Override
			public void onBackgroundPositionUpdate(ViewCoords backCoords) {
				BaseActivityController.this.onBackgroundPositionUpdate(backCoords);
			}
			
			@Override
			public String getUniqueId() {
				return uniqueId;
			}
		});
		// Only broadcasts with this action reach the receiver.
		context.registerReceiver(generalActivityReceiver, new IntentFilter("com.ixridor.app.GENERAL_ACTIVITY_RECEIVER"));
	}
	
	public void onPause() {
		context.unregisterReceiver(generalActivityReceiver);
	}
	
	/**
	 * On KitKat and above, this jumps the dimmer straight to the dimmed alpha of 0.44 without
	 * animating. The coordinates themselves are not used here, and subclasses call super before
	 * forwarding them to their own views.
	 */
	public void onBackgroundPositionUpdate(ViewCoords backCoords) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mDimmingView.setAlpha(TO_ALPHA);
		}
		mDimmingView.invalidate();
        mDimmingView.requestLayout();
	}
	
	public String getUniqueId() {
		return uniqueId;
	}
	
	public abstract void resetView();
	
	public abstract BaseCoreContainer getCoreContainer();
	
	public abstract void destroy();
	
	/**
	 * The hosting activity implements this. Controllers send their start and end broadcasts
	 * through it and ask it to close.
	 */
	public interface ControllerListener {
		public void sendControllerBroadcast(Intent intent);
		public void finishActivity();
	}
	
	
	public interface ActivityCreationInterface {
		public Type getControllerType();
		public Intent fillIntentData(Intent intent);
	}
	
	/**
	 * The numeric codes let a controller kind be stored as an int.
	 */
	public enum Type {
		UNKNOWN(-1),EXPAND(0), RESIZE(1),INTERSTITIAL(2), VIDEO(3);
	
		private int value;
		
		private Type(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		/**
		 * Inverse of getValue for 0 through 3. Any other int, including -1, maps to UNKNOWN; for
		 * example, parseType(7) returns UNKNOWN.
		 */
		public static Type parseType(int val) {
			switch (val) {
			case 0:
				return EXPAND;
			case 1:
				return RESIZE;
			case 2:
				return INTERSTITIAL;
			case 3:
				return VIDEO;
			}
			return UNKNOWN;
		}
	}
}
