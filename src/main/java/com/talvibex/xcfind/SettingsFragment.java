/*
 * Loads the preference screen and shows each list setting's chosen entry as its summary, both when
 * created and whenever one of those four keys changes. It listens for shared-preference changes
 * only between onResume and onPause. Switching show-my-location on without the fine-location grant
 * asks the host activity for that permission with request code 0, and SettingsActivity records the
 * result.
 */
package com.talvibex.xcfind;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 * Manages app preferences when changed by the user.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Keys are resolved in onCreate, which runs before onResume registers the listener, so they
     * are set before any change callback arrives.
     */
    public String mapTypeKey, pilotSortKey, unitsKey, directionsKey, showLocationKey;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these four keys map to ListPreferences; other keys would fail the cast below.
        if (key.equals(mapTypeKey) || key.equals(pilotSortKey) || key.equals(unitsKey) || key.equals(directionsKey)) {
            Preference connectionPref = findPreference(key);
            // The same preference is looked up twice, once as a Preference and once cast to
            // ListPreference for getEntry.
            ListPreference listPref = (ListPreference) findPreference(key);
            // Set summary to be the user-description for the selected value
            connectionPref.setSummary(listPref.getEntry());
        }
        if (key.equals(showLocationKey)) {
            // The default true applies only when the key has no stored value.
            if (sharedPreferences.getBoolean(key, true)) {
                // Activity.checkSelfPermission and requestPermissions exist from API 23 onward.
                boolean grantPermission = (getActivity().checkSelfPermission(
                        "android.permission.ACCESS_FINE_LOCATION")== PackageManager.PERMISSION_GRANTED);
                if (!grantPermission) { // Permission denied or not requested
                    getActivity().requestPermissions(
                            new String[]{ "android.permission.ACCESS_FINE_LOCATION"},
                            0);
                }
            }
        }
    }

    /**
     * Summaries are set here from the current values, because the listener fires only on later
     * changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        mapTypeKey = this.getResources().getString(R.string.pref_key_map_type);
        pilotSortKey = this.getResources().getString(R.string.pref_key_pilot_sort);
        unitsKey = this.getResources().getString(R.string.pref_key_units);
        directionsKey = this.getResources().getString(R.string.pref_key_directions_to_last);
        showLocationKey = this.getResources().getString(R.string.pref_key_show_my_location);

        // Get the ListPreferences
        Preference connectionPref = findPreference(mapTypeKey);
        // Set summary to be the user-description for the selected value
        ListPreference listPref = (ListPreference) findPreference(mapTypeKey);
        // getEntry returns the display label for the stored value, or null if that value is not
        // among the entries.
        connectionPref.setSummary(listPref.getEntry());

        Preference sortPref = findPreference(pilotSortKey);
        listPref = (ListPreference) findPreference(pilotSortKey);
        sortPref.setSummary(listPref.getEntry());

        Preference unitPref = findPreference(unitsKey);
        listPref = (ListPreference) findPreference(unitsKey);
        unitPref.setSummary(listPref.getEntry());

        Preference directionPref = findPreference(directionsKey);
        listPref = (ListPreference) findPreference(directionsKey);
        directionPref.setSummary(listPref.getEntry());
    }

    /**
     * Pairs with the registration in onResume, so no preference callbacks arrive while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregister the listener whenever a key changes
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }
}
