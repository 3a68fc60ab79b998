// Stand-in for the support library's CursorLoader: hands on to the framework's CursorLoader, which
// queries in the background and queries again when its URI is notified.
package a.b.f.b;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

public class c_2 extends d<Cursor> {
    public c_2(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        super(new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder));
    }
}
