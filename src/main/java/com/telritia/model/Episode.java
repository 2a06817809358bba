/*
 * Holds one episode's fields and fills them from API replies, sending results to EpisodeORM
 * through the stored context. Each fetch calls api with a method name and a params array, then
 * turns each JSON object into a new Episode, mostly through prepareFromJsonObject. getPaginator
 * and getNew return the parsed list at once and start a thread that inserts that same list.
 * getPaginatorUpdate does both the fetch and the row update on its own thread and returns nothing.
 * The ORM calls rely on context, which only the Context constructor sets; episodes built while
 * parsing have none.
 */
package com.telritia.model;

import android.content.Context;

import com.telritia.ApiException;
import com.telritia.ApiHandler;
import com.telritia.model.orm.EpisodeORM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Episode {

	public int id;
	public int partners_id;
	public int videos_id;
	public int season_name;
	public int episode_nr;
	public int episode_real_nr;
	public int duration;
	/**
	 * 0 for episodes parsed from list replies; updateEpisodeInfo copies it from the stored row so
	 * a refresh keeps it.
	 */
	public int watched;
	public float rating;
	public int comments_count;
	public int comments_available;
	public String duration_full;
	public String title;
	public String episode_name;
	public String thumb;
	public String premiere_date;
	/**
	 * Stored as an int, like is_new; isPublic and isNew treat only 1 as true, so 0, 2 or -1 all
	 * read as false.
	 */
	public int is_public;
	public int is_new;
	
	private ApiHandler api;
	/**
	 * Null unless set by Episode(Context); every EpisodeORM call passes it.
	 */
	private Context context = null;
	
	public Episode () {
		this.api = new ApiHandler();
	}
	
	public Episode (Context context) {
		// The field is still null while the constructor runs, so the passed context is always
		// stored.
		if (this.context == null) {
			this.context = context;
		}
		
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
	
	public int getVideosId() {
		return this.videos_id;
	}
	
	public void setVideosId (int id) {
		this.videos_id = id;
	}
	
	public int getSeasonName() {
		return this.season_name;
	}
	
	public void setSeasonName (int name) {
		this.season_name = name;
	}
	
	public int getEpisodeNr() {
		return this.episode_nr;
	}
	
	public void setEpisodeNr (int nr) {
		this.episode_nr = nr;
	}
	
	public int getEpisodeRealNr() {
		return this.episode_real_nr;
	}
	
	public void setEpisodeRealNr (int nr) {
		this.episode_real_nr = nr;
	}
	
	public int getDuration() {
		return this.duration;
	}
	
	public void setDuration (int duration) {
		this.duration = duration;
	}
	
	public int getWatched() {
		return this.watched;
	}
	public void setWatched(int watched) {
		this.watched = watched;
	}
	
	public float getRating() {
		return this.rating;
	}
	
	public void setRating (float rating) {
		this.rating = rating;
	}
	
	public int getCommentsCount() {
		return this.comments_count;
	}
	
	public void setCommentsCount (int count) {
		this.comments_count = count;
	}
	
	public int getCommentsAvailable() {
		return this.comments_available;
	}
	
	public void setCommentsAvailable (int count) {
		this.comments_available = count;
	}
	
	public String getDurationFull() {
		return this.duration_full;
	}
	
	public void setDurationFull (String duration) {
		this.duration_full = duration;
	}
	
	public String getEpisodeName() {
		return this.episode_name;
	}
	
	public void setEpisodeName (String name) {
		this.episode_name = name;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setTitle (String title) {
		this.title = title;
	}
	
	public String getThumb() {
		return this.thumb;
	}
	
	public void setThumb (String thumb) {
		this.thumb = thumb;
	}
	
	public String getPremiereDate() {
		return this.premiere_date;
	}
	
	public void setPremiereDate (String date) {
		this.premiere_date = date;
	}
	
	public int getIsPublic() {
		return this.is_public;
	}
	
	public void setIsPublic (int public_ep) {
		this.is_public = public_ep;
	}
	
	public boolean isPublic() {
		return (this.getIsPublic() == 1);
	}
	
	public int getIsNew() {
		return this.is_new;
	}
	
	public void setIsNew (int is_new) {
		this.is_new = is_new;
	}
	
	public boolean isNew() {
		return (this.getIsNew() == 1);
	}
	
	/**
	 * Fetches one page of a show's episodes, with params in the order videos_id, page, limit.
	 * Returns null if the API call throws or gives no array; if parsing stops part way, the
	 * episodes read before the failing element are kept.
	 */
	public ArrayList<Episode> getPaginator (int videos_id, int page, int limit) {
		final ArrayList<Episode> episodeList;
		Object[] params = {videos_id, page, limit};
		
		JSONArray episodes = null;
		ArrayList<Episode> list = null;
		
		try {
			episodes = api.getJSON("getEpisodes", params);
		} catch (ApiException e1) {}
		
		if (episodes != null && episodes instanceof JSONArray) {
			list = new ArrayList<Episode>();
		
			try {
				for (int i = 0; i < episodes.length(); i++) {
					JSONObject data = episodes.getJSONObject(i);
					// prepareFromJsonObject swallows missing keys, so such an element is still
					// added, with later fields at defaults and watched at 0.
					Episode episode = prepareFromJsonObject(data, 0);
					
					list.add(episode);
				}
			} catch (JSONException e) {} catch (Exception e) {}
		}
		
		// The thread can only capture a final local, and list is assigned more than once, so it is
		// copied here; the thread and the caller then share one list object, which may be null.
		episodeList = list;
		// Insertion runs off the caller's thread, so it may still be running after the list is
		// returned, and any failure inside it is dropped.
		Thread episodeThread = new Thread() {
			public void run() {
				try {
					EpisodeORM.insertRows(context, episodeList);
				} catch (Exception e) {}
			}
		};
		episodeThread.start();
		
		return list;
	}
	
	/**
	 * Same request as getPaginator, but run entirely in a new thread; the method returns at once
	 * and the caller gets no result or error.
	 */
	public void getPaginatorUpdate (final int videos_id, final int page, final int limit) {
		Thread episodeThread = new Thread() {
			public void run() {
				Object[] params = {videos_id, page, limit};
				
				JSONArray episodes = null;
				ArrayList<Episode> list = null;
				
				try {
					episodes = api.getJSON("getEpisodes", params);
				} catch (ApiException e1) {}
				
				if (episodes != null && episodes instanceof JSONArray) {
					list = new ArrayList<Episode>();
				
					try {
						for (int i = 0; i < episodes.length(); i++) {
							JSONObject data = episodes.getJSONObject(i);
							// Parsed inline rather than through prepareFromJsonObject: a missing
							// key throws out of the whole loop, so no partly filled episode is
							// added, and watched stays 0.
							Episode episode = new Episode();
								episode.setId(data.getInt("episode_id"));
								episode.setVideosId(data.getInt("videos_id"));
								episode.setPartnersId(data.getInt("partners_id"));
								episode.setEpisodeNr(data.getInt("episode_nr"));
								episode.setEpisodeRealNr(data.getInt("episode_real_nr"));
								episode.setEpisodeName(data.getString("episode_name"));
								episode.setTitle(data.getString("episode_title"));
								episode.setSeasonName(data.getInt("season_name"));
								episode.setDuration(data.getInt("episode_duration"));
								episode.setDurationFull(data.getString("episode_duration_full"));
								episode.setThumb(data.getString("episode_thumb"));
								// The rating arrives as a string; a value that is not a number
								// throws and ends the loop through the outer catch.
								episode.setRating(Float.parseFloat(data.getString("episode_rating")));
								episode.setCommentsAvailable(data.getInt("comments_available"));
								episode.setCommentsCount(data.getInt("comments_count"));
								episode.setIsPublic(data.getInt("is_public"));
								episode.setIsNew(data.getInt("isNew"));
							
							list.add(episode);
						}
					} catch (JSONException e) {} catch (Exception e) {}
				}
				
				try {
					// Called even when list is null or holds only the episodes parsed before an
					// error.
					EpisodeORM.updateRows(context, list);
				} catch (Exception e) {}
			}
		};
		episodeThread.start();
	}
	
	/**
	 * Asks the API for one show's episode total. Returns 0 when the call fails or the array is
	 * empty; with several elements the last wins, e.g. [{"count":5},{"count":7}] gives 7.
	 */
	public int getCount (int videos_id) {
		int count = 0;
		Object[] params = {videos_id};
		JSONArray countJson = null;
		
		try {
			countJson = api.getJSON("getEpisodeCount", params);
		} catch (ApiException e) {}
		
		if (countJson != null) {
			try {
				for (int i = 0; i < countJson.length(); i++) {
					JSONObject data = countJson.getJSONObject(i);
					count = data.getInt("count");
				}				
			} catch (JSONException e) {} catch (Exception e) {}
		}
		
		return count;
	}
	
	/**
	 * Fetches episodes newer than lastEpisodeId and, like getPaginator, returns them while a
	 * background thread inserts the same list.
	 */
	public ArrayList<Episode> getNew (int videos_id, int lastEpisodeId) {
		final ArrayList<Episode> episodeList;
		Object[] params = {videos_id, lastEpisodeId};
		
		JSONArray episodes = null;
		ArrayList<Episode> list = null;
		
		try {
			episodes = api.getJSON("getNewEpisodes", params);
		} catch (ApiException e1) {}
		
		if (episodes != null) {
			list = new ArrayList<Episode>();
		
			try {
				for (int i = 0; i < episodes.length(); i++) {
					JSONObject data = episodes.getJSONObject(i);
					Episode episode = prepareFromJsonObject(data, 0);
					
					list.add(episode);
				}
			} catch (Exception e) {}
		}
		
		episodeList = list;
		Thread episodeThread = new Thread() {
			public void run() {
				try {
					EpisodeORM.insertRows(context, episodeList);
				} catch (Exception e) {}
			}
		};
		episodeThread.start();
		
		return list;
	}
	
	/**
	 * Reads the stored watched value and passes it to EpisodeORM.updateWatched; both calls use
	 * context, so this needs an Episode made with a Context.
	 */
	public void updateWatched (int id) {
		int watched = EpisodeORM.getWatchedById(context, id);
		EpisodeORM.updateWatched(context, id, watched);
	}
	
	/**
	 * Refreshes one stored episode from the API while keeping its locally stored watched value,
	 * which the reply does not carry.
	 */
	public void updateEpisodeInfo (int id) {
		JSONObject info = null;		
		Object[] params = {id};
		
		try {			
			info = api.getJSONObject("getEpisodeInfo", params);
		} catch (ApiException e1) {}
		
		if (info != null && info instanceof JSONObject) {
			int watched = EpisodeORM.getWatchedById(context, id);
			// A rating that fails Float.parseFloat is caught neither in prepareFromJsonObject nor
			// here, so it reaches the caller.
			Episode episode = prepareFromJsonObject(info, watched);
			EpisodeORM.update(context, episode);
		}
	}
	
	public void deleteEpisode (int id) {		
		EpisodeORM.delete(context, id);
	}
	
	/**
	 * Builds a new context-less Episode from one reply object. Keys are read in order; the first
	 * missing or mistyped one throws a JSONException that is swallowed, so that field and all
	 * later ones stay 0 or null.
	 */
	private Episode prepareFromJsonObject (JSONObject data, int watched) {
		Episode episode = new Episode();
		
		try {		
			episode.setId(data.getInt("episode_id"));
			episode.setVideosId(data.getInt("videos_id"));
			episode.setPartnersId(data.getInt("partners_id"));
			episode.setEpisodeNr(data.getInt("episode_nr"));
			episode.setEpisodeRealNr(data.getInt("episode_real_nr"));
			episode.setEpisodeName(data.getString("episode_name"));
			episode.setTitle(data.getString("episode_title"));
			episode.setSeasonName(data.getInt("season_name"));
			episode.setDuration(data.getInt("episode_duration"));
			episode.setDurationFull(data.getString("episode_duration_full"));
			episode.setThumb(data.getString("episode_thumb"));
			episode.setWatched(watched);
			episode.setRating(Float.parseFloat(data.getString("episode_rating")));
			episode.setCommentsAvailable(data.getInt("comments_available"));
			episode.setCommentsCount(data.getInt("comments_count"));
			episode.setIsPublic(data.getInt("is_public"));
			episode.setIsNew(data.getInt("isNew"));
		} catch (JSONException e) {}
		
		return episode;
	}
}
