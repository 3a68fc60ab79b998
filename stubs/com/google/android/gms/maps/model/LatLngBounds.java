// Stand-in for the maps library's LatLngBounds: south-west (b) and north-east (c) corners.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class LatLngBounds implements Parcelable {
    public final LatLng b;
    public final LatLng c;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        b = southwest;
        c = northeast;
    }

    public static a_2 b() {
        return new a_2();
    }

    /** Builder: the smallest bounds holding every included point. */
    public static final class a_2 {
        private double south = Double.POSITIVE_INFINITY, west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

        /**
         * Longitude takes a plain min and max here, while the library's builder crosses the 180th
         * meridian when that box is narrower: 179 then -179 give west -179 and east 179 here, but
         * west 179 and east -179 in the library.
         */
        public a_2 a(LatLng point) {
            south = Math.min(south, point.b);
            north = Math.max(north, point.b);
            west = Math.min(west, point.c);
            east = Math.max(east, point.c);
            return this;
        }

        public LatLngBounds a() {
            if (south > north) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }

    public static final Creator<LatLngBounds> CREATOR = new Creator<LatLngBounds>() {
        public LatLngBounds createFromParcel(Parcel p) {
            return new LatLngBounds(LatLng.CREATOR.createFromParcel(p), LatLng.CREATOR.createFromParcel(p));
        }

        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel p, int flags) {
        b.writeToParcel(p, flags);
        c.writeToParcel(p, flags);
    }

    public boolean equals(Object o) {
        return o instanceof LatLngBounds && b.equals(((LatLngBounds) o).b) && c.equals(((LatLngBounds) o).c);
    }

    public int hashCode() {
        return Objects.hash(b, c);
    }

    public String toString() {
        return "LatLngBounds{" + b + ", " + c + "}";
    }
}
