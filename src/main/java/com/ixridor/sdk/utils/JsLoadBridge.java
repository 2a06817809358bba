package com.ixridor.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.ixridor.sdk.view.inner.AdWebView;

/**
 * JavaScript interface ("IxridorLoad") the SDK's mraid.js calls once for every property the native
 * bridge pushed; each call reaches the handler on the main thread with the web view it came from.
 */
public class JsLoadBridge {
    public static final String NAME = "IxridorLoad";

    private final AdWebView webView;
    private final ParamHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ParamHandler {
        void onConfigurationPreset(AdWebView webView, String configuredParam);
    }

    public JsLoadBridge(AdWebView webView, ParamHandler handler) {
        this.webView = webView;
        this.handler = handler;
    }

    @JavascriptInterface
    public void onConfigured(final String configuredParam) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onConfigurationPreset(webView, configuredParam);
            }
        });
    }
}
