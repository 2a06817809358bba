package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.utils.entities.ExpandProperties;

/**
 * This class represents the MRAID expand properties implementation
 */
public class MraidExpandProperty extends MraidBaseProperty {

    private final ExpandProperties mExpandProperties;

    /**
     * Creates an {@link MraidExpandProperty} instance by given {@link ExpandProperties}
     *
     * @param expandProperties The {@link ExpandProperties} instance
     * @return The {@link MraidExpandProperty} instance
     */
    public static MraidExpandProperty createWithExpandProperties(ExpandProperties expandProperties) {
        return new MraidExpandProperty(expandProperties);
    }

    private MraidExpandProperty(ExpandProperties expandProperties) {
        mExpandProperties = expandProperties;
    }

    @Override
    public String toGet() {
        // The width and height come from the dp getters, and isModal is always reported as true.
        return "\"width\"=" + mExpandProperties.getWidthDp() + "&"
                + "\"height\"=" + mExpandProperties.getHeightDp() + "&"
                + "\"useCustomClose\"=" + mExpandProperties.useCustomClose() + "&"
                + "\"isModal\"=true";
    }

    @Override
    public String toJson() {
        // Width 320, height 50 and no custom close give
        // expandProperties:{"width":320,"height":50,"useCustomClose":false,"isModal":true}.
        return "expandProperties:{"
                + "\"width\":" + mExpandProperties.getWidthDp() + ","
                + "\"height\":" + mExpandProperties.getHeightDp() + ","
                + "\"useCustomClose\":" + mExpandProperties.useCustomClose() + ","
                + "\"isModal\":true}";
    }
}
