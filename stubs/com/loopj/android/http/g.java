/* Stand-in for the outside HTTP library's response Handler: hands each message to the f that made it. */
package com.loopj.android.http;

import android.os.Handler;
import android.os.Message;

class g extends Handler
{
	private final f a;
	
	g(f handler)
	{
		super();
		this.a = handler;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		a.a(msg);
	}
}
