/*
 * Series detail screen. When first created it puts a SingleSeriesFragment in its container, using
 * the fragment's toString as the tag. The action bar menu item opens a popup that starts the home,
 * genres, search, contact or about screen from the application context held in the context field.
 * Every intent therefore carries FLAG_ACTIVITY_NEW_TASK, and home also clears activities above an
 * existing MainActivity.
 */
package com.telritia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.telritia.fragment.SingleSeriesFragment;

public class SingleSeriesActivity extends ActionBarActivity
{
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_series);
		// Saved state means the FragmentManager has already re-added the fragment, so adding one
		// here would leave two.
		if (savedInstanceState == null)
		{
			SingleSeriesFragment fragment = new SingleSeriesFragment();
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.content_single_series, fragment, fragment.toString()).commit();
		}
		if (this.context == null)
		{
			// Set once per instance; the popup listener reads it when a menu entry is clicked.
			this.context = this.getApplicationContext();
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
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		if (item.getItemId() == R.id.action_menu)
		{
			openMenu();
		}
		// The result comes from super whether or not the popup was opened.
		return super.onOptionsItemSelected(item);
	}

	private void openMenu()
	{
		// Open menu
		View menuItemView = findViewById(R.id.action_menu);
		// The popup is built anew on each click and anchored to the action bar item's view.
		PopupMenu popup = new PopupMenu(this, menuItemView);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.main, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				boolean result = true;
				int id = menuItem.getItemId();
				if (id == R.id.home) {
					Intent i = new Intent(context, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (id == R.id.categories) {
					Intent i = new Intent(context, GenresActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (id == R.id.search) {
					// Search starts a new SearchActivity while this screen stays on the back
					// stack.
					Intent i = new Intent(context, SearchActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (id == R.id.contact) {
					Intent i = new Intent(context, ContactActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (id == R.id.about_us) {
					Intent i = new Intent(context, AboutUsActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else {
					// Unmatched ids return false, so the click counts as unhandled.
					result = false;
				}
				return result;
			}
		});
		popup.show();
	}
}
