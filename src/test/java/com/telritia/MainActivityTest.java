/*
 * Drives MainActivity under Robolectric against the ApiServer from StandIn.api(), whose address
 * the app reads from the "telritia.api.url" system property. setUp starts the server once and
 * saves that address, so tests that point the property at a failing path can restore it in finally
 * blocks. moviesTab() waits for the pager and the first fragment's view and checks the three tab
 * titles. The tests page the movies grid ten items at a time, show the error view and its retry,
 * and check that in every tab a page that failed loads on the next scroll.
 */
package com.telritia;

import static com.telritia.StandIn.held;
import static com.telritia.StandIn.scrollEnd;
import static com.telritia.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telritia.fragment.MoviesFragment;
import com.telritia.fragment.SeriesFragment;
import com.telritia.fragment.TopFragment;
import com.telritia.model.TypeCount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Kept so each test can put the working address back after pointing the property at a failing
	 * path.
	 */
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
		// getFragments() can be null before any fragment is added, so it is checked before get(0)
		// is called.
		waitFor(() -> pager.getAdapter() != null && activity.getSupportFragmentManager().getFragments() != null
				&& activity.getSupportFragmentManager().getFragments().get(0).getView() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Filmy", pager.getAdapter().getPageTitle(0));
		assertEquals("Seriale", pager.getAdapter().getPageTitle(1));
		assertEquals("Top 100", pager.getAdapter().getPageTitle(2));
		// The fragment at index 0 is taken as the movies tab.
		return activity.getSupportFragmentManager().getFragments().get(0).getView();
	}

	@Test
	public void startShowsTabsAndPagesMoviesUpToTheirCount() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = (GridView) moviesTab(activity).findViewById(R.id.grid_video);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);

		// The total comes from the app's own TypeCount; more than 20 ensures at least two further
		// pages load.
		int total = new TypeCount(activity).getCount("movies");
		assertTrue(total > 20);
		// Selecting the last loaded row starts the next page; for a total of 25 the loop selects
		// row 9 and waits for 20, selects row 19 and waits for 25, then stops.
		for (int shown = 10; shown < total; shown = Math.min(shown + 10, total))
		{
			final int next = Math.min(shown + 10, total);
			grid.setSelection(shown - 1);
			waitFor(() -> grid.getAdapter().getCount() == next);
		}
		grid.setSelection(total - 1);
		waitFor(() -> grid.getLastVisiblePosition() == total - 1);
		// With every item loaded, scrolling to the end leaves the footer spinner hidden.
		assertEquals(View.GONE, ((View) grid.getParent()).findViewById(R.id.grid_video_footer).getVisibility());
		assertEquals(total, grid.getAdapter().getCount());
	}

	@Test
	public void serverErrorShowsItsTextAndATapRetries() throws Exception
	{
		// Any request to this path is expected to fail, so the first load shows the server-error
		// text.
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
			// Restored in finally so a failed assertion cannot leave later tests on the failing
			// path, and before the tap so the retry uses the working one.
			System.setProperty("telritia.api.url", apiUrl);
		}
		final View tab = moviesTab(activity);
		tab.findViewById(R.id.grid_connection_container).performClick();
		final GridView grid = (GridView) tab.findViewById(R.id.grid_video);
		// The retry hides the error view again and shows the first 10 items.
		waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
	}

	@Test
	public void aFailedPageOfEachTabLoadsOnTheNextScroll() throws Exception
	{
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		moviesTab(activity);
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		Class<?>[] tabs = {MoviesFragment.class, SeriesFragment.class, TopFragment.class};
		String[] types = {"movies", "series", "top"};
		for (int i = 0; i < tabs.length; i++)
		{
			pager.setCurrentItem(i, false);
			final Class<?> tab = tabs[i];
			// The pager creates fragments as tabs are shown, so the grid is searched by fragment
			// class until it exists with its first page.
			waitFor(() -> grid(activity, tab) != null && grid(activity, tab).getAdapter() != null && grid(activity, tab).getAdapter().getCount() == 10);
			final GridView grid = grid(activity, tab);
			try
			{
				// held() keeps the AsyncTask queue blocked during the step, so the load the scroll
				// starts waits until the property points at the failing path, and then runs
				// against it.
				held(() -> {
					scrollEnd(grid);
					System.setProperty("telritia.api.url", StandIn.api().url() + "no-such-path/");
				});
			}
			finally
			{
				System.setProperty("telritia.api.url", apiUrl);
			}
			// The failed page adds nothing to the grid.
			assertEquals(10, grid.getAdapter().getCount());
			// The second page is expected to bring the count to 20, or to the tab's total if that
			// is smaller.
			final int next = Math.min(20, new TypeCount(activity).getCount(types[i]));
			// The selection is repeated on every poll because reaching the end again is what
			// starts the retried load.
			waitFor(() -> {
				grid.setSelection(9);
				return grid.getAdapter().getCount() == next;
			});
		}
	}

	private static GridView grid(MainActivity activity, Class<?> tab)
	{
		// Returns null until a fragment of that class has a view, so callers poll with it.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
		{
			if (tab.isInstance(fragment) && fragment.getView() != null)
				return (GridView) fragment.getView().findViewById(R.id.grid_video);
		}
		return null;
	}
}
