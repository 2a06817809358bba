package com.ixridor.sdk.network.app.entities.entities;

import java.io.Serializable;

/**
 * The creative: src is the HTML/JS markup shown in the ad web view.
 */
public class TagDataEntity implements Serializable {
    private final String type;
    private final String src;

    public TagDataEntity(String type, String src) {
        this.type = type;
        this.src = src;
    }

    public String getSrc() {
        return src;
    }
}
