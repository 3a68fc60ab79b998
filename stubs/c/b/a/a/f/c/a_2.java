// Stand-in for the maps library's base Binder proxy: sends parcels to a service's Binder.
package c.b.a.a.f.c;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
    public final IBinder a;

    public a_2(IBinder binder) {
        a = binder;
    }

    public IBinder asBinder() {
        return a;
    }

    /** A new data parcel. */
    public Parcel c() {
        return Parcel.obtain();
    }

    /** Sends the call and returns the reply (the caller recycles it). */
    public Parcel a(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            a.transact(code, data, reply, 0);
        } finally {
            data.recycle();
        }
        return reply;
    }

    /** Sends the call, dropping the reply. */
    public void b(int code, Parcel data) throws RemoteException {
        a(code, data).recycle();
    }
}
