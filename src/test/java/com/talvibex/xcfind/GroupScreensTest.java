package com.talvibex.xcfind;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.List;

import org.junit.Test;

public class GroupScreensTest extends AppTestBase {

    @Test
    public void groupOpensWithTitleTabsAndPilots() {
        MainActivity activity = openGroup();
        assertEquals("Bernese Oberland XC Open", activity.getTitle().toString());
        List<View> rows = rows(shownList(activity));
        assertEquals("Anna Keller", text(rows.get(0), R.id.pilot_name));
    }
}
