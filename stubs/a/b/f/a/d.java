// Stand-in for the support library's DialogFragment: hands on to the framework's DialogFragment.
package a.b.f.a;

import android.app.Dialog;
import android.os.Bundle;

public class d extends e {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return l(savedInstanceState);
    }

    /** Creates the dialog. */
    public Dialog l(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** Whether the fragment shows as a dialog. */
    public void f(boolean showsDialog) {
        setShowsDialog(showsDialog);
    }

    /** Shows the dialog, adding this fragment to the manager under the tag. */
    public void a(j manager, String tag) {
        show(manager.fm, tag);
    }
}
