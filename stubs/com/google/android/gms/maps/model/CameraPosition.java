/* Stand-in for the map library (not the real one): it draws nothing and keeps what it is given. */
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * Unlike the library, this constructor does not check that tilt lies within 0 to 90 or wrap
     * bearing into 0 to 360.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private LatLng mTarget = new LatLng(0, 0);
        private float mZoom, mBearing;

        public Builder target(LatLng target) { mTarget = target; return this; }
        public Builder zoom(float zoom) { mZoom = zoom; return this; }
        public Builder bearing(float bearing) { mBearing = bearing; return this; }
        public CameraPosition build() { return new CameraPosition(mTarget, mZoom, 0, mBearing); }
    }
}
