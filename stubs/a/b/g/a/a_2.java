// Stand-in for the support library's ActionBar: hands on to the framework's ActionBar.
package a.b.g.a;

import android.app.ActionBar;

public class a_2 {
    final ActionBar bar;

    a_2(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows Up. */
    public void c(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
