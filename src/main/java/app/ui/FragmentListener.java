/*
 * Host callback that shows a screen described by a Bundle of arguments.
 */
package app.ui;

import android.os.Bundle;

public interface FragmentListener
{
    void onShowFragment(Bundle arguments);
}
