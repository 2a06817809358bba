package com.telritia;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Holds the screen in its current orientation while a dialog is up, so a rotation does not
 * recreate the activity under it.
 */
public final class Utils
{
	public static void lockOrientation(Activity activity)
	{
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	public static void unlockOrientation(Activity activity)
	{
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
