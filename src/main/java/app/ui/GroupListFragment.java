/*
 * Lists groups from the content provider and reports a tapped group to the host activity.
 * onCreateView starts loader 0, and onCreateLoader queries the groups URI with columnNames as the
 * projection. onLoadFinished caches each column's index before creating or refreshing the cursor
 * adapter, whose bindView reads through those indices, as does onListItemClick. A tap packs the
 * row into a Bundle and passes it to the FragmentListener saved in onAttach.
 */
package app.ui;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvibex.xcfind.Data.XCFindContentProvider;
import com.talvibex.xcfind.R;

public class GroupListFragment extends ListFragment implements LoaderManager.LoaderCallbacks
{
    /**
     * Projection for the loader; the index fields below are looked up by these same names after
     * each load.
     */
    public final String[] columnNames =
            {
                    "_id",
                    "GROUPID",
                    "GROUPNAME",
                    "NUMPILOTS",
                    "ACTIVETODAY",
                    "LATITUDE",
                    "LONGITUDE",
                    "ZOOM",
            };

    /**
     * Column positions in the current cursor, refreshed on every load; getColumnIndex gives -1 for
     * a column the cursor lacks.
     */
    public int groupIdIndex;
    public int groupNameIndex;
    public int numPilotsIndex;
    public int activeTodayIndex;
    public int latitudeIndex;
    public int longitudeIndex;
    public int zoomIndex;

    /**
     * Host activity, set in onAttach; receives the arguments for the next screen.
     */
    public FragmentListener listener;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        this.getActivity().setTitle(R.string.group_list_title);
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        // The host must implement FragmentListener; otherwise attaching fails with a
        // RuntimeException naming the context.
        if(context instanceof FragmentListener)
        {
            this.listener = (FragmentListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // NOTE: Make sure we destroy the loader if the activity has finished
        if(this.getActivity().isFinishing())
        {
            // Only when finishing: on a configuration change the loader survives and the recreated
            // fragment reconnects to it with its last cursor.
            getLoaderManager().destroyLoader(0);
        }
    }

    /**
     * Starts or reuses loader 0 before inflating; an existing loader delivers its current data
     * instead of querying again.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // TODO: Fix hard coded loader id
        getLoaderManager().initLoader(0, null, this);
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // No selection, arguments or sort order, so every group row comes back in the provider's
        // default order.
        return new CursorLoader(this.getContext(), XCFindContentProvider.groupsUri, this.columnNames, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object result)
    {
        Cursor data = (Cursor) result;

        CursorAdapter cursorAdapter = (CursorAdapter) this.getListAdapter();

        // Indices must be set before the adapter binds rows, since bindView reads them.
        this.groupIdIndex = data.getColumnIndex("GROUPID");
        this.groupNameIndex = data.getColumnIndex("GROUPNAME");
        this.numPilotsIndex = data.getColumnIndex("NUMPILOTS");
        this.activeTodayIndex = data.getColumnIndex("ACTIVETODAY");
        this.latitudeIndex = data.getColumnIndex("LATITUDE");
        this.longitudeIndex = data.getColumnIndex("LONGITUDE");
        this.zoomIndex = data.getColumnIndex("ZOOM");

        // The first load creates the adapter with no flags; later loads swap in the new cursor and
        // keep the same adapter.
        if(cursorAdapter == null)
        {
            this.setListAdapter(new GroupCursorAdapter(this.getContext(), data, 0));
        }
        else
        {
            cursorAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        CursorAdapter cursorAdapter = (CursorAdapter) this.getListAdapter();
        Cursor cursor = cursorAdapter.getCursor();

        // Detaches the adapter first, so no row is bound from the cursor after it is closed.
        cursorAdapter.swapCursor(null);

        cursor.close();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        CursorAdapter cursorAdapter = (CursorAdapter) this.getListAdapter();

        // The adapter's cursor rows line up with list positions, so position selects the tapped
        // group.
        Cursor cursor = cursorAdapter.getCursor();

        // moveToPosition returns false if we go past the end of the cursor
        cursor.moveToPosition(position);

        // Carries ScreenType.GROUP plus the row's fields under the showFragment keys;
        // GroupDetailFragment reads the GroupName key for its title.
        Bundle groupArgs = new Bundle();

        groupArgs.putSerializable("com.talvibex.xcfind.showFragment.type", ScreenType.GROUP);
        groupArgs.putInt("com.talvibex.xcfind.showFragment.groupid", cursor.getInt(this.groupIdIndex));
        groupArgs.putString("com.talvibex.xcfind.showFragment.GroupName", cursor.getString(this.groupNameIndex));
        groupArgs.putInt("com.talvibex.xcfind.showFragment.NumPilots", cursor.getInt(this.numPilotsIndex));
        groupArgs.putInt("com.talvibex.xcfind.showFragment.ActiveToday", cursor.getInt(this.activeTodayIndex));
        groupArgs.putDouble("com.talvibex.xcfind.showFragment.Lattitude", cursor.getDouble(this.latitudeIndex));
        groupArgs.putDouble("com.talvibex.xcfind.showFragment.Longitide", cursor.getDouble(this.longitudeIndex));
        groupArgs.putFloat("com.talvibex.xcfind.showFragment.Zoom", cursor.getFloat(this.zoomIndex));

        // The host decides which screen to show from this Bundle.
        this.listener.onShowFragment(groupArgs);

    }

    /**
     * Binds each group row from the indices cached by the outer fragment.
     */
    public class GroupCursorAdapter extends CursorAdapter
    {
        public GroupCursorAdapter(Context context, Cursor cursor, int flags)
        {
            super(context, cursor, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            // Inflated with the parent but not attached, so the list view places the row itself.
            return LayoutInflater.from(context).inflate(R.layout.list_row_group, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            TextView titleView = view.findViewById(R.id.group_title);
            TextView subTitleView = view.findViewById(R.id.group_subtitle);

            // bundle with the group's details, stored as the row's tag
            Bundle groupArgs = new Bundle();

            // Same fields as onListItemClick builds, but without the screen type entry.
            groupArgs.putInt("com.talvibex.xcfind.showFragment.groupid", cursor.getInt(GroupListFragment.this.groupIdIndex));
            groupArgs.putString("com.talvibex.xcfind.showFragment.GroupName", cursor.getString(GroupListFragment.this.groupNameIndex));
            groupArgs.putInt("com.talvibex.xcfind.showFragment.NumPilots", cursor.getInt(GroupListFragment.this.numPilotsIndex));
            groupArgs.putInt("com.talvibex.xcfind.showFragment.ActiveToday", cursor.getInt(GroupListFragment.this.activeTodayIndex));
            groupArgs.putDouble("com.talvibex.xcfind.showFragment.Lattitude", cursor.getDouble(GroupListFragment.this.latitudeIndex));
            groupArgs.putDouble("com.talvibex.xcfind.showFragment.Longitide", cursor.getDouble(GroupListFragment.this.longitudeIndex));
            groupArgs.putFloat("com.talvibex.xcfind.showFragment.Zoom", cursor.getFloat(GroupListFragment.this.zoomIndex));

            view.setTag(groupArgs);

            titleView.setText(cursor.getString(GroupListFragment.this.groupNameIndex));

            // The format receives the pilot count and then the active-today count, in that order;
            // the string resource's placeholders must match.
            subTitleView.setText(String.format(GroupListFragment.this.getString(R.string.group_list_subtext), cursor.getInt(GroupListFragment.this.numPilotsIndex),
                cursor.getInt(GroupListFragment.this.activeTodayIndex)));
        }

    }
}
