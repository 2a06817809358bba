/*
 * Opens AdBrowser through its static starter and captures the intent that the starter launches on
 * the application. It then builds the activity from that intent, finds the content root's first
 * child, and clicks the buttons by index. In that first child, child 0 is the web view and child 1
 * is a row of five buttons.
 */
package com.ixridor.sdk;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixridor.sdk.activities.AdBrowser;
import com.ixridor.sdk.example.ExampleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class BrowserJobTest {
    private static final String PAGE = "http://127.0.0.1/landing";

    private AdBrowser open() {
        AdBrowser.startActivity(RuntimeEnvironment.getApplication(), PAGE);
        // Under Robolectric, startActivity records the intent instead of launching it;
        // getNextStartedActivity hands that intent to buildActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AdBrowser.class, intent).setup().get();
    }

    @Test
    public void browserShowsPageAndItsFiveButtonsWork() {
        AdBrowser browser = open();
        ViewGroup main = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView web = shadowOf((WebView) main.getChildAt(0));
        ViewGroup buttons = (ViewGroup) main.getChildAt(1);
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertEquals(5, buttons.getChildCount());

        // setCanGoBack makes the shadow report history, so clicking button 0 calls goBack once.
        web.setCanGoBack(true);
        buttons.getChildAt(0).performClick();
        assertEquals(1, web.getGoBackInvocations());
        web.pushEntryToHistory(PAGE);
        buttons.getChildAt(1).performClick();
        buttons.getChildAt(2).performClick();
        // Button 2 reloads the page once.
        assertEquals(1, web.getReloadInvocations());
        // Button 3 starts an ACTION_VIEW intent for the current page and finishes the browser.
        buttons.getChildAt(3).performClick();
        Intent share = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals(PAGE, share.getDataString());
        assertTrue(browser.isFinishing());

        // Button 4 is checked on a fresh browser because the first one is already finishing;
        // clicking it finishes this browser too.
        AdBrowser second = open();
        ((ViewGroup) ((ViewGroup) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getChildAt(4).performClick();
        assertTrue(second.isFinishing());
    }
}
