// Stand-in for the maps library's wrapper of the map's info window adapter, handed to the map's delegate.
package c.b.a.a.g;

public class l {
    public final b_2.a_2 a;

    public l(b_2.a_2 listener) {
        a = listener;
    }
}
