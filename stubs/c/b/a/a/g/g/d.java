// Stand-in for the maps library's Marker: keeps a copy of its options, its tag, z-index and info window.
package c.b.a.a.g.g;

import android.view.View;

import c.b.a.a.g.b_2;

import com.google.android.gms.maps.model.LatLng;

public final class d {
    private final b_2 map;
    public final e options = new e();
    public Object tag;
    public float zIndex;
    /** The info window's view from the adapter while it shows (null for the default window). */
    public View infoWindow;

    public d(b_2 map, e o) {
        this.map = map;
        options.b = o.b;
        options.c_4 = o.c_4;
        options.d = o.d;
        options.e = o.e;
        options.f = o.f;
        options.g = o.g;
        options.o = o.o;
        zIndex = o.o;
    }

    public LatLng a() {
        return options.b;
    }

    public String b() {
        return options.d;
    }

    public Object c() {
        return tag;
    }

    public String d() {
        return options.c_4;
    }

    public float e() {
        return zIndex;
    }

    public void a(float z) {
        zIndex = z;
    }

    public void a(Object t) {
        tag = t;
    }

    public boolean infoWindowShown() {
        return map.infoWindowMarker == this;
    }

    /** Hides the info window. */
    public void f() {
        if (infoWindowShown()) {
            map.infoWindowMarker = null;
            infoWindow = null;
        }
    }

    /** Shows the info window (hiding another one), asking the adapter for its view. */
    public void g() {
        if (map.infoWindowMarker != null) {
            map.infoWindowMarker.f();
        }
        b_2.a_2 adapter = map.infoWindowAdapter;
        infoWindow = adapter == null ? null : adapter.a(this);
        if (infoWindow == null && adapter != null) {
            infoWindow = adapter.b(this);
        }
        map.infoWindowMarker = this;
    }
}
