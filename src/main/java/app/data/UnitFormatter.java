package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvibex.xcfind.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UnitFormatter {

    /**
     * Preferred units (0 for metric, 1 for imperial)
     */
    public int units;

    /**
     * Gets a reference to all the settings used by this class.
     *
     * @param preferences Preferences for this app.
     * @param context     Reference to context for accessing internal data
     */
    public UnitFormatter(SharedPreferences preferences, Context context) {
        // The units preference is stored as a string. The default "0" gives metric, and a
        // non-numeric value throws NumberFormatException.
        units = Integer.valueOf(preferences.getString(context.getResources().getString(R.string.pref_key_units), "0"));
    }

    /**
     * Format speed according to the preferences for the user
     * @param mps Speed in km/h
     * @return The speed formatted for the preferences of the user, or null for unknown units
     */
    public String formatSpeed(double mps) {
        switch (units) {
            case 0: // km/h
                return String.format(Locale.US, "%.2f km/h", mps);
            case 1: // mph
                // 1000 m per km, 3.28084 ft per m, 5280 ft per mile; 100 km/h prints "62.14 mph".
                return String.format(Locale.US, "%.2f mph", mps * 1000 * 3.28084 / 5280);
            default:
                break;
        }
        return null;
    }

    /**
     * Format distance according to the preferences for the user
     * @param m Distance in meters
     * @param abbreviate true if values>.5 miles/km will use large units in output
     * @return The distance formatted for the preferences of the user
     */
    public String formatDistance(double m, boolean abbreviate) {
        switch (units) {
            case 0: // km
                if (m > 500 && abbreviate) {
                    return String.format(Locale.US, "%.2f km", m / 1000);
                } else {
                    return String.format(Locale.US, "%.0f m", m);
                }
            case 1: // feet/miles
                // 0.5 × 1610 = 805 m. For example, 1000 m prints "0.62 mi" and 500 m prints "1640
                // ft".
                if (m > .5 * 1610 && abbreviate) { // use miles when >.5 mile
                    return String.format(Locale.US, "%.2f mi", m * 3.28084 / 5280);
                } else {
                    return String.format(Locale.US, "%.0f ft", m * 3.28084);
                }
            default:
                break;
        }
        // Unknown units give an empty string here, while formatSpeed returns null.
        return "";
    }

    /**
     * Format duration in a coarse granularity (days, hours or minutes) to give less
     * visual clutter to marker labels.
     *
     * @param millis Duration in milliseconds
     * @return The duration as days, hours or minutes
     */
    public String formatDuration(long millis) {
        // 86400000 ms is one day. toDays truncates, so 36 hours prints "1 days".
        if (millis >= 86400000) {
            long daysPassed = TimeUnit.MILLISECONDS.toDays(millis);
            return String.format(Locale.US, "%d days", daysPassed);
        } else if (millis >= 3600000) {
            return String.format(Locale.US, "%.1f hrs.", millis / 3600000d);
        } else {
            return String.format(Locale.US, "%d min.", TimeUnit.MILLISECONDS.toMinutes(millis));
        }
    }
}
