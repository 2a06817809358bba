/*
 * Account screen host. It reads an int fragment extra from its starting intent and, on first
 * creation, adds the matching user fragment to its container. Codes 1, 2, 3, 5 and 6 select edit,
 * settings, watch, login and register. Any other value, including 4 and the default 0, leaves the
 * container empty.
 */
package com.telritia;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telritia.fragment.UserEditFragment;
import com.telritia.fragment.UserLoginFragment;
import com.telritia.fragment.UserRegisterFragment;
import com.telritia.fragment.UserSettingsFragment;
import com.telritia.fragment.UserWatchFragment;

public class UserActivity extends ActionBarActivity
{
	private Context context = null;
	/**
	 * Selector code taken from the intent; it stays 0 when the intent has no extras.
	 */
	private int fragment = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// getInt returns 0 when the key is absent, so a missing extra shows no fragment.
			this.fragment = extras.getInt("fragment");
		}
		// Skipped after recreation, because the FragmentManager restores the earlier fragment
		// itself.
		if (savedInstanceState == null)
		{
			if (this.fragment == 1)
			{
				UserEditFragment fragment = new UserEditFragment();
				this.getSupportFragmentManager().beginTransaction()
						.add(R.id.content_user, fragment, fragment.toString()).commit();
			}
			else if (this.fragment == 2)
			{
				UserSettingsFragment fragment = new UserSettingsFragment();
				this.getSupportFragmentManager().beginTransaction()
						.add(R.id.content_user, fragment, fragment.toString()).commit();
			}
			else if (this.fragment == 3)
			{
				UserWatchFragment fragment = new UserWatchFragment();
				this.getSupportFragmentManager().beginTransaction()
						.add(R.id.content_user, fragment, fragment.toString()).commit();
			}
			else if (this.fragment == 5)
			{
				UserLoginFragment fragment = new UserLoginFragment();
				this.getSupportFragmentManager().beginTransaction()
						.add(R.id.content_user, fragment, fragment.toString()).commit();
			}
			else if (this.fragment == 6)
			{
				UserRegisterFragment fragment = new UserRegisterFragment();
				this.getSupportFragmentManager().beginTransaction()
						.add(R.id.content_user, fragment, fragment.toString()).commit();
			}
		}
		if (this.context == null)
		{
			this.context = this.getApplicationContext();
		}
	}
}
