package com.telritia.player.model;

import com.telritia.ApiException;
import com.telritia.ApiHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vast {

    private String link;
    private int count;

    public String getLink() {
        return this.link;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Returns null when the request fails; otherwise one Vast per entry, its VAST XML link and the
     * number of ads to play. A bad entry ends parsing, and the list keeps the entries before it.
     */
    public ArrayList<Vast> getVast(int videos_id, int episodes_id) {
        ApiHandler apih = new ApiHandler();

        JSONArray json = null;
        try {
            json = apih.getJSON("getVast", new Object[] {
                    videos_id,
                    episodes_id
            });
        } catch (ApiException e) {}

        ArrayList<Vast> results = null;
        if (json != null) {
            results = new ArrayList<Vast>();

            try {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject j = json.getJSONObject(i);
                    Vast vast = new Vast();
                    vast.link = j.getString("link");
                    vast.count = j.getInt("count");
                    results.add(vast);
                }
            } catch (JSONException e) {}
        }

        return results;
    }
}
