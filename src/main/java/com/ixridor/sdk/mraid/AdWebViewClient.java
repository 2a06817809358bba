/*
 * Each navigation is either an MRAID command, passed to MraidCommandFactory.execute, or a link
 * handed to AdBrowser. Returning true means the WebView itself never navigates. Requests for
 * mraid.js are answered from a raw app resource. Page start, finish and error events go to the
 * container when one is set.
 */
package com.ixridor.sdk.mraid;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixridor.sdk.activities.AdBrowser;
import com.ixridor.sdk.utils.MraidBridge;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.view.base.BaseInnerContainer;
import com.ixridor.sdk.view.inner.AdWebView;

/**
 * The ad web view's client: serves the SDK's mraid.js, runs the creative's MRAID commands through
 * the bridge, opens clicked links in AdBrowser and tells the inner container about page loads.
 * The bridge and the container may be null (a preloading interstitial watches pages itself).
 */
public class AdWebViewClient extends WebViewClient {
    private final Context context;
    private final MraidBridge bridge;
    private final BaseInnerContainer container;

    public AdWebViewClient(Context context, MraidBridge bridge, BaseInnerContainer container) {
        this.context = context;
        this.bridge = bridge;
        this.container = container;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only urls with the "mraid:" prefix count as commands. With a null bridge such a command
        // is dropped silently instead of being opened as a link.
        if (url.startsWith(MraidCommandFactory.SCHEME + ":")) {
            // The cast means this client must be attached to an AdWebView.
            if (bridge != null) MraidCommandFactory.execute(context, bridge, (AdWebView) view, url);
        } else {
            AdBrowser.startActivity(context, url);
        }
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This matches the SDK asset path or any url ending in "/mraid.js", so a creative that
        // links its own mraid.js gets the SDK's copy.
        if (Utils.MRAID_ASSET_PATH.equals(url) || url.endsWith("/mraid.js")) {
            // The resource is looked up by name at runtime, so the app must package a raw resource
            // called ixridor_mraid.
            int id = context.getResources().getIdentifier("ixridor_mraid", "raw", context.getPackageName());
            return new WebResourceResponse("text/javascript", "UTF-8", context.getResources().openRawResource(id));
        }
        // Every other request loads normally.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (container != null) container.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (container != null) container.onPageFinished((AdWebView) view);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only the description text reaches the container, not the error code or url.
        if (container != null) container.onPageFailed(description);
    }
}
