package com.telritia.utils;

import android.os.Build;

/**
 * The system and device names that go into the API's User-Agent.
 */
public final class Android {

	public static String getAndroidVersionFull() {
		return "Android " + Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
