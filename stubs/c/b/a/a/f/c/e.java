// Stand-in for the maps library's parcel helper: writes and reads Parcelables and Binder interfaces.
package c.b.a.a.f.c;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class e {
    /** Writes 1 and the value, or 0 for null. */
    public static void a(Parcel p, Parcelable value) {
        if (value == null) {
            p.writeInt(0);
        } else {
            p.writeInt(1);
            value.writeToParcel(p, 0);
        }
    }

    /** Writes the interface's binder. */
    public static void a(Parcel p, IInterface value) {
        p.writeStrongBinder(value == null ? null : value.asBinder());
    }

    /** Reads a value written by a(Parcel, Parcelable). */
    public static <T extends Parcelable> T a(Parcel p, Parcelable.Creator<T> creator) {
        return p.readInt() == 0 ? null : creator.createFromParcel(p);
    }
}
