/*
 * Rotates MainActivity between portrait and landscape through the shared controller and checks
 * that the screen, rows, tab, pilot selection, message filter, startup dialog and refresh spinner
 * come back. rotate() sets the qualifiers, recreates the activity, idles and returns the new
 * instance, so references held from before a rotation must be replaced. waitRows() waits until the
 * current activity's shown list has an exact row count.
 */
package com.talvibex.xcfind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Rotation keeps the screen, its rows and selection, a startup dialog and the refresh spinner. */
public class RotationTest extends AppTestBase {

    MainActivity rotate(String q) {
        RuntimeEnvironment.setQualifiers(q);
        controller.recreate();
        idle();
        return controller.get();
    }

    MainActivity waitRows(int n) {
        MainActivity a = controller.get();
        // The null check comes first because the list may not exist yet while the recreated
        // activity builds its views.
        waitFor(() -> shownList(a) != null && shownList(a).getCount() == n);
        return a;
    }

    @Test
    public void screensRowsAndSelectionSurvive() {
        launch();
        // Two rows in the groups list; clicking the first opens a group with four rows.
        waitRows(2);
        rotate("+land");
        MainActivity a = waitRows(2);
        assertEquals("Groups", a.getTitle().toString());
        shownList(a).performItemClick(null, 0, 0);
        waitForDownloads();
        waitRows(4);
        a = rotate("+port");
        waitRows(4);
        assertEquals("Bernese Oberland XC Open", a.getTitle().toString());
        ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // On the map tab, the right arrow selects the first pilot. After rotation the pager is
        // still on page 1 and the switcher shows that pilot's name.
        a.findViewById(R.id.rightButton).performClick();
        a = rotate("+land");
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        // An effectively final copy, because the lambda can't capture a, which is reassigned.
        MainActivity m = a;
        waitFor(() -> "Anna Keller".equals(((TextView) ((TextSwitcher) m.findViewById(R.id.switcher)).getCurrentView()).getText().toString()));
        ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0).performClick();
        waitRows(4);
        rows(shownList(a));
        // The first pilot's row opens eight rows, and the message radio filters them to one; after
        // rotation both that pilot and the checked radio remain.
        shownList(a).performItemClick(shownList(a).getChildAt(0), 0, 0);
        a = waitRows(8);
        a.findViewById(R.id.radioButtonShowMessages).performClick();
        waitRows(1);
        a = rotate("+port");
        a = waitRows(1);
        assertEquals("Anna Keller", text(a.findViewById(R.id.main_content_frame), R.id.pilot_name));
        assertTrue(((RadioButton) a.findViewById(R.id.radioButtonShowMessages)).isChecked());
    }

    @Test
    public void startupDialogShowsAgain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The message is saved to compare with the dialog after rotation, which must be a new
        // instance that is showing.
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(old).getMessage().toString();
        rotate("+land");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(old, d);
        assertTrue(d.isShowing());
        assertEquals(msg, shadowOf(d).getMessage().toString());
    }

    @Test
    public void spinnerStaysUntilDownloadEnds() {
        launch();
        List<Runnable> held = new ArrayList<>();
        // The executor override holds the refresh task's runnables, so the download can't end
        // before the rotation; running them afterwards lets the spinner clear.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        shadowOf(controller.get()).clickMenuItem(R.id.action_refresh);
        rotate("+land");
        // Read through the static MainActivity.refreshItem, so the check needs no activity
        // reference.
        assertTrue(MainActivity.refreshItem.getActionView() instanceof ProgressBar);
        held.forEach(Runnable::run);
        waitForDownloads();
        assertNull(MainActivity.refreshItem.getActionView());
    }
}
