/*
 * Bound service that hands out the binder of a UserAuthenticator, which onCreate builds before
 * onBind returns it.
 */
package com.telritia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UserAuthenticatorService extends Service
{
	private UserAuthenticator authenticator;

	@Override
	public void onCreate()
	{
		this.authenticator = new UserAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return this.authenticator.getIBinder();
	}
}
