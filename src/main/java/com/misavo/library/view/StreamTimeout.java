/*
 * A task that fails a video stream with a linear-file timeout when it runs and the stream has not
 * started.
 */
package com.misavo.library.view;

import com.misavo.library.config.AdException;
import com.misavo.library.config.ErrorCode;
import com.misavo.library.dev.Debug;

class StreamTimeout implements Runnable
{
	final VideoStream stream;
	
	StreamTimeout(VideoStream stream)
	{
		super();
		this.stream = stream;
	}
	
	// Reports a linear file timeout for the stream.
	@Override
	public void run()
	{
		// A stream that already started, or has no url or view yet, is left alone, so a late run
		// does nothing.
		if(!stream.started && stream.url != null && stream.videoView != null)
		{
			Debug.w("Video stream has timed out");
			stream.fail(new AdException(ErrorCode.LinearFileTimeout, "timeout=" + stream.settings.timeout + "ms " + stream.videoView.toString() + " url=" + stream.url));
		}
	}
}
