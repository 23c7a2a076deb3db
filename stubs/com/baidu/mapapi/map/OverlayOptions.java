// Stand-in for Baidu map SDK's OverlayOptions, written for this project.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class OverlayOptions {
    abstract void draw(MapView view, Canvas canvas);
}
