/*
 * Validates a registration form and submits it through RegisterUserTask off the main thread. The
 * click handler checks the fields in a fixed order and stops at the first failure with a toast.
 * Only when every check passes does it close the keyboard, map the selected radio button to a
 * gender string, hash the trimmed password with StringHelper.md5 and start the task. The task
 * calls User.register and shows the server's message without leaving the screen.
 */
package com.telritia.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telritia.R;
import com.telritia.model.User;
import com.telritia.utils.StringHelper;

import java.util.regex.Pattern;

public class UserRegisterFragment extends Fragment {

    private ActionBar actionBar;
    private static final String TAG = "UserRegisterFragment";
    private Context context = null;

    private RegisterUserTask registerUserTask;
    private ProgressBar preloader;
    private Button submit;
    private EditText login;
    private EditText password;
    private EditText password2;
    private EditText email;
    private RadioGroup gender;
    private Toast toast;

    public UserRegisterFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        if(context == null) context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_register, container, false);
        actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Rejestracja");
        actionBar.show();

        preloader = (ProgressBar)rootView.findViewById(R.id.preloader);
        login = (EditText)rootView.findViewById(R.id.login);
        password = (EditText)rootView.findViewById(R.id.password);
        password2 = (EditText)rootView.findViewById(R.id.password_repeat);
        email = (EditText)rootView.findViewById(R.id.email);
        gender = (RadioGroup)rootView.findViewById(R.id.gender);
        submit = (Button)rootView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays true only if no branch of the else-if chain below rejects the input.
                boolean success = true;
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                int genderChecked = gender.getCheckedRadioButtonId();

                // Checks run in order and only the first failure is reported; for example, a login
                // of "ab" (2 characters) fails here, and the password, email and gender are not
                // examined until it is fixed.
                if(TextUtils.isEmpty(login.getText().toString().trim())
                    || login.getText().toString().trim().length() < 3) {

                    showMessage("Nazwa użytkownika musi składać się z minimum 3 znaków!");
                    success = false;
                } else if(TextUtils.isEmpty(password.getText().toString().trim())
                    || password.getText().toString().trim().length() < 6) {

                    showMessage("Hasło musi składać się z minimum 6 znaków!");
                    success = false;
                } else if(TextUtils.isEmpty(password2.getText().toString().trim())
                    || (!password2.getText().toString().trim().equals(password.getText().toString().trim()))) {

                    showMessage("Hasła nie pasują do siebie!");
                    success = false;
                } else if(TextUtils.isEmpty(email.getText().toString().trim())
                    || !emailPattern.matcher(email.getText().toString().trim()).matches()) {

                    showMessage("Podany email jest niepoprawny!");
                    success = false;
                } else if(genderChecked == -1) {
                    showMessage("Wybierz płeć");
                    success = false;
                }

                if(success) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is closed for every field only after all checks have passed.
                    imm.hideSoftInputFromWindow(login.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(password2.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(email.getWindowToken(), 0);

                    String genderText;
                    // Any checked button other than R.id.male is sent as female.
                    if(genderChecked == R.id.male) {
                        genderText = "male";
                    } else {
                        genderText = "female";
                    }

                    // As in the login screen, only the md5 result of the trimmed password reaches
                    // the task.
                    String passwordMd5 = StringHelper.md5(password.getText().toString().trim());
                    registerUserTask = new RegisterUserTask(
                        login.getText().toString().trim(),
                        passwordMd5,
                        email.getText().toString().trim(),
                        genderText
                    );
                    registerUserTask.execute();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask skips
        // onPostExecute, so no toast or view update follows destruction.
        if(registerUserTask != null) registerUserTask.cancel(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showMessage(String message) {
        // Cancels the toast still showing so a new message replaces it at once.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    private class RegisterUserTask extends AsyncTask<Void, Void, Boolean> {

        private String login;
        private String password;
        private String email;
        private String gender;
        /**
         * Set by doInBackground and read in onPostExecute, which runs after it on the main thread.
         */
        private User.UserResponse userResponse;

        public RegisterUserTask(String login, String password, String email, String gender) {
            this.login = login;
            this.password = password;
            this.email = email;
            this.gender = gender;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            preloader.setVisibility(View.VISIBLE);
        }

        protected Boolean doInBackground(Void... voids) {
            try {
                User user = new User(context);
                userResponse = user.register(login, password, email, gender);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A thrown exception or an absent response gives false; otherwise the response's
            // success flag is returned.
            return (userResponse == null) ? false : userResponse.success;
        }

        /**
         * Success and failure are handled alike: the server message, if any, is shown and the
         * preloader is hidden, while the form stays on screen with its contents.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if(userResponse != null) showMessage(userResponse.message);
            preloader.setVisibility(View.GONE);
        }
    }
}
