// Stand-in for the support library's ActionBarDrawerToggle: the toolbar's navigation icon opens and
// closes the drawer, and its description follows the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Toolbar;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Toolbar toolbar;
    private final DrawerLayout drawer;
    private final DrawerArrowDrawable icon;
    private final int openDescRes;
    private final int closeDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawer, Toolbar toolbar, int openDescRes,
            int closeDescRes) {
        this.toolbar = toolbar;
        this.drawer = drawer;
        icon = new DrawerArrowDrawable(activity);
        this.openDescRes = openDescRes;
        this.closeDescRes = closeDescRes;
        toolbar.setNavigationOnClickListener(v -> {
            if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
            else drawer.openDrawer(Gravity.START);
        });
    }

    /** Shows the drawer icon with the description that fits the drawer's state. */
    public void syncState() {
        setPosition(drawer.isDrawerOpen(Gravity.START) ? 1f : 0);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        setPosition(slideOffset);
    }

    /** The drawer's position, 0 closed .. 1 open. */
    private void setPosition(float position) {
        toolbar.setNavigationIcon(icon);
        // The icon stays the same at every position, whereas the support library's toggle turns
        // its arrow with the slide offset.
        toolbar.setNavigationContentDescription(position > 0 ? closeDescRes : openDescRes);
    }
}
