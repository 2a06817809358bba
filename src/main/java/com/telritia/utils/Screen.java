package com.telritia.utils;

import android.content.Context;

public final class Screen {

	/**
	 * The screen width in pixels.
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
