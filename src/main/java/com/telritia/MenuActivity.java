/*
 * Base activity for the app's screens. It inflates the action-bar menu, and a tap on its menu
 * action opens a popup anchored to that action. The popup's items start the home, genres, search,
 * contact and about screens. A subclass must set context in onCreate before the popup is used,
 * since each item starts its screen through it.
 */
package com.telritia;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * The action-bar menu and its popup, as every screen has them, for MainActivity, ContactActivity
 * and AboutUsActivity.
 */
public abstract class MenuActivity extends ActionBarActivity
{
	/**
	 * This stays null until a subclass sets it; an item tapped in the popup would throw while it
	 * is null.
	 */
	protected Context context = null;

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

      // The tap still goes on to the superclass, and its result is returned either way.
      if (id == R.id.action_menu)
      {
         openMenu();
      }

		return super.onOptionsItemSelected(item);
	}

	private void openMenu()
	{
		// The popup is anchored to the action item's view, found by the same id as the menu item.
		View menuItemView = findViewById(R.id.action_menu);
		PopupMenu popup = new PopupMenu(this, menuItemView);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.main, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem menuItem)
			{
				boolean res = true;
				int id = menuItem.getItemId();

				// This is the app's own home id, not android.R.id.home.
				if (id == R.id.home)
				{
					Intent mIntent = new Intent(context, MainActivity.class);
					// An existing MainActivity in the task is brought forward and the screens
					// above it are closed. NEW_TASK is needed because context is the application
					// context, which has no activity task.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				}
				else if (id == R.id.categories)
				{
					Intent mIntent = new Intent(context, GenresActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				}
				else if (id == R.id.search)
				{
					Intent mIntent = new Intent(context, SearchActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				}
				else if (id == R.id.contact)
				{
					Intent mIntent = new Intent(context, ContactActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				}
				else if (id == R.id.about_us)
				{
					Intent mIntent = new Intent(context, AboutUsActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				}
				else
				{
					// Ids that are not handled return false, so the click counts as not handled.
					res = false;
				}

				return res;
			}
		});

		popup.show();
	}
}
