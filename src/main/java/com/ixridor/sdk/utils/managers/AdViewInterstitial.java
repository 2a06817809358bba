/*
 * Loads one interstitial ad at a time and hands it to an activity for display, tracking progress
 * through the NOT_READY, LOADING and READY states. If no device id is set, loadAd first obtains
 * one on a background thread. loadContract then requests the ad contract through
 * ContentLoadManager, a non-empty result makes loadContent render it into a fresh
 * InterstitialInnerView, and that web view's page finish marks the ad READY. showAd either shows a
 * READY ad or sets showAfterLoad so the page finish shows it. Once destroy runs, the isDestroyed
 * flag stops further loads, shows and READY transitions.
 */
package com.ixridor.sdk.utils.managers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.mraid.AdWebViewClient;
import com.ixridor.sdk.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.app.entities.entities.AdServingEntity;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.view.DummyView;
import com.ixridor.sdk.view.inner.AdWebView;
import com.ixridor.sdk.view.inner.InterstitialInnerView;

public class AdViewInterstitial
{

	public static final String BUNDLE_CONTENT_TYPE = "BUNDLE_CONTENT_TYPE";

	public enum State
	{
		NOT_READY(0), LOADING(1), READY(2);

		private int value;

		State(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * Any value other than 0, 1 or 2, for example 5, falls back to NOT_READY.
		 */
		public static State parseType(int value)
		{
			State valueType = NOT_READY;
			switch (value)
			{
				case 0:
					valueType = NOT_READY;
					break;
				case 1:
					valueType = LOADING;
					break;
				case 2:
					valueType = READY;
					break;
			}
			return valueType;
		}
	}

	private boolean isDestroyed = false;

	public interface InterstitialLoaderListener
	{
		void onInterstitialLoadSuccess();

		void onInterstitialLoadError(String message);
	}

	private Context mContext;

	private DummyView mDummyView;

	private ContentLoadManager contentLoadManager;

	private InterstitialInnerView interstitialInnerView;

	private boolean isContentMraid;

	private boolean showAfterLoad = false;

	private InterstitialLoaderListener mListener;

	private Handler handler;

	private boolean useAnimation = true;

	private State state = State.NOT_READY;

	private boolean isDebugMode;

	private AdViewInterstitial(Context context)
	{
		mContext = context;
		mDummyView = new DummyView(context);
		contentLoadManager = new ContentLoadManager();
		// A Handler built with no arguments posts to the looper of the thread that creates this
		// object, and that is where the device-id thread sends loadAd back.
		handler = new Handler();
	}

	public static AdViewInterstitial createInstance(Context context)
	{
		return new AdViewInterstitial(context);
	}

	public void setMasterTagId(int masterTagId)
	{
		mDummyView.setMasterTagId(masterTagId);
	}

	/**
	 * Receives the contract result: an empty source is reported as an error and resets the state
	 * to NOT_READY, and any other source leads to rendering the last ad-serving response.
	 */
	private ContentLoadManager.ContentLoaderListener contractLoadListener = new ContentLoadManager.ContentLoaderListener()
	{

		@Override
		public void onContentLoadSuccessful(String source)
		{
			if (TextUtils.isEmpty(source))
			{
				setState(State.NOT_READY);
				if (mListener != null)
				{
					mListener.onInterstitialLoadError("Error loading insterstitial. Banner url is empty.");
				}
			}
			else
			{
				loadContent();
			}
		}

		@Override
		public void onContentLoadFailed()
		{
			setState(State.NOT_READY);
			if (mListener != null)
			{
				mListener.onInterstitialLoadError("Error loading ad contract");
			}
		}
	};

