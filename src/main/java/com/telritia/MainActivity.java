/*
 * Home screen that loads the type counts on a worker thread, then sets the tab pager's adapter on
 * the main thread, and starts an update check.
 */
package com.telritia;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.telritia.adapter.SectionsPagerAdapter;
import com.telritia.model.TypeCount;

public class MainActivity extends MenuActivity
{
	/**
	 * The activity is built on the UI thread, so this handler posts back to it.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (this.context == null)
		{
			this.context = getApplicationContext();
		}

		// Liczby filmow, seriali i top przed zakladkami: z nich fragmenty biora limit stron
		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The counts are read off the UI thread, and the adapter is set only from the posted
		// runnable after they return.
		new Thread(new Runnable()
		{
			public void run()
			{
				new TypeCount(context).getTypeCount();
				handler.post(new Runnable()
				{
					public void run()
					{
						pager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
					}
				});
			}
		}).start();

		new UpdateCheck(this, handler).start();
	}
}
