// Stand-in for the support library's Loader: a handle on a framework Loader.
package a.b.f.b;

import android.content.Loader;

public class d<D> {
    /** Its id. */
    public int a_4;
    /** The framework loader that does the work. */
    public final Loader<D> f;

    public d(Loader<D> loader) {
        f = loader;
        a_4 = loader.getId();
    }

    /** The content changed: load again. */
    public void b() {
        f.onContentChanged();
    }
}
