/*
 * Callers chain the add methods to put typed values into one Bundle under string keys, and build
 * returns that same Bundle. A later key overwrites an earlier one with the same name.
 * calculateMaxSizeOffset is the one derived step: it reads INNER_EXTRA_SCREEN_SIZE and
 * INNER_EXTRA_MAX_SIZE, which must be added first, and stores their difference.
 */
package com.ixridor.sdk.utils.builders;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.ixridor.sdk.exceptions.AdParameterException;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.entities.ViewCoords;

/**
 * Collects expand/resize parameters in a Bundle by key; the calculations read earlier keys and
 * add their results.
 */
public class BaseExpansionParameterBuilder {
    /**
     * Protected so subclasses can add keys. build hands out this live Bundle, so later add calls
     * still change a Bundle already returned.
     */
    protected Bundle mExtraParams = new Bundle();

    /**
     * No add method in this class throws; the throws clause leaves room for overrides to reject
     * values.
     */
    public BaseExpansionParameterBuilder addPoint(String fieldName, Point point) throws AdParameterException {
        mExtraParams.putParcelable(fieldName, point);
        return this;
    }

    public BaseExpansionParameterBuilder addDimen(String fieldName, Dimen dimen) throws AdParameterException {
        mExtraParams.putParcelable(fieldName, dimen);
        return this;
    }

    public BaseExpansionParameterBuilder addRect(String fieldName, Rect rect) throws AdParameterException {
        mExtraParams.putParcelable(fieldName, rect);
        return this;
    }

    public BaseExpansionParameterBuilder addBoolean(String fieldName, boolean value) throws AdParameterException {
        mExtraParams.putBoolean(fieldName, value);
        return this;
    }

    public BaseExpansionParameterBuilder addInt(String fieldName, int value) throws AdParameterException {
        mExtraParams.putInt(fieldName, value);
        return this;
    }

    public BaseExpansionParameterBuilder addViewCoords(String fieldName, ViewCoords viewCoords) throws AdParameterException {
        mExtraParams.putSerializable(fieldName, viewCoords);
        return this;
    }

    public BaseExpansionParameterBuilder addCurrentLocation(View view) throws AdParameterException {
        // Stores the view's location from Utils.currentLocation under INNER_UNRESIZED_POINT.
        return addCurrentLocation(Utils.currentLocation(view));
    }

    public BaseExpansionParameterBuilder addCurrentLocation(Point point) throws AdParameterException {
        return addPoint("INNER_UNRESIZED_POINT", point);
    }

    /**
     * INNER_MAX_SIZE_OFFSET = screen size - max size, e.g. (0, status bar height).
     */
    public BaseExpansionParameterBuilder calculateMaxSizeOffset() throws AdParameterException {
        Dimen screenSize = mExtraParams.getParcelable("INNER_EXTRA_SCREEN_SIZE");
        Dimen maxSize = mExtraParams.getParcelable("INNER_EXTRA_MAX_SIZE");
        // Fails when either size is absent; add both before calling this.
        if (screenSize == null || maxSize == null) {
            throw new AdParameterException("Cant calculate max size offset. Screen or max size is missing");
        }
        // For example, a 1080x1920 screen and a 1080x1845 max size give an offset of (0, 75).
        return addPoint("INNER_MAX_SIZE_OFFSET", new Point(screenSize.width - maxSize.width, screenSize.height - maxSize.height));
    }

    public Bundle build() {
        return mExtraParams;
    }
}
