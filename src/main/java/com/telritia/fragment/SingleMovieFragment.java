/*
 * Shows one video's details for the id passed as the "id" intent extra, and lets the user play it,
 * open a genre or post a comment. GetMovieTask loads the Movie in the background; its
 * onPostExecute fills the views, wires the thumb, watch and comment buttons, makes the genre list
 * clickable and starts GetCommentsTask. If loading fails, a tappable retry area is shown instead.
 * Playback waits on GetFileLinkTask for a file link and hands it to MisavoActivity; when the movie
 * reports parts equal to 1, showPartsPopup first asks for part 1 or 2. The fields id and parts and
 * the two comment timestamps are shared between the task callbacks and the click listeners.
 */
package com.telritia.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telritia.ImageLoader;
import com.telritia.R;
import com.telritia.VideoGenreActivity;
import com.telritia.model.Comment;
import com.telritia.model.File;
import com.telritia.model.Genre;
import com.telritia.model.Movie;
import com.telritia.player.MisavoActivity;
import com.telritia.task.GetCommentsTask;
import com.telritia.task.GetFileLinkTask;
import com.telritia.task.GetGenreByTitleTask;
import com.telritia.task.GetVideoQualitesTask;
import com.telritia.utils.Internet;
import com.telritia.utils.Screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleMovieFragment extends Fragment{

	private final static String TAG = "SingleMovieFragment";

	/**
	 * Application context, set once in onCreate. Because the instance is retained, it outlives
	 * activity recreation. It backs toasts, image loading and every startActivity call here.
	 */
	private Context context = null;
	private ActionBar actionBar;	
	/**
	 * Most recent toast, kept so showMessage can cancel it before showing the next one, so
	 * messages replace rather than queue.
	 */
	private Toast toast;

	private ScrollView layout;
	private ProgressBar preloader;
	private TextView title, description, actors, rating, producent, 
		director, genres, durationFull, production, connectionText;
	private LinearLayout actorsContainer, directorContainer, 
		producentContainer, commentList, connectionContainer;
	private ImageView thumb;
	private Button watch, newCommentSubmit;
	private EditText newCommentContent;	

	private GetMovieTask getMovieTask = null;
	private GetCommentsTask getCommentsTask = null;
    private GetVideoQualitesTask getVideoQualitesTask;
	private GetFileLinkTask getFileLinkTask = null;
	private AddCommentTask addCommentTask = null;

	/**
	 * id stays 0 when no extra was given, and then nothing is loaded or played. commentsAvailable
	 * equal to 1 enables the comment form. parts is copied from the loaded movie and read by both
	 * play listeners.
	 */
	private int 
		id = 0,
		commentsAvailable = 1,
		commentsCount = 0,
		parts = 0;

	/**
	 * lastCommentTime 0 means no comment has been sent from this instance yet. newCommentTime is
	 * the earliest time in millis at which another may be sent.
	 */
	private long 
		lastCommentTime = 0,
		newCommentTime = 0;

	private ArrayList<File> videoQualityList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Retained across configuration changes, so id, context and the running tasks survive a
	    // rotation instead of being reloaded.
	    setRetainInstance(true);
	    setHasOptionsMenu(true);	    
	    // The null check keeps the first context when onCreate runs again on the retained
	    // instance.
	    if (context == null){
			context = getActivity().getApplicationContext();
		}	    
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_single_movie, container, false);
		
		// The host activity must be an ActionBarActivity, or this cast throws.
		actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();	
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.single_movie_actionbar);	
		actionBar.show();

		layout = (ScrollView)rootView.findViewById(R.id.single_movie_content);
		preloader = (ProgressBar)rootView.findViewById(R.id.single_movie_preloader);
		thumb = (ImageView)rootView.findViewById(R.id.single_movie_thumb);
		title = (TextView)rootView.findViewById(R.id.single_movie_title);
		genres = (TextView)rootView.findViewById(R.id.single_movie_genres);
		description = (TextView)rootView.findViewById(R.id.single_movie_desc);
		actors = (TextView)rootView.findViewById(R.id.single_movie_actors);
		director = (TextView)rootView.findViewById(R.id.single_movie_director);
		producent = (TextView)rootView.findViewById(R.id.single_movie_producent);
		durationFull = (TextView)rootView.findViewById(R.id.single_movie_duration_full);
		production = (TextView)rootView.findViewById(R.id.single_movie_production);
		rating = (TextView)rootView.findViewById(R.id.single_movie_rating);
		watch = (Button)rootView.findViewById(R.id.single_movie_watch);
		actorsContainer = (LinearLayout)rootView.findViewById(R.id.single_movie_actors_container);
		directorContainer = (LinearLayout)rootView.findViewById(R.id.single_movie_director_container);
		producentContainer = (LinearLayout)rootView.findViewById(R.id.single_movie_producent_container);

		watch = (Button)rootView.findViewById(R.id.single_movie_watch);
		newCommentContent = (EditText)rootView.findViewById(R.id.new_comment_content);
		newCommentSubmit = (Button)rootView.findViewById(R.id.new_comment_submit);
		commentList = (LinearLayout)rootView.findViewById(R.id.single_movie_comments);

		connectionText = (TextView)rootView.findViewById(R.id.single_movie_connection_text);
		connectionContainer = (LinearLayout)rootView.findViewById(R.id.single_movie_connection_container);
		// Tapping the error area retries the whole load with a fresh GetMovieTask, since an
		// AsyncTask can run only once.
		connectionContainer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getMovieTask = new GetMovieTask();
				getMovieTask.execute();
			}
		});
		
		Intent intent = getActivity().getIntent();	
		Bundle bundle = intent.getExtras();
		
		if (bundle != null){
			id = bundle.getInt("id");
		}
		
		// Only a positive id triggers loading; without one the layout stays as inflated.
		if (id > 0){
			getMovieTask = new GetMovieTask();
			getMovieTask.execute();
		}		

		return rootView;
	}
	
	/**
	 * Cancels the loader tasks still running so their callbacks do not touch views of a destroyed
	 * fragment.
	 */
	@Override
	public void onDestroy() {			
		super.onDestroy();	
		if (getMovieTask != null){
			getMovieTask.cancel(true);
		}
		if (getCommentsTask != null){
			getCommentsTask.cancel(true);
		}
		if (getFileLinkTask != null){
			getFileLinkTask.cancel(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){		
		boolean handled = false;
		
		// Only the home button is handled: it finishes the activity and returns the superclass
		// result. Any other item returns false.
		switch(item.getItemId()){
		    case android.R.id.home:
		    	getActivity().finish();
		        handled = super.onOptionsItemSelected(item);
		        break;
		}
		
		return handled;
	}
	
	/**
	 * Loads the movie for id off the main thread and swaps between preloader, content and retry
	 * area.
	 */
	private class GetMovieTask extends AsyncTask<Void, Void, Movie> {		
		
		protected void onPreExecute() {
			super.onPreExecute();
			// Content and retry area are hidden while loading, so a retry never shows stale or
			// error views under the spinner.
			layout.setVisibility(View.GONE);
			preloader.setVisibility(View.VISIBLE);
			connectionContainer.setVisibility(View.GONE);
		}
	
		protected Movie doInBackground(Void... params) {
			Movie movie = null;
			try {			
				movie = new Movie().getById(id);				
			}
			catch (NullPointerException e){
			}
	
			return movie;
		}		
		
		protected void onPostExecute(final Movie movie) {			
			super.onPostExecute(movie);
			
			preloader.setVisibility(View.GONE);
			
			if (movie != null){
		    	title.setText(movie.getTitle() + " (" + movie.getYear() + ")");
		    	production.setText(movie.getProduction());
		    	durationFull.setText(movie.getDurationFull());
		    	genres.setText(movie.getGenres());
		    	// Stored for the play listeners, which check it at click time.
		    	parts = movie.getParts();
		    	
		    	String desc = movie.getDescription();
		    	
		    	// An empty or null description is replaced by a fixed fallback message.
		    	if (TextUtils.isEmpty(desc)){
		    		desc = "Brak opisu do podanego filmu.";
		    	}
		    	
		    	description.setText(desc);		    
		    	
		    	// The rating line is filled only when a rating exists; otherwise the view keeps
		    	// its layout text.
		    	if (!TextUtils.isEmpty(movie.getRating())){
		    		rating.setText("Ocena na filmweb: " + movie.getRating() + "/10");
		    	}
		    	
		    	ImageLoader loader = new ImageLoader(context);
		    	// Swaps the size token in the thumbnail URL to request a larger image. A URL
		    	// without the token is used unchanged.
		    	String bigThumb = movie.getThumb().replace("204x289", "700x");
		    	loader.DisplayImage(bigThumb, thumb);

		    	// Each optional block (actors, director, producer) is revealed only when its text
		    	// is non-empty, so empty sections stay hidden.
		    	if (!TextUtils.isEmpty(movie.getActors())) {
			    	actors.setText(movie.getActors());	
			    	if (actorsContainer != null) {
			    		actorsContainer.setVisibility(View.VISIBLE);	
			    	}
		    	}
		    	
		    	if (!TextUtils.isEmpty(movie.getDirector()) && director != null && directorContainer != null) {			    	
			    	director.setText(movie.getDirector());
			    	directorContainer.setVisibility(View.VISIBLE);
		    	}
		    	
		    	if (!TextUtils.isEmpty(movie.getProducent()) && producent != null && producentContainer != null) {			    	
			    	producent.setText(movie.getProducent());
			    	producentContainer.setVisibility(View.VISIBLE);
		    	}

                // Tapping the thumbnail runs the same play logic as the watch button.
                thumb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancels any earlier link request before starting a new one.
                        if (getFileLinkTask != null){
                            getFileLinkTask.cancel(true);
                        }

                        Log.d(TAG, "parts " + parts);

                        // With parts equal to 1 the user must first choose a part in the popup,
                        // which starts playback itself.
                        if (parts == 1){
                            showPartsPopup();
                            return;
                        }

                        if (Internet.isOnline(context)){
                            if (id != 0){
                                // Quality follows screen width: 720 or wider gives "360p", so 719
                                // gives "240p".
                                String prefQuality = "240p";
                                if (Screen.getWidth(context) >= 720){
                                    prefQuality = "360p";
                                }

                                String fileLink = "";
                                // The fourth argument is the part number, here part 1, the same
                                // slot showPartsPopup fills with the chosen part.
                                getFileLinkTask = new GetFileLinkTask(id, 0, prefQuality, 1);

                                try {
                                    // get() waits for the task's result. Any exception leaves
                                    // fileLink empty, which leads to the error toast below.
                                    fileLink = getFileLinkTask.execute().get();
                                } catch (Exception e){}

                                        if (!TextUtils.isEmpty(fileLink)){
                                            Intent intent = new Intent(context, MisavoActivity.class);
                                            // NEW_TASK is needed because the activity is started
                                            // from the application context rather than an
                                            // activity.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("fileLink", fileLink);
                                            intent.putExtra("videos_id", id);
                                            intent.putExtra("episodes_id", 0);
                                            context.startActivity(intent);

                                        }
                                        else {
                                            showMessage("Wystąpił błąd podczas komunikacji serwerem lub połaczenie Internetowe zostało zerwane. Spróbuj ponownie.");
                                        }
                            }
                        }
                        else {
                            showMessage("Wystąpił problem z Twoim połączeniem internetowym. Sprawdź połączenie z Internetem i spróbuj ponownie");
                        }
                    }
                });
		    	
		    	// Same flow as the thumbnail listener: part check, connectivity check, quality
		    	// choice, link lookup, then the player.
		    	watch.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {

                        if (getFileLinkTask != null){
                            getFileLinkTask.cancel(true);
                        }

                        if (parts == 1){
                            showPartsPopup();
                            return;
                        }

                        if (Internet.isOnline(context)){
                            if (id != 0){
                                String prefQuality = "240p";
                                if (Screen.getWidth(context) >= 720){
                                    prefQuality = "360p";
                                }

                                String fileLink = "";
                                getFileLinkTask = new GetFileLinkTask(id, 0, prefQuality, 1);

                                try {
                                    fileLink = getFileLinkTask.execute().get();
                                } catch (Exception e){}

                                        if (!TextUtils.isEmpty(fileLink)){
                                            Intent intent = new Intent(context, MisavoActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("fileLink", fileLink);
                                            intent.putExtra("videos_id", id);
                                            intent.putExtra("episodes_id", 0);
                                            context.startActivity(intent);
                                        }
                                        else {
                                            showMessage("Wystąpił błąd podczas komunikacji serwerem lub połaczenie Internetowe zostało zerwane. Spróbuj ponownie.");
                                        }
                            }
                        }
                        else {
                            showMessage("Wystąpił problem z Twoim połączeniem internetowym. Sprawdź połączenie z Internetem i spróbuj ponownie");
                        }
					}
				});

                // These values decide whether the comment form is wired or hidden.
                commentsAvailable = movie.getCommentsAvailable();
                commentsCount = movie.getCommentsCount();
		    	
		    	if (commentsAvailable == 1){
			    	newCommentSubmit.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							String comment = newCommentContent.getText().toString();
							comment = comment.trim();
							
							// Input is trimmed first, so "  ab " becomes "ab", has length 2 and is
							// rejected.
							if (TextUtils.isEmpty(comment) || comment.length() < 3){
								showMessage("Komentarz musi zawierać minimum 3 znaki.");
								return;
							}
							
							// Throttle: once a comment was sent, another is refused until
							// newCommentTime has passed. Sending at time T sets newCommentTime to
							// T+30000, so a second try at T+10000 is refused and one at T+31000
							// passes.
							if (lastCommentTime != 0){
								if (newCommentTime <= 0 || newCommentTime > System.currentTimeMillis()){
									showMessage("Hola! Dodajesz komentarze zbyt szybko. Odczekaj chwilę aby napisać kolejny!");
									return;
								}
							}
							
							// Hides the soft keyboard before sending the comment.
							InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(newCommentContent.getWindowToken(), 0);
				
							addCommentTask = new AddCommentTask(id, comment);
							addCommentTask.execute();

							// The timestamps are set on submit, before the server answers, so the
							// throttle starts even if the request fails.
							lastCommentTime = System.currentTimeMillis();
							newCommentTime = lastCommentTime + 30000;
						}
					});			    	
		    	}
		    	else {
		    		newCommentContent.setVisibility(View.GONE);
		    		newCommentSubmit.setVisibility(View.GONE);
		    	}
		    	
		    	layout.setVisibility(View.VISIBLE);
		    	
		    	// The genre text is made clickable only when it holds something besides
		    	// whitespace.
		    	if (genres != null && !TextUtils.isEmpty(genres.getText().toString().trim())){
		    		initGenreClickable();
		    	}
		    	
		    	// Comments are loaded into commentList only after the movie itself loaded, using
		    	// the same id.
		    	getCommentsTask = new GetCommentsTask(getActivity(), context, commentList, id, 0);
				getCommentsTask.execute();
			}
			else {
				// Picks the error text by connectivity: online means the server failed, offline
				// means the connection did.
				if (Internet.isOnline(context)){
					connectionText.setText(R.string.grid_connection_server_error);
				}
				else {
					connectionText.setText(R.string.grid_connection_error);
				}
				
				connectionContainer.setVisibility(View.VISIBLE);
			}
		}
	}	

	/**
	 * Shows a long toast, replacing any toast this fragment is still showing.
	 */
	private void showMessage(String message){
		if (toast != null){
			toast.cancel();
		}
		
		toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Turns each comma-separated genre into its own link. For "Dramat, Komedia" the parts are
	 * "Dramat" and " Komedia"; after trimming, "Komedia" is found at index 8, so its span covers 8
	 * to 15.
	 */
	private void initGenreClickable(){
		String text = genres.getText().toString().trim();
		genres.setMovementMethod(LinkMovementMethod.getInstance());   
		// Setting the text as SPANNABLE makes getText return a Spannable, which the cast below
		// relies on. LinkMovementMethod lets the spans receive taps.
		genres.setText(text, TextView.BufferType.SPANNABLE);
		
		Spannable spans = (Spannable)genres.getText();   
		List<String> words = Arrays.asList(text.split(","));
		
		for (String word : words){
			word = word.trim();
			ClickableSpan clickableSpan = getClickableSpan(word);
			// indexOf returns the first occurrence of the word in the full text.
			int start = text.indexOf(word);
			int end = start+word.length();
			spans.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	/**
	 * Builds a span that looks up the tapped genre by title and opens VideoGenreActivity for it.
	 */
	private ClickableSpan getClickableSpan(final String word){
		return new ClickableSpan() {
			final String mWord;

			{
				mWord = word;
			}

			@Override
			public void onClick(View widget) {
				
				Genre genre = null;
				
				try {
					// Waits for the lookup's result. Any exception leaves genre null, and then the
					// tap does nothing.
					genre = new GetGenreByTitleTask().execute(mWord).get();
				} catch (Exception e){}				
				
				if (genre != null){
					Intent intent = new Intent(context, VideoGenreActivity.class);
					intent.putExtra("genre_id", genre.getId());
					// The title passed on has the video count appended, e.g. a genre "Komedia"
					// with 12 videos becomes "Komedia (12)".
					intent.putExtra("genre_title", genre.getTitle() + " (" + genre.getVideosCount() + ")");
					intent.putExtra("genre_videos_count", genre.getVideosCount());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
					context.startActivity(intent);
				}
	        }

			@Override
		    public void updateDrawState(TextPaint ds) {
		        super.updateDrawState(ds);
		    }
		};		
	}
	
	/**
	 * Posts a comment for videos_id and, on success, shows it at the top of the list without
	 * reloading comments.
	 */
	public class AddCommentTask extends AsyncTask<Void, Void, Boolean> {	
		private int videos_id = 0;
		private String body = null;
		
		public AddCommentTask(int videos_id, String body){
			this.videos_id = videos_id;
			this.body = body;
		}
	
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean response = false;
			try {
				// Any exception counts as failure, so result is false and the error toast is
				// shown.
				response = new Comment().add(videos_id, 0, 0, body);
			} catch (Exception e){}
			
			return response;
		}
	
		@Override
		protected void onPostExecute(Boolean result) {			
			super.onPostExecute(result);
			
			if (result){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // Inflated without a parent, because it is added to commentList by hand below.
		        View layout = inflater.inflate(R.layout.list_comment, null);
		        TextView loginView = (TextView)layout.findViewById(R.id.comment_login);
		        TextView contentView = (TextView)layout.findViewById(R.id.comment_content);
		        TextView createdView = (TextView)layout.findViewById(R.id.comment_created);
		        
		        // Local placeholder values for author and time stand in until the comments are
		        // reloaded from the server.
		        loginView.setText("anonim");
		        contentView.setText(body);
		        createdView.setText("1 sekunde temu");
		        newCommentContent.setText("");
		        
		        // Restarts the 30-second throttle from the moment the server confirmed the
		        // comment.
		        lastCommentTime = System.currentTimeMillis();
				newCommentTime = lastCommentTime + 30000;
		        
		        // Index 0 puts the new comment above the existing ones.
		        commentList.addView(layout, 0);
			}
			else {
				showMessage("Wystąpil problem podczas dodawnia komentarza. Spróbuj ponownie lub sprawdź połączenie z Internetem");
			}
		}
	}

    /**
     * Asks which of two parts to play and then runs the same link lookup as the play buttons, with
     * the chosen part.
     */
    private void showPartsPopup(){
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        final CharSequence[] parts = {"Część 1", "Część 2"};

        adb.setInverseBackgroundForced(false);
        adb.setTitle("Wybierz część");

        adb.setItems(parts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The item index is zero-based, so the first item gives part 1 and the second part
                // 2.
                int part = which + 1;

                if (Internet.isOnline(context)){
                    if (id != 0){
                        String prefQuality = "240p";
                        if (Screen.getWidth(context) >= 720){
                            prefQuality = "360p";
                        }

                        String fileLink = "";
                        getFileLinkTask = new GetFileLinkTask(id, 0, prefQuality, part);

                        try {
                            fileLink = getFileLinkTask.execute().get();
                        } catch (Exception e){}

                                if (!TextUtils.isEmpty(fileLink)){
                                    Intent intent = new Intent(context, MisavoActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("fileLink", fileLink);
                                    intent.putExtra("videos_id", id);
                                    intent.putExtra("episodes_id", 0);
                                    context.startActivity(intent);
                                }
                                else {
                                    showMessage("Wystąpił błąd podczas komunikacji serwerem lub połaczenie Internetowe zostało zerwane. Spróbuj ponownie.");
                                }
                    }
                }
                else {
                    showMessage("Wystąpił problem z Twoim połączeniem internetowym. Sprawdź połączenie z Internetem i spróbuj ponownie");
                }

            }
        });
        // Cancel only closes the dialog; nothing is played.
        adb.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        adb.show();
    }

}
