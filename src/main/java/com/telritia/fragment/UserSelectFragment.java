/*
 * Shows an account-selection screen: it inflates the layout, sets the action bar title, enables
 * the home button and looks up the users list view.
 */
package com.telritia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telritia.R;

public class UserSelectFragment extends Fragment {

    private ActionBar actionBar;
    private static final String TAG = "UserSelectFragment";
    private Context context = null;

    private ListView users;

    public UserSelectFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, like the other fragments in this package.
        setRetainInstance(true);

        if(context == null) context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_select, container, false);
        actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Wybierz konto");
        actionBar.show();

        // The list view is only looked up here; this class attaches no adapter or click listener
        // to it.
        users = (ListView)rootView.findViewById(R.id.users);

        return rootView;
    }
}
