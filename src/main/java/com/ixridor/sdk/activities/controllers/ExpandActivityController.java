/*
 * Hosts a one-part or two-part expanded ad. initView reads the expand type from the nested bundle
 * and builds the matching view. It wires that view's callbacks to the dimming fade and to start
 * and end broadcasts tagged with uniqueId. Lifecycle, rotation and background position calls go to
 * that view after the base class handles them. Ending the ad, through the view's finish callback
 * or a JavaScript failure, detaches the inner view, broadcasts the end command and asks the host
 * to finish the activity.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.ixridor.sdk.interfaces.AdErrorListener;
import com.ixridor.sdk.receivers.ExpandOneBCReceiver;
import com.ixridor.sdk.receivers.ExpandTwoBCReceiver;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.entities.ViewCoords;
import com.ixridor.sdk.view.CoreExpandViewOne;
import com.ixridor.sdk.view.CoreExpandViewTwo;
import com.ixridor.sdk.view.CoreTopView;
import com.ixridor.sdk.view.base.BaseCoreContainer;

public class ExpandActivityController extends BaseActivityController implements AdErrorListener {

	/**
	 * Key of the nested bundle that carries the view's extras. initView reads the expand type from
	 * it directly.
	 */
	public static final String WEB_EXTRA = "WEB_EXTRA";
	
	private CoreTopView coreExpandView;
	// One-part or two-part expand; picks the view and the broadcast receiver.
	private AdformEnum.ExpandType expandType;
	
	private Bundle innerExtras;

	public ExpandActivityController(Context context, Bundle extras, ControllerListener controllerListener) {
		super(context, extras, controllerListener);
	}

	@Override
	public View initView() throws IllegalArgumentException {
		innerExtras = extras.getBundle(WEB_EXTRA);
		// A missing INNER_EXPAND_TYPE defaults to UNDEFINED, which falls through to the exception
		// below.
		expandType = AdformEnum.ExpandType.parseType(innerExtras.getInt("INNER_EXPAND_TYPE", AdformEnum.ExpandType.UNDEFINED.getValue()));
		
		if(expandType == AdformEnum.ExpandType.ONE_PART){
			coreExpandView = new CoreExpandViewOne(context, innerExtras);
		} else if(expandType == AdformEnum.ExpandType.TWO_PART) {
			coreExpandView = new CoreExpandViewTwo(context, innerExtras);
		} else {		
			// The exception leaves initView and getInitializedView before any view is returned.
			throw new IllegalArgumentException("Error expanding. Could not define expand type (one part/two part).");
		}

		coreExpandView.setTopListener(new CoreExpandViewOne.ExpandViewListener() {
			@Override
			public void onStartAnim() {
				mDimmingAnimationManager.turnOn();
			}
			
			@Override
			public void onReady() {
				// The broadcast kind follows expandType, which is fixed in initView, so the start
				// and end messages go to the same receiver kind.
				if (expandType == AdformEnum.ExpandType.ONE_PART) {
					controllerListener.sendControllerBroadcast(ExpandOneBCReceiver.create(uniqueId, ExpandOneBCReceiver.commandStart()));
				}else{
					controllerListener.sendControllerBroadcast(ExpandTwoBCReceiver.create(uniqueId, ExpandTwoBCReceiver.commandStart()));
				}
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
		
		return coreExpandView;
	}

	@Override
	public BaseCoreContainer getCoreContainer() {
		return coreExpandView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		coreExpandView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		coreExpandView.onResume();
	}
	
	@Override
	public void onBackgroundPositionUpdate(ViewCoords backCoords) {
		super.onBackgroundPositionUpdate(backCoords);
		coreExpandView.onBackgroundPositionUpdate(backCoords);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		coreExpandView.onRotationChange();
	}
	
	/**
	 * Called from onFinish and onAdJavascriptFail. It broadcasts the end command and finishes even
	 * when coreExpandView is null. When expandType is anything but ONE_PART, including null, the
	 * two-part end message is sent.
	 */
	public void resetView() {
		if (coreExpandView != null) {
			coreExpandView.detatchInnerView();
		}
		if (expandType == AdformEnum.ExpandType.ONE_PART) {
			controllerListener.sendControllerBroadcast(ExpandOneBCReceiver.create(uniqueId, ExpandOneBCReceiver.commandEnd()));
		}else{
			controllerListener.sendControllerBroadcast(ExpandTwoBCReceiver.create(uniqueId, ExpandTwoBCReceiver.commandEnd()));
		}
		controllerListener.finishActivity();
	}

	@Override
	public void onAdJavascriptFail(String failError) {
		resetView();
	}

	@Override
	public void destroy() {
		if (coreExpandView != null) {
			coreExpandView.destroy();
		}
	}
}
