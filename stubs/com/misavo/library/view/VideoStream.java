/* Stand-in for the outside pre-roll ad library's linear video stream: plays the ad's media file in a VideoView;
 * StreamTimeout reports it as LinearFileTimeout if it has not started within settings.timeout ms. */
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

public class VideoStream
{
	boolean started;
	String url;
	VideoView videoView;
	StreamSettings settings;
	VPAIDEventListener listener;
	
	public VideoStream(Context context, String url, StreamSettings settings, VPAIDEventListener listener)
	{
		this.url = url;
		this.settings = settings;
		this.listener = listener;
		this.videoView = new VideoView(context);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				if (videoView != null && !started)
				{
					started = true;
					listener.onEvent(new VPAIDEvent("AdImpression", url));
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				videoView = null;
				listener.onEvent(new VPAIDEvent("AdStopped", url));
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				fail(new AdException(ErrorCode.LinearFileError, "what=" + what + " url=" + url));
				return true;
			}
		});
	}
	
	// Starts the stream in the parent and watches that it starts in time.
	public void start(ViewGroup parent)
	{
		parent.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
		new Handler(Looper.getMainLooper()).postDelayed(new StreamTimeout(this), settings.timeout);
	}
	
	// Ends the stream with an error, once.
	void fail(AdException error)
	{
		if (videoView != null)
		{
			videoView.stopPlayback();
			videoView = null;
			listener.onEvent(new VPAIDEvent("AdError", error));
		}
	}
}
