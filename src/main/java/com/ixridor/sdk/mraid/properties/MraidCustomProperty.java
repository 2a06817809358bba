/*
 * Each entry of the publisher's map becomes a SimpleMraidProperty. toJson nests them under
 * custom_data, and toGet joins their URL forms with "&" and no leading "?".
 */
package com.ixridor.sdk.mraid.properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The publisher's custom key/value data, as a nested JSON object or as plain URL parts.
 */
public class MraidCustomProperty extends MraidBaseProperty {
    private final ArrayList<MraidBaseProperty> mProperties = new ArrayList<>();

    private MraidCustomProperty(HashMap<String, String> customParams) {
        // customParams must not be null and is read only once here. HashMap order is not fixed, so
        // the key order in both renderings may vary.
        for (Map.Entry<String, String> entry : customParams.entrySet()) {
            mProperties.add(SimpleMraidProperty.createWithKeyAndValue(entry.getKey(), entry.getValue()));
        }
    }

    public static MraidCustomProperty createWithCustomParams(HashMap<String, String> customParams) {
        return new MraidCustomProperty(customParams);
    }

    @Override
    public String toGet() {
        return join(mProperties, "&", false);
    }

    @Override
    public String toJson() {
        return "\"custom_data\":" + getRequestPropertiesToString(mProperties);
    }
}
