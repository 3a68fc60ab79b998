/*
 * Orders MapFragment.PilotTrack objects alphabetically by name, using case-sensitive
 * String.compareTo.
 */
package app.ui;

import java.util.Comparator;

public class NameComparator implements Comparator {
    public NameComparator(MapFragment fragment) {}

    @Override
    public int compare(Object first, Object second)
    {
        // Both arguments must be PilotTrack instances with non-null names.
        return ((MapFragment.PilotTrack) first).name.compareTo(((MapFragment.PilotTrack) second).name);
    }
}
