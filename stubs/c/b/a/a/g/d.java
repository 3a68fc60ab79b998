// Stand-in for the maps library's OnMapReadyCallback.
package c.b.a.a.g;

public interface d {
    void a(b_2 map);
}
