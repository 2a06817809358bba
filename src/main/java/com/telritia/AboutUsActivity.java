/*
 * About screen that shows the release version and date under an action bar titled "O nas", with an
 * up arrow that closes the screen.
 */
package com.telritia;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutUsActivity extends MenuActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("O nas");

		TextView version = (TextView) findViewById(R.id.about_us_version);
		version.setText("Wersja " + Core.getReleaseVersion() + " (" + Core.getReleaseDate() + ")");

		// The popup menu from MenuActivity starts its screens through this field, so it is filled
		// here with the application context.
		if (this.context == null)
		{
			this.context = getApplicationContext();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
      // This is the platform's up id, not the app's own R.id.home item; other items go on to
      // MenuActivity.
      if (item.getItemId() == android.R.id.home)
      {
         finish();
         return true;
      }

		return super.onOptionsItemSelected(item);
	}
}
