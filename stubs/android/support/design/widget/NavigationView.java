// Stand-in for the design library's NavigationView: one clickable row per item of its app:menu.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends LinearLayout {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        int attr = getResources().getIdentifier("menu", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int menuRes = a.getResourceId(0, 0);
        a.recycle();
        if (menuRes == 0) return;
        Menu menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Rows show titles only and no item icons, unlike the design library's NavigationView.
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(v -> {
                // The listener's result is ignored, whereas the design library's NavigationView
                // marks a checkable item checked when the listener returns true.
                if (listener != null) listener.onNavigationItemSelected(item);
            });
            addView(row);
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener l) {
        listener = l;
    }
}
