// Stand-in for the support library's AppCompatActivity: a framework Activity (the theme has no window
// action bar; a toolbar is set as the action bar) whose back press pops the fragment back stack first.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    /** As the support library's activity: back pops the fragment back stack first. */
    @Override
    public void onBackPressed() {
        // Pops the framework FragmentManager, where the support library's activity pops its
        // support FragmentManager.
        if (getFragmentManager().isStateSaved() || !getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
