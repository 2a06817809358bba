/* Stand-in for the outside pre-roll ad library's debug log: warnings go to the Android log while debug is on. */
package com.misavo.library.dev;

import android.util.Log;

public class Debug
{
	public static boolean enabled = false;
	
	public static void w(String message)
	{
		if (enabled)
		{
			Log.w("misavo", message);
		}
	}
}
