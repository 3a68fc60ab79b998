// Stand-in for the maps library's camera update factory proxy: code 7 a CameraPosition, 8 a LatLng, 10 LatLngBounds and padding.
package c.b.a.a.g.f;

import android.os.IBinder;

public class m extends c.b.a.a.f.c.a_2 {
    public m(IBinder binder) {
        super(binder);
    }
}
