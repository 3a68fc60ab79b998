// Stand-in for the support library's FragmentPagerAdapter: each page is a fragment in the pager,
// found again by its tag after a rotation.
package a.b.f.a;

import android.app.Fragment;
import android.view.ViewGroup;

public abstract class q {
    final j manager;

    public q(j manager) {
        this.manager = manager;
    }

    /** The number of pages. */
    public abstract int a();

    /** The fragment of a page. */
    public abstract e c(int position);

    /** The title of a page. */
    public CharSequence a(int position) {
        return null;
    }

    /** Adds the page's fragment to the container, unless it is there already, and returns it. */
    public Object a(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = manager.fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = c(position);
            manager.fm.beginTransaction().add(container.getId(), fragment, tag).commit();
        }
        return fragment;
    }
}
