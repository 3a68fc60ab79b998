/*
 * Fills message list rows from a cursor of location messages. Column indices are looked up by name
 * whenever a cursor arrives, both in the constructor and in swapCursor. newView caches a row's
 * child views in a ViewHolder tag that bindView reuses. bindView shows the message type, time and
 * coordinates, an optional text line, and battery or altitude according to displayMode. Distances,
 * speed and duration go through UnitFormatter.
 */
package app.ui;


import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.UnitFormatter;

import com.talvibex.xcfind.R;

import java.text.DateFormat;
import java.util.Locale;

public class MessageListAdapter extends CursorAdapter
{
    /**
     * Saves a row's child views once per inflated row, so rebinding a recycled row needs no
     * findViewById.
     */
    public class ViewHolder
    {
        public TextView typeView;
        public TextView timeView;
        public TextView coordinatesView;
        public TextView altTitleView;
        public TextView altView;
        public ImageView batteryIcon;
        public TextView movedView;
        public TextView distanceView;
        public TextView speedView;
        public TextView durationView;
        public TextView textView;
    }

    /**
     * Formats distances, speed and duration; created once from the default shared preferences.
     */
    public UnitFormatter formatter;

    /**
     * Column positions in the current cursor; -1 for a missing column.
     */
    public int timestampIndex;
    public int latitudeIndex;
    public int longitudeIndex;
    public int altitudeIndex;
    public int segmentDistIndex;
    public int trackLengthIndex;
    public int durationIndex;
    public int speedIndex;
    public int batteryIndex;
    public int messageTextIndex;
    public int messageTypeIndex;

    // 0 = battery, 1 = altitude, 2 = neither
    public int displayMode;

