// Stand-in for the support library's FragmentManager: hands on to the framework's FragmentManager.
package a.b.f.a;

import android.app.FragmentManager;

public class j {
    public final FragmentManager fm;

    public j(FragmentManager manager) {
        fm = manager;
    }

    /** Begins a transaction. */
    public s a() {
        return new b_2(fm.beginTransaction());
    }

    /** Pops the back stack to the named entry (flag 1: that entry too). */
    public void a(String name, int flags) {
        fm.popBackStack(name, flags);
    }

    public e a(int id) {
        return (e) fm.findFragmentById(id);
    }
}
