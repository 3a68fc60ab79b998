// Stand-in for the support library's AppCompatActivity: a framework Activity whose toolbar is its
// action bar (the theme has no window action bar).
package a.b.g.a;

import android.app.Activity;
import android.widget.Toolbar;

import a.b.f.a.k;

public class m extends Activity {
    k fragmentManager;

    /** Uses the toolbar as the action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The fragment manager. */
    public k e() {
        if (fragmentManager == null) {
            fragmentManager = new k(getFragmentManager());
        }
        return fragmentManager;
    }

    /** As the support library's activity: back pops the fragment back stack first. */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().isStateSaved() || !getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /** The action bar. */
    public a_2 k() {
        return new a_2(getActionBar());
    }
}
