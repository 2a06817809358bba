/* Stand-in for the outside pre-roll ad library's stream settings: h, the ms a stream may take to start. */
package com.misavo.library.config;

public class a
{
	public final int h;
	
	public a(int timeout)
	{
		this.h = timeout;
	}
}
