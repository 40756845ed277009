/* Stand-in for the map library (not the real one): it draws nothing and keeps what it is given. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
    private final PolylineOptions mOptions;

    public Polyline(PolylineOptions options) { mOptions = options; }

    public List<LatLng> getPoints() { return mOptions.getPoints(); }
}
