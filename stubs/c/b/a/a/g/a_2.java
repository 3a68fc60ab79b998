// Stand-in for the maps library's CameraUpdate: wraps the CameraPosition, LatLng or LatLngBounds it goes to.
package c.b.a.a.g;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class a_2 {
    public final c.b.a.a.d.b_2 a;

    public a_2(c.b.a.a.d.b_2 wrapper) {
        a = wrapper;
    }

    /** The CameraPosition, LatLng or LatLngBounds given to the camera update factory. */
    public Object value() {
        return ((c.b.a.a.d.c_2<?>) a).a;
    }

    /** Where the camera goes: the position's target, the point, or the bounds' centre. */
    public LatLng target() {
        Object v = value();
        if (v instanceof CameraPosition) {
            return ((CameraPosition) v).b;
        }
        if (v instanceof LatLngBounds) {
            LatLngBounds bounds = (LatLngBounds) v;
            return new LatLng((bounds.b.b + bounds.c.b) / 2, (bounds.b.c + bounds.c.c) / 2);
        }
        return (LatLng) v;
    }
}
