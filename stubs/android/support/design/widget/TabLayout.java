// Stand-in for the design library's TabLayout: one clickable title per pager page; the current
// page's tab is selected and fully opaque, the others faded.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends LinearLayout {
    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(final ViewPager pager) {
        removeAllViews();
        FragmentPagerAdapter adapter = pager.getAdapter();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        Runnable select = () -> {
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                tab.setSelected(i == pager.getCurrentItem());
                // Unselected tabs are faded by alpha, whereas the design library's TabLayout marks
                // the selected tab with text colour and an indicator line.
                tab.setAlpha(tab.isSelected() ? 1f : 0.5f);
            }
        };
        pager.setPageListener(select);
        select.run();
    }
}
