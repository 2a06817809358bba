/*
 * Holds the ad's type, refresh interval and tag data from the contract JSON. Only the tag data has
 * a getter, and Serializable lets it travel inside AdServingEntity.
 */
package com.ixridor.sdk.network.app.entities.entities;

import java.io.Serializable;

/**
 * One served ad and its tag data.
 */
public class AdEntity implements Serializable {
    private final String type;
    private final int refreshInterval;
    private final TagDataEntity tagData;

    public AdEntity(String type, int refreshInterval, TagDataEntity tagData) {
        this.type = type;
        this.refreshInterval = refreshInterval;
        this.tagData = tagData;
    }

    public TagDataEntity getTagDataEntity() {
        return tagData;
    }
}
