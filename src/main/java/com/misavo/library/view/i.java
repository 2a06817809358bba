package com.misavo.library.view;

import com.misavo.library.config.AdException;
import com.misavo.library.config.ErrorCode;
import com.misavo.library.dev.Debug;

class i implements Runnable
{
	final b a;
	
	i(b stream)
	{
		super();
		this.a = stream;
	}
	
	// Reports a linear file timeout for the stream.
	@Override
	public void run()
	{
		if(!a.l && a.h != null && a.g != null)
		{
			Debug.w("Video stream has timed out");
			b.access$3900(a, new AdException(ErrorCode.LinearFileTimeout, "timeout=" + a.c_2.timeout + "ms " + a.g.toString() + " url=" + a.h));
		}
	}
}
