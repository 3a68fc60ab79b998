/*
 * Binds a group's pilot rows to list_row_pilot views: device icon, name, last message time and
 * type, and for active pilots their altitude, distance, duration, an optional scrolling message
 * and a visibility checkbox. Column indexes are looked up once per cursor by cacheColumnIndices(),
 * called from the constructor and from every swapCursor(), and bindView() reads columns through
 * these cached indexes. The unit formatter, the scroll setting and the three icons are fixed at
 * construction, so a preference change takes a new adapter. Checkbox changes, both per pilot and
 * from the fragment's view-all box, arrive in onCheckedChanged(), which writes VIEWABLE for the
 * group's rows on a background task.
 */
package app.ui;


import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.UnitFormatter;

import com.talvibex.xcfind.Data.XCFindContentProvider;
import com.talvibex.xcfind.R;

import java.text.DateFormat;

public class PilotListAdapter extends CursorAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * Kept for the content resolver used later by the background update task.
     */
    public Context context;

    //true if we are scrolling messages
    public boolean scrollMessages;

    //column indexes
    public int pilotIdColumn;
    public int nameColumn;
    public int deviceColumn;
    public int lastMessageTimeColumn;
    public int lastMessageTypeColumn;
    public int lastMessageAltColumn;
    public int lastMessageDistColumn;
    public int lastMessageDurColumn;
    public int lastMessageTextColumn;
    public int isActiveColumn;
    public int viewableColumn;
    /**
     * Set by the owning fragment right after construction; every VIEWABLE update is limited to
     * this group.
     */
    public int groupId;
    /**
     * The icons are decoded once in the constructor and shared by all rows instead of being
     * decoded on each bind.
     */
    public Bitmap spotIcon;
    public Bitmap delormeIcon;
    public Bitmap telegramIcon;

    /**
     * Built from the preferences at construction, so later unit changes need a new adapter.
     */
    public UnitFormatter formatter;

    public PilotListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        this.context = context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        //get scroll message preference
        scrollMessages = sharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_scroll_message), true);
        formatter = new UnitFormatter(sharedPreferences, context);

        // Skipped for a null cursor; the indexes stay 0 until swapCursor() receives a real one.
        cacheColumnIndices(cursor);
        spotIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_spot);
        delormeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_delorme);
        telegramIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_telegram);
    }

    /**
     * Caches a row's child views; newView stores one per row as the view tag and bindView reads it
     * back, avoiding findViewById on every bind.
     */
    public class ViewHolder {
        public TextView nameView;
        public TextView lastMessageTimeView;
        public TextView lastMessageTypeView;
        public ViewGroup lastMessageRow;
        public View altTitleView;
        public TextView lastMessageAltView;
        public TextView lastMessageDistView;
        public TextView lastMessageDurView;
        public ImageView iconView;
        public CheckBox visibilityBox;
        public TextView messageTimeView;
        public TextView messageMarqueeView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        //for Telegrams and Spots, we don't show alt

        int pilotDevice = cursor.getInt(deviceColumn);
        // Only device 1 shows altitude; 0 and 2 hide it with INVISIBLE so the layout keeps its
        // space. A code outside 0 to 2 leaves icon and visibility as the recycled row last had
        // them.
        switch (pilotDevice){
            case 0:
                holder.iconView.setImageBitmap(spotIcon);
                holder.lastMessageAltView.setVisibility(View.INVISIBLE);
                holder.altTitleView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.iconView.setImageBitmap(delormeIcon);
                holder.lastMessageAltView.setVisibility(View.VISIBLE);
                holder.altTitleView.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.iconView.setImageBitmap(telegramIcon);
                holder.lastMessageAltView.setVisibility(View.INVISIBLE);
                holder.altTitleView.setVisibility(View.INVISIBLE);
                break;
        }

        //need to reset view data
        holder.messageMarqueeView.setVisibility(View.GONE);
        // Both views start GONE on every bind because rows are recycled; only a row with scrolling
        // text shows them again below.
        holder.messageTimeView.setVisibility(View.GONE);

        // The listener is removed before setChecked, so restoring a recycled box does not fire
        // onCheckedChanged and write to the database.
        holder.visibilityBox.setOnCheckedChangeListener(null);
        // The tag carries the pilot id that onCheckedChanged puts into its where clause.
        holder.visibilityBox.setTag(cursor.getInt(pilotIdColumn));
        // Only a stored 1 counts as checked.
        holder.visibilityBox.setChecked(cursor.getInt(viewableColumn) == 1);

        // Inactive pilots hide the details row and get an invisible, non-clickable box; only
        // active rows get the listener back.
        if (cursor.getInt(isActiveColumn) == 1) {
            holder.lastMessageRow.setVisibility(View.VISIBLE);
            //msgs is last message stuff
            double lastAlt = cursor.getDouble(lastMessageAltColumn);
            holder.lastMessageAltView.setText(formatter.formatDistance(lastAlt,false));

            double lastDistance = cursor.getDouble(lastMessageDistColumn);
            holder.lastMessageDistView.setText(formatter.formatDistance(lastDistance,true));

            long lastDurationMS = cursor.getLong(lastMessageDurColumn);
            holder.lastMessageDurView.setText(formatter.formatDuration(lastDurationMS));

            String msgText = cursor.getString(lastMessageTextColumn);
            // Shown only for non-empty text while scrolling is enabled; otherwise both views stay
            // GONE from the reset above.
            if(msgText != null && !msgText.equals("") && scrollMessages){
                holder.messageMarqueeView.setVisibility(View.VISIBLE);
                holder.messageTimeView.setVisibility(View.VISIBLE);
                holder.messageMarqueeView.setSelected(true);
                String fullText = cursor.getString(lastMessageTextColumn);
                // Splits at the first ") ": text up to and including the ')' goes to the time
                // view, the rest to the marquee, so "(12:05) Landed" gives "(12:05)" and "Landed".
                // Without the separator sepStart is -1, so the time view gets "" and the marquee
                // the whole text.
                int sepStart = fullText.indexOf(") ");
                holder.messageTimeView.setText(fullText.substring(0, sepStart + 1));
                holder.messageMarqueeView.setText(fullText.substring(sepStart < 0 ? 0 : sepStart + 2));
            }

            holder.visibilityBox.setClickable(true);
            holder.visibilityBox.setOnCheckedChangeListener(this);
            holder.visibilityBox.setVisibility(View.VISIBLE);
        } else {
            holder.lastMessageRow.setVisibility(View.GONE);
            holder.visibilityBox.setClickable(false);
            holder.visibilityBox.setVisibility(View.INVISIBLE);
        }

        holder.nameView.setText(cursor.getString(nameColumn));

        // A new formatter is made on each bind, with medium date and short time in the default
        // locale; the long value is formatted as milliseconds since the epoch.
        DateFormat shortDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        long masterTime = cursor.getLong(lastMessageTimeColumn);
        holder.lastMessageTimeView.setText(shortDate.format(masterTime));

        int msgType = cursor.getInt(lastMessageTypeColumn);
        String txt;
        // Codes 0 to 3 get labels; any other value shows "Unknown".
        switch (msgType){
            case 1:
                txt = "OK";
                break;
            case 3:
                txt = "Help";
                break;
            case 2:
                txt = "Custom";
                break;
            case 0:
                txt = "Track";
                break;
            default:
                txt = "Unknown";
        }
        holder.lastMessageTypeView.setText(txt);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.list_row_pilot,parent,false);

        //use the ViewHolder pattern
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) rootView.findViewById(R.id.pilot_name);
        holder.lastMessageTimeView = (TextView) rootView.findViewById(R.id.last_message_time);
        holder.lastMessageTypeView = (TextView) rootView.findViewById(R.id.last_message_type);
        holder.lastMessageRow = (ViewGroup) rootView.findViewById(R.id.last_message_row);
        holder.altTitleView = (View) rootView.findViewById(R.id.last_messsage_alt_title);
        holder.lastMessageAltView = (TextView) rootView.findViewById(R.id.last_message_alt);
        holder.lastMessageDistView = (TextView) rootView.findViewById(R.id.last_message_dist);
        holder.lastMessageDurView = (TextView) rootView.findViewById(R.id.last_message_dur);
        holder.iconView = (ImageView) rootView.findViewById(R.id.imageView);
        holder.visibilityBox = (CheckBox) rootView.findViewById(R.id.visibility_box);
        holder.messageTimeView = (TextView) rootView.findViewById(R.id.message_text_time);
        holder.messageMarqueeView = (TextView) rootView.findViewById(R.id.message_marquee);
        // The holder travels with the view so bindView can reuse it.
        rootView.setTag(holder);

        return rootView;
    }

    /**
     * Indexes are refreshed before the base class swaps and notifies, so the rebinding that
     * follows reads the new cursor's columns; the old cursor is returned, not closed.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        cacheColumnIndices(cursor);
        return super.swapCursor(cursor);
    }

    public final void cacheColumnIndices(Cursor cursor) {

        // A null cursor keeps the previous indexes; with no cursor set there are no rows to bind.
        if(cursor == null){
            return;
        }

        // getColumnIndex returns -1 for a name missing from the cursor; PILOTID is the result name
        // of the PILOTS.PILOTID column in PilotListFragment's query.
        pilotIdColumn = cursor.getColumnIndex("PILOTID");
        nameColumn = cursor.getColumnIndex("NAME");
        deviceColumn = cursor.getColumnIndex("DEVICE");
        lastMessageTimeColumn = cursor.getColumnIndex("LASTMESSAGETIME");
        lastMessageTypeColumn = cursor.getColumnIndex("LASTMESSAGETYPE");
        lastMessageAltColumn =  cursor.getColumnIndex("LASTMESSAGEALT");
        lastMessageDistColumn = cursor.getColumnIndex("LASTMESSAGEDIST");
        lastMessageDurColumn = cursor.getColumnIndex("LASTMESSAGEDUR");
        lastMessageTextColumn = cursor.getColumnIndex("LASTMESSAGETEXT");
        isActiveColumn = cursor.getColumnIndex("ISACTIVE");
        viewableColumn = cursor.getColumnIndex("VIEWABLE");
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        //view checkbox was changed

        final Object tag = compoundButton.getTag();
        // The tag tells the source apart: the string "ViewAll" set on the fragment's view-all box,
        // or the Integer pilot id set in bindView. The update runs off the UI thread, so tag and
        // checked are final for the task to capture.
        final AsyncTask task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                String whereClause;
                String[] whereParms;

                // The view-all case updates every pilot row of the group, inactive ones included.
                if(tag == "ViewAll"){
                    Log.d("PilotListAdapter", "CheckAll Changed");
                    whereClause = "GPT_GROUP_ID = ?";
                    whereParms = new String[]{String.valueOf(groupId)};
                } else {
                    // Example: pilot 7 in group 3 updates only the row with GPT_PILOT_ID '7' and
                    // GPT_GROUP_ID '3'.
                    whereClause = "GPT_PILOT_ID = ? AND GPT_GROUP_ID = ?";
                    whereParms = new String[]{String.valueOf(((Integer) tag).intValue()), String.valueOf(groupId)};
                }

                //update db
                ContentValues updateValues = new ContentValues();
                // The checked state is written as VIEWABLE for every matching row.
                updateValues.put("VIEWABLE", checked);

                // Uses the context captured in the constructor.
                context.getContentResolver().update(
                        XCFindContentProvider.groupsPilotsUri,
                        updateValues,
                        whereClause,
                        whereParms
                );

                return null;
            }

            @Override
            protected void onPostExecute(Void v){
                //do nothing
            }
        };
        // Each change starts its own task, and its result is discarded.
        task.execute(new Void[0]);
    }
}
