package com.ixridor.sdk.view.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.interfaces.AdErrorListener;
import com.ixridor.sdk.mraid.AdWebViewClient;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.JsLoadBridge;
import com.ixridor.sdk.utils.MraidBridge;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.managers.CloseController;
import com.ixridor.sdk.utils.managers.JsParamManager;
import com.ixridor.sdk.view.inner.AdWebView;

/**
 * The portable ad unit: the creative's web view, its MRAID bridge and a close button. It moves
 * between the banner and the full-screen views, and tells its host when content has rendered
 * (the page loaded) and when it is ready (all MRAID properties confirmed by the creative, or at
 * once for a creative without MRAID).
 */
public abstract class BaseInnerContainer extends RelativeLayout implements CloseController.Listener {
    private static final String BASE_URL = "http://android_assets/";

    private final AdWebView webView;
    private final MraidBridge mraidBridge;
    private final JsParamManager jsParamManager;
    private final CloseController closeController;
    private BaseListener baseListener;
    private AdErrorListener errorListener;
    private AdformEnum.CoreType coreType;
    private boolean isLoadedMoreThanOnce;
    private boolean isNewContent;

    public interface BaseListener {
        void onContentRender(boolean isRestoring);

        void onContentReady();
    }

    public BaseInnerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = Utils.createWebView(context, null, null);
        mraidBridge = new MraidBridge(webView);
        jsParamManager = new JsParamManager(new JsParamManager.Listener() {
            @Override
            public void onParamFinishedSetting(AdWebView webView) {
                mraidBridge.fireReady();
                if (baseListener != null) baseListener.onContentReady();
            }
        });
        jsParamManager.reset();
        webView.addJavascriptInterface(new JsLoadBridge(webView, jsParamManager), JsLoadBridge.NAME);
        rehookWebView(webView);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeController = new CloseController(this);
        addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
    }

    /** A transparent snapshot of the view at the given size, or null for an empty size. */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        if (v == null || width <= 0 || height <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    public ImageView getMockupPlaceholder(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    public MraidBridge getMraidBridge() {
        return mraidBridge;
    }

    public AdWebView getCurrentWebView() {
        return webView;
    }

    public void setCoreType(AdformEnum.CoreType coreType) {
        this.coreType = coreType;
    }

    public boolean isLoadedMoreThanOnce() {
        return isLoadedMoreThanOnce;
    }

    public void setCloseEnabled(boolean enabled) {
        closeController.setEnabled(enabled);
    }

    public void onUseCustomClose(boolean useCustomClose) {
        closeController.setUseCustomClose(useCustomClose);
    }

    public CloseController getCloseController() {
        return closeController;
    }

    public void setCloseLayout(RelativeLayout.LayoutParams params) {
        closeController.setLayoutParams(params);
    }

    @Override
    public void onCloseClick() {
        if (mraidBridge.getMraidListener() != null) mraidBridge.getMraidListener().onMraidClose();
    }

    public void showContent(String source) {
        showContent(source, false);
    }

    /**
     * Loads the creative's markup; null clears the page. The markup is loaded from the base url
     * that makes a creative's "mraid.js" the SDK's own (Utils.MRAID_ASSET_PATH). isFromServer
     * tells fresh server content from the offline cache; both load the same way.
     */
    public void showContent(String source, boolean isFromServer) {
        if (source == null) {
            isNewContent = false;
            webView.loadUrl("about:blank");
            return;
        }
        isNewContent = true;
        jsParamManager.reset();
        mraidBridge.onPageStarted();
        webView.setMraid(source.contains("mraid.js"));
        webView.loadDataWithBaseURL(BASE_URL, source, "text/html", "UTF-8", null);
    }

    /** Loads a page by url, as a two-part expand does; its MRAID use is not known beforehand. */
    public void showUrl(String url) {
        isNewContent = true;
        jsParamManager.reset();
        mraidBridge.onPageStarted();
        webView.setMraid(false);
        webView.loadUrl(url);
    }

    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    /** Called when the container moved into a new host: its own clients serve the page again. */
    public void reattachWebContent() {
        if (webView.getParent() != this) {
            if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
            addView(webView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        rehookWebView(webView);
        jsParamManager.reset();
        mraidBridge.onPageFinished();
    }

    public void rehookWebView(AdWebView webView) {
        webView.setWebViewClient(new AdWebViewClient(getContext(), mraidBridge, this));
        webView.setWebChromeClient(new WebChromeClient());
    }

    public void onPageStarted() {
        mraidBridge.onPageStarted();
    }

    /** The first finish after showContent is a new render, later ones restore it. */
    public void onPageFinished(AdWebView view) {
        if (!isNewContent && !isLoadedMoreThanOnce) return;
        boolean isRestoring = !isNewContent;
        isNewContent = false;
        mraidBridge.onPageFinished();
        if (baseListener != null) {
            baseListener.onContentRender(isRestoring);
            if (!view.isMraid()) baseListener.onContentReady();
        }
        isLoadedMoreThanOnce = true;
    }

    public void onPageFailed(String description) {
        if (errorListener != null) errorListener.onAdJavascriptFail(description);
    }

    public void setErrorListener(AdErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setBaseListener(BaseListener baseListener) {
        this.baseListener = baseListener;
    }

    public void destroy() {
        baseListener = null;
        errorListener = null;
        jsParamManager.destroy();
        closeController.destroy();
        webView.destroy();
    }
}
