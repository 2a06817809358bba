/*
 * Loads series lists and details from the API, built on Video, and adds the episode count and its
 * update time. getEpisodesCountText turns the count into Polish text with the matching plural
 * form. getEpisodeList reads a show's episodes into Episode objects without touching the local
 * store.
 */
package com.telritia.model;

import android.content.Context;

import com.telritia.ApiException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Series extends Video {

	private int episodes_count;
	/**
	 * Read as a long from "episodes_updated" in getById; getList leaves it 0.
	 */
	private long episodes_updated;
		
	public Series (Context context) {
		super(context);
	}

	public Series () {
		super();
	}
	
	@Override
	public int getEpisodesCount() {
		return this.episodes_count;
	}
	
	@Override
	public void setEpisodesCount(int count) {
		this.episodes_count = count;
	}
	
	public long getEpisodesUpdated() {
		return this.episodes_updated;
	}
	
	public void setEpisodesUpdated(long update) {
		this.episodes_updated =  update;
	}
	
	/**
	 * Picks the plural from the count's last digits: 1 gives "odcinek"; a remainder of 11 to 19
	 * modulo 100 gives "odcinków", e.g. 12 or 112; otherwise a last digit of 2 to 4 gives
	 * "odcinki", e.g. 22; all else, such as 0, 5 or 25, gives "odcinków".
	 */
	public String getEpisodesCountText() {
		String count = "";
		
		if (this.episodes_count == 1) {
			count = this.episodes_count + " odcinek";
		} else if (this.episodes_count % 100 > 10 && this.episodes_count % 100 <= 19) {
			count = this.episodes_count + " odcinków";
		} else if (this.episodes_count % 10 > 1 && this.episodes_count % 10 <= 4) {
			count = this.episodes_count + " odcinki";
		} else {
			count = this.episodes_count + " odcinków";
		}
		
		return count;
	}
		
	/**
	 * Params go in the order limit, page; returns null on a failed call and keeps entries parsed
	 * before a missing key.
	 */
	public ArrayList<Series> getList (int limit, int page) {
		JSONArray series = null;
		Object[] params = {limit, page};
		ArrayList <Series> list = null;
		
		try { 
			series = api.getJSON("getSeriesList", params);
		} catch (ApiException e1) {}

		if (series != null) {
			list = new ArrayList<Series>();
		
			try {
				for (int i = 0; i < series.length(); i++) {
					JSONObject data = series.getJSONObject(i);
					Series serie = new Series();
					serie.setId(data.getInt("id"));
					serie.setPartnersId(data.getInt("partners_id"));
					serie.setTitle(data.getString("title"));
					serie.setYear(data.getString("year"));
					serie.setThumb(data.getString("thumb"));
					serie.setPublished(data.getLong("published"));
					serie.setType("series");
					serie.setIsNew(data.getBoolean("isNew"));
					// The list reply names this key "episodesCount", while getById reads
					// "episodes_count".
					serie.setEpisodesCount(data.getInt("episodesCount"));
					
					list.add(serie);
				}
			} catch (JSONException e) {}
		}
		return list;
	}
	
	/**
	 * Returns null when the call fails; info exists before reading starts, so a missing key
	 * returns a partly filled Series.
	 */
	public Series getById (int id) {
		Series info = null;
		JSONObject video = null;
		Object[] params = {id};
		
		try {
			video = api.getJSONObject("getSeriesId", params);
		} catch (ApiException e) {}

		if (video != null && video instanceof JSONObject) {
			try {
				info = new Series();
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
				info.setEpisodesCount(video.getInt("episodes_count"));
				info.setEpisodesUpdated(video.getLong("episodes_updated"));
			} catch (JSONException e) {}
		}
		return info;
	}
	
	/**
	 * Params go in the order videos_id, limit, page, unlike the page, limit order of
	 * Episode.getPaginator. The reply carries only some episode fields; the rest are set to 0 or
	 * empty, and videos_id comes from the argument.
	 */
	public ArrayList<Episode> getEpisodeList (int videos_id, int limit, int page) {
		JSONArray episodes = null;
		Object[] params = {videos_id, limit, page};
		ArrayList <Episode> list = null;
		
		try {
			episodes = api.getJSON("getSeriesEpisodeList", params);
		} catch (ApiException e1) {}

		if (episodes != null && episodes instanceof JSONArray) {
			list = new ArrayList<Episode>();
		
			try {
				for (int i = 0; i < episodes.length(); i++) {
					JSONObject data = episodes.getJSONObject(i);
					Episode episode = new Episode();
					episode.setId(data.getInt("episode_id"));
					episode.setEpisodeName(data.getString("episode_name"));
					episode.setEpisodeNr(data.getInt("episode_nr"));
					episode.setEpisodeRealNr(data.getInt("episode_real_nr"));
					episode.setTitle(data.getString("episode_title"));
					// The comments count and new flag are read from "episode_"-prefixed keys,
					// unlike the keys prepareFromJsonObject reads.
					episode.setCommentsCount(data.getInt("episode_comments_count"));
					episode.setIsNew(data.getInt("episode_new"));
					episode.setWatched(0);
					episode.setVideosId(videos_id);
					episode.setThumb("");
					episode.setRating(0);
					episode.setDuration(0);
					episode.setPartnersId(0);
					
					list.add(episode);
				}
			} catch (JSONException e) {}
		}
		return list;
	}

}
