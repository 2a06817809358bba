/*
 * Checks the comment lists on the movie, series and episode screens, started through Screens
 * helpers against the ApiServer from StandIn. The row helpers read either the comment or the
 * answer text views, since a list can hold both kinds of row. stored() reads back what the server
 * holds through the app's Comment model, and post() submits a text and waits until it heads the
 * list under the anonymous login. The tests cover answers and replies, long presses, a failed
 * post, the three-character minimum and the 30-second gap between comments.
 */
package com.telritia.fragment;

import static com.telritia.StandIn.waitFor;
import static com.telritia.fragment.Screens.intent;
import static com.telritia.fragment.Screens.start;
import static com.telritia.fragment.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritia.EpisodeViewActivity;
import com.telritia.R;
import com.telritia.SingleMovieActivity;
import com.telritia.SingleSeriesActivity;
import com.telritia.StandIn;
import com.telritia.model.Comment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest
{
	private static String content(View row)
	{
		TextView content = (TextView) row.findViewById(R.id.comment_content);
		// A top-level row holds comment_content and an answer row holds comment_answer_content, so
		// the second is read when the first is absent.
		return (content != null ? content : (TextView) row.findViewById(R.id.comment_answer_content)).getText().toString();
	}

	private static String login(View row)
	{
		TextView login = (TextView) row.findViewById(R.id.comment_login);
		return (login != null ? login : (TextView) row.findViewById(R.id.comment_answer_login)).getText().toString();
	}

	/**
	 * Only direct children are searched, so an answer is found by passing the comment_answers
	 * group of its parent row.
	 */
	private static View row(ViewGroup list, String content)
	{
		for (int i = 0; i < list.getChildCount(); i++)
			if (content(list.getChildAt(i)).equals(content))
				return list.getChildAt(i);
		// A missing text fails the test here instead of returning null.
		throw new AssertionError("no comment " + content);
	}

	/** What the stand-in holds for that video and episode: contents, answers as "parent id > content". */
	private static List<String> stored(int videos_id, int episodes_id)
	{
		// Each comment is followed by its answers, so a reply to comment 1 appears as "1 > " plus
		// its text.
		List<String> stored = new ArrayList<String>();
		for (Comment comment : new Comment().getByVideosId(videos_id, episodes_id))
		{
			stored.add(comment.getContent());
			if (comment.getAnswers() != null)
				for (Comment answer : comment.getAnswers())
					stored.add(answer.getParentId() + " > " + answer.getContent());
		}
		return stored;
	}

	private static void submit(Activity activity, String comment)
	{
		((EditText) activity.findViewById(R.id.new_comment_content)).setText(comment);
		activity.findViewById(R.id.new_comment_submit).performClick();
	}

	/** Posts the comment and waits until it heads the list as the anonymous user's. */
	private static void post(Activity activity, final ViewGroup list, final String comment) throws Exception
	{
		submit(activity, comment);
		// A new comment is expected at index 0, ahead of older ones.
		waitFor(() -> list.getChildCount() > 0 && content(list.getChildAt(0)).equals(comment));
		assertEquals("anonim", login(list.getChildAt(0)));
	}

	private static AlertDialog reply(View row, String text)
	{
		// A tap on a row opens the reply dialog, whose view is the EditText the reply is typed
		// into.
		row.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Odpowiedz", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	/** Presses the row with a finger until the long press fires, lifts it, and counts the dialogs opened. */
	private static int longPress(View row)
	{
		// The dialog count is taken first so that only dialogs opened by this press are counted.
		int before = ShadowDialog.getShownDialogs().size();
		long down = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Advancing the looper clock by twice the long-press timeout lets the long-press check
		// fire while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		// The release keeps the same down time and hits the same (1, 1) point, so the row sees one
		// continuous press.
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getShownDialogs().size() - before;
	}

	@Test
	public void movieCommentsShowAnswersTakeANewCommentAndReplies() throws Exception
	{
		Activity movie = start(SingleMovieActivity.class, intent(SingleMovieActivity.class, "id", 1));
		final ViewGroup list = (ViewGroup) movie.findViewById(R.id.single_movie_comments);
		waitFor(() -> list.getChildCount() >= 2);
		View first = row(list, "Świetny film, polecam!");
		assertEquals("anna", login(first));
		final ViewGroup answers = (ViewGroup) first.findViewById(R.id.comment_answers);
		// The answer already stored for this comment is shown inside the row.
		assertEquals("Zgadzam się, mocne kino.", content(answers.getChildAt(0)));

		post(movie, list, "Mocny film, polecam każdemu.");
		assertTrue(stored(1, 0).contains("Mocny film, polecam każdemu."));

		AlertDialog dialog = reply(first, "@anna: też tak uważam");
		// Two answers now, with the new reply at index 0, so the newest answer comes first.
		waitFor(() -> answers.getChildCount() == 2);
		assertEquals("@anna: też tak uważam", content(answers.getChildAt(0)));
		// The reply is stored as an answer to comment 1.
		assertTrue(stored(1, 0).contains("1 > @anna: też tak uważam"));

		first.performLongClick();
		// A long click opens a new reply dialog instead of reusing the one from the tap.
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Odpowiedz", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// A long press opens one reply dialog: the click does not follow it on release.
		assertEquals(1, longPress(first));
		// An answer row behaves the same way: one dialog for one long press.
		assertEquals(1, longPress(row(answers, "Zgadzam się, mocne kino.")));
	}

	@Test
	public void episodeScreenShowsTheEpisodeItsCommentsAndTakesANewOne() throws Exception
	{
		Activity episode = start(EpisodeViewActivity.class, intent(EpisodeViewActivity.class,
				"videos_id", 101, "id", 10101, "title", "Zgłoszenie", "screenshot", "", "partners_id", 0, "duration", 0));
		assertEquals("Zgłoszenie", text(episode, R.id.episode_view_title));
		ImageView screenshot = (ImageView) episode.findViewById(R.id.episode_view_screenshot);
		// An empty screenshot value shows the episode_nothumb drawable.
		assertEquals(R.drawable.episode_nothumb, shadowOf(screenshot.getDrawable()).getCreatedFromResId());
		final ViewGroup list = (ViewGroup) episode.findViewById(R.id.episode_view_comments);
		waitFor(() -> list.getChildCount() >= 1);
		assertEquals("marek", login(row(list, "Dobry początek.")));

		// A post that fails shows no comment and starts no 30 s wait.
		int shown = list.getChildCount();
		// The property points at the failing path only around the submit and is restored in
		// finally.
		String api = System.getProperty("telritia.api.url");
		System.setProperty("telritia.api.url", StandIn.api().url() + "no-such-path/");
		try
		{
			submit(episode, "Czekam na kolejny odcinek.");
		}
		finally
		{
			System.setProperty("telritia.api.url", api);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wystąpil problem podczas dodawnia komentarza."));
		// The failed post adds no row.
		assertEquals(shown, list.getChildCount());
		// The same text posts at once afterwards, so the failure started no 30-second wait.
		post(episode, list, "Czekam na kolejny odcinek.");
		assertTrue(stored(101, 10101).contains("Czekam na kolejny odcinek."));
	}

	@Test
	public void commentsNeedThreeCharactersAndThirtySecondsBetween() throws Exception
	{
		// One screen of each kind, each with its own comment list id below.
		Activity[] screens = {
				start(SingleMovieActivity.class, intent(SingleMovieActivity.class, "id", 3)),
				start(SingleSeriesActivity.class, intent(SingleSeriesActivity.class, "id", 102, "episodeCount", 6)),
				start(EpisodeViewActivity.class, intent(EpisodeViewActivity.class, "videos_id", 102, "id", 10201, "title", "Odcinek"))};
		int[] lists = {R.id.single_movie_comments, R.id.single_series_comments, R.id.episode_view_comments};
		// The too-short message ends with "." on the movie screen and "!" on the other two.
		String[] tooShort = {"Komentarz musi zawierać minimum 3 znaki.", "Komentarz musi zawierać minimum 3 znaki!",
				"Komentarz musi zawierać minimum 3 znaki!"};
		String tooFast = "Hola! Dodajesz komentarze zbyt szybko. Odczekaj chwilę aby napisać kolejny!";
		android.widget.ListView episodes = (android.widget.ListView) screens[1].findViewById(R.id.single_series_list);
		// The series screen's episode list is waited for before anything is posted there.
		waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() > 1);
		for (int i = 0; i < screens.length; i++)
		{
			// "  ab  " is six characters long yet is refused as too short, so the spaces around
			// the text do not count.
			submit(screens[i], "  ab  ");
			assertEquals(tooShort[i], ShadowToast.getTextOfLatestToast());
			// Exactly three characters are accepted.
			post(screens[i], (ViewGroup) screens[i].findViewById(lists[i]), "abc");
			// A second comment right after an accepted one is refused with the too-fast message.
			submit(screens[i], "abcd");
			assertEquals(tooFast, ShadowToast.getTextOfLatestToast());
		}
		// The app reads the wall clock, so the 30 s pass for real.
		Thread.sleep(30000);
		// After the sleep each screen accepts a comment again.
		for (int i = 0; i < screens.length; i++)
			post(screens[i], (ViewGroup) screens[i].findViewById(lists[i]), "abcd");
	}
}
