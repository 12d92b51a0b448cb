package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' map UI settings: keeps what it is given.
 */
public final class UiSettings {

    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
