/*
 * Position pair that travels through Parcels and Bundles, as
 * BaseExpansionParameterBuilder.addPoint stores it.
 */
package com.ixridor.sdk.resources;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mutable x and y pair in px.
 */
public class Point implements Parcelable {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copy constructor; MraidBridge uses it so that later edits to a caller's Point do not reach
     * its stored positions.
     */
    public Point(Point other) {
        this(other.x, other.y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
    }

    public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel source) {
            // Argument order matches writeToParcel: x then y.
            return new Point(source.readInt(), source.readInt());
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
