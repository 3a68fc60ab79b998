/*
 * Shows one group's pilot tracks on a map and lets the user step through pilots, select markers
 * and open directions to a track point. Two cursor loaders run: one reads the group's saved map
 * position, the other reads the group's viewable track messages, which a background task groups
 * into PilotTrack objects of TrackPoint rows and sorts. markReady waits for three signals (tracks
 * parsed, position read or restored, map ready) before drawing polylines and markers with
 * updateMarkers and reapplying the selection with selectPilot. The cursor and the track data are
 * shared with the background task under dataLock, and the loadCancelled flag makes a loop holding
 * that lock stop early when new data arrives. Preference changes are queued by a listener and
 * applied in onResume.
 */
package app.ui;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.data.UnitFormatter;

import c.b.a.a.d.c_2;
import c.b.a.a.g.f.t;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.talvibex.xcfind.Data.XCFindContentProvider;
import com.talvibex.xcfind.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Besides the loader callbacks, the implemented interface supplies the a override further down,
 * which receives the map object and counts as the third readiness signal for markReady.
 */
public class MapFragment extends Fragment implements c.b.a.a.g.d, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Ids 1 and 2 name the two cursor loaders; MAP_READY is not a loader and only serves as a
     * third action code for markReady, so the three values must stay distinct.
     */
    private static final int TRACK_LOADER_ID = 1;
    private static final int MAP_POSITION_LOADER_ID = 2;
    private static final int MAP_READY = 3;
    public boolean mapReady;
    public boolean tracksLoaded;
    public boolean positionLoaded;
    /**
     * Track cursor handed over by the loader; read by TrackLoadTask under dataLock and set to null
     * when the loader resets.
     */
    public Cursor cursor;
    /**
     * Index into pilots of the selected pilot, or -1 for none; it is restored from saved state, so
     * it can exceed the list size until selectPilot resets it.
     */
    public int selectedPilot;
    /**
     * Index into the selected pilot's markers list, not its points list: 0 is the first marker
     * updateMarkers adds and later entries are message markers; -1 means no marker.
     */
    public int selectedMarkerIndex;
    public int mapType;
    public c.b.a.a.g.b_2 googleMap;
    /**
     * Position read from the group row or from saved state; moveCamera falls back to it when
     * mapBounds is null.
     */
    public CameraPosition cameraPosition;
    public int pilotSortBy;
    public boolean showLocation;
    /**
     * When true, the next markReady keeps the current selection and camera instead of clearing
     * both; set on state restore and on a sort change, and cleared after use.
     */
    public boolean keepSelection = false;
    public int groupId;
    public Animation slideInLeftAnim;
    public Animation slideOutRightAnim;
    public Animation slideInRightAnim;
    public Animation slideOutLeftAnim;
    public int directionsButtonMode;
    public boolean autoHide;
    public ImageButton directionsButton;
    public SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    /**
     * Preference keys changed since the last onResume, added without duplicates by the listener
     * and drained there.
     */
    public ArrayList<String> pendingPrefKeys;
    /**
     * Guards cursor and the track data between the main thread and TrackLoadTask's background
     * work.
     */
    public final Object dataLock = new Object();
    /**
     * Set just before a caller waits on dataLock so loops running under the lock return early; the
     * caller resets it once it holds the lock.
     */
    public boolean loadCancelled = false;
    public TextSwitcher titleSwitcher;
    public List<PilotTrack> pilots = new ArrayList<>();
    /**
     * Bounds of all drawn track points, or of the selected track or marker once selectPilot fits
     * the view; null when there are no pilots.
     */
    public LatLngBounds mapBounds;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On a configuration change the loaders and the preference listener are kept for the
        // recreated fragment; they are torn down only when the activity itself is finishing.
        if (getActivity().isFinishing()) {
            getLoaderManager().destroyLoader(TRACK_LOADER_ID);
            getLoaderManager().destroyLoader(MAP_POSITION_LOADER_ID);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(
                    getContext());
            sharedPrefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mapReady = false;
        tracksLoaded = false;

        // A restored fragment takes every setting from the bundle, keeps its selection and treats
        // the position as already loaded, so the position loader is not started on this path and
        // cameraPosition may be null.
        if (savedInstanceState != null) {
            keepSelection = true;
            selectedPilot = savedInstanceState.getInt("selectedPilot");
            selectedMarkerIndex = savedInstanceState.getInt("selectedMarkerIndex");
            mapType = savedInstanceState.getInt("mapType");
            pilotSortBy = savedInstanceState.getInt("prefPilotSortBy");
            showLocation = savedInstanceState.getBoolean("prefShowLocation");
            groupId = savedInstanceState.getInt("pilotID");
            positionLoaded = true;
            cameraPosition = savedInstanceState.getParcelable("defaultMapPosition");
            directionsButtonMode = savedInstanceState.getInt("prefDirectionsButton");
            autoHide = savedInstanceState.getBoolean("prefAutoHide");

        } else {
            // A fresh start has no selection and reads settings from preferences; list preferences
            // are stored as strings, so Integer.valueOf throws on a non-numeric value.
            selectedPilot = -1;
            selectedMarkerIndex = -1;
            SharedPreferences sharedPrefs =
                    PreferenceManager.getDefaultSharedPreferences(getActivity());
            mapType = Integer.valueOf(sharedPrefs.getString(
                    getResources().getString(R.string.pref_key_map_type),
                    "1"));
            pilotSortBy = Integer.valueOf(sharedPrefs.getString(
            		getResources().getString(R.string.pref_key_pilot_sort),
            		"0"));
            showLocation = sharedPrefs.getBoolean(
                    getResources().getString(R.string.pref_key_show_my_location),
                    true);
            directionsButtonMode = Integer.valueOf(sharedPrefs.getString(
                    getResources().getString(R.string.pref_key_directions_to_last),
                    "2"));
            autoHide = sharedPrefs.getBoolean(
                    getResources().getString(R.string.pref_key_autohide),
                    true);
            // The group id filters both loader queries.
            groupId = getArguments().getInt("com.talvibex.xcfind.showFragment.groupid");
            
			// markReady waits on this flag until the position loader's onLoadFinished sets it.
			positionLoaded = false;
			getLoaderManager().initLoader(MAP_POSITION_LOADER_ID, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each queued key is handled once, and a new value equal to the current one changes
        // nothing.
        if (!pendingPrefKeys.isEmpty()) {
            SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
            for (String prefKey : pendingPrefKeys) {
            	if(   prefKey.equals(getResources().getString(R.string.pref_key_pilot_sort))) {
            		int newPilotSortBy = Integer.valueOf(sharedPrefs.getString(prefKey, "0"));
            		if(this.pilotSortBy != newPilotSortBy) {
            			this.pilotSortBy = newPilotSortBy;
            			// keepSelection makes the reload's onPostExecute move the selection to the
            			// pilot's new index and stops markReady from clearing it.
            			keepSelection = true;
            			// reload the track loader's data so the new sort order is applied
            			getLoaderManager().getLoader(TRACK_LOADER_ID).onContentChanged();
            		}
            	} else if(   prefKey.equals(getResources().getString(R.string.pref_key_show_my_location))) {
            		boolean newShowLocation = sharedPrefs.getBoolean(prefKey, true); 
            		if(this.showLocation != newShowLocation) {
            			this.showLocation = newShowLocation;
            			// Before the map is ready the new value is only stored; the map ready
            			// callback applies showLocation itself. A SecurityException from this call
            			// is ignored.
            			if(googleMap != null) {
            				try {
            					googleMap.a(showLocation);
            				} catch (SecurityException se) {
            				}
            			}
            		}
            	} else if(prefKey.equals(getResources().getString(R.string.pref_key_directions_to_last))) {
            		int newDirectionsButtonMode = Integer.valueOf(sharedPrefs.getString(
            				prefKey, "2"));
            		if(directionsButtonMode != newDirectionsButtonMode) {
            			directionsButtonMode = newDirectionsButtonMode;
            			if(selectedPilot != -1) { // refresh the selection with the new mode
            				selectPilot(selectedPilot, selectedMarkerIndex, false);
            			}
            		}
            	} else if(prefKey.equals(getResources().getString(R.string.pref_key_units))) {
            		// Only a selected marker is touched: it gets the f() and g() calls that
            		// selectPilot uses when deselecting and then selecting a marker. The
            		// info-window adapter builds a new UnitFormatter from preferences on every
            		// call.
            		if(selectedMarkerIndex != -1) {
                    	pilots.get(selectedPilot).markers.get(selectedMarkerIndex).f();
                    	pilots.get(selectedPilot).markers.get(selectedMarkerIndex).g();
            		}
            	}
            }
            // Clearing after the loop means a key that changed several times is handled once.
            pendingPrefKeys.clear();
        }
    }

    /**
     * One row of the track cursor. icon stays null unless messageType is non-zero, in which case
     * loadTracks sets it from a message drawable.
     */
    public class TrackPoint {
    	public long timestamp;
    	public double latitude;
    	public double longitude;
    	public double altitude;
    	public double segmentDistance;
    	public double trackLength;
    	public long duration;
    	public double speed;
    	public int battery;
    	public int messageType;
    	public String messageText;
    	public c.b.a.a.g.g.a_2 icon;
    	public TrackPoint(long timestamp, double latitude, double longitude, double altitude, double segmentDistance, double trackLength, 
    			long duration, double speed, int battery, int messageType, String messageText){
    		this.timestamp = timestamp;
    		this.latitude = latitude;
    		this.longitude = longitude;
    		this.altitude = altitude;
    		this.segmentDistance = segmentDistance;
    		this.trackLength = trackLength;
    		this.duration = duration;
    		this.speed = speed;
    		this.battery = battery;
    		this.messageType = messageType;
    		this.messageText = messageText;
    	}
    }
    
    /**
     * All points of one pilot, newest first as the cursor sorts them, plus the map objects
     * updateMarkers creates for them; markers holds the marker at the newest point first, then one
     * per message point.
     */
    public class PilotTrack implements Comparable{
    	public int pilotId;
    	public String name;
    	public List<c.b.a.a.g.g.g> polylines = new ArrayList<>();
    	public List<c.b.a.a.g.g.d> markers  = new ArrayList<>();
    	public List<TrackPoint> points = new ArrayList<>();
    	public Bitmap label;
    	public PilotTrack(int pilotId, String name) {
    		this.pilotId = pilotId;
    		this.name = name;
    	}
    	
		@Override
		public int compareTo(Object another) {
			// Natural order compares the other track's first point with this one's, so pilots
			// whose newest point is later sort first: first timestamps 500 and 800 order as 800,
			// 500. Both tracks need at least one point, which loadTracks guarantees.
			return Long.compare(((PilotTrack)another).points.get(0).timestamp, points.get(0).timestamp);
			
		}
    }
    
    public final void updateMarkers() {
    	// Must run with googleMap set; markReady calls it only after MAP_READY. Holds dataLock
    	// like the other readers of the track data.
    	synchronized (dataLock) {
    		LatLngBounds.a_2 boundsBuilder = LatLngBounds.b();
    		// One options object is reused for every pilot's first marker; each field it uses is
    		// set again on each pass.
    		c.b.a.a.g.g.e markerOptions = new c.b.a.a.g.g.e();
    
    		// one polyline and a start marker per pilot, plus a marker for each message point
    		for (PilotTrack pilot : pilots) {
    			// A redraw of the same pilots replaces the markers and polylines of the last one.
    			pilot.markers.clear();
    			pilot.polylines.clear();
    			// Each pilot gets a fresh polyline options object because points are appended to
    			// its list; the width 10 and blue colour are the values selectPilot restores on
    			// deselect.
    			c.b.a.a.g.g.h rOptions = new c.b.a.a.g.g.h();
    			rOptions.d = Color.BLUE;
    			rOptions.h = true;
    			rOptions.c = 10.0f;
    
    			// start of track marker
    			markerOptions.b = new LatLng(pilot.points.get(0).latitude,
    					pilot.points.get(0).longitude);
    			markerOptions.o = 1.0f;
    			// The label icon is obtained from the bitmap descriptor factory with pilot.label
    			// as input; the factory must be initialized, or requireNonNull throws. A
    			// RemoteException is rethrown inside an unchecked exception.
    			Bitmap label = pilot.label;
    			c.b.a.a.g.g.a_2 labelIcon;
    			try {
    				c.b.a.a.f.c.f descriptorFactory = BitmapDescriptorFactory.factory;
    				Objects.requireNonNull(descriptorFactory, "IBitmapDescriptorFactory is not initialized");
    				c.b.a.a.f.c.a_2 factoryProxy = (c.b.a.a.f.c.h) descriptorFactory;
    				Parcel data = factoryProxy.c();
    				c.b.a.a.f.c.e.a(data, label);
    				Parcel reply = factoryProxy.a(6, data);
    				c.b.a.a.d.b_2 iconWrapper = c.b.a.a.d.b_2.a_2.a(reply.readStrongBinder());
    				reply.recycle();
    				labelIcon = new c.b.a.a.g.g.a_2(iconWrapper);
    			} catch (RemoteException re) {
    				throw new c.b.a.a.g.g.i(re);
    			}
    			markerOptions.e = labelIcon;
    			markerOptions.f = 0.5f;
    			markerOptions.g = 0.5f;
    			markerOptions.c_4 = pilot.name;
    			// markerOptions.d carries a point index as text, "0" here and String.valueOf(i)
    			// for message markers; the info-window adapter turns marker.b() back into a point
    			// index with Integer.valueOf.
    			markerOptions.d = "0";
     			c.b.a.a.g.g.d m = googleMap.a(markerOptions);
                // Each marker is handed its pilot's index in pilots; the click listener casts
                // marker.c() to Integer to find the pilot again.
                m.a(Integer.valueOf(pilots.indexOf(pilot)));
                pilot.markers.add(m);
    			// Every point extends the bounds and the polyline; only points with a non-zero
    			// message type also get a marker.
    			for (int i = 0; i < pilot.points.size(); i++) {
    				TrackPoint tp = pilot.points.get(i);
    				LatLng point = new LatLng(tp.latitude, tp.longitude);
    				boundsBuilder.a(point); // to set map bounds
    				rOptions.b.add(point); // to load polyline to draw on map
                    if(tp.messageType != 0) {
                        c.b.a.a.g.g.e messageOptions = new c.b.a.a.g.g.e();
                        messageOptions.e = tp.icon;
                        messageOptions.b = point;
                        // Type 3 points get 6.0 in o, other message points 5.0, and the first
                        // marker 1.0; selectPilot later sets 3.0 or 1.0 on that first marker.
                        messageOptions.o = (tp.messageType == 3?6.0f:5.0f);
                        messageOptions.c_4 = pilot.name;
                        messageOptions.d = String.valueOf(i);
                        c.b.a.a.g.g.d marker = googleMap.a(messageOptions);
                        marker.a(Integer.valueOf(pilots.indexOf(pilot)));
                        pilot.markers.add(marker);
                    }
    				// A newer load set loadCancelled while waiting on dataLock; stopping here
    				// leaves this pilot without its polyline and mapBounds unchanged.
    				if(loadCancelled) return;
    
    			}
    			c.b.a.a.g.g.g polyline = googleMap.a(rOptions);
    			// The polyline is given the pilot index as well, the same value its markers carry.
    			Integer polylineTag = pilots.indexOf(pilot);
    			try {
    				c_2<Integer> tagWrapper = new c_2<>(polylineTag);
    				c.b.a.a.f.c.a_2 polylineProxy = (c.b.a.a.f.c.c_2) polyline.a_4;
    				Parcel data = polylineProxy.c();
    				c.b.a.a.f.c.e.a(data, tagWrapper);
    				polylineProxy.b(27, data);
    			} catch (RemoteException re) {
    				throw new c.b.a.a.g.g.i(re);
    			}
    			pilot.polylines.add(polyline);
    		}

    		// if there was at least one update, set the map bounds to include all of them, else set to null
    		if(!pilots.isEmpty()) {
    			mapBounds = boundsBuilder.a();
    		} else {
    			// A null value sends moveCamera to cameraPosition instead.
    			mapBounds = null;
    		}

    	}
    }

    /**
     * Needs a selected pilot, since selectedPilot indexes pilots directly; pointIndex indexes that
     * pilot's points, newest first. The URI takes the point's latitude and longitude as
     * destination and is bound to the maps app package; if no activity resolves it, a toast is
     * shown instead.
     */
    public static void openDirectionsTo(MapFragment fragment, int pointIndex) {
        TrackPoint point = fragment.pilots.get(fragment.selectedPilot).points.get(pointIndex);
        Uri uri = Uri.parse("http://maps.google.com/maps?f=d&daddr=" + String.valueOf(point.latitude) + ","
                + String.valueOf(point.longitude));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivity(intent, null);
        } else {
            Toast.makeText(fragment.getActivity(), "Can't find Google Map Application", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The track loader starts here on both fresh and restored creation; the position loader
        // starts only on a fresh one, in onCreate.
        getLoaderManager().initLoader(TRACK_LOADER_ID, null, this);

        // prefListener lives as long as this instance, so the listener is registered once; it only
        // records keys and leaves the work to onResume.
        if (prefListener == null) {
            pendingPrefKeys = new ArrayList<>();
        	prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        		@Override
        		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        			if (!pendingPrefKeys.contains(key)) {
        				pendingPrefKeys.add(key);
        			}

        		}

        	};

        	SharedPreferences sharedPrefs =
        			PreferenceManager.getDefaultSharedPreferences(getContext());

        	sharedPrefs.registerOnSharedPreferenceChangeListener(prefListener);
        }
    }

    /**
     * Static entry point that forwards to selectPilot on the given fragment.
     */
    public static void selectPilotFor(MapFragment fragment, int index, int trackPoint, boolean changeView) {
        fragment.selectPilot(index, trackPoint, changeView);
    }

    /**
     * Selects the pilot at {@code index} (or none for -1) and optionally one of its markers,
     * highlighting the track and updating the title and the directions button.
     */
    public final void selectPilot(int index, int trackPoint, boolean changeView) {
		// With no pilots nothing is touched, not even the title.
		if (pilots == null || pilots.isEmpty()) return;
    	synchronized (dataLock) {
    		// The directions button is hidden first and shown again only if a pilot ends up
    		// selected.
    		if (directionsButton.getVisibility() == View.VISIBLE) {
    			directionsButton.startAnimation(slideOutRightAnim);
    			directionsButton.setVisibility(View.GONE);
    		}

    		// A stale index, such as one restored after the list shrank, clears the selection and
    		// returns without applying index or updating the title.
    		if (selectedPilot >= pilots.size()) {
    			selectedPilot = -1;
    			selectedMarkerIndex = -1;
    			return;
    		}

    		// turn off current selection
    		if (selectedPilot > -1) {
    			// Undo the highlight with the width and colour updateMarkers drew the line with.
    			for (c.b.a.a.g.g.g polyline : pilots.get(selectedPilot).polylines){
                    polyline.a(10.0f);
                    polyline.a(Color.BLUE);
                    polyline.b(0.0f);

                    if (loadCancelled){
                        return;
                    }
                }
    			if (selectedMarkerIndex > -1) {
                    final c.b.a.a.g.g.d m =pilots.get(selectedPilot).markers.get(selectedMarkerIndex);
                    m.f();
                    // Reverses the +2.0 added when the marker was selected.
                    m.a(m.e() - 2.0f);
    			}
                pilots.get(selectedPilot).markers.get(0).a(1.0f);
    		}

    		// turn on selected polyline
    		selectedPilot=index;
    		selectedMarkerIndex = trackPoint;

    		if (selectedPilot != -1) {
    			LatLngBounds.a_2 boundsBuilder = LatLngBounds.b();

                for (c.b.a.a.g.g.g polyline : pilots.get(selectedPilot).polylines) {
                    polyline.a(15.0f);
                    polyline.a(Color.RED);
                    polyline.b(1.0f);

                    // Without a chosen marker the bounds cover every point of the pilot's
                    // polylines, read back from the map objects; with a marker they cover only its
                    // position, which padBounds later widens.
                    if (selectedMarkerIndex == -1) {
                        List<LatLng> polylinePoints;
                        try {
                            c.b.a.a.f.c.a_2 polylineProxy = (c.b.a.a.f.c.c_2) polyline.a_4;
                            Parcel reply = polylineProxy.a(4, polylineProxy.c());
                            polylinePoints = reply.createTypedArrayList(LatLng.CREATOR);
                            reply.recycle();
                        } catch (RemoteException re) {
                            throw new c.b.a.a.g.g.i(re);
                        }
                        for (LatLng point : polylinePoints) {
                            boundsBuilder.a(point);
                        }
                    }
                    if (loadCancelled) return;
                }
    			if (selectedMarkerIndex != -1){
                    final c.b.a.a.g.g.d m = pilots.get(selectedPilot).markers.get(selectedMarkerIndex);
                    m.g();
                    m.a(m.e() + 2.0f);
                    boundsBuilder.a(m.a());
                }
                // The selected pilot's first marker gets 3.0; deselecting puts it back to 1.0.
                pilots.get(selectedPilot).markers.get(0).a(3.0f);

    			// With changeView false, as marker clicks and refreshes pass, the camera stays put
    			// and the computed bounds are dropped.
    			if (changeView) {
    				mapBounds = boundsBuilder.a();
    				moveCamera();
				}

    			// A new listener is attached on each selection; DirectionsClickListener receives
    			// this fragment.
    			directionsButton.setOnClickListener(new DirectionsClickListener(this));
    			if(directionsButton.getVisibility() != View.VISIBLE) {
    				directionsButton.setVisibility(View.VISIBLE);
    				directionsButton.startAnimation(slideInRightAnim);
    			}
    		}
    	}

    	// The title is set after the lock is released. The isAdded check only guards the
    	// no-selection branch, which reads a string resource.
    	if (selectedPilot == -1) {
    		if (!isAdded()) return;
    		titleSwitcher.setText(getResources().getString(R.string.no_selection_text));
    	} else {
    		if (pilots.size() > 0) {
    			titleSwitcher.setText(pilots.get(selectedPilot).name);
    		}
    	}
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {

    	Uri baseUri;
    	String[] projection;
    	String whereClause;
        String sortOrder = null;
    	String[] subs;

    	switch(loaderId) {
    	// Sorting by pilot id first and newest time second lets loadTracks split rows into pilots
    	// by watching the id change, and makes each pilot's first point its newest. Only this
    	// group's rows with VIEWABLE equal to 1 are read.
    	case TRACK_LOADER_ID:
    		baseUri = XCFindContentProvider.messagesPilotsUri;
            projection = new String[] {
                    "MESSAGES._id",
                    "MT_PILOT_ID",
                    "TIMESTAMP",
                    "LATITUDE",
                    "LONGITUDE",
                    "ALTITUDE",
                    "SEGMENT_DIST",
                    "TRACK_LENGTH",
                    "DURATION",
                    "SPEED",
                    "BATTERY",
                    "MESSAGETEXT",
                    "MESSAGETYPE",
                    "NAME",
                    };
            whereClause = "GPT_GROUP_ID = ? AND VIEWABLE = ?";
            sortOrder = "MT_PILOT_ID, TIMESTAMP DESC";
            subs = new String[] {String.valueOf(groupId), "1"};
    		break;
    	// The position query returns the group's stored latitude, longitude and zoom; an empty
    	// result or a null latitude leaves cameraPosition unchanged.
    	case MAP_POSITION_LOADER_ID:
    		baseUri = XCFindContentProvider.groupsUri;
    		projection = new String [] {
    				"LATITUDE",
    				"LONGITUDE",
    				"ZOOM"
    		};
    		whereClause = "GROUPID = ?";
    		subs = new String[] {String.valueOf(groupId)};
    		break;
    	// Unknown ids yield no loader.
    	default:
    		return null;
    	}
    	return new CursorLoader(getContext(),
    			baseUri,
    			projection,
    			whereClause,
    			subs,
    			sortOrder) {};
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	switch(loader.getId()) {
    	case TRACK_LOADER_ID:

    		// Flag first so a loadTracks or drawing loop holding dataLock stops early; once the
    		// lock is free, clear the flag and publish the new cursor. Each new result starts a
    		// new TrackLoadTask.
    		loadCancelled = true;
    		synchronized (dataLock) {
    			loadCancelled = false;
    			this.cursor = cursor;
    		}

    		new TrackLoadTask().execute(cursor);

    		break;
    	case MAP_POSITION_LOADER_ID:
    		// Both checks use the first row; column 0 is LATITUDE in the projection.
    		if (cursor.moveToFirst()) {
    			if (!cursor.isNull(0)) {
    				LatLng ll = new LatLng(cursor.getDouble(
    						cursor.getColumnIndex("LATITUDE")),
    						cursor.getDouble(
    								cursor.getColumnIndex("LONGITUDE")));

    				float zoom = cursor.getFloat(
    						cursor.getColumnIndex("ZOOM"));

    				// Tilt and bearing are both zero.
    				cameraPosition = new CameraPosition(ll,
    					zoom, 0, 0);
    			}
    		}
			// The position counts as loaded even when the query gave nothing, so a missing group
			// row never blocks markReady.
			markReady(loader.getId());

    		break;
    	}
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    	// Same stop-and-wait pattern as onLoadFinished; dropping the cursor and clearing
    	// tracksLoaded keeps markReady from drawing until a new result is parsed.
    	loadCancelled = true;
    	synchronized (dataLock) {
    		loadCancelled = false;
    		switch (loader.getId()) {
    		case TRACK_LOADER_ID:
    			cursor = null;
    			tracksLoaded = false;
    			break;
    		}
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_map, container, false);
    }

    /**
     * Add some padding to the bounds if they are degenerate (e.g. just
     * one track point).
     */
    public final LatLngBounds padBounds(LatLngBounds bounds) {
        // latDelta and lngDelta are the spans between the sw and ne corners on each axis.
        LatLng sw = bounds.b, ne = bounds.c;
        double latDelta = Math.abs(sw.b - ne.b);
        double lngDelta = Math.abs(sw.c - ne.c);

        // A span under 0.005 is widened about its centre to 0.01 overall: buffer = 0.005 - span/2
        // goes on each side, so a single point (span 0) gets 0.005 each way and a span of 0.004
        // gets 0.003 each way. Latitude is checked first, so longitude is widened only when the
        // latitude span is already 0.005 or more.
        if (latDelta < 0.005) {
        	double buffer = 0.005 - latDelta / 2;
        	return new LatLngBounds(new LatLng(sw.b - buffer, sw.c),
        			new LatLng(ne.b + buffer, ne.c));
        } else if (lngDelta < 0.005) {
        	double buffer = 0.005 - lngDelta / 2;
        	return new LatLngBounds(new LatLng(sw.b, sw.c - buffer),
        			new LatLng(ne.b, ne.c + buffer));
        }

        // Otherwise the bounds are returned as given.
        return bounds;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).a(this);
        slideInLeftAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
        slideOutRightAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);
        slideInRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
        slideOutLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        titleSwitcher = (TextSwitcher) view.findViewById(R.id.switcher);
        // Each title view is a single-line, end-ellipsized white title on the primary colour.
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView title = new TextView(getContext());
                title.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setSingleLine();
                title.setTextSize(26.0f);
                title.setTextColor(Color.WHITE);
                title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                return title;
            }
        });
        // Titles slide in from the right by default; the left button swaps in the opposite pair
        // before each change.
        titleSwitcher.setInAnimation(slideInRightAnim);
        titleSwitcher.setOutAnimation(slideOutLeftAnim);
        directionsButton = (ImageButton) view.findViewById(R.id.map_directions_button);
        ((ImageButton) view.findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // step back, wrapping from "no selection" to the last pilot
                int previous = selectedPilot - 1;
                // With 3 pilots, repeated presses go -1, 2, 1, 0, -1: only -1 minus one falls
                // below -1 and wraps to the last index.
                int index = previous < -1 ? pilots.size() - 1 : previous;
                titleSwitcher.setInAnimation(slideInLeftAnim);
                titleSwitcher.setOutAnimation(slideOutRightAnim);
                selectPilot(index, -1, true);
            }
        });
        ((ImageButton) view.findViewById(R.id.rightButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // step forward, wrapping past the last pilot to "no selection"
                int next = selectedPilot + 1;
                // With 3 pilots, repeated presses go -1, 0, 1, 2, -1.
                int index = next >= pilots.size() ? -1 : next;
                titleSwitcher.setInAnimation(slideInRightAnim);
                titleSwitcher.setOutAnimation(slideOutLeftAnim);
                selectPilot(index, -1, true);
            }
        });
        Spinner mapTypeSpinner = (Spinner) view.findViewById(R.id.map_type);
        ArrayAdapter<CharSequence> mapTypeAdapter = ArrayAdapter.createFromResource(getContext(), R.array.map_types,
                R.layout.spinner_item);
        mapTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mapTypeSpinner.setAdapter(mapTypeAdapter);
        // mapType values 1 to 4 map to spinner positions 0 to 3.
        mapTypeSpinner.setSelection(mapType - 1);
        mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // Selections made before the map is ready do not change mapType; the map ready
                // callback applies the stored value.
                if (googleMap == null) {
                    return;
                }
                // An ArrayAdapter's item id equals its position, so the chosen position plus one
                // becomes mapType.
                switch ((int) id) {
                case 0:
                    mapType = 1;
                    break;
                case 1:
                    mapType = 2;
                    break;
                case 2:
                    mapType = 3;
                    break;
                case 3:
                    mapType = 4;
                    break;
                }
                googleMap.a(mapType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

	public void moveCamera() {

    	try {
        	// Fitted bounds win over the saved position; they are padded and stored back. Without
        	// either, the camera does not move.
        	if (mapBounds != null) {
        		mapBounds = padBounds(mapBounds);
        		c.b.a.a.g.b_2 map = googleMap;
        		LatLngBounds bounds = mapBounds;
        		c.b.a.a.g.a_2 update;
        		try {
        			c.b.a.a.f.c.a_2 updateFactory = CameraUpdateFactory.getFactory();
        			Parcel data = updateFactory.c();
        			c.b.a.a.f.c.e.a(data, bounds);
        			data.writeInt(250);
        			Parcel reply = updateFactory.a(10, data);
        			c.b.a.a.d.b_2 updateWrapper = c.b.a.a.d.b_2.a_2.a(reply.readStrongBinder());
        			reply.recycle();
        			update = new c.b.a.a.g.a_2(updateWrapper);
        		} catch (RemoteException re) {
        			throw new c.b.a.a.g.g.i(re);
        		}
        		map.a(update);
        	} else if (cameraPosition != null) {
        		c.b.a.a.g.b_2 map = googleMap;
        		CameraPosition position = cameraPosition;
        		c.b.a.a.g.a_2 update;
        		try {
        			c.b.a.a.f.c.a_2 updateFactory = CameraUpdateFactory.getFactory();
        			Parcel data = updateFactory.c();
        			c.b.a.a.f.c.e.a(data, position);
        			Parcel reply = updateFactory.a(7, data);
        			c.b.a.a.d.b_2 updateWrapper = c.b.a.a.d.b_2.a_2.a(reply.readStrongBinder());
        			reply.recycle();
        			update = new c.b.a.a.g.a_2(updateWrapper);
        		} catch (RemoteException re) {
        			throw new c.b.a.a.g.g.i(re);
        		}
        		map.b(update);
            }
    	}catch (IllegalStateException ise) {
    		ise.printStackTrace();
    	}
    }

    /**
     * Takes the first character plus the one after the first space: "Alpha Bravo" gives "AB",
     * while "Alpha" and "Alpha " give "A". An empty name makes substring throw.
     */
    public final String initials(String name) {
    	String initials;
    	int i = name.indexOf(" ");
    	if (i > -1 && i+1 < name.length()) {
    		initials = name.substring(0,1) + name.charAt(i+1);
    	} else {
    		initials = name.substring(0,1);
    	}

    	return initials;
    }

    /**
     * Sizes are in dp scaled by density: at density 2.0 the text is 28 px and the padding 8 px, so
     * the bitmap is the text bounds plus 8 px each way, with a rounded rectangle of radius 8 px
     * behind the centred text. Active labels are blue with white text, inactive ones light grey
     * with black; loadTracks only asks for active ones.
     */
    public static Bitmap createLabelBitmap(MapFragment mf, String text, boolean active) {
        final int FONT_SIZE = 14;
        final int PADDING = 4;

        float scale = mf.getResources().getDisplayMetrics().density;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize((int)(FONT_SIZE *scale));
        int pad = (int) (PADDING * scale);
        Rect textBounds = new Rect();
        p.getTextBounds(text, 0, text.length(), textBounds);
        Bitmap bm = Bitmap.createBitmap(textBounds.width()+pad, textBounds.height()+pad, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        p.setColor(active?0xFF0000FF:0xFFCCCCCC);
        p.setStyle(Paint.Style.FILL);
        c.drawRoundRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), pad, pad, p);
        p.setColor(active?0xFFFFFFFF:0xFF000000);
        // Text is drawn from its baseline, so adding the text height to the bitmap height before
        // halving places the glyphs roughly in the vertical middle.
        c.drawText(text, (bm.getWidth()-textBounds.width())/2, (bm.getHeight()+textBounds.height())/2, p);
        return bm;
    }

    // the markers are drawn once the tracks, the saved position and the map are all ready
    public final void markReady(int action) {
        switch (action) {
        case TRACK_LOADER_ID:
            tracksLoaded = true;
            break;
        case MAP_READY:
            mapReady = true;
            break;
        case MAP_POSITION_LOADER_ID:
			positionLoaded = true;
			break;
        default:
            break;
        }

        // Once all three flags are set, any later signal, such as a reloaded track list, draws
        // everything again.
        if (tracksLoaded && mapReady && positionLoaded) {
            googleMap.a();
            updateMarkers();
            // Without a kept selection, the selection is cleared and the camera fitted to all
            // tracks, whose bounds updateMarkers just computed.
            if(!keepSelection) {
            	selectedMarkerIndex = -1;
            	selectedPilot = -1;
            	moveCamera();
            }
            // Reapplying the selection restores highlights and the title on the freshly drawn
            // objects without moving the camera.
            selectPilot(selectedPilot, selectedMarkerIndex, false);
            keepSelection = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys must match those read in onCreate; groupId is stored under "pilotID".
        // cameraPosition is the loaded default position, not the map's current camera, and
        // mapBounds is not saved.
        savedInstanceState.putInt("selectedPilot",
                selectedPilot);
        savedInstanceState.putInt("selectedMarkerIndex",
                selectedMarkerIndex);
        savedInstanceState.putInt("mapType",
                mapType);
        savedInstanceState.putInt("prefPilotSortBy", pilotSortBy);
        savedInstanceState.putBoolean("prefShowLocation", showLocation);
        savedInstanceState.putInt("pilotID", groupId);
        savedInstanceState.putParcelable("defaultMapPosition", cameraPosition);
        savedInstanceState.putInt("prefDirectionsButton", directionsButtonMode);
        savedInstanceState.putBoolean("prefAutoHide", autoHide);

    }

    @Override
	public void a(c.b.a.a.g.b_2 googleMap) {
        // Applies the stored settings first; a SecurityException from the showLocation call is
        // ignored so setup continues.
        try {
        	googleMap.a(showLocation);
      	} catch (SecurityException se) {
        }
        googleMap.a(mapType);

      	c.b.a.a.g.b_2.e mapLoadedCallback = new c.b.a.a.g.b_2.e() {
            @Override
            public void a() {
                // Moves the camera here only once tracks are parsed.
                if (tracksLoaded) moveCamera();
            }

        };
        try {
            ((t) googleMap.a_4).a(new c.b.a.a.g.m(mapLoadedCallback));
        } catch (RemoteException re) {
            throw new c.b.a.a.g.g.i(re);
        }

        // A marker click selects its pilot and that marker without fitting bounds, then centres on
        // the marker; returning true marks the click as handled.
        c.b.a.a.g.b_2.d markerClickListener = new c.b.a.a.g.b_2.d() {
            @Override
                public boolean a(c.b.a.a.g.g.d marker) {

                    // The pilot index comes from the value updateMarkers gave the marker, and the
                    // marker's place in that pilot's markers list becomes selectedMarkerIndex.
                    int pilotIndex = (Integer) marker.c();
                    selectPilot(pilotIndex, pilots.get(pilotIndex).markers
                            .indexOf(marker), false);

                    c.b.a.a.g.b_2 map = MapFragment.this.googleMap;
                    LatLng position = new LatLng(marker.a().b, marker.a().c);
                    c.b.a.a.g.a_2 update;
                    try {
                        c.b.a.a.f.c.a_2 updateFactory = CameraUpdateFactory.getFactory();
                        Parcel data = updateFactory.c();
                        c.b.a.a.f.c.e.a(data, position);
                        Parcel reply = updateFactory.a(8, data);
                        c.b.a.a.d.b_2 updateWrapper = c.b.a.a.d.b_2.a_2.a(reply.readStrongBinder());
                        reply.recycle();
                        update = new c.b.a.a.g.a_2(updateWrapper);
                    } catch (RemoteException re) {
                        throw new c.b.a.a.g.g.i(re);
                    }
                    map.a(update);

                    return true;
                }
        };
        try {
            ((t) googleMap.a_4).a(new c.b.a.a.g.j(markerClickListener));
        } catch (RemoteException re) {
            throw new c.b.a.a.g.g.i(re);
        }

    	c.b.a.a.g.b_2.c_2 infoWindowClickListener = new c.b.a.a.g.b_2.c_2() {

			@Override
			public void a(c.b.a.a.g.g.d marker) {
			}

    	};
        try {
            ((t) googleMap.a_4).a(new c.b.a.a.g.n(infoWindowClickListener));
        } catch (RemoteException re) {
            throw new c.b.a.a.g.g.i(re);
        }

		// This class dynamically generates popup text
    	c.b.a.a.g.b_2.a_2 infoWindowAdapter = new c.b.a.a.g.b_2.a_2() {

			@Override
			public View a(c.b.a.a.g.g.d marker) {
				if (marker.d() == null ) return null;
                UnitFormatter formatter =
                        new UnitFormatter(PreferenceManager.getDefaultSharedPreferences(getActivity()), getActivity());
				// The pilot is taken from selectedPilot, which the click listener sets before the
				// window is built; the point index comes from the marker's text value.
				PilotTrack pilot = pilots.get(selectedPilot);
				ViewGroup v = (ViewGroup) LayoutInflater.from(getContext()).inflate(
						R.layout.map_infowindow, null);
				TrackPoint point = pilot.points.get(Integer.valueOf(marker.b()));

                TextView vname = ((TextView) v.findViewById(R.id.name));
				vname.setText(pilot.name);
                DateFormat timefmt= DateFormat.getDateTimeInstance(DateFormat.SHORT,
                    DateFormat.SHORT);
                TextView vtime = ((TextView) v.findViewById(R.id.time));
                vtime.setText(timefmt.format(Long.valueOf(point.timestamp)));
				((TextView) v.findViewById(R.id.moved_dist))
					.setText(formatter.formatDistance(point.segmentDistance, true));
				((TextView) v.findViewById(R.id.speed))
					.setText(formatter.formatSpeed(point.speed));
				((TextView) v.findViewById(R.id.track_length))
					.setText(formatter.formatDistance(point.trackLength, true));
				((TextView) v.findViewById(R.id.track_duration))
					.setText(formatter.formatDuration(point.duration));
				// A battery of 0 hides both battery rows; any other value indexes the
				// battery_state array directly.
				if (point.battery == 0)  {
					v.findViewById(R.id.battery_title).setVisibility(View.GONE);
					v.findViewById(R.id.battery).setVisibility(View.GONE);
				} else {
					((TextView) v.findViewById(R.id.battery))
					.setText((getResources().getStringArray(R.array.battery_state))[point.battery]);
				}
				// An altitude of exactly 0.0 is treated as absent and hidden.
				if (point.altitude == 0.0) {
					v.findViewById(R.id.altitude_title).setVisibility(View.GONE);
					v.findViewById(R.id.altitude).setVisibility(View.GONE);
				} else {
					((TextView) v.findViewById(R.id.altitude))
					.setText(formatter.formatDistance(point.altitude, false));
				}

				if (point.messageText == null || point.messageText.equals("")) {
					v.findViewById(R.id.message_text).setVisibility(View.GONE);
				} else {
					((TextView) v.findViewById(R.id.message_text))
						.setText(point.messageText);
				}
				return v;
			}
			@Override
			public View b(c.b.a.a.g.g.d marker) {
				return null;
			}
    	};
        try {
            ((t) googleMap.a_4).a(new c.b.a.a.g.l(infoWindowAdapter));
        } catch (RemoteException re) {
            throw new c.b.a.a.g.g.i(re);
        }

        c.b.a.a.g.b_2.b_3 cameraChangeListener = new c.b.a.a.g.b_2.b_3() {
			@Override
			public void a(CameraPosition cameraPosition) {
			}	    		
    	};
        try {
            ((t) googleMap.a_4).a(new c.b.a.a.g.k(cameraChangeListener));
        } catch (RemoteException re) {
            throw new c.b.a.a.g.g.i(re);
        }

        // The field is set only after every listener is attached, just before signalling
        // MAP_READY, so markReady sees a fully set up map.
        this.googleMap = googleMap;

        markReady(MAP_READY);
	}

    /**
     * Parses the track cursor off the main thread and hands the sorted list to onPostExecute on
     * the main thread, which publishes it.
     */
    public class TrackLoadTask extends AsyncTask<Cursor,Void,List<PilotTrack>> {

        @Override
        public List<PilotTrack> doInBackground(Cursor[] params) {
        	return loadTracks();
        }

        public List<PilotTrack> loadTracks() {

            List<PilotTrack> tempTracks = new ArrayList<>();

            // Holding dataLock keeps onLoadFinished and onLoaderReset from swapping the cursor
            // mid-read; they set loadCancelled before waiting, which ends this loop.
            synchronized(dataLock) {
                final int PILOT_ID = cursor.getColumnIndex("MT_PILOT_ID");
                final int TIME = cursor.getColumnIndex("TIMESTAMP");
                final int LATITUDE = cursor.getColumnIndex("LATITUDE");
                final int LONGITUDE = cursor.getColumnIndex("LONGITUDE");
                final int ALTITUDE = cursor.getColumnIndex("ALTITUDE");
                final int DISTANCE = cursor.getColumnIndex("SEGMENT_DIST");
                final int LENGTH = cursor.getColumnIndex("TRACK_LENGTH");
                final int DURATION = cursor.getColumnIndex("DURATION");
                final int SPEED = cursor.getColumnIndex("SPEED");
                final int BATTERY = cursor.getColumnIndex("BATTERY");
                final int MESSAGETYPE = cursor.getColumnIndex("MESSAGETYPE");
                final int MESSAGETEXT = cursor.getColumnIndex("MESSAGETEXT");
                final int PILOTNAME = cursor.getColumnIndex("NAME");

                PilotTrack pilot = null;
                TrackPoint point = null;


                // Rewinds first, since the cursor may have been read before.
                cursor.moveToPosition(-1);
                while(cursor.moveToNext()) {
                    try {
                        point = new TrackPoint(cursor.getLong(TIME),
                                cursor.getDouble(LATITUDE),
                                cursor.getDouble(LONGITUDE),
                                cursor.getDouble(ALTITUDE),
                                cursor.getDouble(DISTANCE),
                                cursor.getDouble(LENGTH),
                                cursor.getLong(DURATION),
                                cursor.getDouble(SPEED),
                                cursor.getInt(BATTERY),
                                cursor.getInt(MESSAGETYPE),
                                cursor.getString(MESSAGETEXT));
                        // Message types 1 and 3 have their own icons; any other non-zero type uses
                        // the generic one.
                        if(point.messageType != 0) {
                            int resource;
                            switch(cursor.getInt(MESSAGETYPE)){
                            case 1:
                                resource = R.drawable.ic_message_ok;
                                break;
                            case 3:
                                resource = R.drawable.ic_message_help;
                                break;
                            default:
                                resource = R.drawable.ic_message;
                                break;
                            }
                            point.icon = BitmapDescriptorFactory.fromResource(resource);
                        }
                        // Rows arrive grouped by pilot id, so a new track starts whenever the id
                        // differs from the previous row's: ids 7, 7, 9 give two tracks, of two
                        // points and one. The initials label is drawn once per track.
                        if(pilot==null||pilot.pilotId != cursor.getInt(PILOT_ID)) {
                            pilot = new PilotTrack(cursor.getInt(PILOT_ID),
                                    cursor.getString(PILOTNAME));
                            pilot.label = createLabelBitmap(MapFragment.this, initials(pilot.name),true);
                            tempTracks.add(pilot);
                        }
                        pilot.points.add(point);
                    } catch (Exception e) {
                        e.printStackTrace();

                        loadCancelled = true;
                    }

                    if (loadCancelled) return null;
                }

                // Sort values 0 and 1 use comparator classes given this fragment; any other value
                // uses PilotTrack's natural order, newest track first.
                switch(pilotSortBy){
                case 0:
                    Collections.sort(tempTracks, new DescendingComparator(MapFragment.this));
                    break;
                case 1:
                    Collections.sort(tempTracks, new NameComparator(MapFragment.this));
                    break;
                default:
                    Collections.sort(tempTracks, null);
                    break;
                }
            }

            return tempTracks;
        }

		@Override
        public void onPostExecute(List<PilotTrack> pilots) {
            super.onPostExecute(pilots);

            // Same stop-and-wait pattern; a null result from a failed or cancelled load leaves the
            // current pilots and flags untouched.
            loadCancelled = true;
            synchronized (dataLock) {
            	loadCancelled = false;
            	if(pilots != null) {
            		// A kept selection follows its pilot to the pilot's place in the new order.
            		if (keepSelection && selectedPilot > -1 && selectedPilot < MapFragment.this.pilots.size()) {
            			int selectedId = MapFragment.this.pilots.get(selectedPilot).pilotId;
            			for (int i = 0; i < pilots.size(); i++) {
            				if (pilots.get(i).pilotId == selectedId) selectedPilot = i;
            			}
            		}
                    MapFragment.this.pilots = pilots;
            		// Counts as the track signal; with the map and position already ready, this
            		// draws at once.
            		markReady(TRACK_LOADER_ID);
            	}

            }

        }
    }
}
