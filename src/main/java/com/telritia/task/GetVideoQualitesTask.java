/*
 * Fetches the file qualities of a video or episode in the background, passing the filename2 flag
 * through unchanged to File.getQualities.
 */
package com.telritia.task;

import android.os.AsyncTask;

import com.telritia.model.File;

import java.util.ArrayList;

public class GetVideoQualitesTask extends AsyncTask<Void, Void, ArrayList<File>> {

	private int videos_id;
	private int episodes_id;
	private boolean filename2;
	
	public GetVideoQualitesTask(int videos_id, int episodes_id, boolean filename2) {
		this.videos_id   = videos_id;
		this.episodes_id = episodes_id;
		this.filename2   = filename2;
	}
	
	@Override
	protected ArrayList<File> doInBackground(Void... params) {		
		ArrayList<File> files = null;
		
		// Any exception is swallowed and leaves files null, so a failed lookup yields null rather
		// than an empty list.
		try {
			files = new File().getQualities(this.videos_id, this.episodes_id, this.filename2);
		} catch (Exception e) {}
		
		return files;
	}

}
