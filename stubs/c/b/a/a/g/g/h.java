// Stand-in for the maps library's PolylineOptions: points, width, colour and a flag.
package c.b.a.a.g.g;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's PolylineOptions also keeps z-index, pattern, cap and joint-type settings, which
 * have no fields in this stub.
 */
public final class h {
    public final List<LatLng> b = new ArrayList<>();
    public float c = 10.0f;
    public int d = 0xFF000000;
    public boolean h;
}
