// Stand-in for the maps library's SupportMapFragment: an empty FrameLayout; when it starts it creates the map
// (c.b.a.a.g.b_2), sets the factories of BitmapDescriptorFactory and CameraUpdateFactory over local Binder services and hands the map to the callbacks.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import c.b.a.a.d.c_2;
import c.b.a.a.f.c.e;
import c.b.a.a.f.c.h;
import c.b.a.a.g.b_2;
import c.b.a.a.g.d;
import c.b.a.a.g.f.m;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends android.app.Fragment, while the library's SupportMapFragment extends the support
 * library's Fragment.
 */
public class SupportMapFragment extends Fragment {
    private b_2 map;
    private final List<d> callbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (map == null) {
            final Resources resources = getResources();
            BitmapDescriptorFactory.factory = new h(new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    Bitmap bitmap;
                    // Only resource and bitmap requests give a descriptor here, while the
                    // library's factory also makes them from assets, files and default markers.
                    if (code == 1) {
                        bitmap = BitmapFactory.decodeResource(resources, data.readInt());
                    } else if (code == 6) {
                        bitmap = e.a(data, Bitmap.CREATOR);
                    } else {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeStrongBinder(new c_2<>(bitmap));
                    return true;
                }
            });
            CameraUpdateFactory.factory = new m(new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    Object target;
                    if (code == 7) {
                        target = e.a(data, CameraPosition.CREATOR);
                    } else if (code == 8) {
                        target = e.a(data, LatLng.CREATOR);
                    } else if (code == 10) {
                        target = e.a(data, LatLngBounds.CREATOR);
                        // The padding is read and dropped, while the library leaves that many
                        // pixels around the bounds.
                        data.readInt();
                    } else {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeStrongBinder(new c_2<>(target));
                    return true;
                }
            });
            map = new b_2(getContext());
            while (!callbacks.isEmpty()) {
                callbacks.remove(0).a(map);
            }
        }
    }

    /** Hands the map to the callback: at once when it exists, else when the fragment starts. */
    public void a(d callback) {
        if (map != null) {
            callback.a(map);
        } else {
            callbacks.add(callback);
        }
    }
}
