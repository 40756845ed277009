/* Stand-in for the map library (not the real one): it draws nothing and keeps what it is given. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private CameraPosition mCamera = new CameraPosition.Builder().build();
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { mInfoWindowAdapter = adapter; }
    public InfoWindowAdapter getInfoWindowAdapter() { return mInfoWindowAdapter; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { mOnInfoWindowClickListener = listener; }
    public OnInfoWindowClickListener getOnInfoWindowClickListener() { return mOnInfoWindowClickListener; }
    /**
     * Does nothing in this stub, while the map library turns on its my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) { }
    public UiSettings getUiSettings() { return mUiSettings; }

    public void moveCamera(CameraUpdate update) { mCamera = update.mPosition; }
    /**
     * Moves at once and calls onFinish before returning, ignoring the duration; the library
     * animates and reports onFinish or onCancel later.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }
    public CameraPosition getCameraPosition() { return mCamera; }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        mPolylines.add(line);
        return line;
    }
    /**
     * Not part of the library's GoogleMap: it lists the lines and markers added since the last
     * clear.
     */
    public List<Polyline> getPolylines() { return mPolylines; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }
    public List<Marker> getMarkers() { return mMarkers; }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }
}
