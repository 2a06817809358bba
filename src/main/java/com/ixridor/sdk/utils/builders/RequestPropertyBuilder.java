/*
 * Collects ad request properties into a list and renders them either as a JSON-style request
 * string or as URL parameters, depending on which factory created the builder. A caller starts
 * with one of the static start methods, chains add calls that each append to the shared list, and
 * finishes with build or getPropertyList. The null flags change how later addProperty calls treat
 * null values, so they must be set before those calls. hasCustomData reports whether the publisher
 * step actually appended custom data.
 */
package com.ixridor.sdk.utils.builders;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.mraid.properties.MraidCustomProperty;
import com.ixridor.sdk.mraid.properties.MraidMasterTagProperty;
import com.ixridor.sdk.mraid.properties.MraidPlacementProperty;
import com.ixridor.sdk.mraid.properties.MraidPublisherIdProperty;
import com.ixridor.sdk.mraid.properties.SimpleMraidProperty;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.AdformEnum;

import java.util.ArrayList;

public class RequestPropertyBuilder {
    public static final String ERROR_UNIINITIALIZED = "To start using builder invoke start[Json|Get]Builder() method. ";
    /**
     * Every add method appends to this list. getPropertyList returns this same object, so changes
     * made through it reach later build calls.
     */
    private ArrayList<MraidBaseProperty> mProperties;
    /**
     * ignoreNull drops null values silently, and throwOnNull turns a null property into an error.
     * With both false, a null is still appended.
     */
    private boolean ignoreNull = false;
    private boolean throwOnNull = false;
    public enum Type {
        UNSPECIFIED,
        JSON,
        GET
    }
    private boolean hasCustomData = false;
    private Type mType = Type.UNSPECIFIED;

    private RequestPropertyBuilder(Type type) {
        mType = type;
        mProperties = new ArrayList<>();
    }
    /**
     * Keeps the caller's list as is, so properties already in it are kept and later additions are
     * visible to the caller. A null list makes every later call throw the uninitialized error.
     */
    private RequestPropertyBuilder(Type type, ArrayList<MraidBaseProperty> properties) {
        mType = type;
        mProperties = properties;
    }

    public static RequestPropertyBuilder startJsonBuilder() {
        return new RequestPropertyBuilder(Type.JSON);
    }
    public static RequestPropertyBuilder startGetBuilder() {
        return new RequestPropertyBuilder(Type.GET);
    }
    public static RequestPropertyBuilder startPropertyBuilder(ArrayList<MraidBaseProperty> properties) {
        return new RequestPropertyBuilder(Type.JSON, properties);
    }

    public RequestPropertyBuilder setIgnoreNull(boolean ignoreNull) throws AdParameterException {
        this.ignoreNull = ignoreNull;
        return this;
    }

    public RequestPropertyBuilder setThrowOnNull(boolean throwOnNull) throws AdParameterException {
        this.throwOnNull = throwOnNull;
        return this;
    }

    public RequestPropertyBuilder addProperty(String key, String value) throws AdParameterException {
        if (mProperties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        // Null values are kept unless ignoreNull is set. throwOnNull has no effect on this
        // overload.
        if (value !=null || !ignoreNull) {
            mProperties.add(SimpleMraidProperty.createWithKeyAndValue(key, value));
        }
        return this;
    }

    public RequestPropertyBuilder addProperty(MraidBaseProperty property) throws AdParameterException, IllegalArgumentException {
        if (mProperties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        // throwOnNull is tested before ignoreNull, so when both are set a null property throws
        // rather than being skipped.
        if (property == null && throwOnNull) {
            throw new IllegalArgumentException("Trying to add null property");
        }
        if (property != null || !ignoreNull) {
            mProperties.add(property);
        }
        return this;
    }

    public RequestPropertyBuilder addMasterTag(int masterTagId) throws AdParameterException {
        if (mProperties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        MraidMasterTagProperty masterTag = MraidMasterTagProperty.createWithMasterTag(masterTagId);
        // An invalid master tag stops the whole request with an exception instead of leaving the
        // property out.
        if (!masterTag.isValid()) {
            throw new AdParameterException("No master tag id is set. Skipping parameter generation.");
        }
        mProperties.add(masterTag);
        return this;
    }

    public RequestPropertyBuilder addSize(AdformEnum.PlacementType placementType, AdSize adSize) throws AdParameterException {
        if (mProperties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        // Interstitials always get a fixed 1x1 placement and ignore adSize. Other types with a
        // null adSize add no placement at all.
        if (placementType == AdformEnum.PlacementType.INTERSTITIAL) {
            mProperties.add(MraidPlacementProperty.createWithSize(1, 1));
        } else {
            if (adSize != null) {
                mProperties.add(MraidPlacementProperty.createWithDimension(adSize.toDimen()));
            }
        }
        return this;
    }

    public RequestPropertyBuilder addCustomParamsAndPublisherId() throws AdParameterException {
        if (mProperties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        MraidPublisherIdProperty publisherProperty = MraidPublisherIdProperty.createWithPublisherId(AdformSDK.getPublisherId());
        // Custom data is only sent alongside a valid publisher id. If the id is invalid, neither
        // property is added and hasCustomData stays false.
        if (publisherProperty.isValid()) {
            mProperties.add(publisherProperty);
            if (AdformSDK.isCustomDataReadyForSending()) {
                mProperties.add(MraidCustomProperty.createWithCustomParams(AdformSDK.getCustomData()));
                hasCustomData = true;
            }
        }
        return this;
    }

    public ArrayList<MraidBaseProperty> getPropertyList() throws AdParameterException {
        if (mProperties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }
        return mProperties;
    }

    public String build() throws AdParameterException {
        if (mProperties == null) {
            throw new AdParameterException(ERROR_UNIINITIALIZED);
        }

        // The renderer follows the type fixed at creation: JSON for startJsonBuilder and
        // startPropertyBuilder, GET for startGetBuilder.
        if (mType == Type.JSON) {
            return MraidBaseProperty.getRequestPropertiesToString(mProperties);
        } else if (mType == Type.GET) {
            return MraidBaseProperty.getUrlPropertiesToString(mProperties);
        } else {
            return null;
        }
    }

    public boolean hasCustomData() {
        return hasCustomData;
    }

}
