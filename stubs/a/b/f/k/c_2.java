// Stand-in for the support library's CursorAdapter: hands on to the framework's CursorAdapter.
package a.b.f.k;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public abstract class c_2 extends CursorAdapter {
    /** The cursor. */
    public Cursor d;

    public c_2(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        d = cursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return b(context, cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        a(view, context, cursor);
    }

    public abstract View b(Context context, Cursor cursor, ViewGroup parent);

    public abstract void a(View view, Context context, Cursor cursor);

    /** Swaps in a cursor and returns the old one. */
    public Cursor c(Cursor cursor) {
        d = cursor;
        return swapCursor(cursor);
    }
}
