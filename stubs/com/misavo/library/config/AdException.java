/* Stand-in for the outside pre-roll ad library's error: a code of ErrorCode and a message. */
package com.misavo.library.config;

public class AdException extends Exception
{
	public AdException(ErrorCode code, String message)
	{
		super(code + ": " + message);
	}
}
