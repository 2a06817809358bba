/*
 * Shows a list of genres loaded off the UI thread and opens a video screen for the genre the user
 * taps. onCreate keeps the application context and turns on the options menu. onCreateView sets up
 * the action bar and the list click handler. onActivityCreated then starts GetGenreListTask, which
 * hides the list behind a progress bar, fills the shared genreList field in the background and
 * finally attaches a GenreListAdapter built on that same list. The Up button cancels the task and
 * closes the host activity.
 */
package com.telritia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telritia.R;
import com.telritia.VideoGenreActivity;
import com.telritia.adapter.GenreListAdapter;
import com.telritia.model.Genre;

import java.util.ArrayList;

public class GenreFragment extends Fragment {

	// Context
	private Context context = null;
	
	// List
	private ArrayList<Genre> genreList = null;
	
	// Action Bar
	private ActionBar actionBar;
	
	// Views
	private ProgressBar preloader;
	private ListView listView;

	// Adapter
	private GenreListAdapter adapter;
	
	// Task
	private GetGenreListTask getGenreListTask;
	
	/**
	 * The application context is taken once and reused for the intents and the adapter. Because it
	 * is not an Activity context, the click handler has to add FLAG_ACTIVITY_NEW_TASK.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Włączenie menu w headerze
		setHasOptionsMenu(true);
		
		if (context == null) {
			context = getActivity().getApplicationContext();
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Pobranie widoku
		View rootView = inflater.inflate(R.layout.fragment_genres, container, false);
				
		// Pobranie ActionBar
	    actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
	    
	    // Ustawienia
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.genre_actionbar);
		
		// Pokazanie
		actionBar.show();
		
		// Views
		preloader = (ProgressBar) rootView.findViewById(R.id.genre_prelaoder);
		listView = (ListView) rootView.findViewById(R.id.genre_list);
	    
		// The position indexes genreList directly. This works because the adapter was built on the
		// same list object, so row positions match list positions.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Get item
				Genre currentGenre = genreList.get(position);

				// Create intent
				Intent intent = new Intent(context, VideoGenreActivity.class);
				intent.putExtra("genre_id", currentGenre.getId());
				// A genre titled "Drama" with 12 videos produces the title "Drama (12)".
				intent.putExtra("genre_title", currentGenre.getTitle()+" (" + currentGenre.getVideosCount() + ")");
				intent.putExtra("genre_videos_count", currentGenre.getVideosCount());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// Start activity
				context.startActivity(intent);
				
			}
		});
		
		return rootView;
		
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Task
		getGenreListTask = new GetGenreListTask();
		// The task starts here, after onCreateView, so preloader and listView already exist when
		// onPreExecute touches them.
		getGenreListTask.execute();
		
	}
	
	
	
	// Item actionBar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	 
        switch (item.getItemId()) {

        case android.R.id.home:
        	
        	// Cancel task
        	if (getGenreListTask != null ) {
        		// cancel(true) may interrupt the background thread; a cancelled AsyncTask skips
        		// onPostExecute.
        		getGenreListTask.cancel(true);
        	}
    		
        	// Finish activity
        	getActivity().finish();
    		
            return true;
        default:
            // Returning false leaves other menu items to other handlers.
            return false;
        
        }
        
	}
		
	
	// TASK
	private class GetGenreListTask extends AsyncTask<Void, Void, ArrayList<Genre>> {

		// #### #### #### ####
		// pre execute
		// #### #### #### ####
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// Show preloader
			preloader.setVisibility(View.VISIBLE);
			// The list stays hidden until onPostExecute has data to show.
			listView.setVisibility(View.GONE);
			
		}
		
		// #### #### #### ####
		// background
		// #### #### #### ####
		@Override
		protected ArrayList<Genre> doInBackground(Void... params) {

			// Get list
			try {
			
				// The shared field is written from the background thread. If getList throws, the
				// field keeps its previous value, which is null on a first load.
				genreList = new Genre().getList();
			
			} catch (Exception e) {}
			
			// A null result leaves the list hidden, and only the preloader is removed.
			return genreList;
			
		}
		
		// #### #### #### ####
		// post execute
		// #### #### #### ####
		@Override
		protected void onPostExecute(ArrayList<Genre> result) {
			
			super.onPostExecute(result);
			
			// Hide preloader
			preloader.setVisibility(View.GONE);
						
			// Data are loaded
			if (result != null) {				
				
				// Adapter
				adapter = new GenreListAdapter(context, result);
				
				// setAdapter
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				
				// Notify loaded
				adapter.notifyDataSetChanged();
				
			}
		}
		
	}
	
	
	
}
