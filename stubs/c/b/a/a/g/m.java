// Stand-in for the maps library's wrapper of the map's loaded callback, handed to the map's delegate.
package c.b.a.a.g;

public class m {
    public final b_2.e a;

    public m(b_2.e listener) {
        a = listener;
    }
}
