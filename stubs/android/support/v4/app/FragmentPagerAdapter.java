// Stand-in for the support library's FragmentPagerAdapter: each page is a fragment in the pager,
// found again by its tag after a rotation.
package android.support.v4.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    /** The number of pages. */
    public abstract int getCount();

    /** The fragment of a page. */
    public abstract Fragment getItem(int position);

    /** The title of a page. */
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Adds the page's fragment to the container, unless it is there already, and returns it. */
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            // Each add is committed at once, whereas the support library's adapter gathers them in
            // one transaction that finishUpdate commits.
            manager.beginTransaction().add(container.getId(), fragment, tag).commit();
        }
        return fragment;
    }
}
