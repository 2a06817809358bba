package com.ixridor.sdk.mraid.properties;

import java.util.ArrayList;

/**
 * One request or MRAID key/value fragment, rendered as JSON ("key":value) or as a URL part
 * (key=value). The list renderers skip null properties and null renderings.
 */
public abstract class MraidBaseProperty {

    public abstract String toGet();

    public abstract String toJson();

    /**
     * A JSON object of the JSON forms, e.g. {"a":"1","b":2}.
     */
    public static String getRequestPropertiesToString(ArrayList<MraidBaseProperty> properties) {
        return "{" + join(properties, ",", true) + "}";
    }

    /**
     * A query string of the URL forms, e.g. ?a=1&b=2, or "" when there is none.
     */
    public static String getUrlPropertiesToString(ArrayList<MraidBaseProperty> properties) {
        String query = join(properties, "&", false);
        return query.length() == 0 ? "" : "?" + query;
    }

    static String join(ArrayList<MraidBaseProperty> properties, String separator, boolean json) {
        StringBuilder result = new StringBuilder();
        for (MraidBaseProperty property : properties) {
            String part = property == null ? null : json ? property.toJson() : property.toGet();
            if (part != null) {
                if (result.length() > 0) result.append(separator);
                result.append(part);
            }
        }
        return result.toString();
    }
}
