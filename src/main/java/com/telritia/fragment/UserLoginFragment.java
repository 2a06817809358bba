/*
 * Collects a user name and password, checks that neither is blank and logs in through
 * LoginUserTask off the main thread. The click handler trims both fields, passes the password
 * through StringHelper.md5 and hands both to the task. The task calls User.login, shows the
 * server's message in a toast and, on success, opens MainActivity. The preloader stays visible for
 * the whole request, and onDestroy cancels any task still running.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telritia.MainActivity;
import com.telritia.R;
import com.telritia.model.User;
import com.telritia.utils.StringHelper;

public class UserLoginFragment extends Fragment {

    private ActionBar actionBar;
    private static final String TAG = "UserLoginFragment";
    private Context context = null;

    private LoginUserTask loginUserTask;
    private ProgressBar preloader;
    private Button submit;
    private EditText login;
    private EditText password;
    private Toast toast;

    public UserLoginFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        if(context == null) context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_login, container, false);
        actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.user_login_actionbar);
        actionBar.show();

        preloader = (ProgressBar)rootView.findViewById(R.id.preloader);
        login = (EditText)rootView.findViewById(R.id.login);
        password = (EditText)rootView.findViewById(R.id.password);
        submit = (Button)rootView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked after trimming, so input made only of spaces counts as
                // empty and only a toast is shown.
                if(TextUtils.isEmpty(login.getText().toString().trim())
                    || TextUtils.isEmpty(password.getText().toString().trim())) {

                    showMessage("Uzupełnij wszystkie pola!");
                } else {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(login.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

                    // The task receives only the trimmed login and the md5 result of the trimmed
                    // password, never the raw password text.
                    String passwordMd5 = StringHelper.md5(password.getText().toString().trim());
                    loginUserTask = new LoginUserTask(
                        login.getText().toString().trim(),
                        passwordMd5
                    );
                    loginUserTask.execute();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) may interrupt the worker thread; a cancelled AsyncTask does not call
        // onPostExecute, so no view is touched after destruction.
        if(loginUserTask != null) loginUserTask.cancel(true);
    }

    private void showMessage(String message) {
        // Cancelling the previous toast makes a new message replace the old one instead of queuing
        // behind it.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    private class LoginUserTask extends AsyncTask<Void, Void, Boolean> {

        private String login;
        private String password;
        private User.UserResponse userResponse;

        public LoginUserTask(String login, String password) {
            this.login = login;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            preloader.setVisibility(View.VISIBLE);
        }

        protected Boolean doInBackground(Void... voids) {
            try {
                User user = new User(context);
                userResponse = user.login(login, password);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A thrown exception or a missing response yields false, so the result is true only
            // when the response reports success.
            return (userResponse == null) ? false : userResponse.success;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if(result) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ACTIVITY_NEW_TASK is required because context is the application context,
                // not an activity; CLEAR_TOP removes activities above an existing MainActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            // The server message is shown on both success and failure; when the call threw and no
            // response exists, only the preloader is hidden.
            if(userResponse != null) showMessage(userResponse.message);
            preloader.setVisibility(View.GONE);
        }
    }
}
