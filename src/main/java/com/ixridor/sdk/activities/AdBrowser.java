/*
 * In-app browser that loads one URL, passed as an intent extra, into a WebView with a bottom bar
 * of navigation buttons. onCreate requests a window progress bar, builds a RelativeLayout with the
 * button bar pinned to the bottom and the WebView placed above it by id, then loads the URL. The
 * WebViewClient sends non-http(s) links and links to the Google Play host to other apps and closes
 * the browser. The WebChromeClient drives the title and progress bar. The buttons go back,
 * forward, reload, open the current page externally, or close.
 */
package com.ixridor.sdk.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixridor.sdk.resources.BaseImageButton;
import com.ixridor.sdk.resources.browser_navigation.BackNavigationButton;
import com.ixridor.sdk.resources.browser_navigation.CloseNavigationButton;
import com.ixridor.sdk.resources.browser_navigation.ForwardNavigationButton;
import com.ixridor.sdk.resources.browser_navigation.RefreshNavigationButton;
import com.ixridor.sdk.resources.browser_navigation.ShareNavigationButton;
import com.ixridor.sdk.utils.Utils;

public class AdBrowser extends Activity
{
    public static final String URL = "URL";

    private WebView mWebView;

    /*
     * Control button indexes.
     */
    public static final int INDEX_BUTTON_BACK = 0;
    public static final int INDEX_BUTTON_FORWARD = 1;
    public static final int INDEX_BUTTON_REFRESH = 2;
    public static final int INDEX_BUTTON_OPEN_EXTERNAL = 3;
    public static final int INDEX_BUTTON_CLOSE = 4;

    /**
     * Fixed id shared by the button bar and the WebView's ABOVE rule; both must refer to the same
     * value.
     */
    public static final int BUTTON_CONTAINER_ID = 73202251;

    /**
     * Slots are indexed by the INDEX_BUTTON_* constants 0 to 4, which is why the array has length
     * 5.
     */
    private BaseImageButton[] mControlButtons = new BaseImageButton[5];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // Must be requested before setContentView; the progress bar shown here is what
        // onProgressChanged updates.
        window.requestFeature(Window.FEATURE_PROGRESS);
        window.setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // createMainLayout also assigns mWebView, so it must run before the loadUrl call below.
        setContentView(createMainLayout());

