// Stand-in for Google Maps' MarkerOptions: the marker's place and title (nothing draws them).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
