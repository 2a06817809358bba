/*
 * Shows an episode screen by placing an EpisodeFragment in its content container, and offers an
 * action-bar item that opens a navigation popup. Choosing home, categories, contact or about us
 * starts the matching activity.
 */
package com.telritia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.telritia.fragment.EpisodeFragment;

public class EpisodeViewActivity extends ActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_episode_view);

      // On recreation the fragment manager restores the existing fragment, so adding one only on a
      // fresh start avoids a duplicate.
      if (savedInstanceState == null)
      {
			EpisodeFragment fragment = new EpisodeFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.content_episode_view, fragment, fragment.toString()).commit();
      }
   }


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_actions, menu);
      return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch (id)
		{
			case R.id.action_menu:
				openSettings();
				break;
         default:
            break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void openSettings()
	{
		// The popup is anchored to the action item's on-screen view.
		View menuItemView = findViewById(R.id.action_menu);
		PopupMenu popup = new PopupMenu(this, menuItemView);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.main, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem menuItem)
			{
				int id = menuItem.getItemId();
				// Activities are started from the application context, so each intent needs
				// FLAG_ACTIVITY_NEW_TASK.
				Context context = getApplicationContext();

				if (id == R.id.home)
				{
					Intent mIntent = new Intent(context, MainActivity.class);
					// CLEAR_TOP returns to an existing MainActivity in the task and finishes the
					// activities above it.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
					return true;
				}
				else if (id == R.id.categories)
				{
					Intent mIntent = new Intent(context, GenresActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
					return true;
				}
				else if (id == R.id.contact)
				{
					Intent mIntent = new Intent(context, ContactActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
					return true;
				}
				else if (id == R.id.about_us)
				{
					Intent mIntent = new Intent(context, AboutUsActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
					return true;
				}

				// Any other item in R.menu.main that has no branch here is left unhandled.
				return false;
			}
		});

		popup.show();
	}
}
