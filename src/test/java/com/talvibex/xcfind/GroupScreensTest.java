package com.talvibex.xcfind;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

public class GroupScreensTest extends AppTestBase {

    /** Opens group 1 from the group list and waits for its pilots. */
    protected MainActivity openGroup() {
        MainActivity activity = launch();
        waitFor(() -> shownList(activity) != null && shownList(activity).getCount() == 2);
        ListView groups = shownList(activity);
        rows(groups);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        waitForDownloads();
        waitFor(() -> shownList(activity) != null && shownList(activity).getCount() == 4);
        return activity;
    }

    @Test
    public void groupOpensWithTitleTabsAndPilots() {
        MainActivity activity = openGroup();
        assertEquals("Bernese Oberland XC Open", activity.getTitle().toString());
        List<View> rows = rows(shownList(activity));
        assertEquals("Anna Keller", text(rows.get(0), R.id.pilot_name));
    }
}
