/* Stand-in for the outside pre-roll (VPAID) ad library's view: initAd asks the pre-roll ad server at the
 * system property misavo.ad.url (stub.PrerollAdServer) for a linear ad, startAd plays it through view.VideoStream. */
package com.misavo.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.misavo.library.config.AdException;
import com.misavo.library.config.ErrorCode;
import com.misavo.library.config.StreamSettings;
import com.misavo.library.dev.Debug;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;
import com.misavo.library.view.VideoStream;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class AdView extends FrameLayout
{
	private final Map<String, List<VPAIDEventListener>> eventListeners = new HashMap<String, List<VPAIDEventListener>>();
	private JSONObject ad;
	
	private final VPAIDEventListener dispatcher = new VPAIDEventListener()
	{
		@Override
		public void onEvent(VPAIDEvent event)
		{
			Debug.w(event.type);
			List<VPAIDEventListener> listeners = eventListeners.get(event.type);
			if (listeners != null)
			{
				for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(listeners))
				{
					listener.onEvent(event);
				}
			}
		}
	};
	
	public AdView(Context context)
	{
		super(context);
	}
	
	public void setDebug(boolean debug)
	{
		Debug.enabled = debug;
	}
	
	public void addEventListener(String type, VPAIDEventListener listener)
	{
		if (!eventListeners.containsKey(type))
		{
			eventListeners.put(type, new ArrayList<VPAIDEventListener>());
		}
		eventListeners.get(type).add(listener);
	}
	
	// Asks the ad server for a linear ad off the UI thread: AdLoaded, or AdError when there is none.
	public void initAd(final Map<String, Object> parameters)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				VPAIDEvent event;
				try
				{
					String url = System.getProperty("misavo.ad.url") + "ad?publisher=" + URLEncoder.encode(String.valueOf(parameters.get("LR_PUBLISHER_ID")), "UTF-8");
					InputStream in = new URL(url).openStream();
					JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
					if (!answer.has("media"))
					{
						throw new AdException(ErrorCode.NoAd, url);
					}
					ad = answer;
					event = new VPAIDEvent("AdLoaded", answer);
				}
				catch (Exception e)
				{
					Debug.w(e.toString());
					event = new VPAIDEvent("AdError", e);
				}
				final VPAIDEvent result = event;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						dispatcher.onEvent(result);
					}
				});
			}
		}).start();
	}
	
	// Plays the loaded ad: AdImpression when its stream starts, AdStopped when it ends.
	public void startAd()
	{
		new VideoStream(getContext(), ad.optString("media"), new StreamSettings(ad.optInt("timeout", 8000)), dispatcher).start(this);
	}
}
