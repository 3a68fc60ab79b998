// Stand-in for the maps library's polyline delegate proxy: code 27 sets the tag, code 4 returns the points.
package c.b.a.a.f.c;

import android.os.IBinder;

public class c_2 extends a_2 {
    public c_2(IBinder binder) {
        super(binder);
    }
}
