// Stand-in for the support library's ActivityCompat.
package a.b.f.a;

import android.app.Activity;

public final class a_2 {
    /** Requests permissions. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
