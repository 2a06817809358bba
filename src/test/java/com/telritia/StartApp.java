package com.telritia;

import static com.telritia.StandIn.waitFor;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host here does: MainActivity under Robolectric against the stand-in API
 * server, and prints what its start screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		System.out.println("stand-in API server: " + StandIn.api().url());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		final GridView grid = (GridView) pager.findViewById(R.id.grid_video);
		waitFor(() -> grid.getAdapter() != null);
		System.out.println(activity.getTitle());
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			System.out.println("[" + pager.getAdapter().getPageTitle(i) + "]");
		for (int i = 0; i < grid.getChildCount(); i++)
			System.out.println("  " + ((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText());
	}
}
