// Stand-in for the maps library's IObjectWrapper: an object handed through a Binder; a_2 is its local Binder.
package c.b.a.a.d;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface b_2 extends IInterface {
    String DESCRIPTOR = "c.b.a.a.d.b_2";

    abstract class a_2 extends Binder implements b_2 {
        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The wrapper behind a binder read from a parcel (null for null). */
        public static b_2 a(IBinder binder) {
            return binder == null ? null : (b_2) binder.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
