// Stand-in for the maps library's RuntimeRemoteException.
package c.b.a.a.g.g;

import android.os.RemoteException;

public class i extends RuntimeException {
    public i(RemoteException cause) {
        super(cause);
    }
}
