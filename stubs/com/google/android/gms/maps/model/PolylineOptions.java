/* Stand-in for the map library (not the real one): it draws nothing and keeps what it is given. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    public PolylineOptions geodesic(boolean geodesic) { return this; }
    public PolylineOptions color(int color) { return this; }
    public PolylineOptions add(LatLng point) { mPoints.add(point); return this; }

    public List<LatLng> getPoints() { return mPoints; }
}
