// Stand-in for the maps library's CameraPosition: target (b), zoom (c), tilt (d), bearing (e).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class CameraPosition implements Parcelable {
    public final LatLng b;
    public final float c;
    public final float d;
    public final float e;

    /**
     * Values are kept as given, while the library's constructor rejects a null target and a tilt
     * outside 0 to 90, and folds the bearing into 0 to 360.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        b = target;
        c = zoom;
        d = tilt;
        e = bearing;
    }

    public static final Creator<CameraPosition> CREATOR = new Creator<CameraPosition>() {
        public CameraPosition createFromParcel(Parcel p) {
            return new CameraPosition(LatLng.CREATOR.createFromParcel(p), p.readFloat(), p.readFloat(), p.readFloat());
        }

        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel p, int flags) {
        b.writeToParcel(p, flags);
        p.writeFloat(c);
        p.writeFloat(d);
        p.writeFloat(e);
    }

    public boolean equals(Object o) {
        if (!(o instanceof CameraPosition)) {
            return false;
        }
        CameraPosition p = (CameraPosition) o;
        return b.equals(p.b) && Float.compare(c, p.c) == 0 && Float.compare(d, p.d) == 0 && Float.compare(e, p.e) == 0;
    }

    public int hashCode() {
        return Objects.hash(b, c, d, e);
    }

    public String toString() {
        return "CameraPosition{target=" + b + ", zoom=" + c + ", tilt=" + d + ", bearing=" + e + "}";
    }
}
