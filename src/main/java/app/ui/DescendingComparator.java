package app.ui;

import java.util.Comparator;

/** Sort pilot tracks in descending order of the first point's timestamp */
public class DescendingComparator implements Comparator {
    public DescendingComparator(MapFragment fragment) {}

    @Override
    public int compare(Object first, Object second)
    {
        // Newest first, because second is compared with first. Each track must have at least one
        // point.
        return Long.compare(((MapFragment.PilotTrack) second).points.get(0).timestamp, ((MapFragment.PilotTrack) first).points.get(0).timestamp);
    }
}
