/*
 * Lets the user type a phrase, searches for it off the UI thread and shows the matching videos in
 * a grid whose items open a movie or series screen. The submit button checks that the trimmed text
 * has at least 3 characters, hides the keyboard and starts SearchVideoTask for page 1 with 20
 * results. The task swaps the grid for a preloader, calls Video.search in the background, and then
 * either hides the search form and attaches a VideoGridAdapter or shows a not-found message. The
 * Up button cancels the last started task and closes the activity. showMessage keeps at most one
 * toast on screen.
 */
package com.telritia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telritia.R;
import com.telritia.SingleMovieActivity;
import com.telritia.SingleSeriesActivity;
import com.telritia.adapter.VideoGridAdapter;
import com.telritia.model.Video;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
	
	@SuppressWarnings("unused")
	private static final String TAG = "SearchFrament";
	
	/**
	 * This is the application context from onCreate, used for the keyboard service, the adapter
	 * and toasts.
	 */
	private Context context;
	private ActionBar actionBar;
	/**
	 * Only the most recently started task is referenced, and that is the one Up cancels.
	 */
	private SearchVideoTask searchVideoTask;
	
	// Views
	private ProgressBar preloader;
	private LinearLayout gridFooter;
	private LinearLayout gridConnection;
	private TextView gridConnectionText;
	private GridView gridView;
	private LinearLayout searchContainer;
	private EditText searchText;
	private Button searchSubmit;
	
	// Adapter
	private VideoGridAdapter videoGridAdapter;
	
	// Toast
	private Toast toast;
	
	 public void onCreate(Bundle savedInstanceState) {
		 
		 super.onCreate(savedInstanceState);
		 
		 // Włączenie menu w headerze
		 setHasOptionsMenu(true);
		 
		 // It is read on every onCreate, so it needs the fragment to be attached to an activity.
		 context = getActivity().getApplicationContext();
		 
	 }
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  
		 	// Pobranie widoku
		 	View rootView = inflater.inflate(R.layout.fragment_search, container, false);
		 			  
		 	// Pobranie ActionBara
		 	actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		 	actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(R.string.search_actionbar);
		 	actionBar.show();
		 	
		 	preloader = (ProgressBar) rootView.findViewById(R.id.grid_video_preloader);
		 	gridView = (GridView) rootView.findViewById(R.id.grid_video);
		 	gridFooter = (LinearLayout) rootView.findViewById(R.id.grid_video_footer);
		 	gridConnection = (LinearLayout) rootView.findViewById(R.id.grid_connection_container);
			gridConnectionText = (TextView) rootView.findViewById(R.id.grid_connection_text);
			searchContainer = (LinearLayout) rootView.findViewById(R.id.search_container);
			searchText = (EditText) rootView.findViewById(R.id.search_text);
			searchSubmit = (Button) rootView.findViewById(R.id.search_submit);
			
			searchSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String text = searchText.getText().toString();
					text = text.trim();
					
					// The input "  ab " trims to "ab" (length 2) and gets the toast, while "abc"
					// passes. An empty string fails both checks.
					if (TextUtils.isEmpty(text) == false && text.length() >= 3 ) {
					
						// The keyboard is hidden using the window token of the EditText that
						// currently holds focus.
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
						
						// Page 1 with more set to false makes onPreExecute show the full preloader
						// and onPostExecute build a fresh adapter.
						searchVideoTask = new SearchVideoTask(text, 20, 1, false);
						searchVideoTask.execute();
						
					} else {
						showMessage("Miminalna długość szukanego słowa to 3 znaki.");
					}
					
				}
			});
			
			return rootView;
		  	  
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	 
         switch (item.getItemId()) {

         case android.R.id.home:
        	
     		// Cancel task
        	if (searchVideoTask != null) {
        		// cancel(true) stops onPostExecute from running, so the grid is not touched after
        		// the activity finishes.
        		searchVideoTask.cancel(true);
        	}
         	
         	// Finish activity
         	getActivity().finish();
     		
             return true;
         default:
             return false;
         
         }
         
    }
	 
	 /**
	  * The fields carry the query and paging values. The combination of more and page decides
	  * between the full-screen preloader and the grid footer.
	  */
	 private class SearchVideoTask extends AsyncTask<Void, Void, ArrayList<Video>> {

		 private String searchText;
		 private int count;
		 private int page;
		 private boolean more;
		 
		 public SearchVideoTask(String searchText, int count, int page, boolean more) {
			this.searchText = searchText;
			this.count = count;
			this.page = page;
			this.more = more;
		 }
		 
		 // #### #### #### ####
		 // background
		 // #### #### #### ####
		@Override
		protected ArrayList<Video> doInBackground(Void... params) {
			
			// The value stays null if search throws, and onPostExecute then shows the not-found
			// message. An empty list is not null and takes the grid path.
			ArrayList<Video> videoList = null;
			
			try {
			
				videoList = new Video(context).search(searchText, count, page);
			
			} catch (Exception e) {}
			
			return videoList;
		}

		// #### #### #### ####
		// pre execute
		// #### #### #### ####
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
				// Show preloader
				if (more == false && page == 1) {
					gridConnection.setVisibility(View.GONE);
					preloader.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				
				// Show footer
				} else {
					// The submit handler always passes page 1 and more set to false, so this
					// footer branch is reached only when the task is built with other values.
					gridFooter.setVisibility(View.VISIBLE);
				}
			 
		}
		
		// #### #### #### ####
		// post execute
		// #### #### #### ####
		@Override
		protected void onPostExecute(final ArrayList<Video> result) {

			super.onPostExecute(result);
			
			// Hide preloader
			preloader.setVisibility(View.GONE);
			
			// A null result covers both failures and exceptions, and both end in the same message.
			if (result != null) {
				
				// The search form is hidden after a successful search, leaving only the grid
				// visible.
				searchContainer.setVisibility(View.GONE);
				
				// If first loading attach adapter
				if (!more) { 
					
					gridConnection.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
				
					// Set adapter
					videoGridAdapter = new VideoGridAdapter(context, result);
					gridView.setAdapter(videoGridAdapter);
				}
			
				// On click
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						Intent intent = null;
						// The host Activity is used here instead of the application context field,
						// which this local variable shadows.
						Context context = SearchFragment.this.getActivity();
						// result is final, so the listener reads the same list the adapter was
						// built from and positions line up.
						Video video = result.get(position); 
						
						// The type "movies" opens the movie screen; any other type opens the
						// series screen and passes the episode count.
						if (video.getType().equals("movies")) {
							intent = new Intent(context, SingleMovieActivity.class);
						} else {
							intent = new Intent(context, SingleSeriesActivity.class);
							intent.putExtra("episodeCount", video.getEpisodesCount());
						}
						
						// Dodanie intencji
						intent.putExtra("id", video.getId());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// REORDER_TO_FRONT brings an existing instance of the target activity
						// forward instead of stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						
						// Rozpoczęcie aktywności
						context.startActivity(intent);

					}

				});
				
				// Notify change
				videoGridAdapter.notifyDataSetChanged();
			
			} else {
				
				// The message reuses the connection container that otherwise reports network
				// errors.
				gridConnectionText.setText("Niestety nic nie znaleziono");
				// Show connection container
				gridConnection.setVisibility(View.VISIBLE);

			}
			
			// Hide footer
			gridFooter.setVisibility(View.GONE);
			
		}
		 
	 }
	 
	 // Toast
	 private void showMessage(String msg) {
			
		// Cancelling the previous toast keeps repeated invalid submits from queueing several long
		// toasts one after another.
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
			
		toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	 }
	 
}
