/*
 * Inflates fragment_user_watch and, while building that view, sets up the host activity's support
 * action bar: home button enabled, a fixed title, and shown.
 */
package com.telritia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telritia.R;

public class UserWatchFragment extends Fragment {

    private ActionBar actionBar;

    public UserWatchFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager; the container only
        // supplies layout parameters.
        View rootView = inflater.inflate(R.layout.fragment_user_watch, container, false);
        // The cast requires the host to be an ActionBarActivity; any other host throws
        // ClassCastException here.
        actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Obejrzane");
        actionBar.show();

        return rootView;
    }
}
