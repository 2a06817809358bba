/*
 * Builds the bundle of expand parameters in mExtraParams through a chain of calls that each return
 * the builder. The overridden add and calculate methods only cast the base builder's result back
 * to this type, so a chain can mix base and expand calls. Order matters: calculateSize reads
 * INNER_RESIZED_DIMEN and INNER_EXTRA_MAX_SIZE and writes INNER_EXPANDED_SIZE, which
 * calculateExpandCurrentPos then reads along with the screen and max sizes. Either step throws
 * AdParameterException if an entry it needs was not added earlier.
 */
package com.ixridor.sdk.utils.builders;

import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.Utils;

/**
 * Builds the expand activity's parameters: the expanded size (the requested size, or the max
 * size for a side that is unset or too large) and its top-left position centred in the max area.
 */
public class ExpandParameterBuilder extends BaseExpansionParameterBuilder {
    public static ExpandParameterBuilder start() {
        return new ExpandParameterBuilder();
    }

    @Override
    public ExpandParameterBuilder addDimen(String fieldName, Dimen dimen) throws AdParameterException {
        return (ExpandParameterBuilder) super.addDimen(fieldName, dimen);
    }

    @Override
    public ExpandParameterBuilder addBoolean(String fieldName, boolean value) throws AdParameterException {
        return (ExpandParameterBuilder) super.addBoolean(fieldName, value);
    }

    @Override
    public ExpandParameterBuilder addCurrentLocation(Point point) throws AdParameterException {
        return (ExpandParameterBuilder) super.addCurrentLocation(point);
    }

    @Override
    public ExpandParameterBuilder calculateMaxSizeOffset() throws AdParameterException {
        return (ExpandParameterBuilder) super.calculateMaxSizeOffset();
    }

    /**
     * The state is stored as a Serializable directly in the bundle, not through a base add method.
     */
    public ExpandParameterBuilder addExpandState(AdformEnum.State state) throws AdParameterException {
        mExtraParams.putSerializable("INNER_EXPAND_STATE", state);
        return this;
    }

    public ExpandParameterBuilder addExpandType(AdformEnum.ExpandType type) throws AdParameterException {
        // Only the type's int value is stored, so a reader must map it back to the enum.
        return (ExpandParameterBuilder) addInt("INNER_EXPAND_TYPE", type.getValue());
    }

    public ExpandParameterBuilder calculateSize() throws AdParameterException {
        // Both entries must already be in the bundle, put there by earlier add calls or
        // calculateMaxSizeOffset.
        Dimen resizedDimen = mExtraParams.getParcelable("INNER_RESIZED_DIMEN");
        Dimen maxSize = mExtraParams.getParcelable("INNER_EXTRA_MAX_SIZE");
        if (resizedDimen == null || maxSize == null) {
            throw new AdParameterException("Cant calculate expanded size. Resized dimension or max size is missing");
        }
        // A side of zero or less, or one above the max, falls back to the max side. With a max of
        // 360x640, a resized 320x0 becomes 320x640 and a resized 400x200 becomes 360x200.
        return addDimen("INNER_EXPANDED_SIZE", new Dimen(
                resizedDimen.width <= 0 || resizedDimen.width > maxSize.width ? maxSize.width : resizedDimen.width,
                resizedDimen.height <= 0 || resizedDimen.height > maxSize.height ? maxSize.height : resizedDimen.height));
    }

    public ExpandParameterBuilder calculateExpandCurrentPos() throws AdParameterException {
        Dimen expandedSize = mExtraParams.getParcelable("INNER_EXPANDED_SIZE");
        Dimen screenSize = mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        Dimen maxSize = mExtraParams.getParcelable("INNER_EXTRA_MAX_SIZE");
        if (expandedSize == null || screenSize == null || maxSize == null) {
            throw new AdParameterException("Cant calculate expanded position. Expanded, screen or max size is missing");
        }
        // A copy of the expanded size is passed, together with the screen size and a dimen built
        // from the gap between screen and max size; the helper's point is stored as
        // INNER_EXPANDED_CURRENT_POS.
        return (ExpandParameterBuilder) addPoint("INNER_EXPANDED_CURRENT_POS", Utils.calculateCurrentLocation(new Dimen(expandedSize),
                screenSize, Utils.createDimenFromGapBetweenDimen(screenSize, maxSize)));
    }
}
