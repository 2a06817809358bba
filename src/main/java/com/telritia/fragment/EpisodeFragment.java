/*
 * Shows one episode: its title and screenshot from the launching intent, a play button, the
 * comment list and a form for a new comment. onCreateView reads the ids from the intent extras,
 * and the handlers and tasks use them after that. It then starts GetComments, whose rows are added
 * below one another in commentList. Tapping play waits on GetFileLinkTask for a link and opens
 * MisavoActivity with it. Posting a comment waits on AddComment. Only on success does it put the
 * row at the top and start a 30-second wait before the next post.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritia.ImageLoader;
import com.telritia.R;
import com.telritia.model.Comment;
import com.telritia.player.MisavoActivity;
import com.telritia.task.GetFileLinkTask;
import com.telritia.utils.Internet;
import com.telritia.utils.Screen;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpisodeFragment extends Fragment {
	
	private ActionBar actionBar;
	/**
	 * id and episodes_id are both read from the "id" extra. All the ids stay 0 when the intent has
	 * no extras.
	 */
	private int id, videos_id, episodes_id;
	private int partners_id;
	private ImageView screenshot, screenshotPlay;
	private ImageView rating_1, rating_2, rating_3, rating_4, rating_5;
	private TextView voteText;
	private TextView title, desc;
	private LinearLayout commentList;
		
	private int duration;
	
	private EditText newCommentContent;
	private Button newCommentSubmit;
	
	private Context context = null;
	private Toast toast;
	
	/**
	 * Time in milliseconds of the last successful post, and the earliest time the next post is
	 * allowed. Both are 0 until the first success.
	 */
	private long lastCommentAdd = 0;
	private long newCommentAdd = 0;
	
	private GetFileLinkTask getFileLinkTask = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps these fields, including the comment timestamps, when the
		// activity is recreated on a configuration change.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		   
		if(context==null) {
			// The application context is stored rather than the activity, so it does not refer to
			// an activity that has been destroyed.
			context = getActivity().getApplicationContext();
		}
	    	   
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.fragment_episode_view, container, false);
				
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);		
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.episode_actionbar);			
		actionBar.show();
		
		screenshot = (ImageView) rootView.findViewById(R.id.episode_view_screenshot);		
		
		rating_1 = (ImageView) rootView.findViewById(R.id.episode_view_rating_1);
		rating_2 = (ImageView) rootView.findViewById(R.id.episode_view_rating_2);
		rating_3 = (ImageView) rootView.findViewById(R.id.episode_view_rating_3);
		rating_4 = (ImageView) rootView.findViewById(R.id.episode_view_rating_4);
		rating_5 = (ImageView) rootView.findViewById(R.id.episode_view_rating_5);
		voteText = (TextView) rootView.findViewById(R.id.episode_view_vote_text);
		
		title = (TextView) rootView.findViewById(R.id.episode_view_title);
		desc = (TextView) rootView.findViewById(R.id.episode_view_desc);
		screenshotPlay = (ImageView) rootView.findViewById(R.id.episode_view_screenshot_play);
		
		Intent intent = getActivity().getIntent();
	    Bundle bundle = intent.getExtras();
	    if(bundle != null) {	          
	        id = bundle.getInt("id"); 
	        videos_id = bundle.getInt("videos_id");  
	        episodes_id = bundle.getInt("id");
	        partners_id = bundle.getInt("partners_id");	        
	        duration = bundle.getInt("duration");
	        
	        title.setText(bundle.getString("title"));		         
	        ImageLoader imageLoader = new ImageLoader(getActivity().getApplicationContext());
	        imageLoader.setThumb(R.drawable.episode_nothumb);
	        imageLoader.DisplayImage(bundle.getString("screenshot"), screenshot);	       	
	    }
	    	    
	    commentList = (LinearLayout) rootView.findViewById(R.id.episode_view_comments);
		
		screenshotPlay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				
				if(getFileLinkTask!=null){
					// Cancels any earlier link lookup before a new one starts.
					getFileLinkTask.cancel(true);
				}
														
				// jeżeli jest aktywne połączenie
				if(Internet.isOnline(context)){
					
					// Without a positive videos_id, for example when there were no extras, the tap
					// does nothing and shows no message.
					if(videos_id>0){						
						// Defaults to 240p. A screen width of 1080 passes the 720 check below and
						// gets 360p, while a width of 480 keeps 240p.
						String quality = "240p";
						// jeżeli urządzenie ma ekran szerszy lub równy 720 pikseli
						if(Screen.getWidth(context)>=720) {
							quality="360p";
						} 
						
						String fileLink = "";
						getFileLinkTask = new GetFileLinkTask(videos_id, episodes_id, quality, 1);
						try {
							// execute().get() blocks until the link task finishes. Any exception
							// leaves fileLink empty, which leads to the error message below.
							fileLink = getFileLinkTask.execute().get();
						} catch (Exception e) {}
						
						if(!TextUtils.isEmpty(fileLink)){
							
							Intent videoPlayer = new Intent(context,MisavoActivity.class); 
							// The activity is started from the application context, and Android
							// accepts that only with FLAG_ACTIVITY_NEW_TASK.
							videoPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							videoPlayer.putExtra("fileLink", fileLink);	
							videoPlayer.putExtra("videos_id", videos_id);
							videoPlayer.putExtra("episodes_id", episodes_id);	
							context.startActivity(videoPlayer);
														
						} else {
							showMessage("Wystąpił błąd podczas komunikacji serwerem lub połaczenie Internetowe zostało zerwane. Spróbuj ponownie.");
						}
															
					}
					
				} else {
					showMessage("Wystąpił problem z Twoim połączeniem internetowym. Sprawdź połączenie z Internetem i spróbuj ponownie");
				}
			}
   			
   		});
		
		newCommentContent = (EditText) rootView.findViewById(R.id.new_comment_content);
		newCommentSubmit = (Button) rootView.findViewById(R.id.new_comment_submit);
   		
		// When either form view is missing from the inflated layout, no submit handler is
		// attached.
		if(newCommentContent!=null && newCommentSubmit!=null) {
			newCommentSubmit.setOnClickListener(new View.OnClickListener(){

	   			@Override
	   			public void onClick(View v) {		    				
	   				
	   				String comment = newCommentContent.getText().toString();
	   				comment = comment.trim();
	   				
	   				// jeśli pole komentarza nie jest puste oraz zawiera co najmniej 3 znaki
	   				if(!TextUtils.isEmpty(comment) && comment.length()>=3){
	   					
	   					// A post is refused when one has already succeeded and the 30-second wait
	   					// has not passed. Example: a success at 1,000,000 ms sets newCommentAdd to
	   					// 1,030,000. A tap at 1,020,000 is refused and a tap at 1,030,000 is
	   					// allowed. Before the first success lastCommentAdd is 0, so any post goes
	   					// ahead.
	   					if(lastCommentAdd!=0 && !(newCommentAdd>0 && newCommentAdd<=System.currentTimeMillis())) {
	   						
	   						if(toast!=null){
			   					toast.cancel();
			   				}	
			   				
			   				toast = Toast.makeText(getActivity(), "Hola! Dodajesz komentarze zbyt szybko. Odczekaj chwilę aby napisać kolejny!", Toast.LENGTH_LONG); 
			   			    toast.show();  
	   					} else {
	   						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	   		   				imm.hideSoftInputFromWindow(newCommentContent.getWindowToken(),0);
	   		   	   				
	   		   				// tworzymy nowy wiersz z dodawanym komentarzem
	   		   				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   		   	   			// The row is built before posting but added to the list only if the
	   		   	   			// post succeeds.
	   		   	   			View view = inflater.inflate(R.layout.list_comment, null);
	   		   	   		
	   		   	   			TextView vLogin = (TextView) view.findViewById(R.id.comment_login);
	   		   	   			TextView vContent = (TextView) view.findViewById(R.id.comment_content);
	   		   	   			TextView vCreated = (TextView) view.findViewById(R.id.comment_created);
	   		   	   			
	   		   	   			// The row shows a fixed login and age text here; it is not reloaded
	   		   	   			// from the server after posting.
	   		   	   			String login = "anonim";    			
	   		   	   			vLogin.setText(login);
	   		   	   			vContent.setText(comment);
	   		   	   			vCreated.setText("1 sekunde temu");
	   		   	   			
	   		   	   			// Dodajemy komentarz 
	   		   	   			boolean added = false;
	   		   	   			try {
	   		   	   				// Waits for the post to finish. The row is inserted and the limit starts
	   		   	   				// only when the post succeeded.
	   		   	   				added = new AddComment(videos_id, id, comment).execute().get();
	   		   	   			} catch (Exception e) {}
	   		   	   			
	   		   	   			if(added){
	   		   	   				// Index 0 puts the new comment above the loaded ones, which
	   		   	   				// GetComments adds at the end.
	   		   	   				commentList.addView(view, 0);
	   		   	   				newCommentContent.setText("");
	   		   	   				
	   		   	   				lastCommentAdd = System.currentTimeMillis();
	   		   	   				// A failed post leaves both timestamps unchanged, so the user can
	   		   	   				// retry at once.
	   		   	   				newCommentAdd = lastCommentAdd + (30*1000);
	   		   	   			} else {
	   		   	   				showMessage("Wystąpil problem podczas dodawnia komentarza. Spróbuj ponownie lub sprawdź połączenie z Internetem");
	   		   	   			}
	   					}
			   	   					
	   				} else {		   					
		   				if(toast!=null){
		   					toast.cancel();
		   				}	
		   				toast = Toast.makeText(getActivity(), "Komentarz musi zawierać minimum 3 znaki!", Toast.LENGTH_LONG); 
		   			    toast.show();  
	   				}
	   				
							
				}
			});	
		}
		
		
		new GetComments().execute();
		
		return rootView;
		
	}
	
	/**
	 * Cancels the toast currently shown so that the new message replaces it instead of waiting in
	 * line behind it.
	 */
	private void showMessage(String message){
		if(toast!=null){
			toast.cancel();
		}	
		
		toast = Toast.makeText(context, message, Toast.LENGTH_LONG); 
	    toast.show();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
	    switch (item.getItemId()) {	               
	        case android.R.id.home:           
	            // Home closes the activity and returns true to mark the item as handled; other
	            // items go to the superclass.
	            getActivity().finish();
	            result = true;
	            break;
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
	    }
	             
	    return result;
	}
	
	private void setVoteText(int rating) {
		// Puts the given rating into the thank-you text; setVotedText below puts it into the
		// already-rated text.
		voteText.setText("Twój głos ("+rating+") został dodany! Dziękujemy!");
	}
	
	private void setVotedText(int rating) {
		voteText.setText("Ten materiał oceniłęś na "+rating);
	}
	
	/*
	 *  Pobranie listy komentarzy dla danego obiektu
	 */
	
	private class GetComments extends AsyncTask<Void, Void, ArrayList<Comment>> {

		@Override
		protected ArrayList<Comment> doInBackground(Void... params) {
			ArrayList<Comment> comments = null;
			
			// The empty list is replaced by the lookup result. If the lookup throws, the empty
			// list is returned and no rows are added, and a null result also adds nothing.
			try {
				comments = new ArrayList<Comment>();
				comments = new Comment().getByVideosId(videos_id, id);
			} catch( Exception e) {}
			
			return comments;	
		}

		@Override
		protected void onPostExecute(ArrayList<Comment> result) {
			super.onPostExecute(result);

			if(result!=null){
				

				// lista komentarzy
				for(int i=0 ; i<result.size() ; i++) {
					// Each comment gets its own inflated row, built with the stored application
					// context.
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.list_comment, null);
							
					ImageView vAvatar = (ImageView) view.findViewById(R.id.comment_avatar);
					TextView vLogin = (TextView) view.findViewById(R.id.comment_login);
					TextView vContent = (TextView) view.findViewById(R.id.comment_content);
					TextView vCreated = (TextView) view.findViewById(R.id.comment_created);
					
					vLogin.setText(result.get(i).getLogin());	
					vContent.setText(result.get(i).getContent());
					vCreated.setText(result.get(i).getCreated());	
										
					if(!TextUtils.isEmpty(result.get(i).getAvatar())) {
						
						// If the avatar text contains "http" anywhere, it is used as a full URL.
						// Otherwise it counts as a relative path and is put after the site
						// address, so "/img/a.png" becomes a path on that site.
						Pattern pattern = Pattern.compile("(http)");
						Matcher matcher = pattern.matcher(result.get(i).getAvatar());

						String url;
						if(matcher.find()){
							url = result.get(i).getAvatar();
						} else {
							// względna ścieżka awatara - dopisujemy adres serwisu
							url = "http://videoportal.example" + result.get(i).getAvatar();
						}
						
						// A new ImageLoader is created for each avatar row, using the activity.
						ImageLoader imageLoader = new ImageLoader(getActivity());			
						imageLoader.DisplayImage(url, vAvatar);
				
					} else {
						// A null or empty avatar falls back to the bundled default image.
						vAvatar.setImageResource(R.drawable.avatar);
					}					

					// Rows are added at the end in the order the list returns them.
					commentList.addView(view);												
				}
			}

		}
	}
	
	/**
	 * Posts a comment body for the given video and episode. The result is true only when the
	 * server accepted it; an exception counts as a failed post.
	 */
	private class AddComment extends AsyncTask<Void, Void, Boolean> {
		/**
		 * These fields hold the values given at construction and hide the fragment's fields of the
		 * same names. The caller passes the fragment's id as episodes_id.
		 */
		int videos_id, episodes_id;
		String body;
		
		public AddComment(int videos_id, int episodes_id, String body) {
			this.videos_id = videos_id;
			this.episodes_id = episodes_id;
			this.body = body;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			boolean result = false;

			try {
				// The result is whatever add returns for these ids and body, with 0 as its third
				// argument.
				result = new Comment().add(videos_id, episodes_id, 0, body);
			} catch (Exception e) {}
			
			return result;
		}	
	}
	
	private class GetFileTask extends AsyncTask<String, Void, String> {
		int videos_id, episodes_id;
		
		public GetFileTask(int videos_id, int episodes_id){
			this.videos_id = videos_id;
			this.episodes_id = episodes_id;
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns null for any parameters; the constructor only stores the two ids.
			return null;
		}
		
	}
}
