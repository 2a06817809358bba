/*
 * Helpers that run the example banner activity under Robolectric against an AdServer and play the
 * creative's side of the exchange. start() clears AdActivity.VISIBLE, starts the server and
 * publishes its URL in the "ixridor.ad.url" system property, so it belongs before any banner is
 * built. banner() only builds the controller; loadedBanner() runs its lifecycle, polls until the
 * ad WebView has been given data, then reports the page as finished. The other helpers call the
 * registered bridge or the WebViewClient directly, as the page's script would, and idle the main
 * looper so work they post has run before they return.
 */
package com.ixridor.sdk.example;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.utils.JsLoadBridge;
import com.ixridor.sdk.view.inner.AdWebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stub.AdServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the example host against the stand-in ad server, and the creative's side. */
public class Host {
    public static AdServer start() throws Exception {
        AdActivity.VISIBLE = false;
        AdServer server = AdServer.start(0);
        System.setProperty("ixridor.ad.url", server.url());
        return server;
    }

    /**
     * The controller comes back without any lifecycle step run, so the caller picks how far to
     * drive the activity.
     */
    public static ActivityController<ExampleActivity> banner(int masterTag, boolean debug) {
        Intent intent = new Intent().putExtra(ExampleActivity.EXTRA_MASTER_TAG, masterTag).putExtra(ExampleActivity.EXTRA_DEBUG, debug);
        return Robolectric.buildActivity(ExampleActivity.class, intent);
    }

    /** A banner whose creative has loaded and rendered. */
    public static ExampleActivity loadedBanner(ActivityController<ExampleActivity> controller) throws Exception {
        // setup() takes the activity through create, start and resume, which is what begins
        // loading the creative.
        final ExampleActivity activity = controller.setup().get();
        // Loading is asynchronous, so this polls until loadDataWithBaseURL has been called on the
        // current WebView.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loadedData(activity.adView.getInnerView().getCurrentWebView()) != null;
            }
        });
        // The shadow WebView renders nothing and fires no page callbacks, so the finish that the
        // creative's page would report is sent by hand.
        pageLoaded(activity.adView.getInnerView().getCurrentWebView());
        return activity;
    }

    /** The creative's mraid.js confirming the six settings the bridge pushed. */
    public static void confirmSettings(AdWebView webView) {
        // Fetches the object the code registered under JsLoadBridge.NAME, the same one the page's
        // script would call into.
        JsLoadBridge load = (JsLoadBridge) shadowOf(webView).getJavascriptInterface(JsLoadBridge.NAME);
        for (String name : new String[]{"screenSize", "maxSize", "defaultPosition", "currentPosition", "state", "placementType"}) {
            load.onConfigured(name);
        }
        // Runs anything the six confirmations posted to the main thread before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The MRAID state the bridge holds, as it pushes it to the creative. */
    public static String pushedState(AdWebView webView) {
        ((com.ixridor.sdk.view.base.BaseInnerContainer) webView.getParent()).getMraidBridge().forceSettingUpdate(4);
        // The push is read back as the last script evaluated; the state is the text between
        // "'state','" (9 characters, hence the +9) and the first "');", so
        // "...'state','expanded');" yields "expanded".
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return js.substring(js.indexOf("'state','") + 9, js.indexOf("');"));
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s; each failed check idles the main looper so posted callbacks run,
        // then sleeps 10 ms so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    public static String loadedData(AdWebView webView) {
        // Null until loadDataWithBaseURL has been called at least once on this WebView.
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    public static WebViewClient client(AdWebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /** What the creative's page does when it has loaded. */
    public static void pageLoaded(AdWebView webView) {
        client(webView).onPageFinished(webView, "http://android_assets/");
        ShadowLooper.idleMainLooper();
    }

    /** The creative's mraid object calling a command. */
    public static void mraid(AdWebView webView, String command) {
        client(webView).shouldOverrideUrlLoading(webView, "mraid://" + command);
        ShadowLooper.idleMainLooper();
    }
}
