/*
 * Renders the id in both forms whatever its value. isValid is the separate check a caller must
 * make.
 */
package com.ixridor.sdk.mraid.properties;

/**
 * The ad placement's master tag id, the one mandatory request parameter.
 */
public class MraidMasterTagProperty extends MraidBaseProperty {
    private final int masterTagId;

    private MraidMasterTagProperty(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public static MraidMasterTagProperty createWithMasterTag(int masterTagId) {
        return new MraidMasterTagProperty(masterTagId);
    }

    /**
     * For example, 0 or -5 is invalid and 1 is valid.
     */
    public boolean isValid() {
        return masterTagId > 0;
    }

    @Override
    public String toGet() {
        return "master_tag_id=" + masterTagId;
    }

    @Override
    public String toJson() {
        return "\"master_tag_id\":" + masterTagId;
    }
}
