/*
 * Looks up a genre by the first title argument in the background, yielding null on any failure.
 */
package com.telritia.task;

import android.os.AsyncTask;

import com.telritia.model.Genre;

public class GetGenreByTitleTask extends AsyncTask<String, Void, Genre> {

	@Override
	protected Genre doInBackground(String... params) {
		Genre genre = null;
		
		try {
			genre = new Genre().getByTitle(params[0]);
		} catch (Exception e) {}
		
		return genre;
	}

}
