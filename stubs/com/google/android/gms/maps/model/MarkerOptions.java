/* Stand-in for the map library (not the real one): it draws nothing and keeps what it is given. */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) { mPosition = position; return this; }
    public MarkerOptions title(String title) { mTitle = title; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { mIcon = icon; return this; }
    public MarkerOptions anchor(float u, float v) { return this; }
    public MarkerOptions draggable(boolean draggable) { return this; }

    public LatLng getPosition() { return mPosition; }
    public String getTitle() { return mTitle; }
    public BitmapDescriptor getIcon() { return mIcon; }
}
