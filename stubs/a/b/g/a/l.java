// Stand-in for the support library's AlertDialog: its Builder hands on to the framework AlertDialog.Builder.
package a.b.g.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class l {
    /** The builder's parameters. */
    public static class a_3 {
        public Context a;
        public View g;
        public View z;
        public int y;
        public boolean E;
        public CharSequence l;
        public DialogInterface.OnClickListener n;
    }

    public static class a_2 {
        public final a_3 a_4 = new a_3();

        public a_2(Context context) {
            a_4.a = context;
        }

        /** Creates the dialog. */
        public AlertDialog a() {
            AlertDialog.Builder b = new AlertDialog.Builder(a_4.a);
            if (a_4.g != null) b.setCustomTitle(a_4.g);
            if (a_4.z != null) b.setView(a_4.z);
            else if (a_4.y != 0) b.setView(a_4.y);
            if (a_4.l != null) b.setNegativeButton(a_4.l, a_4.n);
            return b.create();
        }
    }
}
