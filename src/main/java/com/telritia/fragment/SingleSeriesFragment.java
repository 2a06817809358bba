/*
 * Shows one series: the series id and episode count come from the host activity's intent extras,
 * the details load in the background, and then the first page of 20 episodes loads. Only after
 * that first page arrives are the comments fetched and the comment button wired. Scrolling to the
 * bottom appends further pages to the same episode list. Tapping an episode waits for a file link
 * and opens the player, and tapping a genre name opens that genre's listing. The fragment is
 * retained across rotation, so the loaded list, page counter and flags are reused when the view is
 * rebuilt.
 */
package com.telritia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritia.R;
import com.telritia.VideoGenreActivity;
import com.telritia.adapter.EpisodeListAdapter;
import com.telritia.image.ImageLoader;
import com.telritia.model.Episode;
import com.telritia.model.Genre;
import com.telritia.model.Series;
import com.telritia.player.MisavoActivity;
import com.telritia.task.AddCommentTask;
import com.telritia.task.GetCommentsTask;
import com.telritia.task.GetFileLinkTask;
import com.telritia.task.GetGenreByTitleTask;
import com.telritia.utils.Internet;
import com.telritia.utils.Screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleSeriesFragment extends Fragment
{

	/**
	 * Application context taken once in onCreate; it is used for toasts, network checks, image
	 * loading and starting activities, so none of these hold the activity.
	 */
	private Context context = null;

	private ActionBar actionBar;
	private ListView listView;

	private TextView title;
	private TextView desc;
	private TextView genres;
	private TextView rating;
	private TextView production;
	private TextView connectionText;
	private TextView episodeCountView;

	private ImageView thumb;

	private LinearLayout info;
	private LinearLayout connectionContainer;
	private LinearLayout commentList;

	private RelativeLayout infoContainer;

	private View footerView;

	private ProgressBar preloader;

	private EpisodeListAdapter listAdapter;

	private EditText newCommentContent;
	private Button newCommentSubmit;

	private Toast toast;

	private ArrayList<Episode> episodeList;

	/**
	 * Series id from the "id" extra; 0 means none was given, and the initial load and the tap
	 * handlers act only when it is positive.
	 */
	private int videos_id = 0;
	/**
	 * Total episode count from the extras, used only to stop paging; if the extra is missing it
	 * stays 0 and no further page is ever requested.
	 */
	private int episodeCount;

	/**
	 * Last page asked for by scrolling; it is raised before the request and lowered again if that
	 * page fails.
	 */
	private int currentPage = 1;

	/**
	 * Set true in a list task's onPreExecute and false at the end of its onPostExecute, so only
	 * one scroll request runs at a time.
	 */
	private boolean isLoadingData = false;
	/**
	 * Becomes true after the first successful episode load and is never reset; it enables scroll
	 * paging and reuse of the stored list.
	 */
	private boolean isLoadedData = false;

	private static final String TAG = "SingleSeriesFragment";

	/**
	 * Together with the next field this limits comments: after a submit at time t, the next one is
	 * accepted from t + 30000 ms.
	 */
	private long lastCommentTime = 0;
	private long newCommentTime = 0;

	private GetSeriesTask getSeriesTask = null;
	private GetEpisodeListTask getEpisodeListTask = null;
	private GetFileLinkTask getFileLinkTask = null;
	private GetCommentsTask getCommentsTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// Retaining the instance keeps episodeList and the flags across rotation, which is what
		// lets a page-1 reload hand back the stored list; the null check keeps the first context.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		if (context == null) {
			context = getActivity().getApplicationContext();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_single_series,container, false);

		// Assumes the host is an ActionBarActivity; any other host fails on this cast.
		this.actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		this.actionBar.setHomeButtonEnabled(true);
		this.actionBar.setTitle(R.string.single_series_actionbar);
		this.actionBar.show();

		this.preloader = (ProgressBar) rootView.findViewById(R.id.preloader);

		this.title = (TextView) rootView.findViewById(R.id.series_title);
		this.thumb = (ImageView) rootView.findViewById(R.id.series_thumb);
		this.desc = (TextView) rootView.findViewById(R.id.series_desc);
		this.genres = (TextView) rootView.findViewById(R.id.series_genres);
		this.production = (TextView) rootView.findViewById(R.id.series_production);
		this.rating = (TextView) rootView.findViewById(R.id.series_rating);
		this.episodeCountView = (TextView) rootView.findViewById(R.id.series_episodes_count);

		this.infoContainer = (RelativeLayout) rootView.findViewById(R.id.series_info_container);
		this.info = (LinearLayout) rootView.findViewById(R.id.series_info);
		this.commentList = (LinearLayout) rootView.findViewById(R.id.single_series_comments);

		this.newCommentContent = (EditText) rootView.findViewById(R.id.new_comment_content);
		this.newCommentSubmit = (Button) rootView.findViewById(R.id.new_comment_submit);

		this.connectionText = (TextView) rootView.findViewById(R.id.connection_text);
		this.connectionContainer = (LinearLayout) rootView.findViewById(R.id.connection_container);
		// Drawn above the list and info views so the retry panel is visible and tappable when
		// shown.
		this.connectionContainer.bringToFront();
		this.connectionContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (videos_id > 0) {
					getSeriesTask = new GetSeriesTask();
					getSeriesTask.execute();
				}
			}
		});

		this.listView = (ListView) rootView.findViewById(R.id.single_series_list);
		this.listView.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// Cancels a link lookup that an earlier tap may have left running.
				if (getFileLinkTask != null) {
					getFileLinkTask.cancel(true);
				}

				boolean connection = Internet.isOnline(context);
				
				if (connection == true)
				{
					// The footer row after the episodes is no episode, and a tap on it does nothing.
					if (videos_id > 0 && episodeList != null && position < episodeList.size()) {
							
						// Quality follows screen width: 720 or more gives "360p", while 480, for
						// example, gives "240p".
						String quality = "240p";
						if (Screen.getWidth(context) >= 720) {
							quality = "360p";
						}
						String fileLink = "";
						int episodes_id = 0;
						if (episodeList != null) {
							episodes_id = episodeList.get(position).getId();								
						}
						if (episodes_id > 0) {
							getFileLinkTask = new GetFileLinkTask(videos_id, episodes_id, quality, 1);
						}
						try {
							// get() waits on the calling thread for the link; any exception leaves
							// fileLink empty, which leads to the error toast below.
							fileLink = getFileLinkTask.execute().get();
						} catch (Exception e) {
						}
						if (!TextUtils.isEmpty(fileLink)) 
						{
							Intent intent = new Intent(context, MisavoActivity.class);							
							// Needed because the activity is started from the application context,
							// not from an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("fileLink", fileLink);
							intent.putExtra("videos_id", videos_id);
							intent.putExtra("episodes_id", episodes_id);
							context.startActivity(intent);

						} else {
							showMessage("Wystąpił błąd podczas komunikacji" +
								" serwerem lub połaczenie Internetowe zostało zerwane. Spróbuj ponownie.");
						}							
					}
				} else {
					showMessage("Wystąpił problem z Twoim połączeniem internetowym." +
							" Sprawdź połączenie z Internetem i spróbuj ponownie");
				}
			}
		});
		this.listView.setOnScrollListener(new ListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
	
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
	
				// totalItemCount includes the footer row, which is no episode. For example, after
				// page one with 20 episodes there are 21 rows, so with episodeCount 21 reaching the
				// bottom requests page 2.
				int lastItemOnScreen = firstVisibleItem + visibleItemCount;
				
				if (lastItemOnScreen == totalItemCount) {
					// Paging needs no request in flight, a completed first load, and fewer episode
					// rows than the total; the footer is why 1 is subtracted.
					if (!isLoadingData && isLoadedData && totalItemCount - 1 < episodeCount) {
						currentPage++;
						new GetEpisodeListTask(videos_id, 20, currentPage, true).execute();
					}
				}		
			}
		});

		// The footer row shows loading progress at the end of the list; list tasks show it when
		// they start and hide it after a successful load.
		this.footerView = inflater.inflate(R.layout.list_footer, null);
		this.listView.addFooterView(this.footerView);

		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null)
		{
			// getInt gives 0 for a missing key, so a missing id skips the load below.
			this.videos_id = bundle.getInt("id");
			this.episodeCount = bundle.getInt("episodeCount");
		}

		// After a rotation this runs again on the retained instance: the details are fetched anew,
		// but the episode page comes from memory.
		if (videos_id > 0)
		{
			this.getSeriesTask = new GetSeriesTask();
			this.getSeriesTask.execute();
		}
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// cancel(true) keeps onPostExecute from running, so a finished task does not touch views
		// after the fragment is gone.
		if (this.getSeriesTask != null) {
			this.getSeriesTask.cancel(true);
		}
		if (this.getEpisodeListTask != null) {
			this.getEpisodeListTask.cancel(true);
		}
		if (this.getCommentsTask != null) {
			this.getCommentsTask.cancel(true);
		}
		if (this.getFileLinkTask != null) {
			this.getFileLinkTask.cancel(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Closes the host activity and still returns the superclass result.
		case android.R.id.home:
			getActivity().finish();
			return super.onOptionsItemSelected(item);
		default:
			break;
		}
		return false;
	}
	
	private void showMessage(String msg)
	{
		// Cancelling the previous toast makes a new message replace it instead of waiting behind
		// it.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();			
	}
	/**
	 * Turns the comma-separated genre text into tappable spans. The text is set again as SPANNABLE
	 * so that getText can be cast, and LinkMovementMethod delivers the taps. For "Akcja, Dramat",
	 * the split and trim give "Akcja" at 0..5 and "Dramat", which indexOf finds at 7, so its span
	 * ends at 13.
	 */
	private void initGenreClickable() 
	{
		String genreText = genres.getText().toString().trim();
		genres.setMovementMethod(LinkMovementMethod.getInstance());
		genres.setText(genreText, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) genres.getText();
        List<String> genreList = Arrays.asList(genreText.split(","));
        for (String genre : genreList) {
        	genre = genre.trim();
	        ClickableSpan clickableSpan = getClickableSpan(genre);
	        int start = genreText.indexOf(genre);
	        int end = start + genre.length();
	        spans.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
	
	/**
	 * The span keeps its genre name. A tap waits for the genre lookup, and a null result or any
	 * exception does nothing. Otherwise the genre screen opens with a title such as "Dramat (12)"
	 * and the video count as its own extra.
	 */
	private ClickableSpan getClickableSpan(final String word) {
    	
        return new ClickableSpan() {
            final String mWord;
            {
                mWord = word;
            }
			@Override
            public void onClick(View widget) {
				Genre genre = null;
				try {
					genre = new GetGenreByTitleTask().execute(mWord).get();
				} catch (Exception e) {
				}
				if (genre != null) {
					Intent intent = new Intent(context, VideoGenreActivity.class);
					intent.putExtra("genre_id", genre.getId());
					intent.putExtra("genre_title", genre.getTitle() + " (" + genre.getVideosCount() + ")");
					intent.putExtra("genre_videos_count", genre.getVideosCount());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
            }

            // Defers to the default drawing, so genres keep the standard link look.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
    }
	
	/**
	 * Loads the series details. Before the request it shows the preloader and hides the retry
	 * panel and info views. On success it fills the views and starts the page-1 episode load. A
	 * null result, including one from a NullPointerException during the lookup, shows the retry
	 * panel instead.
	 */
	private class GetSeriesTask extends AsyncTask<Void, Void, Series>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			preloader.setVisibility(View.VISIBLE);
			connectionContainer.setVisibility(View.GONE);
			if (infoContainer != null) {
				infoContainer.setVisibility(View.GONE);
			}
			if (info != null) {
				info.setVisibility(View.GONE);
			}
		}

		@Override
		protected Series doInBackground(Void... params)
		{
			Series result = null;
			try {
				Series series = new Series();
				result = series.getById(videos_id);
			} catch (NullPointerException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Series result)
		{
			super.onPostExecute(result);
			preloader.setVisibility(View.GONE);
			if (result != null)
			{
				if (infoContainer != null) {
					infoContainer.setVisibility(View.VISIBLE);
				}
				if (info != null) {
					info.setVisibility(View.VISIBLE);
				}

				// For example "Name (2010)".
				title.setText(result.getTitle() + " ("+ result.getYear() + ")");

				if (episodeCountView != null) {
					episodeCountView.setText(result.getEpisodesCountText());
				}
				if (genres != null) {
					genres.setText(result.getGenres());
				}
				// Shown only when a rating exists, for example "7.5" becomes "7.5/10".
				if (rating != null && !TextUtils.isEmpty(result.getRating())) {
					rating.setText(result.getRating() + "/10");
				}
				if (desc != null) {
					String description = result.getDescription();
					if (TextUtils.isEmpty(description)) {
						description = "Brak opisu do podanego serialu.";
					}
					desc.setText(description);
				}

				ImageLoader loader = new ImageLoader(context);
				loader.display(result.getThumb(), thumb);
				
				// Genres become tappable only when some text remains after trimming.
				if (genres != null && !TextUtils.isEmpty(genres.getText().toString().trim())) {
					initGenreClickable();
				}
				
				// Page 1: after a rotation it hands back all the pages already loaded.
				getEpisodeListTask = new GetEpisodeListTask(videos_id, 20, 1, false);
				getEpisodeListTask.execute();

			}
			else
			{
				if (Internet.isOnline(context))
				{
					connectionText.setText(R.string.grid_connection_server_error);
				}
				else
				{
					connectionText.setText(R.string.grid_connection_error);
				}
				connectionContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Loads one page of episodes. id is the series, count is the page size, page is 1-based, and
	 * more marks a scroll append as opposed to a full load that builds the adapter and triggers
	 * comments.
	 */
	private class GetEpisodeListTask extends AsyncTask<Episode, Void, ArrayList<Episode>>
	{

		private int id;
		private int count;
		private int page;
		private boolean more;

		public GetEpisodeListTask(int id, int count, int page, boolean more) {
			this.id = id;
			this.count = count;
			this.page = page;
			this.more = more;
		}
		
		@Override
		protected void onPreExecute()
		{
			// Only a first-page load shows the full preloader, and only a fresh one clears
			// episodeList: a rerun after a successful load (rotation) reuses it. Appended pages
			// keep the existing list.
			if (!more && page == 1) {
				connectionContainer.setVisibility(View.GONE);
				preloader.setVisibility(View.VISIBLE);
				if (!isLoadedData) {
					episodeList = null;
				}
			}
			footerView.setVisibility(View.VISIBLE);
			// Set on the UI thread, so a scroll event that follows at once sees it.
			isLoadingData = true;
		}

		@Override
		protected ArrayList<Episode> doInBackground(Episode... params)
		{
			// isLoadedData and episodeList are read here on the background thread; after a
			// successful load, page 1 is served from memory without a request.
			if (page == 1 && isLoadedData)
			{
				return episodeList;
			}
			else
			{
				ArrayList<Episode> result = null;
				try {
					Series series = new Series(context);
					// Any exception leaves result null, which onPostExecute treats as a failed
					// page.
					result = series.getEpisodeList(id, count, page);
				} catch (Exception e) {
				}
				return result;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Episode> result)
		{
			super.onPostExecute(result);
			preloader.setVisibility(View.GONE);
			if (result != null)
			{
				// Scroll pages are appended to the existing list, and a full load replaces it.
				if (more && page > 1) {
					episodeList.addAll(result);
				} else {					
					episodeList = result;
				}
				if (!more)
				{
					// The adapter gets the same list object now held in episodeList; appended
					// pages are announced by notifyDataSetChanged at the end.
					listAdapter = new EpisodeListAdapter(context, result);
					listView.setAdapter(listAdapter);
				}
				isLoadedData = true;
				
				// Comments are fetched and the submit handler bound once, with the first page.
				if (commentList != null && !more) {
					getCommentsTask = new GetCommentsTask(getActivity(), context,
							commentList, videos_id, 0);
					getCommentsTask.execute();
					newCommentSubmit.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							String comment = newCommentContent.getText().toString();
							comment = comment.trim();
							// The check applies to the trimmed text, so "  ab " becomes "ab" and
							// is rejected.
							if (!TextUtils.isEmpty(comment) && comment.length() >= 3)
							{
								// Accepted when nothing has been sent yet or when the 30-second
								// wait set by the last submit has passed.
								if (lastCommentTime == 0 ||
									((newCommentTime > 0) && 
									(newCommentTime <= System.currentTimeMillis()))) 
								{
									// The keyboard is hidden before the comment is sent in the
									// background.
									InputMethodManager imm = (InputMethodManager)context.getSystemService(
									Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(newCommentContent.getWindowToken(), 0);
									AddCommentTask addCommentTask = new AddCommentTask(context, commentList,
											videos_id, 0, 0, comment);
									addCommentTask.execute();
									LayoutInflater inflater = (LayoutInflater) context.getSystemService
										      (Context.LAYOUT_INFLATER_SERVICE);
									View view = inflater.inflate(R.layout.list_comment, null);
				    		        TextView login = (TextView) view.findViewById(R.id.comment_login);
				    		        TextView content = (TextView) view.findViewById(R.id.comment_content);
				    		        TextView created = (TextView) view.findViewById(R.id.comment_created);
				    		        login.setText("anonim");
				    		        content.setText(comment);
				    		        created.setText("1 sekunde temu");
				    		        newCommentContent.setText("");
				    		        // Stamps the send time and the earliest time of the next
				    		        // accepted comment.
				    		        lastCommentTime = System.currentTimeMillis();
				    		        newCommentTime = lastCommentTime + 30000; // +30 sec.
								} else {
									showMessage("Hola! Dodajesz komentarze zbyt szybko. Odczekaj chwilę aby napisać kolejny!");
								}
							} else {
								showMessage("Komentarz musi zawierać minimum 3 znaki!");
							}
						}
					});
				}
				
				footerView.setVisibility(View.GONE);
			}
			else if (!more)
			{
				// A failed full load shows the retry panel, with wording that depends on whether
				// the device is online; tapping it reruns the series load, which then reruns page
				// 1.
				if (Internet.isOnline(context))
				{
					connectionText.setText(R.string.grid_connection_server_error);
				}
				else
				{
					connectionText.setText(R.string.grid_connection_error);
				}
				connectionContainer.setVisibility(View.VISIBLE);			
			}
			else
			{
				// A failed later page gives its number back, so the next scroll asks for it again.
				currentPage--;
			}
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			// Cleared last so that the next scroll to the bottom may request another page.
			isLoadingData = false;
		}
	}
}
