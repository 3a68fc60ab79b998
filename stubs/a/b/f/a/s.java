// Stand-in for the support library's FragmentTransaction.
package a.b.f.a;

public abstract class s {
    /** Puts the fragment in the container in place of what is there. */
    public abstract s a(int containerViewId, e fragment, String tag);
}
