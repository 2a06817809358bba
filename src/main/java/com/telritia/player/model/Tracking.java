package com.telritia.player.model;

/**
 * One VAST Tracking entry: the event type, the pixel URL and the index of its TrackingEvents.
 */
public class Tracking {

    public int ad;
    public String type;
    public String url;

    public int getAd() {
        return this.ad;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }
}
