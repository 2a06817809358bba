/* Stand-in for the outside HTTP library's response Handler: hands each message to the AsyncHttpResponseHandler that made it. */
package com.loopj.android.http;

import android.os.Handler;
import android.os.Message;

class ResponderHandler extends Handler
{
	private final AsyncHttpResponseHandler responder;
	
	ResponderHandler(AsyncHttpResponseHandler responder)
	{
		super();
		this.responder = responder;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		responder.handleMessage(msg);
	}
}
