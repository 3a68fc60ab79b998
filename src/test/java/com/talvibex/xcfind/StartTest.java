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
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newInstallShowsWhatsNewThenLocationDialogAndWelcome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        String message = shadow.getMessage().toString();
        assertTrue(message.contains(activity.getString(R.string.whatsNew0)));
        assertTrue(message.contains(activity.getString(R.string.whatsNew141)));
        assertTrue(message.contains(activity.getString(R.string.whatsNew204)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog location = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.location_request_title), shadowOf(location).getTitle().toString());
        location.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(prefs.getBoolean(activity.getString(R.string.pref_key_show_my_location), true));
        assertEquals(activity.getString(R.string.welcome), ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
        assertEquals("XCF Mobile", activity.getTitle().toString());
        assertEquals(204, prefs.getInt("version", 0));
    }
}
