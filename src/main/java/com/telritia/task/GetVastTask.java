/*
 * Loads the VAST ad list for a video and episode in the background and hands it back as the task
 * result.
 */
package com.telritia.task;

import android.os.AsyncTask;

import com.telritia.player.model.Vast;

import java.util.ArrayList;

public class GetVastTask extends AsyncTask<Void, Void, ArrayList<Vast>> {

    private int videos_id;
    private int episodes_id;

    public GetVastTask(int videos_id, int episodes_id) {
        this.videos_id = videos_id;
        this.episodes_id = episodes_id;
    }

    @Override
    protected ArrayList<Vast> doInBackground(Void... params) {
        ArrayList<Vast> vastList = null;

        // Any exception is swallowed, so a failed load yields null rather than an empty list.
        try {
            vastList = new Vast().getVast(this.videos_id, this.episodes_id);
        } catch (Exception e) {}

        return vastList;
    }
}
