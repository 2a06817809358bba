package com.telritia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telritia.R;
import com.telritia.SingleMovieActivity;
import com.telritia.adapter.VideoGridAdapter;
import com.telritia.model.Movie;
import com.telritia.model.TypeCount;
import com.telritia.utils.Internet;

import java.util.ArrayList;

/**
 * Grid of movies loaded in pages of 10. Page 1 loads when the activity is created, and each scroll
 * to the end loads the next page until itemCount items are shown.
 */
public class MoviesFragment extends Fragment {
	
	private static final String TAG = "MoviesFragment";
	
	// Context
	private Context context = null; 
	
	// Action Bar
	private ActionBar actionBar;
	
	// Flagi
	private int currentPage = 1;					// Strona pobierana
	/**
	 * Upper bound on items to page through; onCreate replaces it with the count from TypeCount,
	 * and this value remains if that call throws.
	 */
	private int itemCount = 200;                    // Liczba video
	/**
	 * Starts true and is cleared only in onPostExecute, so no scroll can start a page load before
	 * the first load ends or while any load runs.
	 */
	private boolean isLoadingData = true;
	private boolean isLoadedData = false;
	
	private GetMovieListTask getMovieListTask;
	
	// View
	private ProgressBar preloader;
	private LinearLayout gridFooter;
	private LinearLayout gridConnection;
	private TextView gridConnectionText;
	private GridView gridView;
	
	// Adtapter
	private VideoGridAdapter videoGridAdapter;
	
	// List
	private ArrayList<Movie> movieList;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Pobranie widoku
		View rootView = inflater.inflate(R.layout.fragment_grid_video, container, false);
		
		// Pobranie ActionBar
	    actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
	    
	    // Ustawienia
		actionBar.setHomeButtonEnabled(true);
		
		// Pokazanie
		actionBar.show();
		
		// Views
		preloader = (ProgressBar) rootView.findViewById(R.id.grid_video_preloader);
		gridFooter = (LinearLayout) rootView.findViewById(R.id.grid_video_footer);
		gridConnection = (LinearLayout) rootView.findViewById(R.id.grid_connection_container);
		gridConnectionText = (TextView) rootView.findViewById(R.id.grid_connection_text);
		gridView = (GridView) rootView.findViewById(R.id.grid_video);
		
			// Scroll listener
			gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			  
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
			  	  
			  	@Override
				  	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					  	  
					  // With firstVisibleItem 4 and visibleItemCount 6, lastInScreen is 10; after
					  // the first page totalItemCount is 10, so the bottom counts as reached.
					  int lastInScreen = firstVisibleItem + visibleItemCount;

					  // if it is last item
					  if (totalItemCount > 0 && (lastInScreen == totalItemCount) && !isLoadingData && isLoadedData && totalItemCount < itemCount ) {          
								  						  
						  // Show footer
						  gridFooter.setVisibility(View.VISIBLE);
						  
						  // Nowa strona
						  currentPage++;
						  
						  // Task
						  getMovieListTask = new GetMovieListTask(10, currentPage, true);
						  getMovieListTask.execute();
						  
					  }
					  
				  }
			});
			
			// On item click
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Dodanie intencji
					Intent intent = new Intent(context, SingleMovieActivity.class);
					intent.putExtra("id", movieList.get(position).getId());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					
					// Rozpoczęcie aktywności
					context.startActivity(intent);
					
				}

			});
			
			// Click for reload
			gridConnection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A retry loads page 1 as a first load, so it gets the full preloader and a
					// new adapter.
					getMovieListTask = new GetMovieListTask(10, 1, false);
					getMovieListTask.execute();
				}
			});
					
		return rootView;

	}

	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Dzięki temu nie są tworzone na nowo fragmenty po zmianie orientacji
		setRetainInstance(true);
		
		if (context == null) {
			context = getActivity().getApplicationContext();
		}
		
		try {
		
			// Dane z klasie TypeCount
			itemCount = new TypeCount(context).getCount("movies");
		
		} catch (Exception e) {}
		
	}
	
	
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Task
		getMovieListTask = new GetMovieListTask(10, 1, false);
		// After a rotation this page-1 task finds isLoadedData set and returns the retained list
		// without a request.
		getMovieListTask.execute();
		
	}
	
		
	// TASK
	private class GetMovieListTask extends AsyncTask<Movie, Void, ArrayList<Movie>> {
		
		int count;
		int page;
		boolean more;
		
		public GetMovieListTask(int count, int page, boolean more) {
			this.count = count;
			this.page = page;
			this.more = more;
		}
		
		// #### #### #### ####
		// pre execute
		// #### #### #### ####
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// Set on the UI thread before the task runs, so no scroll starts another page meanwhile
			isLoadingData = true;
			
				// Show preloader
				if (more == false && page == 1) {
					gridConnection.setVisibility(View.GONE);
					preloader.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				
				// Show footer
				} else {
					gridFooter.setVisibility(View.VISIBLE);
				}
			
		}
		
		// #### #### #### ####
		// background
		// #### #### #### ####
		@Override
		protected ArrayList<Movie> doInBackground(Movie... params) {
			
			ArrayList<Movie> list;
			
			// First page already loaded
			if (page == 1 && isLoadedData) {
				
				// The list retained across rotation is reused as the result.
				list = movieList;
	
			// Data are not loaded
			} else {
				
				list = null;
				
				// Only when online
				if ( Internet.isOnline(context) ) {
					// When offline, list stays null and onPostExecute treats it as a failed load.
					list = new Movie().getList(count, page);
				}
			}

			return list;
		} 
		
		// #### #### #### ####
		// post execute
		// #### #### #### ####
		@Override
		protected void onPostExecute(ArrayList<Movie> result) {
			
			super.onPostExecute(result);
			
			// Hide preloader
			preloader.setVisibility(View.GONE);
						
			// Data are loaded
			if ( result != null ) {
				
				// Set movieList
				if (more && page > 1) {
					// Later pages extend the list so grid positions still index it in the click
					// listener; page 1 replaces it.
					movieList.addAll(result);
				} else {
					movieList = result;
				}
				
				// If first loading attach adapter
				if (!more) { 
					
					gridConnection.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
				
					// Set adapter
					videoGridAdapter = new VideoGridAdapter(context, result);
					gridView.setAdapter(videoGridAdapter);
				}
				
				// Set flagg
				isLoadedData = true;
					
				// Notify loaded
				videoGridAdapter.notifyDataSetChanged();
			
			// Data are not loaded
			} else {
				
				// Only first attempt
				if (!more) {
					
					// Server error when online, otherwise connection error
					if ( Internet.isOnline(context)) {
						gridConnectionText.setText(R.string.grid_connection_server_error);
					} else {
						gridConnectionText.setText(R.string.grid_connection_error);
					}
					
					// Show connection container
					gridConnection.setVisibility(View.VISIBLE);
					
				} else {
					// A failed later page gives its number back, so the next scroll asks for it again
					currentPage--;
				}
			}
			
			// Set flag
			isLoadingData = false;
			
			// Hide footer
			gridFooter.setVisibility(View.GONE);
		}
		
	}
	
}
