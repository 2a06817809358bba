/*
 * Hosts a resized banner and can grow it into an expand within the same activity. A one-part
 * expand replaces the resize view: the inner view is moved to the origin, detached and handed to
 * the application's ad service. The resize view is then torn down, and a CoreExpandViewOne takes
 * its place in baseContainer. A two-part expand adds a CoreExpandViewTwo on top of the current
 * view. Lifecycle, rotation and position calls go to coreView and, when present, to expandTwoView.
 * Ending the ad broadcasts the resize end command and finishes the activity.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.ixridor.sdk.interfaces.AdErrorListener;
import com.ixridor.sdk.receivers.ResizeBannerBCReceiver;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.entities.ViewCoords;
import com.ixridor.sdk.view.CoreExpandViewOne;
import com.ixridor.sdk.view.CoreExpandViewTwo;
import com.ixridor.sdk.view.CoreResizeView;
import com.ixridor.sdk.view.CoreTopView;
import com.ixridor.sdk.view.base.BaseCoreContainer;

public class ResizeActivityController extends BaseActivityController implements AdErrorListener {

	public static final String WEB_EXTRA = "WEB_EXTRA";
	
	/**
	 * Starts as a CoreResizeView and is swapped for a CoreExpandViewOne in onExpandOnePart.
	 * getCoreContainer returns whichever view is current.
	 */
	private CoreTopView coreView;
	/**
	 * Stays null until a two-part expand. Every forwarding method checks it for null first.
	 */
	private CoreExpandViewTwo expandTwoView;
	
	private Bundle innerExtras;

	public ResizeActivityController(Context context, Bundle extras, ControllerListener controllerListener) {
		super(context, extras, controllerListener);
	}
	
	@Override
	public View initView() throws IllegalArgumentException {
		// Expects WEB_EXTRA in extras. The result is passed straight to CoreResizeView.
		innerExtras = extras.getBundle(WEB_EXTRA);
		coreView = new CoreResizeView(context, innerExtras);
		coreView.setTopListener(new CoreResizeView.ResizeViewListener() {
			
			@Override
			public void onStartAnim() {
				mDimmingAnimationManager.turnOn();
			}
			
			@Override
			public void onReady() {
					controllerListener.sendControllerBroadcast(ResizeBannerBCReceiver.create(uniqueId, ResizeBannerBCReceiver.commandStart()));
			}
			
			@Override
			public void onFinish() {
				resetView();
			}
			
			@Override
			public void onEndAnim() {
				mDimmingAnimationManager.turnOff();
			}

			@Override
			public void onExpandOnePart(final Bundle extras) {
				// The inner view is moved to 0,0 and detached before the resize view is destroyed,
				// so the inner view outlives it.
				coreView.getInnerView().setX(0);
				coreView.getInnerView().setY(0);
				coreView.detatchInnerView();
				// The application object must implement AdApplicationService.ServiceListener, or
				// this cast throws ClassCastException.
				AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) context.getApplicationContext();
				serviceListener.getAdService().setInnerContainer(coreView.getInnerView());
    			// The service holds the inner view and an expanded flag across the swap of views.
    			serviceListener.getAdService().setExpanded(true);
				// The old view is paused, removed from the layout and destroyed before its
				// replacement is built.
				coreView.onPause();
				baseContainer.removeView(coreView);
				coreView.destroy();
				coreView = null;
				// Built from the expand's own extras; the parameter shadows the extras field.
				coreView = new CoreExpandViewOne(context, extras);
				coreView.setTopListener(new CoreExpandViewOne.ExpandViewListener() {
					
					// The replacement's start and ready callbacks are empty, so no dim-in and no
					// expand start broadcast happen for it.
					@Override
					public void onStartAnim() {
						
					}
					
					@Override
					public void onReady() {
						
					}
					
					@Override
					public void onFinish() {
						resetView();
					}
					
					@Override
					public void onEndAnim() {
						mDimmingAnimationManager.turnOff();
					}
				});
				baseContainer.addView(coreView);
				// Resumed directly, because the activity is already running when the swap happens.
				coreView.onResume();
			}

			@Override
			public void onExpandTwoPart(Bundle extras) {
				// Layered over the current coreView, which is neither paused nor removed.
				expandTwoView = new CoreExpandViewTwo(context, extras);
				expandTwoView.setTopListener(new CoreExpandViewOne.ExpandViewListener() {
					
					@Override
					public void onStartAnim() {
						
					}
					
					@Override
					public void onReady() {
						
					}
					
					@Override
					public void onFinish() {
						// Finishing the second part ends the whole resize, since resetView
						// broadcasts the resize end and finishes the activity.
						resetView();
					}
					
					@Override
					public void onEndAnim() {
						mDimmingAnimationManager.turnOff();
					}
				});
				baseContainer.addView(expandTwoView);
				expandTwoView.onResume();
			}
		});
		
		// Returns the initial resize view, which getInitializedView then adds to baseContainer.
		return coreView;
	}
	
	@Override
	public BaseCoreContainer getCoreContainer() {
		return coreView;
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		coreView.onPause();
		if (expandTwoView != null) {
			expandTwoView.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		coreView.onResume();
		if (expandTwoView != null) {
			expandTwoView.onResume();
		}
	}
	
	@Override
	public void onBackgroundPositionUpdate(ViewCoords backCoords) {
		super.onBackgroundPositionUpdate(backCoords);
		coreView.onBackgroundPositionUpdate(backCoords);
		if (expandTwoView != null) {
			expandTwoView.onBackgroundPositionUpdate(backCoords);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		coreView.onRotationChange();
		if (expandTwoView != null) {
			expandTwoView.onRotationChange();
		}
	}
	
	public void resetView() {
		// Expects coreView to be set. Its inner view is made visible before it is detached.
		coreView.getInnerView().setVisibility(View.VISIBLE);
		if (coreView != null) {
			coreView.detatchInnerView();
		}
		// Always sends the resize end command, even after a one-part or two-part expand has taken
		// over.
		controllerListener.sendControllerBroadcast(ResizeBannerBCReceiver.create(uniqueId, ResizeBannerBCReceiver.commandEnd()));
		controllerListener.finishActivity();
	}
	
	@Override
	public void onAdJavascriptFail(String failError) {
		resetView();
	}

	@Override
	public void destroy() {
		// Destroys both views when present. After a one-part swap, coreView is the expand view.
		if (coreView != null) {
			coreView.destroy();
		}
		if (expandTwoView != null) {
			expandTwoView.destroy();
		}	
	}
}
