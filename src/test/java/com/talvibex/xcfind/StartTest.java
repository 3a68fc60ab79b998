/*
 * Runs MainActivity under Robolectric and checks how it starts. It shows a what's-new dialog whose
 * text depends on the "version" int in the default shared preferences, then the location request
 * dialog, then the ACCESS_FINE_LOCATION request. The answer to that request writes the
 * show-my-location preference. The stored version also decides whether a later start shows the
 * dialog at all.
 */
package com.talvibex.xcfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

    /**
     * Gives the newest AlertDialog's message only while that dialog shows, and null otherwise. It
     * looks at any dialog, so ShadowAlertDialog.reset must run first to drop a dialog left from an
     * earlier start.
     */
    static String whatsNewShown() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void newInstallShowsWhatsNewThenLocationDialogAndWelcome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // With no "version" stored, every text from whatsNew0 to whatsNew204 shows, joined in
        // ascending order.
        assertEquals(activity.getString(R.string.whatsNew0) + activity.getString(R.string.whatsNew141)
                + activity.getString(R.string.whatsNew204), whatsNewShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog location = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.location_request_title), shadowOf(location).getTitle().toString());
        location.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric records the request but does not answer it, so request code 1 is passed back
        // by hand below.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String key = activity.getString(R.string.pref_key_show_my_location);
        // Each getBoolean default is the opposite of the expected value, so each assert proves
        // that the answer wrote the preference: denied gives false, granted gives true.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.getBoolean(key, true));
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean(key, false));
        assertEquals(activity.getString(R.string.welcome), ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
        assertEquals("XCF Mobile", activity.getTitle().toString());
        // The first start stored 204, so the second start below has nothing new to show.
        assertEquals(204, prefs.getInt("version", 0));

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(whatsNewShown());
    }

    @Test
    public void updateShowsOnlyTheLaterTexts() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("version", 141).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // With 141 stored, the 141 and 204 texts show; with 200 stored, only 204's shows. A text
        // shows when its number is at or above the stored version.
        assertEquals(activity.getString(R.string.whatsNew141) + activity.getString(R.string.whatsNew204), whatsNewShown());
        ShadowAlertDialog.reset();
        prefs.edit().putInt("version", 200).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(activity.getString(R.string.whatsNew204), whatsNewShown());
    }
}
