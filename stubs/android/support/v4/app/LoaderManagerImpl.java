// Stand-in for the support library's LoaderManagerImpl: hands on to the framework's LoaderManager.
package android.support.v4.app;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import a.b.f.a.e0;
import a.b.f.b.d;

public class LoaderManagerImpl extends e0 {
    /** Its loaders. */
    public final b_2 b = new b_2();
    final LoaderManager manager;

    public LoaderManagerImpl(LoaderManager manager) {
        this.manager = manager;
    }

    /** A loader's entry. */
    public static class a_2 {
        final d<?> loader;

        a_2(d<?> loader) {
            this.loader = loader;
        }

        public d<?> c() {
            return loader;
        }
    }

    public class b_2 {
        boolean creating;

        /** True while a loader is being created. */
        public boolean c() {
            return creating;
        }

        /** The entry of a loader id, or null. */
        public a_2 a(int id) {
            Loader<?> loader = manager.getLoader(id);
            return loader == null ? null : new a_2(new d<>(loader));
        }
    }

    @Override
    public void a(int id) {
        manager.destroyLoader(id);
    }

    @Override
    public <D> void a(int id, Bundle args, e0.a_2<D> callbacks) {
        manager.initLoader(id, args, callbacks(callbacks));
    }

    @Override
    public <D> void b(int id, Bundle args, e0.a_2<D> callbacks) {
        manager.restartLoader(id, args, callbacks(callbacks));
    }

    final <D> LoaderManager.LoaderCallbacks<D> callbacks(final e0.a_2<D> callbacks) {
        return new LoaderManager.LoaderCallbacks<D>() {
            @Override
            public Loader<D> onCreateLoader(int id, Bundle args) {
                b.creating = true;
                try {
                    return callbacks.a(id, args).f;
                } finally {
                    b.creating = false;
                }
            }

            @Override
            public void onLoadFinished(Loader<D> loader, D data) {
                callbacks.a(new d<>(loader), data);
            }

            @Override
            public void onLoaderReset(Loader<D> loader) {
                callbacks.a(new d<>(loader));
            }
        };
    }
}
