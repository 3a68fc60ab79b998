/*
 * Checks UnitFormatter's distance, speed and duration text under Robolectric for each value of the
 * pref_key_units preference: "0" gives metres and km/h, "1" gives feet, miles and mph, and "2"
 * gives no units.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitFormatterTest {

    /**
     * commit writes the units preference synchronously, so it is already stored when the formatter
     * is built from the same default preferences.
     */
    private static UnitFormatter units(String units) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("pref_key_units", units).commit();
        return new UnitFormatter(prefs, RuntimeEnvironment.getApplication());
    }

    @Test
    public void metricSwitchesToKilometresAbove500Metres() {
        UnitFormatter f = units("0");
        // 500 m still prints in metres, while 501 m prints as kilometres with two decimals, 0.501
        // becoming 0.50. Passing false keeps metres even at 1500.
        assertEquals("500 m", f.formatDistance(500, true));
        assertEquals("0.50 km", f.formatDistance(501, true));
        assertEquals("1500 m", f.formatDistance(1500, false));
        assertEquals("100.00 km/h", f.formatSpeed(100));
    }

    @Test
    public void imperialSwitchesToMilesAboveHalfAMile() {
        UnitFormatter f = units("1");
        // The imperial switch from feet to miles falls between 805 and 806 metres; passing false
        // keeps feet, so 1000 m prints as 3281 ft.
        assertEquals("2641 ft", f.formatDistance(805, true));
        assertEquals("0.50 mi", f.formatDistance(806, true));
        assertEquals("3281 ft", f.formatDistance(1000, false));
        assertEquals("62.14 mph", f.formatSpeed(100));
    }

    @Test
    public void unknownUnitsGiveEmptyDistanceAndNoSpeed() {
        UnitFormatter f = units("2");
        // An unknown units value gives an empty distance but a null speed, so callers must check
        // for both.
        assertEquals("", f.formatDistance(1000, true));
        assertNull(f.formatSpeed(100));
    }

    @Test
    public void durationIsMinutesBelowAnHourHoursBelowADayThenWholeDays() {
        UnitFormatter f = units("0");
        // Durations in milliseconds are truncated to whole minutes below an hour: 3599999 prints
        // 59 min. From 3600000 they print as hours with one decimal, and 86399999 rounds to 24.0.
        // At 86400000 and above they print whole days, so 129600000, a day and a half, still shows
        // 1 days.
        assertEquals("59 min.", f.formatDuration(3599999));
        assertEquals("1.0 hrs.", f.formatDuration(3600000));
        assertEquals("24.0 hrs.", f.formatDuration(86399999));
        assertEquals("1 days", f.formatDuration(86400000));
        assertEquals("1 days", f.formatDuration(129600000));
    }
}
