package com.telritia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stub.ApiServer;

/** Starts the stand-in API server once, points the app at it, and waits on the main looper. */
public final class StandIn
{
	private static ApiServer api;

	public static ApiServer api()
	{
		if (api == null)
		{
			api = ApiServer.start(0);
			System.setProperty("telritia.api.url", api.url() + "mobile/?device=android&app=com.telritia");
			System.setProperty("telritia.store.url", api.url() + "store");
		}
		return api;
	}

	public static void waitFor(Callable<Boolean> done) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (!done.call())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
