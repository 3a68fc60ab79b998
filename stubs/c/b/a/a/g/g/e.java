// Stand-in for the maps library's MarkerOptions: position, title, snippet, icon, anchor and z-index.
package c.b.a.a.g.g;

import com.google.android.gms.maps.model.LatLng;

/**
 * Draggable, flat, rotation, alpha and visibility settings of the library's MarkerOptions have no
 * fields in this stub.
 */
public final class e {
    public LatLng b;
    public String c_4;
    public String d;
    public a_2 e;
    public float f = 0.5f;
    public float g = 1.0f;
    public float o;
}
