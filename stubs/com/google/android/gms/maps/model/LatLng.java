// Stand-in for the maps library's LatLng: a latitude (b) and longitude (c) in degrees.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {
    public final double b;
    public final double c;

    /**
     * Values are kept as given, while the library's LatLng clamps latitude to -90..90 and wraps
     * longitude into -180..180, so 190 becomes -170 there.
     */
    public LatLng(double latitude, double longitude) {
        b = latitude;
        c = longitude;
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        public LatLng createFromParcel(Parcel p) {
            return new LatLng(p.readDouble(), p.readDouble());
        }

        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeDouble(b);
        p.writeDouble(c);
    }

    public boolean equals(Object o) {
        return o instanceof LatLng && Double.compare(b, ((LatLng) o).b) == 0
                && Double.compare(c, ((LatLng) o).c) == 0;
    }

    public int hashCode() {
        return Double.hashCode(b) * 31 + Double.hashCode(c);
    }

    public String toString() {
        return "lat/lng: (" + b + "," + c + ")";
    }
}