        mWebView.loadUrl(getIntent().getStringExtra(URL));
    }

    private View createMainLayout()
    {
        RelativeLayout mainContainer = new RelativeLayout(this);
        ViewGroup.LayoutParams mainContainerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainContainer.setLayoutParams(mainContainerParams);
        mainContainer.setBackgroundColor(Color.WHITE);

        // first create button container layout at bottom
        RelativeLayout.LayoutParams buttonContainerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mainContainer.addView(createButtonsLayout(), buttonContainerParams);

        // then create and add webview to fill rest screen area
        RelativeLayout.LayoutParams webContainerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Points at the id set in createButtonsLayout, so the WebView takes the height left over
        // the bar.
        webContainerParams.addRule(RelativeLayout.ABOVE, BUTTON_CONTAINER_ID);
        mWebView = createWebView();
        // Index 0 makes the WebView the first child, drawn beneath the button bar.
        mainContainer.addView(mWebView, 0, webContainerParams);

        return mainContainer;
    }

    private WebView createWebView()
    {
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient()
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
            }

            // Load errors are logged and shown as a short toast; the browser stays open.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Utils.e("Error: " + description);
                Toast.makeText(AdBrowser.this, "Error: " + description, Toast.LENGTH_SHORT).show();
            }

            // Returning true tells the WebView the link was handled elsewhere and must not be
            // loaded; false lets it load the link in place. For example, a tel: link or an https
            // link to the Google Play host goes to an ACTION_VIEW intent, while any other http(s)
            // link stays in this view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                boolean result = false;
                if (null != url)
                {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    // if it is not http/https or leads to Google Play
                    if ((!url.startsWith("http:") && !url.startsWith("https:"))
                            || "play.google.com".equals(host))
                    {
                        try
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Utils.e("No such activity found for handling this intent: "
                                    + e.getMessage());
                        }
                        // The browser closes even when no app could handle the intent.
                        finish();
                        result = true;
                    }
                }
                return result;
            }
        });

        webView.setBackgroundColor(Color.WHITE);
        // Pages are always fetched from the network, never from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // The title reads Loading... on every update until progress reaches 100, when it
                // is replaced by the current URL.
                AdBrowser.this.setTitle("Loading...");
                // WebView reports 0 to 100, but the window progress bar uses 0 to 10000, so 45
                // becomes 4500.
                AdBrowser.this.setProgress(newProgress * 100);
                if (newProgress == 100)
                {
                    AdBrowser.this.setTitle(view.getUrl());
                }
            }
        });

        return webView;
    }

    private LinearLayout createButtonsLayout()
    {
        LinearLayout buttonsContainer = new LinearLayout(this);
        // Target of the WebView's ABOVE rule in createMainLayout.
        buttonsContainer.setId(BUTTON_CONTAINER_ID);

        buttonsContainer.setBackgroundColor(Color.parseColor("#D5D5D5"));

        // 5px padding on top and bottom
        buttonsContainer.setPadding(0, 5, 0, 5);
        // create buttons

        mControlButtons[INDEX_BUTTON_BACK] = createButton(new BackNavigationButton(this), new View
                .OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Does nothing when there is no back history; forward below works the same way.
                if (mWebView.canGoBack())
                {
                    mWebView.goBack();
                }
            }
        });

        mControlButtons[INDEX_BUTTON_FORWARD] = createButton(new ForwardNavigationButton(this), new
                View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (mWebView.canGoForward())
                        {
                            mWebView.goForward();
                        }
                    }
                }
        );

        mControlButtons[INDEX_BUTTON_REFRESH] = createButton(new RefreshNavigationButton(this), new View
                .OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mWebView.reload();
            }
        });

        mControlButtons[INDEX_BUTTON_OPEN_EXTERNAL] = createButton(new ShareNavigationButton(this), new
                View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The activity is only marked to finish here, so the external intent can
                        // still be started from it afterwards.
                        finish();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl()));
                        // Opens the page as a new task, outside this browser's task.
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(browserIntent);
                    }
                }
        );

        mControlButtons[INDEX_BUTTON_CLOSE] = createButton(new CloseNavigationButton(this), new
                View
                        .OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                finish();
                            }
                        }
        );

        // add buttons into buttons area
        for (BaseImageButton controlButton : mControlButtons)
        {
            // All five slots are filled above, so the bar shows back, forward, refresh, open and
            // close in index order from left to right.
            if (null != controlButton)
            {
                buttonsContainer.addView(controlButton);
            }
        }
        return buttonsContainer;
    }

    private BaseImageButton createButton(BaseImageButton imageButton, View.OnClickListener
            onClickListener)
    {
        // Weight 1 on each button splits the bar's width equally among them.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        param.gravity = Gravity.CENTER_VERTICAL;
        imageButton.setLayoutParams(param);
        imageButton.setOnClickListener(onClickListener);
        // Each button supplies its own bitmap chosen for the screen density.
        imageButton.setImageBitmap(imageButton.getBitmapByDensity(getBaseContext()));
        return imageButton;
    }

    public static void startActivity(final Context context, final String url)
    {
        Intent intent = new Intent(context, AdBrowser.class);
        intent.putExtra(URL, url);
        // NEW_TASK lets a non-activity context launch the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // ActivityNotFoundException is thrown when the activity is not declared in the
            // manifest, so the failure is only logged.
            Utils.e(AdBrowser.class.getSimpleName() + " must be declared in AndroidManifest.xml");
        }
    }
}
