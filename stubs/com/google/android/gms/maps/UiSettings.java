// Stand-in for Google Maps' UiSettings, written for this project.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    boolean scroll = true, zoomControls = true, locationButton = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setScrollGesturesEnabled(boolean enabled) { scroll = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; map.refreshControls(); }

    public void setMyLocationButtonEnabled(boolean enabled) { locationButton = enabled; map.refreshControls(); }
}
