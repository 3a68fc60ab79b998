// Stand-in for the maps library's BitmapDescriptor: wraps the icon's Bitmap.
package c.b.a.a.g.g;

import android.graphics.Bitmap;

public final class a_2 {
    public final c.b.a.a.d.b_2 a;

    public a_2(c.b.a.a.d.b_2 wrapper) {
        a = wrapper;
    }

    public Bitmap bitmap() {
        return (Bitmap) ((c.b.a.a.d.c_2<?>) a).a;
    }
}
