// Stand-in for the maps library's map delegate: takes the map's listeners and hands them to the map.
package c.b.a.a.g.f;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import c.b.a.a.g.b_2;
import c.b.a.a.g.j;
import c.b.a.a.g.k;
import c.b.a.a.g.l;
import c.b.a.a.g.n;

public class t {
    public final b_2 a;

    public t(b_2 map) {
        a = map;
    }

    /** The loaded callback; it is called once, posted on the main looper. */
    public void a(c.b.a.a.g.m callback) throws RemoteException {
        a.loadedCallback = callback.a;
        new Handler(Looper.getMainLooper()).post(callback.a::a);
    }

    public void a(j listener) throws RemoteException {
        a.markerClickListener = listener.a;
    }

    public void a(n listener) throws RemoteException {
        a.infoWindowClickListener = listener.a;
    }

    public void a(l adapter) throws RemoteException {
        a.infoWindowAdapter = adapter.a;
    }

    public void a(k listener) throws RemoteException {
        a.cameraChangeListener = listener.a;
    }
}
