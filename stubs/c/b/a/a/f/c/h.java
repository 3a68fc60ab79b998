// Stand-in for the maps library's bitmap descriptor factory proxy: code 1 from a drawable id, code 6 from a Bitmap.
package c.b.a.a.f.c;

import android.os.IBinder;

public class h extends a_2 implements f {
    public h(IBinder binder) {
        super(binder);
    }
}
