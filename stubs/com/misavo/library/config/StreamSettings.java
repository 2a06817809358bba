/* Stand-in for the outside pre-roll ad library's stream settings: timeout, the ms a stream may take to start. */
package com.misavo.library.config;

public class StreamSettings
{
	public final int timeout;
	
	public StreamSettings(int timeout)
	{
		this.timeout = timeout;
	}
}
