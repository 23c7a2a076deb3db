// Stand-in for Google Maps' MapFragment, written for this project.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

/** A platform fragment whose view is the map's FrameLayout. */
public class MapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        if (map == null) map = new GoogleMap(inflater.getContext());
        if (map.view.getParent() != null) ((ViewGroup) map.view.getParent()).removeView(map.view);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnMapReadyCallback c : new ArrayList<>(waiting)) c.onMapReady(map);
            waiting.clear();
        });
        return map.view;
    }

    /** Delivers the map at once when the view exists, otherwise on the main thread once it is created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Works from any thread here; the real getMapAsync throws IllegalStateException when
        // called off the main thread.
        if (getView() != null) callback.onMapReady(map);
        else waiting.add(callback);
    }
}
