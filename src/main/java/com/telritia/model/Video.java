/*
 * Holds one catalogue entry's fields behind plain getters and setters, and fetches lists of
 * entries through ApiHandler.getJSON. The three public list calls pass an API method name and
 * positional parameters to getVideoList, which turns each JSON object into a new Video. Parsing
 * fills only id, partners id, title, year, thumb, published, the new flag, type and episode count,
 * so detail fields such as description, actors or rating stay null or zero on listed entries.
 * Every Video builds its own ApiHandler, including each one made while parsing.
 */
package com.telritia.model;

import android.content.Context;

import com.telritia.ApiException;
import com.telritia.ApiHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A catalogue entry, a movie or a series by its type, plus the lists that mix both.
 */
public class Video {

	/**
	 * Field names match the response keys only in part: getVideoList reads partners_id as written,
	 * but fills is_new and episodes_count from the camel-case keys isNew and episodesCount.
	 */
	private int id;
	private int partners_id;
	private int duration;
	private int comments_available;
	private int comments_count;
	private int episodes_count;
	private int parts;
	private long published;
	private long updated;
	private boolean is_new;
	private String title;
	private String year;
	private String thumb;
	private String type;
	private String duration_full;
	private String production;
	private String rating;
	private String description;
	private String actors;
	private String director;
	private String producent;
	private String genres;

	protected ApiHandler api;

	public Video () {
		this.api = new ApiHandler();
	}

	/**
	 * The context is not stored, so this constructor leaves the object in the same state as the
	 * no-argument one.
	 */
	public Video (Context context) {
		this.api = new ApiHandler();
	}

	public int getId() {
		return this.id;
	}

	public void setId (int id) {
		this.id = id;
	}

	public int getPartnersId() {
		return this.partners_id;
	}

	public void setPartnersId (int id) {
		this.partners_id = id;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle (String title) {
		this.title = title;
	}

	public String getYear() {
		return this.year;
	}

	public void setYear (String year) {
		this.year = year;
	}

	public String getThumb() {
		return this.thumb;
	}

	public void setThumb (String thumb) {
		this.thumb = thumb;
	}

	public long getPublished() {
		return this.published;
	}

	public void setPublished (long published) {
		this.published = published;
	}

	public String getType() {
		return this.type;
	}

	public void setType (String type) {
		this.type = type;
	}

	public boolean isNew() {
		return this.is_new;
	}

	public void setIsNew (boolean isNew) {
		this.is_new = isNew;
	}

	public int getDuration() {
		return this.duration;
	}

	public void setDuration (int duration) {
		this.duration = duration;
	}

	public String getDurationFull() {
		return this.duration_full;
	}

	public void setDurationFull (String duration) {
		this.duration_full = duration;
	}

	public String getProduction() {
		return this.production;
	}

	public void setProduction (String production) {
		this.production = production;
	}

	public String getRating() {
		return this.rating;
	}

	public void setRating (String rating) {
		this.rating = rating;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription (String description) {
		this.description = description;
	}

	public int getCommentsAvailable() {
		return this.comments_available;
	}

	public void setCommentsAvailable (int available) {
		this.comments_available = available;
	}

	public int getCommentsCount() {
		return this.comments_count;
	}

	public void setCommentsCount (int count) {
		this.comments_count = count;
	}

	public String getActors() {
		return this.actors;
	}

	public void setActors (String actors) {
		this.actors = actors;
	}

	public String getDirector() {
		return this.director;
	}

	public void setDirector (String director) {
		this.director = director;
	}

	public String getProducent() {
		return this.producent;
	}

	public void setProducent (String producent) {
		this.producent = producent;
	}

	public String getGenres() {
		return this.genres;
	}

	public void setGenres (String genres) {
		this.genres = genres;
	}

	public void setUpdated (long updated) {
		this.updated = updated;
	}

	/**
	 * 1 means the movie comes in two parts.
	 */
	public int getParts() {
		return this.parts;
	}

	public void setParts (int parts) {
		this.parts = parts;
	}

	public int getEpisodesCount() {
		return this.episodes_count;
	}

	public void setEpisodesCount (int count) {
		this.episodes_count = count;
	}

	/**
	 * Returns null when nothing is found, which the search screen shows as "nothing found".
	 */
	public ArrayList<Video> search (String text, int count, int page) {
		// The parameters go to getJSON positionally, so their order here is the order the request
		// carries: text, count, page.
		ArrayList<Video> list = getVideoList("search", new Object[]{text, count, page});
		// Both a failed request, which yields null, and an empty result reach the caller as null,
		// so the caller cannot tell them apart.
		return (list == null || list.isEmpty()) ? null : list;
	}

	public ArrayList<Video> getVideoTopList (int count, int page) {
		// Unlike search, this passes the list through unchanged: null on a failed request, an
		// empty list when the response has no entries.
		return getVideoList("getVideoTopList", new Object[]{count, page});
	}

	public ArrayList<Video> getVideoListByGenreId (int genres_id, int count, int page) {
		return getVideoList("getVideoListByGenreId", new Object[]{genres_id, count, page});
	}

	/**
	 * Returns null when the request fails; a bad entry ends parsing, and the entries before it
	 * are kept. Each entry carries its type, "movies" or "series".
	 */
	private ArrayList<Video> getVideoList (String method, Object[] params) {
		JSONArray videos = null;
		ArrayList <Video> list = null;

		try {
			// An ApiException is swallowed, so videos stays null and the method returns null.
			videos = api.getJSON(method, params);
		} catch (ApiException e) {}

		if (videos != null) {
			// The list is created only after a response arrives, which keeps null meaning failure
			// and an empty list meaning zero entries.
			list = new ArrayList<Video>();

			// The try wraps the whole loop, so the catch below ends the loop instead of skipping a
			// single entry.
			try {
				for (int i = 0; i < videos.length(); i++) {
					// Every key read below is required: getInt, getString, getLong and getBoolean
					// throw JSONException when a key is missing or cannot be converted.
					JSONObject data = videos.getJSONObject(i);
					// This uses the no-argument constructor, so each parsed entry gets its own
					// ApiHandler.
					Video video = new Video();
					video.setId(data.getInt("id"));
					video.setPartnersId(data.getInt("partners_id"));
					video.setTitle(data.getString("title"));
					video.setYear(data.getString("year"));
					video.setThumb(data.getString("thumb"));
					video.setPublished(data.getLong("published"));
					video.setIsNew(data.getBoolean("isNew"));
					video.setType(data.getString("type"));
					video.setEpisodesCount(data.getInt("episodesCount"));

					list.add(video);
				}
			} catch (JSONException e) {}
		}
		return list;
	}
}