	private void loadContract()
	{
		// A request still in flight keeps its LOADING state, so its page finish still marks READY.
		if (!contentLoadManager.isLoading())
		{
			setState(State.NOT_READY);
		}
		// Debug mode skips the in-flight and destroyed checks and always starts a debug load for
		// the master tag id.
		if (isDebugMode)
		{
			setState(State.LOADING);
			contentLoadManager.setListener(contractLoadListener);
			contentLoadManager.loadDebugContent(mDummyView.getMasterTagId());
		}
		else
		{
			if (!isDestroyed && !contentLoadManager.isLoading())
			{
				try
				{
					setState(State.LOADING);
					contentLoadManager.loadContent(contentLoadManager.getContractTask(mDummyView.getUrlProperties(), mDummyView.getRequestPropertyBuilder(), mContext, mDummyView.getMasterTagId(), new Dimen(1, 1)));
					contentLoadManager.setListener(contractLoadListener);
				}
				catch (ContentLoadManager.ContentLoadException e)
				{
					// Both exception types get the same handling: log the error, notify the
					// listener and drop back to NOT_READY.
					Utils.e("Error loading interstitial. " + e.getMessage());
					if (mListener != null)
					{
						mListener.onInterstitialLoadError(e.getMessage());
					}
					setState(State.NOT_READY);
				}
				catch (AdParameterException e)
				{
					Utils.e("Error loading interstitial. " + e.getMessage());
					if (mListener != null)
					{
						mListener.onInterstitialLoadError(e.getMessage());
					}
					setState(State.NOT_READY);
				}
			}
		}

	}

