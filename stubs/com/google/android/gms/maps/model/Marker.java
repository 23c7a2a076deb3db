// Stand-in for Google Maps' Marker, written for this project.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    // Stand-in plumbing: the marker's state, drawn and hit-tested by GoogleMap.
    public LatLng position;
    public BitmapDescriptor icon;
    public final float anchorU, anchorV, windowU, windowV;
    public boolean visible = true;
    private String title, snippet;
    private final Consumer<Marker> showWindow;
    private final Runnable changed;

    /** Stand-in plumbing: GoogleMap.addMarker makes markers; showWindow shows this marker's info window, changed redraws. */
    public Marker(MarkerOptions o, Consumer<Marker> showWindow, Runnable changed) {
        position = o.position; title = o.title; icon = o.icon;
        anchorU = o.anchorU; anchorV = o.anchorV; windowU = o.windowU; windowV = o.windowV;
        this.showWindow = showWindow;
        this.changed = changed;
    }

    public void setPosition(LatLng latlng) { position = latlng; changed.run(); }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; changed.run(); }

    public void setVisible(boolean visible) { this.visible = visible; changed.run(); }

    public void setTitle(String title) { this.title = title; }

    public String getTitle() { return title; }

    public void setSnippet(String snippet) { this.snippet = snippet; }

    public String getSnippet() { return snippet; }

    public void showInfoWindow() { showWindow.accept(this); }
}
