/*
 * Holds one quality and link pair and asks the API for a video's available qualities, a single
 * file link or a file name, returning null when the call fails.
 */
package com.telritia.model;

import com.telritia.ApiException;
import com.telritia.ApiHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class File {
	
	private String quality;
	private String link;
	
	private ApiHandler api = new ApiHandler();
	
	public String getQuality() {
		return this.quality;
	}
	
	public void setQuality(String quality) {
		this.quality = quality;
	}
	
	public String getLink() {
		return this.link;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	/**
	 * Returns null if the API call throws; otherwise one File per reply element with its link and
	 * quality, stopping at the first element lacking either key but keeping those already added.
	 */
	public ArrayList<File> getQualities(int videos_id, int episodes_id, boolean filename2) {
		JSONArray qualitiesJson = null;
		Object[] params = {videos_id, episodes_id, filename2};
		ArrayList<File> qualities = null;
		
		try {
			qualitiesJson = api.getJSON("getViedeoQualities", params);
		} catch (ApiException e) {}
		
		if (qualitiesJson != null) {
			try {
				qualities = new ArrayList<File>();
				for (int i = 0; i < qualitiesJson.length(); i++) {
					JSONObject data = qualitiesJson.getJSONObject(i);
					File file = new File();
					file.setLink(data.getString("link"));
					file.setQuality(data.getString("quality"));
					qualities.add(file);
				}
			} catch (JSONException e) {}
		}
		
		return qualities;
	}
	
	/**
	 * Returns the reply's "link" value, or null if the call fails or the object has no such key.
	 */
	public String getFileLink (int videos_id, int episodes_id, String quality, int part) {
		JSONObject file = null;
		Object[] params = {videos_id, episodes_id, quality, part};
		String link = null;
		
		try {
			file = api.getJSONObject("getVideoFileLink", params);
		} catch (ApiException e){}
		
		try {
			if (file != null) {
				if (file.has("link")) {
					link = file.getString("link");
				}
			}
		} catch (JSONException e) {}
		
		return link;
	}
	
	public String getFile (int videos_id, int episodes_id) {
		JSONArray files = null;		
		// The third param is this object's quality field, so setQuality must be called first or
		// null is sent.
		Object[] params = {videos_id, episodes_id, quality};
		String file = null;
		
		try {
			files = api.getJSON("getFile", params);
		} catch (ApiException e){}
				
		if (files != null) {
			try {
				// Each element overwrites file, so the result is the last element's "file" value;
				// an empty array gives null.
				for (int i = 0; i < files.length(); i++) {
					JSONObject data = files.getJSONObject(i);
					file = data.getString("file");
				}
			} catch (JSONException e) {} catch (Exception e) {}
		}
		
		return file;
	}
	
}
