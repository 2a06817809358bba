/*
 * Handles the app user: it finds an e-mail address among the device's accounts, stores it through
 * UserOrm, and calls the remote API through ApiHandler to register and log in. register and login
 * turn a JSON reply carrying "status" and "message" into an inner UserResponse. A successful login
 * also adds a device account of type "com.telritia", which getAccounts reads back later.
 * ApiException and JSONException are caught, so callers get false or null instead of an exception.
 * The Context given to the constructor is reused for every AccountManager, resource and UserOrm
 * call.
 */
package com.telritia.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.telritia.ApiException;
import com.telritia.ApiHandler;
import com.telritia.model.orm.UserOrm;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private int id;

    private String login, email, avatar;

    private ApiHandler api;

    private Context context;

    private static final String TAG = "UserModel";


    public User(Context context) {
        this.context = context;
        api = new ApiHandler();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Ignores the field set by setEmail and scans the device accounts again on every call, so the
     * result follows the accounts present at that moment.
     */
    public String getEmail() {
        return this.getPhoneEmail();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCount() {
        return UserOrm.getCount(this.context);
    }

    /**
     * Returns true as soon as a non-empty address was handed to UserOrm.insert; nothing about the
     * insert itself is checked.
     */
    public boolean savePhoneEmail() {
        boolean ret = false;
        String mailAddress = this.getPhoneEmail();

        if(!TextUtils.isEmpty(mailAddress)) {
            UserOrm.insert(this.context, mailAddress);

            ret = true;
        }

        return ret;
    }

    /**
     * Never returns null: with no matching account name the result is the empty string. With three
     * accounts where only the first and third names match the pattern, the third name is returned.
     */
    public String getPhoneEmail() {
        String mailAddress = "";

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager amanager = AccountManager.get(this.context);
        Account[] accounts = amanager.getAccounts();

        // the last account name that looks like an e-mail address wins
        for(Account account : accounts) {
            if (emailPattern.matcher(account.name).matches())
                mailAddress = account.name;
        }

        return mailAddress;
    }

    /**
     * Register email user
     */
    public boolean registerUser(String email) {
        // Succeeds only on a status of "ok", while register and login test for "success" and
        // "error".
        boolean ret 			= false;
        JSONObject jsonObj	= null;

        try {
            jsonObj = this.api.getJSONObject("registerUser", email);
        } catch (ApiException e) {}

        // checks json object not return null
        if (jsonObj != null && jsonObj instanceof JSONObject) {

            try {

                // getString throws when "status" is missing; the catch below then leaves ret
                // false.
                if (jsonObj.getString("status").equals("ok"))
                    ret = true;

            } catch (JSONException e) {}
        }

        return ret;
    }

    /**
     * Returns null when the call fails, the reply is null, or "status" or "message" is missing;
     * besides the four fields it sends the device locale taken from the resource Configuration.
     */
    public UserResponse register(String login, String password, String email, String gender) {
        UserResponse ret 		= null;
        JSONObject jsonObj 	= null;

        try {
            Resources res = this.context.getResources();
            Configuration conf = res.getConfiguration();
            Locale locale = conf.locale;

            jsonObj = this.api.getJSONObject("register", login, password, email, gender, locale);
        } catch (Exception e) {}

        if(jsonObj != null && jsonObj instanceof JSONObject) {

            try {
                String status   = "";
                String message  = "";

                if(jsonObj.has("status") && jsonObj.has("message")) {
                    status      = jsonObj.getString("status");
                    message     = jsonObj.getString("message");

                    // The response exists before the status is examined, so a status other than
                    // "error" or "success" yields success false and a null message.
                    ret = this.new UserResponse();
                    if(status.equals("error")) {
                        ret.success     = false;
                        ret.message     = message;
                    } else if(status.equals("success")) {
                        ret.success     = true;
                        ret.message     = message;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * On status "success" the login and password are also stored as a device account of type
     * "com.telritia". Returns null under the same conditions as register.
     */
    public UserResponse login(String login, String password) {
        UserResponse ret 		= null;
        JSONObject jsonObj 	= null;

        try {
            jsonObj = this.api.getJSONObject("login", login, password);
        } catch (ApiException e) {}

        if(jsonObj != null && jsonObj instanceof JSONObject) {

            try {
                String status   = "";
                String message  = "";

                if(jsonObj.has("status") && jsonObj.has("message")) {
                    status      = jsonObj.getString("status");
                    message     = jsonObj.getString("message");

                    ret = this.new UserResponse();
                    if(status.equals("error")) {
                        ret.success     = false;
                        ret.message     = message;
                    } else if(status.equals("success")) {
                        ret.success     = true;
                        ret.message     = message;
                        // add account
                        AccountManager accountManager 	= AccountManager.get(this.context);
                        // The account type here is the one getAccounts filters on; the password is
                        // stored with the account and no extra user data bundle is passed.
                        Account account 				= new Account(login, "com.telritia");
                        accountManager.addAccountExplicitly(account, password, null);
                    }

                    // Logged for every reply that has both keys, including an unknown status.
                    Log.d(TAG, "userResponse " + ret.success + "; " + ret.message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Returns null, not an empty array, when no "com.telritia" account is present.
     */
    public Account[] getAccounts() {
        AccountManager accountManager = AccountManager.get(this.context);
        Account[] accountList         = accountManager.getAccountsByType("com.telritia");

        // An empty result becomes null, so callers must null-check rather than test the length.
        return (accountList.length > 0) ? accountList : null;
    }

    /**
     * Inner non-static class, so each instance is tied to a User and is created with this.new.
     */
    public class UserResponse {
        public boolean success;
        public String message;
    }
}
