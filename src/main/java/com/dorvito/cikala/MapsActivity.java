package com.dorvito.cikala;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorvito.cikala.Controller.gobel2data;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows the position saved in gobel2data (lat/lon) by the screen that opened it. A value that is
 * not a number shows no marker.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng position;
        try {
            position = new LatLng(Double.parseDouble(new gobel2data(this).getlat()), Double.parseDouble(new gobel2data(this).getlon()));
        } catch (NumberFormatException e) {
            return;
        }
        googleMap.addMarker(new MarkerOptions().position(position).title("Negozio"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }
}
