// Stand-in for the support library's back stack record: hands on to a framework FragmentTransaction.
package a.b.f.a;

import android.app.FragmentTransaction;

public final class b_2 extends s {
    /** May go on the back stack. */
    public boolean j = true;
    /** Goes on the back stack. */
    public boolean i;
    /** Its back stack name. */
    public String k_3;
    final FragmentTransaction transaction;

    public b_2(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public s a(int containerViewId, e fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** Commits; true allows state loss. */
    public int a(boolean allowStateLoss) {
        if (i) {
            transaction.addToBackStack(k_3);
        }
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }
}
