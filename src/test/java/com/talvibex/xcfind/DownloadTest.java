/*
 * Checks the refresh menu item against the local tracker: the first refresh after install, refresh
 * with no network, the group rows and their counts, and the progress spinner together with the
 * error toast when the server is gone.
 */
package com.talvibex.xcfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTestBase {

    @Test
    public void firstRefreshAfterInstallClearsWelcomeAndShowsGroups() {
        // The activity is built directly rather than through launch, so no version preference
        // exists and the startup alert shows; it is dismissed before refreshing. A pendingUpdates
        // of 0 shows that no download had started yet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(0, MainActivity.pendingUpdates);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The empty-list text is already cleared right after the click, before the download
        // completes.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.empty_text));
        waitFor(() -> shownList(activity) != null && shownList(activity).getCount() == 2);
    }

    @Test
    public void noConnectionShowsToastAndDownloadsNothing() {
        MainActivity activity = launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, refresh shows the no_connection toast and never increments
        // pendingUpdates.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(0, MainActivity.pendingUpdates);
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupListShowsEachGroupWithItsCounts() {
        MainActivity activity = launch();
        waitFor(() -> shownList(activity) != null && shownList(activity).getCount() == 2);
        List<View> rows = rows(shownList(activity));
        assertEquals("Bernese Oberland XC Open", text(rows.get(0), R.id.group_title));
        // The pilot and active counts in each subtitle come from the fixture data that the local
        // tracker serves.
        assertEquals("4 pilots, 2 active today", text(rows.get(0), R.id.group_subtitle));
        assertEquals("Annecy Club Weekend", text(rows.get(1), R.id.group_title));
        assertEquals("3 pilots, 1 active today", text(rows.get(1), R.id.group_subtitle));
    }

    @Test
    public void refreshShowsSpinnerAndErrorToastKeepsRows() {
        MainActivity activity = launch();
        waitFor(() -> shownList(activity) != null && shownList(activity).getCount() == 2);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // While one download is in flight, pendingUpdates is 1 and the refresh item shows a
        // ProgressBar; once the download finishes, the action view is null again.
        assertEquals(1, MainActivity.pendingUpdates);
        assertNotNull((ProgressBar) MainActivity.refreshItem.getActionView());
        waitForDownloads();
        assertEquals(null, MainActivity.refreshItem.getActionView());
        // Once the server has stopped, the next refresh fails with the download_error toast and
        // the two stored group rows remain.
        tracker.stop();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitForDownloads();
        assertEquals(activity.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, shownList(activity).getCount());
    }
}
