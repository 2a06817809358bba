/*
 * Fetches the counts for "top", "movies" and "series" and stores each through TypeCountOrm,
 * updating when the stored count is above 0 and inserting otherwise.
 */
package com.telritia.model;

import android.content.Context;

import com.telritia.ApiException;
import com.telritia.ApiHandler;
import com.telritia.model.orm.TypeCountOrm;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeCount {
	
	private Context context;
	private ApiHandler api;
	
	public TypeCount (Context context) {
		this.context = context;
		this.api = new ApiHandler();
	}
	
	/**
	 * A key missing from the reply is skipped; a stored count of 0 is treated like no row and
	 * takes the insert path. A JSONException stops the remaining types.
	 */
	public void getTypeCount() {
		JSONObject countsJson = null;
		
		try {			
			countsJson = api.getJSONObject("getTypeCount");
		} catch (ApiException e1) {}
		
		try {
			if (countsJson != null) {
				if (countsJson.has("top")) {
					if (this.getCount("top") > 0) {
						this.updateCount ("top", countsJson.getInt("top"));
					} else {
						this.insertCount ("top", countsJson.getInt("top"));
					}
				}
				if (countsJson.has("movies")) {
					if (this.getCount("movies") > 0) {
						this.updateCount ("movies", countsJson.getInt("movies"));
					} else {
						this.insertCount ("movies", countsJson.getInt("movies"));
					}
				}				
				if (countsJson.has("series")) {
					if (this.getCount("series") > 0) {
						this.updateCount ("series", countsJson.getInt("series"));
					} else {
						this.insertCount ("series", countsJson.getInt("series"));
					}
				}
			}
		} catch (JSONException e) {}
	}
	
	public int getCount (String type) {
		return TypeCountOrm.getCount(this.context, type);
	}
	
	/**
	 * Failures from TypeCountOrm are swallowed here and in updateCount, so getTypeCount cannot see
	 * them.
	 */
	public void insertCount (String type, int count) {
		try {
			TypeCountOrm.insert(this.context, type, count);
		} catch (Exception e) {}
	}
	
	public void updateCount (String type, int count) {
		try {
			TypeCountOrm.update(this.context, type, count);
		} catch (Exception e) {}
	}
	
}
