/*
 * Robolectric tests that drive the movie, series, genre list, genre grid and search screens
 * against the server from StandIn.api(), and check a few model and cache classes directly.
 * Background loads are awaited with waitFor, and they are held back with held when a test needs a
 * slow or failing server. Paging checks count adapter items minus any ListView footer rows,
 * because a spinner footer row stays in the adapter while more pages can come. Several tests
 * change StandIn.api().data or the telritia.api.url property in place and put the old values back
 * in finally, so later tests see the usual 24-episode series and genres.
 */
package com.telritia.fragment;

import static com.telritia.StandIn.held;
import static com.telritia.StandIn.scrollEnd;
import static com.telritia.StandIn.waitFor;
import static com.telritia.fragment.Screens.intent;
import static com.telritia.fragment.Screens.next;
import static com.telritia.fragment.Screens.start;
import static com.telritia.fragment.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telritia.EpisodeViewActivity;
import com.telritia.GenresActivity;
import com.telritia.R;
import com.telritia.SearchActivity;
import com.telritia.SingleMovieActivity;
import com.telritia.SingleSeriesActivity;
import com.telritia.StandIn;
import com.telritia.VideoGenreActivity;
import com.telritia.model.Episode;
import com.telritia.model.Series;
import com.telritia.model.orm.EpisodeORM;
import com.telritia.model.orm.SeriesORM;
import com.telritia.model.orm.VideoORM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest
{
	/**
	 * Waits until the view has an adapter whose item count, less footer rows, equals count, and
	 * then returns the view for paging. A grid has no footer rows in its adapter, so nothing is
	 * subtracted for it.
	 */
	private static AbsListView list(Activity activity, int id, int count) throws Exception
	{
		final AbsListView list = (AbsListView) activity.findViewById(id);
		final int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - footers == count);
		return list;
	}

	/** Scrolls to the end of the list until it holds count items, then checks that the end loads no more. */
	private static void scrollTo(AbsListView list, int count) throws Exception
	{
		final int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
		// Selecting the last adapter position brings the end into view, and the screen's scroll
		// listener then asks for the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.getAdapter().getCount() - footers == count);
		// end is the last adapter position, footer included. For a series of 24 with one footer
		// row, the count is 25 and end is 24.
		final int end = list.getAdapter().getCount() - 1;
		// In a ListView the row at end is the footer holding the spinner. A grid keeps its spinner
		// in the separate grid_video_footer view next to it.
		final View spinner = footers > 0 ? list.getAdapter().getView(end, null, list) : ((View) list.getParent()).findViewById(R.id.grid_video_footer);
		list.setSelection(end);
		// The end must be on screen and the spinner hidden, so a further load would already have
		// started if the screen wanted one. The count check after it proves that none did.
		waitFor(() -> list.getLastVisiblePosition() >= end && spinner.getVisibility() == View.GONE);
		assertEquals(count, list.getAdapter().getCount() - footers);
	}

	@Test
	public void movieScreenShowsTheMovieItsGenreLinksAndThePartPicker() throws Exception
	{
		// Movie 2 has two parts, and the part picker checked below shows both of them.
		Activity movie = start(SingleMovieActivity.class, intent(SingleMovieActivity.class, "id", 2));
		waitFor(() -> text(movie, R.id.single_movie_title).length() > 0);
		assertEquals("Ostatni pociąg do Gdyni (2013)", text(movie, R.id.single_movie_title));
		assertTrue(text(movie, R.id.single_movie_desc).startsWith("Dwóch obcych ludzi"));
		assertTrue(text(movie, R.id.single_movie_rating).matches("Ocena na filmweb: .+/10"));
		assertTrue(text(movie, R.id.single_movie_duration_full).endsWith("min."));
		assertEquals(View.VISIBLE, movie.findViewById(R.id.single_movie_actors_container).getVisibility());
		assertTrue(text(movie, R.id.single_movie_actors).length() > 0);

		TextView genres = (TextView) movie.findViewById(R.id.single_movie_genres);
		Spanned spanned = (Spanned) genres.getText();
		ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		// The genre text carries one ClickableSpan per genre. spans[1] is the second link, and a
		// tap on it starts VideoGenreActivity with that genre's id and its title with the video
		// count.
		assertEquals(2, spans.length);
		assertEquals("Kryminał", spanned.subSequence(spanned.getSpanStart(spans[1]), spanned.getSpanEnd(spans[1])).toString());
		spans[1].onClick(genres);
		Intent genre = next(VideoGenreActivity.class);
		assertEquals(3, genre.getIntExtra("genre_id", 0));
		assertTrue(genre.getStringExtra("genre_title").matches("Kryminał \\(\\d+\\)"));

		// With more than one part, the watch button shows the part dialog and starts no player.
		movie.findViewById(R.id.single_movie_watch).performClick();
		assertEquals("Wybierz część", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertArrayEquals(new CharSequence[] {"Część 1", "Część 2"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

		// Movie 6 has no description, so the screen shows its fixed placeholder text instead.
		Activity noDesc = start(SingleMovieActivity.class, intent(SingleMovieActivity.class, "id", 6));
		waitFor(() -> text(noDesc, R.id.single_movie_title).length() > 0);
		assertEquals("Brak opisu do podanego filmu.", text(noDesc, R.id.single_movie_desc));
	}

	@Test
	public void seriesScreenPagesEpisodesAndOpensAnEpisode() throws Exception
	{
		// The episodeCount extra tells the screen when to stop paging. With 24, it loads a first
		// page of 20 and then one more page of 4.
		Activity series = start(SingleSeriesActivity.class, intent(SingleSeriesActivity.class, "id", 101, "episodeCount", 24));
		waitFor(() -> text(series, R.id.series_title).length() > 0);
		assertEquals("Komisariat nr 7 (2014)", text(series, R.id.series_title));
		assertEquals("24 odcinki", text(series, R.id.series_episodes_count));
		AbsListView list = list(series, R.id.single_series_list, 20);
		ViewGroup comments = (ViewGroup) series.findViewById(R.id.single_series_comments);
		// The comments block is filled after the first page. Once all pages have loaded it must
		// still hold one child, so a later page must not add the comments again.
		waitFor(() -> comments.getChildCount() > 0);
		scrollTo(list, 24);
		// Let whatever the last page started run to its end, then the comments are there once.
		StandIn.settle();
		assertEquals(1, comments.getChildCount());

		// The first child row belongs to the first visible position. A tap on its comment area
		// opens that episode with the series id, episode id and title.
		View row = list.getChildAt(0);
		com.telritia.model.Episode episode = (com.telritia.model.Episode) list.getAdapter().getItem(list.getFirstVisiblePosition());
		row.findViewById(R.id.episode_comment_container).performClick();
		Intent intent = next(EpisodeViewActivity.class);
		assertEquals(101, intent.getIntExtra("videos_id", 0));
		assertEquals(episode.getId(), intent.getIntExtra("id", 0));
		assertEquals(episode.getTitle(), intent.getStringExtra("title"));
	}

	@Test
	public void seriesEndAsksForTheNextPageOnceAndItsSpinnerRowIsNoEpisode() throws Exception
	{
		// A series of 48 episodes: pages of 20, 20 and 8.
		JSONObject komisariat = StandIn.api().data.getJSONArray("series").getJSONObject(0);
		// Builds 48 entries by cycling through the 24 episodes (i % 24), so ids repeat. The test
		// only counts rows, and 48 gives pages of 20, 20 and 8.
		JSONArray episodes = komisariat.getJSONArray("episodes"), twice = new JSONArray();
		for (int i = 0; i < 48; i++)
			twice.put(episodes.get(i % 24));
		komisariat.put("episodes", twice);
		try
		{
			Activity series = start(SingleSeriesActivity.class, intent(SingleSeriesActivity.class, "id", 101, "episodeCount", 48));
			ListView list = (ListView) list(series, R.id.single_series_list, 20);
			// A slow server: background work waits, while scroll events at the end keep coming.
			held(() -> {
				// Each call reports first visible 0, visible 21 and total 21, which is the end of
				// the list, while the load it starts cannot finish yet. Only one page may be asked
				// for, so the rows go from 20 to 40.
				for (int i = 0; i < 3; i++)
					shadowOf(list).getOnScrollListener().onScroll(list, 0, 21, 21);
				// A tap on the spinner row shown meanwhile opens nothing.
				list.performItemClick(list.getAdapter().getView(20, null, list), 20, 20);
			});
			// 40 is still under 48, so the spinner footer stays, and the minus one drops it.
			assertEquals(40, list.getAdapter().getCount() - 1);
			// The tap on the spinner row at position 20 must not have started any activity.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
		finally
		{
			// Puts the 24-episode list back for the other tests.
			komisariat.put("episodes", episodes);
		}
	}

	@Test
	public void seriesScreenLoadsAFailedPageAgainAndKeepsItsEpisodesWhenTurned() throws Exception
	{
		StandIn.api();
		// Keeps the API base URL so that it can be restored after the failing page.
		String api = System.getProperty("telritia.api.url");
		ActivityController<SingleSeriesActivity> controller = Robolectric.buildActivity(SingleSeriesActivity.class,
				intent(SingleSeriesActivity.class, "id", 101, "episodeCount", 24)).setup();
		AbsListView first = list(controller.get(), R.id.single_series_list, 20);
		// Page 2 fails, then the next scroll asks for it again.
		try
		{
			held(() -> {
				// Inside held, the URL points at a path the server does not serve, so the page 2
				// request started by this scroll fails.
				System.setProperty("telritia.api.url", StandIn.api().url() + "no-such-path/");
				shadowOf(first).getOnScrollListener().onScroll(first, 0, 21, 21);
			});
		}
		finally
		{
			System.setProperty("telritia.api.url", api);
		}
		// With the URL restored, the next scroll to the end asks for page 2 again and reaches all
		// 24.
		scrollTo(first, 24);
		// recreate rebuilds the activity as a rotation does. The new one must show all 24 episodes
		// without a new error view, starting from the first episode.
		Activity turned = controller.recreate().get();
		AbsListView list = list(turned, R.id.single_series_list, 24);
		assertEquals(View.GONE, turned.findViewById(R.id.connection_container).getVisibility());
		assertEquals("Zgłoszenie", ((com.telritia.model.Episode) list.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void genresListOpensTheGenreGridWhichPagesAndOpensVideosByType() throws Exception
	{
		Activity search = start(SearchActivity.class, intent(SearchActivity.class));
		// The genre list is reached through the search screen's popup item. The intent that the
		// tap produced is then used to start it.
		Screens.popup(search, "Kategorie");
		Activity genres = start(GenresActivity.class, next(GenresActivity.class));
		// Six genres are expected, and the first row shows Dramat with a count of 12.
		ListView list = (ListView) list(genres, R.id.genre_list, 6);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Dramat", ((TextView) first.findViewById(R.id.genre_title)).getText().toString());
		assertEquals("(12)", ((TextView) first.findViewById(R.id.genre_videos_count)).getText().toString());
		list.performItemClick(first, 0, 0);
		Intent intent = next(VideoGenreActivity.class);
		assertEquals("Dramat (12)", intent.getStringExtra("genre_title"));
		assertEquals(12, intent.getIntExtra("genre_videos_count", 0));

		Activity grid = start(VideoGenreActivity.class, intent);
		// The grid pages by 10, so a genre of 12 takes two pages, with the second holding 2.
		AbsListView videos = list(grid, R.id.grid_video, 10);
		scrollTo(videos, 12);
		for (int i = 0; i < 12; i++)
		{
			com.telritia.model.Video video = (com.telritia.model.Video) videos.getAdapter().getItem(i);
			videos.performItemClick(null, i, i);
			// A video of type "movies" opens the movie screen, and any other type opens the series
			// screen. A series also passes its episode count on as episodeCount.
			Intent opened = next(video.getType().equals("movies") ? SingleMovieActivity.class : SingleSeriesActivity.class);
			assertEquals(video.getId(), opened.getIntExtra("id", 0));
			if (!video.getType().equals("movies"))
				assertEquals(video.getEpisodesCount(), opened.getIntExtra("episodeCount", -1));
		}
	}

	@Test
	public void searchFindsTitlesAndOpensTheHit() throws Exception
	{
		Activity search = start(SearchActivity.class, intent(SearchActivity.class));
		((EditText) search.findViewById(R.id.search_text)).setText("  komisariat ");
		// The text has spaces around it and is trimmed, so "komisariat" finds the one matching
		// series.
		search.findViewById(R.id.search_submit).performClick();
		AbsListView grid = list(search, R.id.grid_video, 1);
		// The search form is hidden once results are shown.
		assertEquals(View.GONE, search.findViewById(R.id.search_container).getVisibility());
		grid.performItemClick(null, 0, 0);
		Activity series = start(SingleSeriesActivity.class, next(SingleSeriesActivity.class));
		waitFor(() -> text(series, R.id.series_episodes_count).length() > 0);
		assertEquals("24 odcinki", text(series, R.id.series_episodes_count));

		Activity none = start(SearchActivity.class, intent(SearchActivity.class));
		((EditText) none.findViewById(R.id.search_text)).setText("xyzxyz");
		none.findViewById(R.id.search_submit).performClick();
		// A search without hits shows the grid's connection view with the no-results message
		// instead of items.
		waitFor(() -> none.findViewById(R.id.grid_connection_container).getVisibility() == View.VISIBLE);
		assertEquals("Niestety nic nie znaleziono", text(none, R.id.grid_connection_text));
	}

	@Test
	public void searchNeedsThreeCharactersAfterTrimming() throws Exception
	{
		Activity search = start(SearchActivity.class, intent(SearchActivity.class));
		((EditText) search.findViewById(R.id.search_text)).setText("  ko  ");
		// "  ko  " trims to 2 characters, below the minimum of 3, so only a toast appears and the
		// form stays visible.
		search.findViewById(R.id.search_submit).performClick();
		assertEquals("Miminalna długość szukanego słowa to 3 znaki.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_container).getVisibility());
	}

	@Test
	public void pagingStopsAtTheCountTheCallerSends() throws Exception
	{
		// An episodeCount of 20 equals one full page, so reaching the end must load nothing more.
		Activity series = start(SingleSeriesActivity.class, intent(SingleSeriesActivity.class, "id", 101, "episodeCount", 20));
		scrollTo(list(series, R.id.single_series_list, 20), 20);
		// A series of 21: the footer row is no episode, so the 21st still loads.
		JSONObject komisariat = StandIn.api().data.getJSONArray("series").getJSONObject(0);
		// Cuts the series to its first 21 episodes. The footer row makes the adapter hold 21 items
		// after page 1, and that must not be taken for the 21st episode.
		JSONArray episodes = komisariat.getJSONArray("episodes"), first21 = new JSONArray();
		for (int i = 0; i < 21; i++)
			first21.put(episodes.get(i));
		komisariat.put("episodes", first21);
		try
		{
			Activity last = start(SingleSeriesActivity.class, intent(SingleSeriesActivity.class, "id", 101, "episodeCount", 21));
			scrollTo(list(last, R.id.single_series_list, 20), 21);
		}
		finally
		{
			komisariat.put("episodes", episodes);
		}
		// A genre count of 10 fits in one grid page, so no second page is asked for.
		Activity genre = start(VideoGenreActivity.class, intent(VideoGenreActivity.class, "genre_id", 1, "genre_title", "Dramat (10)", "genre_videos_count", 10));
		scrollTo(list(genre, R.id.grid_video, 10), 10);
	}

	@Test
	public void genreGridLoadsAFailedOrStoppedPageOnTheNextScroll() throws Exception
	{
		StandIn.api();
		// The controller is kept so that the test can stop and restart the same activity.
		ActivityController<VideoGenreActivity> controller = Robolectric.buildActivity(VideoGenreActivity.class,
				intent(VideoGenreActivity.class, "genre_id", 1, "genre_title", "Dramat (12)", "genre_videos_count", 12)).setup();
		AbsListView videos = list(controller.get(), R.id.grid_video, 10);
		// Page 2 fails.
		String apiUrl = System.getProperty("telritia.api.url");
		try
		{
			// scrollEnd starts page 2 and the URL is switched while the load is held, so the page
			// fails and the grid keeps its 10 videos.
			held(() -> {
				scrollEnd(videos);
				System.setProperty("telritia.api.url", StandIn.api().url() + "no-such-path/");
			});
		}
		finally
		{
			System.setProperty("telritia.api.url", apiUrl);
		}
		assertEquals(10, videos.getAdapter().getCount());

		// Leaving the screen while page 2 is loading, then coming back.
		held(() -> {
			scrollEnd(videos);
			// The activity is paused and stopped while page 2 is still loading.
			controller.pause().stop();
		});
		// After coming back, the spinner must hide again, and the next scroll must still load the
		// last 2 videos.
		controller.restart().resume();
		View spinner = controller.get().findViewById(R.id.grid_video_footer);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		scrollTo(videos, 12);
	}

	@Test
	public void genreGridStartsOneLoadForScrollsThatComeBeforeItRuns() throws Exception
	{
		// With every movie in Dramat the genre holds more than two pages.
		JSONArray movies = StandIn.api().data.getJSONArray("movies");
		String[] genres = new String[movies.length()];
		// The data is changed under its own lock, as server threads may read it at the same time.
		// Every movie is put into Dramat, and the old genres are kept for the finally block.
		synchronized (StandIn.api().data)
		{
			for (int i = 0; i < genres.length; i++)
			{
				genres[i] = movies.getJSONObject(i).getString("genres");
				movies.getJSONObject(i).put("genres", "Dramat");
			}
		}
		try
		{
			// A count of 40 makes the grid expect more than two pages, so neither scroll is
			// stopped by the count.
			Activity genre = start(VideoGenreActivity.class, intent(VideoGenreActivity.class, "genre_id", 1, "genre_title", "Dramat", "genre_videos_count", 40));
			AbsListView videos = list(genre, R.id.grid_video, 10);
			// Two scrolls to the end before the page load they start has run.
			held(() -> {
				scrollEnd(videos);
				scrollEnd(videos);
			});
			// Both scrolls came before the load ran, yet only one page of 10 was added.
			assertEquals(20, videos.getAdapter().getCount());
		}
		finally
		{
			synchronized (StandIn.api().data)
			{
				for (int i = 0; i < genres.length; i++)
					movies.getJSONObject(i).put("genres", genres[i]);
			}
		}
	}

	@Test
	public void episodeCountTextTakesThePolishPluralForm()
	{
		Series series = new Series();
		// 1 takes "odcinek", 3 and 22 take "odcinki", and 5, 12 and 14 take "odcinków". 12 and 14
		// end in 2 and 4 yet take the same form as 5.
		int[] counts = {1, 3, 5, 12, 14, 22};
		String[] texts = {"1 odcinek", "3 odcinki", "5 odcinków", "12 odcinków", "14 odcinków", "22 odcinki"};
		for (int i = 0; i < counts.length; i++)
		{
			series.setEpisodesCount(counts[i]);
			assertEquals(texts[i], series.getEpisodesCountText());
		}
	}

	@Test
	public void localCacheStoresSeriesAndSeasonsAndDeleteFreesTheLock() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Series series = new Series();
		series.setId(101);
		series.setTitle("Komisariat nr 7");
		// One series row is stored, and the count reads it back.
		SeriesORM.insert(context, series);
		assertEquals(1, SeriesORM.getCount(context));

		Episode episode = new Episode();
		episode.setId(10101);
		episode.setVideosId(101);
		episode.setPartnersId(2);
		episode.setSeasonName(1);
		ArrayList<Episode> episodes = new ArrayList<>(Collections.singletonList(episode));
		EpisodeORM.insertRows(context, episodes);
		assertEquals(1, EpisodeORM.getByVideosId(context, 101).get(0).getSeasonName());
		// The update writes the changed season of the same episode, so the stored value goes from
		// 1 to 3.
		episode.setSeasonName(3);
		EpisodeORM.updateRows(context, episodes);
		assertEquals(3, EpisodeORM.getByVideosId(context, 101).get(0).getSeasonName());

		// After each delete another thread can still read the cache.
		EpisodeORM.delete(context, 10101);
		VideoORM.delete(context);
		// The count runs on a new thread and must end within 5 seconds. If the deletes left the
		// cache blocked, get would time out.
		FutureTask<Integer> read = new FutureTask<>(() -> EpisodeORM.getCount(context, 101));
		new Thread(read).start();
		assertEquals(0, (int) read.get(5, TimeUnit.SECONDS));
	}
}
