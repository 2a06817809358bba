/*
 * Reads the video and episode ids and file link from the launching intent, then on every start
 * runs a background task asking Misavo whether to show an ad for them and waits for its answer.
 * When the answer is yes, it builds one full-screen AdView with the progress view on top,
 * registers event listeners and initializes the ad; a loaded ad is started, its impression hides
 * the progress view, and its stop or error ends the screen. When the answer is no, the screen ends
 * at once.
 */
package com.telritia.player;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.misavo.library.AdView;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;
import com.telritia.R;
import com.telritia.player.model.Misavo;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a MisaVo ad before playback. However the screen ends, the overridden finish() starts
 * VastActivity with the same fileLink, videos_id and episodes_id.
 */
public class MisavoActivity extends FragmentActivity {
	
	// Tag używany w logach
	private static final String TAG = MisavoActivity.class.getSimpleName();

	private GetMisavoTask getMisavoTask = null;

	protected View progressBar;
	private ViewGroup layout;
	protected AdView adView;

	/**
	 * Defaults kept when the intent has no extras; all three are passed on unchanged to
	 * VastActivity in finish().
	 */
	private String fileLink = "";
	private int videos_id = 0;
	private int episodes_id = 0;

	/**
	 * Stays false when the task call throws on the first start, which makes onStart end the
	 * screen.
	 */
	private boolean enable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_misavo);
		layout = (ViewGroup) findViewById(R.id.misavo_layout);
		progressBar = findViewById(R.id.misavo_progressContainer);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fileLink = extras.getString("fileLink");
			videos_id = extras.getInt("videos_id");
			episodes_id = extras.getInt("episodes_id");
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		getMisavoTask = new GetMisavoTask(videos_id, episodes_id);
		try {
			// get() blocks until doInBackground returns; if it throws, enable keeps its previous
			// value.
			enable =  getMisavoTask.execute().get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (enable) {
			// onStart runs again each time the screen returns to view, so the null check keeps a
			// second AdView from being added.
			if (adView == null) {
				initAd();
			}
		} else {
			finish();
		}
	}


	@Override
	public void onBackPressed() {
		if (adView != null) {
		}
		super.onBackPressed();
	}

	private void initAd() {
		adView = new AdView(getApplicationContext());
		adView.setDebug(true);
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.addView(adView, adViewLayoutParams);
		// The progress view is brought above the just-added ad view so it covers the ad until
		// AdImpression hides it.
		layout.bringChildToFront(progressBar);
		progressBar.setVisibility(View.VISIBLE);

		// Publisher ID developera (to co wygenerowali na stronie MisaVo)
		Map<String, Object> parameters = new HashMap<String, Object>();

		String VPAIDid = "YOUR_MISAVO_PUBLISHER_ID";
		String adSkippedMessage = "Reklama zniknie za {COUNTDOWN} sekund";
		String adSkippableMessage = "Przewiń reklamę";
		String skinClickMessage = "REKLAMA";
		String vpaidSkinID = "1";

		parameters.put("LR_PUBLISHER_ID", VPAIDid);
		parameters.put("LR_LAYOUT_LINEAR_PAUSEONCLICKTHRU", 1);
		parameters.put("LR_SKIP_COUNTDOWN", adSkippedMessage);
		parameters.put("LR_LAYOUT_SKIN_MESSAGE", adSkippedMessage);
		parameters.put("LR_SKIP_MESSAGE", adSkippableMessage);
		parameters.put("LR_LAYOUT_SKIN_ID", Integer.parseInt(vpaidSkinID));
		parameters.put("LR_LAYOUT_CLICK_MESSAGE", skinClickMessage);
		parameters.put("LR_CONTENT", 1);
		
		// Listeners are registered before initAd so the first AdLoaded event already reaches
		// onAdLoaded.
		adView.addEventListener("AdLoaded", onAdLoaded);
		adView.addEventListener("AdImpression", onAdImpression);
		adView.addEventListener("AdStopped", onAdStopped);
		adView.addEventListener("AdError", onAdError);

		adView.initAd(parameters);
	}	

	/**
	 * Starting the ad here is what later produces AdImpression and, at the end, AdStopped.
	 */
	private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			adView.startAd();
		}
	};

	private final VPAIDEventListener onAdImpression = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	};

	private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			progressBar.setVisibility(View.INVISIBLE);
			finish();
		}
	};

	/**
	 * Ends the screen the same way as a normal stop, so a failed ad still leads on to
	 * VastActivity.
	 */
	private final VPAIDEventListener onAdError = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			progressBar.setVisibility(View.INVISIBLE);
			finish();
		}
	};	

	@Override
	protected void onStop() {
		super.onStop();
	}	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		Context context = getApplicationContext();
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context rather than from this activity.
		Intent intent = new Intent(this, VastActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fileLink", fileLink);
		intent.putExtra("videos_id", videos_id);
		intent.putExtra("episodes_id", episodes_id);
		context.startActivity(intent);
		super.finish();
	}


	/**
	 * Runs the Misavo check off the main thread and returns false when that check throws.
	 */
	private class GetMisavoTask extends AsyncTask<Void, Void, Boolean> {

		private int vidoes_id;
		private int episodes_id;

		public GetMisavoTask(int vidoes_id, int episodes_id) {
			this.vidoes_id = vidoes_id;
			this.episodes_id = episodes_id;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean response = false;
			try {
				response = new Misavo().isMisavo(videos_id, this.episodes_id);
			} catch (Exception e) {	}
			return response;
		}
	}
}
