// Stand-in for the maps library's bitmap descriptor factory interface (its proxy is h).
package c.b.a.a.f.c;

import android.os.IInterface;

public interface f extends IInterface {
}
