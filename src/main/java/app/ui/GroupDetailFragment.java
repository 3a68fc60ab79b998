/*
 * Shows one group as two swipeable tabs, a pilot list and a map. onCreate keeps the fragment
 * arguments in groupArgs. onCreateView wires a ViewPager to a TabLayout through the nested
 * adapter, and the adapter hands those same arguments to each page it creates. The activity title
 * is set from the group name once the activity exists.
 */
package app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvibex.xcfind.R;

public class GroupDetailFragment extends Fragment
{
    public Bundle groupArgs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_group_detail_manager, container, false);

        // The child fragment manager nests the pages inside this fragment, so they follow its
        // lifecycle.
        GroupDetailFragment.GroupDetailPagerAdapter groupDetailPagerAdapter = new GroupDetailFragment.GroupDetailPagerAdapter(this.getChildFragmentManager());

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);

        viewPager.setAdapter(groupDetailPagerAdapter);

        // With only two pages, a limit of 2 keeps both pages alive while switching tabs instead of
        // recreating them.
        viewPager.setOffscreenPageLimit(2);

        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);

        // Reads groupArgs, which onCreate must already have set. A Bundle without GroupName gives
        // a null title.
        this.getActivity().setTitle(this.groupArgs.getString("com.talvibex.xcfind.showFragment.GroupName"));
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // Kept for onActivityCreated and getGroupArgs.
        this.groupArgs = this.getArguments();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Pager adapter built for each view; as an inner class it reads the outer fragment's strings
     * and group arguments.
     */
    public class GroupDetailPagerAdapter extends FragmentPagerAdapter
    {
        public GroupDetailPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public int getCount()
        {
            // Fixed at two, so getPageTitle and getItem only see positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch(position)
            {
                case 0:
                    return GroupDetailFragment.this.getString(R.string.pilot_tab_title);
                case 1:
                    return GroupDetailFragment.this.getString(R.string.map_tab_title);
                default:
                    // Only reached for positions past the page count.
                    return "";
            }
        }

        /**
         * Position 0 yields a pilot list; any other position yields a map.
         */
        @Override
        public Fragment getItem(int position)
        {
            // Both pages get the group's arguments.
            Fragment fragment = position == 0 ? new PilotListFragment() : new MapFragment();
            fragment.setArguments(GroupDetailFragment.getGroupArgs(GroupDetailFragment.this));
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return super.instantiateItem(container, position);
        }
    }

    /**
     * Returns null until onCreate has run on that fragment.
     */
    public static Bundle getGroupArgs(GroupDetailFragment groupDetailFragment)
    {
        return groupDetailFragment.groupArgs;
    }
}
