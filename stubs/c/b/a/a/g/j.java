// Stand-in for the maps library's wrapper of the map's marker click listener, handed to the map's delegate.
package c.b.a.a.g;

public class j {
    public final b_2.d a;

    public j(b_2.d listener) {
        a = listener;
    }
}
