/*
 * Holds a genre's id, title and video count and loads genres from the API, as a full list or a
 * single match by title; neither lookup fills videos_id.
 */
package com.telritia.model;

import com.telritia.ApiException;
import com.telritia.ApiHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Genre {

	private int id;
	private int videos_id;
	private int videos_count;
	private String title;
	
	private ApiHandler api = new ApiHandler();
	
	public int getId() {
		return this.id;
	}
	
	public void setId (int id) {
		this.id = id;
	}
	
	public int getVideosId() {
		return this.videos_id;
	}
	
	public void setVideosId (int id) {
		this.videos_id = id;
	}
	
	public int getVideosCount() {
		return this.videos_count;
	}
	
	public void setVideosCount (int count) {
		this.videos_count = count;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setTitle (String title) {
		this.title = title;
	}
	
	/**
	 * Returns null when the call fails, after printing the stack trace; a JSON error mid-loop
	 * keeps the genres parsed before it.
	 */
	public ArrayList<Genre> getList() {
		JSONArray genres = null;
		ArrayList <Genre> list = null;
		
		try {
			genres = api.getJSON("getGenreList");
		} catch (ApiException e) {
			e.printStackTrace();
		}
		
		if (genres != null && genres instanceof JSONArray) {
			list = new ArrayList<Genre>();
		
			try {
				for (int i = 0; i < genres.length(); i++) {
					JSONObject data = genres.getJSONObject(i);
					Genre genre = new Genre();
					genre.setId(data.getInt("id"));
					genre.setTitle(data.getString("title"));
					genre.setVideosCount(data.getInt("videos_count"));
					
					list.add(genre);
				}
			} catch (JSONException e) {}
		}
		
		return list;
	}
	
	/**
	 * Returns null if the call fails or gives no object. The Genre is created before its fields
	 * are read, so a missing key returns it partly filled rather than null.
	 */
	public Genre getByTitle (String title) {
		JSONObject genreJson = null;
		Genre genre = null;
		
		try {
			genreJson = api.getJSONObject("getGenreByTitle", new Object[]{title});
		} catch (ApiException e) {}
		
		if (genreJson != null && genreJson instanceof JSONObject) {
			try {
				genre = new Genre();
				genre.setId(genreJson.getInt("id"));
				genre.setTitle(genreJson.getString("title"));
				genre.setVideosCount(genreJson.getInt("videos_count"));
			} catch (JSONException e) {}
		}
		
		return genre;
	}
}
