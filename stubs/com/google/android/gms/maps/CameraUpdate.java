/* Stand-in for the map library (not the real one): it draws nothing and keeps what it is given. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) { mPosition = position; }
}
