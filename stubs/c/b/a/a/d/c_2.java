// Stand-in for the maps library's ObjectWrapper: holds a value (a) for the other side of a Binder call.
package c.b.a.a.d;

public final class c_2<T> extends b_2.a_2 {
    public final T a;

    public c_2(T value) {
        a = value;
    }
}
