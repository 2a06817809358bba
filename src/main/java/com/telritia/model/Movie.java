/*
 * Loads movie lists and details from the API, built on Video and using the api field it inherits.
 * getList returns short entries tagged with type "movies", while getById fills the full detail
 * set, including parts.
 */
package com.telritia.model;

import android.content.Context;

import com.telritia.ApiException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Movie extends Video {

	public Movie (Context context) {
		super(context);
	}

	public Movie () {
		super();
	}
		
	/**
	 * Params go in the order limit, page. Returns null when the call fails; a missing key ends the
	 * loop but keeps movies already parsed.
	 */
	public ArrayList<Movie> getList (int limit, int page) {
		JSONArray movies = null;
		Object[] params = {limit, page};
		ArrayList <Movie> list = null;
		
		try {
			movies = api.getJSON("getMovieList", params);
		} catch (ApiException e1) {}

		if (movies != null) {
			list = new ArrayList<Movie>();
		
			try {
				for (int i = 0; i < movies.length(); i++) {
					JSONObject data = movies.getJSONObject(i);
					Movie movie = new Movie();
					movie.setId(data.getInt("id"));
					movie.setPartnersId(data.getInt("partners_id"));
					movie.setTitle(data.getString("title"));
					movie.setYear(data.getString("year"));
					movie.setThumb(data.getString("thumb"));
					movie.setPublished(data.getLong("published"));
					movie.setType("movies");
					// Here isNew is read as a JSON boolean, unlike the int form Episode uses.
					movie.setIsNew(data.getBoolean("isNew"));
					
					list.add(movie);
				}
			} catch (JSONException e) {}
		}
		return list;
	}
	
	/**
	 * Returns null when the call fails. info is created before any field is read, so a missing key
	 * returns a partly filled Movie; type is not set on this path.
	 */
	public Movie getById (int id) {
		Movie info = null;
		JSONObject video = null;
		Object[] params = {id};
		
		try {
			video = api.getJSONObject("getMovieId", params);
		} catch (ApiException e) {}

		if (video != null && video instanceof JSONObject) {
			try {
				info = new Movie();
				info.setId(video.getInt("id"));
				info.setPartnersId(video.getInt("partners_id"));
				info.setTitle(video.getString("title"));
				info.setYear(video.getString("year"));
				info.setDuration(video.getInt("duration"));
				info.setDurationFull(video.getString("duration_full"));
				info.setProduction(video.getString("production"));
				info.setThumb(video.getString("thumb"));
				info.setRating(video.getString("rating"));
				info.setDescription(video.getString("description"));
				info.setCommentsAvailable(video.getInt("comments_available"));
				info.setCommentsCount(video.getInt("comments_count"));
				info.setActors(video.getString("actors"));
				info.setDirector(video.getString("director"));
				info.setProducent(video.getString("producent"));
				info.setGenres(video.getString("genres"));
				info.setPublished(video.getLong("published"));
				info.setUpdated(video.getLong("updated"));
				info.setParts(video.getInt("parts"));
			} catch (JSONException e) {}
		}
		return info;
	}
}
