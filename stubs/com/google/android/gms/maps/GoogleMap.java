// Stand-in for Google Maps' GoogleMap, written for this project.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: a FrameLayout (the map type sets its colour) that draws polylines, markers
 * and the my-location dot in Web Mercator around the camera, pans on drags, sends taps on markers
 * to the marker-click listener and hosts the shown info window above its marker.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    final FrameLayout view;
    private final UiSettings ui = new UiSettings(this);
    private final ZoomControls zoomControls;
    private final Button locationButton;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> lines = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private InfoWindowAdapter adapter;
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerListener;
    private OnMyLocationChangeListener locationListener;
    private LocationListener fixes;
    private Location myLocation;
    private Marker windowMarker;
    private View window;
    private float lastX, lastY;
    private boolean dragging;

    GoogleMap(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        view = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                drawMap(canvas);
                super.dispatchDraw(canvas);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                placeWindow();
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                return touch(e);
            }
        };
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(v -> move(null, camera.zoom + 1));
        zoomControls.setOnZoomOutClickListener(v -> move(null, camera.zoom - 1));
        view.addView(zoomControls, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        locationButton = new Button(context);
        locationButton.setText("\u25CE");
        locationButton.setOnClickListener(v -> {
            if (myLocation != null) move(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), Float.NaN);
        });
        view.addView(locationButton, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        refreshControls();
        setMapType(MAP_TYPE_NORMAL);
    }

    public final UiSettings getUiSettings() { return ui; }

    public final CameraPosition getCameraPosition() { return camera; }

    public final void setMapType(int type) {
        // Both types only pick a flat background colour here; no tiles or imagery are drawn,
        // unlike the real map.
        view.setBackgroundColor(type == MAP_TYPE_SATELLITE ? 0xff3b4a35 : 0xffeae6dc);
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) { this.adapter = adapter; }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraListener = listener; }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) { markerListener = listener; }

    public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) { locationListener = listener; }

    public final Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, this::showWindow, this::redraw);
        markers.add(m);
        redraw();
        return m;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, lines, this::redraw);
        lines.add(p);
        redraw();
        return p;
    }

    public final void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            move(update.target, update.zoom);
            return;
        }
        // Centre the bounds and take the largest zoom at which they fit inside the padded view.
        double[] a = world(update.bounds.southwest, 0), b = world(update.bounds.northeast, 0);
        int w = view.getWidth() - 2 * update.padding, h = view.getHeight() - 2 * update.padding;
        // Before layout, when width or height is zero, the zoom stays as it is and only the centre
        // moves; the real map throws IllegalStateException for a bounds update on an unmeasured
        // map.
        double zoom = w > 0 && h > 0
                ? Math.log(Math.min(w / Math.abs(b[0] - a[0]), h / Math.abs(b[1] - a[1]))) / Math.log(2) : Float.NaN;
        move(latLng((a[0] + b[0]) / 2, (a[1] + b[1]) / 2, 0), (float) zoom);
    }

    /** Follows the platform's GPS and network fixes while enabled. */
    public final void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (fixes != null) lm.removeUpdates(fixes);
        fixes = null;
        if (enabled) {
            fixes = location -> {
                myLocation = location;
                redraw();
                if (locationListener != null) locationListener.onMyLocationChange(location);
            };
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // A missing permission is swallowed, and the layer still counts as enabled, so its
                // button shows; the real setMyLocationEnabled throws SecurityException instead.
                try {
                    lm.requestLocationUpdates(provider, 1000, 0, fixes, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    // no permission, or no such provider
                }
            }
        }
        refreshControls();
    }

    void refreshControls() {
        zoomControls.setVisibility(ui.zoomControls ? View.VISIBLE : View.GONE);
        locationButton.setVisibility(ui.locationButton && fixes != null ? View.VISIBLE : View.GONE);
    }

    private void redraw() {
        view.invalidate();
        view.requestLayout();
    }

    /** Sets the camera (null target or NaN zoom keep the current one) and reports a change. */
    private void move(LatLng target, float zoom) {
        CameraPosition p = CameraPosition.fromLatLngZoom(target == null ? camera.target : target,
                Math.max(2, Math.min(21, Float.isNaN(zoom) ? camera.zoom : zoom)));
        if (p.target.latitude == camera.target.latitude && p.target.longitude == camera.target.longitude
                && p.zoom == camera.zoom) return;
        camera = p;
        redraw();
        if (cameraListener != null) cameraListener.onCameraChange(p);
    }

    /** Web Mercator pixel coordinates of a point at a zoom level (256 dp world at zoom 0). */
    private double[] world(LatLng p, double zoom) {
        double size = 256 * density * Math.pow(2, zoom);
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return new double[] {(p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private LatLng latLng(double x, double y, double zoom) {
        double size = 256 * density * Math.pow(2, zoom);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
    }

    private PointF screen(LatLng p) {
        double[] a = world(p, camera.zoom), c = world(camera.target, camera.zoom);
        return new PointF((float) (a[0] - c[0] + view.getWidth() / 2.0), (float) (a[1] - c[1] + view.getHeight() / 2.0));
    }

    private void drawMap(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : lines) {
            if (!line.visible) continue;
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            PointF a = null;
            for (LatLng p : line.points) {
                PointF b = screen(p);
                if (a != null) canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                a = b;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker m : markers) {
            if (!m.visible || m.position == null) continue;
            PointF p = screen(m.position);
            Bitmap b = icon(m);
            if (b != null) canvas.drawBitmap(b, p.x - m.anchorU * b.getWidth(), p.y - m.anchorV * b.getHeight(), null);
            else {
                // The default marker is a red dot centred on the position, ignoring the anchor;
                // the real map draws its pin at the anchor.
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
            }
        }
        if (fixes != null && myLocation != null) {
            PointF p = screen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setColor(Color.BLUE);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
    }

    private Bitmap icon(Marker m) {
        return m.icon == null ? null : m.icon.bitmap(view.getResources());
    }

    /** The adapter's window, else its contents, else the title in a plain box; none for an untitled marker. */
    private void showWindow(Marker m) {
        View v = adapter == null ? null : adapter.getInfoWindow(m);
        if (v == null && adapter != null) v = adapter.getInfoContents(m);
        // The default window shows only the title; the real one also shows the snippet below it.
        if (v == null && m.getTitle() != null) {
            TextView t = new TextView(view.getContext());
            t.setText(m.getTitle());
            t.setBackgroundColor(Color.WHITE);
            v = t;
        }
        if (v == null) return;
        hideWindow();
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        // The window is added as a live child view, so its widgets react to touches; the real map
        // shows only a static image of it.
        view.addView(window = v, new FrameLayout.LayoutParams(-2, -2));
        windowMarker = m;
    }

    private void hideWindow() {
        if (window != null) view.removeView(window);
        window = null;
        windowMarker = null;
    }

    /** Puts the info window's bottom centre on its marker's info-window anchor. */
    private void placeWindow() {
        if (window == null || windowMarker.position == null) return;
        PointF p = screen(windowMarker.position);
        Bitmap b = icon(windowMarker);
        int iw = b == null ? 0 : b.getWidth(), ih = b == null ? 0 : b.getHeight();
        int w = window.getMeasuredWidth(), h = window.getMeasuredHeight();
        int x = (int) (p.x + (windowMarker.windowU - windowMarker.anchorU) * iw - w / 2f);
        int y = (int) (p.y + (windowMarker.windowV - windowMarker.anchorV) * ih - h);
        window.layout(x, y, x + w, y + h);
    }

    /**
     * Only one-finger panning is handled; the real map also zooms with pinch and double tap, and
     * can rotate and tilt.
     */
    private boolean touch(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ui.scroll && (dragging || Math.hypot(x - lastX, y - lastY) > 8 * density)) {
                    dragging = true;
                    double[] c = world(camera.target, camera.zoom);
                    move(latLng(c[0] - x + lastX, c[1] - y + lastY, camera.zoom), Float.NaN);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) tap(x, y);
                break;
        }
        return true;
    }

    /** A tap on a marker goes to the click listener; unless it consumes it, the camera centres there and the window opens. */
    private void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (!m.visible || m.position == null) continue;
            PointF p = screen(m.position);
            Bitmap b = icon(m);
            float w = b == null ? 16 * density : b.getWidth(), h = b == null ? 16 * density : b.getHeight();
            float left = b == null ? p.x - w / 2 : p.x - m.anchorU * w, top = b == null ? p.y - h / 2 : p.y - m.anchorV * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                if (markerListener == null || !markerListener.onMarkerClick(m)) {
                    move(m.position, Float.NaN);
                    m.showInfoWindow();
                }
                return;
            }
        }
        hideWindow();
    }
}
