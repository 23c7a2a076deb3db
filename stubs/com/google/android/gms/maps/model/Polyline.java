// Stand-in for Google Maps' Polyline, written for this project.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    // Stand-in plumbing: the line's state, drawn by GoogleMap.
    public final List<LatLng> points;
    public final int color;
    public final float width;
    public boolean visible = true;
    private final Runnable changed;
    private final List<Polyline> lines;

    /** Stand-in plumbing: GoogleMap.addPolyline makes lines into the map's list; changed redraws the map. */
    public Polyline(PolylineOptions o, List<Polyline> lines, Runnable changed) {
        points = new ArrayList<>(o.points);
        color = o.color;
        width = o.width;
        this.changed = changed;
        this.lines = lines;
    }

    public void setVisible(boolean visible) { this.visible = visible; changed.run(); }

    public void remove() { lines.remove(this); changed.run(); }
}
