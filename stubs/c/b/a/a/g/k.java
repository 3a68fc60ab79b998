// Stand-in for the maps library's wrapper of the map's camera change listener, handed to the map's delegate.
package c.b.a.a.g;

public class k {
    public final b_2.b_3 a;

    public k(b_2.b_3 listener) {
        a = listener;
    }
}
