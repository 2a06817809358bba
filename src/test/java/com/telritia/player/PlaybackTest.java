/*
 * Robolectric tests of the playback chain. The play actions on the movie, series and episode
 * screens start MisavoActivity with videos_id, episodes_id and fileLink. MisavoActivity plays a
 * pre-roll from PrerollAdServer and then starts VastActivity, which plays its ads, reports
 * tracking pixels to the API server and opens PlayerActivity. The player reports its own pixels,
 * switches quality and finishes. Both servers are shared static state for the whole class: api
 * comes from StandIn.api(), and ads is started once with its URL given to the misavo.ad.url
 * property. Tests read api.hits, the paths the server has received, and clear it before counting.
 */
package com.telritia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.misavo.library.AdView;
import com.telritia.EpisodeViewActivity;
import com.telritia.R;
import com.telritia.SingleMovieActivity;
import com.telritia.SingleSeriesActivity;
import com.telritia.StandIn;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stub.ApiServer;
import stub.PrerollAdServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	static ApiServer api;
	static PrerollAdServer ads;

	@BeforeClass
	public static void startServers() throws Exception {
		api = StandIn.api();
		// Port 0 lets the server take a free port. Its url() is then passed on through the system
		// property.
		ads = PrerollAdServer.start(0);
		System.setProperty("misavo.ad.url", ads.url());
	}

	@AfterClass
	public static void stopServers() {
		ads.stop();
	}

	/**
	 * Polls up to 500 times with 20 ms pauses, about 10 seconds, and runs the main looper's
	 * pending work each time so that posted callbacks happen. It fails with AssertionError if done
	 * never returns true.
	 */
	static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Returns null when no activity was started since the last call. Unlike Screens.next, it
	 * neither runs the looper nor checks the type.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * extras come as key, value pairs. An Integer value becomes an int extra, and any other value
	 * is cast to String.
	 */
	static Intent intent(Class<?> activity, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return intent;
	}

	/**
	 * Gives "videos_id/episodes_id fileLink", with -1 for an id that is missing. A single-part
	 * movie 1 gives "1/0 " followed by its 240p part 1 link.
	 */
	static String playing(Intent intent) {
		assertEquals(MisavoActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getIntExtra("videos_id", -1) + "/" + intent.getIntExtra("episodes_id", -1) + " " + intent.getStringExtra("fileLink");
	}

	static ShadowVideoView video(Activity activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.video_player));
	}

	@Test
	public void playButtonsOpenThePreRollWithTheFileLink() throws Exception {
		final Activity movie = Robolectric.buildActivity(SingleMovieActivity.class, intent(SingleMovieActivity.class, "id", 1)).setup().get();
		// The watch button gets its listener only after the movie has loaded, so the test waits
		// for it before tapping.
		until(() -> movie.findViewById(R.id.single_movie_watch).hasOnClickListeners());
		movie.findViewById(R.id.single_movie_watch).performClick();
		assertEquals("1/0 " + api.url() + "media/m1-240p-1.mp4", playing(next()));

		final Activity parts = Robolectric.buildActivity(SingleMovieActivity.class, intent(SingleMovieActivity.class, "id", 2)).setup().get();
		until(() -> parts.findViewById(R.id.single_movie_watch).hasOnClickListeners());
		parts.findViewById(R.id.single_movie_watch).performClick();
		// Item 1 is the second part, so the link ends in part 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("2/0 " + api.url() + "media/m2-240p-2.mp4", playing(next()));

		final Activity series = Robolectric.buildActivity(SingleSeriesActivity.class, intent(SingleSeriesActivity.class, "id", 101, "episodeCount", 24)).setup().get();
		final ListView list = (ListView) series.findViewById(R.id.single_series_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Row 1 is the series' second episode, 10102.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("101/10102 " + api.url() + "media/e10102-240p-1.mp4", playing(next()));

		Activity episode = Robolectric.buildActivity(EpisodeViewActivity.class, intent(EpisodeViewActivity.class, "videos_id", 101, "id", 10101, "title", "Zgłoszenie")).setup().get();
		episode.findViewById(R.id.episode_view_screenshot_play).performClick();
		assertEquals("101/10101 " + api.url() + "media/e10101-240p-1.mp4", playing(next()));

		Activity none = Robolectric.buildActivity(EpisodeViewActivity.class, intent(EpisodeViewActivity.class, "videos_id", 101, "id", 10124, "title", "Finał")).setup().get();
		none.findViewById(R.id.episode_view_screenshot_play).performClick();
		// Episode 10124 has no file to play, so nothing starts and an error toast appears instead.
		assertEquals(null, next());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wystąpił błąd podczas komunikacji"));
	}

	/**
	 * Returns the first child of the AdView inside misavo_layout once that AdView has a child.
	 * Until the pre-roll view is added it returns null.
	 */
	static VideoView adVideo(Activity activity) {
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.misavo_layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof AdView && ((ViewGroup) layout.getChildAt(i)).getChildCount() > 0) {
				return (VideoView) ((ViewGroup) layout.getChildAt(i)).getChildAt(0);
			}
		}
		return null;
	}

	static Intent vastOpened(Intent intent) {
		assertEquals(VastActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void preRollPlaysThenGoesOnToTheVastAds() throws Exception {
		final Activity misavo = Robolectric.buildActivity(MisavoActivity.class, intent(MisavoActivity.class, "fileLink", "f1", "videos_id", 1, "episodes_id", 0)).setup().get();
		until(() -> adVideo(misavo) != null);
		ShadowVideoView ad = shadowOf(adVideo(misavo));
		assertTrue(ad.getVideoURIString().startsWith(ads.url() + "media/preroll-"));
		assertEquals(View.VISIBLE, misavo.findViewById(R.id.misavo_progressContainer).getVisibility());
		// The progress view stays visible until the ad is prepared. Preparing alone starts
		// nothing, and only completion opens VastActivity.
		ad.getOnPreparedListener().onPrepared(null);
		assertEquals(View.INVISIBLE, misavo.findViewById(R.id.misavo_progressContainer).getVisibility());
		assertEquals(null, next());
		ad.getOnCompletionListener().onCompletion(null);
		Intent vast = vastOpened(next());
		// VastActivity receives the same fileLink, videos_id and episodes_id, and the pre-roll
		// screen finishes.
		assertEquals("f1 1 0", vast.getStringExtra("fileLink") + " " + vast.getIntExtra("videos_id", -1) + " " + vast.getIntExtra("episodes_id", -1));
		assertTrue(misavo.isFinishing());

		Activity without = Robolectric.buildActivity(MisavoActivity.class, intent(MisavoActivity.class, "fileLink", "f2", "videos_id", 2, "episodes_id", 0)).setup().get();
		// For videos_id 2 the pre-roll screen starts VastActivity already during setup and
		// finishes.
		assertEquals("f2", vastOpened(next()).getStringExtra("fileLink"));
		assertTrue(without.isFinishing());
	}

	@Test
	public void aPreRollStreamThatNeverStartsEndsInAdError() throws Exception {
		final Activity misavo = Robolectric.buildActivity(MisavoActivity.class, intent(MisavoActivity.class, "fileLink", "f1", "videos_id", 1, "episodes_id", 0)).setup().get();
		until(() -> adVideo(misavo) != null);
		// After 7900 ms of main-looper time the pre-roll still waits. 100 ms more, 8000 in all,
		// makes it give up and open VastActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
		assertEquals(null, next());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("f1", vastOpened(next()).getStringExtra("fileLink"));
		assertTrue(misavo.isFinishing());
	}

	static Intent playerOpened(Intent intent, String fileLink) {
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(fileLink, intent.getStringExtra("fileLink"));
		return intent;
	}

	// Moves the ad to just below a quartile, where its pixel must wait, then onto it.
	static void quartile(VideoView view, int at, final String pixel) throws Exception {
		// One ms before the quartile no pixel may arrive. The 300 ms pause gives an early pixel
		// time to reach the server before the check.
		view.seekTo(at - 1);
		Thread.sleep(300);
		assertFalse(pixel, api.hits.contains(pixel));
		view.seekTo(at);
		until(() -> api.hits.contains(pixel));
	}

	@Test
	public void vastAdPlaysWithItsPixelsThenThePlayerOpens() throws Exception {
		Activity vast = Robolectric.buildActivity(VastActivity.class, intent(VastActivity.class, "fileLink", "f1", "videos_id", 1, "episodes_id", 0)).setup().get();
		VideoView view = (VideoView) vast.findViewById(R.id.video_player);
		final ShadowVideoView ad = shadowOf(view);
		until(() -> ad.getVideoURIString() != null);
		// The first of two ads is loaded from the API server, and the counter shows "Reklama 1/2".
		assertEquals(api.url() + "media/ad1.mp4", ad.getVideoURIString());
		assertEquals("Reklama 1/2", ((TextView) vast.findViewById(R.id.ad_count)).getText().toString());
		String pixel = "/pixel/vast/1/0/";
		api.hits.clear();
		// A 4000 ms ad puts the quartiles at 1000, 2000 and 3000 ms.
		ad.setDuration(4000);
		// While api.hits is locked for two seconds, onPrepared must return in under one. Sending
		// the pixels must not block the calling thread.
		assertTrue(stalled(() -> ad.getOnPreparedListener().onPrepared(new MediaPlayer())) < 1000);
		until(() -> api.hits.containsAll(Arrays.asList(pixel + "impression", pixel + "creativeView", pixel + "start", pixel + "fullscreen")));
		// The complete pixel must wait for the ad's completion.
		assertFalse(api.hits.contains(pixel + "complete"));
		quartile(view, 1000, pixel + "firstQuartile");
		quartile(view, 2000, pixel + "midpoint");
		quartile(view, 3000, pixel + "thirdQuartile");
		ad.getOnCompletionListener().onCompletion(null);
		until(() -> api.hits.contains(pixel + "complete"));
		// After the last ad, the player opens with the same fileLink and video id, and the VAST
		// screen finishes.
		assertEquals(1, playerOpened(next(), "f1").getIntExtra("videos_id", -1));
		assertTrue(vast.isFinishing());

		// Video 4 goes straight to the player during setup.
		Robolectric.buildActivity(VastActivity.class, intent(VastActivity.class, "fileLink", "f4", "videos_id", 4, "episodes_id", 0)).setup();
		playerOpened(next(), "f4");
	}

	// Runs the step while the stand-in holds back its pixel answers for two seconds; gives its time.
	static long stalled(Runnable step) throws Exception {
		// The new thread holds the api.hits monitor for two seconds. The latch makes sure the lock
		// is taken before step runs, so the time measured includes any wait on it.
		final CountDownLatch held = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (api.hits) {
				held.countDown();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		held.await();
		long start = System.currentTimeMillis();
		step.run();
		return System.currentTimeMillis() - start;
	}

	@Test
	public void aVastDocumentThatDoesNotParseGoesOnToThePlayer() throws Exception {
		// The stand-in does not escape the media link, so its & leaves the XML malformed.
		JSONArray entries = api.data.getJSONArray("vast");
		// Appends a VAST entry for video 9 whose media link contains "&".
		entries.put(new JSONObject().put("id", 9).put("videos", new JSONArray().put(9)).put("media", new JSONArray().put("{base}media/ad1.mp4?a=1&b=2")));
		try {
			final Activity vast = Robolectric.buildActivity(VastActivity.class, intent(VastActivity.class, "fileLink", "f9", "videos_id", 9, "episodes_id", 0)).setup().get();
			// Parsing fails, but the screen still finishes, opens the player with "f9" and leaves
			// no dialog showing.
			until(() -> vast.isFinishing());
			playerOpened(next(), "f9");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Removes the appended entry so the VAST list is back to its former length.
			entries.remove(entries.length() - 1);
		}
	}

	/**
	 * Starts the player, checks that it loads the given link, and gives it a 90000 ms duration. It
	 * then fires onPrepared so that playback tracking begins.
	 */
	static VideoView player(String link, int videos_id) {
		Activity player = Robolectric.buildActivity(PlayerActivity.class, intent(PlayerActivity.class, "fileLink", link, "videos_id", videos_id, "episodes_id", 0)).setup().get();
		VideoView view = (VideoView) player.findViewById(R.id.video_player);
		assertEquals(link, shadowOf(view).getVideoURIString());
		shadowOf(view).setDuration(90000);
		shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
		return view;
	}

	@Test
	public void playerSendsEachPixelOnceSwitchesQualityAndFinishes() throws Exception {
		api.hits.clear();
		VideoView view = player(api.url() + "media/m1-240p-1.mp4", 1);
		// Reaching 5000 ms sends videoPixel/1, and reaching 30000 ms sends videoPixel/2.
		view.seekTo(5000);
		until(() -> api.hits.contains("videoPixel/1"));
		view.seekTo(30000);
		until(() -> api.hits.contains("videoPixel/2"));
		// After a further 300 ms the hits must be exactly these two, so neither pixel is sent
		// twice.
		Thread.sleep(300);
		assertEquals(Arrays.asList("videoPixel/1", "videoPixel/2"), api.hits);
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(((Activity) view.getContext()).isFinishing());

		view = player(api.url() + "media/m3-240p-1.mp4", 3);
		Activity activity = (Activity) view.getContext();
		view.seekTo(42000);
		// A touch shows the player menu, and its qualities button opens the quality dialog.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.player_menu_container).getVisibility());
		activity.findViewById(R.id.player_menu_qualities).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wybierz jakość", shadowOf(dialog).getTitle());
		// Item 2 picks 720p, and the same part is loaded at that quality.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(api.url() + "media/m3-720p-1.mp4", shadowOf(view).getVideoURIString());
		// The new stream starts at 0. On prepare the player seeks back to 42000, the position
		// before the switch.
		view.seekTo(0);
		shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(42000, view.getCurrentPosition());
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "w719dp-mdpi")
	public void screensFrom720PixelsWideAskFor360p() throws Exception {
		Activity episode = Robolectric.buildActivity(EpisodeViewActivity.class, intent(EpisodeViewActivity.class, "videos_id", 101, "id", 10101, "title", "Zgłoszenie")).setup().get();
		episode.findViewById(R.id.episode_view_screenshot_play).performClick();
		assertTrue(playing(next()).endsWith("-240p-1.mp4"));
		// At mdpi one dp is one pixel, so 719 dp asks for 240p. Changing the width to 720 dp makes
		// the same play button ask for 360p.
		RuntimeEnvironment.setQualifiers("w720dp");
		episode.findViewById(R.id.episode_view_screenshot_play).performClick();
		assertTrue(playing(next()).endsWith("-360p-1.mp4"));
	}
}
