/* Stand-in for the map library (not the real one): it draws nothing and keeps what it is given. */
package com.google.android.gms.maps;

public class UiSettings {
    public void setCompassEnabled(boolean enabled) { }
    public void setAllGesturesEnabled(boolean enabled) { }
}
