// Stand-in for the maps library's GoogleMap: draws nothing; keeps what it is given and calls the app's listeners.
package c.b.a.a.g;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import c.b.a.a.g.f.t;
import c.b.a.a.g.g.g;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    /** Its delegate, which takes the listeners. */
    public final t a_4 = new t(this);
    private final Context context;
    public final List<c.b.a.a.g.g.d> markers = new ArrayList<>();
    public final List<g> polylines = new ArrayList<>();
    public int mapType = 1;
    public boolean myLocationEnabled;
    /** The last camera update, whether it was animated (else moved), and where the camera is. */
    public c.b.a.a.g.a_2 camera;
    public boolean cameraAnimated;
    public CameraPosition cameraPosition;
    /** The marker whose info window shows, or null. */
    public c.b.a.a.g.g.d infoWindowMarker;
    public e loadedCallback;
    public d markerClickListener;
    public c_2 infoWindowClickListener;
    public a_2 infoWindowAdapter;
    public b_3 cameraChangeListener;

    public b_2(Context context) {
        this.context = context;
    }

    public interface e {
        void a();
    }

    public interface d {
        boolean a(c.b.a.a.g.g.d marker);
    }

    public interface c_2 {
        void a(c.b.a.a.g.g.d marker);
    }

    public interface a_2 {
        View a(c.b.a.a.g.g.d marker);

        View b(c.b.a.a.g.g.d marker);
    }

    public interface b_3 {
        void a(CameraPosition position);
    }

    /** Shows my location; SecurityException without ACCESS_FINE_LOCATION. */
    public void a(boolean enabled) {
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public void a(int type) {
        mapType = type;
    }

    /** Removes every marker and polyline. */
    public void a() {
        if (infoWindowMarker != null) {
            infoWindowMarker.f();
        }
        markers.clear();
        polylines.clear();
    }

    public c.b.a.a.g.g.d a(c.b.a.a.g.g.e options) {
        c.b.a.a.g.g.d marker = new c.b.a.a.g.g.d(this, options);
        markers.add(marker);
        return marker;
    }

    public g a(c.b.a.a.g.g.h options) {
        g polyline = new g(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Animates the camera. */
    public void a(c.b.a.a.g.a_2 update) {
        moveTo(update, true);
    }

    /** Moves the camera. */
    public void b(c.b.a.a.g.a_2 update) {
        moveTo(update, false);
    }

    private void moveTo(c.b.a.a.g.a_2 update, boolean animated) {
        camera = update;
        cameraAnimated = animated;
        Object value = update.value();
        cameraPosition = value instanceof CameraPosition ? (CameraPosition) value
                : new CameraPosition(update.target(), cameraPosition == null ? 0 : cameraPosition.c, 0, 0);
        if (cameraChangeListener != null) {
            cameraChangeListener.a(cameraPosition);
        }
    }

    /** A user's tap on a marker: the click listener, and the info window unless it took the click. */
    public void clickMarker(c.b.a.a.g.g.d marker) {
        if (markerClickListener == null || !markerClickListener.a(marker)) {
            marker.g();
        }
    }

    /** A user's tap on the info window shown. */
    public void clickInfoWindow() {
        if (infoWindowMarker != null && infoWindowClickListener != null) {
            infoWindowClickListener.a(infoWindowMarker);
        }
    }
}
