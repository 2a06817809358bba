package com.ixridor.sdk.view.inner;

import android.content.Context;
import android.webkit.WebView;

import com.ixridor.sdk.mraid.MraidCommandFactory;

import org.json.JSONObject;

/**
 * The web view a creative runs in. It knows whether the creative uses MRAID and reports MRAID
 * errors to the creative's error listeners.
 */
public class AdWebView extends WebView {
    private ContentTypeListener contentTypeListener;
    private boolean isMraid;

    public interface ContentTypeListener {
        void onMraidChange(boolean isMraid);
    }

    public AdWebView(Context context) {
        super(context);
    }

    public void setContentTypeListener(ContentTypeListener contentTypeListener) {
        this.contentTypeListener = contentTypeListener;
    }

    public void setMraid(boolean isMraid) {
        this.isMraid = isMraid;
        if (contentTypeListener != null) contentTypeListener.onMraidChange(isMraid);
    }

    public boolean isMraid() {
        return isMraid;
    }

    public void fireErrorEvent(MraidCommandFactory.MraidJavascriptCommand action, String message) {
        evaluateJavascript("window.mraid&&mraid._error(" + JSONObject.quote(message) + "," + JSONObject.quote(action.getJsName()) + ")", null);
    }
}
