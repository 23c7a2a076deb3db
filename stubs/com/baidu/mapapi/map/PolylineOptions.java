// Stand-in for Baidu map SDK's PolylineOptions, written for this project.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points = new ArrayList<>();
    private int color = 0xff000000, width = 5;

    /** Like the SDK, refuses a line of fewer than two points. */
    public PolylineOptions points(List<LatLng> points) {
        if (points.size() < 2) throw new IllegalArgumentException("points count can not less than 2");
        this.points = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions color(int color) { this.color = color; return this; }

    public PolylineOptions width(int width) { this.width = width; return this; }

    @Override
    void draw(MapView view, Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        PointF a = null;
        for (LatLng p : points) {
            PointF b = view.point(p);
            if (a != null) canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            a = b;
        }
    }
}
