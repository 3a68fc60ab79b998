// Stand-in for the maps library's CameraUpdateFactory: holds the factory service that the map sets when it starts
// (SupportMapFragment).
package com.google.android.gms.maps;

import java.util.Objects;

/**
 * Only the factory is exposed here, while the library's class offers newLatLng, newCameraPosition,
 * newLatLngBounds and zoom methods that build camera updates.
 */
public final class CameraUpdateFactory {
    /** The camera update factory, set when the map starts. */
    public static c.b.a.a.g.f.m factory;

    public static c.b.a.a.g.f.m getFactory() {
        return Objects.requireNonNull(factory, "CameraUpdateFactory is not initialized");
    }
}
