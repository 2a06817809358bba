/*
 * Fetches the link for one part of a video or episode in a given quality off the UI thread and
 * hands it back as the task result.
 */
package com.telritia.task;

import android.os.AsyncTask;

import com.telritia.model.File;

public class GetFileLinkTask extends AsyncTask<Void, Void, String> {

    private int videos_id;
    private int episodes_id;
    private String quality;
    private int part;

    public GetFileLinkTask(int videos_id, int episodes_id, String quality, int part) {
        this.videos_id = videos_id;
        this.episodes_id = episodes_id;
        this.quality = quality;
        this.part = part;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays null when the lookup throws, so code reading the result must expect null.
        String url = null;

        try {
            url = new File().getFileLink(this.videos_id, this.episodes_id, this.quality, this.part);
        } catch (Exception e) {}

        return url;
    }

}
