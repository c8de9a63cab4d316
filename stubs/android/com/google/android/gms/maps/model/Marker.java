// Stand-in for Google Maps' Marker: a marker added to the map (not drawn).
package com.google.android.gms.maps.model;

public final class Marker {
}