    public MessageListAdapter(Context context, Cursor cursor, int flags)
    {
        super(context, cursor, flags);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        this.formatter = new UnitFormatter(prefs, context);

        // NOTE: cursor can be null
        this.updateColumnIndices(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);

        final View view = inflater.inflate(R.layout.list_row_messages, parent, false);

        final ViewHolder viewHolder = new ViewHolder();

        viewHolder.typeView = view.findViewById(R.id.message_type);
        viewHolder.timeView = view.findViewById(R.id.message_time);
        viewHolder.coordinatesView = view.findViewById(R.id.message_coordinates);
        viewHolder.altTitleView = view.findViewById(R.id.messsage_alt_title);
        viewHolder.altView = view.findViewById(R.id.message_alt);
        viewHolder.batteryIcon = view.findViewById(R.id.battery);
        viewHolder.movedView = view.findViewById(R.id.message_moved);
        viewHolder.distanceView = view.findViewById(R.id.message_distance);
        viewHolder.speedView = view.findViewById(R.id.speed);
        viewHolder.durationView = view.findViewById(R.id.message_dur);
        viewHolder.textView = view.findViewById(R.id.message_text);

        ViewGroup textRow = view.findViewById(R.id.message_text_row);

        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor)
    {
        // The tag set in newView; every row passed here was inflated there.
        final ViewHolder viewHolder = (ViewHolder) v.getTag();

        int messageType = cursor.getInt(this.messageTypeIndex);

        String typeString = "Unknown";

        // Types 0 to 3 map to labels; any other value keeps Unknown.
        switch(cursor.getInt(this.messageTypeIndex))
        {
            case 0:
                typeString = "Track";
                break;
            case 1:
                typeString = "OK";
                break;
            case 2:
                typeString = "Custom";
                break;
            case 3:
                typeString = "Help";
                break;
        }

        viewHolder.typeView.setText(typeString);

        // track points carry no message text
        if(messageType != 0)
        {
            viewHolder.textView.setVisibility(View.VISIBLE);

            viewHolder.textView.setText(cursor.getString(this.messageTextIndex));
        }
        else
        {
            viewHolder.textView.setVisibility(View.GONE);
            // Cleared as well, because rows are recycled and could still hold another message's
            // text.
            viewHolder.textView.setText("");
        }

        // Medium date with short time in the default locale; format reads the long timestamp as
        // milliseconds since the epoch.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

        viewHolder.timeView.setText(dateFormat.format(cursor.getLong(this.timestampIndex)));
        // Locale.US forces a dot as the decimal separator; %f prints six decimals, so 46.5 becomes
        // 46.500000.
        viewHolder.coordinatesView.setText(String.format(Locale.US, "%f %f", cursor.getDouble(this.latitudeIndex),
            cursor.getDouble(this.longitudeIndex)));

        // Every case sets the visibility of all three views, since a recycled row may carry
        // another mode's state. INVISIBLE keeps the altitude columns' space, while GONE removes
        // the battery icon from the layout.
        switch(this.displayMode)
        {
            case 0:

                viewHolder.batteryIcon.setVisibility(View.VISIBLE);

                // A battery value of exactly 2 shows the full icon; any other value shows the low
                // icon.
                viewHolder.batteryIcon.setImageResource(cursor.getInt(this.batteryIndex) == 2
                        ? R.drawable.ic_battery_full_green_24dp
                        : R.drawable.ic_battery_low_red_24dp);

                viewHolder.altView.setVisibility(View.INVISIBLE);
                viewHolder.altTitleView.setVisibility(View.INVISIBLE);
                break;
            case 1:

                viewHolder.batteryIcon.setVisibility(View.GONE);

                viewHolder.altView.setVisibility(View.VISIBLE);
                viewHolder.altTitleView.setVisibility(View.VISIBLE);

                viewHolder.altView.setText(this.formatter.formatDistance(cursor.getDouble(this.altitudeIndex), false));

                break;

            case 2:

                viewHolder.batteryIcon.setVisibility(View.GONE);

                viewHolder.altView.setVisibility(View.INVISIBLE);
                viewHolder.altTitleView.setVisibility(View.INVISIBLE);

                break;

        }

        // Segment and track length pass true as the second argument, while altitude passes false.
        viewHolder.movedView.setText(this.formatter.formatDistance(cursor.getDouble(this.segmentDistIndex), true));
        viewHolder.distanceView.setText(this.formatter.formatDistance(cursor.getDouble(this.trackLengthIndex), true));
        viewHolder.speedView.setText(this.formatter.formatSpeed(cursor.getFloat(this.speedIndex)));
        viewHolder.durationView.setText(this.formatter.formatDuration(cursor.getLong(this.durationIndex)));
    }

    @Override
    public Cursor swapCursor(Cursor cursor)
    {
        this.updateColumnIndices(cursor);

        // Indices are updated before the swap, since super.swapCursor notifies the list, which can
        // rebind rows against the new cursor.
        return super.swapCursor(cursor);
    }

    public final void updateColumnIndices(Cursor cursor)
    {
        // A null cursor keeps the old indices; they are reread when a real cursor arrives.
        if(cursor == null)
        {
            return;
        }

        this.timestampIndex = cursor.getColumnIndex("TIMESTAMP");
        this.latitudeIndex = cursor.getColumnIndex("LATITUDE");
        this.longitudeIndex = cursor.getColumnIndex("LONGITUDE");
        this.altitudeIndex = cursor.getColumnIndex("ALTITUDE");
        this.segmentDistIndex = cursor.getColumnIndex("SEGMENT_DIST");
        this.trackLengthIndex = cursor.getColumnIndex("TRACK_LENGTH");
        this.durationIndex = cursor.getColumnIndex("DURATION");
        this.speedIndex = cursor.getColumnIndex("SPEED");
        this.batteryIndex = cursor.getColumnIndex("BATTERY");
        this.messageTextIndex = cursor.getColumnIndex("MESSAGETEXT");
        this.messageTypeIndex = cursor.getColumnIndex("MESSAGETYPE");
    }
}
