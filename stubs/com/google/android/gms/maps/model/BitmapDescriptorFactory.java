// Stand-in for the maps library's BitmapDescriptorFactory: holds the factory service that the map sets when it
// starts (SupportMapFragment) and makes descriptors of drawables through it.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.RemoteException;

import java.util.Objects;

/**
 * Only fromResource is kept here, while the library's class also offers fromBitmap, fromAsset,
 * fromFile, fromPath and defaultMarker.
 */
public final class BitmapDescriptorFactory {
    /** The bitmap descriptor factory, set when the map starts. */
    public static c.b.a.a.f.c.f factory;

    /** A bitmap descriptor of a drawable. */
    public static c.b.a.a.g.g.a_2 fromResource(int resource) {
        try {
            c.b.a.a.f.c.a_2 factoryProxy = (c.b.a.a.f.c.h) Objects.requireNonNull(factory, "IBitmapDescriptorFactory is not initialized");
            Parcel data = factoryProxy.c();
            data.writeInt(resource);
            Parcel reply = factoryProxy.a(1, data);
            c.b.a.a.d.b_2 iconWrapper = c.b.a.a.d.b_2.a_2.a(reply.readStrongBinder());
            reply.recycle();
            return new c.b.a.a.g.g.a_2(iconWrapper);
        } catch (RemoteException re) {
            throw new c.b.a.a.g.g.i(re);
        }
    }
}
