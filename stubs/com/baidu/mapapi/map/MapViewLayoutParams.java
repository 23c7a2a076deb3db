// Stand-in for Baidu map SDK's MapViewLayoutParams, written for this project.
package com.baidu.mapapi.map;

import android.widget.FrameLayout;
import com.baidu.mapapi.model.LatLng;

/**
 * Places a MapView child at a map position. align: x 1 left, 2 right, 4 centre; y 8 top, 16
 * bottom, 32 centre (of the child on the point); the default is centre/bottom.
 */
public final class MapViewLayoutParams extends FrameLayout.LayoutParams {
    /** Only map mode (child follows its LatLng) is offered. */
    public enum ELayoutMode { mapMode }

    final LatLng position;
    final int alignX, alignY, yOffset;

    private MapViewLayoutParams(Builder b) {
        super(WRAP_CONTENT, WRAP_CONTENT);
        position = b.position;
        alignX = b.alignX;
        alignY = b.alignY;
        yOffset = b.yOffset;
    }

    public static final class Builder {
        private LatLng position;
        private int alignX = 4, alignY = 16, yOffset;

        public Builder position(LatLng position) { this.position = position; return this; }

        public Builder align(int alignX, int alignY) { this.alignX = alignX; this.alignY = alignY; return this; }

        public Builder yOffset(int yOffset) { this.yOffset = yOffset; return this; }

        public Builder layoutMode(ELayoutMode mode) { return this; }

        public MapViewLayoutParams build() { return new MapViewLayoutParams(this); }
    }
}
