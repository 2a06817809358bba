/*
 * Describes one playable quality of a video as a name, a link and a title, and builds the list of
 * them from the getVideoQualities API call for a video and episode. getAll returns null when the
 * call throws or gives no array, and otherwise a list in the order of the array.
 */
package com.telritia.player.model;

import com.telritia.ApiException;
import com.telritia.ApiHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quality {

    private String link;
    private String name;
    private String title;
    private ApiHandler api = new ApiHandler();

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Each array element must hold the string keys quality, link and title. A bad element ends the
     * loop: entries read before it are kept, later ones are dropped, and that partial list is
     * returned instead of null.
     */
    public ArrayList<Quality> getAll(int videos_id, int episodes_id) {
        Object[] params = new Object[] { videos_id, episodes_id };

        JSONArray json = null;
        try {
            json = api.getJSON("getVideoQualities", params);
        } catch (ApiException e) {
            e.printStackTrace();
        }

        ArrayList<Quality> qualities = null;

        if (json != null && json instanceof JSONArray) {
            qualities = new ArrayList<Quality>();

            try {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject j = json.getJSONObject(i);

                    Quality quality = new Quality();
                    quality.setName(j.getString("quality"));
                    quality.setLink(j.getString("link"));
                    quality.setTitle(j.getString("title"));

                    qualities.add(quality);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return qualities;
    }
}
