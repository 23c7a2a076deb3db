// Stand-in for Baidu map SDK's BaiduMap, written for this project.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import java.util.ArrayList;
import java.util.List;

/** The state behind a MapView: status (target, zoom), map type, overlays, my-location data, listener. */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12;
    boolean myLocationEnabled;
    MyLocationData myLocation;
    private OnMapStatusChangeListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    BaiduMap(MapView view) {
        this.view = view;
    }

    public final float getMaxZoomLevel() { return 21; }

    public final float getMinZoomLevel() { return 4; }

    /** The current status, with the bounds of what the view shows. */
    public final MapStatus getMapStatus() {
        double[] c = view.world(target, zoom);
        double w = view.getWidth() / 2.0, h = view.getHeight() / 2.0;
        LatLngBounds bound = new LatLngBounds.Builder().include(view.latLng(c[0] + w, c[1] - h, zoom))
                .include(view.latLng(c[0] - w, c[1] + h, zoom)).build();
        return new MapStatus(target, zoom, bound);
    }

    /** Applies the update (zoom clamped to the levels above) and, if the status changed, reports it later. */
    public final void setMapStatus(MapStatusUpdate update) {
        LatLng t = target;
        float z = zoom;
        if (update.bounds != null) {
            if (update.bounds.northeast == null) return;
            double[] a = view.world(update.bounds.southwest, 0), b = view.world(update.bounds.northeast, 0);
            t = view.latLng((a[0] + b[0]) / 2, (a[1] + b[1]) / 2, 0);
            if (view.getWidth() > 0 && view.getHeight() > 0)
                z = (float) (Math.log(Math.min(view.getWidth() / Math.abs(b[0] - a[0]),
                        view.getHeight() / Math.abs(b[1] - a[1]))) / Math.log(2));
        } else {
            if (update.status.target != null) t = update.status.target;
            if (!Float.isNaN(update.status.zoom)) z = update.status.zoom;
        }
        z = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), z));
        if (t.latitude == target.latitude && t.longitude == target.longitude && z == zoom) return;
        target = t;
        zoom = z;
        view.requestLayout();
        view.invalidate();
        if (listener != null) {
            MapStatus s = getMapStatus();
            OnMapStatusChangeListener l = listener;
            main.post(() -> { // a map reports the move on a later pass of the main thread
                l.onMapStatusChangeStart(s);
                l.onMapStatusChangeStart(s, 3);
                l.onMapStatusChange(s);
                l.onMapStatusChangeFinish(s);
            });
        }
    }

    public final void setMapType(int type) {
        // Only the background colour changes here, whereas the Baidu SDK switches the map to
        // satellite imagery.
        view.setBackgroundColor(type == MAP_TYPE_SATELLITE ? 0xff3b4a35 : 0xfff2efe9);
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay o = new Overlay(this, options);
        overlays.add(o);
        view.invalidate();
        return o;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public final void setMyLocationData(MyLocationData data) {
        myLocation = data;
        view.invalidate();
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }
}
