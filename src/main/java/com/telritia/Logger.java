package com.telritia;

import android.util.Log;

/**
 * Reports a caught exception to the log. It never goes through ApiHandler, which uses it.
 */
public class Logger
{
	private static final String TAG = "Logger";
	private Throwable throwable;

	public Logger(Throwable throwable)
	{
		this.throwable = throwable;
	}

	public void send()
	{
		Log.e(TAG, this.throwable.toString(), this.throwable);
	}
}
