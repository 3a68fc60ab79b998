package app.ui;

import a.b.f.a.e;
import a.b.f.a.q;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvibex.xcfind.R;

/**
 * Shows two tabs in a ViewPager. The title comes from the GroupName argument.
 */
public class GroupDetailFragment extends e
{
    public Bundle groupArgs;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_group_detail_manager, container, false);

        GroupDetailFragment.GroupDetailPagerAdapter groupDetailPagerAdapter = new GroupDetailFragment.GroupDetailPagerAdapter(this.k());

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);

        viewPager.setAdapter(groupDetailPagerAdapter);

        // With only two pages, this limit keeps both pages retained while swiping instead of
        // recreating them.
        viewPager.setOffscreenPageLimit(2);

        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void a(Context context)
    {
        super.a(context);
    }

    @Override
    public void d(Bundle outState)
    {
    }

    @Override
    public void a(Bundle bundle)
    {
        this.H = true;

        // Reads groupArgs, which b(Bundle) must already have set. A Bundle without GroupName gives
        // a null title.
        this.e().setTitle(this.groupArgs.getString("com.talvibex.xcfind.showFragment.GroupName"));
    }

    @Override
    public void b(Bundle bundle)
    {
        super.b(bundle);

        // Kept for a(Bundle) and getGroupArgs.
        this.groupArgs = this.h;
    }

    @Override
    public void d0()
    {
        this.H = true;
    }

    public class GroupDetailPagerAdapter extends q
    {
        public GroupDetailPagerAdapter(a.b.f.a.j fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public int a()
        {
            // Must match the positions handled by the title switch below.
            return 2;
        }

        @Override
        public CharSequence a(int position)
        {
            switch(position)
            {
                case 0:
                    return GroupDetailFragment.this.a(R.string.pilot_tab_title);
                case 1:
                    return GroupDetailFragment.this.a(R.string.map_tab_title);
                // Any position beyond 1 gets an empty title.
                default:
                    return "";
            }
        }

        @Override
        public e c(int position)
        {
            // Both pages get the group's arguments.
            e fragment = position == 0 ? new PilotListFragment() : new MapFragment();
            fragment.k(GroupDetailFragment.getGroupArgs(GroupDetailFragment.this));
            return fragment;
        }

        @Override
        public Object a(ViewGroup container, int position)
        {
            return super.a(container, position);
        }
    }

    /**
     * Returns null until b(Bundle) has run on that fragment.
     */
    public static Bundle getGroupArgs(GroupDetailFragment groupDetailFragment)
    {
        return groupDetailFragment.groupArgs;
    }
}
