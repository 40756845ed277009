/* Stand-in for the map library (not the real one): it draws nothing and keeps what it is given. */
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) { mOptions = options; }

    public String getTitle() { return mOptions.getTitle(); }
    public LatLng getPosition() { return mOptions.getPosition(); }
    public BitmapDescriptor getIcon() { return mOptions.getIcon(); }
}
