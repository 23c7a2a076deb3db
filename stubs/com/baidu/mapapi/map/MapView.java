// Stand-in for Baidu map SDK's MapView, written for this project.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;
import com.baidu.mapapi.model.LatLng;

/**
 * A map without tiles: draws overlays, the my-location dot and a scale bar in Web Mercator around
 * the status target, and lays out children with MapViewLayoutParams at their map positions.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ZoomControls zoomControls;
    private boolean scaleControl = true;

    /**
     * Unlike Baidu's MapView, this view handles no touches, so it cannot be dragged or pinched;
     * only the zoom buttons and calls on the map change what it shows.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(v -> map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.zoom + 1)));
        zoomControls.setOnZoomOutClickListener(v -> map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.zoom - 1)));
        addView(zoomControls, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
    }

    public final BaiduMap getMap() { return map; }

    public void showScaleControl(boolean show) {
        scaleControl = show;
        invalidate();
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Nothing renders in the background, so there is nothing to pause or resume. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.overlays.clear();
        removeAllViews();
    }

    /** Web Mercator pixel coordinates of a point at a zoom level (256 dp world at zoom 0). */
    double[] world(LatLng p, double zoom) {
        double size = 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return new double[] {(p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    LatLng latLng(double x, double y, double zoom) {
        double size = 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
    }

    PointF point(LatLng p) {
        double[] a = world(p, map.zoom), c = world(map.target, map.zoom);
        return new PointF((float) (a[0] - c[0] + getWidth() / 2.0), (float) (a[1] - c[1] + getHeight() / 2.0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof MapViewLayoutParams)) continue;
            MapViewLayoutParams lp = (MapViewLayoutParams) child.getLayoutParams();
            if (lp.position == null) continue;
            PointF p = point(lp.position);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int x = (int) p.x - (lp.alignX == 4 ? w / 2 : lp.alignX == 2 ? w : 0);
            int y = (int) p.y + lp.yOffset - (lp.alignY == 32 ? h / 2 : lp.alignY == 16 ? h : 0);
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay o : map.overlays) o.options.draw(this, canvas);
        float density = getResources().getDisplayMetrics().density;
        MyLocationData me = map.myLocation;
        // The direction in MyLocationData is never drawn, whereas Baidu's my-location layer turns
        // its arrow by it.
        if (map.myLocationEnabled && me != null) {
            PointF p = point(new LatLng(me.latitude, me.longitude));
            paint.setColor(0x332196f3);
            canvas.drawCircle(p.x, p.y, (float) (me.accuracy / metresPerPixel(me.latitude)), paint);
            paint.setColor(0xff2196f3);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
        if (scaleControl) {
            // The bar is always 100 dp long with an unrounded label, whereas Baidu's scale control
            // picks a round distance and sizes the bar to it.
            double m = 100 * density * metresPerPixel(map.target.latitude);
            float y = getHeight() - 16 * density;
            paint.setColor(0xff000000);
            paint.setStrokeWidth(2 * density);
            paint.setTextSize(12 * density);
            canvas.drawLine(16 * density, y, 116 * density, y, paint);
            canvas.drawText(m >= 1000 ? Math.round(m / 1000) + " km" : Math.round(m) + " m", 16 * density, y - 4 * density, paint);
        }
    }

    private double metresPerPixel(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 40075016.686
                / (256 * getResources().getDisplayMetrics().density * Math.pow(2, map.zoom));
    }
}
