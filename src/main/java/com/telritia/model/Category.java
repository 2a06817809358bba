/*
 * Holds a category's id, title and video count and fetches categories from the API: getList reads
 * the array from "getCategoryList" and getByTitle reads one object from "getCategoryByTitle". Both
 * build new Category objects from the JSON fields id, title and videos_count and return null when
 * the API call fails.
 */
package com.telritia.model;

import com.telritia.ApiException;
import com.telritia.ApiHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    private int id;
    private String title;
    private int videos_count;
    private ApiHandler api;

    public Category() {
        api = new ApiHandler();
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVideosCount() {
        return this.videos_count;
    }

    public void setVideosCount(int videos_count) {
        this.videos_count = videos_count;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns null when the API call throws or gives no array. If a JSON field is missing, parsing
     * stops and the list holds the categories read up to that point.
     */
    public ArrayList<Category> getList() {

        JSONArray result = null;
        try {
            result = api.getJSON("getCategoryList");
        } catch(ApiException e) {
            e.printStackTrace();
        }
        ArrayList<Category> categories = null;

        if (result != null) {
            try {
                categories = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject _category = result.getJSONObject(i);
                    // Each new Category makes its own ApiHandler in its constructor.
                    Category category = new Category();
                    category.setId(_category.getInt("id"));
                    category.setTitle(_category.getString("title"));
                    category.setVideosCount(_category.getInt("videos_count"));

                    categories.add(category);
                }
            } catch(JSONException e) { }
        }
        return categories;
    }

    public Category getByTitle(String title) {

        // Uses a local handler rather than the field.
        ApiHandler api = new ApiHandler();

        JSONObject result = null;
        try {
            result = api.getJSONObject("getCategoryByTitle", new Object[]{title});
        } catch(ApiException e) { }
        // If a JSON field is missing, the returned category keeps only the fields set before the
        // failure; with no result it is null.
        Category category = null;
        if (result != null) {
            try {
                category = new Category();
                category.setId(result.getInt("id"));
                category.setTitle(result.getString("title"));
                category.setVideosCount(result.getInt("videos_count"));
            } catch(JSONException e) { }
        }
        return category;
    }
}
