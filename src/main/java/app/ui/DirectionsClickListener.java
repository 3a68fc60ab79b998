package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.talvibex.xcfind.R;

/**
 * Behavior of the directions button
 *
 * When a marker with a non-zero index is selected, the directions button mode decides the target:
 * -- mode 0: directions to the default destination (index 0)
 * -- mode 1: directions to the selected marker
 * -- mode 2: ask the user whether to use the default destination or the selected marker
 * In every other case directions go to the default destination.
 */
public class DirectionsClickListener implements View.OnClickListener {

    public final MapFragment controller;

    /**
     * Create a new directions click handler which lets users get directions to the selected
     * pilot/marker or to the default location.
     *
     * @param controller The fragment that shows the map and opens the directions.
     */
    public DirectionsClickListener(MapFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // -1 means no marker is selected, so control falls through to the default destination at
        // the end.
        if (controller.selectedMarkerIndex != -1) {
            // The marker's b() value must parse as an integer; a non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            final int index = Integer.valueOf(controller.pilots.get(controller.selectedPilot).markers.get(controller.selectedMarkerIndex).b());
            // Index 0 is already the default destination, so no choice is needed and control falls
            // through.
            if (index != 0) {
                switch (controller.directionsButtonMode) {
                    case 0:
                        MapFragment.openDirectionsTo(controller, 0);
                        return;
                    case 1:
                        MapFragment.openDirectionsTo(controller, index);
                        return;
                    case 2:
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(controller.getActivity());
                        alertDialog.setTitle(R.string.directions_alert_title);
                        alertDialog.setMessage(R.string.directions_alert_message);
                        // One listener serves both buttons, told apart by which. Dismissing the
                        // dialog without a button opens nothing.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Directions to the default destination.
                                        MapFragment.openDirectionsTo(controller, 0);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Directions to the selected marker.
                                        MapFragment.openDirectionsTo(controller, index);
                                        break;
                                }
                            }
                        };
                        alertDialog.setPositiveButton(R.string.directions_alert_yes, dialogClickListener);
                        alertDialog.setNegativeButton(R.string.directions_alert_no, dialogClickListener);
                        alertDialog.create().show();
                        return;
                    // A mode other than 0, 1 or 2 returns without opening directions.
                    default:
                        return;
                }
            }
        }
        // Reached when no marker is selected or the selected marker has index 0.
        MapFragment.openDirectionsTo(controller, 0);
    }
}
