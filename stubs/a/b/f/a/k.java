// Stand-in for the support library's FragmentManager as an activity gives it: g mirrors the back stack.
package a.b.f.a;

import android.app.FragmentManager;

import java.util.ArrayList;

public class k extends j implements FragmentManager.OnBackStackChangedListener {
    public ArrayList<b_2> g = new ArrayList<>();

    public k(FragmentManager manager) {
        super(manager);
        onBackStackChanged();
        manager.addOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
        g.clear();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            b_2 entry = new b_2(null);
            entry.i = true;
            entry.k_3 = fm.getBackStackEntryAt(i).getName();
            g.add(entry);
        }
    }
}
