// Stand-in for the maps library's Polyline: points, colour, width, z-index and a tag; its delegate (a_4) answers codes 27 and 4.
package c.b.a.a.g.g;

import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class g {
    public final c.b.a.a.f.c.c_2 a_4;
    public final List<LatLng> points;
    public int color;
    public float width;
    public float zIndex;
    public Object tag;

    public g(h options) {
        points = new ArrayList<>(options.b);
        width = options.c;
        color = options.d;
        a_4 = new c.b.a.a.f.c.c_2(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code == 27) {
                    tag = ((c.b.a.a.d.c_2<?>) c.b.a.a.d.b_2.a_2.a(data.readStrongBinder())).a;
                } else if (code == 4) {
                    reply.writeTypedList(points);
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Setters here only store the value, while the library's Polyline passes width, colour and
     * z-index on to the map through its delegate.
     */
    public void a(float w) {
        width = w;
    }

    public void a(int c) {
        color = c;
    }

    public void b(float z) {
        zIndex = z;
    }
}
