/*
 * Shows a contact form with name, e-mail and message fields, checks the input and posts it to the
 * API in the background. The submit click checks the trimmed fields and starts Send. It then
 * blocks on Send's result to show a success or error toast and closes the activity on success.
 * Send reads the three fields itself and reports true only for an "ok" reply. onCreate stores the
 * application context that the toasts and the account lookup in onCreateView use.
 */
package com.telritia.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telritia.ApiException;
import com.telritia.ApiHandler;
import com.telritia.R;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment{	
	private ActionBar actionBar;
	private Context context;
	private Toast toast;
	
	private EditText fullName;
    private EditText email;
    private EditText body;
	private Button submit;
	private ProgressBar progress;
	/**
	 * Holds the last send started, so the home button can cancel it.
	 */
	private Send sendTask;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contact, container, false);
		
		// The cast requires the host activity to be an ActionBarActivity; any other host throws
		// ClassCastException here.
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);		
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.contact);
		actionBar.show();
	     
		fullName = (EditText) rootView.findViewById(R.id.contact_full_name);
		email = (EditText) rootView.findViewById(R.id.contact_email);
		body = (EditText) rootView.findViewById(R.id.contact_body);
		submit = (Button) rootView.findViewById(R.id.contact_submit);
		progress = (ProgressBar) rootView.findViewById(R.id.contact_progress);
		
		// Jeżeli na urządzeniu znajduje się konto z adresem e-mail, podpowiadamy go
		if(this.getUserEmail()!=null){
			email.setText(this.getUserEmail());
		}
		
		submit.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View view) {						
						
				// Each of the three fields may hold the focus, so the keyboard is hidden for all
				// of them.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(fullName.getWindowToken(),0);
				imm.hideSoftInputFromWindow(email.getWindowToken(),0);
				imm.hideSoftInputFromWindow(body.getWindowToken(),0);
				
				String fn = fullName.getText().toString().trim();
				String em = email.getText().toString().trim();
				String bd = body.getText().toString().trim();
												
				// Checks run in order: all fields filled, then e-mail format, then body length.
				// The first one that fails decides which toast is shown. The texts are checked
				// trimmed, so whitespace alone does not count as filled.
				if(!TextUtils.isEmpty(fn) && !TextUtils.isEmpty(em) && !TextUtils.isEmpty(bd)) {
					
					// matches() requires the whole trimmed text to fit the e-mail pattern, not
					// just a part of it.
					Pattern pattern = Patterns.EMAIL_ADDRESS;
					if(pattern.matcher(em).matches()){
												
						// At least 10 characters, not counting leading and trailing spaces.
						if(bd.length()>=10) {
							
							progress.setVisibility(View.VISIBLE);
												
							// A new task is built on every send because an AsyncTask instance can
							// run only once.
							sendTask = new Send();
					        sendTask.execute();
							
							try {		
								// get() blocks here until doInBackground returns, and the Boolean
								// is unboxed for the comparison. An interruption, cancellation or
								// failure while waiting is caught below, and then no toast is
								// shown.
								if(sendTask.get()==true) {
									toast = Toast.makeText(context, "Twoja wiadomość została wysłana. Dziękujemy.", Toast.LENGTH_LONG); 
							        toast.show();
									getActivity().finish();  						
								} else {
									toast = Toast.makeText(context, "Wystąpił błąd podczas wysyłania wiadomości. Spróbuj ponownie.", Toast.LENGTH_LONG); 
						        	toast.show();  					    
								}
								
							} catch (Exception e) {}
							

						}  else {			
							 toast = Toast.makeText(context, "Twoja wiadomość jest zbyt krótka!", Toast.LENGTH_LONG); 
						     toast.show(); 
						}
							
					} else {
						 toast = Toast.makeText(context, "Podany adres e-mail jest nieprawidłowy!", Toast.LENGTH_LONG); 
					     toast.show(); 
					}
						
				} else {				
					 toast = Toast.makeText(context, "Uzupełnij wszystkie pola!", Toast.LENGTH_LONG); 
				     toast.show(); 
				} 
				
				
				// This listener is set inside the click handler, so the keyboard action on the
				// body field only validates and sends after submit has been tapped once. Each tap
				// sets a new listener in place of the old one.
				body.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
				    public boolean onEditorAction(TextView v, int actionId,
				            KeyEvent event) {
				    	
				    	// Runs the same three checks in the same order as the submit click,
				    	// reading the fields directly.
				    	if(!TextUtils.isEmpty(fullName.getText().toString().trim()) && !TextUtils.isEmpty(email.getText().toString().trim()) && !TextUtils.isEmpty(body.getText().toString().trim())) {
							
							Pattern pattern = Patterns.EMAIL_ADDRESS;
							if(pattern.matcher(email.getText().toString().trim()).matches()){
														
								if(body.getText().toString().trim().length()>=10) {
									
									progress.setVisibility(View.VISIBLE);
														
									sendTask = new Send();
							        sendTask.execute();
									
									try {		
										if(sendTask.get()==true) {
											toast = Toast.makeText(context, "Twoja wiadomość została wysłana. Dziękujemy.", Toast.LENGTH_LONG); 
									        toast.show();
											getActivity().finish();  						
										} else {
											toast = Toast.makeText(context, "Wystąpił błąd podczas wysyłania wiadomości. Spróbuj ponownie.", Toast.LENGTH_LONG); 
								        	toast.show();  					    
										}
										
									} catch (Exception e) {}
									

								}  else {			
									toast = Toast.makeText(context, "Twoja wiadomość jest zbyt krótka!", Toast.LENGTH_LONG); 
									toast.show(); 
								}
									
							} else {
								toast = Toast.makeText(context, "Podany adres e-mail jest nieprawidłowy!", Toast.LENGTH_LONG); 
								toast.show(); 
							}
								
						} else {				
							toast = Toast.makeText(context, "Uzupełnij wszystkie pola!", Toast.LENGTH_LONG); 
							toast.show(); 
						}
				    	// Returning false leaves the editor action unconsumed, so the default
				    	// handling still runs.
				    	return false;    	
		    	    }
		    	});	
			}				
			
		});   
		
		return rootView;
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setHasOptionsMenu(true);
        
        // onCreate runs before onCreateView, so this context is already set when onCreateView
        // calls getUserEmail and when the click handlers build toasts.
        context = getActivity().getApplicationContext();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Items other than home keep false, which leaves them unhandled here.
	    boolean result = false;
	    switch (item.getItemId()) {	     	       
	        case android.R.id.home:            
	        	if(sendTask!=null) {
	        		// cancel(true) may interrupt the send in progress; the activity is finished
	        		// either way.
	        		sendTask.cancel(true);
	        	}
	            getActivity().finish();
	            result = super.onOptionsItemSelected(item);
	            
	            break;
	    }
	             
	    return result;
	}
	
	/**
	 * Returns the name of the first device account whose whole name matches the e-mail pattern. It
	 * returns an empty string when no account matches or when there are none.
	 */
	private String getUserEmail(){
		
		String result = "";
		
		Pattern gmailPattern = Patterns.EMAIL_ADDRESS;
		
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccounts();
		for(Account account : accounts) {
			if(gmailPattern.matcher(account.name).matches()){
				result=account.name;
			    break;
			} 
				
		}	
		
		return result;
	}
	
	private class Send extends AsyncTask<Void,Void,Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				
		}
			
		@Override
		protected Boolean doInBackground(Void... params) {
					
			// Stays false unless the server reply reads "ok".
			Boolean result = false;
			
			ApiHandler api = new ApiHandler();
			JSONArray entityJson = null;
			
			// Name, e-mail and body are passed to the "contact" call in this order.
			Object[] values = new Object[3];			
			values[0] = fullName.getText().toString().trim();
			values[1] = email.getText().toString().trim();
			values[2] = body.getText().toString().trim();
				
			try {
				// An ApiException leaves entityJson null, which skips parsing so false is
				// returned.
				entityJson = api.getJSON("contact", values);
			} catch(ApiException e) {}
													
			if(entityJson != null) {
				
				try {
					// Only the first element of the reply array is read. A missing "response" key
					// or an empty array throws JSONException, and the result stays false.
					JSONObject jsonResponse = entityJson.getJSONObject(0);
					String response = jsonResponse.getString("response");
					if(response != null && response.equals("ok")) {
						result = true;
					} else {
						result = false;
					}
				} catch (JSONException e) {}

			}
			
			return result;
		}
			
		@Override
		protected void onPostExecute(Boolean result) {
			 
			super.onPostExecute(result);
			// Hides the spinner shown by the click handler; this runs on the UI thread after the
			// result is ready.
			progress.setVisibility(View.INVISIBLE);
				
		}
			
	}
		
	
	
}
