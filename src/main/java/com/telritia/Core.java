/*
 * Holds the package name and release constants, builds the User-Agent from them plus Android
 * device details, and supplies the API URL.
 */
package com.telritia;

import com.telritia.utils.Android;

public final class Core
{
   private static final String PACKAGE = "com.telritia";
   private static final String RELEASE_CODE = "1.0";
	private static final String RELEASE_VERSION = "1.019";
	private static final String RELEASE_DATE = "20150930";
	private static final String API_URL = "http://api.vodservice.example/mobile/?device=android&app=" + PACKAGE;

	public static String getUserAgent()
	{
      // The result is the package, the release code, the version and release date joined by a dot,
      // then the Android version and the device name.
      return PACKAGE + " " + Core.RELEASE_CODE + " (version " + Core.RELEASE_VERSION + "." + Core.RELEASE_DATE + "; " + Android.getAndroidVersionFull() + "; " + Android.getDeviceName() + ")";
	}

	public static String getApiUrl()
	{
		// A telritia.api.url system property, when set, replaces the built-in URL.
		return System.getProperty("telritia.api.url", API_URL);
	}

   public static String getPackage()
   {
      return PACKAGE;
   }
	
	public static String getReleaseCode()
	{
		return RELEASE_CODE;
	}
   
   public static String getReleaseVersion()
	{
		return RELEASE_VERSION;
	}
	
	public static String getReleaseDate()
	{
		return RELEASE_DATE;
	}
}
