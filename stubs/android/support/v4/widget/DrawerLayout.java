// Stand-in for the support library's DrawerLayout: its child with layout_gravity start is the drawer,
// GONE when closed, VISIBLE and on top when open.
package android.support.v4.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DrawerLayout extends FrameLayout {
    /** Hears the drawer's position: 0 closed, 1 open. */
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);
    }

    private final ArrayList<DrawerListener> listeners = new ArrayList<>();
    private boolean open;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    public boolean isDrawerOpen(int gravity) {
        // The gravity is ignored, whereas the support library checks the drawer at that gravity.
        return open;
    }

    public void closeDrawer(int gravity) {
        set(false);
    }

    public void openDrawer(int gravity) {
        set(true);
    }

    private void set(boolean o) {
        boolean changed = o != open;
        View drawerView = null;
        open = o;
        int dir = getLayoutDirection();
        int start = Gravity.getAbsoluteGravity(Gravity.START, dir) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int g = ((LayoutParams) v.getLayoutParams()).gravity;
            if ((Gravity.getAbsoluteGravity(g, dir) & Gravity.HORIZONTAL_GRAVITY_MASK) == start) {
                drawerView = v;
                v.setVisibility(o ? VISIBLE : GONE);
                if (o) v.bringToFront();
                break;
            }
        }
        // Makes one call with 0 or 1, whereas the support library reports each offset as the
        // drawer slides.
        if (changed) for (DrawerListener l : listeners) l.onDrawerSlide(drawerView, o ? 1f : 0f);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        set(open);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putParcelable("super", super.onSaveInstanceState());
        b.putBoolean("open", open);
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle b = (Bundle) state;
        super.onRestoreInstanceState(b.getParcelable("super"));
        set(b.getBoolean("open"));
    }
}
