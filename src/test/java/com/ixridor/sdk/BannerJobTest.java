/*
 * Robolectric tests run the example app's banner activity against the stub server that Host.start
 * returns. They check a successful load, the error text for a refused tag and for a stopped
 * server, and debug mode. The Host helpers build the activity for a master tag and a debug flag,
 * read what the banner's web view was given, and report the page as loaded.
 */
package com.ixridor.sdk;

import android.view.View;

import com.ixridor.sdk.example.ExampleActivity;
import com.ixridor.sdk.example.ExampleApplication;
import com.ixridor.sdk.example.Host;
import com.ixridor.sdk.view.base.BaseCoreContainer;
import com.ixridor.sdk.view.inner.AdWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class BannerJobTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerLoadsContractShowsCreativeAndCountsOneImpression() throws Exception {
        // setup() takes the activity through create, start and resume. The listener is attached
        // after that, yet it still receives the single success counted at the end.
        final ExampleActivity activity = Host.banner(4001, false).setup().get();
        final AdWebView webView = activity.adView.getInnerView().getCurrentWebView();
        final List<String> successes = new ArrayList<>();
        activity.adView.setListener(new BaseCoreContainer.AdListener() {
            public void onAdLoadSuccess() {
                successes.add("success");
            }

            public void onAdLoadFail(String error) {
            }
        });
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Host.loadedData(webView) != null;
            }
        });
        // The loaded markup must contain the stub's creative text for tag 4001.
        assertTrue(Host.loadedData(webView).contains("Telritia: new films every week"));
        Host.pageLoaded(webView);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.impressions().size() == 1;
            }
        });
        // The main looper is idled one second ahead, so delayed visibility changes run before the
        // checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertEquals(View.VISIBLE, activity.adView.getInnerView().getVisibility());
        // A second page-loaded report, followed by a 200 ms wait, must add neither an impression
        // nor a success, so each is counted once per ad.
        Host.pageLoaded(webView);
        Thread.sleep(200);
        assertEquals(1, server.impressions().size());
        assertEquals(1, successes.size());
    }

    @Test
    public void refusedTagAndMissingServerFailWithTheirErrors() throws Exception {
        // Tag 4999 is refused by the stub and surfaces as Server error; with the server stopped,
        // tag 4001 surfaces as Network error.
        assertEquals("Server error", failureOf(4999));
        server.stop();
        assertEquals("Network error", failureOf(4001));
    }

    private String failureOf(int tag) throws Exception {
        // Only create() runs here, so the listener is in place before start, resume and visible.
        ActivityController<ExampleActivity> controller = Host.banner(tag, false).create();
        final List<String> errors = new ArrayList<>();
        controller.get().adView.setListener(new BaseCoreContainer.AdListener() {
            public void onAdLoadSuccess() {
            }

            public void onAdLoadFail(String error) {
                errors.add(error);
            }
        });
        controller.start().resume().visible();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !errors.isEmpty();
            }
        });
        return errors.get(0);
    }

    @Test
    public void debugModeShowsDebugCreativeWithoutRequest() throws Exception {
        // With the debug flag on, the web view gets a creative that names the tag as bn=4001, and
        // the stub receives no contract request.
        ExampleActivity activity = Host.banner(4001, true).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(Host.loadedData(activity.adView.getInnerView().getCurrentWebView()).contains("bn=4001"));
        assertTrue(server.contracts().isEmpty());
    }
}
