/*
 * Contact screen that holds a ContactFragment in its content container.
 */
package com.telritia;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.telritia.fragment.ContactFragment;

public class ContactActivity extends MenuActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		// This runs only on a fresh start: after recreation the fragment manager brings the
		// fragment back, so adding it again would stack a second copy.
		if (savedInstanceState == null)
		{
         ContactFragment fragment = new ContactFragment();
         FragmentManager fm = getSupportFragmentManager();
         fm.beginTransaction().add(R.id.content_contact, fragment, fragment.toString()).commit();
		}

		if (this.context == null)
		{
			this.context = getApplicationContext();
		}
	}
}
