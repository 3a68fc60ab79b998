// Stand-in for the maps library's wrapper of the map's info window click listener, handed to the map's delegate.
package c.b.a.a.g;

public class n {
    public final b_2.c_2 a;

    public n(b_2.c_2 listener) {
        a = listener;
    }
}
