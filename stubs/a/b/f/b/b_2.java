// Stand-in for the support library's ContextCompat.
package a.b.f.b;

import android.content.Context;

public final class b_2 {
    /** Checks a permission. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
