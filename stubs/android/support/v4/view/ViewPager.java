// Stand-in for the support library's ViewPager: keeps every page of its adapter and shows the
// current page's view only.
package android.support.v4.view;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {
    private final ArrayList<Object> pages = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private int current;
    private Runnable pageListener;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        pages.clear();
        // Every page is created at once, whereas the support library's ViewPager creates only the
        // current page and those within the offscreen limit.
        for (int i = 0; i < adapter.getCount(); i++) pages.add(adapter.instantiateItem(this, i));
        show();
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        current = Math.max(0, Math.min(item, pages.size() - 1));
        show();
        // Runs even when the page did not change, whereas the support library's ViewPager tells
        // its listeners only of a newly selected page.
        if (pageListener != null) pageListener.run();
    }

    /** Every page is kept, so the limit changes nothing. */
    public void setOffscreenPageLimit(int limit) {
    }

    /** Runs after each setCurrentItem (TabLayout follows the pager with it). */
    public void setPageListener(Runnable listener) {
        pageListener = listener;
    }

    private void show() {
        Object page = current < pages.size() ? pages.get(current) : null;
        View view = page instanceof Fragment ? ((Fragment) page).getView() : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == view ? VISIBLE : GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        show();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putParcelable("super", super.onSaveInstanceState());
        b.putInt("current", current);
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle b = (Bundle) state;
        super.onRestoreInstanceState(b.getParcelable("super"));
        setCurrentItem(b.getInt("current"));
    }
}
