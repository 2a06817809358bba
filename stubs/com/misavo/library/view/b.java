/* Stand-in for the outside pre-roll ad library's linear video stream: plays the ad's media file in a VideoView;
 * i reports it as LinearFileTimeout if it has not started within c_2.timeout ms. */
package com.misavo.library.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.misavo.library.config.AdException;
import com.misavo.library.config.ErrorCode;
import com.misavo.library.config.StreamSettings;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;

public class b
{
	boolean l;
	String h;
	VideoView g;
	StreamSettings c_2;
	VPAIDEventListener k;
	
	public b(Context context, String url, StreamSettings settings, VPAIDEventListener listener)
	{
		this.h = url;
		this.c_2 = settings;
		this.k = listener;
		this.g = new VideoView(context);
		g.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				if (g != null && !l)
				{
					l = true;
					k.onEvent(new VPAIDEvent("AdImpression", h));
				}
			}
		});
		g.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				g = null;
				k.onEvent(new VPAIDEvent("AdStopped", h));
			}
		});
		g.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				a(new AdException(ErrorCode.LinearFileError, "what=" + what + " url=" + h));
				return true;
			}
		});
	}
	
	// Starts the stream in the parent and watches that it starts in time.
	public void a(ViewGroup parent)
	{
		parent.addView(g, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		g.setVideoURI(Uri.parse(h));
		g.start();
		new Handler(Looper.getMainLooper()).postDelayed(new i(this), c_2.timeout);
	}
	
	// Ends the stream with an error, once.
	void a(AdException error)
	{
		if (g != null)
		{
			g.stopPlayback();
			g = null;
			k.onEvent(new VPAIDEvent("AdError", error));
		}
	}
	
	static void access$3900(b stream, AdException error)
	{
		stream.a(error);
	}
}
