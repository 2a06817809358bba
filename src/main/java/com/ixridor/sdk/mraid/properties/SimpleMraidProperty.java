package com.ixridor.sdk.mraid.properties;

import android.net.Uri;

import org.json.JSONObject;

/**
 * A string key and value; a null value is written as JSON null, or as an empty URL value.
 */
public class SimpleMraidProperty extends MraidBaseProperty {
    private final String mKey;
    private final String mValue;

    protected SimpleMraidProperty(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public static SimpleMraidProperty createWithKeyAndValue(String key, String value) {
        return new SimpleMraidProperty(key, value);
    }

    @Override
    public String toGet() {
        return mKey + "=" + (mValue == null ? "" : Uri.encode(mValue));
    }

    @Override
    public String toJson() {
        return JSONObject.quote(mKey) + ":" + (mValue == null ? "null" : JSONObject.quote(mValue));
    }
}
