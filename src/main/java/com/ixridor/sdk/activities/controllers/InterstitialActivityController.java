/*
 * Shows a full-screen interstitial view built from a nested extras bundle, which starts out
 * invisible. Its listener loads the impression URL the first time the ad reports it is shown. On
 * close, the listener sets the ad's MRAID state to hidden, broadcasts the end command and finishes
 * the activity. Background position updates are ignored here, so the base class never sets the
 * dimmer's alpha for this controller.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.ixridor.sdk.interfaces.AdErrorListener;
import com.ixridor.sdk.interfaces.CoreInterstitialListener;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.entities.ViewCoords;
import com.ixridor.sdk.view.CoreInterstitialView;
import com.ixridor.sdk.view.base.BaseCoreContainer;

public class InterstitialActivityController extends BaseActivityController implements AdErrorListener {

	/**
	 * Extras key of the URL passed to loadImpression on the first show. It is null when absent.
	 */
	public static final String IMPRESSION_URL = "IMPRESSION_URL";
	public static final String KEY_EXTRA_BUNDLE = "KEY_EXTRA_BUNDLE";
	
	// the impression is loaded only once, on the first show
	private boolean isImpressionLoaded;
	
	private CoreInterstitialView interstitialView;
	/**
	 * Created with the controller, before initView runs. It reads interstitialView and
	 * impressionUrl from the outer instance at call time, so it sees the values initView assigned.
	 */
	private CoreInterstitialListener interstitialListener = new CoreInterstitialListener() {
		
		@Override
		public void onAdClose() {
			if (interstitialView != null) {
				// Reports the HIDDEN state to the ad's JavaScript bridge before the activity
				// finishes.
				interstitialView.getInnerView().getMraidBridge().runPropertyUpdate(interstitialView.getInnerView().getMraidBridge().changeState(AdformEnum.State.HIDDEN));
			}
			// The end broadcast is tagged with the literal id "-1" rather than uniqueId.
			controllerListener.sendControllerBroadcast(InterstitialBCReceiver.create("-1", InterstitialBCReceiver.commandEnd()));
			controllerListener.finishActivity();
		}
		
		@Override
		public void onAdShown() {
			// Repeated onAdShown calls load the impression only once per controller instance.
			if (!isImpressionLoaded) {
				interstitialView.loadImpression(impressionUrl);
				isImpressionLoaded =true;
			}
		}
	};
	
	private String impressionUrl;
	
	public InterstitialActivityController(Context context, Bundle extras, ControllerListener controllerListener) {
		super(context, extras, controllerListener);
	}
	
	@Override
	public View initView() throws IllegalArgumentException {
		Bundle extraBundle = extras.getBundle(KEY_EXTRA_BUNDLE);
		interstitialView = new CoreInterstitialView(context, null, extraBundle);
		interstitialView.setInterstitialListener(interstitialListener);
		impressionUrl = extras.getString(IMPRESSION_URL);
		// The view starts invisible, and no code in this controller makes it visible.
		interstitialView.setVisibility(View.INVISIBLE);
		return interstitialView;
	}
	
	@Override
	public BaseCoreContainer getCoreContainer() {
		return interstitialView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		interstitialView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		interstitialView.onPause();
	}
	
	/**
	 * Left empty and without a super call, so the dimmer's alpha is not set on position updates.
	 */
	@Override
	public void onBackgroundPositionUpdate(ViewCoords backCoords) {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		interstitialView.onRotationChange();
	}
	
	/**
	 * Unlike the other controllers, this reset only sets the MRAID state to hidden. It neither
	 * broadcasts nor finishes the activity.
	 */
	public void resetView() {
		if (interstitialView != null) {
			interstitialView.getInnerView().getMraidBridge().runPropertyUpdate(interstitialView.getInnerView().getMraidBridge().changeState(AdformEnum.State.HIDDEN));
		}
	}
	
	@Override
	public void onAdJavascriptFail(String failError) {
		resetView();
	}

	@Override
	public void destroy() {
		interstitialView.destroy();
	}
}
