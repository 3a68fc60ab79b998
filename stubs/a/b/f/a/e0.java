// Stand-in for the support library's LoaderManager: each fragment's manager is a LoaderManagerImpl
// over the framework's LoaderManager.
package a.b.f.a;

import android.os.Bundle;
import android.support.v4.app.LoaderManagerImpl;

public abstract class e0 {
    /** Loader callbacks. */
    public interface a_2<D> {
        a.b.f.b.d<D> a(int id, Bundle args);

        void a(a.b.f.b.d<D> loader, D data);

        void a(a.b.f.b.d<D> loader);
    }

    /** The fragment's loader manager. */
    public static e0 a(e fragment) {
        if (fragment.loaderManager == null) {
            fragment.loaderManager = new LoaderManagerImpl(fragment.getLoaderManager());
        }
        return fragment.loaderManager;
    }

    /** Destroys a loader. */
    public abstract void a(int id);

    /** Starts a loader, or reconnects to the one with that id. */
    public abstract <D> void a(int id, Bundle args, a_2<D> callbacks);

    /** Starts a new loader in place of the one with that id. */
    public abstract <D> void b(int id, Bundle args, a_2<D> callbacks);
}
