/*
 * Wraps a list of MRAID properties under one key and renders them as a single JSON entry of the
 * form key:built-properties; the GET form is not supported.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.utils.builders.RequestPropertyBuilder;

import java.util.ArrayList;

public class CombinedMraidProperty extends MraidBaseProperty {

    private final String mKey;
    private final ArrayList<MraidBaseProperty> mProperties;

    private CombinedMraidProperty(String key, ArrayList<MraidBaseProperty> properties) {
        mKey = key;
        mProperties = properties;
    }

    public static CombinedMraidProperty create(String key, ArrayList<MraidBaseProperty> properties) {
        return new CombinedMraidProperty(key, properties);
    }

    @Override
    public String toGet() {
        // Combined properties can only be serialized through toJson; any GET serialization fails
        // at runtime.
        throw new IllegalStateException("Function not implemented");
    }


    @Override
    public String toJson() {
        // Stays null when the list is null or the builder throws AdParameterException, so callers
        // get null instead of an exception.
        String result = null;
        if (mProperties != null) {
            try {
                result = mKey + ":" + RequestPropertyBuilder.startPropertyBuilder(mProperties).build();
            } catch (AdParameterException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
