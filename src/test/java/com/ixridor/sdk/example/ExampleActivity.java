/*
 * Test host activity that puts one 320x50 AdView in a FrameLayout, configures it from intent
 * extras and starts loading it in onCreate, then passes resume, pause and destroy on to the view.
 */
package com.ixridor.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.view.AdView;

/**
 * Example host: an activity with a banner that forwards its lifecycle to the AdView.
 */
public class ExampleActivity extends Activity {
    public static final String EXTRA_MASTER_TAG = "MASTER_TAG";
    public static final String EXTRA_DEBUG = "DEBUG";

    public AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adView = new AdView(this);
        // A missing extra leaves the master tag at 0 and debug mode off; the tag, the debug flag
        // and the size are all set before loadAd.
        adView.setMasterTagId(getIntent().getIntExtra(EXTRA_MASTER_TAG, 0));
        adView.setDebugMode(getIntent().getBooleanExtra(EXTRA_DEBUG, false));
        adView.setAdSize(new AdSize(320, 50));
        FrameLayout layout = new FrameLayout(this);
        layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        adView.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and destroy reach the AdView before the activity's own handling, while resume
        // reaches it after.
        adView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }
}
