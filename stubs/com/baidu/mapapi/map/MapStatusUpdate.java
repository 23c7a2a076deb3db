// Stand-in for Baidu map SDK's MapStatusUpdate, written for this project.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/** Either a (partial) status to apply or bounds to fit into the view. */
public final class MapStatusUpdate {
    final MapStatus status;
    final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }
}
