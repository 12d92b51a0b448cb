package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' fused location provider (the host has no location service):
 * the last location is the one given through setMockLocation, or none.
 */
public final class FusedLocationProviderApi {

    private Location lastLocation;

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return lastLocation;
    }

    public void setMockLocation(GoogleApiClient client, Location location) {
        lastLocation = location;
    }
}