	private void loadContent()
	{
		// Each load builds a new inner view, replacing any earlier one that was never shown.
		interstitialInnerView = new InterstitialInnerView(mContext, null);
		interstitialInnerView.getCurrentWebView().setContentTypeListener(new AdWebView.ContentTypeListener()
		{
			@Override
			public void onMraidChange(boolean isMraid)
			{
				// Each load's content sets the flag anew, so a later non-MRAID ad is not shown as
				// MRAID.
				isContentMraid = isMraid;
			}
		});

		interstitialInnerView.rehookWebView(interstitialInnerView.getCurrentWebView());
		interstitialInnerView.getCurrentWebView().setWebViewClient(new AdWebViewClient(mContext, null, null)
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// The LOADING check means only the first page finish of a load marks READY and
				// notifies success; later finishes, and any that arrive after showAd has reset the
				// state, are ignored.
				if (!isDestroyed && state == State.LOADING)
				{
					setState(State.READY);
					if (showAfterLoad)
					{
						showAd();
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				Utils.test("onReceivedError!!");
				// An error moves the state to NOT_READY, so a page finish that arrives afterwards
				// no longer marks the ad READY.
				setState(State.NOT_READY);
				if (mListener != null)
				{
					mListener.onInterstitialLoadError("Error loading interstitial. " + description);
				}
			}
		});

		interstitialInnerView.getCurrentWebView().setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage)
			{
				return super.onConsoleMessage(consoleMessage);
			}
		});

		// Renders the source of the last ad-serving response, not the string passed to
		// onContentLoadSuccessful.
		interstitialInnerView.showContent(AdServingEntity.getSource(contentLoadManager.getLastAdServingResponse()));
	}

	public void loadAd()
	{
		if (!isDestroyed)
		{
			// With no device id yet, the id is fetched off this thread and loadAd runs again on
			// the handler's thread, where it now takes the loadContract branch; if the fetch
			// throws, the error is only logged and no load starts.
			if (state == State.NOT_READY && mDummyView.getDeviceId() == null)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							mDummyView.setDeviceId(MraidDeviceIdProperty.createWithDeviceId(mContext));
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									loadAd();

								}
							});
						}
						catch (Exception e)
						{
							Utils.e(e.getMessage());
						}
					}
				}).start();
			}
			else
			{
				loadContract();
			}
		}

	}

	public void showAd()
	{
		if (!isDestroyed)
		{
			// AdActivity.VISIBLE blocks a second interstitial while one is on screen; the request
			// is dropped, not queued.
			if (AdActivity.VISIBLE)
			{
				Utils.e("Ad already being displayed.");
			}
			else
			{
				if (state == State.NOT_READY)
				{
					showAfterLoad = true;
					loadAd();
				}
				else if (state == State.LOADING)
				{
					showAfterLoad = true;
				}
				else if (state == State.READY)
				{
					showAfterLoad = false;
					// The state resets before showing, so the next showAd or loadAd starts a fresh
					// load.
					setState(State.NOT_READY);
					if (interstitialInnerView != null && contentLoadManager.getLastAdServingResponse() != null)
					{
						interstitialInnerView.getCurrentWebView().setMraid(isContentMraid);
						// The application context must implement
						// AdApplicationService.ServiceListener, or this cast throws
						// ClassCastException.
						AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) mContext.getApplicationContext();
						serviceListener.getAdService().setInnerContainer(interstitialInnerView);
						// Read before resetLoadedContent runs, and held final so the intent
						// callback below can use it.
						final String impressionUrl = AdServingEntity.getImpressionUrl(contentLoadManager.getLastAdServingResponse());
						// The view now belongs to the ad service, so it is dropped here and
						// destroy will not tear it down.
						interstitialInnerView = null;
						contentLoadManager.resetLoadedContent();
						AdActivity.startActivity(mContext, new BaseActivityController.ActivityCreationInterface()
						{
							@Override
							public BaseActivityController.Type getControllerType()
							{
								return BaseActivityController.Type.INTERSTITIAL;
							}

							@Override
							public Intent fillIntentData(Intent intent)
							{
								intent.putExtra("IMPRESSION_URL", impressionUrl);
								Bundle bundle = new Bundle();
								bundle.putBoolean("INNER_SHOW_ANIMATION", useAnimation);
								intent.putExtra("KEY_EXTRA_BUNDLE", bundle);
								return intent;
							}
						});
					}
				}
			}
		}
	}

	public Bundle saveInstanceState(Bundle outState)
	{
		if (outState != null)
		{
			// Only the MRAID flag is saved; state, listener and loaded content are not, and a null
			// bundle is returned unchanged.
			outState.putBoolean(BUNDLE_CONTENT_TYPE, isContentMraid);
		}
		return outState;
	}

	public void restoreInstanceState(Bundle saveState)
	{
		if (saveState != null)
		{
			isContentMraid = saveState.getBoolean(BUNDLE_CONTENT_TYPE, false);
		}
	}

	public void setListener(InterstitialLoaderListener listener)
	{
		this.mListener = listener;
	}

	public void setUseAnimation(boolean useAnimation)
	{
		this.useAnimation = useAnimation;
	}

	public void setDebugMode(boolean debugMode)
	{
		isDebugMode = debugMode;
	}

	public boolean isDebugMode()
	{
		return isDebugMode;
	}

	public State getState()
	{
		return state;
	}

	private void setState(State state)
	{
		// The success callback fires before the field changes, so a listener that calls getState
		// during it still sees the previous state, for example LOADING.
		if (state == State.READY && mListener != null)
		{
			mListener.onInterstitialLoadSuccess();
		}
		this.state = state;
	}

	public void destroy()
	{
		// The flag is set first so that callbacks and posted loadAd calls which run later do
		// nothing.
		isDestroyed = true;
		if (interstitialInnerView != null)
		{
			// Detaching the client stops page-finish and error callbacks from changing the state
			// or reaching the listener.
			interstitialInnerView.getCurrentWebView().setWebViewClient(null);
			interstitialInnerView.destroy();
		}
		interstitialInnerView = null;
		if (contentLoadManager != null)
		{
			contentLoadManager.setListener(null);
		}
		// After destroy the manager and dummy view are null, and the isDestroyed guard keeps
		// loadAd and showAd from touching them.
		contentLoadManager = null;
		mDummyView.destroy();
		mDummyView = null;
	}
}
