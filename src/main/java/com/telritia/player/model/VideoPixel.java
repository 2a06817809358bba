/*
 * Models a tracking pixel as an id and a position, loads the pixels for a video and episode
 * through the getVideoPixels call, and reports a single pixel by id through the videoPixel call.
 * Both calls swallow API errors and signal failure only through their return value.
 */
package com.telritia.player.model;

import com.telritia.ApiException;
import com.telritia.ApiHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPixel {

    int id;
    int pos;

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Gives null when the call throws or returns nothing. The loop stops at the first element
     * lacking an integer id or pos, and only the entries read before it are returned.
     */
    public ArrayList<VideoPixel> getVideoPixels(int videos_id, int episodes_id) {
        ApiHandler apih = new ApiHandler();

        Object[] params = new Object[] {
                videos_id,
                episodes_id
        };

        JSONArray json = null;
        try {
            json = apih.getJSON("getVideoPixels", params);
        } catch (ApiException e) {}

        ArrayList<VideoPixel> results = null;
        if (json != null && json instanceof JSONArray) {
            results = new ArrayList<VideoPixel>();

            try {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject j = json.getJSONObject(i);
                    VideoPixel vp = new VideoPixel();
                    vp.setId(j.getInt("id"));
                    vp.setPos(j.getInt("pos"));
                    results.add(vp);
                }
            } catch (JSONException e) {}
        }

        return results;
    }

    /**
     * Reports true whenever the call returns any object; its content is never read, so only a
     * thrown ApiException or a null answer gives false.
     */
    public static boolean send(int pixels_id) {
        boolean result = true;
        ApiHandler apih = new ApiHandler();
        JSONObject json = null;

        try {
            json = apih.getJSONObject("videoPixel", new Object[] { pixels_id });
        } catch (ApiException e) {}

        if (json == null || !(json instanceof JSONObject)) {
            result = false;
        }

        return result;
    }
}
