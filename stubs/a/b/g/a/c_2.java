// Stand-in for the support library's ActionBarDrawerToggle: the toolbar's navigation icon opens and
// closes the drawer, and its description follows the drawer.
package a.b.g.a;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.Toolbar;

public class c_2 implements DrawerLayout.DrawerListener {
    /** Sets the toolbar's navigation icon. */
    public static class Delegate {
        private final Toolbar toolbar;

        Delegate(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        /** A toolbar shows the navigation icon it is given. */
        public boolean a() {
            return true;
        }

        public void a(Drawable icon, int descRes) {
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationContentDescription(descRes);
        }
    }

    public final Delegate a;
    public final DrawerLayout b;
    public final a.b.g.d.a.d c;
    public boolean e = true;
    public final int f;
    public final int g;
    public boolean i;

    public c_2(Activity activity, DrawerLayout drawer, Toolbar toolbar, int openDescRes, int closeDescRes) {
        a = new Delegate(toolbar);
        b = drawer;
        c = new a.b.g.d.a.d(activity);
        f = openDescRes;
        g = closeDescRes;
        toolbar.setNavigationOnClickListener(v -> {
            if (b.e(Gravity.START)) b.a(Gravity.START);
            else b.openDrawer(Gravity.START);
        });
    }

    /** The drawer's position, 0 closed .. 1 open. */
    @Override
    public void a(float position) {
        if (e) a.a(c, position > 0 ? g : f);
    }
}
