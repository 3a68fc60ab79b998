/*
 * Hosts the settings screen under a toolbar with an Up button. It also writes the outcome of a
 * fine-location permission request into the show-my-location preference. When the permission is
 * denied, it unchecks the matching switch in the hosted PreferenceFragment as well, so the screen
 * agrees with the stored value.
 */
package com.talvibex.xcfind;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toolbar;

/**
 * Activity hosting the settings screen. Keeps the location preference in line with the result of
 * the location permission request.
 */
public class SettingsActivity extends AppCompatActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        // Because an android.widget.Toolbar is installed with setActionBar, the framework
        // getActionBar, not getSupportActionBar, returns it below.
        this.setActionBar(toolbar);

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Matches on the permission name rather than the request code, so requests made with code
        // 0 from SettingsFragment land here. Only the first entry is examined.
        if (permissions.length > 0 && permissions[0].equals("android.permission.ACCESS_FINE_LOCATION")) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Set as allowing use of location.
                preferences.edit().putBoolean(getResources().getString(R.string.pref_key_show_my_location), true).apply();
            } else {

                preferences.edit().putBoolean(getResources().getString(R.string.pref_key_show_my_location), false).apply();
                // The fragment in settingFragmentContainer must be a PreferenceFragment that
                // contains this key; otherwise the cast or setChecked fails.
                SwitchPreference locationSwitch = (SwitchPreference) ((PreferenceFragment) getFragmentManager()
                        .findFragmentById(R.id.settingFragmentContainer)).findPreference(getResources().getString(R.string.pref_key_show_my_location));
                locationSwitch.setChecked(false);
            }
        }

    }
}
