package com.telritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.telritia.R;
import com.telritia.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Test helpers: start a screen against the stand-in, read its views, pick a popup menu item. */
final class Screens
{
	static <T extends Activity> T start(Class<T> type, Intent intent)
	{
		StandIn.api();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent intent(Class<?> type, Object... extras)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2)
		{
			if (extras[i + 1] instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
		}
		return intent;
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The activity the app started last, checked to be of that type. */
	static Intent next(Class<?> type)
	{
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** What a tap on that popup item of the screen starts. */
	static Intent next(Class<?> type, Activity from, String item)
	{
		popup(from, item);
		return next(type);
	}

	/** Opens the action-bar popup as a tap on its icon does and taps the item with that title. */
	static void popup(Activity activity, String title)
	{
		shadowOf(Looper.getMainLooper()).idle();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
		shadowOf(Looper.getMainLooper()).idle();
		String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
		ListView list = find(WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]));
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (list.getAdapter().getItem(i).toString().equals(title))
			{
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no item " + title);
	}

	private static ListView find(View view)
	{
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				ListView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
