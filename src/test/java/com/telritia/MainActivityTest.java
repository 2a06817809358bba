package com.telritia;

import static com.telritia.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telritia.model.TypeCount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private String apiUrl;

	@Before
	public void setUp()
	{
		StandIn.api();
		apiUrl = System.getProperty("telritia.api.url");
	}

	private View moviesTab(final MainActivity activity) throws Exception
	{
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null && activity.getSupportFragmentManager().getFragments() != null
				&& activity.getSupportFragmentManager().getFragments().get(0).getView() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Filmy", pager.getAdapter().getPageTitle(0));
		assertEquals("Seriale", pager.getAdapter().getPageTitle(1));
		assertEquals("Top 100", pager.getAdapter().getPageTitle(2));
		return activity.getSupportFragmentManager().getFragments().get(0).getView();
	}

	@Test
	public void startShowsTabsAndPagesMoviesUpToTheirCount() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = (GridView) moviesTab(activity).findViewById(R.id.grid_video);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);

		int total = new TypeCount(activity).getCount("movies");
		assertTrue(total > 20);
		for (int shown = 10; shown < total; shown = Math.min(shown + 10, total))
		{
			final int next = Math.min(shown + 10, total);
			grid.setSelection(shown - 1);
			waitFor(() -> grid.getAdapter().getCount() == next);
		}
		grid.setSelection(total - 1);
		waitFor(() -> grid.getLastVisiblePosition() == total - 1);
		assertEquals(View.GONE, ((View) grid.getParent()).findViewById(R.id.grid_video_footer).getVisibility());
		assertEquals(total, grid.getAdapter().getCount());
	}

	@Test
	public void serverErrorShowsItsTextAndATapRetries() throws Exception
	{
		System.setProperty("telritia.api.url", StandIn.api().url() + "no-such-path/");
		MainActivity activity;
		try
		{
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			final View tab = moviesTab(activity);
			final View retry = tab.findViewById(R.id.grid_connection_container);
			waitFor(() -> retry.getVisibility() == View.VISIBLE);
			assertEquals(activity.getString(R.string.grid_connection_server_error),
					((TextView) tab.findViewById(R.id.grid_connection_text)).getText().toString());
		}
		finally
		{
			System.setProperty("telritia.api.url", apiUrl);
		}
		final View tab = moviesTab(activity);
		tab.findViewById(R.id.grid_connection_container).performClick();
		final GridView grid = (GridView) tab.findViewById(R.id.grid_video);
		waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
	}
}
