/*
 * Robolectric tests that load a banner from a stub ad server, send MRAID commands to its web view
 * through Host.mraid, and check how the SDK responds: which activity starts, where the inner
 * container and close button end up in the view tree, and which state is pushed back to the web
 * view. setUp gives every test a freshly loaded banner activity and its current web view, and
 * tearDown stops the server. In each test a command is sent first, then startedAdActivity takes
 * the intent that command caused, and only then is the new view tree inspected.
 */
package com.ixridor.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewParent;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.AdBrowser;
import com.ixridor.sdk.example.ExampleActivity;
import com.ixridor.sdk.example.ExampleApplication;
import com.ixridor.sdk.example.Host;
import com.ixridor.sdk.resources.CloseImageButton;
import com.ixridor.sdk.view.CoreExpandViewOne;
import com.ixridor.sdk.view.CoreExpandViewTwo;
import com.ixridor.sdk.view.CoreResizeView;
import com.ixridor.sdk.view.base.BaseInnerContainer;
import com.ixridor.sdk.view.inner.AdWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stub.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class MraidJobTest {
    private AdServer server;
    /**
     * Controller of the banner's host activity; tests use it to pause and resume the banner after
     * an ad activity closes.
     */
    private ActivityController<ExampleActivity> banner;
    private ExampleActivity activity;
    private AdWebView webView;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        banner = Host.banner(4001, false);
        activity = Host.loadedBanner(banner);
        webView = activity.adView.getInnerView().getCurrentWebView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the next intent started from the banner activity, checks that it targets AdActivity,
     * and brings that activity up with the same intent. The shadow hands out each started intent
     * only once, and with none queued the intent is null, so the call fails before any view is
     * checked.
     */
    private ActivityController<AdActivity> startedAdActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    @Test
    public void expandOnePartShowsCloseButtonAndCloseReturnsToDefaultBanner() throws Exception {
        Host.mraid(webView, "expand");
        ActivityController<AdActivity> top = startedAdActivity();
        BaseInnerContainer inner = activity.adView.getInnerView();
        // After expand the banner's inner container has been moved out of the AdView and its
        // grandparent is the one-part expand view; any other layout fails here with a
        // ClassCastException.
        CoreExpandViewOne expandView = (CoreExpandViewOne) inner.getParent().getParent();
        Host.confirmSettings(webView);
        assertTrue(inside(webView, expandView));
        assertEquals("expanded", Host.pushedState(webView));
        CloseImageButton close = findClose(expandView);
        assertEquals(View.VISIBLE, close.getVisibility());

        // With a custom close the button loses its drawable but stays visible, so its area can
        // still be tapped.
        Host.mraid(webView, "useCustomClose?useCustomClose=true");
        assertNull(close.getDrawable());
        assertEquals(View.VISIBLE, close.getVisibility());
        // The orientation request lands on the AdActivity that holds the expanded ad, not on the
        // banner activity.
        Host.mraid(webView, "setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, top.get().getRequestedOrientation());

        // Two seconds of main-looper time follow the tap, so delayed work started by the close has
        // run before finishing is checked.
        close.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(top.get().isFinishing());
        // The ad activity is torn down by hand and the banner activity is cycled through pause and
        // resume, as on a real return to it; only then is the inner container back directly under
        // the AdView with state "default".
        top.pause().stop().destroy();
        banner.pause().resume();
        assertSame(activity.adView, inner.getParent());
        assertEquals("default", Host.pushedState(webView));
    }

    /** Whether the view sits somewhere inside the group. */
    private static boolean inside(View view, View group) {
        // The walk starts from the view's parent, so a view never counts as inside itself, and a
        // detached view gives false.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == group) return true;
        }
        return false;
    }

    /**
     * Depth-first search that scans children from last to first, so the topmost close button wins.
     * It skips BaseInnerContainer subtrees, so the inner container's own close button is not
     * returned in place of the expand view's.
     */
    private static CloseImageButton findClose(View view) {
        if (view instanceof CloseImageButton) return (CloseImageButton) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (group.getChildAt(i) instanceof BaseInnerContainer) continue;
                CloseImageButton found = findClose(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void expandWithUrlOpensTwoPartViewAndOpenStartsBrowser() throws Exception {
        // The URL is percent-encoded in the command; the second part's web view loads it decoded,
        // as checked below.
        Host.mraid(webView, "expand?url=http%3A%2F%2F127.0.0.1%2Fpart-two");
        ActivityController<AdActivity> top = startedAdActivity();
        View content = ((android.view.ViewGroup) top.get().findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the AdActivity's content holds the two-part expand view at index 1.
        CoreExpandViewTwo two = (CoreExpandViewTwo) ((android.view.ViewGroup) content).getChildAt(1);
        assertEquals("http://127.0.0.1/part-two", shadowOf(two.getInnerView().getCurrentWebView()).getLastLoadedUrl());
        // Unlike one-part expand, two-part expand leaves the banner's inner container inside the
        // AdView.
        assertSame(activity.adView, activity.adView.getInnerView().getParent());
        top.pause();

        // With the ad activity paused, the browser intent for open is started from the banner
        // activity and carries the decoded URL in the AdBrowser.URL extra.
        Host.mraid(webView, "open?url=http%3A%2F%2F127.0.0.1%2Flanding");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1/landing", browser.getStringExtra(AdBrowser.URL));
    }

    @Test
    public void resizeOpensResizedViewClosesToDefaultAndInvalidPropertiesReportError() throws Exception {
        // A 5000x5000 resize with offscreen refused cannot fit, so no activity starts and the web
        // view is sent an mraid._error script naming "resize".
        Host.mraid(webView, "resize?width=5000&height=5000&offsetX=0&offsetY=0&allowOffscreen=false");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("mraid._error("));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"resize\""));
        // With only a width given, the error script mentions height, the parameter that is
        // missing.
        Host.mraid(webView, "resize?width=300");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("height"));

        Host.mraid(webView, "resize?width=300&height=200&offsetX=0&offsetY=0");
        ActivityController<AdActivity> top = startedAdActivity();
        BaseInnerContainer inner = activity.adView.getInnerView();
        // As with expand, the inner container is moved into the resize view two levels up.
        CoreResizeView resizeView = (CoreResizeView) inner.getParent().getParent();
        Host.confirmSettings(webView);
        assertTrue(inside(webView, resizeView));
        assertTrue(inner.isShown());
        // The close button here belongs to the inner container's CloseController, and the resize
        // view holds it.
        CloseImageButton close = inner.getCloseController().getCloseView();
        assertTrue(inside(close, resizeView));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("resized", Host.pushedState(webView));

        // Closing by MRAID command instead of a tap takes the same way back to the banner and to
        // "default".
        Host.mraid(webView, "close");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(top.get().isFinishing());
        top.pause().stop().destroy();
        banner.pause().resume();
        assertSame(activity.adView, inner.getParent());
        assertEquals("default", Host.pushedState(webView));
    }

    /** Lets time pass in small steps, so work posted on the way runs on time. */
    private static void elapse(int millis) {
        // Time advances in 10 ms steps and rounds up: elapse(15) runs two steps, 20 ms in all.
        for (int i = 0; i < millis; i += 10) ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    @Test
    public void resizeAgainKeepsTheNewPlaceholderAndDestroyBeforeItAnimatesIsSafe() throws Exception {
        Host.mraid(webView, "resize?width=300&height=200&offsetX=0&offsetY=0");
        ActivityController<AdActivity> top = startedAdActivity();
        CoreResizeView resizeView = (CoreResizeView) activity.adView.getInnerView().getParent().getParent();
        Host.confirmSettings(webView);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowChoreographer.setPaused(true);
        // Each resize animates 200 ms after the request, with its placeholder beside the container
        // for the 500 ms the animation takes; the earlier one's clear-up leaves the later one's.
        Host.mraid(webView, "resize?width=250&height=150&offsetX=0&offsetY=0");
        // Timeline: the 250x150 resize requested at 0 ms animates from 200 to 700 ms; the 200x100
        // one requested at 300 ms animates from 500 to 1000 ms. After elapse(550) it is 850 ms,
        // the first has cleared up and the second's placeholder remains, giving two children.
        // After elapse(400) it is 1250 ms and only the container is left.
        elapse(300);
        Host.mraid(webView, "resize?width=200&height=100&offsetX=0&offsetY=0");
        elapse(550);
        assertEquals(2, resizeView.getChildCount());
        elapse(400);
        assertEquals(1, resizeView.getChildCount());

        // Closed before a resize animates, the view's delayed step does nothing.
        Host.mraid(webView, "resize?width=300&height=200&offsetX=0&offsetY=0");
        // The ad activity is destroyed within the 200 ms before the animation, and the second
        // idled afterwards lets the delayed step run; the test passes as long as nothing throws.
        top.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
