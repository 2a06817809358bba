/*
 * Width and height pair that can travel through a Parcel or Bundle. MraidBridge copies it on each
 * change and treats 0x0 as not yet set.
 */
package com.ixridor.sdk.resources;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mutable width and height pair, in px unless a caller says dp.
 */
public class Dimen implements Parcelable {
    public int width;
    public int height;

    public Dimen() {
    }

    public Dimen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Dimen(Dimen other) {
        this(other.width, other.height);
    }

    /**
     * Both sides must be 0, so a 0x50 size is not zero. Callers read true as unset, so a real 0x0
     * size also counts as unset.
     */
    public boolean isZero() {
        return width == 0 && height == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Parcelable.Creator<Dimen> CREATOR = new Parcelable.Creator<Dimen>() {
        @Override
        public Dimen createFromParcel(Parcel source) {
            // Reads in the order writeToParcel wrote, width then height; Java evaluates arguments
            // left to right, which keeps that order.
            return new Dimen(source.readInt(), source.readInt());
        }

        @Override
        public Dimen[] newArray(int size) {
            return new Dimen[size];
        }
    };
}
