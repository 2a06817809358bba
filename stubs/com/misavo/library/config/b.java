/* Stand-in for the outside pre-roll ad library's error: a code of config.c and a message. */
package com.misavo.library.config;

public class b extends Exception
{
	public b(c code, String message)
	{
		super(code + ": " + message);
	}
}
