// Stand-in for Baidu location SDK's LocationClient, written for this project.
package com.baidu.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

/** Between start and stop, passes the platform's network (and, with openGps, GPS) fixes to the listeners. */
public final class LocationClient {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private LocationListener fixes;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void start() {
        if (fixes != null) return;
        fixes = location -> {
            if (option.scanSpan < 1000) stop();
            BDLocation l = new BDLocation(location);
            for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(l);
        };
        String[] providers = option.openGps
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            // A provider that fails here is skipped without any report, whereas Baidu's client
            // passes failures to listeners as a location carrying an error type.
            try {
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, fixes, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // no permission, or no such provider
            }
        }
    }

    public void stop() {
        if (fixes != null) manager.removeUpdates(fixes);
        fixes = null;
    }
}
