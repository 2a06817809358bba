/*
 * Robolectric tests of AdViewInterstitial run inside the example activity, which is built in debug
 * mode on tag 0, against the stub server. load registers a listener that records success as the
 * word success and errors by their message into events, then calls loadAd. loadedWebView reaches
 * the private interstitialInnerView field by reflection and waits until its web view holds markup.
 * The tests cover a full load, show and close, a refused contract, a second loadAd while loading,
 * and a page error after showAd.
 */
package com.ixridor.sdk;

import android.content.Intent;
import android.view.View;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.example.ExampleActivity;
import com.ixridor.sdk.example.ExampleApplication;
import com.ixridor.sdk.example.Host;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;
import com.ixridor.sdk.utils.managers.AdViewInterstitial;
import com.ixridor.sdk.view.base.BaseInnerContainer;
import com.ixridor.sdk.view.inner.AdWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class InterstitialJobTest {
    private AdServer server;
    private ExampleActivity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        // The host banner runs in debug mode, which the banner tests show sends no contract, so
        // server.contracts() counts only interstitial requests.
        activity = Host.banner(0, true).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AdViewInterstitial load(int masterTag) {
        AdViewInterstitial interstitial = AdViewInterstitial.createInstance(activity);
        interstitial.setMasterTagId(masterTag);
        interstitial.setListener(new AdViewInterstitial.InterstitialLoaderListener() {
            public void onInterstitialLoadSuccess() {
                events.add("success");
            }

            public void onInterstitialLoadError(String message) {
                events.add(message);
            }
        });
        interstitial.loadAd();
        return interstitial;
    }

    /** The interstitial's web view once the creative's markup is in it. */
    private static AdWebView loadedWebView(final AdViewInterstitial interstitial) throws Exception {
        // The private field is read by its name, so renaming it in AdViewInterstitial breaks this
        // helper.
        final Field field = AdViewInterstitial.class.getDeclaredField("interstitialInnerView");
        field.setAccessible(true);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                BaseInnerContainer inner = (BaseInnerContainer) field.get(interstitial);
                // The inner view is null-checked first, because the field can be empty while the
                // load is still under way.
                return inner != null && Host.loadedData(inner.getCurrentWebView()) != null;
            }
        });
        return ((BaseInnerContainer) field.get(interstitial)).getCurrentWebView();
    }

    @Test
    public void loadsShowsCountsImpressionAndCloses() throws Exception {
        final AdViewInterstitial interstitial = load(4002);
        AdWebView webView = loadedWebView(interstitial);
        assertTrue(Host.loadedData(webView).contains("Telritia Premium"));
        Host.pageLoaded(webView);
        // Once the page is reported loaded, the state is READY and success is the first recorded
        // event.
        assertEquals(AdViewInterstitial.State.READY, interstitial.getState());
        assertEquals("success", events.get(0));

        interstitial.showAd();
        // showAd starts AdActivity through an intent; building the activity from that intent with
        // setup displays the ad.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<AdActivity> top = Robolectric.buildActivity(AdActivity.class, intent).setup();
        BaseInnerContainer inner = (BaseInnerContainer) webView.getParent();
        // The container two levels above the inner view must be visible once the ad is shown.
        assertEquals(View.VISIBLE, ((View) inner.getParent().getParent()).getVisibility());
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.impressions().size() == 1;
            }
        });

        // Clicking close pushes the hidden state to the creative, finishes AdActivity, sends
        // InterstitialBCReceiver.ACTION as the latest broadcast, and returns the interstitial to
        // NOT_READY.
        inner.getCloseController().getCloseView().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("hidden", Host.pushedState(webView));
        assertTrue(top.get().isFinishing());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(InterstitialBCReceiver.ACTION, broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(AdViewInterstitial.State.NOT_READY, interstitial.getState());
    }

    @Test
    public void failedContractReportsLoadErrorAndShowLoadsAgain() throws Exception {
        AdViewInterstitial interstitial = load(4999);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        // The refused tag 4999 reports this message and leaves the state at NOT_READY.
        assertEquals("Error loading ad contract", events.get(0));
        assertEquals(AdViewInterstitial.State.NOT_READY, interstitial.getState());
        // showAd on a NOT_READY interstitial sends a second contract request instead of showing
        // anything.
        interstitial.showAd();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.contracts().size() == 2;
            }
        });
    }

    @Test
    public void loadAgainWhileLoadingStillEndsReady() throws Exception {
        AdViewInterstitial interstitial = load(4002);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.contracts().size() == 1;
            }
        });
        // A second loadAd while the first is still loading sends no new contract, and the run
        // still ends READY with exactly one success.
        interstitial.loadAd();
        Host.pageLoaded(loadedWebView(interstitial));
        assertEquals(AdViewInterstitial.State.READY, interstitial.getState());
        assertEquals(Arrays.asList("success"), events);
        assertEquals(1, server.contracts().size());
    }

    @Test
    public void pageLoadErrorReportsLoadError() throws Exception {
        AdViewInterstitial interstitial = load(4002);
        AdWebView webView = loadedWebView(interstitial);
        interstitial.showAd();
        // This feeds the web view's client a load error after showAd. The listener gets the error
        // description after a fixed prefix, and the state drops to NOT_READY.
        Host.client(webView).onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "http://android_assets/");
        assertEquals(Arrays.asList("Error loading interstitial. net::ERR_NAME_NOT_RESOLVED"), events);
        assertEquals(AdViewInterstitial.State.NOT_READY, interstitial.getState());
    }
}
