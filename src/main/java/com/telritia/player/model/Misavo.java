package com.telritia.player.model;

import com.telritia.ApiException;
import com.telritia.ApiHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Misavo {

    /**
     * True only when the answer holds "misavo" set to true. A failed call, a missing key or a
     * non-boolean value all give false.
     */
    public boolean isMisavo(int videos_id, int episodes_id) {
        boolean result = false;
        ApiHandler apih = new ApiHandler();
        JSONObject json = null;
        try {
            json = apih.getJSONObject("getMisavo", new Object[] {
                    videos_id,
                    episodes_id
            });
        } catch (ApiException e) {}

        if (json != null && json instanceof JSONObject) {
            try {
                if (json.has("misavo")) {
                    result = json.getBoolean("misavo");
                }
            } catch (JSONException e) {}
        }

        return result;
    }

}
